/*
 * A country-roles screen with three jobs: it lists roles in a scrollable left column, edits the
 * selected role's name, hourly salary, term, colour and rights checklist, and assigns a role to a
 * player by nick. Clicking a row calls select, which copies the role into the editor fields and
 * the local rights set. Checkbox and preset clicks change only that local set until "Права:
 * сохранить" sends it. Every outgoing TMap.send goes through guard, one shared 400 ms throttle.
 * Deletion is two-step: the delete button only stores confirmDel, and the modal dialog drawn last
 * takes every click until it is confirmed or cancelled.
 */
package com.example.serveconomyvisual;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Роли страны: список ролей, редактор выбранной роли и назначение ролей игрокам. */
final class RolesScreen extends FittedScreen {

    private final Screen parent;
    private int x0, y0, w, h;
    @Override protected int minimumWidth() { return 560; }
    /**
     * The layout grows with the rights checklist: two columns, 13 px per row. With 10 rights this
     * is 170 + 5*13 = 235, raised to the 300 floor; with 30 rights it is 170 + 195 = 365.
     */
    @Override protected int minimumHeight() { return Math.max(300, 170 + ((TMap.rightsList.size() + 1) / 2) * 13); }

    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { /* мир под экраном */ }
    private int roleScroll;
    /**
     * Rows are 14 px tall with a 16 px step, and 42 px is kept for the header and footer. With h =
     * 288 this gives (288 - 42) / 16 = 15 rows, and never fewer than one.
     */
    private int visibleRoles() { return Math.max(1, (h - 42) / 16); }
    private java.util.List<TMap.Role> visibleRoleList() {
        // Clamps the scroll offset on every call because TMap.roles can shrink between frames.
        // With 20 roles and 15 visible rows the offset stays in 0..5, so subList never goes out of
        // range.
        roleScroll = Math.max(0, Math.min(roleScroll, Math.max(0, TMap.roles.size() - visibleRoles())));
        return TMap.roles.subList(roleScroll, Math.min(TMap.roles.size(), roleScroll + visibleRoles()));
    }
    @Override protected boolean scrollCanvas(double mx, double my, double sx, double sy) {
        // Only the left role column scrolls; wheel events elsewhere return false so the parent can
        // handle them.
        if (mx < x0 + 6 || mx > x0 + 150 || my < y0 + 22 || my > y0 + h - 24) return false;
        // A positive wheel delta moves the list up by exactly one row, whatever the delta's size,
        // with the same clamp as visibleRoleList.
        roleScroll = Math.max(0, Math.min(Math.max(0, TMap.roles.size() - visibleRoles()), roleScroll - (int) Math.signum(sy))); return true;
    }

    // редактор выбранной роли
    private EditBox name, salary, days, nick;
    /**
     * Index into both COLORS and RGB, which are parallel arrays and must keep the same length and
     * order.
     */
    private int ci = 0;
    private TMap.Role sel = null;
    /**
     * Local copy of the selected role's rights. Insertion order is kept, so saveRights sends the
     * rights in the order they were ticked.
     */
    private final Set<String> rights = new LinkedHashSet<>();
    /**
     * Time of the last message let through by guard; shared by save, saveRights, give and delete.
     */
    private long lastSend;

    private static final String[] COLORS = {"gold", "yellow", "red", "dark_red", "green", "dark_green", "aqua", "blue", "light_purple", "dark_purple", "white", "gray"};
    private static final int[] RGB = {0xFFAA00, 0xFFFF55, 0xFF5555, 0xAA0000, 0x55FF55, 0x00AA00, 0x55FFFF, 0x5555FF, 0xFF55FF, 0xAA00AA, 0xFFFFFF, 0xAAAAAA};

    /** Пресеты полномочий: название кнопки и список прав через запятую. */
    private static final String[][] PRESETS = {
            {"Финансы", "TAX,TREASURY,PROJECTS"},
            {"Оборона", "EMERGENCY,PROJECTS"},
            {"Внешняя политика", "TREATY"},
            {"МВД", "KICK,CITIZENSHIP,SALARY_HOLD,BANNER"},
            {"Аудит", "AUDIT"},
            {"Без прав", ""}};

    RolesScreen(Screen parent) { super(Component.literal("Роли страны")); this.parent = parent; }

