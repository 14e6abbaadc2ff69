/*
 * Draws a server chest menu as a searchable grid of cards, with a detail panel on the left and a
 * theme-dependent chart or vote panel on the right. Every click, key press and frame starts with
 * layout(), which rebuilds the card, navigation and trade-button lists from the current container
 * slots. As a result, the screen always follows what the server has put in the menu. Slots tagged
 * with tn_trade_ui = 1 in market or buyer themes are grouped by TradeProjection, and all other
 * slots go through label and item heuristics. Actions reach the server only through press(), which
 * sends a PICKUP click. The query, favorites toggle, scroll and selected card name are saved per
 * account, theme and title in a static map when the screen is removed, and restored by the
 * constructor.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import org.lwjgl.glfw.GLFW;

/** Экран меню экономики: поиск по названию и описанию, избранное и боковые графики. */
public class EconScreen extends FittedScreen implements MenuAccess<ChestMenu> {
    /**
     * Saved view states keyed by viewKey(). Because this is a plain LinkedHashMap, re-putting an
     * existing key keeps its first position, so removed() evicts keys in first-insertion order
     * once there are more than 48.
     */
    private static final LinkedHashMap<String, ViewState> VIEWS = new LinkedHashMap<>();
    /**
     * Matches runs of three or more characters from the block-bar range. Lore lines containing
     * such a run are treated as text graphs and left out of card text, the detail panel and the
     * quote view.
     */
    private static final Pattern BARS = Pattern.compile("[▁-█]{3,}");
    private final ChestMenu menu;
    private final Theme theme;
    /**
     * Start time for the easeOut animations of the balance chart, price chart and rank bars.
     */
    private final long opened = Util.getMillis();
    /**
     * vote exists only for the election and law themes. chartItem keeps the last hovered item that
     * had chart data, so the price chart stays after the mouse leaves the card.
     */
    private final VoteView vote; private final float scale = 1f; private String chartItem; private EditBox search;
    /**
     * rawQuery is what the search box shows and what gets saved. query is its lower-cased,
     * stripped form, which is the only one used for matching.
     */
    private String query = "", rawQuery = ""; private boolean favoritesOnly;
    /**
     * Slot indices, where -1 means none. hovered is the card under the mouse and focus is the
     * selected card. scroll is the card list offset in pixels.
     */
    private int hovered = -1, focus = -1, scroll;
    /**
     * detailHeight is written by workspaceInfo each frame and read by workspaceScroll to bound
     * detailScroll.
     */
    private int detailScroll, detailHeight, tickN;
    /**
     * Last mouse position seen in renderCanvas. A card under a still mouse does not steal focus
     * from keyboard selection; focus follows the hover only after the mouse moves.
     */
    private int lastMouseX = Integer.MIN_VALUE;
    private int lastMouseY = Integer.MIN_VALUE;
    private Component status;
    private final List<Component> responses = new ArrayList<>();
    /**
     * Time of the last pushStatus call. It controls both the 1.5 s grouping of responses and the
     * 15 s display of the status.
     */
    private long statusAt;
    /**
     * Rebuilt by layout(): entries are the card slots, navigation holds the bottom-row buttons,
     * and the three trade lists are the button bands drawn above the cards.
     */
    private final List<Integer> entries = new ArrayList<>(), navigation = new ArrayList<>(), tradeModes = new ArrayList<>(), tradeActions = new ArrayList<>(), tradeFilters = new ArrayList<>();
    /**
     * Each array is {x, y, width, height, slot}, filled by tradeBand and used for both drawing and
     * hit testing.
     */
    private final List<int[]> tradeControls = new ArrayList<>();
    /**
     * tradeTop is the Y where the card list starts below the trade bands. tradeInfo is the info
     * slot whose action is "empty". When quoteSlot is 0 or more, the whole canvas shows that
     * slot's quote text instead of cards.
     */
    private int tradeTop, tradeInfo = -1, quoteSlot = -1;
    /**
     * quoteResultSeen makes the quote view jump to the top only the first time a "result" action
     * appears during this screen's lifetime.
     */
    private boolean typedTrade, quoteResultSeen;
    /**
     * Card rectangles as {x, y, width, height, slot}, already shifted down below the trade bands.
     */
    private final List<int[]> rectangles = new ArrayList<>(); private int columns = 2, cardWidth, maxScroll;
    private static final int LIST_TOP = 62, CARD_H = 76;

    /**
     * serverTitle is not used; the screen title comes from customTitle. Any saved state for the
     * same account, theme and title is copied back, and the query is normalised the same way as in
     * the search responder.
     */
    public EconScreen(ChestMenu menu, Inventory inv, Component serverTitle, String themeId, String customTitle) {
        super(Component.literal(customTitle));
        this.menu = menu; theme = Theme.of(themeId);
        vote = themeId.equals("election") || themeId.equals("law") ? new VoteView(themeId.equals("election")) : null;
        ViewState state = VIEWS.get(viewKey());
        if (state != null) {
            rawQuery = state.query();
            query = rawQuery.toLowerCase(Locale.ROOT).strip();
            favoritesOnly = state.favorites();
            scroll = state.scroll();
            detailScroll = state.detailScroll();
        }
    }
    /**
     * Two menus that share an account, theme id and title also share one saved view.
     */
    private String viewKey() { return UiStore.account() + "|" + theme.id() + "|" + getTitle().getString(); }
    @Override public ChestMenu getMenu() { return menu; }
    @Override protected int minimumWidth() { return 560; }
    @Override protected int minimumHeight() { return 380; }
    @Override protected int workspaceAccent() { return theme.accent(); }
    /**
     * Returns 2 for the trading and finance themes listed and 1 for every other theme id.
     */
    @Override protected int workspaceCategory() {
        return switch (theme.id()) {
            case "market", "buyer", "bank", "auction", "contract", "job", "task", "gov", "income", "cooperative" -> 2;
            default -> 1;
        };
    }
    int accentRgb() { return theme.accent(); }
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Messages that arrive no more than 1.5 s apart are collected into one response list. For
     * example, messages at 0, 1000 and 2000 ms are all kept, but one at 4000 ms clears the list
     * first. The list keeps at most 64 entries, dropping the oldest, and status shows only the
     * newest message.
     */
    void pushStatus(Component value) {
        long now = Util.getMillis();
        if (now - statusAt > 1_500L) responses.clear();
        responses.add(value.copy());
        if (responses.size() > 64) responses.remove(0);
        status = value;
        statusAt = now;
    }

