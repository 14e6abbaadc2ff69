// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The player's own menu (id 0): main 27, hotbar 9, offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, Player owner) {
        super(0);
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory.items, i));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory.items, i));
        addSlot(new Slot(inventory.offhand, 0));
    }
}
