/*
 * Collects the points drawn on the minimap. Every 20 game ticks, tick rescans nearby block
 * entities and rendered entities into a list tagged with the dimension. set lets other code store
 * its own mark lists under a key, and draw projects both groups into minimap pixels through one.
 * All state is static and is shared by tick, set, draw and reset.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/** Points posés sur la mini-carte : les radars / postes AA alentour (scannés localement) et des marqueurs tiers
 *  fournis via {@link #set}. */
final class MapMarks {
    /** Un point sur la carte : {@code kind} choisit la silhouette ({@code radar} / {@code aa} / ...), (x, z) en blocs,
     *  allié ou non (teinte bleue / grise) et un drapeau {@code known}. */
    record Mark(String kind, double x, double z, boolean allied, boolean known) {}

    /**
     * These colours are plain RGB; one ORs in a full alpha byte before filling.
     */
    private static final int C_ALLY = 0x4FC3F7;
    private static final int C_UNKNOWN = 0xB0BEC5;

    /** Marqueurs tiers (clé → liste), poussés via {@link #set}. Vidé par {@link #reset}. */
    private static final Map<String, List<Mark>> EXTERNAL = new LinkedHashMap<>();
    /** Marqueurs scannés localement (radars, postes AA) de la dimension courante. */
    private static List<Mark> scanned = new ArrayList<>();
    /**
     * This holds the dimension the scanned list was built in; draw shows the list only when the
     * caller's dimension matches.
     */
    private static String scannedDim = "";
    /**
     * Long.MIN_VALUE marks that no scan has happened yet, so the next tick scans at once.
     */
    private static long lastScan = Long.MIN_VALUE;

    private MapMarks() {}

    /** API d'extension : remplace les marqueurs rangés sous la clé {@code key}.
     *  Une liste vide retire la clé. */
    static void set(String key, List<Mark> marks) {
        // A null or empty key is ignored without error.
        if (key == null || key.isEmpty()) return;
        // A non-empty list is copied into a new ArrayList, so later edits to the caller's list do
        // not reach the map.
        if (marks == null || marks.isEmpty()) EXTERNAL.remove(key);
        else EXTERNAL.put(key, new ArrayList<>(marks));
    }

    /**
     * Restoring the lastScan sentinel forces a fresh scan on the next enabled tick.
     */
    static void reset() { EXTERNAL.clear(); scanned = new ArrayList<>(); scannedDim = ""; lastScan = Long.MIN_VALUE; }

    /** Nombre de repères issus du dernier scan. */
    static int scannedCount() { return scanned.size(); }

