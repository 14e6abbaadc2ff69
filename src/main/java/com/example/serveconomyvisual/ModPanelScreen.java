/*
 * Draws a moderator panel as a centred box with tab buttons along the top, and sends a server
 * command from every action button. Widgets are thrown away and rebuilt on every tab switch,
 * player pick and scroll step, so the state that has to outlive a rebuild is kept in static fields
 * and also survives closing and reopening the screen: the tab, the selected name and the two text
 * fields' contents. The players and checks tabs build their own buttons. Reports and the journal
 * are only drawn as text lines in render, from lists held in ModClient.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/** Панель модератора: онлайн-игроки, проверки, жалобы и журнал. */
public final class ModPanelScreen extends Screen {

    private static final int ACC = 0x69F0AE, RED = 0xEF5350;
    private static final String[] TABS = {"Игроки", "Проверки", "Жалобы", "Журнал"};
    /**
     * Static, so the last opened tab comes back when the panel is reopened; init drops it back to
     * 0 if it points at the journal and the player is not op.
     */
    private static int tab = 0;

    private int scroll, px, py, pw, ph;
    private EditBox reason, time;
    /**
     * The EditBox responders write into these on every keystroke, so typed text and the chosen
     * player come back after each rebuild and each reopening.
     */
    private static String selected = "", reasonText = "", timeText = "1d";
    private final List<String> players = new ArrayList<>();

    public ModPanelScreen() {
        super(Component.literal("Панель модератора"));
    }

    /** Перестраивает виджеты, если экран открыт. */
    void refresh() {
        // minecraft stays null until the screen has been initialised, so a refresh before the
        // panel is shown does nothing.
        if (minecraft != null) rebuildWidgets();
    }

    @Override
    protected void init() {
        // The panel is capped at 460x300 and keeps an 8px margin on small windows: width 400 gives
        // pw 384 and px 8.
        pw = Math.min(460, width - 16);
        ph = Math.min(300, height - 16);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        ModClient.seenReports = ModClient.reports.size(); // открыл панель — счётчик «новых» сброшен
        // Fallback for a player who is no longer op but still has the journal tab stored.
        if (tab == 3 && !ModClient.op) tab = 0;
        int x = px + 8;
        for (int t = 0; t < TABS.length; t++) {
            if (t == 3 && !ModClient.op) continue; // журнал — только ops
            final int idx = t;
            // Labels carry live counts, e.g. "Проверки (3)", so they only change when init runs
            // again.
            String lbl = TABS[t] + (t == 1 ? " (" + ModClient.checks.size() + ")"
                                   : t == 2 ? " (" + ModClient.reports.size() + ")" : "");
            int w = font.width(lbl) + 16;
            FlatButton b = addRenderableWidget(new FlatButton(x, py + 22, w, 16, Component.literal(lbl), ACC,
                    btn -> { tab = idx; scroll = 0; rebuildWidgets(); }));
            b.selected = (tab == t);
            x += w + 4;
        }

        // Tabs 2 and 3 get no widgets besides the tab row; render draws their content.
        if (tab == 0) initPlayers();
        else if (tab == 1) initChecks();
    }

    private void cmd(String c) {
        Minecraft m = Minecraft.getInstance();
        // Without a player (no world joined) the command is silently dropped.
        if (m.player != null) m.player.connection.sendCommand(c);
    }

    private String reasonOr() {
        String r = reason == null ? "" : reason.getValue().trim();
        return r.isEmpty() ? "нарушение правил" : r;
    }

