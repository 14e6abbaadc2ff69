/*
 * Client screen that browses a production catalog, with a filterable list of recipes or items on
 * the left and a detail pane on the right. initCanvas loads the catalog once and builds the
 * widgets. filter() then rebuilds the visible lists from the search query, the mode and the
 * current chain targets. Clicking an ingredient or an item pushes the current view onto a history
 * stack and switches to the recipes that produce it; back() pops that stack or closes the screen.
 * renderCanvas rebuilds the clickable link regions every frame, and clickCanvas hit-tests against
 * the regions from the last drawn frame.
 */
package com.example.serveconomyvisual;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import org.joml.Vector4f;

public final class ProductionScreen extends FittedScreen {
    private final Screen parent;
    /**
     * Loaded lazily in initCanvas and replaced only by the R key, so re-running initCanvas (for
     * example on resize) keeps the same snapshot.
     */
    private ProductionCatalog.Snapshot data;
    private final List<ProductionCatalog.Recipe> recipes = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final List<Link> links = new ArrayList<>();
    /**
     * Newest state is at the head because follow() uses push; follow() also caps the stack at 32
     * by dropping the oldest entry from the tail.
     */
    private final ArrayDeque<State> history = new ArrayDeque<>();
    /**
     * Empty means the recipe list shows every industrial recipe; otherwise it shows only the
     * recipes that produce any of these stacks.
     */
    private List<ItemStack> targets = List.of();
    private boolean itemMode;
    private String query = "";
    /**
     * selected and scroll are row indexes into whichever list the mode shows; detailScroll and
     * maxDetail are pixel offsets, and maxDetail is recomputed on every render so scrollCanvas can
     * clamp against it.
     */
    private int selected, scroll, detailScroll, maxDetail;
    private EditBox search;
    private int listW, top, bottom, rightX, rightW;

    public ProductionScreen(Screen parent) {
        super(Component.literal("Производство"));
        this.parent = parent;
    }