    @Override
    protected void initCanvas() {
        Tutorials.show(this, "roles");
        // при пересборке виджетов сохраняем введённые значения
        String keepName = name == null ? "" : name.getValue();
        // Salary and days fall back to "0" so a fresh screen shows a valid number that passes
        // their filters.
        String keepSalary = salary == null ? "0" : salary.getValue();
        String keepDays = days == null ? "0" : days.getValue();
        String keepNick = nick == null ? "" : nick.getValue();
        // The panel is at most 540 px wide and 12 px inside the window, and its height follows the
        // same rights-row formula as minimumHeight with a 288 floor.
        w = Math.min(width - 12, 540); h = Math.min(height - 12, Math.max(288, 160 + ((TMap.rightsList.size() + 1) / 2) * 13)); x0 = (width - w) / 2; y0 = (height - h) / 2;
        int fx = x0 + 160;
        name = addRenderableWidget(new EditBox(font, fx, y0 + 34, 120, 14, Component.literal("Название")));
        name.setMaxLength(24); name.setHint(Component.literal("Название роли"));
        salary = addRenderableWidget(new EditBox(font, fx + 124, y0 + 34, 50, 14, Component.literal("З/п")));
        // Allows up to 7 integer digits and an optional 2-digit fraction with a dot or comma, for
        // example "12,5"; save later turns the comma into a dot.
        salary.setMaxLength(9); salary.setFilter(s -> s.matches("\\d{0,7}([.,]\\d{0,2})?")); salary.setValue("0");
        salary.setHint(Component.literal("в час"));
        days = addRenderableWidget(new EditBox(font, fx + 178, y0 + 34, 36, 14, Component.literal("Дни")));
        days.setMaxLength(4); days.setFilter(s -> s.matches("\\d{0,4}")); days.setValue("0");
        days.setHint(Component.literal("дней"));
        addRenderableWidget(new FlatButton(fx + 218, y0 + 33, 70, 16, Component.literal("Цвет"), 0xFFD54F, b -> ci = (ci + 1) % COLORS.length));
        // The Save button fills the rest of the row: with w = 540 it is 540 - 458 = 82 px wide.
        addRenderableWidget(new FlatButton(fx + 292, y0 + 33, w - 160 - 292 - 6, 16, Component.literal("Сохранить"), 0x66BB6A, b -> save()));
        // вторая строка редактора — выдача роли игроку
        nick = addRenderableWidget(new EditBox(font, fx, y0 + h - 66, 110, 14, Component.literal("Ник")));
        nick.setMaxLength(16); nick.setHint(Component.literal("Ник игрока онлайн"));
        addRenderableWidget(new FlatButton(fx + 114, y0 + h - 67, 120, 16, Component.literal("Назначить на роль"), 0x4FC3F7, b -> give()));
        addRenderableWidget(new FlatButton(fx, y0 + h - 46, 110, 16, Component.literal("Права: сохранить"), 0x66BB6A, b -> saveRights()));
        addRenderableWidget(new FlatButton(fx + 114, y0 + h - 46, 100, 16, Component.literal("Удалить роль"), 0xEF5350,
                b -> { if (sel != null && sel.kind().equals("custom")) confirmDel = sel.name(); }));
        addRenderableWidget(new FlatButton(x0 + w - 70, y0 + h - 46, 64, 16, Component.literal("Закрыть"), 0x90A4AE, b -> onClose()));
        // Restores the values read before the rebuild, so resizing or a tick-driven rebuild does
        // not wipe text the user typed.
        name.setValue(keepName); salary.setValue(keepSalary); days.setValue(keepDays); nick.setValue(keepNick);
        roleScroll = Math.max(0, Math.min(roleScroll, Math.max(0, TMap.roles.size() - visibleRoles())));
        // A "roles" message with an empty payload is sent on every widget build, including each
        // rebuild.
        TMap.send("roles", "");
    }

    /** Имя роли, ожидающей подтверждения удаления; null — диалог закрыт. */
    private String confirmDel;

    /**
     * The rights list can grow after the screen opens; once the needed height passes the window
     * height, the widgets are rebuilt so their positions match the new layout.
     */
    @Override public void tick() { if (minimumHeight() > height) rebuildWidgets(); }

    /**
     * Drops any call made within 400 ms of the last one that was let through, and only successful
     * calls move the timestamp.
     */
    private boolean guard() { long n = System.currentTimeMillis(); if (n - lastSend < 400) return false; lastSend = n; return true; }

    private void save() {
        String n = name.getValue().trim();
        // Names shorter than two characters after trimming are ignored without a message.
        if (n.length() < 2 || !guard()) return;
        // Payload is name|salary|days|colour. An empty salary or days becomes "0". For example
        // "Казначей", "12,5", "30" and ci = 0 give "Казначей|12.5|30|gold".
        TMap.send("rolenew", n + "|" + (salary.getValue().isEmpty() ? "0" : salary.getValue().replace(',', '.')) + "|"
                + (days.getValue().isEmpty() ? "0" : days.getValue()) + "|" + COLORS[ci]);
    }

