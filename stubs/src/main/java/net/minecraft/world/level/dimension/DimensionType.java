// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType (not served by any registry).
package net.minecraft.world.level.dimension;

/** What the mods read of a dimension: whether it has a ceiling, its lowest y and its height. */
public record DimensionType(boolean hasCeiling, int minY, int height) {
    /** The stand-in's only world: no ceiling, y 0 to 199. */
    public static final DimensionType OVERWORLD = new DimensionType(false, 0, 200);
}
