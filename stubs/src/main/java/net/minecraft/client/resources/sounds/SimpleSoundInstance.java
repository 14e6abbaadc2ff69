// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance (not served by any registry).
// A sound that plays once: a UI sound (master volume, at the listener) or one at a place in the
// world. No sound registry: nothing resolves, so there is no chosen sound file.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume;
    private final float pitch;
    private final double x, y, z;
    private final boolean relative;

    /** A UI sound. */
    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {
        this(location, SoundSource.MASTER, volume, pitch, 0, 0, 0, true);
    }

    /** A sound at x, y, z in the world. */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, double x, double y, double z) {
        this(location, source, volume, pitch, x, y, z, false);
    }

    private SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, double x, double y, double z, boolean relative) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), volume, pitch);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public WeighedSoundEvents resolve(SoundManager manager) {
        // Always null here, without asking the manager; Minecraft looks the location up in the
        // manager, keeps the chosen sound and returns its events, null only when the location is
        // unknown.
        return null;
    }

    @Override
    public Sound getSound() {
        // Null even after resolve, whereas Minecraft returns the sound that resolve picked.
        return null;
    }

    @Override
    public SoundSource getSource() {
        return source;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }

    @Override
    public int getDelay() {
        return 0;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public Attenuation getAttenuation() {
        return relative ? Attenuation.NONE : Attenuation.LINEAR;
    }

    @Override
    public String toString() {
        return "SimpleSoundInstance[" + location + ", volume=" + volume + ", pitch=" + pitch + "]";
    }
}
