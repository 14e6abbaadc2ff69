// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource (not served by any registry).
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    /** The loaded chunk at chunk coordinates (x, z), or null when it is not loaded. */
    public abstract LevelChunk getChunkNow(int x, int z);
}
