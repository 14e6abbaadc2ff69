/*
 * Small colour, easing, rounded-rectangle and number-format helpers, all static and stateless
 * except money, which reads ClientData.
 */
package com.example.serveconomyvisual;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Motion and drawing primitives shared by the screens.
 */
final class Fx {
	private Fx() {
	}

	static int argb(int alpha, int rgb) {
		// Alpha is clamped to 0–255 and rgb is masked to 24 bits, so stray high bits never leak
		// into alpha.
		return Mth.clamp(alpha, 0, 255) << 24 | rgb & 0x00FF_FFFF;
	}

	static int lerp(int first, int second, float t) {
		float k = Mth.clamp(t, 0, 1);
		// Alpha is read with >>> so colours with the top bit set do not sign-extend. Each channel
		// is blended separately and truncated toward zero.
		int a = (int) Mth.lerp(k, first >>> 24 & 0xFF, second >>> 24 & 0xFF);
		int r = (int) Mth.lerp(k, first >> 16 & 0xFF, second >> 16 & 0xFF);
		int g = (int) Mth.lerp(k, first >> 8 & 0xFF, second >> 8 & 0xFF);
		int b = (int) Mth.lerp(k, first & 0xFF, second & 0xFF);
		return a << 24 | r << 16 | g << 8 | b;
	}

	static float easeOut(float t) {
		float k = Mth.clamp(t, 0, 1);
		// Cubic ease-out: 0.5 gives 0.875.
		return 1 - (1 - k) * (1 - k) * (1 - k);
	}

	static void round(GuiGraphics g, int x, int y, int w, int h, int radius, int color) {
		// The radius is capped at half the shorter side. The middle band is filled first, then the
		// top and bottom rows are inset along a circle.
		int r = Math.min(radius, Math.min(w, h) / 2);
		if (r <= 0) {
			g.fill(x, y, x + w, y + h, color);
			return;
		}
		g.fill(x, y + r, x + w, y + h - r, color);
		for (int row = 0; row < r; row++) {
			double dy = r - row - 0.5;
			// For r 4, row 0 has dy 3.5, and sqrt(3.75) rounds to 2, giving inset 2; row 3 gives
			// inset 0.
			int inset = r - (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
			g.fill(x + inset, y + row, x + w - inset, y + row + 1, color);
			g.fill(x + inset, y + h - row - 1, x + w - inset, y + h - row, color);
		}
	}

	static void roundBorder(GuiGraphics g, int x, int y, int w, int h, int radius, int border, int fill) {
		round(g, x, y, w, h, radius, border);
		// The fill is drawn one unit inside the border with radius one less, leaving a one-unit
		// ring.
		round(g, x + 1, y + 1, w - 2, h - 2, Math.max(0, radius - 1), fill);
	}

	static String money(long cents) {
		// 12345 cents at rate 1 becomes "123.45" followed by the symbol.
		return String.format(Locale.ROOT, "%.2f", cents / 100.0 * ClientData.rate) + " " + ClientData.sym;
	}

	static String compact(double value) {
		// 1,500,000 gives "1.5M", 12,345 gives "12k", 1,234 gives "1.2k", and negatives fall
		// through to two decimals.
		if (value >= 1_000_000) {
			return String.format(Locale.ROOT, "%.1fM", value / 1_000_000);
		}
		if (value >= 10_000) {
			return String.format(Locale.ROOT, "%.0fk", value / 1_000);
		}
		if (value >= 1_000) {
			return String.format(Locale.ROOT, "%.1fk", value / 1_000);
		}
		if (value >= 100) {
			return String.format(Locale.ROOT, "%.0f", value);
		}
		if (value >= 10) {
			return String.format(Locale.ROOT, "%.1f", value);
		}
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/** Red-to-green hue for a normalised quality value; 1 is green, 0 is red. */
	static int redToGreen(float normalized) {
		float k = Mth.clamp(normalized, 0, 1);
		// The hue runs from 0 at red to 0.33 at green, with fixed saturation and value and full
		// alpha.
		return Mth.hsvToRgb(0.33F * k, 0.75F, 0.95F) | 0xFF000000;
	}

	static int tpsColor(float tps) {
		// 8 TPS or less is red, 20 or more is green.
		return redToGreen((tps - 8F) / 12F);
	}

	static int msptColor(float mspt) {
		// 20 ms or less is green, 60 ms or more is red.
		return redToGreen(1F - (mspt - 20F) / 40F);
	}
}
