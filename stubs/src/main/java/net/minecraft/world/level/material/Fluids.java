// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (not served by any registry).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla fluids, registered in BuiltInRegistries.FLUID. */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());

    private Fluids() {
    }

    private static Fluid register(String path, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(path), fluid);
    }
}
