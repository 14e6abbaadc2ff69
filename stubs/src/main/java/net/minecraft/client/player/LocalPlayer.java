// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (not served by any registry).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * The player on this client. Its UUID is the offline one for its name; permission level 0 unless
 * set. displayClientMessage hands the message to the listener set with setMessageListener.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private int permissionLevel;
    private BiConsumer<Component, Boolean> messageListener = (text, overlay) -> { };

    public LocalPlayer(String name, ClientLevel level, ClientPacketListener connection) {
        super(level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        this.connection = connection;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** Tells the server the open menu closed, returns to the inventory menu and closes the screen. */
    @Override
    public void closeContainer() {
        connection.send(new ClientPacketListener.ContainerClosed(containerMenu.containerId));
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }

    /** overlay: above the hotbar instead of in the chat. */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        messageListener.accept(message, overlay);
    }

    public void setMessageListener(BiConsumer<Component, Boolean> listener) {
        this.messageListener = listener;
    }
}
