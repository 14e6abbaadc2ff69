// Stand-in for NeoForge's net.neoforged.neoforge.common.crafting.SizedIngredient (not served by any registry).
package net.neoforged.neoforge.common.crafting;

import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient with a count. */
public final class SizedIngredient {
    private final Ingredient ingredient;
    private final int count;

    public SizedIngredient(Ingredient ingredient, int count) {
        this.ingredient = ingredient;
        this.count = count;
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public int count() {
        return count;
    }
}
