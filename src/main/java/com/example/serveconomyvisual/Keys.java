/*
 * Declares the mod's key bindings as constants in one shared controls category. Several default to
 * GLFW_KEY_UNKNOWN, so they start unbound until the player assigns a key.
 */
package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

final class Keys {
    private Keys() {}

    /**
     * MapKeys puts its zoom bindings in this same category, so all of the mod's keys appear as one
     * group in the controls menu.
     */
    static final String CATEGORY = "key.categories.serveconomy_visual";

    /**
     * These defaults are only starting values; a binding the player sets replaces them.
     */
    static final KeyMapping MAP = new KeyMapping("key.serveconomy_visual.map",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);

    static final KeyMapping INCOME = new KeyMapping("key.serveconomy_visual.income",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, CATEGORY);

    static final KeyMapping HUB = new KeyMapping("key.serveconomy_visual.hub",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY);

    static final KeyMapping THEME = new KeyMapping("key.serveconomy_visual.theme",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, CATEGORY);

    /** Повноекранна мапа. Дефолт — J. */
    static final KeyMapping FULLMAP = new KeyMapping("key.serveconomy_visual.fullmap",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    /** Історія сповіщень. За замовчуванням без клавіші. */
    static final KeyMapping NOTIFS = new KeyMapping("key.serveconomy_visual.notifs",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
}
