// Stand-in for NeoForge's net.neoforged.neoforge.fluids.capability.IFluidHandler (not served by any registry).
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);
}
