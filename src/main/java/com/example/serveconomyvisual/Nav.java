/*
 * Holds the fixed table of economy tabs and a throttled command sender, both shared by the economy
 * screens. It also holds Rail, a narrow vertical panel that draws one button per tab plus a final
 * hub row. Rail maps the cursor to a row index and draws each button as enabled or active. On a
 * left click it either sends the tab's command through send or opens HubScreen. A tab flagged
 * needCountry is enabled only while the last received profile has a non-empty country.
 */
package com.example.serveconomyvisual;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Общая навигация по экранам экономики: список вкладок (id, ключ, цвет,
 * команда, допуск) и отправка команд.
 */
final class Nav {

    /** Одна вкладка: id, ключ языка, цвет, команда и нужна ли игроку страна. */
    record Tab(String id, String key, int rgb, String command, boolean needCountry) {}

    /**
     * Static members only; no instances.
     */
    private Nav() {}

    /** Вкладки в порядке отображения. */
    static final Tab[] TABS = {
            new Tab("country", "serveconomy_visual.ui.tab.country", 0x66BB6A, "country", false),
            new Tab("treasury", "serveconomy_visual.ui.tab.treasury", 0xEF5350, "gov", true),
            new Tab("bank", "serveconomy_visual.ui.tab.bank", 0x26C6DA, "bank", false),
            new Tab("politics", "serveconomy_visual.ui.tab.politics", 0x7986CB, "pol", false),
            new Tab("votes", "serveconomy_visual.ui.tab.votes", 0xAB47BC, "law", true),
            new Tab("banners", "serveconomy_visual.ui.tab.banners", 0xFF8A65, "banner", true),
            new Tab("income", "serveconomy_visual.ui.tab.income", 0xFFD54F, "income", true)};

    /** id вкладки для ключа экрана или {@code null}, если такой вкладки нет. */
    static String activeOf(String key) {
        if (key == null) return null;
        // Several screen keys share one tab: "rank", "stats" and "top" all light up "country", and
        // "election" lights up "politics".
        return switch (key) {
            case "country", "rank", "stats", "top" -> "country";
            case "gov" -> "treasury";
            case "bank" -> "bank";
            case "pol", "election" -> "politics";
            case "law" -> "votes";
            case "banner" -> "banners";
            case "income" -> "income";
            default -> null;
        };
    }

    /** Индекс вкладки с данным {@code id} или -1, если такой нет. */
    static int indexOf(String id) {
        // A linear scan by id; an unknown or null id gives -1.
        for (int i = 0; i < TABS.length; i++) if (TABS[i].id().equals(id)) return i;
        return -1;
    }

    /** Есть ли у игрока страна по последнему полученному профилю. */
    static boolean hasCountry() {
        Net.Profile p = ClientData.profile;
        // No profile received yet counts as having no country.
        return p != null && !p.country().isEmpty();
    }

    /** Доступна ли вкладка: страна не нужна или она есть. */
    static boolean enabled(Tab tab) { return !tab.needCountry() || hasCountry(); }

    /**
     * One timestamp shared by every caller, so the throttle applies across all screens and the
     * rail.
     */
    private static long lastSend;

    /** Локализованное название вкладки. */
    static String name(Tab tab) { return I18n.get(tab.key()); }

