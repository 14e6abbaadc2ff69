// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType (not served by any registry).
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A kind of recipe; toString() is its id ("minecraft:crafting"). */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<Recipe<?>> CRAFTING = register("crafting");

    /** Creates a recipe type and registers it in BuiltInRegistries.RECIPE_TYPE under id ("ns:path", or a minecraft path). */
    static <T extends Recipe<?>> RecipeType<T> register(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) throw new IllegalArgumentException("Bad recipe type id: " + id);
        RecipeType<T> type = simple(rl);
        Registry.register(BuiltInRegistries.RECIPE_TYPE, rl, type);
        return type;
    }

    /** A recipe type not registered anywhere. */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
