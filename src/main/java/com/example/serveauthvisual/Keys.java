/*
 * Declares the account key mapping in its own category. Key code -1 leaves it unbound until the
 * player assigns a key.
 */
package com.example.serveauthvisual;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

final class Keys {
    private Keys() {}

    static final String CATEGORY = "key.categories.serveauth_visual";
    static final KeyMapping ACCOUNT =
            new KeyMapping("key.serveauth_visual.account", InputConstants.Type.KEYSYM, -1, CATEGORY);
}
