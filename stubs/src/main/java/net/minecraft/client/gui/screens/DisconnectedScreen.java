// Stand-in for Minecraft's net.minecraft.client.gui.screens.DisconnectedScreen (not served by any registry).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Component reason;

    /**
     * Ignores the parent and adds no button; Minecraft's screen has one leading back.
     */
    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.reason = reason;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 20, 0xAAAAAA);
        graphics.drawWordWrap(font, reason, width / 2 - 150, height / 2, 300, 0xFFFFFF);
    }
}