    /** Rescan léger (toutes les 20 ticks) des block entities radar / AA chargées autour du joueur et des tourelles
     *  AA rendues. */
    static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null || !ClientConfig.mapMarks() || ClientConfig.mapMode() == 0) {
            // While marks or the map are off, the scanned list is emptied. lastScan is left
            // unchanged.
            if (!scanned.isEmpty()) scanned = new ArrayList<>();
            return;
        }
        long now = mc.level.getGameTime();
        // Long.MIN_VALUE means "never scanned": scan right away instead of overflowing the difference.
        if (lastScan != Long.MIN_VALUE && now >= lastScan && now - lastScan < 20) return;
        // The timestamp is set before scanning, so a scan that throws still waits 20 ticks before
        // the next try.
        lastScan = now;
        String dim = mc.level.dimension().location().toString();
        List<Mark> out = new ArrayList<>();
        try {
            // Flooring before floorDiv keeps negative coordinates right: x = -1.5 gives block -2
            // and chunk -1.
            int ccx = Math.floorDiv((int) Math.floor(mc.player.getX()), 16);
            int ccz = Math.floorDiv((int) Math.floor(mc.player.getZ()), 16);
            // The radius is capped at 12, so at most 25 x 25 = 625 chunks are checked.
            int reach = Math.min(12, mc.options.getEffectiveRenderDistance());
            for (int dx = -reach; dx <= reach; dx++) for (int dz = -reach; dz <= reach; dz++) {
                // getChunkNow returns null for chunks not loaded on the client, and those chunks
                // are skipped.
                LevelChunk lc = mc.level.getChunkSource().getChunkNow(ccx + dx, ccz + dz);
                if (lc == null) continue;
                for (Map.Entry<BlockPos, BlockEntity> e : lc.getBlockEntities().entrySet()) {
                    ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(e.getValue().getType());
                    if (id == null || !"serveradar".equals(id.getNamespace())) continue;
                    String kind = switch (id.getPath()) {
                        case "radar_station" -> "radar";
                        case "aa_post" -> "aa";
                        default -> null;
                    };
                    // Adding 0.5 places the mark at the block's centre rather than its corner.
                    if (kind != null) out.add(new Mark(kind, e.getKey().getX() + 0.5, e.getKey().getZ() + 0.5, false, false));
                }
            }
            // Turrets are entities rather than block entities, so they come from the
            // rendered-entity list and are drawn with the AA shape.
            for (Entity en : mc.level.entitiesForRendering()) {
                ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(en.getType());
                if (id != null && "serveradar".equals(id.getNamespace()) && "aa_turret".equals(id.getPath()))
                    out.add(new Mark("aa", en.getX(), en.getZ(), false, false));
            }
        } catch (RuntimeException ignored) { return; }
        // The list and its dimension are assigned together so that draw never pairs one scan's
        // marks with another scan's dimension.
        scanned = out; scannedDim = dim;
    }

    /** Trace les points dans la mini-carte. {@code x}/{@code y}/{@code s} délimitent le cadre, {@code ox}/{@code oy}
     *  le pixel du centre, {@code ts} les blocs par pixel et {@code cwx}/{@code cwz} le centre en blocs. */
    static void draw(GuiGraphics g, int x, int y, int s, double ox, double oy, int ts, double cwx, double cwz, String dim) {
        if (!ClientConfig.mapMarks()) return;
        // Scanned marks are tied to a dimension; external marks are drawn in every dimension.
        if (dim.equals(scannedDim)) for (Mark m : scanned) one(g, m, x, y, s, ox, oy, ts, cwx, cwz);
        for (List<Mark> list : EXTERNAL.values()) for (Mark m : list) one(g, m, x, y, s, ox, oy, ts, cwx, cwz);
    }

    private static void one(GuiGraphics g, Mark m, int x, int y, int s, double ox, double oy, int ts, double cwx, double cwz) {
        // Example: with ox 64, cwx 100, a mark at x 132 and ts 2, the result is 64 + 32 / 2 = 80.
        int px = (int) Math.round(ox + (m.x() - cwx) / ts);
        int pz = (int) Math.round(oy + (m.z() - cwz) / ts);
        // Both glyphs reach 3 pixels from the centre, so a 4-pixel inset keeps them one pixel
        // inside the frame.
        if (px < x + 4 || pz < y + 4 || px > x + s - 5 || pz > y + s - 5) return;   // hors vue ou trop près du cadre
        int core = 0xFF000000 | (m.allied() ? C_ALLY : C_UNKNOWN);
        if ("radar".equals(m.kind())) {
            // carré cerné avec un point central.
            g.fill(px - 3, pz - 3, px + 4, pz + 4, 0xFF000000);
            g.fill(px - 2, pz - 2, px + 3, pz + 3, core);
            g.fill(px - 1, pz - 1, px + 2, pz + 2, 0xFF000000);
            g.fill(px, pz, px + 1, pz + 1, core);
        } else {
            // AA / autre : silhouette pointée vers le haut, cernée.
            g.fill(px - 1, pz - 3, px + 2, pz - 2, 0xFF000000);
            g.fill(px - 2, pz - 2, px + 3, pz - 1, 0xFF000000);
            g.fill(px - 3, pz - 1, px + 4, pz + 3, 0xFF000000);
            g.fill(px, pz - 2, px + 1, pz - 1, core);
            g.fill(px - 1, pz - 1, px + 2, pz, core);
            g.fill(px - 2, pz, px + 3, pz + 2, core);
        }
    }
}
