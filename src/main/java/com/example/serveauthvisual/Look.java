/*
 * Supplies ARGB colours for the auth screens. Each getter picks from a light or dark palette
 * according to light(), and lerp blends two colours for transitions.
 */
package com.example.serveauthvisual;

import java.lang.reflect.Method;

/**
 * Цвета экранов аутентификации. Светлая или тёмная тема определяется рефлексией
 * через ServEconomy Visual, если он установлен; без него используется тёмная.
 */
final class Look {
    private Look() {}

    static final int ACCENT = 0xFF42A5F5;
    static final int ACCENT2 = 0xFF90CAF9;

    private static Method lightMethod;
    private static boolean tried;

    /**
     * The reflective lookup runs only once, because tried stays true afterwards and a missing
     * class is never searched for again. Any failure to find or invoke the method falls back to
     * false, the dark palette.
     */
    static boolean light() {
        if (!tried) {
            tried = true;
            try {
                Class<?> api = Class.forName("com.example.serveconomyvisual.VisualApi");
                lightMethod = api.getMethod("light");
            } catch (LinkageError | ReflectiveOperationException ignored) {
                lightMethod = null;
            }
        }
        if (lightMethod == null) return false;
        try {
            return (boolean) lightMethod.invoke(null);
        } catch (RuntimeException | ReflectiveOperationException ignored) {
            return false;
        }
    }

    static int bgTop() { return light() ? 0xE8EAEFF5 : 0xE8141C28; }
    static int bgBottom() { return light() ? 0xE8D3DBE7 : 0xE80A0F17; }
    static int card() { return light() ? 0xF2F4F7FB : 0xEE10141C; }
    static int text() { return light() ? 0xFF1B2330 : 0xFFFFFFFF; }
    static int sub() { return light() ? 0xFF566070 : 0xFF9AA4B2; }
    static int ok() { return light() ? 0xFF2E7D32 : 0xFF81C784; }
    static int bad() { return light() ? 0xFFC62828 : 0xFFEF9A9A; }

    /** Плавный переход между цветами. */
    static int lerp(int c1, int c2, float p) {
        // Each RGB channel is interpolated linearly and alpha is forced to opaque, so both inputs'
        // alpha is dropped. For example, channels 0x00 and 0xFF at p = 0.5 give 127, because the
        // cast truncates 127.5.
        int r = (int) (((c1 >> 16) & 0xFF) * (1 - p) + ((c2 >> 16) & 0xFF) * p);
        int g = (int) (((c1 >> 8) & 0xFF) * (1 - p) + ((c2 >> 8) & 0xFF) * p);
        int b = (int) ((c1 & 0xFF) * (1 - p) + (c2 & 0xFF) * p);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
