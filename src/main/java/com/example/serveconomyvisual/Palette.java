/*
 * Builds a client-side command palette. Each init collects entries for menu tabs, interface
 * toggles, map cities, map marks and actions from EXTRA, then narrows them to the search text on
 * every edit. Up to ten rows are drawn with the selection highlighted. Arrow keys move sel and
 * scroll, Enter or a click runs an entry, and Tab toggles a favourite; favourites sort first and
 * persist in a properties file that is read once and rewritten whole on every change. A nested
 * encyclopedia screen lists items from chosen namespaces and the recipes that produce the clicked
 * item.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/** Командная палитра: поиск по разделам меню, настройкам интерфейса, городам и меткам.
 *  Стрелки — выбор, Enter — открыть, Tab — ★ избранное, Esc — закрыть. */
final class Palette extends FittedScreen {
    /**
     * id is the key stored in the favourites string, which is joined with commas, so an id
     * containing a comma would split into two favourites; title and hint are the searched fields.
     */
    record Entry(String id, String title, String hint, Runnable run) {}
    /** Энциклопедия: поиск предметов по названию или id и их рецепты крафта. */
    static final class Encyclopedia extends FittedScreen {
        private final Screen parent;
        private EditBox box;
        /**
         * items is filled only once, while view is rebuilt by every filter call.
         */
        private java.util.List<Item> items = new java.util.ArrayList<>();
        private java.util.List<Item> view = new java.util.ArrayList<>();
        /**
         * scroll is the index of the first visible row; scrollCanvas changes it without limits,
         * and renderCanvas clamps it each frame.
         */
        private int scroll;
        /**
         * cur stays null until a row is clicked, and it keeps its value when a new query hides it
         * from view.
         */
        private Item cur;
        Encyclopedia(Screen parent) {
            super(Component.literal("Энциклопедия"));
            this.parent = parent;
        }
        @Override protected int minimumWidth() {
            return 540;
        }
        @Override protected int minimumHeight() {
            return 280;
        }
        public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
            // фон не рисуется: его заливает renderCanvas
        }
        @Override protected void initCanvas() {
            box = addRenderableWidget(new EditBox(font, 8, 22, 150, 14,
                    Component.literal("Поиск")));
            box.setHint(Component.literal("Название или id"));
            box.setResponder(s -> filter());
            // initCanvas can run again, for example on resize, and the isEmpty guard stops the
            // registry scan from adding every item a second time.
            if (items.isEmpty()) {
                for (Item i : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
                    String ns = net.minecraft.core.registries.BuiltInRegistries.ITEM
                            .getKey(i).getNamespace();
                    // Keeps namespaces that start with "serve", plus exactly "tacz" and
                    // "immersive_aircraft"; every other mod and vanilla item is left out.
                    if (ns.startsWith("serve") || ns.equals("tacz")
                            || ns.equals("immersive_aircraft")) items.add(i);
                }
            }
            // The responder fires only on edits, so this call fills view for the new, empty box,
            // which at that point matches every item.
            filter();
        }
        private void filter() {
            String q = box.getValue().trim().toLowerCase(java.util.Locale.ROOT);
            view = new java.util.ArrayList<>();
            for (Item i : items) {
                // Matches the lower-cased display name or the registry path; the namespace is not
                // searched, so typing "tacz" matches only items whose name or path contains it.
                if (q.isEmpty() || i.getDescription().getString()
                        .toLowerCase(java.util.Locale.ROOT).contains(q)
                        || net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .getKey(i).getPath().contains(q)) view.add(i);
            }
            // Each new query starts the list from the top.
            scroll = 0;
        }
        @Override public void renderCanvas(GuiGraphics g, int mx, int my, float pt) {
            g.fill(0, 0, width, height, Pal.screenBg());
            g.drawString(font, "Энциклопедия TRI-NATION · предметов: " + view.size(),
                    8, 8, Pal.text(), false);
            // Rows are 14 px high below a 48 px header; a height of 280 gives 16 rows.
            int rows = (height - 48) / 14;
            // With 20 items and 16 rows, scroll ends up between 0 and 4; with fewer items than
            // rows it is always 0.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, view.size() - rows)));
            for (int j = 0; j < rows && j + scroll < view.size(); j++) {
                Item it = view.get(j + scroll);
                int y = 42 + j * 14;
                g.fill(8, y, 200, y + 13, it == cur ? Pal.rowSel() : Pal.row());
                // Names are cut to 186 px so the text stays inside the 8 to 200 row strip.
                g.drawString(font, font.plainSubstrByWidth(
                        it.getDescription().getString(), 186), 11, y + 3, Pal.body(), false);
            }
            if (cur != null) detail(g);
            // The base canvas is drawn after the list and the detail panel.
            super.renderCanvas(g, mx, my, pt);
        }
        private void detail(GuiGraphics g) {
            int x = 212, y = 42;
            g.renderItem(new net.minecraft.world.item.ItemStack(cur), x, y);
            net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries
                    .BuiltInRegistries.ITEM.getKey(cur);
            g.drawString(font, cur.getDescription().getString(), x + 22, y, Pal.text(), false);
            g.drawString(font, id.toString() + " · стак "
                    + cur.getDefaultMaxStackSize(), x + 22, y + 10, Pal.sub(), false);
            // Recipes start 28 px below the icon and the two header lines.
            y += 28;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Without a client level no recipes can be read, and the early return also skips the
            // "not found" message.
            if (mc.level == null) return;
            int shown = 0;
            for (net.minecraft.world.item.crafting.RecipeHolder<?> rh
                    : mc.level.getRecipeManager().getRecipes()) {
                net.minecraft.world.item.crafting.Recipe<?> r = rh.value();
                net.minecraft.world.item.ItemStack res = r.getResultItem(mc.level.registryAccess());
                // Only the result item is compared, so a recipe counts whatever its output count
                // or data is.
                if (res.isEmpty() || res.getItem() != cur) continue;
                g.drawString(font, "Рецепт (" + r.getType().toString()
                        .replace("minecraft:", "") + ") → x" + res.getCount(),
                        x, y, Pal.accentText(0x26C6DA), false);
                y += 12;
                int ix = x;
                for (net.minecraft.world.item.crafting.Ingredient ing : r.getIngredients()) {
                    net.minecraft.world.item.ItemStack[] opts = ing.getItems();
                    // Ingredients with no item options take no slot, so the icons do not keep a
                    // shaped grid's layout.
                    if (opts.length == 0) continue;
                    // Alternatives rotate every 800 ms; with 3 options the index goes 0, 1, 2, 0
                    // as the clock advances.
                    g.renderItem(opts[(int) ((System.currentTimeMillis() / 800) % opts.length)], ix, y);
                    ix += 18;
                    // Icons wrap to a new 18 px line when the next one would come within 30 px of
                    // the right edge.
                    if (ix > width - 30) { ix = x; y += 18; }
                }
                y += 24;
                // At most four recipes are shown, and the loop also stops once the cursor is
                // within 30 px of the bottom.
                if (++shown >= 4 || y > height - 30) break;
            }
            if (shown == 0) g.drawString(font, "Рецептов крафта не найдено "
                    + "(предмет может добываться, продаваться или выдаваться иначе).",
                    x, y, Pal.sub(), false);
        }
        /**
         * The base canvas gets the click first, and the list handles it only if that returns
         * false.
         */
        @Override public boolean clickCanvas(double mx, double my, int b) {
            if (super.clickCanvas(mx, my, b)) return true;
            int rows = (height - 48) / 14;
            // Integer division truncates toward zero, so my = 30 also gives row 0; that is why the
            // condition below checks my >= 42. For my = 70 the row is (70 - 42) / 14 = 2.
            int row = ((int) my - 42) / 14;
            if (mx >= 8 && mx <= 200 && my >= 42 && row >= 0 && row < rows
                    && row + scroll < view.size()) { cur = view.get(row + scroll); return true; }
            return false;
        }
        @Override public boolean scrollCanvas(double mx, double my, double dx, double dy) {
            // Wheel up (positive dy) moves the list by two rows toward the top; a negative result
            // is fixed by the clamp in renderCanvas.
            scroll -= (int) Math.signum(dy) * 2; return true;
        }
        /**
         * The palette opens this screen with a null parent, so closing it clears the current
         * screen.
         */
        @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }
    }

    /**
     * Each array is read as {id, title, hint, Runnable} by casts in initCanvas, and any other
     * shape throws there; the copy-on-write list allows adding entries while the palette is
     * iterating.
     */
    public static final java.util.List<Object[]> EXTRA = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Screen parent;
    private EditBox box;
    private java.util.List<Entry> all = new java.util.ArrayList<>();
    private java.util.List<Entry> view = new java.util.ArrayList<>();
    /**
     * sel indexes view, not all.
     */
    private int sel, scroll;

    // Клиентские настройки интерфейса, хранятся в config/trination_ui.properties.
    private static final java.util.Properties P = new java.util.Properties();
    /**
     * The flag is set before the read, so a missing or unreadable file is not tried again and all
     * keys fall back to their defaults.
     */
    private static boolean loaded;
    private static java.nio.file.Path file() {
        return net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("trination_ui.properties");
    }
    static synchronized String pref(String k, String d) {
        if (!loaded) { loaded = true; try (java.io.Reader r = java.nio.file.Files.newBufferedReader(file())) { P.load(r); } catch (java.io.IOException ignored) {} }
        return P.getProperty(k, d);
    }
    static synchronized void setPref(String k, String v) {
        // Loads the file first, so writing one key cannot replace the stored keys with a
        // still-empty table. Write errors are ignored, and the value then lives only in memory.
        pref(k, "");
        P.setProperty(k, v);
        try (java.io.Writer w = java.nio.file.Files.newBufferedWriter(file())) { P.store(w, "TRI-NATION UI"); } catch (java.io.IOException ignored) {}
    }
    /**
     * A value of -1 means the setting has not been read yet.
     */
    private static float cachedOpacity = -1f;
    static float opacity() {
        if (cachedOpacity < 0) {
            // Stored values are clamped to 0.4 to 1, so "0.2" becomes 0.4; text that does not
            // parse gives 1.
            try { cachedOpacity = Math.max(0.4f, Math.min(1f, Float.parseFloat(pref("opacity", "1")))); }
            catch (NumberFormatException e) { cachedOpacity = 1f; }
        }
        return cachedOpacity;
    }
    static void cycleOpacity() {
        // Steps 1 → 0.85 → 0.7 → 0.55 → 1; any value of 0.6 or less, such as 0.4, goes back to 1.
        float next = opacity() > 0.9f ? 0.85f : opacity() > 0.8f ? 0.7f : opacity() > 0.6f ? 0.55f : 1f;
        cachedOpacity = next;
        setPref("opacity", Float.toString(next));
    }
    static java.util.Set<String> favs() {
        String s = pref("favs", "");
        // An empty string gives an empty set rather than a set holding "". The set is mutable, new
        // on every call, and keeps the stored order.
        return s.isEmpty() ? new java.util.LinkedHashSet<>()
                : new java.util.LinkedHashSet<>(java.util.Arrays.asList(s.split(",")));
    }
    static void toggleFav(String id) {
        java.util.Set<String> f = favs();
        // remove returns false when the id is absent, and the id is then added, so one call
        // toggles it.
        if (!f.remove(id)) f.add(id);
        setPref("favs", String.join(",", f));
    }
    static void open() {
        Minecraft mc = Minecraft.getInstance();
        // Needs a player in a world, and does not stack a palette on top of another palette; the
        // current screen becomes the parent.
        if (mc.player == null || mc.screen instanceof Palette) return;
        mc.setScreen(new Palette(mc.screen));
    }
    private Palette(Screen parent) {
        super(Component.literal("Поиск"));
        this.parent = parent;
    }
    /** Закрывает родительское меню-контейнер, если оно всё ещё открыто у игрока. */
    @Override protected void leaveWorkspace() {
        if (parent instanceof net.minecraft.client.gui.screens.inventory.MenuAccess<?> ma) {
            net.minecraft.client.player.LocalPlayer p =
                    net.minecraft.client.Minecraft.getInstance().player;
            // Closes the parent only while its menu is still the player's open container, so a
            // container screen that was already replaced is not closed again.
            if (p != null && p.containerMenu == ma.getMenu()) parent.onClose();
        }
    }

    /**
     * The palette is cleared before the action runs, so an action that opens a screen replaces an
     * empty screen and sent commands run with no GUI open.
     */
    private void go(Runnable r) {
        leaveWorkspace();
        Minecraft.getInstance().setScreen(null);
        r.run();
    }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // фон не рисуется: его заливает renderCanvas
    }

    @Override protected void initCanvas() {
        Tutorials.show(this, "palette");
        box = addRenderableWidget(new EditBox(font, width / 2 - 150, 30, 300, 16,
                Component.literal("Поиск")));
        box.setHint(Component.literal("Что открыть? (Enter — выбрать, Tab — в избранное, Esc — закрыть)"));
        box.setMaxLength(40);
        box.setFocused(true);
        setFocused(box);
        box.setResponder(s -> filter());
        Minecraft mc = Minecraft.getInstance();
        // all is rebuilt on every init; otherwise a resize would duplicate entries. Rebuilding
        // also refreshes the labels that show current settings.
        all.clear();
        for (Nav.Tab t : Nav.TABS)
            all.add(new Entry("tab:" + t.id(), Nav.name(t), "Раздел меню",
                    () -> go(() -> Nav.send(t.command()))));
        all.add(new Entry("contracts", "Госзаказы", "Поставка ресурсов и оплата из казны",
                () -> go(() -> Nav.send("contract"))));
        all.add(new Entry("production", "Производство / Create", "Рецепты, ресурсы и цепочки Create и установленных аддонов",
                () -> go(() -> mc.setScreen(new ProductionScreen(null)))));
        all.add(new Entry("passport", "Паспорт и разрешения", "Гражданство, гостевой въезд и постоянное проживание",
                () -> go(() -> Nav.send("passport"))));
        all.add(new Entry("coop", "Кооперативы", "Общий фонд и равные голоса участников", () -> go(() -> Nav.send("coop"))));
        all.add(new Entry("freecity", "Свободные города", "Аванпосты и городские документы", () -> go(() -> Nav.send("freecity"))));
        all.add(new Entry("jobs", "Биржа услуг", "Работы и заказы игроков", () -> go(() -> Nav.send("jobs"))));
        all.add(new Entry("tasks", "Задания дня", "Задания и награды", () -> go(() -> Nav.send("tasks"))));
        all.add(new Entry("bank-analysis", "Личные финансы", "График баланса и калькулятор кредита", () -> go(() -> mc.setScreen(new HubScreen("bank")))));
        all.add(new Entry("law-draft", "Подготовить закон", "Форма предложения и голосования; нужна страна", () -> go(() -> mc.setScreen(HubScreen.lawDraft()))));
        all.add(new Entry("map", "Тактическая карта", "Территории, города, метки", () -> go(() -> mc.setScreen(new TMapScreen(null)))));
        all.add(new Entry("notif", "Центр уведомлений / Мои дела", "Непрочитанных: " + Notifs.unread(),
                () -> go(() -> mc.setScreen(new Notifs.NScreen(null)))));
        all.add(new Entry("war", "Боевая статистика и сезон", "Рейтинги стран и игроков", () -> go(() -> mc.setScreen(new WarScreen(null)))));
        all.add(new Entry("enc", "Энциклопедия", "Предметы и рецепты", () -> go(() -> mc.setScreen(new Encyclopedia(null)))));
        all.add(new Entry("set", "Настройки интерфейса", "HUD, звук, тема", () -> go(() -> mc.setScreen(new Ui3SettingsScreen()))));
        // Labels capture the setting when the list is built. The action closes back to the parent
        // instead of calling go, so an outdated label is never left on screen.
        all.add(new Entry("opac", "Прозрачность панелей: " + Math.round(opacity() * 100) + "% → следующая",
                "Интерфейс", () -> { cycleOpacity(); onClose(); }));
        all.add(new Entry("compact", "Компактный HUD: "
                + (ClientConfig.hudCompact() ? "вкл" : "выкл") + " → переключить", "Интерфейс",
                () -> go(() -> ClientConfig.setHudCompact(!ClientConfig.hudCompact()))));
        all.add(new Entry("anim", "Анимации: "
                + (ClientConfig.animations() ? "вкл" : "выкл") + " → переключить", "Интерфейс",
                () -> go(() -> ClientConfig.setAnimations(!ClientConfig.animations()))));
        // ── внешний вид (Skin) с прямым доступом ──
        all.add(new Entry("theme", "Тема: " + Skin.THEME_NAMES[Skin.mode()] + " → следующая",
                "Тёмная / светлая / контрастная", () -> { Skin.cycleTheme(); onClose(); }));
        all.add(new Entry("accent", "Акцент: " + Skin.ACCENT_NAMES[Skin.accentIndex()]
                + " → следующий", "Бирюзовый, зелёный, янтарный, красный, фиолетовый",
                () -> { Skin.cycleAccent(); onClose(); }));
        all.add(new Entry("tscale", "Размер текста HUD: " + Math.round(Skin.textScale() * 100)
                + "% → следующий", "85 / 100 / 115 / 130%",
                () -> { Skin.cycleTextScale(); onClose(); }));
        all.add(new Entry("tuts", "Подсказки: сбросить", "Показать обучающие окна заново",
                () -> { Tutorials.reset(); onClose(); }));
        // ── города и метки карты ──
        for (TMap.City c : TMap.cities)
            all.add(new Entry("city:" + c.id(), c.name(), "Город · " + c.country().toUpperCase(java.util.Locale.ROOT) + " · на карте",
                    () -> go(() -> { TMapScreen m = new TMapScreen(null); m.centerOn(c.x(), c.z()); mc.setScreen(m); })));
        for (TMap.Mark mk : TMap.marks)
            all.add(new Entry("mark:" + mk.id(), mk.name().isEmpty() ? "Метка" : mk.name(), "Метка · на карте",
                    () -> go(() -> { TMapScreen m = new TMapScreen(null); m.centerOn(mk.x(), mk.z()); mc.setScreen(m); })));
        // EXTRA actions are wrapped in go, so they get the same close-then-run order as built-in
        // entries.
        for (Object[] e : EXTRA) {
            Runnable act = (Runnable) e[3];
            all.add(new Entry((String) e[0], (String) e[1], (String) e[2], () -> go(act)));
        }
        filter();
    }

    private void filter() {
        // box is null only when filter runs before the box exists; the query is then empty and
        // matches everything.
        String q = box == null ? "" : box.getValue().trim().toLowerCase(java.util.Locale.ROOT);
        java.util.Set<String> favs = favs();
        view = new java.util.ArrayList<>();
        for (Entry e : all)
            if (q.isEmpty() || e.title().toLowerCase(java.util.Locale.ROOT).contains(q)
                    || e.hint().toLowerCase(java.util.Locale.ROOT).contains(q)) view.add(e);
        // List.sort is stable, so favourites and all other entries each keep their build order.
        view.sort((a, b) -> {
            int fa = favs.contains(a.id()) ? 0 : 1, fb = favs.contains(b.id()) ? 0 : 1;
            return fa - fb; // избранное выше, прочее — в исходном порядке
        });
        // Any new filter or favourite toggle moves the selection to the first row.
        sel = 0;
        scroll = 0;
    }

    @Override public void renderCanvas(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, Pal.screenBg());
        // Rows are 20 px high starting at y = 52, clamped to 1 to 10; a height of 270 gives (270 -
        // 70) / 20 = 10.
        int lx = width / 2 - 150, rows = Math.max(1, Math.min(10, (height - 70) / 20));
        java.util.Set<String> favs = favs();
        for (int j = 0; j < rows && j + scroll < view.size(); j++) {
            Entry e = view.get(j + scroll);
            int y = 52 + j * 20;
            g.fill(lx, y, lx + 300, y + 19, j + scroll == sel ? Pal.rowSel() : Pal.row());
            // The star and title are fitted to 288 px together, so a favourite's title can lose
            // more text than a plain one.
            g.drawString(font, UiKit.fit(font, (favs.contains(e.id()) ? "★ " : "") + e.title(), 288),
                    lx + 6, y + 2, Pal.text(), false);
            g.drawString(font, font.plainSubstrByWidth(e.hint(), 288), lx + 6, y + 10, Pal.sub(), false);
        }
        if (view.isEmpty())
            g.drawCenteredString(font, "Ничего не найдено", width / 2, 60, Pal.hint());
        super.renderCanvas(g, mx, my, pt);
    }

    @Override public boolean keyPressed(int key, int sx, int mods) {
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP) {
            sel = Math.max(0, sel - 1);
            // When moving up past the first visible row, the list scrolls so the selection stays
            // on screen.
            if (sel < scroll) scroll = sel;
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN) {
            // With an empty view, sel becomes min(-1, 1) = -1, which is why Enter and Tab check
            // the range.
            sel = Math.min(view.size() - 1, sel + 1);
            int rows = Math.max(1, Math.min(10, (height - 70) / 20));
            // Scrolls just enough to keep the selection on the last visible row; with 10 rows and
            // sel = 12, scroll becomes 3.
            if (sel >= scroll + rows) scroll = sel - rows + 1;
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            // run() is the record accessor that returns the Runnable, and the second call invokes
            // it.
            if (sel >= 0 && sel < view.size()) view.get(sel).run().run();
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_TAB) {
            // filter re-sorts the view, so the toggled entry may move, and the selection returns
            // to the first row.
            if (sel >= 0 && sel < view.size()) { toggleFav(view.get(sel).id()); filter(); }
            return true;
        }
        return super.keyPressed(key, sx, mods);
    }

    @Override public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override public boolean clickCanvas(double mx, double my, int b) {
        int lx = width / 2 - 150;
        int rows = Math.max(1, Math.min(10, (height - 70) / 20));
        // The same truncation applies as in the encyclopedia, so the my >= 52 check is needed to
        // reject clicks above the first row.
        int j = ((int) my - 52) / 20;
        if (mx >= lx && mx <= lx + 300 && my >= 52 && j >= 0 && j < rows && j + scroll < view.size()) {
            // A click runs the entry at once without moving sel.
            view.get(j + scroll).run().run();
            return true;
        }
        return super.clickCanvas(mx, my, b);
    }

}
