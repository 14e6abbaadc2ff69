// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry (not served by any registry).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