    @Override
    protected void initCanvas() {
        // The box is width - 180 wide, but never narrower than 120, which keeps the favorites
        // toggle drawn at width - 154 to its right on wide screens.
        search = new EditBox(font, 10, 33, Math.max(120, width - 180), 18, Component.literal("Поиск по меню"));
        search.setMaxLength(80); search.setValue(rawQuery);
        // Each edit sends the list back to the top, because the old offset may be past the end of
        // the filtered list.
        search.setHint(Component.literal("Поиск по названию и описанию")); search.setResponder(val -> { rawQuery = val; query = val.toLowerCase(Locale.ROOT).strip(); scroll = 0; });
        addRenderableWidget(search);
    }

    /** Поле поиска не получает фокус при открытии экрана. */
    @Override protected void setInitialFocus() {}

    /**
     * tickN is incremented only in the second check, after its value is read. The vote view
     * therefore updates every 4th tick, the store scans every 10th tick, and both run on the first
     * tick.
     */
    @Override public void tick() {
        if (minecraft.player == null || !minecraft.player.isAlive()) { onClose(); return; }
        if (vote != null && tickN % 4 == 0) vote.update(menu);
        if ((tickN++) % 10 == 0) UiStore.scan(theme.id(), menu);
    }

    @Override public void removed() {
        // The selection is saved as the card's hover name, not its slot index, so layout() can
        // find the same card again even if the server moves it.
        String selected = focus >= 0 && focus < limit() ? menu.slots.get(focus).getItem().getHoverName().getString() : "";
        VIEWS.put(viewKey(), new ViewState(rawQuery, favoritesOnly, scroll, selected, detailScroll));
        while (VIEWS.size() > 48) VIEWS.remove(VIEWS.keySet().iterator().next());
        UiKit.markRemoved(); super.removed();
    }
    /**
     * Closing goes through the player's closeContainer so the server also closes the menu. The
     * plain screen close is used only when there is no player.
     */
    @Override public void onClose() { if (minecraft.player != null) minecraft.player.closeContainer(); else super.onClose(); }

    /**
     * Only the chest's own slots count. The player inventory slots that follow them in menu.slots
     * are never shown or clicked. For example, a 6-row menu gives 54.
     */
    private int limit() { return Math.min(menu.getRowCount() * 9, menu.slots.size()); }
    /**
     * First slot of the chest's last row, such as 45 for 54 slots. Legacy menus keep their control
     * buttons in this row.
     */
    private int controlStart() { return Math.max(0, limit() - 9); }
    /**
     * Favorite key: the normalised hover name, so favorites follow the label rather than the slot
     * position.
     */
    private String key(int slot) { return UiStore.norm(menu.slots.get(slot).getItem().getHoverName().getString()); }

    /**
     * A slot is typed only in the market or buyer theme and only when its custom data has
     * tn_trade_ui set to 1. Everything else, including out-of-range slots, is LEGACY.
     */
    private TradeKind tradeKind(int slot) {
        if (slot < 0 || slot >= limit()) return TradeKind.LEGACY;
        if (!theme.id().equals("market") && !theme.id().equals("buyer")) return TradeKind.LEGACY;
        CustomData data = menu.slots.get(slot).getItem().get(DataComponents.CUSTOM_DATA);
        if (data == null || data.copyTag().getInt("tn_trade_ui") != 1) return TradeKind.LEGACY;
        return TradeKind.parse(data.copyTag().getString("tn_trade_kind"));
    }
    /**
     * Returns "" when the item has no custom data. It does not check the range, so callers must
     * pass a valid slot.
     */
    private String tradeAction(int slot) {
        CustomData data = menu.slots.get(slot).getItem().get(DataComponents.CUSTOM_DATA);
        return data == null ? "" : data.copyTag().getString("tn_trade_action");
    }

