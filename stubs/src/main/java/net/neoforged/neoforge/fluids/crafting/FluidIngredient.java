// Stand-in for NeoForge's net.neoforged.neoforge.fluids.crafting.FluidIngredient (not served by any registry).
package net.neoforged.neoforge.fluids.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.neoforged.neoforge.fluids.FluidStack;

/** Which fluids a recipe accepts. */
public abstract class FluidIngredient implements Predicate<FluidStack> {
    @Override
    public abstract boolean test(FluidStack stack);

    /** The fluids it accepts, amount 1000 each. */
    public abstract FluidStack[] getStacks();

    /** Accepts any of the given fluids (compared by fluid id). */
    public static FluidIngredient of(FluidStack... fluids) {
        List<FluidStack> list = List.of(fluids);
        return new FluidIngredient() {
            @Override
            public boolean test(FluidStack stack) {
                for (FluidStack f : list) {
                    if (!stack.isEmpty() && f.getFluid().equals(stack.getFluid())) return true;
                }
                return false;
            }

            @Override
            public FluidStack[] getStacks() {
                return list.stream().map(f -> f.copyWithAmount(1000)).toArray(FluidStack[]::new);
            }
        };
    }
}
