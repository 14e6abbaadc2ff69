// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType (not served by any registry).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of block entity; compared by identity, named by BuiltInRegistries.BLOCK_ENTITY_TYPE. */
public class BlockEntityType<T extends BlockEntity> {
    public BlockEntityType() {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(this));
    }
}
