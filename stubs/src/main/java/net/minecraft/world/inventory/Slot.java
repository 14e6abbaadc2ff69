// Stand-in for Minecraft's net.minecraft.world.inventory.Slot (not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

import java.util.List;

/** One place of a menu, showing entry `slot` of a container list. */
public class Slot {
    private final List<ItemStack> container;
    private final int slot;

    public Slot(List<ItemStack> container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.get(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }
}
