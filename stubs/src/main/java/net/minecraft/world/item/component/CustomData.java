// Stand-in for Minecraft's net.minecraft.world.item.component.CustomData (not served by any registry).
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** An item's custom NBT; kept as a private copy, handed out as copies. */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData c && c.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
