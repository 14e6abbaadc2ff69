/*
 * Draws and handles a horizontal value slider. It reads its value through a supplier and writes it
 * through a consumer, so the value is stored outside the slider. The owning screen sets x, y, w
 * and visible, and passes mouse events in; a drag runs from mouseClicked through mouseDragged to
 * mouseReleased, which fires onRelease.
 */
package com.example.serveconomyvisual;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** Ползунок настроек для HUD-экранов. */
final class Ui3Slider {

    final String label;
    final double min, max;
    final int rgb;
    private final DoubleSupplier get;
    private final DoubleConsumer set;
    private final DoubleFunction<String> fmt;
    int x, y, w;
    boolean visible = true;
    /**
     * True from a left click on the slider until mouseReleased; while it is set, drags update the
     * value even when the pointer is outside the slider.
     */
    boolean dragging;

    /** Вызывается при отпускании ползунка. */
    Runnable onRelease = () -> {};

    /**
     * Row height: the label text on top and the 4-pixel track at y + 11.
     */
    static final int H = 16;

    Ui3Slider(String label, double min, double max, int rgb, DoubleSupplier get, DoubleConsumer set,
              DoubleFunction<String> fmt) {
        this.label = label;
        this.min = min;
        this.max = max;
        this.rgb = rgb;
        this.get = get;
        this.set = set;
        this.fmt = fmt;
    }

    boolean hit(double mx, double my) {
        return visible && mx >= x && mx < x + w && my >= y && my < y + H;
    }

    void render(GuiGraphics g, Font f, int mx, int my) {
        if (!visible) return;
        boolean hot = dragging || hit(mx, my);
        // The value is clamped for drawing only; the stored value is left as it is.
        double v = Mth.clamp(get.getAsDouble(), min, max);
        String val = fmt.apply(v);
        g.drawString(f, UiKit.fit(f, label, w - f.width(val) - 8), x, y,
                     hot ? Pal.text() : Pal.sub(), false);
        g.drawString(f, val, x + w - f.width(val), y, Pal.text(), false);
        int ty = y + 11;
        g.fill(x, ty, x + w, ty + 4, Pal.track());
        // Fill width is proportional to the value, e.g. w = 200 and v = 0.35 on 0..1 give 70
        // pixels.
        int fw = (int) Math.round(w * (v - min) / (max - min));
        if (fw > 0) g.fill(x, ty, x + fw, ty + 4, Pal.neon(rgb, hot ? 0xFF : 0xD2));
        int hx = x + Mth.clamp(fw, 0, w);
        g.fill(hx - 1, ty - 2, hx + 2, ty + 6, hot ? 0xFFFFFFFF : Pal.neon(rgb, 0xFF));
    }

    boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && hit(mx, my)) {
            dragging = true;
            apply(mx);
            return true;
        }
        return false;
    }

    boolean mouseDragged(double mx) {
        if (!dragging) return false;
        apply(mx);
        return true;
    }

    boolean mouseReleased() {
        if (!dragging) return false;
        dragging = false;
        onRelease.run();
        return true;
    }

    private void apply(double mx) {
        // Math.max(1, w) avoids dividing by zero; example: x = 10, w = 200, mx = 80 gives k =
        // 0.35, stored as 0.35 after rounding to two decimals.
        double k = Mth.clamp((mx - x) / Math.max(1, w), 0, 1);
        set.accept(Math.round((min + k * (max - min)) * 100.0) / 100.0);
    }
}
