// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType (not served by any registry).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
