// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (not served by any registry).
package net.minecraft.world.level.material;

/**
 * A map colour: an id (0..63) and an RGB value. Colours created with the public constructor are
 * found by their id in getColorFromPackedId.
 */
public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];

    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor WATER = new MapColor(2, 0x2060C0);

    public final int col;

    public MapColor(int id, int col) {
        if (id < 0 || id > 63) throw new IndexOutOfBoundsException("Map colour id " + id);
        this.col = col;
        BY_ID[id] = this;
    }

    /**
     * A packed id is colour id * 4 + shade (0..3); shade 0 is the colour itself and each further
     * shade takes a quarter of its brightness away. The result is ABGR with full alpha, as
     * NativeImage stores pixels; an unknown colour or colour id 0 gives 0 (transparent).
     */
    public static int getColorFromPackedId(int packedId) {
        MapColor c = BY_ID[packedId >>> 2 & 63];
        if (c == null || c == NONE) return 0;
        int keep = 4 - (packedId & 3);
        int r = (c.col >> 16 & 0xFF) * keep / 4;
        int g = (c.col >> 8 & 0xFF) * keep / 4;
        int b = (c.col & 0xFF) * keep / 4;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }
}
