/*
 * Wraps a sound instance that Ui3Events.sound lets play quieter: every member is passed through to
 * the wrapped instance except getVolume, which is the wrapped volume times the factor. Tickable
 * sounds are never wrapped, so this class does not implement TickableSoundInstance.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Звук другого мода с громкостью, умноженной на ползунок настроек.
 */
final class ScaledSound implements SoundInstance {

    private final SoundInstance inner;
    private final float factor;

    ScaledSound(SoundInstance inner, float factor) {
        this.inner = inner;
        this.factor = factor;
    }

    @Override
    public ResourceLocation getLocation() {
        return inner.getLocation();
    }

    @Override
    public float getVolume() {
        return inner.getVolume() * factor;
    }

    @Override
    public float getPitch() {
        return inner.getPitch();
    }
}
