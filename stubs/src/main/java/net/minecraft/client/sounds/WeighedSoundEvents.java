// Stand-in for Minecraft's net.minecraft.client.sounds.WeighedSoundEvents (not served by any registry).
// The sound files an event can play; the stand-in plays no audio, so it holds nothing.
package net.minecraft.client.sounds;

public class WeighedSoundEvents {
}
