// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (not served by any registry).
// The volume category a sound plays under; only the categories in use.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    PLAYERS
}
