// Stand-in for Minecraft's net.minecraft.client.gui.components.PlayerFaceRenderer (not served by any registry).
// Fills the face square with a colour derived from the skin's texture id (grey without a skin).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerFaceRenderer {
    public static void draw(GuiGraphics graphics, PlayerSkin skin, int x, int y, int size) {
        int rgb = skin == null || skin.texture() == null ? 0x808080 : skin.texture().hashCode() & 0xFFFFFF;
        graphics.fill(x, y, x + size, y + size, 0xFF000000 | rgb);
    }
}
