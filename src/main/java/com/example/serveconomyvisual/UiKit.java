/*
 * Stateless drawing helpers for the hub screens: translucent panels, borders, glows, headers,
 * buttons, progress bars, text fitted to a width, a pixel-art theme toggle, an area line chart and
 * flag textures. Colours come from Skin and Pal, so the accent and light or dark theme apply
 * everywhere, and animation timing depends on ClientConfig.animations. The only shared state is
 * the last-removed timestamp behind chained.
 */
package com.example.serveconomyvisual;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

final class UiKit {

    private UiKit() { }

    /**
     * Progress is the elapsed time divided by ms, eased by Fx.easeOut; 150 ms into a 300 ms appear
     * gives easeOut(0.5). When animations are off it always returns 1.
     */
    static float appear(long t, int ms) {
        return ClientConfig.animations() ? Fx.easeOut((Util.getMillis() - t) / (float) ms) : 1f;
    }

    static void panel(GuiGraphics g, int x, int y, int w, int h, int accent, float f) {
        int acc = Skin.acc(accent);
        // The fade factor f is multiplied by the palette opacity and clamped, then applied to the
        // fill, the border and the one-pixel accent strip along the top edge.
        float op = Mth.clamp(f * Palette.opacity(), 0f, 1f);
        g.fill(x, y, x + w, y + h, fade(Pal.flat(), op));
        border(g, x, y, w, h, fade(Pal.line(), op));
        g.fill(x + 1, y, x + w - 1, y + 1, Pal.neon(acc, (int) (200 * op)));
    }

    /**
     * Scales only the alpha byte and keeps the RGB: 0x80FFFFFF at 0.5 gives alpha 0x40.
     */
    static int fade(int argb, float a) {
        return ((int) (((argb >>> 24) & 0xFF) * Mth.clamp(a, 0f, 1f)) << 24) | (argb & 0xFFFFFF);
    }

