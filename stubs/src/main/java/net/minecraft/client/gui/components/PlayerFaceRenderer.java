// Stand-in for Minecraft's net.minecraft.client.gui.components.PlayerFaceRenderer (not served by any registry).
// Draws the face square of the skin texture when it is registered, over a plain skin-coloured square.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerFaceRenderer {
    public static void draw(GuiGraphics graphics, PlayerSkin skin, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, 0xFFB07850);
        if (skin == null || skin.texture() == null) return;
        graphics.blit(skin.texture(), x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        graphics.blit(skin.texture(), x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }
}
