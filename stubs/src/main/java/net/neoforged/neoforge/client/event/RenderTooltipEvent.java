// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderTooltipEvent (not served by any registry).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    /**
     * Every argument is dropped, so this stub has none of NeoForge's getItemStack, getGraphics,
     * getX, getY or getFont.
     */
    protected RenderTooltipEvent(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font) {
    }

    /** The tooltip's background and border colours, settable. */
    public static class Color extends RenderTooltipEvent {
        private int backgroundStart;
        private int backgroundEnd;
        private int borderStart;
        private int borderEnd;

        public Color(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font, int background,
                int borderStart, int borderEnd) {
            super(itemStack, graphics, x, y, font);
            this.backgroundStart = background;
            this.backgroundEnd = background;
            this.borderStart = borderStart;
            this.borderEnd = borderEnd;
        }

        public int getBackgroundStart() {
            return backgroundStart;
        }

        public int getBackgroundEnd() {
            return backgroundEnd;
        }

        public int getBorderStart() {
            return borderStart;
        }

        public int getBorderEnd() {
            return borderEnd;
        }

        public void setBackgroundStart(int c) {
            backgroundStart = c;
        }

        public void setBackgroundEnd(int c) {
            backgroundEnd = c;
        }

        public void setBorderStart(int c) {
            borderStart = c;
        }

        public void setBorderEnd(int c) {
            borderEnd = c;
        }
    }
}