    @Override protected int minimumWidth() { return 740; }
    @Override protected int minimumHeight() { return 430; }
    @Override protected int workspaceCategory() { return 2; }
    @Override protected int workspaceAccent() { return 0xFFB74D; }
    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics g, int x, int y, float p) {}

    @Override
    protected void initCanvas() {
        if (data == null) data = ProductionCatalog.load();
        // Example: width 900 gives listW 290, rightX 318 and rightW 900 - 318 - 12 = 570; on
        // narrow screens a third of the width is used instead.
        listW = Math.min(290, width / 3);
        rightX = listW + 28;
        rightW = width - rightX - 12;
        top = 82;
        bottom = height - 29;
        search = addRenderableWidget(new EditBox(font, 12, 35, listW, 19, Component.literal("Поиск производства")));
        search.setHint(Component.literal("Предмет, рецепт или ID"));
        search.setMaxLength(100);
        // The stored query is restored before the responder is attached, so restoring the text
        // does not reset the selection or scroll.
        search.setValue(query);
        // Any change to the text restarts at the first row and the top of the detail pane, because
        // old indexes would point into a different filtered list.
        search.setResponder(v -> { query = v; detailScroll = 0; scroll = 0; selected = 0; filter(); });
        addRenderableWidget(Button.builder(Component.literal("Рецепты"), b -> {
            // Switching mode also leaves any ingredient chain, going back to the plain industrial
            // recipe list.
            itemMode = false; targets = List.of(); detailScroll = 0; scroll = 0; selected = 0; filter();
        }).bounds(rightX, 35, 96, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Предметы"), b -> {
            itemMode = true; targets = List.of(); detailScroll = 0; scroll = 0; selected = 0; filter();
        }).bounds(rightX + 102, 35, 96, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Заказы"), b -> Nav.send("contract")).bounds(rightX + 204, 35, 86, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Назад"), b -> back()).bounds(width - 90, height - 24, 78, 19).build());
        filter();
    }

    /**
     * Recipes must pass both the chain relation and the text match; items only the text match,
     * against the display name plus the registry key. Afterwards the indexes are clamped for the
     * active list, e.g. 5 recipes with 9 rows gives scroll 0 and selected at most 4; an empty list
     * clamps both to 0.
     */
    private void filter() {
        recipes.clear(); items.clear();
        for (ProductionCatalog.Recipe r : data.recipes()) {
            boolean relation = targets.isEmpty() ? r.industrial() : ProductionCatalog.produces(r, targets);
            if (relation && ProductionCatalog.matches(query, r.title() + " " + r.id() + " " + r.type())) recipes.add(r);
        }
        for (ItemStack s : data.items()) {
            if (ProductionCatalog.matches(query, s.getHoverName().getString() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()))) items.add(s);
        }
        int visible = itemMode ? items.size() : recipes.size();
        selected = Math.clamp(selected, 0, Math.max(0, visible - 1));
        scroll = Math.clamp(scroll, 0, Math.max(0, visible - rows()));
    }

    /**
     * Each row is 32 px tall, and at least one row is always reported. Example: height 430 gives
     * top 82 and bottom 401, so (401 - 82) / 32 = 9 rows.
     */
    private int rows() { return Math.max(1, (bottom - top) / 32); }

    /**
     * An empty list is ignored, so nothing is pushed for ingredients without known options. The
     * targets are copied so that later changes to the clicked stacks don't alter the chain.
     */
    private void follow(List<ItemStack> stacks) {
        if (stacks.isEmpty()) return;
        history.push(new State(itemMode, query, targets, selected, scroll, detailScroll));
        if (history.size() > 32) history.removeLast();
        itemMode = false;
        targets = stacks.stream().map(ItemStack::copy).toList();
        query = "";
        detailScroll = 0; scroll = 0; selected = 0;
        search.setValue(""); filter();
    }

    /**
     * With no history left, Back and Backspace leave the screen and return to the parent.
     */
    private void back() {
        if (history.isEmpty()) { onClose(); return; }
        State s = history.pop();
        itemMode = s.itemMode(); targets = s.targets(); query = s.query();
        search.setValue(query); selected = s.selected(); scroll = s.scroll(); detailScroll = s.detail();
        filter();
    }

    /**
     * Counts the main inventory and the offhand only; armor slots are not included. With no
     * player, everything shows as missing.
     */
    private List<ItemStack> inventory() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return List.of();
        List<ItemStack> result = new ArrayList<>(p.getInventory().items);
        result.addAll(p.getInventory().offhand);
        return result;
    }

    /**
     * Each inventory slot is a stock amount, and each recipe input is a requirement with a count.
     * compatible[slot][input] records whether the slot's stack passes that input's ingredient
     * test, including empty slots, which have count 0. detail() reads the returned amounts by
     * input index.
     */
    private int[] itemAllocation(ProductionCatalog.Recipe recipe, List<ItemStack> inventory) {
        int[] stock = inventory.stream().mapToInt(ItemStack::getCount).toArray();
        int[] required = recipe.inputs().stream().mapToInt(ProductionCatalog.Input::count).toArray();
        boolean[][] compatible = new boolean[stock.length][required.length];
        for (int slot = 0; slot < stock.length; slot++)
            for (int input = 0; input < required.length; input++)
                compatible[slot][input] = recipe.inputs().get(input).ingredient().test(inventory.get(slot));
        return ProductionAllocation.allocate(stock, required, compatible);
    }

    /**
     * Fluids are gathered from every container item in the inventory, one stock entry per
     * non-empty tank. The entry's amount is the tank's contents times the stack size, e.g. a stack
     * of 4 containers holding 1000 mB each gives 4000 mB.
     */
    private int[] fluidAllocation(ProductionCatalog.Recipe recipe, List<ItemStack> inventory) {
        List<FluidStack> available = new ArrayList<>();
        for (ItemStack stack : inventory) {
            if (stack.isEmpty()) continue;
            try {
                // The handler is taken from a copy, so querying the tanks cannot change the real
                // inventory stack.
                var handler = FluidUtil.getFluidHandler(stack.copy());
                if (handler.isPresent()) {
                    IFluidHandlerItem capability = handler.get();
                    for (int tank = 0; tank < capability.getTanks(); tank++) {
                        FluidStack fluid = capability.getFluidInTank(tank);
                        if (!fluid.isEmpty()) {
                            // The product is computed as a long and capped at Integer.MAX_VALUE,
                            // because FluidStack amounts are ints.
                            long total = (long) fluid.getAmount() * stack.getCount();
                            available.add(fluid.copyWithAmount((int) Math.min(Integer.MAX_VALUE, total)));
                        }
                    }
                }
            } catch (LinkageError | RuntimeException ignored) {
                // Предметы с неисправными обработчиками жидкостей пропускаются.
            }
        }
        int[] stock = available.stream().mapToInt(FluidStack::getAmount).toArray();
        int[] required = recipe.fluidsIn().stream().mapToInt(SizedFluidIngredient::amount).toArray();
        boolean[][] compatible = new boolean[stock.length][required.length];
        for (int stackIndex = 0; stackIndex < stock.length; stackIndex++)
            for (int input = 0; input < required.length; input++)
                compatible[stackIndex][input] = recipe.fluidsIn().get(input).ingredient().test(available.get(stackIndex));
        return ProductionAllocation.allocate(stock, required, compatible);
    }

    /**
     * Item mode gives the name, the registry id and how many recipes in the whole catalog (not
     * just the filtered list) produce the item. Recipe mode gives the header, then each item and
     * fluid input with the amount covered by the inventory, then the outputs and notes.
     */
    private List<Line> detail() {
        List<Line> out = new ArrayList<>();
        if (itemMode) {
            if (items.isEmpty()) return out;
            ItemStack item = items.get(selected);
            out.add(new Line(item.getHoverName().getString(), item, Pal.title(), List.of()));
            out.add(new Line(BuiltInRegistries.ITEM.getKey(item.getItem()).toString(), ItemStack.EMPTY, Pal.sub(), List.of()));
            long craftable = data.recipes().stream().filter(r -> ProductionCatalog.produces(r, List.of(item))).count();
            out.add(new Line(craftable > 0 ? "Рецептов: " + craftable + ". Нажмите строку предмета, чтобы открыть способы изготовления."
                    : "В синхронизированном каталоге рецептов для этого предмета нет.", ItemStack.EMPTY, Pal.body(), List.of()));
            return out;
        }
        // With an empty list there are no lines, and renderCanvas shows an explanatory message
        // instead.
        if (recipes.isEmpty()) return out;
        ProductionCatalog.Recipe recipe = recipes.get(selected);
        out.add(new Line(recipe.title(), recipe.icon(), Pal.title(), List.of()));
        out.add(new Line(recipe.id(), ItemStack.EMPTY, Pal.sub(), List.of()));
        out.add(new Line("Тип обработки: " + recipe.type(), ItemStack.EMPTY, Pal.accentText(0xFFB74D), List.of()));
        out.add(new Line("ВХОД · выделено из инвентаря / требуется", ItemStack.EMPTY, Pal.accentText(0xFFB74D), List.of()));
        List<ItemStack> inventory = inventory();
        int[] allocated = itemAllocation(recipe, inventory);
        for (int inputIndex = 0; inputIndex < recipe.inputs().size(); inputIndex++) {
            ProductionCatalog.Input input = recipe.inputs().get(inputIndex);
            ItemStack[] options = input.ingredient().getItems();
            ItemStack shown = options.length == 0 ? ItemStack.EMPTY
                    : options[(int) (System.currentTimeMillis() / 1200L % options.length)];
            String name = shown.isEmpty() ? "Специальный ингредиент" : shown.getHoverName().getString();
            if (options.length > 1) name += " (вариантов: " + options.length + ")";
            String line = name + " · " + allocated[inputIndex] + " / " + input.count();
            if (allocated[inputIndex] < input.count()) line += " · не хватает " + (input.count() - allocated[inputIndex]);
            // Green when the inventory covers the input, amber otherwise. All options become the
            // line's targets, so clicking follows the chain for any variant.
            out.add(new Line(line, shown, allocated[inputIndex] >= input.count() ? 0xFF81C784 : 0xFFFFB74D,
                    Arrays.asList(options)));
        }
        if (recipe.inputs().isEmpty()) out.add(new Line("Предметные ингредиенты не указаны обычным API рецепта.", ItemStack.EMPTY, Pal.sub(), List.of()));
        int[] fluidAllocated = fluidAllocation(recipe, inventory);
        for (int fluidIndex = 0; fluidIndex < recipe.fluidsIn().size(); fluidIndex++) {
            SizedFluidIngredient input = recipe.fluidsIn().get(fluidIndex);
            FluidStack[] fluids = input.getFluids();
            String fluid = fluids.length == 0 ? "Жидкость: нет загруженных вариантов" :
                    fluids[(int) (System.currentTimeMillis() / 1200L % fluids.length)].getHoverName().getString();
            out.add(new Line(fluid + " · " + fluidAllocated[fluidIndex] + " / " + input.amount() + " мБ"
                    + (fluids.length > 1 ? " · вариантов: " + fluids.length : ""), ItemStack.EMPTY,
                    fluidAllocated[fluidIndex] >= input.amount() ? 0xFF81C784 : 0xFFFFB74D, List.of()));
        }
        out.add(new Line("ВЫХОД", ItemStack.EMPTY, Pal.accentText(0xFFB74D), List.of()));
        for (ProductionCatalog.Output output : recipe.outputs()) {
            String line = output.stack().getHoverName().getString() + " ×" + output.stack().getCount();
            // Locale.ROOT keeps a dot as the decimal separator; a chance of 0.25 prints as
            // "25.00%".
            if (output.chance() < 1F) line += " · шанс " + String.format(Locale.ROOT, "%.2f", output.chance() * 100F) + "%";
            out.add(new Line(line, output.stack(), Pal.body(), List.of()));
        }
        for (FluidStack fluid : recipe.fluidsOut()) out.add(new Line(fluid.getHoverName().getString() + " · " + fluid.getAmount() + " мБ", ItemStack.EMPTY, Pal.body(), List.of()));
        for (String note : recipe.notes()) out.add(new Line(note, ItemStack.EMPTY, Pal.sub(), List.of()));
        out.add(new Line("Нажмите ингредиент для цепочки изготовления. Это справочник: сборка выполняется в родных машинах; учитываются только ваши вещи, а не склады и баки мира.", ItemStack.EMPTY, Pal.sub(), List.of()));
        return out;
    }

    @Override
    protected void renderCanvas(GuiGraphics g, int mx, int my, float p) {
        g.drawString(font, "РЕЦЕПТЫ И ПРОИЗВОДСТВЕННЫЕ ЦЕПОЧКИ", 12, 12, Pal.title(), false);
        g.drawString(font, font.plainSubstrByWidth(targets.isEmpty() ? "Загруженные промышленные рецепты"
                : "Цепочка: " + targets.getFirst().getHoverName().getString(), width - 24), 12, 63, Pal.sub(), false);
        // Links are rebuilt from scratch each frame, only for detail lines that are actually
        // drawn.
        links.clear();
        ItemStack tooltip = ItemStack.EMPTY;
        int count = itemMode ? items.size() : recipes.size();
        for (int index = scroll; index < Math.min(count, scroll + rows()); index++) {
            int y = top + (index - scroll) * 32;
            ItemStack icon = itemMode ? items.get(index) : recipes.get(index).icon();
            String name = itemMode ? icon.getHoverName().getString() : recipes.get(index).title();
            g.fill(12, y, 12 + listW, y + 30, index == selected ? Pal.rowSel() : inside(mx, my, 12, y, listW, 30) ? Pal.rowHover() : Pal.row());
            if (!icon.isEmpty()) g.renderItem(icon, 17, y + 7);
            int line = y + 5;
            for (var shown : font.split(Component.literal(name), listW - 32)) {
                g.drawString(font, shown, 37, line, Pal.text(), false);
                line += 10;
                // At most two name lines fit in a row: drawing starts at y + 5, moves to y + 15
                // and then to y + 25, which passes y + 21 and stops the loop.
                if (line > y + 21) break;
            }
            // The tooltip only appears over the 24 px icon column of a list row.
            if (inside(mx, my, 12, y, 24, 30)) tooltip = icon;
        }
        UiViewport.scissor(g, rightX, top, width - 12, bottom);
        List<Line> detail = detail();
        int measured = 0;
        // A first pass measures the total height with the same formula as the drawing pass below;
        // if the two disagree, the scroll limit would be wrong. Each line takes at least 18 px
        // when it has an icon, 11 px per wrapped line, plus a 9 px gap; for example, a one-line
        // icon row takes max(18, 11) + 9 = 27.
        for (Line d : detail) measured += Math.max(d.icon().isEmpty() ? 0 : 18, font.split(Component.literal(d.text()), rightW - 28).size() * 11) + 9;
        maxDetail = Math.max(0, measured - (bottom - top));
        detailScroll = Math.clamp(detailScroll, 0, maxDetail);
        int y = top - detailScroll;
        for (Line d : detail) {
            List<FormattedCharSequence> lines = font.split(Component.literal(d.text()), rightW - 28);
            int height = Math.max(d.icon().isEmpty() ? 0 : 18, lines.size() * 11) + 9;
            // Lines entirely outside the pane are skipped. They are neither drawn nor registered
            // as links, so clicks can't hit off-screen content.
            if (y + height > top && y < bottom) {
                if (!d.icon().isEmpty()) g.renderItem(d.icon(), rightX + 1, y + 2);
                int line = y + 3;
                for (var shown : lines) { g.drawString(font, shown, rightX + 24, line, d.color(), false); line += 11; }
                if (!d.targets().isEmpty()) links.add(new Link(rightX, y, rightW, height, d.targets()));
                // The extra check against the pane keeps a scrolled, partly hidden line from
                // showing a tooltip outside the clipped area.
                if (!d.icon().isEmpty() && inside(mx, my, rightX, top, rightW, bottom - top) && inside(mx, my, rightX, y, 22, height)) tooltip = d.icon();
            }
            y += height;
        }
        if (detail.isEmpty()) {
            String stateText = !ModList.get().isLoaded("create")
                    ? "Create не установлен. Справочник показывает только реально загруженные аддоны и рецепты."
                    : !targets.isEmpty()
                    ? "Способ изготовления этого ингредиента не передан клиенту; он может добываться или получаться иначе."
                    : "Рецепты не найдены. Измените поиск или нажмите R после синхронизации сервера.";
            for (var shown : font.split(Component.literal(stateText), rightW - 20)) {
                g.drawString(font, shown, rightX + 8, y + 8, Pal.sub(), false);
                y += 12;
            }
        }
        g.disableScissor();
        // The footer shows the 1-based visible range; with an empty list it reads "0–0 / 0".
        g.drawString(font, (Math.min(count, scroll + 1)) + "–" + Math.min(count, scroll + rows()) + " / " + count + " · R обновить · колесо прокрутить", 12, height - 18, Pal.sub(), false);
        super.renderCanvas(g, mx, my, p);
        if (!tooltip.isEmpty()) {
            // The mouse position is mapped through the current pose, and the tooltip is drawn with
            // an identity pose. This puts the tooltip at that mapped point without inheriting the
            // canvas transform.
            Vector4f viewport = new Vector4f(mx, my, 0, 1).mul(g.pose().last().pose());
            g.pose().pushPose(); g.pose().setIdentity();
            try { g.renderTooltip(font, tooltip, Math.round(viewport.x), Math.round(viewport.y)); }
            finally { g.pose().popPose(); }
        }
    }

    /**
     * Lists the name and version of each of these mods that is loaded, then a note that adds the
     * count of unavailable recipes when the snapshot reports any.
     */
    @Override
    protected void workspaceInfo(GuiGraphics g, int mx, int my) {
        int y = 84;
        for (String id : List.of("create", "createaddition", "copycats", "immersiveengineering")) {
            Optional<? extends ModContainer> mod = ModList.get().getModContainerById(id);
            if (mod.isEmpty()) continue;
            String line = mod.get().getModInfo().getDisplayName() + " " + mod.get().getModInfo().getVersion();
            for (var text : font.split(Component.literal(line), 140)) { g.drawString(font, text, 20, y, Pal.body(), false); y += 12; }
            y += 8;
        }
        String text = (!ModList.get().isLoaded("create") ? "Create не установлен. " : "")
                + "Машины открываются в родном интерфейсе. Справочник не запускает автокрафт."
                + (data != null && data.unavailable() > 0 ? " Недоступных рецептов: " + data.unavailable() + "." : "");
        for (var line : font.split(Component.literal(text), 140)) { g.drawString(font, line, 20, y, Pal.sub(), false); y += 12; }
    }

    @Override
    protected boolean clickCanvas(double mx, double my, int button) {
        // Only the left button is handled here, and only after the base class has declined the
        // click.
        if (super.clickCanvas(mx, my, button)) return true;
        if (button != 0) return false;
        int count = itemMode ? items.size() : recipes.size();
        if (inside(mx, my, 12, top, listW, bottom - top)) {
            // The row follows from the offset below top, e.g. my = top + 70 with scroll 3 gives
            // index 3 + 2 = 5. A click below the last row is consumed but changes nothing.
            int index = scroll + (int) ((my - top) / 32D);
            // In item mode the click immediately opens the recipes for that item, with the item
            // list saved in history.
            if (index < count) { selected = index; detailScroll = 0; if (itemMode) follow(List.of(items.get(index))); }
            return true;
        }
        if (inside(mx, my, rightX, top, rightW, bottom - top)) {
            // Hit-tests against the link regions registered during the last render.
            for (Link link : links) if (inside(mx, my, link.x(), link.y(), link.w(), link.h())) { follow(link.targets()); return true; }
        }
        return false;
    }

    @Override
    protected boolean scrollCanvas(double mx, double my, double x, double y) {
        // The list moves one row per wheel step, whatever the wheel delta; the detail pane moves
        // 24 px per unit of delta, clamped to the maxDetail of the last frame.
        if (inside(mx, my, 12, top, listW, bottom - top)) { scroll = Math.clamp(scroll - (int) Math.signum(y), 0, Math.max(0, (itemMode ? items.size() : recipes.size()) - rows())); return true; }
        if (inside(mx, my, rightX, top, rightW, bottom - top)) { detailScroll = Math.clamp(detailScroll - (int) (y * 24), 0, maxDetail); return true; }
        return super.scrollCanvas(mx, my, x, y);
    }

    @Override
    public boolean keyPressed(int key, int code, int modifiers) {
        // R reloads the catalog only while the search box is unfocused, so typing the letter in a
        // query still works.
        if (search != null && !search.isFocused() && key == org.lwjgl.glfw.GLFW.GLFW_KEY_R) { data = ProductionCatalog.load(); filter(); return true; }
        // Backspace goes back through the chain only when it isn't editing the search text.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE && search != null && !search.isFocused()) { back(); return true; }
        return super.keyPressed(key, code, modifiers);
    }

    @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }
    /**
     * The right and bottom edges are excluded, so adjacent regions never both match one point.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && my >= y && mx < x + w && my < y + h; }
    /**
     * targets is non-empty only for item inputs; such lines become click links.
     */
    private record Line(String text, ItemStack icon, int color, List<ItemStack> targets) {}
    private record Link(int x, int y, int w, int h, List<ItemStack> targets) {}
    /**
     * Holds everything back() needs to restore a view; the detail field holds detailScroll.
     */
    private record State(boolean itemMode, String query, List<ItemStack> targets, int selected, int scroll, int detail) {}
}
