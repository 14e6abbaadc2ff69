/*
 * Builds and runs a tile menu. The constructor sorts cards into category lists 0 to 4, and which
 * cards appear depends on permission level, profile role and whether the player has a country.
 * render draws a top bar of category tabs and a scrollable grid holding the current category, or
 * an opened group's children after a synthetic back card. Each frame, drawing records tab
 * rectangles, card rectangles and grid dimensions, and key, click and scrolled read these values,
 * so input works from the last rendered layout. Changing category or entering a group resets a
 * timestamp that drives the underline slide and the staggered card reveal.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

final class HubHome {

    /**
     * One tile. Leaf cards have null children and run open when chosen. Group cards have a
     * non-null children list and a null open, which is safe because open() checks children before
     * it ever calls open. The badge supplier is evaluated on every frame, so it can reflect live
     * counts.
     */
    private record Card(String id, String title, String desc, int rgb, String[] icon,
                Supplier<String> badge, boolean enabled, Runnable open,
                List<Card> children) {}

    /**
     * Owning screen, used to open its tabs by index and passed as the parent to sub-screens.
     */
    private final HubScreen scr;

    /**
     * The constructor adds cards to categories 0 to 4 and the number keys map onto 0 to 4, so this
     * array needs at least five entries.
     */
    private static final String[] CATS = WorkspaceChrome.CATEGORIES;
    /**
     * Indexed by the same category index as CATS; drawTopBar reads CAT_ICON[idx] for every tab, so
     * its length must be at least CATS.length.
     */
    private static final String[][] CAT_ICON = {
            ICO.HOME, ICO.FLAG, ICO.COIN, ICO.SWORD, ICO.GEAR};
    /**
     * Static, so the last chosen category survives closing and reopening the hub and becomes the
     * starting category of the next instance.
     */
    private static int lastCat = 0;
    /**
     * Creation time. It drives the fade-in of the background and top bar and is the base for
     * catAt.
     */
    private final long opened = Util.getMillis();

    /**
     * Full card lists per category. They are built once in the constructor and never filtered
     * afterwards.
     */
    private final List<List<Card>> cats = new ArrayList<>();
    /**
     * What the grid actually shows and what sel indexes into. refilter replaces it with either a
     * copy of the current category or a back card followed by the open group's children.
     */
    private List<Card> view = new ArrayList<>();
    /**
     * Group currently opened, or null when the grid shows a whole category.
     */
    private Card group;
    private int cat = lastCat;
    /**
     * Category that the tab underline slides away from. It equals cat until the first switch, so
     * the underline starts in place.
     */
    private int prevCat = lastCat;
    private int sel = 0, scroll = 0;
    /**
     * Set one second in the past so that on first open the underline and card reveal start as if
     * already finished: card 0's reveal argument is (1000 - 0) / 160 = 6.25 rather than 0.
     */
    private long catAt = opened - 1000L;

    /**
     * Per-tab {x, y, width, height}, rewritten by drawTopBar every frame and hit-tested by click.
     */
    private final int[][] tabRect = new int[CATS.length][4];
    /**
     * Per visible card {x, y, width, height, view index}. It is cleared at the start of each
     * drawGrid and holds only cards drawn that frame, so a click can only open a card that is on
     * screen.
     */
    private final List<int[]> cardRect = new ArrayList<>();
    /**
     * Last mouse position. Starting at -1 makes the first frame count as a move.
     */
    private int lmx = -1, lmy = -1;
    private boolean moved;
    /**
     * Layout from the last drawGrid. These default to 1 so that select, key and scrolled have sane
     * divisors before the first render.
     */
    private int gridRows = 1, gridCols = 1, totalRows = 1;

    /**
     * Card layout is decided once here. Permission flags and the country check are read at
     * construction, so changes while the hub is open are not reflected until it is reopened.
     */
    HubHome(HubScreen scr) {
        this.scr = scr;
        Minecraft mc = Minecraft.getInstance();
        // Permission level 2 or higher unlocks the admin and event cards. It also counts as
        // official, through the short-circuit on the next line.
        boolean admin = mc.player != null && mc.player.hasPermissions(2);
        boolean official = admin || isOfficial();
        boolean hasCountry = Nav.hasCountry();
        // Every category list must exist before any add call, because add indexes cats directly.
        for (int idx = 0; idx < CATS.length; idx++) cats.add(new ArrayList<>());

        // Category 0 and category 2 both start with the same four trade cards, built fresh for
        // each.
        addTradeActions(0);
        add(0, tab("country", text("country"), text("country.desc"), ICO.FLAG));
        add(0, tab("bank", text("money"), text("money.desc"), ICO.BANK));
        add(0, card("help", text("help"), text("help.desc"), 0x66BB6A, ICO.BOOK,
                () -> "", true, () -> mc.setScreen(new Palette.Encyclopedia(scr))));

        // Category 1 repeats the country tab. tab() resolves the owning screen's tab by id, so
        // both cards open the same tab.
        add(1, tab("country", "Моя страна", "Страна, города, жители", ICO.FLAG));
        add(1, cmd("city", "Мой город", "Основать или вступить", 0xFFD54F, ICO.HOME, "city"));
        add(1, cmd("passport", "Паспорт", "Гражданство и въезд", 0x66BB6A, ICO.CARD, "passport"));
        add(1, cmd("election", "Выборы", "Кандидаты и голосование", 0xAB47BC, ICO.BALLOT, "election"));
        // Tabs for laws and offices are added only for admins or players whose role passes
        // isOfficial.
        if (official) {
            add(1, tab("votes", "Законы", "Голосования страны", ICO.GAVEL));
            add(1, tab("politics", "Власть", "Должности и права", ICO.CROWN));
        }
        // These cards are not placed directly in the category; they are wrapped in a "more" group
        // at the end of category 1.
        List<Card> cityCommands = new ArrayList<>();
        cityCommands.add(cmd("citylist", "Все города", "Список городов", 0x42A5F5, ICO.HOME, "city list"));
        if (official) {
            // The law draft card is visible to officials but disabled until the player has a
            // country, and disabled cards ignore clicks in open().
            cityCommands.add(card("law-draft", "Новый закон", "Предложить закон", 0xAB47BC, ICO.GAVEL,
                    () -> "", hasCountry, () -> mc.setScreen(HubScreen.lawDraft())));
            cityCommands.add(tab("banners", "Флаг страны", "Герб и баннеры", ICO.FLAG));
        }
        add(1, more(cityCommands));

        addTradeActions(2);
        add(2, tab("bank", text("money"), text("money.desc"), ICO.BANK));
        add(2, group("trade-more", text("more"), text("more.desc"), 0xFFD54F, ICO.CART, List.of(
                cmd("auction", text("auctions"), text("auctions.desc"), 0xFF8A65, ICO.GAVEL, "auction"),
                workGroup(),
                card("production", "Производство", "Что из чего делать", 0xFFB74D, ICO.GEAR, () -> "", true,
                        () -> mc.setScreen(new ProductionScreen(mc.screen))),
                cmd("coop", "Кооперативы", "Общий бизнес с друзьями", 0xFFD54F, ICO.PEOPLE, "coop"))));
        // The treasury group needs both an official role and a country; otherwise category 2 ends
        // with the trade-more group.
        if (official && hasCountry) {
            add(2, group("treasury-g", "Казна страны", "Налоги и расходы", 0xEF5350, ICO.CHEST, List.of(
                    tab("treasury", "Казна", "Налоги и расходы", ICO.CHEST),
                    tab("income", "Доходы страны", "Откуда деньги", ICO.UP))));
        }

        add(3, card("map", "Карта", "Фронты, города, метки",
                0x42A5F5, ICO.MAP, () -> "", true, () -> mc.setScreen(new TMapScreen(scr))));
        add(3, card("war", "Война", "Сезон, рейды, итоги", 0xEF5350, ICO.SWORD,
                () -> WarScreen.active ? "сезон" : "",
                true, () -> mc.setScreen(new WarScreen(scr))));
        add(3, card("supply", "Снабжение", "Заказать ящик с припасами",
                0xFFB300, ICO.CHEST, () -> "", hasCountry,
                () -> mc.setScreen(new SupplyScreen(scr))));
        List<Card> extraCards = new ArrayList<>();
        // Each EXTRA row is read positionally: [0] id, [1] title, [2] description, [3] a Runnable.
        // A row with a different shape fails here with a cast exception.
        for (Object[] row : Palette.EXTRA) {
            String id = String.valueOf(row[0]);
            // Rows whose id starts with "admin" are left out of this menu entirely.
            if (id.startsWith("admin")) continue;
            Runnable action = (Runnable) row[3];
            // Every extra card first clears the current screen and then runs the row's action, so
            // the action runs with no screen open.
            Card item = card(id, String.valueOf(row[1]), String.valueOf(row[2]), 0xFF8A65,
                    id.contains("radio") ? ICO.RADIO : ICO.STAR, () -> "", true,
                    () -> { mc.setScreen(null); action.run(); });
            // Only the row with id exactly "radio" gets its own tile in category 3, with a fixed
            // title, but it reuses the action wrapped above. Ids that merely contain "radio" still
            // go into the group, with the radio icon.
            if (id.equals("radio")) {
                add(3, card(id, "Рация", "Каналы и громкость", 0xFF8A65, ICO.RADIO, () -> "",
                        true, item.open()));
            } else {
                extraCards.add(item);
            }
        }
        // Rating and statistics cards are appended after the extra rows, so they always sit at the
        // end of the "more" group.
        extraCards.add(cmd("rank", "Рейтинг стран", "Кто сильнее", 0x42A5F5, ICO.UP, "rank"));
        extraCards.add(cmd("top", "Рейтинг игроков", "Лучшие бойцы", 0x42A5F5, ICO.STAR, "top"));
        extraCards.add(cmd("stats", "Моя статистика", "Мои бои и очки", 0x42A5F5, ICO.UP, "stats"));
        add(3, more(extraCards));

        add(4, card("character", "Персонаж", "Одежда, броня, рюкзак",
                0x66BB6A, ICO.PERSON, () -> "E", true, WorkspaceApi::openCharacter));
        add(4, card("notif", "Мои дела", "Новые уведомления", 0xFFD54F, ICO.BELL,
                () -> Notifs.unread() > 0 ? String.valueOf(Notifs.unread()) : "", true,
                () -> mc.setScreen(new Notifs.NScreen(scr))));
        add(4, card("set", "Настройки", "Экран, звук, размер текста",
                0x90A4AE, ICO.SLIDERS, () -> "", true, () -> mc.setScreen(new Ui3SettingsScreen())));
        add(4, card("enc", "Как играть", "Справка и рецепты",
                0x66BB6A, ICO.BOOK, () -> "", true, () -> mc.setScreen(new Palette.Encyclopedia(scr))));
        add(4, card("find", "Поиск", "Найти раздел (Ctrl+K)", 0x26C6DA, ICO.LENS, () -> "", true,
                Palette::open));
        // Admin-only cards go last in category 4.
        if (admin) {
            add(4, card("admin", "Админ-панель", "Только для админов", 0xEF5350,
                    ICO.GEAR, () -> "", true, HubHome::openAdmin));
            add(4, cmd("event", "События", "Постройки и запуск событий",
                    0xEF5350, ICO.STAR, "event"));
        }
        // Fills view for the starting category. Before this call view is empty.
        refilter();
    }

    private static String text(String key) {
        // Resolves a client-side translation under the "tn.trade." prefix at construction time, so
        // changing language while the hub is open does not update these titles.
        return Component.translatable("tn.trade." + key).getString();
    }

    /**
     * Called for both category 0 and category 2, giving each its own card objects with identical
     * actions.
     */
    private void addTradeActions(int target) {
        add(target, cmd("buy", text("buy"), text("buy.desc"), 0xFFD54F, ICO.CART, "market"));
        add(target, card("sell-players", text("sell.players"), text("sell.players.desc"),
                0xFFD54F, ICO.CART, () -> "", true,
                () -> Minecraft.getInstance().setScreen(new TradePriceScreen())));
        add(target, cmd("sell-npc", text("sell.npc"), text("sell.npc.desc"),
                0xFFD54F, ICO.CART, "buyer"));
        add(target, cmd("receive", text("receive"), text("receive.desc"),
                0xFFD54F, ICO.CHEST, "market receive"));
    }

    private void add(int cat, Card card) {
        cats.get(cat).add(card);
    }

    private static Card card(String id, String title, String desc, int rgb, String[] icon,
                             Supplier<String> badge, boolean enabled, Runnable open) {
        return new Card(id, title, desc, rgb, icon, badge, enabled, open, null);
    }

    /**
     * Leaf card that is always enabled and has no badge; choosing it hands the command string to
     * Nav.send.
     */
    private static Card cmd(String id, String title, String desc, int rgb, String[] icon, String command) {
        return card(id, title, desc, rgb, icon, () -> "", true, () -> Nav.send(command));
    }

    /**
     * Groups are always enabled and have no action; open() descends into children instead.
     */
    private static Card group(String id, String title, String desc, int rgb, String[] icon, List<Card> children) {
        return new Card(id, title, desc, rgb, icon, () -> "", true, null, children);
    }

    /**
     * All "more" groups share the same id, title and icon; only their children differ.
     */
    private static Card more(List<Card> children) {
        return group("more", "Ещё", "Остальные разделы", 0x90A4AE, ICO.DOTS, children);
    }

    private Card workGroup() {
        return group("work-g", "Работа", "Заработать деньги", 0x66BB6A, ICO.PICK, List.of(
                cmd("prof", "Профессия", "Платят за работу", 0x66BB6A, ICO.PICK, "prof"),
                cmd("buyer", "Скупщик", "Продать ресурсы", 0xFFD54F, ICO.CART, "buyer"),
                cmd("tasks", "Задания дня", "Простые задания за награду", 0x66BB6A, ICO.STAR, "tasks"),
                cmd("contract", "Госзаказы", "Привезти ресурсы за деньги", 0x42A5F5, ICO.CHEST, "contract"),
                cmd("jobs", "Биржа услуг", "Заказы от игроков", 0xFFD54F, ICO.PEOPLE, "jobs")));
    }

    /**
     * Linear search of Nav.TABS by id. The matched index is captured for scr.openTab, and the
     * enabled state is frozen at this moment.
     */
    private Card tab(String id, String title, String desc, String[] icon) {
        for (int idx = 0; idx < Nav.TABS.length; idx++) {
            Nav.Tab tab = Nav.TABS[idx];
            if (tab.id().equals(id)) {
                int target = idx;
                boolean enabled = Nav.enabled(tab);
                return card(id, title, desc, tab.rgb(), icon,
                        () -> enabled ? "" : "нужна страна", enabled, () -> scr.openTab(target));
            }
        }
        // An id with no matching tab yields a grey, disabled card whose action does nothing.
        return card(id, title, desc, 0x90A4AE, icon, () -> "", false, () -> {});
    }

    /**
     * A player counts as official only with a loaded profile, a non-empty country and a role that,
     * after trimming and lowercasing with the root locale, is non-empty, is not the one listed
     * value and does not start with the listed prefix.
     */
    private static boolean isOfficial() {
        Net.Profile profile = ClientData.profile;
        if (profile == null || profile.country().isEmpty()) return false;
        String role = profile.role().trim().toLowerCase(Locale.ROOT);
        return !role.isEmpty()
                && !role.equals("гражданин")
                && !role.startsWith("без");
    }

    void category(int index) {
        // Out-of-range indices are clamped rather than rejected, so -3 selects category 0 and 99
        // selects the last one.
        setCat(Mth.clamp(index, 0, CATS.length - 1));
    }

    private static void openAdmin() {
        // Looks up the class by name and invokes its static no-argument request method. If the
        // class or method is absent, or the call throws, the exception is swallowed and the card
        // simply does nothing.
        try { Class.forName("com.example.serveadmin.client.AdminClient")
                .getMethod("request").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
    }

    private void refilter() {
        // Inside a group, a back card is always at index 0. Its own action is a no-op because
        // open() intercepts the id "back" before running anything.
        if (group != null) {
            view = new ArrayList<>();
            view.add(card("back", "Назад", "Вернуться", 0x90A4AE, ICO.BACK, () -> "", true, () -> {}));
            view.addAll(group.children());
        } else {
            view = new ArrayList<>(cats.get(cat));
        }
        // Keeps sel inside the new list; with an empty view it clamps to 0, which key() guards
        // against before opening.
        sel = Mth.clamp(sel, 0, Math.max(0, view.size() - 1));
        // The scroll position always resets, so returning from a group shows the category from its
        // first row.
        scroll = 0;
    }

    private void setCat(int value) {
        // Choosing the category already shown does nothing, except that, inside a group, it leaves
        // the group and shows the whole category.
        if (value == cat && group == null) return;
        // The previous category is saved before cat changes, because drawTopBar animates the
        // underline from prevCat to cat starting at catAt.
        prevCat = cat;
        cat = value;
        lastCat = value;
        catAt = Util.getMillis();
        group = null;
        sel = 0;
        refilter();
        Sfx.click();
    }

    private void select(int index) {
        // Out-of-range targets are ignored, so arrow keys stop at the first and last card instead
        // of wrapping.
        if (index < 0 || index >= view.size()) return;
        sel = index;
        // Keeps the selected row in the visible window. With 3 columns, 2 visible rows and scroll
        // 0, selecting card 7 gives row 2, which is at least 0 + 2, so scroll becomes 1.
        int row = index / Math.max(1, gridCols);
        if (row < scroll) scroll = row;
        if (row >= scroll + gridRows) scroll = row - gridRows + 1;
    }

    private void open(Card card) {
        // Disabled cards swallow the activation silently, without the click sound.
        if (!card.enabled()) return;
        Sfx.click();
        // The id check comes first, so any card with id "back" acts as the exit from the group,
        // whatever its action.
        if (card.id().equals("back")) {
            group = null;
            sel = 0;
            catAt = Util.getMillis();
            refilter();
            return;
        }
        // Entering a group restarts catAt so its children replay the staggered reveal; the
        // underline does not move because cat and prevCat are unchanged.
        if (card.children() != null) {
            group = card;
            sel = 0;
            catAt = Util.getMillis();
            refilter();
            return;
        }
        card.open().run();
    }

    boolean key(int key) {
        // Up and down jump by a whole row of the last drawn grid; Math.max guards against a zero
        // column count.
        int step = Math.max(1, gridCols);
        switch (key) {
            case GLFW.GLFW_KEY_RIGHT -> { select(sel + 1); return true; }
            case GLFW.GLFW_KEY_LEFT -> { select(sel - 1); return true; }
            case GLFW.GLFW_KEY_DOWN -> { select(sel + step); return true; }
            case GLFW.GLFW_KEY_UP -> { select(sel - step); return true; }
            // Tab cycles through categories and wraps around: from the last index, (cat + 1) %
            // CATS.length gives 0.
            case GLFW.GLFW_KEY_TAB -> { setCat((cat + 1) % CATS.length); return true; }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (!view.isEmpty()) open(view.get(sel));
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                // Backspace is consumed only inside a group. Otherwise control falls out of the
                // switch and the method returns false.
                if (group != null) { group = null; refilter(); return true; }
            }
            default -> {}
        }
        // Relies on GLFW key codes for 1 to 5 being consecutive, so key 3 maps to category 2.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_5) {
            setCat(key - GLFW.GLFW_KEY_1);
            return true;
        }
        // false means this screen did not consume the key.
        return false;
    }

    boolean click(double mouseX, double mouseY, int button) {
        // The right button leaves an open group. Outside a group it is not handled, because only
        // the left button goes on.
        if (button == 1 && group != null) {
            group = null;
            refilter();
            return true;
        }
        if (button != 0) return false;
        // Hit-testing uses rectangles from the last frame, so tabs are checked before cards.
        for (int k = 0; k < CATS.length; k++) {
            if (UiKit.inside(mouseX, mouseY, tabRect[k][0], tabRect[k][1],
                    tabRect[k][2], tabRect[k][3])) {
                setCat(k);
                return true;
            }
        }
        for (int[] rect : cardRect) {
            if (UiKit.inside(mouseX, mouseY, rect[0], rect[1], rect[2], rect[3])) {
                // The card index comes from the stored rectangle, not from the position, so it
                // stays correct under any scroll offset.
                sel = rect[4];
                open(view.get(rect[4]));
                return true;
            }
        }
        return false;
    }

    boolean scrolled(double value) {
        // Negative values scroll one row down, positive values one row up, clamped between 0 and
        // the number of rows that do not fit; for example, 5 rows with 2 visible gives a maximum
        // of 3. The method always reports the event as handled.
        int maximum = Math.max(0, totalRows - gridRows);
        scroll = Mth.clamp(scroll + (value < 0 ? 1 : -1), 0, maximum);
        return true;
    }

    void background(GuiGraphics g, int width, int height) {
        // The fade factor runs from 0.55 at k = 0 to 1.0 at k = 1, so the backdrop is never fully
        // transparent while it appears.
        float k = UiKit.appear(opened, 150);
        g.fillGradient(0, 0, width, height,
                UiKit.fade(Pal.screenBg(), 0.55f + 0.45f * k),
                UiKit.fade(Pal.flat(), 0.55f + 0.45f * k));
    }

    void render(GuiGraphics g, Font font, int width, int height,
                int mouseX, int mouseY) {
        // Hover changes the selection only when the mouse has moved since the last frame, so a
        // cursor resting on a card does not undo arrow-key selection.
        moved = mouseX != lmx || mouseY != lmy;
        lmx = mouseX;
        lmy = mouseY;
        float k = UiKit.appear(opened, 150);
        // The selected card's colour tints the title and underline; an empty view falls back to a
        // fixed green.
        int top = drawTopBar(g, font, width, mouseX, mouseY,
                view.isEmpty() ? 0x66BB6A : view.get(sel).rgb(), k);

        // A 16-pixel hint strip at the bottom; its text changes while a group is open to mention
        // the back card and right click.
        int hint = height - 16;
        g.fill(0, hint, width, height, UiKit.fade(Pal.flatAlt(), k));
        Skin.ds(g, font, UiKit.fit(font,
                group != null ? "Нажми на плитку · «Назад» или ПКМ — вернуться · Esc — закрыть"
                : "Нажми на плитку, чтобы открыть · Esc — закрыть", width - 24),
                12, height - 11, Pal.hint(), false);

        // Side margin scales with width: 480 pixels gives 40, and anything below 144 or above 960
        // is pinned to 12 or 80.
        int ins = Mth.clamp(width / 12, 12, 80);
        int gridTop = top + 10;
        // A group's title takes an extra 14-pixel line above the grid, shrinking the grid height
        // by the same amount.
        if (group != null) {
            Skin.ds(g, font, group.title(), ins, gridTop, Pal.title(), false);
            gridTop += 14;
        }
        drawGrid(g, font, ins, gridTop, width - ins * 2,
                hint - 8 - gridTop, mouseX, mouseY, k);
    }

    private int drawTopBar(GuiGraphics g, Font font, int width, int mouseX, int mouseY,
                           int accent, float appear) {
        // The bar is a fixed 30 pixels tall, and render places the grid relative to the value
        // returned.
        int height = 30;
        g.fill(0, 0, width, height, UiKit.fade(Pal.flatAlt(), appear));
        g.fill(0, height, width, height + 1, Pal.line());

        Skin.ds(g, font, "TRI-NATION", 12, 11, Pal.accentText(accent), false);
        int x = 12 + font.width("TRI-NATION") + 22;
        float scale = 1.25f;
        int[] tabLeft = new int[CATS.length];
        int[] tabWidth = new int[CATS.length];

        int needed = 0;
        // Estimates the width all tabs need at 1.25 text scale; when they do not fit in the space
        // left after the title, every tab drops its icon and the 16 pixels reserved for it.
        for (String category : CATS) needed += (int) (font.width(category) * scale) + 36;
        boolean withIcons = needed <= width - x - 8;
        for (int idx = 0; idx < CATS.length; idx++) {
            int tabW = (int) (font.width(CATS[idx]) * scale)
                    + (withIcons ? 16 : 0) + 14;
            // Each tab's hit rectangle is rebuilt here every frame, so click always tests the
            // layout as last drawn.
            tabRect[idx] = new int[]{x, 3, tabW, height - 3};
            boolean hover = UiKit.inside(mouseX, mouseY, x, 3, tabW, height - 3);
            boolean active = idx == cat;
            int color = active ? Pal.title() : hover ? Pal.text() : Pal.sub();
            int textX = x + 7;
            if (withIcons) {
                // The active tab's icon uses the accent colour; other icons use the same colour as
                // their label text.
                bmp(g, textX, 9, 1, CAT_ICON[idx], active ? Pal.neon(accent, 255) : color);
                textX += 16;
            }
            // Scaling is applied to a pushed pose and popped right after, so only this label is
            // enlarged.
            g.pose().pushPose();
            g.pose().translate(textX, 11.0f, 0.0f);
            g.pose().scale(scale, scale, 1f);
            g.drawString(font, CATS[idx], 0, 0, color, false);
            g.pose().popPose();
            tabLeft[idx] = x;
            tabWidth[idx] = tabW;
            x += tabW + 4;
        }

        // t interpolates the underline from the previous tab to the current one; with animations
        // off it is 1, so the underline jumps straight to the active tab.
        float t = ClientConfig.animations()
                ? Fx.easeOut((Util.getMillis() - catAt) / 180f) : 1f;
        // Both position and width are interpolated, so moving between tabs of different widths
        // stretches smoothly.
        int underlineX = (int) (tabLeft[prevCat]
                + (tabLeft[cat] - tabLeft[prevCat]) * t);
        int underlineW = (int) (tabWidth[prevCat]
                + (tabWidth[cat] - tabWidth[prevCat]) * t);
        g.fill(underlineX, height - 2, underlineX + underlineW, height,
                Pal.neon(accent, 255));
        return height;
    }

    private void drawGrid(GuiGraphics g, Font font, int gridX, int gridY, int width,
                          int height, int mouseX, int mouseY, float appear) {
        cardRect.clear();
        // A grid narrower than 60 pixels is skipped entirely, which also leaves cardRect empty so
        // no card can be clicked.
        if (width < 60) return;

        int gap = 10;
        // Columns depend on width: 470 or more gives 3, 310 or more gives 2, otherwise 1. At width
        // 500 each cell is (500 - 20) / 3 = 160 wide.
        int columns = width >= 450 + gap * 2 ? 3 : width >= 300 + gap ? 2 : 1;
        int cellW = (width - gap * (columns - 1)) / columns;
        // Cell height aims at two rows but is held between 56 and 84: with height 200, (200 - 10)
        // / 2 - 10 = 85, which clamps to 84, and (200 + 10) / (84 + 10) gives 2 visible rows.
        int cellH = Mth.clamp((height - gap) / 2 - gap, 56, 84);
        gridCols = columns;
        gridRows = Math.max(1, (height + gap) / (cellH + gap));
        // Ceiling division: 7 cards in 3 columns gives (7 + 2) / 3 = 3 rows.
        totalRows = (view.size() + columns - 1) / columns;
        // Re-clamps scroll here because a resize can shrink the number of rows that do not fit
        // below the stored offset.
        scroll = Mth.clamp(scroll, 0, Math.max(0, totalRows - gridRows));

        long elapsed = Util.getMillis() - catAt;
        // Clips card drawing to the grid area plus a 3-pixel margin, so partly scrolled rows
        // cannot spill over the top bar or the hint strip.
        UiViewport.scissor(g, gridX - 3, gridY - 3,
                gridX + width + 3, gridY + height + 3);
        for (int idx = 0; idx < view.size(); idx++) {
            // Only rows inside the scroll window are drawn; cards outside it are skipped and get
            // no click rectangle.
            int row = idx / columns - scroll;
            if (row < 0 || row >= gridRows) continue;
            int x = gridX + idx % columns * (cellW + gap);
            int y = gridY + row * (cellH + gap);
            // Each card's reveal starts 25 ms after the previous one; card 4 starts 100 ms after
            // catAt. A card whose reveal is still at or below zero is skipped, including its click
            // rectangle.
            float reveal = ClientConfig.animations()
                    ? Fx.easeOut((elapsed - idx * 25f) / 160f) : 1f;
            if (reveal <= 0f) continue;

            Card card = view.get(idx);
            // Hovering selects the card only on frames where the mouse has moved, so keyboard
            // selection is not overridden by a still cursor.
            if (UiKit.inside(mouseX, mouseY, x, y, cellW, cellH) && moved) sel = idx;
            boolean selected = idx == sel;
            int accent = Skin.acc(card.rgb());

            g.fill(x, y, x + cellW, y + cellH,
                    UiKit.fade(selected ? Pal.rowHover() : Pal.row(), reveal));
            UiKit.border(g, x, y, cellW, cellH, selected
                    ? Pal.neon(accent, (int) (255 * reveal))
                    : UiKit.fade(Pal.line(), reveal));
            // The 3-pixel left stripe dims to alpha 90 for disabled cards.
            g.fill(x, y, x + 3, y + cellH,
                    Pal.neon(accent, (int) ((card.enabled() ? 255 : 90) * reveal)));

            // Icons are 8 by 8 cells, drawn at scale 4 in cells at least 70 pixels tall and at
            // scale 3 otherwise, and centred vertically using 8 * scale.
            int scale = cellH >= 70 ? 4 : 3;
            bmp(g, x + 14, y + (cellH - 8 * scale) / 2, scale, card.icon(),
                    card.enabled() ? UiKit.fade(Pal.neon(accent, 255), reveal)
                            : UiKit.fade(Pal.hint(), reveal));

            // Text starts after the icon plus padding: with scale 4 that is x + 58.
            int textX = x + 14 + 8 * scale + 12;
            int textWidth = x + cellW - 8 - textX;
            int textY = y + cellH / 2 - 12;
            g.pose().pushPose();
            g.pose().translate(textX, textY, 0.0f);
            g.pose().scale(1.25f, 1.25f, 1f);
            // The fitting width is divided by 1.25 because the text is then drawn scaled up by
            // 1.25. Group cards other than back get a trailing marker to show they open a
            // sub-list.
            g.drawString(font, UiKit.fit(font, card.title()
                            + (card.children() == null || card.id().equals("back") ? "" : " ›"),
                    (int) (textWidth / 1.25f)), 0, 0,
                    UiKit.fade(card.enabled() ? Pal.title() : Pal.hint(), reveal), false);
            g.pose().popPose();

            // Disabled cards replace their description with a fixed notice.
            List<FormattedCharSequence> lines = font.split(Component.literal(card.enabled()
                    ? card.desc() : "Нужна страна"), textWidth);
            // Fits one or two 10-pixel description lines into the space left below the title,
            // never fewer than one even if it overflows.
            int maxLines = Math.max(1, Math.min(2, (y + cellH - 6 - (textY + 16)) / 10));
            for (int line = 0; line < lines.size() && line < maxLines; line++) {
                Skin.ds(g, font, lines.get(line), textX, textY + 16 + line * 10,
                        UiKit.fade(Pal.sub(), reveal), false);
            }

            String badge = card.badge().get();
            // The badge is drawn in the top-right corner only for enabled cards, at the text's
            // width plus 8 pixels.
            if (!badge.isEmpty() && card.enabled()) {
                int badgeWidth = font.width(badge) + 8;
                g.fill(x + cellW - badgeWidth - 4, y + 4,
                        x + cellW - 4, y + 15,
                        Pal.neon(0xFFD54F, (int) (230 * reveal)));
                g.drawString(font, badge, x + cellW - badgeWidth, y + 6,
                        Pal.onAccent(), false);
            }
            // The rectangle is recorded only after drawing, carrying the view index that click
            // uses to open this card.
            cardRect.add(new int[]{x, y, cellW, cellH, idx});
        }
        // Drawing is clipped only for the cards; the scroll bar below sits just outside the grid's
        // right edge.
        g.disableScissor();

        // The scroll bar appears only when rows overflow. With height 200, 2 visible rows and 3
        // total rows, the thumb is 133 pixels tall and moves 67 pixels between scroll 0 and 1.
        if (totalRows > gridRows) {
            int barHeight = Math.max(12, height * gridRows / totalRows);
            int barY = gridY + (height - barHeight) * scroll
                    / Math.max(1, totalRows - gridRows);
            g.fill(gridX + width + 2, gridY,
                    gridX + width + 4, gridY + height, Pal.track());
            g.fill(gridX + width + 2, barY,
                    gridX + width + 4, barY + barHeight, Pal.neon(0x90A4AE, 200));
        }
    }

    // Draws a pixel-art icon: every '#' cell becomes a filled square of the given scale.
    static void bmp(GuiGraphics g, int x, int y, int scale, String[] rows, int color) {
        // Rows are scanned to their own length, so rows of unequal length are allowed; any
        // character other than '#' leaves its cell untouched.
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < rows[row].length(); column++) {
                if (rows[row].charAt(column) == '#') {
                    g.fill(x + column * scale, y + row * scale,
                            x + (column + 1) * scale, y + (row + 1) * scale, color);
                }
            }
        }
    }

    /**
     * Every icon here is 8 rows of 8 characters, the size drawGrid assumes when it centres icons
     * and places text after them.
     */
    private static final class ICO {
        static final String[] HOME = {"...##...", "..####..", ".######.", "########",
                ".##..##.", ".##..##.", ".##..##.", "........"};
        static final String[] FLAG = {"#######.", "########", "########", "#######.",
                "#.......", "#.......", "#.......", "#......."};
        static final String[] COIN = {"..####..", ".######.", "###..###", "###..###",
                "###..###", "###..###", ".######.", "..####.."};
        static final String[] BANK = {"...##...", "..####..", ".######.", "########",
                ".#.##.#.", ".#.##.#.", ".#.##.#.", "########"};
        static final String[] GAVEL = {"..####..", ".######.", "..####.#", "....#.##",
                "...#.##.", "..#.##..", ".#.##...", "##......"};
        static final String[] UP = {"...##...", "..####..", ".######.", "...##...",
                "...##...", "...##...", "...##...", "########"};
        static final String[] MAP = {"########", "#..#...#", "#..#.#.#", "####...#",
                "#...##.#", "#.#..#.#", "#...#..#", "########"};
        static final String[] SWORD = {"......##", ".....###", "....###.", "#..###..",
                ".####...", "..##....", ".####...", "##..##.."};
        static final String[] STAR = {"...##...", "...##...", "########", ".######.",
                "..####..", ".##..##.", ".#....#.", "........"};
        static final String[] BELL = {"...##...", "..####..", ".######.", ".######.",
                ".######.", "########", "........", "...##..."};
        static final String[] BOOK = {".#######", "##.....#", "##.###.#", "##.....#",
                "##.###.#", "##.....#", "########", ".#######"};
        static final String[] LENS = {".####...", "#....#..", "#....#..", "#....#..",
                ".####...", "....###.", ".....###", "......##"};
        static final String[] SLIDERS = {"..#..#..", "..#..#..", "#####.#.", "..#.###.",
                "..#..#..", ".###.#..", "..#.###.", "..#..#.."};
        static final String[] GEAR = {"..#..#..", ".######.", "###..###", "#......#",
                "#......#", "###..###", ".######.", "..#..#.."};
        static final String[] PERSON = {"..####..", "..####..", "..####..", "...##...",
                ".######.", "#.####.#", "..#..#..", "..#..#.."};

        static final String[] CART = {"#.......", "########", ".#.....#", ".#.....#",
                ".######.", ".#......", ".##..##.", ".##..##."};
        static final String[] PICK = {".######.", "##.##.##", "#..##..#", "...##...",
                "...##...", "...##...", "...##...", "...##..."};
        static final String[] CHEST = {"########", "#......#", "########", "#..##..#",
                "#..##..#", "#......#", "#......#", "########"};
        static final String[] PEOPLE = {".##..##.", ".##..##.", "........", "###..###",
                "###..###", "###..###", "........", "........"};
        static final String[] CARD = {"########", "#......#", "#.##...#", "#.##.###",
                "#......#", "#.##.###", "#......#", "########"};
        static final String[] BALLOT = {"..####..", "..#..#..", "..####..", "...##...",
                "########", "#......#", "#......#", "########"};
        static final String[] CROWN = {"#..##..#", "##.##.##", "########", "########",
                ".######.", ".######.", "........", "........"};

        static final String[] RADIO = {".....#..", "....#...", "...#....", "########",
                "#.##...#", "#.##.#.#", "#......#", "########"};
        static final String[] DOTS = {"........", "........", "........", "##.##.##",
                "##.##.##", "........", "........", "........"};
        static final String[] BACK = {"...#....", "..##....", ".#######", "########",
                ".#######", "..##....", "...#....", "........"};
    }
}
