// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (not served by any registry).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** A block as placed: its block id, map colour and fluid. AIR is the only air. */
public class BlockState {
    public static final BlockState AIR = new BlockState(ResourceLocation.withDefaultNamespace("air"), MapColor.NONE, Fluids.EMPTY.defaultFluidState(), true);

    private final ResourceLocation block;
    private final MapColor mapColor;
    private final FluidState fluid;
    private final boolean air;

    private BlockState(ResourceLocation block, MapColor mapColor, FluidState fluid, boolean air) {
        this.block = block;
        this.mapColor = mapColor;
        this.fluid = fluid;
        this.air = air;
    }

    /**
     * Blocks made here always hold the empty fluid, so this stub cannot model water blocks or
     * waterlogged blocks, which in Minecraft report their fluid through getFluidState().
     */
    public BlockState(ResourceLocation block, MapColor mapColor) {
        this(block, mapColor, Fluids.EMPTY.defaultFluidState(), false);
    }

    public boolean isAir() {
        return air;
    }

    public FluidState getFluidState() {
        return fluid;
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return mapColor;
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
