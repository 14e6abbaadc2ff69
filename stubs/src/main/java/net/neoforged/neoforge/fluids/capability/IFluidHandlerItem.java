// Stand-in for NeoForge's net.neoforged.neoforge.fluids.capability.IFluidHandlerItem (not served by any registry).
package net.neoforged.neoforge.fluids.capability;

/** The fluid handler of an item stack (a bucket, a tank item). */
public interface IFluidHandlerItem extends IFluidHandler {
}
