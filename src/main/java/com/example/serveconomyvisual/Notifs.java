/*
 * Keeps a session-only feed of notifications and shows it in a screen with four filter tabs. `add`
 * puts new items at the front, drops repeats and caps the feed at 200. `NScreen` reads the shared
 * `ITEMS` list on every frame, so it always shows the current feed. The fourth tab instead lists
 * deeds from `TMap.deeds`; clicking a deed opens the matching screen or sends a chat command.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Лента уведомлений сессии (последние 200). */
final class Notifs {
    private Notifs() {}

    /**
     * `read` is a one-element array so the flag can change inside an immutable record, and every
     * view that shares the `Item` sees the change.
     */
    record Item(long at, String title, String text, int rgb, String cat, boolean[] read) {}

    static final List<Item> ITEMS = new ArrayList<>();

    /**
     * Only the low 24 bits are compared, so alpha is ignored; for example, 0xFFEF5350 still maps
     * to "Тревога", which the alarm tab filters on.
     */
    static String cat(int rgb) {
        rgb &= 0xFFFFFF;
        return switch (rgb) {
            case 0xEF5350 -> "Тревога";
            case 0xFFD54F -> "Деньги";
            case 0x66BB6A -> "Успех";
            case 0x42A5F5 -> "Информация";
            default -> "Событие";
        };
    }

    /**
     * The newest item goes to index 0. An item with the same title and text as one added less than
     * 2000 ms earlier is silently dropped. The oldest entries are removed once the list passes
     * 200.
     */
    static void add(String title, String text, int rgb) {
        long now = Util.getMillis();
        for (Item i : ITEMS)
            if (i.title.equals(title) && Objects.equals(i.text, text)
                    && now - i.at < 2000) return;
        ITEMS.add(0, new Item(now, title, text, rgb, cat(rgb), new boolean[]{false}));
        while (ITEMS.size() > 200) ITEMS.remove(ITEMS.size() - 1);
    }

    /**
     * Counts items over the whole feed, not just the active filter; used in the screen header.
     */
    static int unread() {
        int n = 0;
        for (Item i : ITEMS) if (!i.read[0]) n++;
        return n;
    }

    static final class NScreen extends FittedScreen {
        /**
         * `filter` is the tab index: 0 all, 1 unread, 2 alarms, 3 deeds. `scroll` is the first
         * visible row of the filtered list.
         */
        private final Screen parent; private int filter; private int scroll;

        NScreen(Screen parent) { super(Component.literal("Центр уведомлений")); this.parent = parent; }

        // фон не рисуется
        @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { }

        @Override protected void initCanvas() {
            Tutorials.show(this, "notifs");
            String[] tabs = {"Все", "Непрочитанные", "Тревоги", "Мои дела"};
            // Tabs 0 and 2 are 60 px wide, tab 1 is 84 px, each with a 4 px gap. Relative to the
            // centre they start at -170, -106, -18 and 46; the mark-all-read button sits at +110.
            int x = width / 2 - 170;
            for (int i = 0; i < 4; i++) {
                final int fi = i;
                FlatButton button = addRenderableWidget(new FlatButton(x, 30, i == 1 ? 84 : 60, 16,
                        Component.literal(tabs[i]), 0x26C6DA,
                        b -> { filter = fi; scroll = 0; if (fi == 3) TMap.send("deeds", ""); }));
                button.selected = filter == i; x += i == 1 ? 88 : 64;
            }
            // `initCanvas` also runs when the screen is rebuilt, so the deed request is sent again
            // whenever the deeds tab is open.
            if (filter == 3) TMap.send("deeds", "");
            addRenderableWidget(new FlatButton(width / 2 + 110, 30, 70, 16,
                    Component.literal("Прочитать"), 0x66BB6A, b -> { for (Item it : ITEMS) it.read[0] = true; }));
        }

        /**
         * Tab 3 matches none of these conditions, so the list comes back empty; `renderCanvas`
         * draws deeds for that tab instead.
         */
        private List<Item> view() {
            List<Item> v = new ArrayList<>();
            for (Item it : ITEMS) {
                if (filter == 0 || (filter == 1 && !it.read[0]) || (filter == 2 && it.cat.equals("Тревога"))) v.add(it);
            }
            return v;
        }

