/*
 * Draws territory cells, order rings and ping markers over a minimap whose top-left corner is
 * (mx,my). The map's world centre (wcx,wcz) lands on screen point (cx,cz), and every point is
 * placed at scale blocks per pixel. For territories, rebuild first rasterises every TMap.terr cell
 * set into the shared static grid for the visible window. draw then fills each coloured cell and
 * outlines it only where the neighbouring colour differs. Orders and pings are projected the same
 * way every frame and blink on a 400 ms clock.
 */
package com.example.serveconomyvisual;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Территории поверх мини-карты: полупрозрачная «кожа» каждой
 * оккупированной ячейки своим цветом + рамка по контуру, плюс пульсирующие
 * круги активных приказов и вспышки пингов. Раскладка видимой области
 * кэшируется по версии карты, масштабу и размеру.
 */
final class MiniOverlay {

    private MiniOverlay() {}

    // кэш раскладки видимой области: клетка territory-cell -> цвет (-1 — пусто)
    private static int[] grid = new int[0];
    /**
     * gn is the grid's side length, and gcx0/gcz0 are the cell coordinates of grid index 0. gver,
     * gscale and gsize record the map version, scale and size the grid was built for, and their -1
     * start values force the first rebuild.
     */
    private static int gn, gcx0, gcz0, gver = -1, gscale = -1, gsize = -1;

    /**
     * Rebuilds only when the window origin, side length, map version, scale or size has changed.
     * Example: size 128, scale 2, cell 16 and wcx 0 give half 128, n = ceil(256/16)+3 = 19 and cx0
     * = floor(-128/16)-1 = -9, so cells -9..9 are covered with margin on each side.
     */
    private static void rebuild(double wcx, double wcz, int size, int scale) {
        // The cell size is floored at 8 blocks, so a zero or tiny TMap.cell cannot blow up n or
        // divide by zero.
        int cell = Math.max(8, TMap.cell);
        double half = size * (double) scale / 2.0;
        int n = (int) Math.ceil(size * (double) scale / cell) + 3;
        int cx0 = (int) Math.floor((wcx - half) / cell) - 1;
        int cz0 = (int) Math.floor((wcz - half) / cell) - 1;
        if (n == gn && cx0 == gcx0 && cz0 == gcz0
                && gver == TMap.version && gscale == scale && gsize == size) return;
        // The array is reallocated only when n changes; otherwise it is reused and cleared to -1.
        if (grid.length != n * n) grid = new int[n * n];
        Arrays.fill(grid, -1);
        // Territories are tested in list order, so where cell sets overlap, the later territory's
        // colour wins. The cost is n*n lookups per territory.
        for (TMap.Terr tr : TMap.terr) {
            for (int i = 0; i < n; i++)
                for (int j = 0; j < n; j++)
                    if (tr.cells().contains(TMap.key(cx0 + i, cz0 + j)))
                        grid[j * n + i] = tr.rgb();
        }
        gn = n; gcx0 = cx0; gcz0 = cz0;
        gver = TMap.version; gscale = scale; gsize = size;
    }

    /**
     * Matches Russian or English prefixes after upper-casing, so "attack" becomes "ATTACK" and
     * matches "ATT". A null type gets the same colour as pings, and an unmatched type gets the
     * final default.
     */
    private static int typeRgb(String type) {
        if (type == null) return 0xFFD54F;
        String u = type.toUpperCase(Locale.ROOT);
        if (u.startsWith("АТАК") || u.startsWith("ATT")) return 0xFF5252;
        if (u.startsWith("ЗАЩ") || u.startsWith("DEF")) return 0x4FC3F7;
        if (u.startsWith("РАЗВ") || u.startsWith("REC") || u.startsWith("SCO")) return 0xB388FF;
        if (u.startsWith("ОГОН") || u.startsWith("FIRE")) return 0xFF9100;
        if (u.startsWith("ОТСТ") || u.startsWith("RET")) return 0xBDBDBD;
        return 0x66FF8C;
    }

