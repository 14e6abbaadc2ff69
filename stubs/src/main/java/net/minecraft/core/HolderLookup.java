// Stand-in for Minecraft's net.minecraft.core.HolderLookup (not served by any registry).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
