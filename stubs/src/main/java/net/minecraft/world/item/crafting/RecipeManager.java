// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The recipes the client knows, in the order added. */
public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableList(recipes);
    }

    /** Adds a recipe (what the server's recipe sync would deliver). */
    public void add(RecipeHolder<?> recipe) {
        recipes.add(recipe);
    }
}
