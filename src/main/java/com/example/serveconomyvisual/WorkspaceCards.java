/*
 * Lays workspace cards out as a grid: one column below 440 px, otherwise two, with 76 px per row.
 * Only cards that fit wholly between TOP and height-BOTTOM are returned. Each rectangle holds x,
 * y, width, a fixed height of 68 and the accent color.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;

/** Shared card geometry for workspace pages. */
final class WorkspaceCards {
    static final int TOP = 62, STEP = 76, BOTTOM = 42;

    record Page(int columns, int cardWidth, int scroll, int maxScroll, List<int[]> rectangles) { }

    /** Lays cards out in one or two columns and returns the clamped scroll range with the visible cards. */
    static Page layout(List<Integer> accents, int width, int height, int requestedScroll) {
        // For a width of 500 this gives 2 columns of (500 - 28 - 8) / 2 = 232 px.
        int columns = width >= 440 ? 2 : 1, gap = 8, outer = 12, cardWidth = (width - 28 - gap * (columns - 1)) / columns;
        // rows rounds up, so 5 cards in 2 columns take 3 rows, or 228 px.
        int rows = (accents.size() + columns - 1) / columns, maxScroll = Math.max(0, rows * STEP - (height - TOP - BOTTOM));
        int scroll = Math.clamp(requestedScroll, 0, maxScroll);
        List<int[]> visible = new ArrayList<>();
        for (int i = 0; i < accents.size(); i++) {
            int y = TOP + i / columns * STEP - scroll;
            // Partly visible cards are dropped, not clipped.
            if (y < TOP || y + STEP - 8 > height - BOTTOM) continue;
            visible.add(new int[] {outer + i % columns * (cardWidth + gap), y, cardWidth, 68, accents.get(i)});
        }
        return new Page(columns, cardWidth, scroll, maxScroll, visible);
    }
}
