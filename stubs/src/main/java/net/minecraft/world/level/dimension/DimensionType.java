// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType (not served by any registry).
package net.minecraft.world.level.dimension;

/** What the mods read of a dimension: whether it has a ceiling, its lowest y and its height. */
public record DimensionType(boolean hasCeiling, int minY, int height) {
    /** Overworld-like: no ceiling, y -64 to 319. */
    public static final DimensionType OVERWORLD = new DimensionType(false, -64, 384);
    /** Nether-like: ceiling, y 0 to 255. */
    public static final DimensionType NETHER = new DimensionType(true, 0, 256);
}