    /**
     * The side strips skip the top and bottom rows, so corners are not painted twice, which would
     * darken them with translucent colours.
     */
    static void border(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y + 1, x + 1, y + h - 1, c);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, c);
    }

    /**
     * Two rings outside the box, the inner one stronger (46 vs 20 alpha before scaling by f).
     */
    static void glow(GuiGraphics g, int x, int y, int w, int h, int accent, float f) {
        int c = Skin.acc(accent);
        border(g, x - 1, y - 1, w + 2, h + 2, Pal.neon(c, (int) (46 * f)));
        border(g, x - 2, y - 2, w + 4, h + 4, Pal.neon(c, (int) (20 * f)));
    }

    static void header(GuiGraphics g, Font font, int x, int y, int w, int h, int accent,
                       String title) {
        int c = Skin.acc(accent);
        g.fill(x + 1, y + 1, x + w - 1, y + h, Pal.flatAlt());
        g.fill(x + 1, y + h, x + w - 1, y + h + 1, Pal.line());
        g.fill(x + 6, y + 4, x + 8, y + h - 3, Pal.neon(c, 255));
        // Text is fitted to w - 24 to leave room for the accent bar and is centred on an 8-pixel
        // line height.
        g.drawString(font, fit(font, title, w - 24), x + 13, y + (h - 8) / 2 + 1,
                Pal.title(), false);
    }

    static void button(GuiGraphics g, Font font, int x, int y, int w, int h, String text, int accent,
                       boolean hover, boolean focus, boolean enabled, boolean active) {
        int c = Skin.acc(accent);
        boolean act = enabled && (hover || focus);
        // Style priority: disabled, then active, then hovered or focused, then idle.
        g.fill(x, y, x + w, y + h, !enabled ? Pal.neon(0x808080, 18)
                : active ? Pal.neon(c, 215) : act ? Pal.neon(c, 70) : Pal.neon(c, 26));
        border(g, x, y, w, h, !enabled ? Pal.line() : active ? Pal.neon(c, 255)
                : act ? Pal.neon(c, 230) : Pal.line());
        if (focus && enabled) border(g, x - 1, y - 1, w + 2, h + 2, Pal.neon(0xFFFFFF, 150));
        int col = !enabled ? Pal.hint() : active ? Pal.onAccent() : Pal.text();
        String t = fit(font, text, w - 8);
        g.drawString(font, t, x + (w - font.width(t)) / 2, y + (h - 8) / 2, col, false);
    }

    /**
     * Trims text to fit w pixels including a trailing ellipsis, and gives an empty string for null
     * text or a non-positive width.
     */
    static String fit(Font font, String text, int w) {
        if (text == null) return "";
        if (w <= 0) return "";
        if (font.width(text) <= w) return text;
        String ellipsis = "\u2026";
        return font.plainSubstrByWidth(text, Math.max(0, w - font.width(ellipsis))) + ellipsis;
    }

    static void bar(GuiGraphics g, int x, int y, int w, int h, float t, int c) {
        // Only a fill of exactly 0xFFD54F is recoloured to the accent, and only when a non-default
        // accent is chosen.
        if (Skin.accentIndex() != 0 && (c & 0xFFFFFF) == 0xFFD54F) c = Skin.acc(c);
        g.fill(x, y, x + w, y + h, Pal.track());
        int fw = (int) (w * Mth.clamp(t, 0f, 1f));
        // Any positive filled width draws at least one pixel.
        if (fw > 0) g.fill(x, y, x + Math.max(1, fw), y + h, Pal.neon(c, 220));
    }

    private static long lastRemoved;

    static void markRemoved() {
        lastRemoved = Util.getMillis();
    }

    /**
     * True for 350 ms after markRemoved, and only when animations are enabled.
     */
    static boolean chained() {
        return ClientConfig.animations() && Util.getMillis() - lastRemoved < 350;
    }

    static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    static final int TOGGLE = 13;

    /**
     * Pixel masks where '#' marks a lit pixel, drawn at one screen pixel each.
     */
    private static final String[] SUN = {
            "....#....", ".#.....#.", "...###...", "..#####..", "#.#####.#",
            "..#####..", "...###...", ".#.....#.", "....#...."
    };
    private static final String[] MOON = {
            "..####..", ".####...", "####....", "####....", "####....",
            "####....", ".####...", "..####.."
    };

    /**
     * Each run of consecutive '#' becomes a single fill: "..#####.." draws one rectangle from x+2
     * to x+7.
     */
    private static void bits(GuiGraphics g, int x, int y, String[] rows, int argb) {
        for (int ry = 0; ry < rows.length; ry++) {
            String s = rows[ry];
            for (int i = 0; i < s.length(); ) {
                if (s.charAt(i) != '#') { i++; continue; }
                int j = i;
                while (j < s.length() && s.charAt(j) == '#') j++;
                g.fill(x + i, y + ry, x + j, y + ry + 1, argb);
                i = j;
            }
        }
    }

    static void themeToggle(GuiGraphics g, int x, int y, boolean hover, int accent) {
        g.fill(x, y, x + TOGGLE, y + TOGGLE, hover ? Pal.neon(accent, 90)
                : Pal.neon(accent, 34));
        border(g, x, y, TOGGLE, TOGGLE, hover ? Pal.neon(accent, 230) : Pal.line());
        // The light theme shows the moon and the dark theme shows the sun.
        if (Pal.light()) {
            bits(g, x + 2, y + 2, MOON, 0xFF5C6BC0);
        } else {
            bits(g, x + 2, y + 2, SUN, 0xFFFFD54F);
        }
    }

    static void flipTheme() {
        Skin.setTheme(Skin.light() ? 0 : 1);
    }

    static void lineChart(GuiGraphics g, int x, int y, int w, int h, double[] v,
                          double min, double max, int accent, float t) {
        // A flat or inverted range is widened to one unit, so the divisions below never use zero.
        if (max - min < 1e-9) max = min + 1;
        int grid = Pal.light() ? 0x26000000 : 0x22FFFFFF;
        for (int k = 0; k <= 2; k++) g.fill(x, y + h * k / 2, x + w, y + h * k / 2 + 1, grid);
        // t reveals the chart from left to right, clamped to 0..1; no values draw no line.
        int upto = v.length == 0 ? 0 : (int) (w * Math.max(0f, Math.min(1f, t)));
        int prev = -1;
        for (int px = 0; px < upto; px++) {
            // Columns map proportionally onto samples: with w = 101 and 11 values, column 50 reads
            // index 5.
            int i0 = w > 1 && v.length > 1 ? (int) ((long) px * (v.length - 1) / (w - 1)) : 0;
            double val = v[Math.min(i0, v.length - 1)];
            double norm = (val - min) / (max - min);
            int py = y + h - (int) (Math.max(0, Math.min(1, norm)) * h);
            g.fillGradient(x + px, py, x + px + 1, y + h,
                    Fx.argb(95, accent), Fx.argb(0, accent));
            // The stroke spans from the previous column's y to this one's, so steep jumps stay
            // joined instead of leaving gaps.
            g.fill(x + px, prev < 0 ? py : Math.min(prev, py),
                    x + px + 1, Math.max(prev < 0 ? py + 1 : Math.max(prev, py) + 1, (prev < 0 ? py : Math.min(prev, py)) + 1),
                    Fx.argb(255, accent));
            prev = py;
        }
    }

    /**
     * Matches either the localized country name or the code, ignoring case, and returns null when
     * neither matches.
     */
    static String countryIdOf(String name) {
        if (name == null || name.isEmpty()) return null;
        for (String iso : new String[]{"eu", "usa", "ru"}) {
            if (name.equals(ClientData.countryName(iso)) || name.equalsIgnoreCase(iso)) {
                return iso;
            }
        }
        return null;
    }

    static BannerStore.Tex flagTex(String countryName) {
        String iso = countryIdOf(countryName);
        if (iso == null) return null;
        BannerStore.Tex tx = BannerStore.textureOf(iso);
        // Zero-sized textures are treated as missing.
        return tx != null && tx.w() > 0 && tx.h() > 0 ? tx : null;
    }

    static int flagWidth(BannerStore.Tex tx, int h) {
        int cap = h * 2;
        // Keeps the aspect ratio, clamped between 8 and twice the height: a 64×32 texture at h =
        // 10 gives 20.
        return Math.max(8, Math.min(cap, Math.round(tx.w() * (h / (float) tx.h()))));
    }

    static void flagDraw(GuiGraphics g, BannerStore.Tex tx, int x, int y, int w, int h) {
        // The whole texture is stretched into the box, and the border sits one pixel outside it.
        g.blit(tx.id(), x, y, w, h, 0, 0, tx.w(), tx.h(), tx.w(), tx.h());
        border(g, x - 1, y - 1, w + 2, h + 2, Pal.line());
    }
}
