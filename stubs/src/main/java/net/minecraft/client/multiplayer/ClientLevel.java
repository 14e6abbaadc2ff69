// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client's level. A caller sets its blocks, block entities and entities; chunks load when a
 * block or block entity is set in them (or through loadChunk) and are then returned by
 * getChunkSource().getChunkNow.
 */
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<Entity> entities = new ArrayList<>();

    /** The overworld. */
    public ClientLevel() {
        this(Level.OVERWORLD, DimensionType.OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType);
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The chunk at chunk coordinates (x, z), loading an empty one if needed. */
    public LevelChunk loadChunk(int chunkX, int chunkZ) {
        return chunkSource.load(chunkX, chunkZ);
    }

    /** Air outside loaded chunks. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? BlockState.AIR : chunk.getBlockState(pos);
    }

    /** Places a block, loading its chunk; BlockState.AIR clears it. */
    public void setBlock(BlockPos pos, BlockState state) {
        loadChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
    }

    /** Adds (or replaces) the block entity at its position, loading its chunk. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        loadChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockEntity(blockEntity);
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return Collections.unmodifiableList(new ArrayList<>(entities));
    }
}
