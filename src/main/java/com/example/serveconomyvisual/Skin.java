/*
 * Stores the user's look settings (theme, accent colour, text scale) and draws text at the chosen
 * scale. Each setting is read once from Palette.pref into a static field and then held there. The
 * setters and cycle methods update that field and write it back with Palette.setPref. Screens call
 * ds() instead of drawString so that labels follow the current text scale.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

/**
 * Ручная настройка внешнего вида: тема (тёмная / светлая / контрастная),
 * цвет интерфейса, масштаб шрифта. Сохраняется через Palette.setPref.
 * Масштаб текста применяется сразу (через ds()).
 */
final class Skin {

    /** index 0 = auto (цвет, переданный вызывающим), 1..N = явный цвет. */
    static final String[] ACCENTS = {"auto", "cyan", "green", "amber", "red", "violet"};
    static final String[] ACCENT_NAMES = {
            "По разделу", "Бирюзовый", "Зелёный", "Янтарный", "Красный", "Фиолетовый"
    };
    /** Явные цвета (RGB), по индексам ACCENTS. */
    private static final int[] ACCENT_RGB = {
            0x000000, // auto — не используется
            0x26C6DA, // cyan
            0x66BB6A, // green
            0xFFB300, // amber
            0xEF5350, // red
            0x9575CD, // violet
    };
    static final String[] THEMES = {"dark", "light", "contrast"};
    static final String[] THEME_NAMES = {"Тёмная", "Светлая", "Контрастная"};
    /** Множители масштаба шрифта. */
    static final float[] SCALES = {0.85f, 1.0f, 1.15f, 1.3f};

    /**
     * Null here means the setting is not loaded yet, and the first call to mode() or accentIndex()
     * reads it from preferences.
     */
    private static String theme;
    private static String accent;
    /**
     * A negative value means not loaded; textScale() replaces it on first use.
     */
    private static float tscale = -1f;

    private Skin() {}

    /**
     * Returns -1 when key is absent, so callers can tell an unknown stored value from a known one.
     */
    private static int idx(String[] names, String key) {
        for (int i = 0; i < names.length; i++) if (names[i].equals(key)) return i;
        return -1;
    }

    static int mode() {
        if (theme == null) {
            String s = Palette.pref("theme", "");
            // An unknown or empty stored theme falls back to the light or dark choice from
            // ClientConfig, and is not written back to preferences.
            theme = idx(THEMES, s) >= 0 ? s : (ClientConfig.light() ? "light" : "dark");
        }
        // The Math.max(0, …) guard maps any theme not found to 0 (dark).
        return Math.max(0, idx(THEMES, theme));
    }

    static boolean light() {
        return mode() == 1;
    }

    static boolean contrast() {
        return mode() == 2;
    }

    static void setTheme(int index) {
        // floorMod wraps in both directions: from contrast (2), cycleTheme passes 3 and gets dark
        // (0), and an index of -1 gives 2.
        theme = THEMES[Math.floorMod(index, THEMES.length)];
        Palette.setPref("theme", theme);
    }

    static void cycleTheme() {
        setTheme(mode() + 1);
    }

    static int accentIndex() {
        if (accent == null) {
            String s = Palette.pref("accent", "auto");
            accent = idx(ACCENTS, s) >= 0 ? s : "auto";
        }
        return Math.max(0, idx(ACCENTS, accent));
    }

    static void setAccent(int index) {
        accent = ACCENTS[Math.floorMod(index, ACCENTS.length)];
        Palette.setPref("accent", accent);
    }

    static void cycleAccent() {
        setAccent(accentIndex() + 1);
    }

    /** Акцентный цвет: выбранный пользователем либо переданный, если выбран auto. */
    static int acc(int autoColor) {
        int i = accentIndex();
        // Index 0 returns the caller's colour unchanged; for example, index 3 returns
        // ACCENT_RGB[3], 0xFFB300.
        return i == 0 ? autoColor : ACCENT_RGB[i];
    }

    static float textScale() {
        if (tscale < 0) {
            try {
                // The stored value is clamped to 0.8–1.4, so "2" becomes 1.4, and unparsable text
                // falls back to 1.
                tscale = Math.max(0.8f, Math.min(1.4f,
                        Float.parseFloat(Palette.pref("tscale", "1"))));
            } catch (NumberFormatException e) {
                tscale = 1f;
            }
        }
        return tscale;
    }

    static void cycleTextScale() {
        int i = 0;
        for (int k = 0; k < SCALES.length; k++) {
            // The loop keeps the last SCALES entry within 0.01 of the current scale. If none
            // matches (say 1.4 after clamping), i stays 0 and the next scale is 1.0. From 1.3, i=3
            // and (3+1)%4 gives 0.85.
            if (Math.abs(SCALES[k] - textScale()) < 0.01f) i = k;
        }
        tscale = SCALES[(i + 1) % SCALES.length];
        Palette.setPref("tscale", Float.toString(tscale));
    }

    /** Масштабированная отрисовка строки (используют экраны для подписей). */
    public static int ds(GuiGraphics g, Font font, String s, int x, int y, int color, boolean shadow) {
        float scale = textScale();
        // At about 1.0 the text is drawn directly and drawString's own return value is passed
        // through.
        if (Math.abs(scale - 1f) < 0.01f) return g.drawString(font, s, x, y, color, shadow);
        // The translate comes before the scale, so the text starts at (x, y) and only its size
        // changes. popPose restores the matrix for later drawing. The returned end x is the scaled
        // width: a 100-px string at 1.15 returns x+115.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, s, 0, 0, color, shadow);
        g.pose().popPose();
        return x + Math.round(font.width(s) * scale);
    }

    /**
     * The same as the String overload, for pre-formatted text.
     */
    public static int ds(GuiGraphics g, Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) {
        float scale = textScale();
        if (Math.abs(scale - 1f) < 0.01f) return g.drawString(font, s, x, y, color, shadow);
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, s, 0, 0, color, shadow);
        g.pose().popPose();
        return x + Math.round(font.width(s) * scale);
    }
}
