// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (not served by any registry).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

import java.util.Set;

/** A kind of fluid with the tags it belongs to; named by BuiltInRegistries.FLUID. */
public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    @SafeVarargs
    public Fluid(TagKey<Fluid>... tags) {
        this.tags = Set.of(tags);
        this.defaultState = new FluidState(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
