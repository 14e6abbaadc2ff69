/*
 * Computes pixel placement for the minimap, the badge sharing its corner and the player radial
 * from the viewport size, the mode, the scale and the dragged vertical offset, and keeps no state
 * of its own. size gives the map side, x and y give its corner, and bottom adds the text row.
 * profileY and rightTop use bottom to push later elements below the map when they share its side.
 */
package com.example.serveconomyvisual;

/**
 * Pure geometry for the top-row widgets: the minimap, the badge stacked in the same corner and the player radial.
 * Placement depends only on the arguments and on the dragged vertical offset {@link MapConfig#offsetY()}.
 */
final class MapLayout {
    /** Edge margin, px. */
    static final int M = 6;
    /** Height reserved for the text row under a top element. */
    static final int TEXT_H = 24;

    private MapLayout() {}

    /**
     * Side of the square minimap for this viewport, mode and size scale; 0 when the map is off.
     */
    static int size(int gw, int gh, int mode, double scale) {
        // A size of 0 makes bottom return 0, and profileY and rightTop then skip their push-down.
        if (mode == 0) return 0;
        // Example: a 1920x1080 viewport in mode 1 at scale 1 gives 1080 * 0.24 = 259, clamped to
        // 128. The viewport cap is min(1908, 964 - offset), so 128 stands unless the offset passes
        // 836.
        int shortSide = Math.min(gw, gh);
        // standard: 24% of the short side, 64..128; detailed (mode 2): 40%, 96..200.
        int auto = mode == 2
                ? clamp((int) Math.round(shortSide * 0.40 * scale), 96, 200)
                : clamp((int) Math.round(shortSide * 0.24 * scale), 64, 128);
        // Cap to the viewport, leaving room for the margins, the offset, the text row and 80px below; never under 32.
        return Math.max(32, Math.min(auto, Math.min(gw - M * 2, gh - M * 2 - MapConfig.offsetY() - TEXT_H - 80)));
    }

    /** Left edge for a minimap or badge whose OUTER width is {@code outerW}. */
    static int x(int gw, int outerW, boolean right) {
        return right ? gw - M - outerW : M;
    }

    /**
     * Top edge of the whole column — minimap and badge — shifted by the dragged offset.
     */
    static int y() {
        return M + MapConfig.offsetY();
    }

    /** Bottom edge of an element whose top is {@link #y()} and whose height is {@code outerH}, text row included. */
    static int bottom(int outerH) {
        // A non-positive height returns 0 instead of a bottom edge, so a missing element reserves
        // no space.
        return outerH <= 0 ? 0 : y() + outerH + TEXT_H;
    }

    /**
     * Top edge for the radial on the left rail of a column {@code total} tall: centered, kept below a left-side
     * minimap, then clamped into {@code [2, total - h - 2]}.
     */
    static int profileY(int total, int h, int minimapH, boolean rightMinimap) {
        // Example: total 300, h 100 and a left map of 128 at offset 0 start at 100. The map bottom
        // is 6 + 128 + 24 = 158, plus 6 gives 164, and clamping to [2, 198] keeps 164.
        int y = (total - h) / 2;
        if (!rightMinimap && minimapH > 0) y = Math.max(y, bottom(minimapH) + M);
        // The lower bound of 2 is applied last, so when total - h - 2 is below 2 the result is 2.
        return Math.max(2, Math.min(y, total - h - 2));
    }

    /** Top edge for the RIGHT-rail column, stacked under the minimap when it sits in the same corner. */
    static int rightTop(int base, int minimapH, boolean rightMinimap) {
        // Only a right-corner map pushes this column down, by the same bottom + M rule that
        // profileY uses on the left.
        return rightMinimap && minimapH > 0 ? Math.max(base, bottom(minimapH) + M) : base;
    }

    /** Clamps {@code value} into {@code [lo, hi]}; {@code lo} wins if the bounds cross. */
    static int clamp(int value, int lo, int hi) {
        return Math.max(lo, Math.min(hi, value));
    }
}
