// Stand-in for Minecraft's net.minecraft.client.resources.sounds.Sound (not served by any registry).
// One sound file chosen for an instance; the stand-in plays no audio, so it holds nothing.
package net.minecraft.client.resources.sounds;

public class Sound {
}
