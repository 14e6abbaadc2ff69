/*
 * Gives other code the workspace chrome through opaque Object handles: create wraps a selection
 * callback, and render and click cast the handle back to WorkspaceChrome. The two navigation
 * helpers close any open container before switching screens, so the server-side menu is released
 * first.
 */
package com.example.serveconomyvisual;

import java.util.Objects;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.entity.player.Player;

/** Public helpers for the shared workspace chrome and navigation. */
public final class WorkspaceApi {
    private WorkspaceApi() { }

    /**
     * The null check fails at creation rather than later on a click.
     */
    public static Object create(IntConsumer selectedConsumer) {
        return new WorkspaceChrome(Objects.requireNonNull(selectedConsumer));
    }

    /**
     * The handle must come from create, or the cast throws.
     */
    public static void render(Object chrome, GuiGraphics graphics, Font font, int x, int y, int width, String title, int mouseX, int mouseY, int selectedIndex) {
        // The chrome draws from the screen origin (its tab hit boxes, read by click, are absolute), so
        // x and y have no slot; the height is the screen's and the accent that of the inventory screens.
        ((WorkspaceChrome) chrome).render(graphics, font, width, graphics.guiHeight(), selectedIndex, title, 0x42A5F5, mouseX, mouseY, false);
    }

    public static boolean click(Object chrome, double mouseX, double mouseY, int mouseButton) { return ((WorkspaceChrome) chrome).click(mouseX, mouseY, mouseButton); }

    /** Closes the open container screen, if any, before opening the economy hub page. */
    public static void openCategory(int index) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        // Closes the container only when the open screen's menu is the player's current one.
        if (minecraft.screen instanceof MenuAccess<?> access
                && minecraft.player.containerMenu == access.getMenu()) minecraft.player.closeContainer();
        minecraft.setScreen(HubScreen.category(index));
    }

    /** Opens the equipment screen when that mod is installed, otherwise the vanilla inventory. */
    public static void openCharacter() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        // inventoryMenu is always open, so only other containers are closed.
        if (minecraft.player.containerMenu != minecraft.player.inventoryMenu) minecraft.player.closeContainer();
        try {
            // The class is looked up by name at runtime, so there is no compile-time dependency. A
            // missing class, missing constructor or link failure falls back to the vanilla
            // inventory.
            Class<?> equipmentScreen = Class.forName("com.example.servearmor.client.EquipScreen");
            minecraft.setScreen((Screen) equipmentScreen.getConstructor(Player.class).newInstance(minecraft.player));
        } catch (LinkageError | ReflectiveOperationException ignored) {
            minecraft.setScreen(new InventoryScreen(minecraft.player));
        }
    }
}