        @Override public void renderCanvas(GuiGraphics g, int mx, int my, float pt) {
            g.fill(0, 0, width, height, Pal.screenBg());
            int cardW = Math.min(360, width - 20);
            int cx = (width - cardW) / 2;
            g.drawCenteredString(font, "Центр уведомлений · непрочитано: " + Notifs.unread()
                    + " (данные текущей сессии)", width / 2, 12, Pal.text());
            // Clears every button first, which keeps the mark-all button unhighlighted. It then
            // highlights one of the first four `FlatButton`s in `children()` order, which are the
            // tabs added in `initCanvas`.
            for (GuiEventListener gl : children()) if (gl instanceof FlatButton fb) fb.selected = false;
            int fi = 0; for (GuiEventListener gl : children()) if (gl instanceof FlatButton fb && fi < 4) { fb.selected = fi == filter; fi++; }
            if (filter == 3) { deeds(g, mx, my, cardW, cx); super.renderCanvas(g, mx, my, pt); return; }
            List<Item> v = view();
            // Each row is 30 px starting at y=54, so a height of 250 gives (250-70)/30 = 6 rows.
            // `scroll` is clamped here, which also undoes any overshoot from `scrollCanvas`.
            int rowsPer = Math.max(1, (height - 70) / 30);
            scroll = Math.max(0, Math.min(scroll, Math.max(0, v.size() - rowsPer)));
            if (v.isEmpty()) g.drawCenteredString(font, "Пока ничего нет", width / 2, 70, Pal.hint());
            for (int n = 0; n < rowsPer; n++) {
                int idx = n + scroll;
                if (idx >= v.size()) break;
                Item it = v.get(idx);
                int ry = 54 + n * 30; boolean hov = mx >= cx && mx <= cx + cardW && my >= ry && my < ry + 28;
                g.fill(cx, ry, cx + cardW, ry + 28, hov ? Pal.rowHover() : Pal.row());
                g.fill(cx, ry, cx + 3, ry + 28, 0xFF000000 | it.rgb);
                g.drawString(font, (it.read[0] ? "" : "● ") + "[" + it.cat + "] " + it.title,
                        cx + 8, ry + 4, it.read[0] ? Pal.sub() : 0xFFFFFFFF, false);
                g.drawString(font, font.plainSubstrByWidth(it.text, cardW - 70), cx + 8, ry + 15,
                        Pal.body(), false);
                long s = (Util.getMillis() - it.at) / 1000;
                // Whole units, truncated: 45 s shows "45 с", 150 s shows "2 мин", and 4000 s shows
                // "1 ч".
                String ago = s < 60 ? s + " с" : s < 3600 ? (s / 60) + " мин" : (s / 3600) + " ч";
                g.drawString(font, ago, cx + cardW - 6 - font.width(ago), ry + 4, Pal.hint(), false);
            }
            super.renderCanvas(g, mx, my, pt);
        }

        /**
         * A deed is a `String[]` with priority in [1], text in [2], deadline in milliseconds in
         * [3] and click target in [4]. Rows stop before coming within 20 px of the bottom, and
         * this tab has no scrolling.
         */
        private void deeds(GuiGraphics g, int mx, int my, int cardW, int cx) {
            List<String[]> ds = TMap.deeds;
            if (ds.isEmpty()) { g.drawCenteredString(font, "Активных дел нет (данные запрашиваются у сервера)",
                    width / 2, 70, Pal.hint()); }
            long now = System.currentTimeMillis();
            for (int n = 0; n < ds.size(); n++) {
                String[] d = ds.get(n); int ry = 54 + n * 30; if (ry >= height - 20) break;
                boolean hov = mx >= cx && mx <= cx + cardW && my >= ry && my < ry + 28;
                int col = d[1].equals("2") ? 0xFFEF5350 : d[1].equals("1") ? 0xFFFFC857 : 0xFF42A5F5;
                g.fill(cx, ry, cx + cardW, ry + 28, hov ? Pal.rowHover() : Pal.row());
                g.fill(cx, ry, cx + 3, ry + 28, col);
                g.drawString(font, (d[1].equals("2") ? "! СРОЧНО " : d[1].equals("1") ? "▸ " : "· ")
                        + font.plainSubstrByWidth(d[2], cardW - 24), cx + 8, ry + 4, Pal.text(), false);
                String ttl = "";
                try { long t = Long.parseLong(d[3]);
                    // The deadline is compared with wall-clock time; a value of zero or less, or
                    // one that is not a number, hides the deadline. Minutes are truncated and
                    // never go below 0.
                    if (t > 0) ttl = "срок: " + Math.max(0, (t - now) / 60000) + " мин · "; }
                catch (NumberFormatException ignored) {}
                g.drawString(font, ttl + "клик — открыть раздел", cx + 8, ry + 16, Pal.sub(), false);
            }
        }

        @Override public boolean clickCanvas(double mx, double my, int id) {
            if (super.clickCanvas(mx, my, id)) return true;
            int cardW = Math.min(360, width - 20); int cx = (width - cardW) / 2;
            if (filter == 3) {
                // This uses the same 54 + n*30 layout as rendering. The `height - 20` check
                // matches the row cutoff in `deeds`, so rows that were not drawn cannot be
                // clicked.
                int idx = ((int) my - 54) / 30;
                if (mx >= cx && mx <= cx + cardW && my >= 54 && 54 + idx * 30 < height - 20
                        && idx >= 0 && idx < TMap.deeds.size()) {
                    String tgt = TMap.deeds.get(idx)[4]; Minecraft m = Minecraft.getInstance();
                    // "tab:map" is checked before the general "tab:" prefix; other targets pass
                    // the text after "tab:" to `HubScreen`. A "cmd:" target closes the screen and
                    // sends the rest as a command, but only when a player exists.
                    if (tgt.equals("tab:map")) m.setScreen(new TMapScreen(null));
                    else if (tgt.startsWith("tab:")) m.setScreen(new HubScreen(tgt.substring(4)));
                    else if (tgt.startsWith("cmd:") && m.player != null) { m.setScreen(null);
                        m.player.connection.sendCommand(tgt.substring(4)); }
                    return true;
                }
                return false;
            }
            // The visible row index is offset by `scroll` into the filtered view; clicking a row
            // only marks that item read.
            List<Item> v = view(); int idx = ((int) my - 54) / 30;
            if (mx >= cx && mx <= cx + cardW && my >= 54 && idx >= 0
                    && idx < Math.max(1, (height - 70) / 30) && idx + scroll < v.size()) {
                v.get(idx + scroll).read[0] = true; return true;
            }
            return false;
        }

        @Override public boolean scrollCanvas(double mx, double my, double sx, double sy) {
            // Moves one row per wheel notch, and scrolling up lowers `scroll`. There is no range
            // check here, because `renderCanvas` clamps the value.
            scroll -= (int) Math.signum(sy); return true;
        }

        /**
         * Returns to the screen that opened this one instead of closing to the game.
         */
        @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }
    }

}