    private void initPlayers() {
        players.clear();
        // Names from TabOverlay come first; the connection's player list is used only when that
        // gives nothing.
        players.addAll(TabOverlay.onlineNames());
        Minecraft m = Minecraft.getInstance();
        if (players.isEmpty() && m.getConnection() != null)
            for (PlayerInfo pi : m.getConnection().getOnlinePlayers()) players.add(pi.getProfile().getName());
        players.sort(String.CASE_INSENSITIVE_ORDER);

        int left = px + 8, listW = 150, top = py + 44;
        // Rows are 12px: with ph 300, (300-50)/12 = 20 visible names.
        int rows = (ph - 50) / 12;
        // Clamps scroll so the last page stays full: 25 players and 20 rows give a maximum scroll
        // of 5.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, players.size() - rows)));
        for (int i = 0; i < rows && i + scroll < players.size(); i++) {
            final String name = players.get(i + scroll);
            FlatButton b = addRenderableWidget(new FlatButton(left, top + i * 12, listW, 11, Component.literal(name), ACC,
                    btn -> { selected = name; rebuildWidgets(); }));
            b.selected = name.equals(selected);
        }

        int rx = left + listW + 10, rw = pw - listW - 26, ry = py + 58;
        reason = new EditBox(font, rx, ry, rw, 16, Component.literal("Причина"));
        reason.setHint(Component.literal("Причина (необязательно)"));
        reason.setMaxLength(120);
        reason.setValue(reasonText);
        reason.setResponder(txt -> reasonText = txt);
        addRenderableWidget(reason);

        ry += 20;
        time = new EditBox(font, rx, ry, 70, 16, Component.literal("Срок"));
        time.setHint(Component.literal("1d"));
        time.setMaxLength(8);
        time.setValue(timeText);
        time.setResponder(txt -> timeText = txt);
        addRenderableWidget(time);

        ry += 26;
        // Action buttons stay inactive until a name is picked; "Вернуться" is always active
        // because its command takes no name.
        boolean has = !selected.isEmpty();
        int hw = (rw - 6) / 2;
        btn(rx, ry,            hw, "Кик",                has, () -> cmd("mod kick " + selected + " " + reasonOr()));
        btn(rx + hw + 6, ry,   hw, "Бан на срок",        has, () -> cmd("mod tempban " + selected + " " + timeOr() + " " + reasonOr()));
        ry += 20;
        btn(rx, ry,            hw, "Мут на срок",        has, () -> cmd("mod mute " + selected + " " + timeOr() + " " + reasonOr()));
        btn(rx + hw + 6, ry,   hw, "Снять мут",          has, () -> cmd("mod unmute " + selected));
        ry += 20;
        btn(rx, ry,            hw, "§cПроверка",         has, () -> cmd("check " + selected));
        // The panel closes after the spectate command is sent.
        btn(rx + hw + 6, ry,   hw, "Наблюдать",          has, () -> { cmd("mod spec " + selected); onClose(); });
        ry += 20;
        btn(rx, ry,            hw, "История",            has, () -> cmd("mod history " + selected));
        btn(rx + hw + 6, ry,   hw, "Вернуться",          true, () -> cmd("mod unspec"));
        ry += 20;
        btn(rx, ry,            hw, "Разбан (ник)",       has, () -> cmd("mod unban " + selected));
        // Only ops get the permanent-ban button at all, not just a disabled one.
        if (ModClient.op)
            btn(rx + hw + 6, ry, hw, "Бан навсегда",    has, () -> cmd("mod ban " + selected + " " + reasonOr()));
    }

    private String timeOr() {
        String t = time == null ? "" : time.getValue().trim();
        return t.isEmpty() ? "1d" : t;
    }

    private void btn(int x, int y, int w, String label, boolean en, Runnable onPress) {
        FlatButton b = addRenderableWidget(new FlatButton(x, y, w, 16, Component.literal(label),
                label.startsWith("§c") ? RED : ACC, btn -> onPress.run()));
        b.active = en;
    }

