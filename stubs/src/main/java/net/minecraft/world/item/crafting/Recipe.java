// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe (not served by any registry).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** A recipe; the input type parameter is unused by the stand-in. */
public interface Recipe<T> {
    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();
}
