// Stand-in for Minecraft's net.minecraft.network.Connection (not served by any registry).
package net.minecraft.network;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

/** The client's link to the server; disconnect records the reason and tells the listener given at creation. */
public class Connection {
    private final Consumer<Component> onDisconnect;
    private Component disconnectedReason;

    public Connection(Consumer<Component> onDisconnect) {
        this.onDisconnect = onDisconnect;
    }

    public void disconnect(Component reason) {
        if (disconnectedReason != null) return;
        disconnectedReason = reason;
        onDisconnect.accept(reason);
    }
}
