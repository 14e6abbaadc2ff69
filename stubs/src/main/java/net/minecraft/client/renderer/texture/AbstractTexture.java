// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (not served by any registry).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private boolean closed;

    /** Start: the pixels GuiGraphics draws for this texture (ARGB), or null when it has none. */
    public java.awt.image.BufferedImage image() {
        return null;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