    private void saveRights() {
        // Rights can be sent only for custom roles. The set is sent whole, so the server receives
        // the full list rather than a change.
        if (sel == null || !sel.kind().equals("custom") || !guard()) return;
        TMap.send("roleset", sel.name() + "|" + String.join(",", rights));
    }

    private void give() {
        if (sel == null || nick.getValue().isBlank() || !guard()) return;
        TMap.send("rolegive", nick.getValue().trim() + "|" + sel.name());
    }

    private void select(TMap.Role r) {
        // Discards any unsaved checklist edits and loads the role's own rights.
        sel = r; rights.clear(); rights.addAll(r.rights());
        name.setValue(r.name());
        // The role's salary is divided by 100 and shown with two decimals in Locale.ROOT, so the
        // separator is always a dot: 1250 becomes "12.50".
        salary.setValue(String.format(Locale.ROOT, "%.2f", r.salary() / 100.0));
        days.setValue(Integer.toString(r.days()));
        int idx = Arrays.asList(COLORS).indexOf(r.color());
        // An unknown colour name leaves the previous colour index unchanged.
        if (idx >= 0) ci = idx;
    }

    @Override
    public void renderCanvas(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, Pal.screenBg());
        UiKit.panel(g, x0, y0, w, h, 0x26C6DA, 1f);
        Skin.ds(g, font, "Роли страны" + (TMap.rolesMgr ? "" : " (просмотр: менять может только правитель)"),
                x0 + 8, y0 + 8, Pal.text(), false);
        int fx = x0 + 160;
        Skin.ds(g, font, "Роль: название · зарплата/час · срок (дни, 0 = бессрочно) · цвет ■", fx, y0 + 22, Pal.sub(), false);
        // индикатор текущего цвета у кнопки
        g.fill(fx + 218 + 52, y0 + 36, fx + 218 + 62, y0 + 46, 0xFF000000 | RGB[ci]);

        // список ролей
        int ry = y0 + 22;
        for (TMap.Role r : visibleRoleList()) {
            boolean here = sel != null && sel.id().equals(r.id());
            // Uses the same row bounds as the hit test in clickCanvas, so hover and click agree.
            boolean over = mx >= x0 + 6 && mx <= x0 + 150 && my >= ry && my < ry + 14;
            g.fill(x0 + 6, ry, x0 + 150, ry + 14, here ? Pal.rowSel() : (over ? Pal.rowHover() : Pal.row()));
            int rowColor = Arrays.asList(COLORS).indexOf(r.color());
            // A 3 px colour stripe at the row's left edge; a colour name missing from COLORS is
            // drawn white.
            g.fill(x0 + 6, ry, x0 + 9, ry + 14, 0xFF000000 | (rowColor >= 0 ? RGB[rowColor] : 0xFFFFFF));
            // Non-custom roles get a suffix marking them as ruler or base role. The text is cut to
            // 134 px so it fits the 144 px row after the stripe.
            Skin.ds(g, font, font.plainSubstrByWidth(r.name() + (r.kind().equals("custom") ? "" : " ·" + (r.kind().equals("ruler") ? "правитель" : "базовая")), 134), x0 + 13, ry + 3,
                    Pal.text(), false);
            ry += 16;
        }

