// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager (not served by any registry).
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    public TextureManager() {
    }

    /** Registers the texture under the id; a different texture held under the id is closed. */
    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(ResourceLocation id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    /** The texture registered under the id, or null. */
    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
