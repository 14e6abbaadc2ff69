// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack (not served by any registry).
// A stack of joml matrices; GuiGraphics applies the top one to everything it draws.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        stack.getLast().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf q) {
        stack.getLast().pose.rotate(q);
    }

    public void pushPose() {
        stack.addLast(new Pose(new Matrix4f(stack.getLast().pose)));
    }

    public void popPose() {
        if (stack.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }

    public void setIdentity() {
        stack.getLast().pose.identity();
    }

    /**
     * Holds only the pose matrix; Minecraft's Pose also keeps a normal matrix, which its scale,
     * mulPose and setIdentity update as well.
     */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
