// Stand-in for Minecraft's net.minecraft.client.resources.PlayerSkin (not served by any registry).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** The skin texture of a player (64x64; the face is the 8x8 square at 8,8). */
public record PlayerSkin(ResourceLocation texture) {
}
