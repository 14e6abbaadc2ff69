// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (not served by any registry).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
