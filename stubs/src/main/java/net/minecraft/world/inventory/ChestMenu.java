// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu (not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/**
 * A chest of rows * 9 slots (slots 0..rows*9-1), followed by the player's inventory slots (main 27,
 * then the hotbar 9) when an inventory is given.
 */
public class ChestMenu extends AbstractContainerMenu {
    private final int rows;
    private final NonNullList<ItemStack> container;

    public ChestMenu(int containerId, Inventory playerInventory, int rows) {
        super(containerId);
        this.rows = rows;
        this.container = NonNullList.withSize(rows * 9, ItemStack.EMPTY);
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(container, i));
        if (playerInventory != null) {
            for (int i = 9; i < 36; i++) addSlot(new Slot(playerInventory.items, i));
            for (int i = 0; i < 9; i++) addSlot(new Slot(playerInventory.items, i));
        }
    }

    /** A chest of ceil(items / 9) rows (at least 1) holding items in order. */
    public ChestMenu(int containerId, Inventory playerInventory, List<ItemStack> items) {
        this(containerId, playerInventory, Math.max(1, (items.size() + 8) / 9));
        for (int i = 0; i < items.size(); i++) container.set(i, items.get(i));
    }

    public int getRowCount() {
        return rows;
    }
}
