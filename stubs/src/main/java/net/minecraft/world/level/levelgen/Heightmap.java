// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (not served by any registry).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    private Heightmap() {
    }

    /** The stand-in answers every type the same way: first free y above the highest non-air block. */
    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
