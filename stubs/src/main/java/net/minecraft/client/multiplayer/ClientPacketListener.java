// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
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
 * sendCommand as "/" + command, sendChat as the text, a closed container as ContainerClosed.
 * hasChannel asks the predicate given at creation. The player list is filled by addPlayer.
 */
public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    /** Sent when the client closes a container menu (LocalPlayer.closeContainer). */
    public record ContainerClosed(int containerId) {
    }

    private final Consumer<Object> sink;
    private final Predicate<CustomPacketPayload.Type<?>> channels;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private ClientLevel level;

    public ClientPacketListener(ClientLevel level, Connection connection, Consumer<Object> sink,
                                Predicate<CustomPacketPayload.Type<?>> channels) {
        super(connection);
        this.level = level;
        this.sink = sink;
        this.channels = channels;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    /** command without the leading slash; recorded as "/" + command. */
    public void sendCommand(String command) {
        sink.accept("/" + command);
    }

    public void sendChat(String message) {
        sink.accept(message);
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

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : players.values()) if (info.getProfile().getName().equals(name)) return info;
        return null;
    }

    /** Adds (or replaces) a player-list entry. */
    public void addPlayer(PlayerInfo info) {
        players.put(info.getProfile().getId(), info);
    }

    public void removePlayer(UUID id) {
        players.remove(id);
    }
}
