// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (not served by any registry).
package net.minecraft.core.component;

/** Key of one kind of item data; compared by identity. */
public interface DataComponentType<T> {
}
