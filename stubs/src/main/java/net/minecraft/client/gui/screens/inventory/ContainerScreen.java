// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.ContainerScreen (not served by any registry).
// Chest view: rows of 9 container slots, then the 27 inventory slots and the 9 hotbar slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    private final int containerRows;

    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.containerRows = menu.getRowCount();
        this.imageHeight = 114 + containerRows * 18;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected int slotX(int index) {
        return index >= containerRows * 9 + 36 ? -1 : 8 + (index % 9) * 18;
    }

    @Override
    protected int slotY(int index) {
        int chest = containerRows * 9;
        if (index < chest) return 18 + (index / 9) * 18;
        int i = index - chest;
        if (i < 27) return containerRows * 18 + 31 + (i / 9) * 18;
        return i < 36 ? containerRows * 18 + 89 : -1;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        graphics.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFF555555);
        for (int i = 0; i < menu.slots.size(); i++) {
            int sx = slotX(i), sy = slotY(i);
            if (sx < 0 || sy < 0) continue;
            graphics.fill(leftPos + sx - 1, topPos + sy - 1, leftPos + sx + 17, topPos + sy + 17, 0xFF373737);
            graphics.fill(leftPos + sx, topPos + sy, leftPos + sx + 16, topPos + sy + 16, 0xFF8B8B8B);
        }
    }
}
