// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl (not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public abstract class ClientCommonPacketListenerImpl {
    protected final Connection connection;

    protected ClientCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
