// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants (not served by any registry).
// Keys held down live in a static set the start fills (no GLFW window is polled).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    /** True while the start holds the key (the window handle is ignored). */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Start: press or release a key; mappings bound to it follow (KeyMapping.isDown). */
    public static void setHeld(int key, boolean down) {
        if (down) HELD.add(key); else HELD.remove(key);
        KeyMapping.set(Type.KEYSYM.getOrCreate(key), down);
    }

    /** Start: release every key. */
    public static void releaseAll() {
        for (Integer k : Set.copyOf(HELD)) setHeld(k, false);
    }

    public enum Type {
        KEYSYM, SCANCODE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
