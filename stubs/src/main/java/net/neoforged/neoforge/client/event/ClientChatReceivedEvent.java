// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientChatReceivedEvent (not served by any registry).
package net.neoforged.neoforge.client.event;

import java.util.UUID;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A chat line arrives; cancelling keeps it out of the chat log. */
public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private Component message;
    private final ChatType.Bound boundChatType;

    public ClientChatReceivedEvent(ChatType.Bound boundChatType, Component message, UUID sender) {
        this.boundChatType = boundChatType;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** Null for system messages. */
    public ChatType.Bound getBoundChatType() {
        return boundChatType;
    }

    /** A system message (no chat type, no sender). */
    public static class System extends ClientChatReceivedEvent {
        public System(Component message, boolean overlay) {
            super(null, message, new UUID(0L, 0L));
        }
    }
}
