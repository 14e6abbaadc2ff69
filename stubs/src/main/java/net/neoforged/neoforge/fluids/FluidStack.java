// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidStack (not served by any registry).
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

/** An amount (mB) of a fluid, named by its hover name. */
public final class FluidStack {
    private final String fluid;
    private final Component hoverName;
    private final int amount;

    /** {@code fluid} is the fluid's id, e.g. "minecraft:water". */
    public FluidStack(String fluid, Component hoverName, int amount) {
        this.fluid = fluid;
        this.hoverName = hoverName;
        this.amount = amount;
    }

    public String getFluid() {
        return fluid;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return amount <= 0 || fluid.isEmpty();
    }

    public Component getHoverName() {
        return hoverName;
    }

    public FluidStack copy() {
        return new FluidStack(fluid, hoverName, amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return new FluidStack(fluid, hoverName, amount);
    }
}
