/*
 * Keeps a per-chunk cache of map colours and surface heights around the player. update picks
 * loaded chunks in range that are missing or stale, orders missing ones first and nearest first,
 * and scans only a few per call under a time budget. scan walks each column downward to find
 * ground, water depth or another fluid. Each pass that scans something and each clear bumps
 * version so readers can tell the cache changed, and evict keeps the map bounded. MAP, POS and
 * version are static and shared by every call.
 */
package com.example.serveconomyvisual;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/**
 * Клиентский кэш цветов карты по чанкам. Каждая колонка хранит цвет
 * поверхности (вода тонируется по глубине, на мелководье просвечивает дно)
 * и высоту поверхности для 3D. Сканирует не более {@value #MAX_PER_PASS}
 * чанков за проход и в пределах бюджета времени.
 */
final class TerrainCache {
    private TerrainCache() {
    }

    /**
     * Height value for columns with no relief: water, other fluids and columns without data.
     */
    static final short FLAT = Short.MIN_VALUE;

    /**
     * A chunk last scanned this many ticks ago or more is rescanned.
     */
    private static final long STALE_TICKS = 600;
    private static final int MAX_PER_PASS = 6;
    /**
     * The time limit is checked only after the first scan, so a pass with candidates always scans
     * at least one chunk.
     */
    private static final long BUDGET_NANOS = 2_500_000L;

    /** Один чанк 16×16: цвет колонки плюс высота — для 3D. */
    static final class Col {
        /**
         * Indexed as (z << 4) | x with local coordinates 0..15.
         */
        final int[] rgb = new int[256]; // готовый ARGB, 0 = нет данных
        final short[] y = new short[256]; // высота поверхности; FLAT = гладко
        /**
         * Pass tick of the last scan, compared against STALE_TICKS.
         */
        long tick;
        int refY; // высота игрока на момент скана — чтобы в пещерном измерении пересканировать
    }

    private static final Long2ObjectOpenHashMap<Col> MAP = new Long2ObjectOpenHashMap<>();

