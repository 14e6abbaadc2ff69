// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;

/** An open menu: its id (the server's) and its slots. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }
}
