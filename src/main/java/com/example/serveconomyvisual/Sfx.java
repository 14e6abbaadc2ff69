/*
 * Plays interface sounds from the vanilla sound registry, with a separate cooldown for each named
 * group. Each public entry point picks a group, a cooldown, a sound id and a pitch, then calls
 * play. play checks that sounds are enabled, that the group's cooldown has passed, and that the id
 * parses and is registered. The volume is the master setting times the group slider times the
 * gain. LAST is the only shared state: one time per group, written only when a sound actually
 * plays.
 */
package com.example.serveconomyvisual;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Звуки интерфейса; неизвестный или незарегистрированный звук молча пропускается. */
final class Sfx {
    private Sfx() {}

    /**
     * Time each group last played a sound, keyed by group name; missing means it has never played.
     */
    private static final Map<String, Long> LAST = new HashMap<>();

    /** Воспроизводит звук по реестровому id не чаще одного раза за {@code cooldownMs} в группе;
     *  громкость — общая, умноженная на громкость группы и {@code gain}. */
    private static void play(String group, long cooldownMs, String id, float pitch, float gain) {
        if (!ClientConfig.sounds()) return;
        long now = Util.getMillis();
        Long prev = LAST.get(group);
        if (prev != null && now - prev < cooldownMs) return;
        var rl = ResourceLocation.tryParse(id);
        if (rl == null) return;
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(rl);
        if (event == null) return;
        float volume = ClientConfig.volume() * groupVolume(group) * gain;
        // A near-zero volume returns before LAST is written, so a muted attempt does not start a
        // cooldown.
        if (volume <= 0.001f) return;
        LAST.put(group, now);
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume));
    }

    /** Громкость группы: клики — ползунок меню, остальные звуки — ползунок оповещений. */
    private static float groupVolume(String group) {
        return "click".equals(group) ? ClientConfig.volMenu() : ClientConfig.volAlert();
    }

    /** Предпрослушивание из настроек: 0 — клик, 1 — оповещение, иначе — военные звуки. */
    static void preview(int group) {
        switch (group) {
            // Previews use cooldown 0 but still write LAST, so the click preview also delays the
            // next click() by 40 ms.
            case 0 -> play("click", 0, "minecraft:ui.button.click", 1.0f, 0.8f);
            case 1 -> play("alert", 0, "minecraft:block.note_block.chime", 1.4f, 1.0f);
            default -> previewMilitary();
        }
    }

    /** Предпрослушка военных звуков: звук servearms на общей громкости, без него —
     *  ванильный взрыв с учётом ползунка военных звуков. */
    private static void previewMilitary() {
        if (!ClientConfig.sounds()) return;
        var rl = ResourceLocation.fromNamespaceAndPath("servearms", "explosion_small");
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(rl);
        float master = ClientConfig.volume();
        // When the servearms sound is registered it plays at master volume only, without the
        // military slider. The vanilla fallback is scaled by that slider and then by 0.6.
        if (event != null) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, 1.0f, master));
        } else {
            float mil = master * ClientConfig.volMil();
            if (mil > 0.001f) Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.GENERIC_EXPLODE.value(), 1.0f, mil * 0.6f));
        }
    }

    /** Звуковой эффект по типу события. */
    static void kind(String k) {
        // общий кулдаун 150 мс на все эффекты
        switch (k) {
            // All kinds share the "fx" group, so a second effect of any kind within 150 ms is
            // dropped; coins right after sale is not heard.
            case "sale" -> play("fx", 150, "minecraft:block.note_block.bell", 1.5f, 1.0f);
            case "coins" -> play("fx", 150, "minecraft:entity.experience_orb.pickup", 1.6f, 1.0f);
            case "win" -> play("fx", 150, "minecraft:entity.player.levelup", 1.0f, 1.0f);
            case "outbid" -> play("fx", 150, "minecraft:entity.villager.no", 1.1f, 1.0f);
            // Unknown kinds, including null via default, get a generic chime rather than silence.
            default -> play("fx", 150, "minecraft:block.note_block.chime", 1.2f, 1.0f);
        }
    }

    /** Звук всплывающего уведомления. */
    static void toast() {
        // Toasts use their own group, so they are never blocked by fx sounds, and their 600 ms
        // cooldown merges bursts of notifications.
        play("toast", 600, "minecraft:block.note_block.chime", 1.4f, 1.0f);
    }

    /** Звук клика кнопки. */
    static void click() {
        play("click", 40, "minecraft:ui.button.click", 1.0f, 0.8f);
    }

    /** Клик с высотой тона, зависящей от {@code variant}. */
    static void click(int variant) {
        // floorMod keeps the step in 0..4 even for negative variants, so pitch runs from 1.00 to
        // 1.16. For example, variant 7 or -3 both give step 2 and pitch 1.08.
        play("click", 40, "minecraft:ui.button.click", 1.0f + (Math.floorMod(variant, 5)) * 0.04f, 0.8f);
    }
}
