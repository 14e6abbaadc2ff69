/*
 * Base screen that draws a fixed-minimum canvas scaled into the physical GUI through a UiViewport,
 * optionally framed by WorkspaceChrome. init sizes the viewport from the physical size plus the
 * chrome's extra room, then sets width and height to the canvas area left for subclasses. render
 * and every input handler map physical coordinates into viewport space with viewport.x/y, give the
 * chrome first claim, then subtract the canvas origin and call an overridable *Canvas hook.
 * Subclasses override these hooks, not the final vanilla methods. Side mode puts panels around the
 * canvas and is chosen again on each init.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

abstract class FittedScreen extends Screen {
    /**
     * Rebuilt by init and cleared on resize; while null, init reads the physical size from width
     * and height.
     */
    private UiViewport viewport;
    private WorkspaceChrome chrome;
    /**
     * Side layout flag, set in init and read by every origin and extra-size helper.
     */
    private boolean side;

    protected FittedScreen(Component title) {
        super(title);
    }

    protected int minimumWidth() {
        return 400;
    }

    protected int minimumHeight() {
        return 260;
    }

    final UiViewport viewport() {
        return viewport;
    }

    /** Paint this screen's own workspace chrome. Screens that render their own chrome opt out. */
    protected boolean workspaceChrome() {
        return true;
    }

    /** Lay out side panels around the canvas when the viewport is large enough. Opt-in per screen. */
    protected boolean workspaceSidePanels() {
        return false;
    }

    /** Navigation route highlighted by this screen's own tile chrome. */
    protected int workspaceCategory() {
        // Chooses a category from the class name. Checks run in order, so a class named
        // "WarIncome" gets 3. "Encyclopedia" must match exactly, while the other names only need
        // to appear somewhere in it.
        String name = getClass().getSimpleName();
        if (name.contains("War") || name.contains("Supply") || name.contains("TMap")) {
            return 3;
        }
        if (name.contains("Settings") || name.contains("Palette") || name.equals("Encyclopedia")) {
            return 4;
        }
        return name.contains("Income") ? 2 : 1;
    }

    /** Accent colour for this destination tile. */
    protected int workspaceAccent() {
        return 0x42A5F5;
    }

    /** Paint the right rail for side mode in vector viewport coordinates. */
    protected void workspaceInfo(GuiGraphics g, int mx, int my) {
        // Wraps a fixed hint text to 140 units and draws it from y 84, one line every 12 units, at
        // x 20.
        int y = 84;
        for (FormattedCharSequence line : font.split(Component.literal(
                "Выберите действие в центральной области. Доступность и результат проверяет сервер."), 140)) {
            g.drawString(font, line, 20, y, Pal.sub(), false);
            y += 12;
        }
    }

    /** Paint additional side-mode content in vector viewport coordinates. */
    protected void workspaceAside(GuiGraphics g, int mx, int my) {
    }

    /** Side-mode click handling, checked before the canvas receives the click. Returns whether consumed. */
    protected boolean workspaceClick(double mx, double my, int button) {
        return false;
    }

    /** Side-mode wheel ownership in vector coordinates. */
    protected boolean workspaceScroll(double mx, double my, double dx, double dy) {
        return false;
    }

    private int originX() {
        // The canvas offset inside the viewport: in side mode it sits right of the chrome's side
        // column and 42 down. Otherwise it sits only below a 34-unit top bar, and with no chrome
        // it has no offset.
        return workspaceChrome() && side ? WorkspaceChrome.contentX() : 0;
    }

    private int originY() {
        return !workspaceChrome() ? 0 : (side ? 42 : 34);
    }

    private int extraW() {
        return workspaceChrome() && side ? WorkspaceChrome.extraWidth() : 0;
    }

    private int extraH() {
        // The 34 here matches originY's top bar, so the canvas keeps its full minimum height below
        // the bar.
        return !workspaceChrome() ? 0 : (side ? WorkspaceChrome.extraHeight() : 34);
    }

    /** Convert vector coordinates to this screen's current canvas coordinates. */
    final double canvasX(double screenX) {
        // Converts a physical x to canvas x: scale into viewport space, then remove the chrome
        // offset.
        return viewport.x(screenX) - originX();
    }

    final double canvasY(double screenY) {
        return viewport.y(screenY) - originY();
    }

    /**
     * For drawing outside render. Applies the same scaling and origin shift that render applies
     * around renderCanvas, and must be closed with endCanvas.
     */
    final void beginCanvas(GuiGraphics g) {
        viewport.begin(g);
        g.pose().translate(originX(), originY(), 0);
    }

    final void endCanvas(GuiGraphics g) {
        viewport.end(g);
    }

    /** Menu screens close their container before the chrome opens another screen. */
    protected void leaveWorkspace() {
        // Closes the screen only when it owns the menu the player has open, so it never closes a
        // container that belongs to another screen.
        if (this instanceof MenuAccess<?> contained && Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.containerMenu == contained.getMenu()) {
            onClose();
        }
    }

    private void navigate(int iconIndex) {
        leaveWorkspace();
        // The icon index comes from the chrome's click handling, and HubScreen.category decides
        // which screen it opens.
        Minecraft.getInstance().setScreen(HubScreen.category(iconIndex));
    }

    @Override
    protected final void init() {
        // init also runs after width and height have been overwritten with canvas size. A stored
        // viewport keeps the real physical size, so the canvas does not shrink on each rebuild.
        int physicalWidth = viewport == null ? width : viewport.physicalWidth;
        int physicalHeight = viewport == null ? height : viewport.physicalHeight;
        // Side mode needs chrome, the opt-in and room for the minimum canvas plus the side chrome.
        // For example, a physical width below 400 plus extraWidth falls back to top-bar mode.
        side = workspaceChrome() && workspaceSidePanels()
                && physicalWidth >= minimumWidth() + WorkspaceChrome.extraWidth()
                && physicalHeight >= minimumHeight() + WorkspaceChrome.extraHeight();
        // Include the workspace chrome in the natural canvas size.
        viewport = new UiViewport(physicalWidth, physicalHeight,
                minimumWidth() + extraW(), minimumHeight() + extraH());
        // From here on, width and height are the canvas size that widgets lay out against,
        // excluding the chrome.
        width = viewport.width - extraW();
        height = viewport.height - extraH();
        // A fresh chrome is made on every init, wired to navigate.
        chrome = new WorkspaceChrome(this::navigate);
        initCanvas();
    }

    /** Build widgets against a viewport-sized canvas; standard vanilla repositioning also reruns this. */
    protected void initCanvas() {
        // Vanilla init, which builds widgets from the canvas-sized width and height set above.
        super.init();
    }

    @Override
    protected void repositionElements() {
        // Force init() to rebuild the viewport from the new screen size.
        viewport = null;
        super.repositionElements();
    }

    @Override
    public void resize(Minecraft minecraft, int newWidth, int newHeight) {
        // Clearing the viewport makes init take the new width and height as the physical size.
        viewport = null;
        super.resize(minecraft, newWidth, newHeight);
    }

    @Override
    public final void render(GuiGraphics g, int mx, int my, float dt) {
        // Fill the whole physical GUI surface, including pixels outside the scaled canvas.
        g.fill(0, 0, viewport.physicalWidth, viewport.physicalHeight, Pal.dim());
        viewport.begin(g);
        try {
            // The mouse is converted once to viewport coordinates and shared with the chrome and
            // side panels; the canvas gets it minus the origin.
            int viewportMx = (int) viewport.x(mx);
            int viewportMy = (int) viewport.y(my);
            if (workspaceChrome()) {
                chrome.render(g, font, viewport.width, viewport.height, workspaceCategory(),
                        getTitle().getString(), workspaceAccent(), viewportMx, viewportMy, side);
            }
            // The push/pop inside try/finally keeps the pose stack balanced even if renderCanvas
            // throws, and the outer finally always ends the viewport.
            g.pose().pushPose();
            g.pose().translate(originX(), originY(), 0);
            try {
                renderCanvas(g, viewportMx - originX(), viewportMy - originY(), dt);
            } finally {
                g.pose().popPose();
            }
            // Side panels draw after the canvas in untranslated viewport coordinates.
            if (workspaceChrome() && side) {
                workspaceInfo(g, viewportMx, viewportMy);
                workspaceAside(g, viewportMx, viewportMy);
            }
        } finally {
            viewport.end(g);
        }
    }

    protected void renderCanvas(GuiGraphics g, int mx, int my, float dt) {
        super.render(g, mx, my, dt);
    }

    @Override
    public final boolean mouseClicked(double mx, double my, int button) {
        double cx = viewport.x(mx);
        double cy = viewport.y(my);
        // The chrome takes clicks first, then side-mode panels, and only after that the canvas.
        if (workspaceChrome() && (chrome.click(cx, cy, button)
                || (side && workspaceClick(cx, cy, button)))) {
            return true;
        }
        // Clicks outside the canvas bounds return true before clickCanvas runs; release, drag and
        // move skip this bounds check.
        double x = canvasX(mx);
        double y = canvasY(my);
        // Clicks outside the canvas are consumed so they never reach canvas widgets.
        return x < 0 || y < 0 || x >= width || y >= height || clickCanvas(x, y, button);
    }

    protected boolean clickCanvas(double mx, double my, int button) {
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public final boolean mouseReleased(double mx, double my, int button) {
        return releaseCanvas(canvasX(mx), canvasY(my), button);
    }

    protected boolean releaseCanvas(double mx, double my, int button) {
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public final boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Drag deltas are divided by viewport.scale; at scale 2, a physical delta of 10 arrives as
        // 5.
        return dragCanvas(canvasX(mx), canvasY(my), button, dx / viewport.scale, dy / viewport.scale);
    }

    protected boolean dragCanvas(double mx, double my, int button, double dx, double dy) {
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public final boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Side panels may claim the wheel first; otherwise the same canvas bounds check as clicks
        // applies.
        if (workspaceChrome() && side && workspaceScroll(viewport.x(mx), viewport.y(my), dx, dy)) {
            return true;
        }
        double x = canvasX(mx);
        double y = canvasY(my);
        return x < 0 || y < 0 || x >= width || y >= height || scrollCanvas(x, y, dx, dy);
    }

    protected boolean scrollCanvas(double mx, double my, double dx, double dy) {
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public final void mouseMoved(double mx, double my) {
        // Moves are always forwarded in canvas coordinates, even when the pointer is outside the
        // canvas.
        moveCanvas(canvasX(mx), canvasY(my));
    }

    protected void moveCanvas(double mx, double my) {
        super.mouseMoved(mx, my);
    }
}
