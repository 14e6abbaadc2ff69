// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton (not served by any registry).
// Plain look: a grey box with a border and the centred label.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        graphics.fill(x, y, x + width, y + height, isHoveredOrFocused() && active ? 0xFF8080A0 : 0xFF6F6F6F);
        graphics.renderOutline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFF000000);
        Font font = Minecraft.getInstance().font;
        // A label wider than the button is drawn centred past its edges, where Minecraft scrolls
        // such a label inside the button's bounds.
        if (font != null && getMessage() != null)
            graphics.drawCenteredString(font, getMessage(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /** Enter, keypad Enter or Space press a focused button. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
        playDownSound(Minecraft.getInstance().getSoundManager());
        onPress();
        return true;
    }
}
