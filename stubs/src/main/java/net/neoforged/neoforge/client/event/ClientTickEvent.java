// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent (not served by any registry).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Before the client tick. */
    public static class Pre extends ClientTickEvent {
    }

    /** After the client tick. */
    public static class Post extends ClientTickEvent {
    }
}
