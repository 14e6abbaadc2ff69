// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance (not served by any registry).
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
}
