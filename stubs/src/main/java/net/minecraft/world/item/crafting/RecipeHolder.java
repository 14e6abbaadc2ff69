// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeHolder (not served by any registry).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
