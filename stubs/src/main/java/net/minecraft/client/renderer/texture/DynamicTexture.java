// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture (not served by any registry).
// "Uploading" copies the NativeImage into the java.awt image that GuiGraphics draws.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private BufferedImage uploaded;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
        this.uploaded = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        // A closed texture (null pixels) is skipped silently here, where Minecraft logs a warning
        // instead of uploading.
        if (pixels != null) uploaded = pixels.toBufferedImage();
    }

    @Override
    public BufferedImage image() {
        return isClosed() ? null : uploaded;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}