    /** Отправляет команду серверу не чаще раза в 400 мс; {@code true}, если отправлена. */
    static boolean send(String command) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null) return false;
        long now = Util.getMillis();
        // With the last send at 1000 ms, a call at 1300 is rejected and one at 1400 goes through;
        // rejected calls leave lastSend unchanged, so they do not extend the wait.
        if (now - lastSend < 400) return false;
        lastSend = now;
        // The click sound plays only for commands that are actually sent.
        Sfx.click();
        mc.player.connection.sendCommand(command);
        return true;
    }

    /**
     * Узкая боковая панель вкладок: заголовок "TRI-NATION", по строке на вкладку
     * и последняя строка для перехода в хаб.
     */
    static final class Rail {
        /**
         * Panel width, row height, gap between rows and header height in pixels; height() and rowY
         * are built from these.
         */
        static final int W = 62, ROW = 16, GAP = 2, HEAD = 14;

        private final String active;
        private final Runnable beforeHub;
        private int x, y;
        /**
         * The opening time drives the fade-in in render.
         */
        private final long opened = Util.getMillis();

        /** {@code active} — id открытой вкладки; {@code beforeHub} выполняется перед
         * переходом в хаб и может быть {@code null}. */
        Rail(String active, Runnable beforeHub) { this.active = active; this.beforeHub = beforeHub; }

        /** Полная высота панели: заголовок, строки вкладок и хаба, нижний отступ. */
        static int height() { return HEAD + (TABS.length + 1) * (ROW + GAP) + 4; }

        /** Задаёт левый верхний угол панели. */
        void layout(int x, int y) { this.x = x; this.y = y; }

        /** Хватает ли места для панели. */
        static boolean fits(int avail) { return avail >= 70; }

        /**
         * Top of row i: index 2 gives y + 14 + 2*18 = y + 50.
         */
        private int rowY(int index) { return y + HEAD + index * (ROW + GAP); }

        /** Индекс строки под курсором ({@code TABS.length} — хаб) или {@code -1}. */
        private int indexAt(double mx, double my) {
            // A 3px strip at each side of the panel does not count as a hit.
            if (mx < x + 3 || mx >= x + W - 3) return -1;
            // Goes up to TABS.length inclusive so the hub row is included; points in the 2px gaps
            // between rows give -1.
            for (int i = 0; i <= TABS.length; i++) {
                int ry = rowY(i);
                if (my >= ry && my < ry + ROW) return i;
            }
            return -1;
        }

        /** Рисует панель, кнопки вкладок и подсказку для строки под курсором. */
        void render(GuiGraphics g, Font f, int mx, int my) {
            // Alpha ramps in over 200 ms and fades both the panel and the title.
            float a = UiKit.appear(opened, 200);
            UiKit.panel(g, x, y, W, height(), 0x90A4AE, a);
            g.drawString(f, "TRI-NATION", x + (W - f.width("TRI-NATION")) / 2, y + 4,
                    UiKit.fade(Pal.sub(), a), false);

            int hover = indexAt(mx, my);
            for (int i = 0; i <= TABS.length; i++) {
                boolean isHub = (i == TABS.length);
                Tab tab = isHub ? null : TABS[i];
                // The hub row is always enabled; a tab button is marked active only when its id
                // matches the open tab.
                boolean tabEnabled = isHub || enabled(tab);
                String label = isHub ? I18n.get("serveconomy_visual.ui.rail.hub") : name(tab);
                UiKit.button(g, f, x + GAP + 1, rowY(i), W - 2 * GAP - 2, ROW, label,
                        isHub ? 0x90A4AE : tab.rgb(), hover == i, false,
                        tabEnabled, !isHub && tab.id().equals(active));
            }

            // A disabled tab shows the need-country tooltip, and the hub row shows its own tip.
            if (hover >= 0 && hover < TABS.length && !enabled(TABS[hover]))
                g.renderTooltip(f, Component.translatable("serveconomy_visual.ui.need_country"), mx, my);
            else if (hover == TABS.length)
                g.renderTooltip(f, Component.translatable("serveconomy_visual.ui.rail.hub.tip"), mx, my);
        }

        /** Обрабатывает клик левой кнопкой; {@code true}, если клик пришёлся на строку панели. */
        boolean click(double mx, double my, int button) {
            if (button != 0) return false;
            int hit = indexAt(mx, my);
            // Clicks outside the rows or in the gaps are left to the caller.
            if (hit < 0) return false;
            if (hit == TABS.length) {
                Sfx.click();
                if (beforeHub != null) beforeHub.run();
                // The current tab id is passed on to HubScreen.
                Minecraft.getInstance().setScreen(new HubScreen(active));
                return true;
            }
            Tab tab = TABS[hit];
            // A click on a disabled tab or the current tab is still consumed but sends nothing;
            // other clicks go through send, so a second click within 400 ms is dropped.
            if (enabled(tab) && !tab.id().equals(active)) send(tab.command());
            return true;
        }
    }
}