    /**
     * Typed slots are navigation only when TradeProjection-style typing says NAVIGATION. A legacy
     * slot needs either the server_ui_button flag, or an arrow or barrier in the last row. In both
     * cases MenuText must also recognise its label as navigation.
     */
    private boolean isNavigation(int slot) {
        TradeKind kind = tradeKind(slot);
        if (kind != TradeKind.LEGACY) return kind == TradeKind.NAVIGATION;
        ItemStack item = menu.slots.get(slot).getItem();
        CustomData data = item.get(DataComponents.CUSTOM_DATA);
        boolean button = data != null && data.copyTag().getBoolean("server_ui_button");
        boolean fallback = slot >= controlStart() && (item.is(Items.ARROW) || item.is(Items.BARRIER));
        return (button || fallback) && MenuText.navigation(item.getHoverName().getString());
    }
    /** Лоты и предложения фильтруются через tradeMatches; навигация и нижний ряд управления всегда проходят фильтр. */
    private boolean matches(int slot) {
        TradeKind kind = tradeKind(slot);
        // Typed kinds that are not searchable, such as mode or filter buttons, are never hidden by
        // search or favorites.
        if (kind != TradeKind.LEGACY && !kind.searchable()) return true;
        if (kind == TradeKind.LOT || kind == TradeKind.NPC_OFFER) return tradeMatches(slot);
        // Legacy navigation and the whole bottom control row stay visible so the menu can always
        // be left or paged.
        if (isNavigation(slot) || slot >= controlStart()) return true;
        ItemStack stack = menu.slots.get(slot).getItem();
        if (favoritesOnly && !UiStore.isFav(theme.id(), key(slot))) return false;
        if (query.isEmpty()) return true;
        StringBuilder text = new StringBuilder(stack.getHoverName().getString());
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) for (Component line : lore.lines()) text.append('\n').append(line.getString());
        // Removes § formatting codes before matching, so "§aBank" is matched as "bank". Matching
        // is a plain substring check over the name and every lore line.
        return text.toString().replaceAll("§.", "").toLowerCase(Locale.ROOT).contains(query);
    }
    /**
     * Same filter as legacy cards, but without the navigation and control-row exemption, so lots
     * and offers are always subject to favorites and the query.
     */
    private boolean tradeMatches(int slot) {
        ItemStack stack = menu.slots.get(slot).getItem();
        if (favoritesOnly && !UiStore.isFav(theme.id(), key(slot))) return false;
        if (query.isEmpty()) return true;
        StringBuilder text = new StringBuilder(stack.getHoverName().getString());
        for (Component line : stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) text.append('\n').append(line.getString());
        return text.toString().replaceAll("§.", "").toLowerCase(Locale.ROOT).contains(query);
    }

    /** Возвращает новую Y-координату. Кнопки собираются в единой рабочей зоне и не наезжают друг на друга. */
    private int tradeBand(List<Integer> slots, int top) {
        if (slots.isEmpty()) return top;
        int perRow = Math.max(1, (width - 24) / 108), buttonWidth = (width - 24) / perRow;
        for (int i = 0; i < slots.size(); i++) tradeControls.add(new int[] {12 + (i % perRow) * buttonWidth, top + (i / perRow) * 23, buttonWidth - 4, 20, slots.get(i)});
        return top + ((slots.size() + perRow - 1) / perRow) * 23 + 4;
    }
    private void layoutTradeControls() {
        // Bands stack from Y 62 in a fixed order: modes, actions, then filters. tradeTop ends up
        // at the bottom of the last non-empty band.
        tradeControls.clear(); int y = LIST_TOP; y = tradeBand(tradeModes, y); y = tradeBand(tradeActions, y);
        // The extra 14 px before filters leaves room for the filters label that
        // renderTradeControls draws above that band.
        if (!tradeFilters.isEmpty()) { y += 14; y = tradeBand(tradeFilters, y); } tradeTop = y;
    }

    private void layout() {
        // Everything is cleared and rebuilt on each call, so nothing here carries over from a
        // previous frame except focus and scroll.
        entries.clear(); rectangles.clear(); navigation.clear(); tradeModes.clear(); tradeActions.clear(); tradeFilters.clear(); tradeInfo = -1; quoteSlot = -1; typedTrade = false;
        List<TradeProjection.Entry> source = new ArrayList<>();
        // Empty chest slots are skipped entirely. One typed slot switches the whole screen into
        // typed trade mode.
        for (int i = 0; i < limit(); i++) if (menu.slots.get(i).hasItem()) {
            TradeKind kind = tradeKind(i); if (kind != TradeKind.LEGACY) typedTrade = true;
            source.add(new TradeProjection.Entry(i, kind, matches(i)));
        }
        // In typed mode, TradeProjection decides which slots become cards, navigation, bands and
        // the quote. Among the info slots, the last one whose action is "empty" becomes tradeInfo.
        if (typedTrade) { var plan = TradeProjection.project(source); entries.addAll(plan.goods()); navigation.addAll(plan.navigation()); tradeModes.addAll(plan.modes()); tradeActions.addAll(plan.actions()); tradeFilters.addAll(plan.filters()); quoteSlot = plan.quote(); for (int i : plan.info()) if (tradeAction(i).equals("empty")) tradeInfo = i; }
        else for (TradeProjection.Entry entry : source) {
            // Legacy navigation slots become bottom buttons whatever the filter says, and other
            // slots become cards only when they match.
            if (isNavigation(entry.slot())) navigation.add(entry.slot());
            else if (entry.matches()) entries.add(entry.slot());
        }
        boolean readingTrade = false;
        // A "receiving" trade view is treated as read-only, so the search box is hidden for it.
        if (tradeInfo >= 0) { CustomData data = menu.slots.get(tradeInfo).getItem().get(DataComponents.CUSTOM_DATA); readingTrade = data != null && data.copyTag().getString("tn_trade_view").equals("receiving"); }
        // Hiding the box also deactivates it. This disables Ctrl+F and the favorites toggle click,
        // which both check the box state.
        search.visible = quoteSlot < 0 && !readingTrade; search.active = search.visible; layoutTradeControls();
        // In quote view, focus is pinned to the quote slot and no card rectangles are built, so
        // at() finds nothing.
        if (quoteSlot >= 0) { focus = quoteSlot; return; }
        // Cards are moved down and given less height by the amount the trade bands extend past Y
        // 62. For example, tradeTop 112 gives 50. Legacy menus use 0.
        int listTop = typedTrade ? tradeTop - LIST_TOP : 0;
        WorkspaceCards.Page page = WorkspaceCards.layout(entries, width, height - listTop, scroll);
        // scroll is replaced with the page's value, so it stays within what WorkspaceCards allows
        // for the current list.
        columns = page.columns(); cardWidth = page.cardWidth(); scroll = page.scroll(); maxScroll = page.maxScroll();
        for (int[] rectangle : page.rectangles()) rectangles.add(new int[] {rectangle[0], rectangle[1] + listTop, rectangle[2], rectangle[3], rectangle[4]});
        // If the focused slot is no longer a card, focus moves to the first card, or to the card
        // whose hover name equals the saved selection. An empty list sets focus to -1.
        if (!entries.contains(focus)) { ViewState state = VIEWS.get(viewKey()); focus = entries.isEmpty() ? -1 : entries.get(0); if (state != null && !state.selection().isEmpty()) for (int slot : entries) if (menu.slots.get(slot).getItem().getHoverName().getString().equals(state.selection())) { focus = slot; break; } }
    }
    /**
     * Returns the slot of the first card rectangle containing the point, or -1.
     */
    private int at(double x, double y) { for (int[] b : rectangles) if (UiKit.inside(x, y, b[0], b[1], b[2], b[3])) return b[4]; return -1; }
    /**
     * The detail panel is sent back to the top only when the selection really changes.
     */
    private void choose(int slot) { if (focus != slot) { focus = slot; detailScroll = 0; } }

    private void press(int slot, int button) {
        // Slots hidden by the current search or favorites filter cannot be clicked, even through
        // the number or Enter keys.
        if (slot < 0 || slot >= limit() || !menu.slots.get(slot).hasItem() || !matches(slot)) return;
        // The click is dropped if this screen is no longer current or the player's open container
        // has changed, so a stale menu never receives it.
        Minecraft mc = Minecraft.getInstance(); if (mc.player == null || mc.gameMode == null || mc.player.containerMenu != menu || mc.screen != this) return;
        if (tradeKind(slot) == TradeKind.INFO) return;
        // In market and buyer themes, untyped slots outside the control row are not sent. A status
        // message is shown instead.
        if ((theme.id().equals("market") || theme.id().equals("buyer")) && tradeKind(slot) == TradeKind.LEGACY && slot < controlStart()) { pushStatus(Component.translatable("tn.trade.needs_server")); return; }
        String action = tradeAction(slot);
        if (tradeKind(slot) == TradeKind.ACTION && action.equals("sell_prompt")) {
            // The price prompt and hub actions replace this screen on the client and close the
            // server container, without sending any slot click.
            mc.player.closeContainer(); mc.setScreen(new TradePriceScreen()); return;
        }
        if (tradeKind(slot) == TradeKind.NAVIGATION && action.equals("hub")) { mc.player.closeContainer(); mc.setScreen(HubScreen.category(2)); return; }
        responses.clear();
        status = null; // Ранее показанный ответ не относится к следующему действию.
        // button 0 is a left click and 1 is a right click. The server sees a normal PICKUP click
        // on this slot.
        mc.gameMode.handleInventoryMouseClick(menu.containerId, slot, button, ClickType.PICKUP, mc.player); Sfx.click(slot);
    }
    private void star(int slot) {
        // Non-searchable typed buttons cannot become favorites. Out-of-range slots are already
        // LEGACY here, so the range check below handles them.
        if (tradeKind(slot) != TradeKind.LEGACY && !tradeKind(slot).searchable()) return;
        if (slot < 0 || slot >= limit() || !menu.slots.get(slot).hasItem()) return;
        // toggleFav returns null when the favorites list is full, true when the item was added and
        // false when it was removed.
        ItemStack stack = menu.slots.get(slot).getItem(); Boolean added = UiStore.toggleFav(theme.id(), key(slot), UiStore.cleanLabel(stack.getHoverName().getString()));
        pushStatus(Component.literal(added == null ? "Избранное заполнено" : added ? "Добавлено в избранное" : "Удалено из избранного"));
    }

    @Override protected boolean clickCanvas(double mx, double my, int b) {
        // layout() runs first so the hit areas match what the last frame drew. Trade buttons are
        // tested before anything else.
        layout(); if (b == 0) for (int[] rect : tradeControls) if (UiKit.inside(mx, my, rect[0], rect[1], rect[2], rect[3])) { press(rect[4], 0); return true; }
        // Navigation buttons sit in one row 37 px above the bottom, 104 × 18 each, starting every
        // 110 px.
        if (b == 0) for (int i = 0; i < navigation.size(); i++) if (UiKit.inside(mx, my, 12 + i * 110, height - 37, 104, 18)) { press(navigation.get(i), 0); return true; }
        // This area is the "★ Favorites" label drawn in renderCanvas. Switching favorites also
        // resets the list to the top.
        if (b == 0 && search.visible && UiKit.inside(mx, my, width - 154, 33, 142, 18)) { favoritesOnly = !favoritesOnly; scroll = 0; return true; }
        int slot = at(mx, my);
        // Left or right click selects the card. A quote card is only selected, shift + right click
        // toggles a favorite, and any other click is sent with the same button.
        if (slot >= 0 && (b == 0 || b == 1)) { choose(slot); if (tradeKind(slot) == TradeKind.QUOTE) return true; if (b == 1 && hasShiftDown()) star(slot); else press(slot, b); return true; }
        return super.clickCanvas(mx, my, b);
    }
    @Override protected boolean scrollCanvas(double mx, double my, double hx, double vy) {
        // Works only over the card area, from the list top to 42 px above the bottom. One wheel
        // step moves one card height (76 px), and scrolling up lowers the offset. maxScroll comes
        // from the last layout or quote render.
        if (mx >= 0 && mx < width && my >= (typedTrade ? tradeTop : LIST_TOP) && my < height - 42) { scroll = Mth.clamp(scroll - (int) (vy * CARD_H), 0, maxScroll); return true; }
        return super.scrollCanvas(mx, my, hx, vy);
    }
    @Override protected boolean workspaceScroll(double mx, double my, double hx, double vy) {
        // Covers the left detail panel. The wheel moves the description 24 px per step, bounded by
        // detailHeight from the last frame. workspaceInfo clamps again against its own visible
        // height.
        if (mx >= 12 && mx < 180 && my >= 82 && my < viewport().height - 26 - 45) {
            detailScroll = Mth.clamp(detailScroll - (int) (vy * 24), 0, Math.max(0, detailHeight - (viewport().height - 42 - 26 - 112))); return true;
        }
        return false;
    }

    private void move(int delta) {
        // If focus is not in the list, indexOf gives -1 and the new index is clamped to at least
        // 0.
        layout(); if (entries.isEmpty()) return;
        int i = Mth.clamp(entries.indexOf(focus) + delta, 0, entries.size() - 1); choose(entries.get(i));
        // row is the pixel top of the card's row, and top is the visible list height. For example,
        // with 2 columns, index 5 is in row 2, so row = 152.
        int row = i / columns * CARD_H, top = height - (typedTrade ? tradeTop : LIST_TOP) - 42;
        // Scrolls just enough to show the whole selected row, first at the top edge and then at
        // the bottom edge.
        if (row < scroll) scroll = row; if (row + CARD_H > scroll + top) scroll = row + CARD_H - top;
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        // In quote view Page Up and Page Down scroll the text by 120 px instead of paging.
        layout(); if (quoteSlot >= 0 && (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN)) { scroll = Mth.clamp(scroll + (key == GLFW.GLFW_KEY_PAGE_DOWN ? 120 : -120), 0, maxScroll); return true; }
        // In quote view, Esc presses the first navigation button instead of closing the menu.
        if (key == InputConstants.KEY_ESCAPE && quoteSlot >= 0 && !navigation.isEmpty()) { press(navigation.get(0), 0); return true; }
        // Ctrl+F focuses the search box.
        if (search.active && hasControlDown() && key == GLFW.GLFW_KEY_F) { setFocused(search); return true; }
        if (search.isFocused()) {
            // While typing, Esc clears the query and leaves the box instead of closing the screen,
            // and Enter only leaves the box. All other keys go to the box.
            if (key == InputConstants.KEY_ESCAPE) { search.setValue(""); setFocused(null); return true; }
            if (key == GLFW.GLFW_KEY_ENTER) { setFocused(null); layout(); return true; }
            return super.keyPressed(key, scan, mods);
        }
        if (minecraft.options.keyInventory.matches(key, scan)) { onClose(); return true; }
        if (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN) {
            layout();
            for (int slot : navigation) {
                String label = MenuText.navigationTitle(menu.slots.get(slot).getItem().getHoverName().getString());
                String action = tradeAction(slot);
                // Typed menus page by the "previous" and "next" actions. Legacy menus page by the
                // button labels "Назад" and "Вперёд".
                if (typedTrade ? key == GLFW.GLFW_KEY_PAGE_UP && action.equals("previous") || key == GLFW.GLFW_KEY_PAGE_DOWN && action.equals("next") : key == GLFW.GLFW_KEY_PAGE_UP && label.equals("Назад") || key == GLFW.GLFW_KEY_PAGE_DOWN && label.equals("Вперёд")) {
                    press(slot, 0); return true;
                }
            }
        }
        if (key == GLFW.GLFW_KEY_F) { star(focus); return true; }
        // GLFW numbers Right, Left, Down and Up from 262 to 265, so this one range check covers
        // all four. Up and Down move a whole row by going back or forward columns cards.
        if (key >= GLFW.GLFW_KEY_RIGHT && key <= GLFW.GLFW_KEY_UP) { move(switch (key) { case GLFW.GLFW_KEY_RIGHT -> 1; case GLFW.GLFW_KEY_LEFT -> -1; case GLFW.GLFW_KEY_DOWN -> columns; default -> -columns; }); return true; }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE) { press(focus, hasShiftDown() ? 1 : 0); return true; }
        // Keys 1 to 9 press the matching bottom-row slot in legacy menus. In typed mode they are
        // consumed and do nothing.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) { if (typedTrade) return true; press(controlStart() + key - GLFW.GLFW_KEY_1, 0); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override protected boolean workspaceSidePanels() { return true; }
    @Override protected void renderCanvas(GuiGraphics g, int mx, int my, float pt) {
        // Quote view draws its own full canvas and skips the cards and navigation below.
        layout(); if (quoteSlot >= 0) { renderTradeQuote(g, mx, my); return; }
        // Focus follows the hover only when the mouse has moved since the last frame.
        hovered = at(mx, my); if ((mx != lastMouseX || my != lastMouseY) && hovered >= 0) choose(hovered); lastMouseX = mx; lastMouseY = my; g.fill(0, 0, width, height, Pal.flat());
        g.drawString(font, UiKit.fit(font, getTitle().getString(), width - 24), 12, 12, Pal.title(), false);
        if (search.visible) {
            g.drawString(font, "★ Избранное" + (favoritesOnly ? " · вкл" : ""), width - 150, 38, favoritesOnly ? Pal.accentText(theme.accent()) : Pal.sub(), false);
            g.fill(width - 154, 51, width - 12, 52, Pal.line());
        }
        renderTradeControls(g, mx, my);
        for (int[] b : rectangles) {
            // Each card uses the slot index stored in its rectangle, so it draws the live item
            // even when the server changes it.
            int slot = b[4], x = b[0], y = b[1], w = b[2]; ItemStack stack = menu.slots.get(slot).getItem(); boolean sel = focus == slot;
            g.fill(x, y, x + w, y + b[3], sel ? Pal.rowSel() : Pal.row()); g.fill(x, y, x + 2, y + b[3], Pal.neon(theme.accent(), sel ? 255 : 90));
            g.renderItem(stack, x + 9, y + 10);
            List<FormattedCharSequence> title = font.split(Component.literal(MenuText.title(stack.getHoverName().getString())), w - 48); int ty = y + 9;
            for (int i = 0; i < Math.min(2, title.size()); i++) { g.drawString(font, title.get(i), x + 33, ty, Pal.text(), false); ty += 10; }
            ItemLore lore = stack.get(DataComponents.LORE); int iy = y + 34;
            // Lore lines that are blank or contain a bar run are skipped. Wrapped lines are drawn
            // from y + 34 and stop once the next line would start below y + 54, which allows at
            // most three lines.
            if (lore != null) outer: for (Component loreLine : lore.lines()) if (!hasBars(loreLine.getString()) && !loreLine.getString().isBlank()) for (FormattedCharSequence line : font.split(Component.literal(MenuText.detail(loreLine.getString())), w - 22)) { if (iy > y + 54) break outer; g.drawString(font, line, x + 9, iy, Pal.sub(), false); iy += 10; }
            if (UiStore.isFav(theme.id(), key(slot))) g.drawString(font, "★", x + w - 13, y + 6, Pal.accentText(0xFFD54F), false);
        }
        if (entries.isEmpty()) {
            // Typed mode shows "no matches" when a search or favorites filter is active or there
            // is no info slot. Otherwise it shows the info slot's own name as the empty-state
            // message.
            Component empty = typedTrade ? (search.visible && (!query.isEmpty() || favoritesOnly) || tradeInfo < 0 ? Component.translatable("tn.trade.no_matches") : menu.slots.get(tradeInfo).getItem().getHoverName()) : Component.literal("Нет подходящих действий. Очистите поиск или избранное.");
            int y = typedTrade ? tradeTop + 12 : 74; for (FormattedCharSequence line : font.split(empty, width - 24)) { g.drawString(font, line, 12, y, Pal.sub(), false); y += 12; }
        }
        // The thumb height is viewH² / (viewH + maxScroll), with a minimum of 16. For example,
        // viewH 200 and maxScroll 200 give a thumb of 100. At scroll 100, the thumb sits (200 −
        // 100) × 100 / 200 = 50 px down the track.
        if (maxScroll > 0) { int viewH = height - (typedTrade ? tradeTop : LIST_TOP) - 42, h = Math.max(16, (int) (viewH * ((float) viewH / (viewH + maxScroll)))), y = (typedTrade ? tradeTop : LIST_TOP) + (int) ((float) ((viewH - h) * scroll) / maxScroll); g.fill(width - 7, typedTrade ? tradeTop : LIST_TOP, width - 5, height - 42, Pal.track()); g.fill(width - 7, y, width - 5, y + h, Pal.neon(theme.accent(), 220)); }
        for (int i = 0; i < navigation.size(); i++) UiKit.button(g, font, 12 + i * 110, height - 37, 104, 18, UiKit.fit(font, MenuText.navigationTitle(menu.slots.get(navigation.get(i)).getItem().getHoverName().getString()), 96), theme.accent(), UiKit.inside(mx, my, 12 + i * 110, height - 37, 104, 18), false, true, false);
        int sy = height - 13; g.fill(0, sy - 5, width, sy - 4, Pal.line());
        // A status is shown for 15 s after it arrives. After that the default hint returns. Only
        // the first wrapped line fits in the footer.
        Component hint = status != null && Util.getMillis() - statusAt < 15_000 ? status : Component.literal("Нажми на карточку, чтобы открыть · Esc — назад");
        List<FormattedCharSequence> statusLines = font.split(hint, width - 24); if (!statusLines.isEmpty()) g.drawString(font, statusLines.get(0), 12, sy, Pal.sub(), false);

        // Called last so widgets such as the search box draw over the canvas.
        super.renderCanvas(g, mx, my, pt);
    }
    /**
     * Left empty because renderCanvas fills its own background.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    private void renderTradeControls(GuiGraphics g, int mx, int my) {
        if (!tradeFilters.isEmpty()) {
            // Works out the filter row count the same way tradeBand does. tradeTop − rows × 23 − 4
            // is the top of the filter band, and 14 px above that is the gap left by
            // layoutTradeControls.
            int labelY = tradeTop - ((tradeFilters.size() + Math.max(1, (width - 24) / 108) - 1) / Math.max(1, (width - 24) / 108)) * 23 - 18;
            g.drawString(font, Component.translatable("tn.trade.filters"), 12, labelY, Pal.sub(), false);
        }
        for (int[] rect : tradeControls) {
            ItemStack stack = menu.slots.get(rect[4]).getItem(); boolean hot = UiKit.inside(mx, my, rect[0], rect[1], rect[2], rect[3]);
            UiKit.button(g, font, rect[0], rect[1], rect[2], rect[3], UiKit.fit(font, MenuText.title(stack.getHoverName().getString()), rect[2] - 8), theme.accent(), hot, false, true, false);
            if (hot) g.renderTooltip(font, stack.getHoverName(), mx, my);
        }
    }
    private void renderTradeQuote(GuiGraphics g, int mx, int my) {
        g.fill(0, 0, width, height, Pal.flat()); g.drawString(font, getTitle(), 12, 12, Pal.title(), false); renderTradeControls(g, mx, my);
        ItemStack item = menu.slots.get(quoteSlot).getItem(); String action = tradeAction(quoteSlot);
        // When the quote first turns into a result, the view jumps back to the top once, and later
        // frames keep the user's scroll.
        if (action.equals("result") && !quoteResultSeen) { scroll = 0; quoteResultSeen = true; }
        g.renderItem(item, 12, tradeTop + 4); g.drawString(font, UiKit.fit(font, item.getHoverName().getString(), width - 60), 38, tradeTop + 8, Pal.title(), false);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (Component c : item.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) if (!hasBars(c.getString())) lines.addAll(font.split(c, width - 32));
        // Lines are 13 px apart between tradeTop + 30 and height − 43, and maxScroll is recomputed
        // from the text. For example, 40 lines are 520 px, so a 200 px area gives maxScroll 320.
        int top = tradeTop + 30, bottom = height - 43; maxScroll = Math.max(0, lines.size() * 13 - (bottom - top)); scroll = Mth.clamp(scroll, 0, maxScroll);
        // Clipping keeps the scrolled text from being drawn over the header or the navigation row.
        UiViewport.scissor(g, 12, top, width - 12, bottom); int y = top - scroll; for (FormattedCharSequence line : lines) { g.drawString(font, line, 16, y, Pal.text(), false); y += 13; } g.disableScissor();
        // Unlike the card view, these buttons show the raw hover name, not the shortened
        // navigation title.
        for (int i = 0; i < navigation.size(); i++) UiKit.button(g, font, 12 + i * 110, height - 37, 104, 18, UiKit.fit(font, menu.slots.get(navigation.get(i)).getItem().getHoverName().getString(), 96), theme.accent(), UiKit.inside(mx, my, 12 + i * 110, height - 37, 104, 18), false, true, false);
    }

    @Override protected void workspaceInfo(GuiGraphics g, int mx, int my) {
        // The local width of 144 hides the screen width field, so text here wraps to the panel
        // rather than to the canvas.
        int top = 84, bottom = viewport().height - 26 - 45, width = 144; List<FormattedCharSequence> lines = new ArrayList<>();
        if (focus >= 0 && focus < limit() && menu.slots.get(focus).hasItem()) { ItemStack stack = menu.slots.get(focus).getItem(); lines.addAll(font.split(Component.literal(MenuText.title(stack.getHoverName().getString())), width)); ItemLore lore = stack.get(DataComponents.LORE); if (lore != null) for (Component rawComponent : lore.lines()) if (!hasBars(rawComponent.getString())) lines.addAll(font.split(Component.literal(MenuText.detail(rawComponent.getString())), width)); }
        else lines.addAll(font.split(Component.literal("Здесь появится полное описание выбранного действия."), width));
        // Server responses are added below the description only while the status is still inside
        // its 15 s window.
        if (status != null && Util.getMillis() - statusAt < 15_000) { lines.add(Component.literal("Ответ сервера:").getVisualOrderText()); for (Component response : responses) lines.addAll(font.split(response, width)); }
        // Lines are 12 px apart. detailHeight is stored for workspaceScroll, and detailScroll is
        // clamped again to this panel's visible height.
        detailHeight = lines.size() * 12; detailScroll = Mth.clamp(detailScroll, 0, Math.max(0, detailHeight - (bottom - top))); UiViewport.scissor(g, 18, top, 172, bottom);
        int y = top - detailScroll; for (FormattedCharSequence line : lines) { g.drawString(font, line, 20, y, Pal.body(), false); y += 12; } g.disableScissor();

        int hintY = viewport().height - 26 - 32; g.drawString(font, "Описание: колёсико", 20, hintY, Pal.hint(), false); g.drawString(font, "Действие: ЛКМ / ПКМ", 20, hintY + 13, Pal.sub(), false);
    }

    @Override protected void workspaceAside(GuiGraphics g, int mouseX, int mouseY) {
        // The right panel starts at Y 274 and is skipped when less than 120 px would remain above
        // the footer.
        int x = viewport().width - 154, y = 274, w = 134; if (y + 120 > viewport().height - 26) return;
        // Buyer shows the price chart, rank shows treasury bars, bank shows the balance chart with
        // the loan reminder under it, and vote themes show the clipped vote panel.
        if (theme.id().equals("buyer")) drawChart(g, x, y, w, 1f); else if (theme.id().equals("rank")) drawRankBars(g, x, y, w, 1f); else if (theme.id().equals("bank")) { drawBalanceChart(g, font, x, y, w, 1f, theme.accent(), theme.accent2(), opened); drawLoanReminder(g, x, y + 126, w); } else if (vote != null) { UiViewport.scissor(g, x, y, x + w, viewport().height - 26); drawVotePanel(g, x, y, w, 1f); g.disableScissor(); }
    }
    private void drawLoanReminder(GuiGraphics g, int x, int y, int w) {
        String reminder = UiStore.reminderText();
        // Nothing is drawn when there is no reminder text.
        if (reminder == null || reminder.isEmpty()) return;
        UiViewport.scissor(g, x, y, x + w, viewport().height - 26);
        for (FormattedCharSequence line : font.split(Component.literal(reminder), w)) {
            g.drawString(font, line, x, y, Pal.accentText(0xFFD54F), false);
            y += 11;
        }
        g.disableScissor();
    }

    /**
     * Negative times count as zero. Under one minute uses the "lt1" text. Otherwise the value is
     * split into days, hours and minutes: 90,061,000 ms is 1501 minutes, which is 1 d 1 h 1 m.
     */
    private static String fmtRem(long ms) {
        long m = Math.max(0, ms) / 60000;
        return m <= 0 ? I18n.get("serveconomy_visual.ui2.time.lt1")
                : I18n.get("serveconomy_visual.ui2.time.dhm", m / 1440, (m % 1440) / 60, m % 60);
    }

    private void drawVotePanel(GuiGraphics g, int x, int y, int w, float pt) {
        // Draws nothing when there are no options and no overall timer.
        if (vote.opts.isEmpty() && !vote.hasHeadTimer) return;
        // Election rows are 24 px and up to 8 are shown. Law rows are 34 px, with room for a timer
        // line, and up to 5 are shown.
        int rowH = vote.election ? 24 : 34, rows = Math.min(vote.opts.size(), vote.election ? 8 : 5);
        UiKit.panel(g, x, y, w, 24 + (vote.hasHeadTimer ? 12 : 0) + rows * rowH + 6, theme.accent(), pt);
        String title = vote.election ? I18n.get("serveconomy_visual.ui2.vote.title.election") : I18n.get("serveconomy_visual.ui2.vote.title.law");
        g.drawString(font, UiKit.fit(font, title, w - 12), x + 6, y + 6, Pal.accentText(theme.accent2()), false);
        int rowY = y + 20;
        if (vote.hasHeadTimer) { g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui2.vote.left", fmtRem(vote.headRemMs)), w - 12), x + 6, rowY, Pal.text(), false); rowY += 12; }
        for (int i = 0; i < rows; i++) {
            VoteView.Opt o = vote.opts.get(i);
            g.drawString(font, UiKit.fit(font, (o.mine ? "✔ " : "") + o.name, w - 12), x + 6, rowY, o.slot == hovered ? Pal.title() : Pal.text(), false);
            int barW = w - 12;
            if (vote.election) {
                // Using at least 1 avoids dividing by zero when nobody has voted. The bar is the
                // option's share of all votes.
                int max = Math.max(1, vote.total);
                g.fill(x + 6, rowY + 10, x + 6 + barW, rowY + 14, Pal.track());
                int pw = Math.round(barW * ((float) o.votes / max));
                if (pw > 0) g.fill(x + 6, rowY + 10, x + 6 + Math.max(1, pw), rowY + 14, Pal.neon(theme.accent(), 230));
                // The percentage uses integer division, so 3 of 8 votes shows 37.
                String label = I18n.get("serveconomy_visual.ui2.vote.votes", o.votes, vote.total > 0 ? (o.votes * 100 / vote.total) : 0);
                g.drawString(font, UiKit.fit(font, label, w - 12), x + 6, rowY + 15, Pal.sub(), false);
            } else {
                int total = o.votes + o.no;
                g.fill(x + 6, rowY + 10, x + 6 + barW, rowY + 14, Pal.track());
                // The bar is split green for yes and red for no by their share. With no votes at
                // all, only the empty track is drawn.
                if (total > 0) { int wYes = Math.round(barW * ((float) o.votes / total));
                    g.fill(x + 6, rowY + 10, x + 6 + wYes, rowY + 14, Pal.neon(0x66BB6A, 230));
                    g.fill(x + 6 + wYes, rowY + 10, x + 6 + barW, rowY + 14, Pal.neon(0xEF5350, 230)); }
                g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui2.vote.yesno", o.votes, o.no), w - 12), x + 6, rowY + 15, Pal.sub(), false);
                if (o.hasTimer) g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui2.vote.left", fmtRem(o.remMs)), w - 12), x + 6, rowY + 25, Pal.hint(), false);
            }
            rowY += rowH;
        }
    }

    /** График локальной истории баланса; нужен хотя бы двухминутный интервал из двух точек. */
    static void drawBalanceChart(GuiGraphics g, net.minecraft.client.gui.Font font, int x, int y, int w, float pt, int accent, int accent2, long opened) {
        int ph = 118;
        UiKit.panel(g, x, y, w, ph, accent, pt);
        g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui2.bal.title"), w - 12), x + 6, y + 6, Pal.accentText(accent2), false);
        g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui2.bal.local"), w - 12), x + 6, y + 17, Pal.hint(), false);
        java.util.List<long[]> s = UiStore.series(); long now = System.currentTimeMillis();
        // Fewer than two points, or a history under 2 minutes old, shows the "few" message instead
        // of a chart.
        if (s.size() < 2 || now - s.get(0)[0] < 120_000L) {
            g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui2.bal.few"), w - 12), x + 6, y + 34, Pal.sub(), false);
            return;
        }
        int cx = x + 8, cy = y + 32, cw = w - 16, ch = 50;
        long t0 = s.get(0)[0]; double[] ys = UiStore.resample(s, t0, now, cw);
        double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
        for (double v : ys) { yMin = Math.min(yMin, v); yMax = Math.max(yMax, v); }
        double first = s.get(0)[1], last = s.get(s.size() - 1)[1];
        int col = last >= first ? 0x66BB6A : 0xEF5350;
        UiKit.lineChart(g, cx, cy, cw, ch, ys, yMin, yMax, col, Fx.easeOut((Util.getMillis() - opened) / 700f));
        g.drawString(font, UiKit.fit(font, Fx.money((long) yMax), w - 12), x + 6, y + 86, Pal.sub(), false);
        String value = Fx.money((long) last);
        g.drawString(font, UiKit.fit(font, value, w - 12), x + 6, y + 96, Pal.accentText(col), false);
        long delta = (long) (last - first); String deltaText = (delta >= 0 ? "+" : "−") + Fx.money(Math.abs(delta));
        g.drawString(font, UiKit.fit(font, deltaText, w - 12), x + w - 6 - font.width(UiKit.fit(font, deltaText, w - 12)), y + 106, Pal.accentText(col), false);
        long days = Math.max(1, (now - t0) / 86_400_000L);
        g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui2.bal.span", days), w / 2), x + 6, y + 106, Pal.hint(), false);
    }

    private void drawChart(GuiGraphics g, int x, int y, int w, float pt) {
        if (hovered >= 0 && menu.slots.get(hovered).hasItem()) {
            // The chart switches only to hovered items that have chart data. Otherwise it keeps
            // showing the previous item.
            String key = BuiltInRegistries.ITEM.getKey(menu.slots.get(hovered).getItem().getItem()).toString(); if (ClientData.charts != null && ClientData.charts.data().containsKey(key)) chartItem = key;
        }
        int ph = 110; UiKit.panel(g, x, y, w, ph, theme.accent(), pt); g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui.econ.chart.title"), w - 12), x + 6, y + 6, Pal.accentText(theme.accent2()), false);
        if (chartItem == null || ClientData.charts == null) { g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui.econ.chart.hover"), w - 12), x + 6, y + 24, Pal.hint(), false); return; }
        // The name shown drops the registry namespace, so "minecraft:stone" is shown as "stone".
        List<Float> points = ClientData.charts.data().get(chartItem); String name = chartItem.contains(":") ? chartItem.substring(chartItem.indexOf(':') + 1) : chartItem;
        g.drawString(font, font.plainSubstrByWidth(name, w - 12), x + 6, y + 18, Pal.text(), false); if (points == null || points.isEmpty()) return;
        // min and max come from the whole chart set, not this item. A range under 0.01 is widened
        // to 1 so the division below stays finite.
        int cx = x + 8, cy = y + 34, cw = w - 16, ch = 52; float min = ClientData.charts.min(), max = ClientData.charts.max(); if (max - min < .01F) max = min + 1;
        for (int i = 0; i <= 2; i++) g.fill(cx, cy + ch * i / 2, cx + cw, cy + ch * i / 2 + 1, Pal.light() ? 0x26000000 : 0x22FFFFFF);
        // Dashed guide at the value 1, placed on the same scale as the data.
        int avg = cy + ch - (int) ((1 - min) / (max - min) * ch); for (int px = 0; px < cw; px += 4) g.fill(cx + px, avg, cx + Math.min(cw, px + 2), avg + 1, Pal.light() ? 0x77566070 : 0x77FFFFFF);
        float first = points.get(0), last = points.get(points.size() - 1); int base = last >= first ? 0x66BB6A : 0xEF5350;
        // The number of drawn columns grows from 0 to the full width over about 700 ms.
        int shown = (int) (cw * Fx.easeOut((Util.getMillis() - opened) / 700F)); int previous = -1;
        // Each pixel column i maps to a fractional point index. With cw 118 and 24 points, i = 59
        // gives 59 / 117 × 23 ≈ 11.6, which interpolates 60% of the way from point 11 to point 12.
        // A gradient fill goes under the line, and a vertical segment joins the column to the
        // previous one so steep changes have no gaps.
        for (int i = 0; i < shown; i++) { float dataX = points.size() == 1 ? 0 : (float) i / (cw - 1) * (points.size() - 1); int a = Math.min((int) dataX, points.size() - 1), b = Math.min(a + 1, points.size() - 1); int py = cy + ch - (int) (Mth.clamp((Mth.lerp(dataX - a, points.get(a), points.get(b)) - min) / (max - min), 0, 1) * ch); g.fillGradient(cx + i, py, cx + i + 1, cy + ch, Fx.argb(95, base), Fx.argb(0, base)); int ly = previous < 0 ? py : Math.min(previous, py); g.fill(cx + i, ly, cx + i + 1, Math.max(previous < 0 ? py + 1 : Math.max(previous, py) + 1, ly + 1), Fx.argb(255, base)); previous = py; }
        // The change is relative to the first point, and 0 when the first point is 0. The footer
        // shows the last value as "×" with two decimals and the number of points as hours.
        float percent = first == 0 ? 0 : (last - first) / first * 100; String lastText = String.format(Locale.ROOT, "×%.2f", last), change = String.format(Locale.ROOT, "%+.1f%%", percent); g.drawString(font, lastText, x + 6, y + 92, Pal.accentText(base), false); g.drawString(font, change, x + w - 6 - font.width(change), y + 92, Pal.accentText(base), false); g.drawString(font, I18n.get("serveconomy_visual.ui.econ.chart.hours", points.size()), x + 6, y + 100, Pal.hint(), false);
    }
    private void drawRankBars(GuiGraphics g, int x, int y, int w, float pt) {
        List<EconomyRows.Rank> list = ClientData.ranks; if (list.isEmpty()) return;
        // The panel is capped to the space above the footer, with 28 px per rank. The largest
        // treasury, at least 1, sets the full bar width. Bars grow over about 600 ms, and any
        // positive amount gets at least 2 px.
        int h = Math.min(viewport().height - 26 - y - 4, 26 + 28 * list.size()), visible = Math.max(1, (h - 26) / 28); UiKit.panel(g, x, y, w, h, theme.accent(), pt); g.drawString(font, UiKit.fit(font, I18n.get("serveconomy_visual.ui.econ.rank.title"), w - 12), x + 6, y + 6, Pal.accentText(theme.accent2()), false); long max = 1; for (EconomyRows.Rank r : list) max = Math.max(max, r.treasury()); int yy = y + 22; float a = Fx.easeOut((Util.getMillis() - opened) / 600F); int i = 0; for (EconomyRows.Rank r : list) { if (i++ >= visible) break; g.drawString(font, font.plainSubstrByWidth(r.name(), w - 12), x + 6, yy, Pal.text(), false); long amount = r.treasury(); int bw = (int) ((w - 14) * ((double) amount / max) * a); g.fill(x + 6, yy + 11, x + w - 6, yy + 16, Pal.track()); if (bw > 0) g.fill(x + 6, yy + 11, x + 6 + Math.max(2, bw), yy + 16, Fx.argb(230, theme.accent())); g.drawString(font, font.plainSubstrByWidth(Fx.money(amount) + " | " + I18n.get("serveconomy_visual.ui.econ.rank.players", r.members()), w - 12), x + 6, yy + 18, Pal.sub(), false); yy += 28; }
    }
    /**
     * Trims the text and parses a long, returning 0 for text that is not a number.
     */
    private static long parse(String s) { try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; } }

    static boolean hasBars(String s) { return BARS.matcher(s).find(); }

    /**
     * selection holds the selected card's hover name, which layout() matches to restore focus.
     */
    private record ViewState(String query, boolean favorites, int scroll, String selection, int detailScroll) {}
}
