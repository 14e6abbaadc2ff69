// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem (not served by any registry).
// No GL: blending is always on in the java.awt renderer, so these only keep the flag.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static boolean blend;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }
}