        // редактор прав выбранной роли
        int py = y0 + 58;
        Skin.ds(g, font, sel == null ? "Выберите роль слева — отметьте права:" : "Права роли «" + sel.name() + "»:",
                fx, py, Pal.sub(), false);
        // Checkboxes and presets are only greyed out when not editable; clickCanvas applies the
        // same condition before handling clicks.
        boolean editable = TMap.rolesMgr && sel != null && sel.kind().equals("custom");
        List<String[]> rl = TMap.rightsList;
        for (int i = 0; i < rl.size(); i++) {
            // Rights are placed in row-major order across two 150 px columns. Index 5, for
            // example, sits in column 1, row 2, at py + 12 + 26.
            int cx = fx + (i % 2) * 150, cy = py + 12 + (i / 2) * 13;
            boolean on = rights.contains(rl.get(i)[0]);
            // квадратик чекбокса
            g.fill(cx, cy, cx + 9, cy + 9, Pal.line()); g.fill(cx + 1, cy + 1, cx + 8, cy + 8, Pal.flat());
            if (on) g.fill(cx + 2, cy + 2, cx + 7, cy + 7, editable ? 0xFF66FF8C : Pal.sub());
            Skin.ds(g, font, font.plainSubstrByWidth(rl.get(i)[1], 134), cx + 13, cy + 1, editable ? Pal.body() : Pal.hint(), false);
        }
        // пресеты прав
        int presetY = py + 12 + ((rl.size() + 1) / 2) * 13 + 2;
        for (int i = 0; i < PRESETS.length; i++) {
            int bx = fx + i * 50;
            g.fill(bx, presetY, bx + 48, presetY + 11, editable ? Pal.rowHover() : Pal.row());
            Skin.ds(g, font, font.plainSubstrByWidth(PRESETS[i][0], 44), bx + 2, presetY + 2, editable ? 0xFFFFD54F : Pal.hint(), false);
        }
        // The last server reply stays on screen for 6 seconds after TMap.lastMsgAt.
        if (System.currentTimeMillis() - TMap.lastMsgAt < 6000) {
            Skin.ds(g, font, (TMap.lastOk ? "✔ " : "✖ ") + TMap.lastMsg, x0 + 8, y0 + h - 12, TMap.lastOk ? 0xFF66FF8C : 0xFFFF5A5A, false);
        }
        super.renderCanvas(g, mx, my, pt);
        // The dialog is drawn after super.renderCanvas so it covers the widgets.
        if (confirmDel != null) {
            int dx2 = (width - 260) / 2, dy2 = height / 2 - 24;
            g.fill(dx2, dy2, dx2 + 260, dy2 + 48, Pal.row());
            g.renderOutline(dx2, dy2, 260, 48, 0xFFEF5350);
            Skin.ds(g, font, "Удалить роль «" + confirmDel + "»? Носители станут гражданами.", dx2 + 8, dy2 + 8, Pal.text(), false);
            g.fill(dx2 + 8, dy2 + 28, dx2 + 88, dy2 + 42, 0xFF7F1D1D); Skin.ds(g, font, "Удалить", dx2 + 28, dy2 + 31, 0xFFFFFFFF, false);
            g.fill(dx2 + 96, dy2 + 28, dx2 + 156, dy2 + 42, 0xFF2E3A48); Skin.ds(g, font, "Отмена", dx2 + 108, dy2 + 31, 0xFFFFFFFF, false);
        }
    }

    @Override
    public boolean clickCanvas(double mx, double my, int btn) {
        // While the dialog is open it takes every click, so the list, checklist and widgets behind
        // it cannot be used.
        if (confirmDel != null) {
            int dx2 = (width - 260) / 2, dy2 = height / 2 - 24;
            if (my >= dy2 + 28 && my <= dy2 + 42) {
                // Confirming always closes the dialog and clears the selection; roledel is sent
                // only if guard lets it through.
                if (mx >= dx2 + 8 && mx <= dx2 + 88) { if (guard()) TMap.send("roledel", confirmDel); confirmDel = null; sel = null; }
                else if (mx >= dx2 + 96 && mx <= dx2 + 156) confirmDel = null;
            }
            return true;
        }
        // Widgets get the click first; the hand-drawn list and checklist are checked only if no
        // widget took it.
        if (super.clickCanvas(mx, my, btn)) return true;
        int ry = y0 + 22;
        for (TMap.Role r : visibleRoleList()) {
            if (mx >= x0 + 6 && mx <= x0 + 150 && my >= ry && my < ry + 14) { select(r); return true; }
            ry += 16;
        }
        boolean editable = TMap.rolesMgr && sel != null && sel.kind().equals("custom");
        if (!editable) return false;
        int py = y0 + 58;
        List<String[]> rl = TMap.rightsList;
        for (int i = 0; i < rl.size(); i++) {
            int cx = x0 + 160 + (i % 2) * 150, cy = py + 12 + (i / 2) * 13;
            // The hit area is 146 px wide, so clicking the label text also toggles the box.
            if (mx >= cx && mx <= cx + 146 && my >= cy && my <= cy + 10) {
                // A failed remove means the right was not set, so it is added instead; each click
                // flips it.
                if (!rights.remove(rl.get(i)[0])) rights.add(rl.get(i)[0]);
                return true;
            }
        }
        // ряд пресетов — под чеклистом
        int presetY = py + 12 + ((rl.size() + 1) / 2) * 13 + 2;
        for (int i = 0; i < PRESETS.length; i++) {
            int bx = x0 + 160 + i * 50;
            if (mx >= bx && mx <= bx + 48 && my >= presetY && my <= presetY + 11) {
                rights.clear();
                // The empty preset only clears the set, because splitting "" would add one empty
                // right.
                if (!PRESETS[i][1].isEmpty()) rights.addAll(java.util.Arrays.asList(PRESETS[i][1].split(",")));
                return true;
            }
        }
        return false;
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }
}
