// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (not served by any registry).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values: strings, numbers (booleans are stored as a byte) and nested compounds. Getters
 * return 0 / "" / false / an empty compound when the key is missing or holds another kind.
 */
public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public String getString(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof Number n ? n.byteValue() : 0;
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    /** A deep copy. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
