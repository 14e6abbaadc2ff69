/*
 * Draws a square minimap around the player: terrain colours from TerrainCache are baked into one
 * dynamic texture, and town circles, markers, players and a heading arrow are drawn over it each
 * frame. render runs every HUD frame. It rescans terrain at most every two ticks and calls compose
 * only when settings, the border list, territory revision or terrain version change, or when the
 * snapped centre moves. The static built* fields record what the texture currently shows.
 * originX/originZ let every overlay map world coordinates to screen pixels consistently with the
 * baked image.
 */
package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;

final class MiniMap {
    /**
     * Dot colours for drawPlayers, chosen by relation 0 (own), 1 (ally) or anything else (foe).
     */
    private static final int C_OWN = 0x66FF8C, C_ALLY = 0x4FC3F7, C_FOE = 0xFF7043;
    /**
     * Radius in blocks around the player within which other players' names may be drawn.
     */
    private static final double NAME_RANGE = 48;
    private MiniMap() {}

    /**
     * A circular town border: r is the radius in blocks around centre x/z, and it applies only in
     * dimension dim.
     */
    record Border(String id, String name, int rgb, String dim, int x, int z, int r) {}

    /**
     * Expects exactly seven pipe-separated fields in record order, e.g.
     * "a|Town|16711680|minecraft:overworld|10|-20|50". Extra fields are ignored.
     */
    static Border parse(String line) {
        // A missing field (index out of bounds) or a non-integer number throws a RuntimeException,
        // and the line is rejected as null instead of stopping the whole list.
        try {
            String[] p = line.split("\\|");
            return new Border(p[0], p[1], Integer.parseInt(p[2]), p[3], Integer.parseInt(p[4]), Integer.parseInt(p[5]), Integer.parseInt(p[6]));
        } catch (RuntimeException e) { return null; }
    }

    /**
     * Returns the first border in list order that contains the point, so the earlier of two
     * overlapping circles wins.
     */
    static Border at(List<Border> list, String dim, double px, double pz) {
        for (Border b : list) {
            if (!b.dim().equals(dim)) continue;
            double dx = px - b.x(), dz = pz - b.z();
            // The edge counts as inside, e.g. dx=30, dz=40, r=50 gives 2500 <= 2500. r is widened
            // to double before squaring so large radii cannot overflow int.
            if (dx * dx + dz * dz <= (double) b.r() * b.r()) return b;
        }
        return null;
    }

