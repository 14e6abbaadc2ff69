// Stand-in for Minecraft's net.minecraft.core.Registry (not served by any registry).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Id to object map, iterable in registration order. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The object registered under id, or null (DefaultedRegistry: its default). */
    T get(ResourceLocation id);

    /** The id of a registered object, or null (DefaultedRegistry: the default id). */
    ResourceLocation getKey(T value);

    /** Adds value under id (the stand-in's registries are writable at any time). */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) throw new IllegalArgumentException("Bad id: " + id);
        return register(registry, rl, value);
    }
}
