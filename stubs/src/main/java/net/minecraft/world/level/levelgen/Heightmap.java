// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (not served by any registry).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    private Heightmap() {
    }

    /** The stand-in answers every type the same way: first free y above the highest non-air block. */
    public enum Types {
        WORLD_SURFACE
    }
}
