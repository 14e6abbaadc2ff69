// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The client's play connection. What the client sends goes to the sink given at creation:
 * sendCommand as "/" + command, a closed container as ContainerClosed.
 * hasChannel asks the predicate given at creation. The player list is filled by addPlayer.
 */
public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    /** Sent when the client closes a container menu (LocalPlayer.closeContainer). */
    public record ContainerClosed(int containerId) {
    }

    private final Consumer<Object> sink;
    private final Predicate<CustomPacketPayload.Type<?>> channels;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public ClientPacketListener(ClientLevel level, Connection connection, Consumer<Object> sink,
                                Predicate<CustomPacketPayload.Type<?>> channels) {
        super(connection);
        this.sink = sink;
        this.channels = channels;
    }

    /** command without the leading slash; recorded as "/" + command. */
    public void sendCommand(String command) {
        sink.accept("/" + command);
    }

    /** Hands anything else the client sends to the sink. */
    public void send(Object packet) {
        sink.accept(packet);
    }

    /** Whether the server accepts payloads of this type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.test(type);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    /** Adds (or replaces) a player-list entry. */
    public void addPlayer(PlayerInfo info) {
        players.put(info.getProfile().getId(), info);
    }
}
