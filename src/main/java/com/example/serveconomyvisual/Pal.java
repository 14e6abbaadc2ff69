/*
 * Central colour table for the UI; every method returns an ARGB int for the current skin. High
 * contrast is checked first and wins over light mode, and dark is the fallback. Screens call these
 * on every draw, so a skin change takes effect on the next frame.
 */
package com.example.serveconomyvisual;

final class Pal {
    private Pal() {}

    static boolean light() { return Skin.light(); }
    static boolean hc() { return Skin.contrast(); }

    // Ячейка таблиц/списков; sel — выбранная.
    static int cell(boolean sel) {
        // Dark and light cells use translucent black, with the alpha in the top byte, so the
        // backdrop shows through.
        if (hc()) return sel ? 0xFF1E1E1E : 0xFF111111;           // высококонтраст: без полупрозрачности
        if (light()) return sel ? 0x3A000000 : 0x26000000;
        return sel ? 0x70000000 : 0x55000000;
    }
    static int windowTop(Theme t) {
        // In light mode the theme colour is passed to `Fx.lerp` with a fixed pale colour and a
        // factor of 0.9; dark mode uses the theme colour unchanged.
        return light() ? Fx.lerp(t.bgTop(), 0xFFEAEFF5, 0.9f) : t.bgTop();
    }
    static int windowBottom(Theme t) {
        return light() ? Fx.lerp(t.bgBottom(), 0xFFD3DBE7, 0.9f) : t.bgBottom();
    }
    // Заголовки
    static int title() {
        if (hc()) return 0xFFFFFFFF;
        if (light()) return 0xFF1B2330;
        return 0xFFFFFFFF;
    }
    // Второстепенный поясняющий текст
    static int hint() {
        if (hc()) return 0xFFB8B8B8;
        if (light()) return 0xFF566070;
        // Dark mode uses partly transparent white rather than a grey.
        return 0x66FFFFFF;
    }
    // Фон карточки
    static int card() {
        if (hc()) return 0xFF000000;
        if (light()) return 0xF2F4F7FB;
        return 0xE510141C;
    }
    // Основной текст
    static int text() {
        if (hc()) return 0xFFFFFFFF;
        if (light()) return 0xFF1B2330;
        return 0xFFFFFFFF;
    }
    // Приглушённый текст
    static int sub() {
        if (hc()) return 0xFFE0E0E0;
        if (light()) return 0xFF566070;
        return 0xFF9AA4B2;
    }
    // Текст внутри карточек
    static int body() {
        if (hc()) return 0xFFFFFFFF;
        if (light()) return 0xFF2B3544;
        return 0xFFDDDDDD;
    }
    /** Подложка трека. */
    static int track() {
        if (hc()) return 0x66FFFFFF;
        return light() ? 0x33000000 : 0x44000000;
    }

    static int flat() {
        if (hc()) return 0xFF000000;
        return light() ? 0xF5F3F6FA : 0xF00F131A;
    }
    static int flatAlt() {
        if (hc()) return 0xFF161616;
        return light() ? 0xFFE6EBF2 : 0xFF151B24;
    }
    // Линии-разделители
    static int line() {
        if (hc()) return 0xFFFFFFFF;
        return light() ? 0xFFB9C3D1 : 0xFF2B3544;
    }
    // Затемнение под модальными окнами
    static int dim() {
        if (hc()) return 0xB0000000;
        if (light()) return 0x70202830;
        return 0x90080A0E;
    }
    /** Цвет rgb с альфой a. */
    static int neon(int rgb, int a) { return Fx.argb(a, rgb); }
    /** Тёмный текст поверх акцентного цвета. */
    static int onAccent() { return 0xFF0B0E13; }
    /**
     * These four are the colours the notification list uses for the page background and its rows.
     */
    static int screenBg()  { return hc() ? 0xFF000000 : light() ? 0xE8E9EEF4 : 0xE00B1016; }  // фон окна
    static int row()       { return hc() ? 0xFF101010 : light() ? 0xFFE4E9F0 : 0xFF141A22; }  // строка списка
    static int rowHover()  { return hc() ? 0xFF2A2A2A : light() ? 0xFFD3DBE7 : 0xFF1E2733; }  // hover строки
    static int rowSel()    { return hc() ? 0xFF003B44 : light() ? 0xFFBFE0EA : 0xFF1E3A4A; }  // выбор строки
    /**
     * Here the parameter `accent` is the accent RGB, while `light()` is still the skin check. The
     * accent is made opaque and, in light mode, passed to `Fx.lerp` with a dark colour and factor
     * 0.55 so the text stays readable on pale backgrounds.
     */
    static int accentText(int accent) {
        return light() ? Fx.lerp(0xFF000000 | accent, 0xFF202830, 0.55f)
                : 0xFF000000 | accent;
    }
    static int focusRing() {
        if (hc()) return 0xFFFFFF00;
        return light() ? 0xE61B2330 : 0xC8FFFFFF;
    }
}
