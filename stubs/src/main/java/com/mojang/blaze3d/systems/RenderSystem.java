// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem (not served by any registry).
// No GL: blending is always on in the java.awt renderer, so this does nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {
    }
}
