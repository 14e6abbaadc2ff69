// Stand-in for Minecraft's net.minecraft.client.KeyMapping (not served by any registry).
// Every mapping made is kept by name (a later one with the same name replaces the earlier);
// the start presses and holds keys through the static click/set or the instance setDown.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** Start: every mapping made so far, in creation order. */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL.values());
        }
    }

    /** Start: the mapping with this name, or null. */
    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    /** One press of the key: each mapping bound to it counts a click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : all()) if (m.key == key && key.getValue() != -1) m.clickCount++;
    }

    /** The key goes down or up: each mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : all()) if (m.key == key && key.getValue() != -1) m.setDown(down);
    }

    /** Start: releases every mapping and drops pending clicks. */
    public static void releaseAll() {
        for (KeyMapping m : all()) {
            m.down = false;
            m.clickCount = 0;
        }
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        if (keysym == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
