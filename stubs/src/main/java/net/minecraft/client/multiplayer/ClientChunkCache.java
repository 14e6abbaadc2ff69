// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientChunkCache (not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.HashMap;
import java.util.Map;

/** The chunks the client has loaded, by chunk coordinates. */
public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    private static long key(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    @Override
    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(key(x, z));
    }

    /** The chunk at (x, z), loading an empty one when absent. */
    public LevelChunk load(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), k -> new LevelChunk(level, x, z));
    }
}
