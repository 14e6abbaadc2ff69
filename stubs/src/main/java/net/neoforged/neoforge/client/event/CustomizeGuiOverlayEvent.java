// Stand-in for NeoForge's net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent (not served by any registry).
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.neoforged.bus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    protected CustomizeGuiOverlayEvent() {
    }

    /** The lines of the debug screen (F3), both columns mutable. */
    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final List<String> left;
        private final List<String> right;

        public DebugText(List<String> left, List<String> right) {
            this.left = left;
            this.right = right;
        }

        public List<String> getLeft() {
            return left;
        }

        public List<String> getRight() {
            return right;
        }
    }
}
