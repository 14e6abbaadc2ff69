// Stand-in for NeoForge's net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient (not served by any registry).
package net.neoforged.neoforge.fluids.crafting;

import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid ingredient with an amount in mB. */
public final class SizedFluidIngredient {
    private final FluidIngredient ingredient;
    private final int amount;

    public SizedFluidIngredient(FluidIngredient ingredient, int amount) {
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public FluidIngredient ingredient() {
        return ingredient;
    }

    public int amount() {
        return amount;
    }

    /** The accepted fluids with this ingredient's amount. */
    public FluidStack[] getFluids() {
        FluidStack[] stacks = ingredient.getStacks();
        for (int i = 0; i < stacks.length; i++) stacks[i] = stacks[i].copyWithAmount(amount);
        return stacks;
    }
}
