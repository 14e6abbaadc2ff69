// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (not served by any registry).
// Plain container view: the container's rows of 9 slots under the title, then the player's 36
// inventory slots under an "Inventory" label (directly under the title when there are no
// container rows); a click on a slot goes to the game mode as a slot click (PICKUP, or QUICK_MOVE
// with Shift).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** Slot pitch: a 16 px item inside a 1 px frame on each side. */
    private static final int SLOT = 18;
    /** Space around the image's contents and between its two parts. */
    private static final int PAD = 4;
    /** A label line: the 9 px font and 2 px below it. */
    private static final int LABEL = 11;

    protected int imageWidth = 2 * PAD + 9 * SLOT;
    protected int imageHeight;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;
    /** Index of the slot under the mouse in the last frame, or -1. */
    protected int hoveredSlot = -1;
    private int containerRows;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        // Vanilla's own language file is not loaded, so the label is the English text itself.
        this.playerInventoryTitle = Component.literal("Inventory");
        setContainerRows(0);
    }

    /** Shows this many rows of 9 container slots (the menu's first slots) above the inventory. */
    protected void setContainerRows(int rows) {
        containerRows = rows;
        imageHeight = inventoryTop() + 4 * SLOT + PAD;
    }

    /** Top of the inventory's slot frames; the inventory label sits just above them. */
    private int inventoryTop() {
        return containerRows == 0 ? PAD + LABEL : PAD + LABEL + containerRows * SLOT + PAD + LABEL;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Left edge of slot i's item inside the image, or -1 when the slot is not shown. */
    private int slotX(int index) {
        return index < containerRows * 9 + 36 ? PAD + 1 + (index % 9) * SLOT : -1;
    }

    /** Top edge of slot i's item inside the image, or -1 when the slot is not shown. */
    private int slotY(int index) {
        int chest = containerRows * 9;
        if (index < chest) return PAD + LABEL + 1 + (index / 9) * SLOT;
        return index < chest + 36 ? inventoryTop() + 1 + ((index - chest) / 9) * SLOT : -1;
    }

    /** A plain grey panel with a frame behind every shown slot. */
    protected void renderPanel(GuiGraphics graphics) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFB8B8B8);
        graphics.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFF303030);
        for (int i = 0; i < menu.slots.size(); i++) {
            int sx = slotX(i), sy = slotY(i);
            if (sx < 0 || sy < 0) continue;
            graphics.fill(leftPos + sx - 1, topPos + sy - 1, leftPos + sx + 17, topPos + sy + 17, 0xFF505050);
            graphics.fill(leftPos + sx, topPos + sy, leftPos + sx + 16, topPos + sy + 16, 0xFF909090);
        }
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate((float) leftPos, (float) topPos, 0.0F);
        hoveredSlot = -1;
        for (int i = 0; i < menu.slots.size(); i++) {
            int sx = slotX(i), sy = slotY(i);
            if (sx < 0 || sy < 0) continue;
            graphics.renderItem(menu.slots.get(i).getItem(), sx, sy);
            if (inside(i, mouseX, mouseY)) {
                hoveredSlot = i;
                graphics.fill(sx, sy, sx + 16, sy + 16, 0x60FFFFFF);
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
    }

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, PAD, PAD, 0x303030, false);
        if (containerRows > 0) graphics.drawString(font, playerInventoryTitle, PAD, inventoryTop() - LABEL, 0x303030, false);
    }

    /** The item tooltip of the slot under the mouse. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredSlot < 0 || hoveredSlot >= menu.slots.size()) return;
        Slot slot = menu.slots.get(hoveredSlot);
        if (slot.hasItem()) graphics.renderTooltip(font, slot.getItem(), mouseX, mouseY);
    }

    private boolean inside(int index, double mouseX, double mouseY) {
        int sx = slotX(index), sy = slotY(index);
        if (sx < 0 || sy < 0) return false;
        double x = mouseX - leftPos, y = mouseY - topPos;
        return x >= sx - 1 && x < sx + 17 && y >= sy - 1 && y < sy + 17;
    }

    private int slotAt(double mouseX, double mouseY) {
        for (int i = 0; i < menu.slots.size(); i++) if (inside(i, mouseX, mouseY)) return i;
        return -1;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top, int button) {
        return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        int slot = slotAt(mouseX, mouseY);
        if (slot >= 0) {
            slotClicked(slot, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        if (hasClickedOutside(mouseX, mouseY, leftPos, topPos, button)) {
            slotClicked(-1, button, ClickType.PICKUP);   // -1: no slot, outside the image
            return true;
        }
        return false;
    }

    /** Sends the click through the game mode, as the server would receive it. */
    protected void slotClicked(int slotId, int button, ClickType type) {
        if (minecraft != null && minecraft.gameMode != null && minecraft.player != null)
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return false;
    }

    /** Closing also closes the menu (the server is told). */
    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }
}