    private static final ResourceLocation TEX_ID =
            ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "minimap_terrain");
    /**
     * Single texture shared by all frames; texSize is its current side length.
     */
    private static DynamicTexture tex;
    private static int texSize = 0;
    private static double originX, originZ;
    /**
     * The built* fields describe the parameters of the last successful compose and are compared in
     * render to decide whether to rebuild.
     */
    private static int builtSize = -1, builtScale = -1;
    private static String builtDim = "";
    private static long builtTick = Long.MIN_VALUE;
    private static long builtVersion = -1L;
    // границы сравниваем по идентичности списка
    private static List<Border> builtBorders = null;
    private static float builtOpacity = -1f;
    private static boolean builtShowBorders = false;
    private static long builtRev = -1L;
    private static long lastScanTick = Long.MIN_VALUE;
    // измерение, для которого заполнен кэш рельефа
    private static String dimKey = "";
    /**
     * Read as a Util.getMillis() timestamp; the zoom label shows for 1500 ms after it.
     */
    static long zoomShown = 0L;

    /**
     * Replaces the texture only when the requested side changes, re-registering it under the same
     * id. builtSize=-1 forces a compose because the new texture holds no terrain yet.
     */
    private static void ensureTexture(int s) {
        if (tex == null || texSize != s) {
            texSize = s;
            tex = new DynamicTexture(s, s, true);
            Minecraft.getInstance().getTextureManager().register(TEX_ID, tex);
            builtSize = -1;
        }
    }

    /**
     * Swaps the red and blue bytes of 0xRRGGBB and puts alpha on top, e.g. rgb 0x112233 with a=255
     * gives 0xFF332211, the channel order the image pixels are written in.
     */
    private static int pack(int rgb, int a) {
        return (a << 24) | ((rgb & 0xFF) << 16) | (rgb & 0x00FF00) | ((rgb >> 16) & 0xFF);
    }

    /** Пересобрать текстуру мини-карты. */
    private static void compose(Minecraft mc, int size, int scale, double cx, double cz,
                                float opacity, boolean showBorders, String dim) {
        ensureTexture(size);
        NativeImage img = tex.getPixels();
        if (img == null) return;
        // Opacity 0..1 becomes a 0..255 alpha; every per-pixel alpha below is a fraction of it.
        int baseA = Math.round(255f * opacity);

        List<Border> ring = new ArrayList<>();
        if (showBorders) for (Border b : ClientData.borders) if (b.dim().equals(dim)) ring.add(b);
        // разворачиваем в массивы для внутреннего цикла по пикселям
        int bn = ring.size();
        double[] bx = new double[bn], bz = new double[bn], br = new double[bn];
        int[] brgb = new int[bn];
        for (int i = 0; i < bn; i++) {
            Border b = ring.get(i); bx[i] = b.x(); bz[i] = b.z(); br[i] = b.r(); brgb[i] = b.rgb();
        }
        // Half-width in blocks of the painted circle outline, e.g. scale 2 gives 1.2, so a
        // radius-100 border paints distances 98.8..101.2.
        double band = Math.max(0.75, scale * 0.6);
        int[] prevRow = new int[size];
        // MIN_VALUE marks "no height known" for the sample to the north, which disables relief
        // shading for the pixel below it.
        Arrays.fill(prevRow, Integer.MIN_VALUE);
        // кэш последней колонки чанка: соседние пиксели обычно лежат в одном чанке
        TerrainCache.Col col = null; int lastCx = Integer.MIN_VALUE, lastCz = Integer.MIN_VALUE;

        int half = size / 2;
        // Each pixel samples one block every scale blocks, offset from the centre block by (x -
        // half) * scale.
        int bx0 = (int) Math.round(cx), bz0 = (int) Math.round(cz);
        // Row -1 lies one sample north of the image and is only read to prime prevRow, so the
        // first visible row also gets shading.
        for (int y = -1; y < size; y++) {
            int wz = bz0 + (y - half) * scale;
            for (int x = 0; x < size; x++) {
                int wx = bx0 + (x - half) * scale;
                // The arithmetic shift floors negative coordinates too, e.g. wx=-1 gives chunk -1,
                // and the chunk column is fetched again only when the chunk changes.
                int ccx = wx >> 4, ccz = wz >> 4;
                if (ccx != lastCx || ccz != lastCz) { lastCx = ccx; lastCz = ccz; col = TerrainCache.get(ccx, ccz); }
                int rgb = 0, height = Integer.MIN_VALUE;
                // Column data is 16x16 in z-major order: idx = localZ*16 + localX.
                if (col != null) { int idx = (wz & 15) << 4 | (wx & 15); rgb = col.rgb[idx]; height = col.y[idx]; }

                // An rgb of 0 means the block has no scanned colour.
                if (y < 0) { prevRow[x] = rgb == 0 ? Integer.MIN_VALUE : height; continue; }
                int outRgb, outA;
                // Unscanned blocks become a dark fill at 70% alpha and reset prevRow, so the next
                // row is not shaded against them.
                if (rgb == 0) {
                    outRgb = 0x10151D; outA = Math.round(baseA * 0.70f);
                    prevRow[x] = Integer.MIN_VALUE;
                } else {
                    int shade = 220;
                    int prev = prevRow[x];
                    // -32768 — высота неизвестна
                    if (height != TerrainCache.FLAT && prev != Integer.MIN_VALUE && prev != TerrainCache.FLAT)
                        shade = Math.max(165, Math.min(255, 220 + (int) (22f * (height - prev) / Math.max(1, scale / 2))));
                    // Each channel is scaled by shade/255, so 255 keeps the colour and 165 darkens
                    // it to about 65%.
                    outRgb = (((rgb >> 16) & 0xFF) * shade / 255) << 16
                            | (((rgb >> 8) & 0xFF) * shade / 255) << 8
                            | ((rgb & 0xFF) * shade / 255);
                    outA = baseA;
                    prevRow[x] = height;
                }
                // территории поверх рельефа
                TMap.Terr zone = showBorders && !TMap.terr.isEmpty() ? TMap.terrAt(Math.floorDiv(wx, TMap.cell), Math.floorDiv(wz, TMap.cell)) : null;
                if (zone != null) {
                    int cell = TMap.cell;
                    int cgx = Math.floorDiv(wx, cell), cgz = Math.floorDiv(wz, cell);
                    int rx = wx - cgx * cell, rz = wz - cgz * cell;
                    int edgeBand = Math.max(1, scale);
                    // A pixel is an edge when it lies within edgeBand blocks of a cell side whose
                    // neighbour cell holds a different territory object. Comparison is by
                    // reference.
                    boolean edge = (rx < edgeBand && TMap.terrAt(cgx - 1, cgz) != zone)
                            || (rx >= cell - edgeBand && TMap.terrAt(cgx + 1, cgz) != zone)
                            || (rz < edgeBand && TMap.terrAt(cgx, cgz - 1) != zone)
                            || (rz >= cell - edgeBand && TMap.terrAt(cgx, cgz + 1) != zone);
                    // Edges get a strong tint and near-opaque alpha; cell interiors get a faint
                    // wash. Math.max stops the overlay from lowering terrain alpha.
                    if (edge) { outRgb = TerrainCache.mix(outRgb, zone.rgb(), 170); outA = Math.max(outA, Math.round(baseA * 0.95f)); }
                    else      { outRgb = TerrainCache.mix(outRgb, zone.rgb(), 40);  outA = Math.max(outA, Math.round(baseA * 0.60f)); }
                } else if (bn > 0 && TMap.terr.isEmpty()) {
                    // круговые границы городов — только когда сетки территорий нет
                    double wxC = wx + scale * 0.5, wzC = wz + scale * 0.5;
                    for (int i = 0; i < bn; i++) {
                        double ddx = wxC - bx[i], ddz = wzC - bz[i];
                        double dd = ddx * ddx + ddz * ddz;
                        double inner = Math.max(0.0, br[i] - band), outer = br[i] + band;
                        // Overlapping circles are applied one after another, so later ones tint on
                        // top of earlier ones.
                        if (dd >= inner * inner && dd <= outer * outer) {
                            outRgb = TerrainCache.mix(outRgb, brgb[i], 165);
                            outA = Math.max(outA, Math.round(baseA * 0.95f));
                        } else if (dd < br[i] * br[i]) {
                            outRgb = TerrainCache.mix(outRgb, brgb[i], 36);
                            outA = Math.max(outA, Math.round(baseA * 0.60f));
                        }
                    }
                }
                img.setPixelRGBA(x, y, pack(outRgb, outA));
            }
        }
        // Pixels are only edited in memory until upload sends the finished image.
        tex.upload();
    }

    static void render(GuiGraphics g, DeltaTracker delta) {
        // The map is hidden while the tab overlay is shown; mode 0 disables it completely.
        if (TabOverlay.showing()) return;
        int mode = ClientConfig.mapMode();
        Minecraft mc = Minecraft.getInstance();
        if (mode == 0 || mc.player == null || mc.level == null || mc.options.hideGui) return;

        Font font = mc.font;
        boolean rightSide = ClientConfig.mapRight();
        int screenW = g.guiWidth(), screenH = g.guiHeight();
        // size is the side of the map square in GUI pixels and also the texture side, one texture
        // pixel per GUI pixel.
        int size = MapLayout.size(screenW, screenH, mode, ClientConfig.mapScale());

        int scale = Math.max(1, ClientConfig.mapZoom());
        int ox = MapLayout.x(screenW, size, rightSide), oy = MapLayout.y();

        double wxD = mc.player.getX(), wzD = mc.player.getZ();
        String dim = mc.level.dimension().location().toString();
        float opacity = (float) MapConfig.opacity();
        boolean showBorders = MapConfig.borders();
        long tick = mc.level.getGameTime();

        // смена измерения — кэш рельефа старого мира больше не нужен
        if (!dim.equals(dimKey)) {
            dimKey = dim;
            // Terrain sampled in the old dimension is dropped, and builtSize=-1 forces a fresh
            // compose.
            TerrainCache.clear();
            builtSize = -1;
        }
        // сканируем рельеф не чаще раза в 2 тика
        if (lastScanTick == Long.MIN_VALUE || tick < lastScanTick || tick - lastScanTick >= 2) {
            lastScanTick = tick;
            // The scan radius covers half the map plus eight pixels of margin, in blocks: size 128
            // at scale 2 gives (64+8)*2 = 144. A failed scan is skipped and retried on a later
            // tick.
            try { TerrainCache.update(mc, wxD, wzD, (size / 2.0 + 8) * scale, tick); }
            catch (RuntimeException ignored) {}
        }

        // привязываем центр к сетке сэмплирования
        double cx = (double) Math.floorDiv((long) Math.floor(wxD), (long) scale) * scale;
        double cz = (double) Math.floorDiv((long) Math.floor(wzD), (long) scale) * scale;

        // Settings, border-list or territory changes rebuild at once; movement or new terrain only
        // triggers a rebuild after two ticks have passed.
        boolean rebuild = builtSize != size || builtScale != scale || !builtDim.equals(dim)
                || builtBorders != ClientData.borders || builtOpacity != opacity
                || builtShowBorders != showBorders || builtRev != TMap.rev;
        boolean moved = cx != originX || cz != originZ || builtVersion != TerrainCache.version;
        // новый центр и параметры фиксируем только при успешной сборке текстуры,
        // иначе текстура и origin разойдутся
        if (rebuild || (moved && (tick - builtTick >= 2 || tick < builtTick))) {
            try {
                compose(mc, size, scale, cx, cz, opacity, showBorders, dim);
                originX = cx; originZ = cz;
                builtSize = size; builtScale = scale; builtDim = dim;
                builtBorders = ClientData.borders; builtOpacity = opacity; builtShowBorders = showBorders; builtRev = TMap.rev;
                builtVersion = TerrainCache.version;
                builtTick = tick;
            }
            catch (RuntimeException ignored) { builtTick = tick; }
        }

        String myNation = ClientData.profile == null ? "" : ClientData.profile.country();
        int frameRgb = 0xFFD54F;
        // The frame takes the colour of the border named after the player's country, or gold if
        // there is none.
        for (Border b : ClientData.borders) if (b.name().equals(myNation)) { frameRgb = b.rgb(); break; }
        // Frame alpha goes from 150 at opacity 0 to 220 at opacity 1.
        int frameA = (int) (150 + 70 * opacity);
        UiKit.border(g, ox - 1, oy - 1, size + 2, size + 2, Fx.argb(frameA, frameRgb));
        g.fill(ox, oy, ox + size, oy + size, Fx.argb((int) (255 * Math.min(0.94f, 0.35f + opacity * 0.6f)), 0x0B0F16));

        g.enableScissor(ox + 2, oy + 2, ox + size - 2, oy + size - 2);
        double midX = ox + size / 2, midZ = oy + size / 2;

        // The texture is only drawn when it was built for the current size, so a stale image is
        // never stretched.
        if (tex != null && builtSize == size) {
            RenderSystem.enableBlend();
            g.blit(TEX_ID, ox, oy, 0.0F, 0.0F, size, size, size, size);
        }
        // редкая сетка поверх рельефа
        for (int i = 1; i < 4; i++) {
            g.fill(ox + size * i / 4, oy + 2, ox + size * i / 4 + 1, oy + size - 2, 0x0AFFFFFF);
            g.fill(ox + 2, oy + size * i / 4, ox + size - 2, oy + size * i / 4 + 1, 0x0AFFFFFF);
        }

        List<String> near = new ArrayList<>();
        if (showBorders) for (Border b : ClientData.borders) {
            if (!b.dim().equals(dim)) continue;
            // World to screen: offset from the snapped origin divided by scale, measured from the
            // map centre.
            double sxC = midX + (b.x() - originX) / scale, szC = midZ + (b.z() - originZ) / scale;
            double sr = (double) b.r() / scale;
            // dd is the player's distance from the circle's edge, whether inside or outside it.
            double dd = Math.abs(Math.sqrt(Math.pow(wxD - b.x(), 2) + Math.pow(wzD - b.z(), 2)) - b.r());
            double maxBand = Math.max(6, 2.0 * scale);
            // The outline shows only when the player is within max(6, 2*scale) blocks of the edge.
            // prox runs from 1 at the edge to 0 at the limit, e.g. scale 4, dd 2 gives 0.75.
            if (dd <= maxBand) {
                float prox = (float) (1 - dd / maxBand);
                near.add(b.name());
                // двухслойная граница: тёмная обводка + цвет страны
                ring(g, sxC, szC, sr, 4, Fx.argb((int) (60 + 50 * prox), 0x000000), ox + 2, oy + 2, ox + size - 2, oy + size - 2);
                ring(g, sxC, szC, sr, 2, Fx.argb((int) (170 + 85 * prox), Fx.lerp(0xFF000000 | b.rgb(), 0xFFFFFFFF, 0.3f)), ox + 2, oy + 2, ox + size - 2, oy + size - 2);
            }
            boolean own = b.name().equals(myNation);
            if (sxC > ox && sxC < ox + size && szC > oy && szC < oy + size) {
                g.drawString(font, own ? "★" : "●", (int) sxC - 3, (int) szC - 4, Fx.argb(255, own ? 0xFFD54F : b.rgb()), true);
                // Labels appear in mode 2 for every town, and otherwise only for the player's own
                // town.
                if (mode == 2 || own) {
                    String lbl = own ? I18n.get("serveconomy_visual.map.own_city") : b.name();
                    g.drawString(font, lbl, (int) sxC - font.width(lbl) / 2, (int) szC + 5, 0xFFFFFFFF, true);
                }
            }
        }

        MapMarks.draw(g, ox, oy, size, midX, midZ, scale, originX, originZ, dim);
        MiniOverlay.draw(g, font, ox, oy, size, midX, midZ, scale, originX, originZ, dim);
        if (MapConfig.players()) drawPlayers(g, font, ox, oy, size, midX, midZ, scale, wxD, wzD, mode);

        double yaw = mc.player.getYRot();
        // The player sits up to one sample away from the map centre, because the origin is snapped
        // and the player is not.
        double sxP = midX + (wxD - originX) / scale, szP = midZ + (wzD - originZ) / scale;
        g.pose().pushPose();
        g.pose().translate(sxP, szP, 0);
        // Minecraft yaw 0 faces +Z, which points down on this map; adding 180 turns the
        // upward-drawn arrow to match.
        g.pose().mulPose(Axis.ZP.rotationDegrees((float) yaw + 180));
        // стрелка игрока: тёмная обводка + белая заливка
        g.fill(-2, -5, 3, 0, 0xFF000000);   // верх
        g.fill(-3, -1, 4, 4, 0xFF000000);   // низ
        g.fill(0, -4, 1, -3, 0xFFFFFFFF);
        g.fill(-1, -3, 2, -1, 0xFFFFFFFF);
        g.fill(-2, -1, 3, 2, 0xFFFFFFFF);
        g.fill(-2, 2, 3, 3, 0xFF42A5F5);    // хвост
        g.pose().popPose();

        g.drawString(font, "N", ox + size / 2 - 2, oy + 3, 0xFFB0BEC5, false);

        // индикатор зума виден 1.5 с после отметки zoomShown
        if (Util.getMillis() - zoomShown < 1500) {
            g.drawString(font, I18n.get("serveconomy_visual.map.zoom", scale), ox + 4, oy + size - 12, 0xFFFFFFFF, true);
        }
        g.disableScissor();

        Border here = at(ClientData.borders, dim, wxD, wzD);
        TMap.Terr tz = TMap.terr.isEmpty() ? null : TMap.terrAtBlock(wxD, wzD);
        // Priority: the territory under the player, then neutral when a grid exists and no circle
        // edge is near, then the names of nearby circle edges, then neutral outside every circle,
        // then the containing town.
        String where; int whereClr;
        if (tz != null) { where = tz.name(); whereClr = Fx.argb(255, tz.rgb()); }
        else if (!TMap.terr.isEmpty() && near.isEmpty()) { where = I18n.get("serveconomy_visual.map.neutral"); whereClr = 0xFFB0BEC5; }
        else if (!near.isEmpty()) { where = I18n.get("serveconomy_visual.map.border", String.join(" | ", near)); whereClr = 0xFFFFFFFF; }
        else if (here == null) { where = I18n.get("serveconomy_visual.map.neutral"); whereClr = 0xFFB0BEC5; }
        else { where = here.name(); whereClr = Fx.argb(255, here.rgb()); }

        // Text wider than size+40 is cut to size+34 pixels and marked with an ellipsis.
        if (font.width(where) > size + 40) where = font.plainSubstrByWidth(where, size + 34) + "…";
        g.drawString(font, where, rightSide ? ox + size - 2 - font.width(where) : ox + 2, oy + size + 4, whereClr, true);
        boolean redacted = mc.showOnlyReducedInfo();
        // The int casts truncate toward zero, so x=-3.7 shows as -3.
        String coordText = Coords.hidden() ? "Кв. " + Coords.label(wxD, wzD)
                : redacted ? I18n.get("serveconomy_visual.map.stream") : (int) wxD + ", " + (int) wzD;
        g.drawString(font, coordText, rightSide ? ox + size - 2 - font.width(coordText) : ox + 2, oy + size + 14,
                redacted && !Coords.hidden() ? 0xFFD35FE8 : 0xFF8A94A2, true);
    }

    private static final int MAX_NAMES = 6;

    /**
     * Dots outside a 3-4 pixel inset of the map square are skipped entirely, including their
     * names.
     */
    private static void drawPlayers(GuiGraphics g, Font font, int ox, int oy, int size, double midX, double midZ, int scale, double wxD, double wzD, int mode) {
        // имена — только у первых MAX_NAMES игроков в радиусе NAME_RANGE
        boolean names = MapConfig.names();
        int shownNames = 0;
        for (MapState.Dot d : MapState.dots) {
            double[] p = MapState.pos(d);
            int sxd = (int) Math.round(midX + (p[0] - originX) / scale), szd = (int) Math.round(midZ + (p[1] - originZ) / scale);
            if (sxd < ox + 3 || szd < oy + 3 || sxd > ox + size - 4 || szd > oy + size - 4) continue;
            int clr = 0xFF000000 | (d.rel() == 0 ? C_OWN : d.rel() == 1 ? C_ALLY : C_FOE);
            // Own and ally players get a square; every other relation gets a cross.
            if (d.rel() <= 1) {
                g.fill(sxd - 2, szd - 2, sxd + 3, szd + 3, 0xFF000000);
                g.fill(sxd - 1, szd - 1, sxd + 2, szd + 2, clr);
            } else {
                // чужой: крест в тёмной обводке — различим и без цвета
                g.fill(sxd - 3, szd - 1, sxd + 4, szd + 2, 0xFF000000);
                g.fill(sxd - 1, szd - 3, sxd + 2, szd + 4, 0xFF000000);
                g.fill(sxd - 2, szd, sxd + 3, szd + 1, clr);
                g.fill(sxd, szd - 2, sxd + 1, szd + 3, clr);
            }
            // The name cap counts in MapState.dots order, so only the first six dots within
            // NAME_RANGE blocks get labels.
            if (names && shownNames < MAX_NAMES && Math.hypot(p[0] - wxD, p[1] - wzD) <= NAME_RANGE) {
                shownNames++;
                g.pose().pushPose();
                g.pose().translate(sxd, szd + 4, 0);
                // Names are drawn at 75% size, centred 4 pixels below the dot.
                g.pose().scale(0.75f, 0.75f, 1.0f);
                g.drawString(font, d.name(), -font.width(d.name()) / 2, 0, clr, true);
                g.pose().popPose();
            }
        }
    }

    /**
     * Draws a circle outline row by row. Rows are clipped to the given bounds and padded by one
     * pixel, and circles under one pixel in radius are skipped.
     */
    static void ring(GuiGraphics g, double cx, double cz, double r, int thickness, int rgb, int minX, int minZ, int maxX, int maxZ) {
        if (r < 1) return;
        int z0 = (int) Math.max(minZ, Math.floor(cz - r) - 1), z1 = (int) Math.min(maxZ - 1, Math.ceil(cz + r) + 1);
        for (int z = z0; z <= z1; z++) {
            double dz0 = z - cz, dz1 = z + 1 - cz;
            if (dz1 < -r || dz0 > r) continue;
            // Half-widths of the circle at the row's top edge and bottom edge. The larger is the
            // outer extent and the smaller the inner extent of the row.
            double halfTop = Math.sqrt(Math.max(0, r * r - dz0 * dz0)), halfBottom = Math.sqrt(Math.max(0, r * r - dz1 * dz1));
            double outer = Math.max(halfTop, halfBottom), inner = Math.min(halfTop, halfBottom);
            // Each side's span reaches at least thickness pixels inward, and farther near the top
            // and bottom where the curve slopes steeply, so the outline has no gaps.
            span(g, cx - outer, Math.max(cx - inner, cx - outer + thickness), z, rgb, minX, maxX);
            span(g, Math.min(cx + inner, cx + outer - thickness), cx + outer, z, rgb, minX, maxX);
        }
    }

    private static void span(GuiGraphics g, double xa, double xb, int z, int rgb, int minX, int maxX) {
        // The span is widened to whole pixels by floor and ceil, then clamped to the bounds. An
        // empty result draws nothing.
        int x0 = (int) Math.max(minX, Math.floor(xa)), x1 = (int) Math.min(maxX, Math.ceil(xb));
        if (x0 < x1) g.fill(x0, z, x1, z + 1, rgb);
    }
}
