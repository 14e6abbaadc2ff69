// Stand-in for Minecraft's net.minecraft.client.resources.PlayerSkin (not served by any registry).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** The skin of a player, named by its texture id. */
public record PlayerSkin(ResourceLocation texture) {
}
