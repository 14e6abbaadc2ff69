/*
 * Maps a fixed logical canvas onto the real screen. The logical size is never smaller than the
 * physical one, so the canvas is only ever scaled down, uniformly, and centred with border
 * offsets. begin and end wrap drawing in a pose push and pop that applies this transform, and x
 * and y undo it for mouse input.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Fixed logical GUI canvas scaled and centred into the physical resolution.
 */
final class UiViewport {
    final int physicalWidth;
    final int physicalHeight;
    final int width;
    final int height;
    final float scale;
    final float offsetX;
    final float offsetY;

    UiViewport(int physicalWidth, int physicalHeight, int logicalWidth, int logicalHeight) {
        this.physicalWidth = Math.max(1, physicalWidth);
        this.physicalHeight = Math.max(1, physicalHeight);
        // Example: physical 800x600 with logical 1000x500 gives width 1000, height 600, scale
        // min(0.8, 1) = 0.8, offsetX 0 and offsetY (600-480)/2 = 60.
        this.width = Math.max(this.physicalWidth, logicalWidth);
        this.height = Math.max(this.physicalHeight, logicalHeight);
        this.scale = Math.min(
                this.physicalWidth / (float) this.width,
                this.physicalHeight / (float) this.height);
        this.offsetX = (this.physicalWidth - this.width * this.scale) / 2f;
        this.offsetY = (this.physicalHeight - this.height * this.scale) / 2f;
    }

    double x(double physicalX) {
        // Inverse of begin's translate-then-scale, turning a screen position into canvas
        // coordinates.
        return (physicalX - offsetX) / scale;
    }

    double y(double physicalY) {
        return (physicalY - offsetY) / scale;
    }

    /**
     * Must be paired with end, or the pose stack is left unbalanced.
     */
    void begin(GuiGraphics g) {
        g.pose().pushPose();
        g.pose().translate(offsetX, offsetY, 0);
        g.pose().scale(scale, scale, 1);
    }

    void end(GuiGraphics g) {
        g.pose().popPose();
    }

    static void scissor(GuiGraphics g, int left, int top, int right, int bottom) {
        // Both corners go through the current pose matrix and are then rounded outward; min and
        // max keep the order correct even if the transform flips an axis.
        Matrix4f matrix = g.pose().last().pose();
        Vector4f topLeft = matrix.transform(new Vector4f(left, top, 0, 1));
        Vector4f bottomRight = matrix.transform(new Vector4f(right, bottom, 0, 1));
        g.enableScissor(
                (int) Math.floor(Math.min(topLeft.x, bottomRight.x)),
                (int) Math.floor(Math.min(topLeft.y, bottomRight.y)),
                (int) Math.ceil(Math.max(topLeft.x, bottomRight.x)),
                (int) Math.ceil(Math.max(topLeft.y, bottomRight.y)));
    }
}
