// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode (not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/** Sends the player's actions; a slot click is handed to the sink given at creation (no local item moves). */
public class MultiPlayerGameMode {
    /** Receives each slot click the client sends. */
    @FunctionalInterface
    public interface ClickSink {
        void click(int containerId, int slot, int button, ClickType type, Player player);
    }

    private final ClickSink sink;

    public MultiPlayerGameMode(ClickSink sink) {
        this.sink = sink;
    }

    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType type, Player player) {
        sink.click(containerId, slot, button, type, player);
    }
}
