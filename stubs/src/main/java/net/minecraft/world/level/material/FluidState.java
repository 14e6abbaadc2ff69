// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (not served by any registry).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block (Fluids.EMPTY for none). */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }
}
