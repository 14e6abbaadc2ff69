// Stand-in for Minecraft's net.minecraft.client.gui.components.events.AbstractContainerEventHandler (not served by any registry).
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;
    private boolean selfFocused;

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    /** Moves the focus: the old child loses it, the new one gets it. */
    @Override
    public void setFocused(GuiEventListener listener) {
        // Unlike Minecraft, the same child is not unfocused first.
        if (focused == listener) {
            if (listener != null && !listener.isFocused()) listener.setFocused(true);
            return;
        }
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void setFocused(boolean focused) {
        selfFocused = focused;
        if (!focused) setFocused((GuiEventListener) null);
    }

    @Override
    public boolean isFocused() {
        // Unlike Minecraft, also true with no focused child after setFocused(true).
        return selfFocused || focused != null;
    }
}
