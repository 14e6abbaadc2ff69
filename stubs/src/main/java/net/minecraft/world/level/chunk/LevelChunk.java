// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (not served by any registry).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A 16-block-wide column of the level: the blocks set in it (everything else is air) and its block
 * entities. Positions are world positions; the column inside the chunk is x & 15, z & 15.
 */
public class LevelChunk implements BlockGetter {
    private final Level level;
    /** Per column (z * 16 + x): y -> block, non-air blocks only. */
    @SuppressWarnings("unchecked")
    private final TreeMap<Integer, BlockState>[] columns = new TreeMap[256];
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
    }

    private static int column(int x, int z) {
        return (z & 15) << 4 | (x & 15);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> col = columns[column(pos.getX(), pos.getZ())];
        BlockState s = col == null ? null : col.get(pos.getY());
        return s == null ? BlockState.AIR : s;
    }

    /** Places a block (AIR removes it); returns the block that was there. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int i = column(pos.getX(), pos.getZ());
        if (columns[i] == null) columns[i] = new TreeMap<>();
        BlockState old = state.isAir() ? columns[i].remove(pos.getY()) : columns[i].put(pos.getY(), state);
        return old == null ? BlockState.AIR : old;
    }

    /**
     * The first free y above the highest non-air block of the column at (x & 15, z & 15); the
     * level's lowest y when the column is empty. Every heightmap type answers the same.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> col = columns[column(x, z)];
        if (col == null || col.isEmpty()) return level.getMinBuildHeight();
        return col.lastKey() + 1;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }
}
