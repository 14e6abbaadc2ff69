// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (not served by any registry).
// Holds widgets, draws background then renderables, dispatches input (Esc closes, Tab moves focus).
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called when the screen is shown (Minecraft.setScreen) or the window resized: lays the screen out. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            init();
            setInitialFocus();
        } else {
            repositionElements();
        }
        initialized = true;
    }

    protected void init() {
    }

    protected void setInitialFocus() {
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused((GuiEventListener) null);
        init();
        setInitialFocus();
    }

    protected void repositionElements() {
        rebuildWidgets();
    }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    public void tick() {
    }

    public void removed() {
    }

    public void added() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        (minecraft != null ? minecraft : Minecraft.getInstance()).setScreen(null);
    }

    public void onFilesDrop(List<Path> packs) {
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T widget) {
        children.add(widget);
        narratables.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        narratables.clear();
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return children;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : renderables)
            if (r instanceof AbstractWidget w && w.visible && w.isHovered() && w.getTooltip() != null && font != null)
                graphics.renderTooltip(font, w.getTooltip().getMessage(), mouseX, mouseY);
    }

    /** A half-transparent black veil over the world, or a plain dark grey backdrop without a level. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, minecraft != null && minecraft.level != null ? 0x80000000 : 0xFF202020);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Arrow keys do not move focus here; Minecraft's screen also navigates with them.
        if (keyCode == 258) return moveFocus(!hasShiftDown());
        return false;
    }

    /** Tab: focus the next (or previous) active, visible widget. */
    private boolean moveFocus(boolean forward) {
        List<AbstractWidget> order = new ArrayList<>();
        // Only direct AbstractWidget children are visited, in list order; Minecraft's Tab
        // navigation also walks into nested containers.
        for (GuiEventListener l : children) if (l instanceof AbstractWidget w && w.isActive()) order.add(w);
        if (order.isEmpty()) return false;
        int i = order.indexOf(getFocused());
        int next = i < 0 ? (forward ? 0 : order.size() - 1) : Math.floorMod(i + (forward ? 1 : -1), order.size());
        setFocused(order.get(next));
        return true;
    }

    public static boolean hasControlDown() {
        // Always the two Ctrl keys, read with window handle 0; Minecraft passes its window's
        // handle and checks the Command keys on macOS instead.
        return InputConstants.isKeyDown(0L, 341) || InputConstants.isKeyDown(0L, 345);
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(0L, 340) || InputConstants.isKeyDown(0L, 344);
    }
}