    /**
     * Puts cx in the high 32 bits and cz in the low 32; masking keeps a negative cz from
     * sign-extending over cx, so cx 1, cz −1 gives 0x00000001FFFFFFFF, which evict splits back
     * with k >> 32 and (int) k.
     */
    static long key(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    static Col get(int cx, int cz) {
        return MAP.get(key(cx, cz));
    }

    /** Растёт при каждом изменении кэша. */
    static long version = 0;

    static void clear() {
        MAP.clear();
        version++;
    }

    /**
     * Сканирует ближайшие загруженные чанки, которых нет в кэше или которые
     * устарели, в радиусе {@code range} блоков (не больше {@value #MAX_PER_PASS}
     * за проход, под бюджет времени). Новые чанки идут раньше устаревших.
     */
    static void update(Minecraft mc, double px, double pz, double range, long tick) {
        Level level = mc.level;
        if (level == null || mc.player == null) return;
        // Floor followed by an arithmetic shift is floor division by 16, so px −0.5 falls in chunk
        // −1, not 0.
        int pcx = (int) Math.floor(px) >> 4;
        int pcz = (int) Math.floor(pz) >> 4;
        int render = Math.max(2, mc.options.getEffectiveRenderDistance()) + 1;
        // The smaller of render distance + 1 and ceil(range / 16) + 1; range 100 with render
        // distance 12 gives min(13, 8) = 8.
        int rad = (int) Math.min(render, Math.ceil(range / 16.0) + 1);
        boolean cave = level.dimensionType().hasCeiling();
        int py = (int) mc.player.getY();

        List<Cand> cands = null;
        for (int cz = pcz - rad; cz <= pcz + rad; cz++) {
            for (int cx = pcx - rad; cx <= pcx + rad; cx++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                Col have = MAP.get(key(cx, cz));
                long d2 = (long) (cx - pcx) * (cx - pcx) + (long) (cz - pcz) * (cz - pcz);
                long score;
                // New chunks score by squared chunk distance, while stale ones add 2^20, far above
                // any reachable squared distance, so every new chunk sorts before every stale one.
                if (have == null) {
                    score = d2;
                } else if (tick < have.tick || tick - have.tick >= STALE_TICKS // давно не трогали
                        || (cave && Math.abs(have.refY - py) > 6)) { // сменился уровень игрока
                    score = (1L << 20) + d2; // пересканировать, но после новых
                } else {
                    continue; // свежее и от того же уровня
                }
                if (cands == null) cands = new ArrayList<>();
                cands.add(new Cand(cx, cz, score));
            }
        }
        if (cands == null) return;
        cands.sort(Comparator.comparingLong(Cand::score));

        long t0 = System.nanoTime();
        int done = 0;
        for (Cand cand : cands) {
            if (done >= MAX_PER_PASS || (done > 0 && System.nanoTime() - t0 > BUDGET_NANOS)) break;
            // Fetched again and skipped if no longer loaded.
            LevelChunk chunk = level.getChunkSource().getChunkNow(cand.cx(), cand.cz());
            if (chunk == null) continue;
            Col col = MAP.get(key(cand.cx(), cand.cz()));
            if (col == null) {
                col = new Col();
                MAP.put(key(cand.cx(), cand.cz()), col);
            }
            scan(level, chunk, col, cand.cx(), cand.cz(), cave, py);
            // Written after scanning so later passes judge freshness from this pass.
            col.tick = tick;
            col.refY = py;
            done++;
        }
        if (done > 0) version++;
        // Above 6000 entries, chunks more than render + 8 away on either axis are dropped, and if
        // over 8000 still remain the map is emptied.
        if (MAP.size() > 6000) evict(pcx, pcz, render);
    }

    private static void evict(int pcx, int pcz, int rad) {
        int limit = rad + 8;
        MAP.long2ObjectEntrySet().removeIf(e -> {
            long k = e.getLongKey();
            int cx = (int) (k >> 32), cz = (int) k;
            return Math.abs(cx - pcx) > limit || Math.abs(cz - pcz) > limit;
        });
        if (MAP.size() > 8000) {
            MAP.clear();
        }
    }

    /**
     * One mutable position reused for every block lookup in scan.
     */
    private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();

    private record Cand(int cx, int cz, long score) {
    }

    private static void scan(Level level, LevelChunk chunk, Col col, int cx, int cz, boolean cave, int py) {
        int minY = level.getMinBuildHeight();
        // Обычно — видимая поверхность по heightmap. В пещерном измерении
        // разрез идёт вниз от уровня чуть выше игрока (+6 блоков).
        int surfaceCap = level.getMaxBuildHeight() - 1;
        int waterRgb = MapColor.WATER.col;

        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int wx = (cx << 4) + x, wz = (cz << 4) + z;
                int hi;
                if (cave) {
                    // In a ceiling dimension each column starts 6 blocks above the player, capped
                    // at the top build height, so the map shows the layer the player stands in.
                    hi = Math.min(surfaceCap, py + 6);
                } else {
                    hi = Math.min(surfaceCap, chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z));
                }
                int depth = 0, groundRgb = 0, floorY = minY;
                boolean water = false, lava = false;
                // Stops after 70 blocks or at the bottom; air is skipped, water is counted and
                // passed through, and the first other fluid or block with a map colour other than
                // NONE ends the walk.
                for (int y = hi, steps = 0; y >= minY && steps < 70; y--, steps++) {
                    POS.set(wx, y, wz);
                    BlockState s = chunk.getBlockState(POS);
                    if (s.isAir()) continue;
                    FluidState fluid = s.getFluidState();
                    if (!fluid.isEmpty()) {
                        if (fluid.is(FluidTags.WATER)) {
                            if (!water) {
                                water = true;
                                // Keeps the top water block's height; ground found underneath does
                                // not overwrite it.
                                floorY = y;
                            }
                            depth++;
                            continue;
                        }
                        // лава/иное — жидкость со своим MapColor'ом, без рельефа
                        groundRgb = s.getMapColor(level, POS).col;
                        lava = true;
                        floorY = y;
                        break;
                    }
                    MapColor mc = s.getMapColor(level, POS);
                    if (mc != MapColor.NONE) {
                        groundRgb = mc.col;
                        if (!water) floorY = y;
                        break;
                    }
                }

                int i = (z << 4) | x;
                if (water) {
                    // вода: чем глубже, тем темнее
                    int tint;
                    // Up to 2 deep stays at full brightness, 3–5 uses 225/255, 6–10 uses 195,
                    // deeper 165; depth 4 gives 225 and no bottom blend, since blending needs
                    // depth 3 or less.
                    if (depth <= 2) tint = 255;
                    else if (depth <= 5) tint = 225;
                    else if (depth <= 10) tint = 195;
                    else tint = 165;
                    int col0 = shade(waterRgb, tint);
                    // Shallow water blends in the ground shaded to 200/255 at weight 70/256;
                    // groundRgb 0 means the walk found no ground.
                    if (depth <= 3 && groundRgb != 0) { // мелководье — дно просвечивает
                        col0 = mix(col0, shade(groundRgb, 200), 70);
                    }
                    col.rgb[i] = 0xFF000000 | col0;
                    col.y[i] = FLAT; // гладкая водная гладь, без рельефа
                } else if (groundRgb == 0) {
                    col.rgb[i] = 0; // нет данных
                    col.y[i] = FLAT;
                } else {
                    col.rgb[i] = 0xFF000000 | groundRgb;
                    col.y[i] = lava ? FLAT : (short) floorY;
                }
            }
        }
    }

    /**
     * Scales each channel by s/255 with integer division and drops alpha.
     */
    private static int shade(int rgb, int s) {
        int r = (rgb >> 16 & 0xFF) * s / 255;
        int g = (rgb >> 8 & 0xFF) * s / 255;
        int b = (rgb & 0xFF) * s / 255;
        return r << 16 | g << 8 | b;
    }

    /**
     * t is B's weight out of 256, so t 70 keeps 186/256 of A; alpha is dropped and callers add it
     * back.
     */
    static int mix(int rgbA, int rgbB, int t) {
        int k = 256 - t;
        int r = ((rgbA >> 16 & 0xFF) * k + (rgbB >> 16 & 0xFF) * t) >> 8;
        int g = ((rgbA >> 8 & 0xFF) * k + (rgbB >> 8 & 0xFF) * t) >> 8;
        int b = ((rgbA & 0xFF) * k + (rgbB & 0xFF) * t) >> 8;
        return r << 16 | g << 8 | b;
    }
}
