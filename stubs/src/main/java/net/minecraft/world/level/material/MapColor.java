// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (not served by any registry).
package net.minecraft.world.level.material;

/**
 * A map colour: an id (0..63) and an RGB value. Colours created with the public constructor are
 * found by their id (byId, getColorFromPackedId).
 */
public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];

    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);

    public final int col;

    public MapColor(int id, int col) {
        if (id < 0 || id > 63) throw new IndexOutOfBoundsException("Map colour id " + id);
        this.col = col;
        BY_ID[id] = this;
    }

    /** The colour with this id, NONE when there is none. */
    public static MapColor byId(int id) {
        MapColor c = id >= 0 && id < 64 ? BY_ID[id] : null;
        return c == null ? NONE : c;
    }

    /**
     * A packed id is colour id * 4 + brightness (0..3, each a fixed shade of the colour); the
     * result is the shaded colour as ABGR with full alpha, as NativeImage stores pixels. Colour id
     * 0 gives 0 (transparent).
     */
    public static int getColorFromPackedId(int packedId) {
        MapColor c = byId(packedId >>> 2 & 63);
        if (c == NONE) return 0;
        int scale = switch (packedId & 3) {
            case 0 -> 180;
            case 1 -> 220;
            case 2 -> 255;
            default -> 135;
        };
        int r = (c.col >> 16 & 0xFF) * scale / 255;
        int g = (c.col >> 8 & 0xFF) * scale / 255;
        int b = (c.col & 0xFF) * scale / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }
}
