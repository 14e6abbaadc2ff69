// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.MenuAccess (not served by any registry).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
