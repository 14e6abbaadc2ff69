// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** An open menu: its id (the server's) and its slots. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Puts a stack in the menu slot (what the server's slot updates do). */
    public void setItem(int slot, ItemStack stack) {
        getSlot(slot).set(stack);
    }
}
