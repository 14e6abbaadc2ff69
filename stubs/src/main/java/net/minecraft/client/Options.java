// Stand-in for Minecraft's net.minecraft.client.Options (not served by any registry).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyInventory =
            new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public final KeyMapping keyPlayerList =
            new KeyMapping("key.playerlist", InputConstants.Type.KEYSYM, 258, "key.categories.multiplayer");
    public boolean hideGui;
    /** Start: the render distance in chunks. */
    public int renderDistance = 12;

    public Options() {
    }

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
