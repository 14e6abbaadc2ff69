// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (not served by any registry).
// No audio: play() posts PlaySoundEvent on the game bus and records what is left to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public SoundManager() {
    }

    public void play(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        NeoForge.EVENT_BUS.post(event);
        SoundInstance out = event.getSound();
        if (out != null) played.add(out);
    }

    /** Start: the sounds played so far (after PlaySoundEvent handlers), in order. */
    public List<SoundInstance> played() {
        return List.copyOf(played);
    }
}
