// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen (not served by any registry).
// Shows the 27 inventory and 9 hotbar slots of the player's inventory menu (slots 9..44).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.literal("Crafting"));
        this.titleLabelX = 97;
    }

    @Override
    protected int slotX(int index) {
        return index < 9 || index > 44 ? -1 : 8 + ((index - 9) % 9) * 18;
    }

    @Override
    protected int slotY(int index) {
        if (index < 9 || index > 44) return -1;
        return index < 36 ? 84 + ((index - 9) / 9) * 18 : 142;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        graphics.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFF555555);
    }
}
