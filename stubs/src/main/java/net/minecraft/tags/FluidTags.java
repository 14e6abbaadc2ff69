// Stand-in for Minecraft's net.minecraft.tags.FluidTags (not served by any registry).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("fluid"));

    /**
     * Only WATER exists; Minecraft's FluidTags also has LAVA.
     */
    public static final TagKey<Fluid> WATER = TagKey.create(FLUID, ResourceLocation.withDefaultNamespace("water"));

    private FluidTags() {
    }
}