    static void draw(GuiGraphics g, Font f, int mx, int my, int size,
                     double cx, double cz, int scale, double wcx, double wcz, String dim) {
        // Nothing is drawn outside the overworld or when the overlay option is off.
        if (!MapConfig.overlay() || !"minecraft:overworld".equals(dim)) return;
        int cell = Math.max(8, TMap.cell);
        // ---- территории: полупрозрачные ячейки + рамка контура ----
        if (!TMap.terr.isEmpty() && MapConfig.borders()) {
            rebuild(wcx, wcz, size, scale);
            // cs is a cell's width in pixels; with cell 16 and scale 2 it is 8. Taking the ceil
            // keeps fractional widths from leaving gaps between cells.
            double cs = cell / (double) scale;
            for (int i = 0; i < gn; i++) {
                for (int j = 0; j < gn; j++) {
                    int rgb = grid[j * gn + i];
                    if (rgb < 0) continue;
                    double wx = (double) (gcx0 + i) * cell, wz = (double) (gcz0 + j) * cell;
                    int x0 = (int) Math.floor(cx + (wx - wcx) / scale);
                    int y0 = (int) Math.floor(cz + (wz - wcz) / scale);
                    int x1 = x0 + (int) Math.ceil(cs), y1 = y0 + (int) Math.ceil(cs);
                    g.fill(x0, y0, x1, y1, Fx.argb(46, rgb));
                    // рамка только по контуру
                    int rim = Fx.argb(200, rgb);
                    // Each edge gets a 1-pixel rim when it lies on the grid border or when the
                    // neighbour holds another colour, including -1. Adjacent cells of one
                    // territory therefore share a single outline.
                    if (i == 0 || grid[j * gn + i - 1] != rgb) g.fill(x0, y0, x0 + 1, y1, rim);
                    if (i == gn - 1 || grid[j * gn + i + 1] != rgb) g.fill(x1 - 1, y0, x1, y1, rim);
                    if (j == 0 || grid[(j - 1) * gn + i] != rgb) g.fill(x0, y0, x1, y0 + 1, rim);
                    if (j == gn - 1 || grid[(j + 1) * gn + i] != rgb) g.fill(x0, y1 - 1, x1, y1, rim);
                }
            }
        }
        long now = System.currentTimeMillis();
        // bright flips every 400 ms and drives the ring width, ring alpha and ping alpha.
        boolean bright = (now / 400L) % 2 == 0;
        // ---- приказы: пульсирующий круг ----
        for (TMap.Order o : TMap.orders) {
            double px = cx + (o.x() - wcx) / scale;
            double pz = cz + (o.z() - wcz) / scale;
            // The radius never drops below 3 pixels, so small orders stay visible at coarse
            // scales.
            double pr = Math.max(3, o.r() / (double) scale);
            int rgb = typeRgb(o.type());
            MiniMap.ring(g, px, pz, pr, bright ? 2 : 1, Fx.argb(bright ? 230 : 150, rgb),
                    mx + 2, my + 2, mx + size - 2, my + size - 2);
            // The dot and label appear only when the centre is more than 4 pixels inside the map,
            // while the ring is clipped to the map bounds inset by 2.
            if (px > mx + 4 && px < mx + size - 4 && pz > my + 4 && pz < my + size - 4) {
                // маленькая точка + подпись со стабильным цветом
                g.fill((int) px - 1, (int) pz - 1, (int) px + 2, (int) pz + 2, Fx.argb(255, rgb));
                String t = o.type() == null ? "" : o.type();
                g.pose().pushPose();
                // The label is centred under the dot in the 0.75-scaled space. push/pop keeps this
                // transform from leaking into later drawing.
                g.pose().translate(px, pz + 4, 0);
                g.pose().scale(0.75f, 0.75f, 1f);
                g.drawString(f, t, -f.width(t) / 2, 0, Fx.argb(255, rgb), true);
                g.pose().popPose();
            }
        }
        // ---- пинги: короткая пульсирующая вспышка ----
        for (TMap.Ping p : TMap.pings) {
            // Expired pings are skipped but remain in TMap.pings.
            if (p.until() < now) continue;
            int px = (int) Math.round(cx + (p.x() - wcx) / scale);
            int pz = (int) Math.round(cz + (p.z() - wcz) / scale);
            // The 7-pixel marker spans px-3..px+3, which is why the right and bottom limits use
            // size-5 to keep it inside the frame.
            if (px < mx + 4 || pz < my + 4 || px > mx + size - 5 || pz > my + size - 5) continue;
            int a = bright ? 255 : 160;
            g.fill(px - 3, pz - 3, px + 4, pz + 4, 0xFF000000);
            g.fill(px - 2, pz - 2, px + 3, pz + 3, Fx.argb(a, 0xFFD54F));
        }
    }
}