    private void initChecks() {
        int y = py + 48;
        for (EconomyRows.Check c : ModClient.checks) {
            final String n = c.name();
            // Each check gets a row of three verdict buttons aligned to the panel's right edge,
            // 20px apart; "Навсегда" is inactive for non-ops.
            btn(px + pw - 8 - 200, y, 60,  "Чист",    true, () -> cmd("check end " + n + " clean"));
            btn(px + pw - 8 - 136, y, 66,  "§cБан 7д", true, () -> cmd("check end " + n + " ban 7d нарушение при проверке"));
            btn(px + pw - 8 - 66,  y, 66,  "Навсегда", ModClient.op, () -> cmd("check end " + n + " ban perm нарушение при проверке"));
            y += 20;
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double v) {
        // One wheel step moves three rows, and scrolling up (v > 0) lowers scroll: scroll 0 with v
        // = -1 gives 3. Only the lower bound is applied here; initPlayers and lines clamp the
        // upper end.
        scroll = Math.max(0, scroll - (int) Math.signum(v) * 3);
        rebuildWidgets();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the panel is open.
        return false;
    }

    /**
     * Left empty so the default background is not drawn; render paints its own dim layer instead.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float a) {
        // Draws the full-screen dim, then the panel body, then a 2px accent strip along the top.
        g.fill(0, 0, width, height, 0x88000000);
        g.fill(px, py, px + pw, py + ph, 0xF0161A20);
        g.fill(px, py, px + pw, py + 2, 0xFF69F0AE);
        g.drawString(font, "§l⚑ Панель модератора", px + 8, py + 8, 0xFF69F0AE, false);
        g.drawString(font, "§7только для модераторов", px + pw - 8 - font.width("только для модераторов"), py + 8, 0xFFFFFFFF, false);

        if (tab == 0) {
            int right = px + 8 + 150 + 10;
            g.drawString(font, selected.isEmpty() ? "§7Выберите игрока слева" : "§fИгрок: §e" + selected, right, py + 46, 0xFFFFFFFF, false);
            // Placed to the right of the 70px time field (76 = 70 plus a gap).
            g.drawString(font, "§7срок: 30m · 2h · 1d · 7d", right + 76, py + 82, 0xFFFFFFFF, false);
            if (players.isEmpty())
                g.drawString(font, "§7нет игроков", px + 10, py + 46, 0xFFFFFFFF, false);
        } else if (tab == 1) {
            int y = py + 52;
            if (ModClient.checks.isEmpty())
                g.drawString(font, "§7Активных проверок нет", px + 10, y, 0xFFFFFFFF, false);
            for (EconomyRows.Check c : ModClient.checks) {
                // Elapsed seconds are shown as m:ss: 125 gives "2:05".
                long el = c.seconds();
                g.drawString(font, "§e" + c.name() + " §7— модератор §f" + c.moderator() + " §7· "
                        + (el / 60) + ":" + String.format("%02d", el % 60), px + 10, y, 0xFFFFFFFF, false);
                y += 20;
            }
        } else if (tab == 2) {
            lines(g, ModClient.reports, "Жалоб нет",
                    r -> "§7" + r.at() + " §f" + r.from() + " §7→ §e" + r.target() + "§7: §f" + r.reason());
        } else if (tab == 3) {
            lines(g, ModClient.log, "Журнал пуст",
                    e -> "§7" + e.at() + " §f" + e.moderator() + " §7· " + e.action() + " §e" + e.target()
                            + (e.detail().isEmpty() ? "" : " §7(" + e.detail() + ")"));
        }
        // Runs last so the widgets are drawn over the hand-painted panel.
        super.render(g, mx, my, a);
    }

    private <T> void lines(GuiGraphics g, List<T> src, String empty, Function<T, String> fmt) {
        // Rows are 11px: ph 300 gives (300-54)/11 = 22 lines. scroll is shared with the players
        // tab and gets clamped here on every frame.
        int y = py + 46, rows = (ph - 54) / 11;
        if (src.isEmpty()) g.drawString(font, "§7" + empty, px + 10, y, 0xFFFFFFFF, false);
        scroll = Math.max(0, Math.min(scroll, Math.max(0, src.size() - rows)));
        for (int i = 0; i < rows && i + scroll < src.size(); i++)
            g.drawString(font, UiKit.fit(font, fmt.apply(src.get(i + scroll)), pw - 20), px + 10, y + i * 11, 0xFFFFFFFF, false);
    }

    private interface Fmt {
        String f(String[] parts);
    }
}
