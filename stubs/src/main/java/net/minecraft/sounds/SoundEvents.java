// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (not served by any registry).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mods name, registered in BuiltInRegistries.SOUND_EVENT under their ids. */
public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = register("entity.generic.explode");

    static {
        // Registered but not exposed as fields, unlike Minecraft, where each of these sounds is a
        // public constant.
        register("ui.button.click");
        register("block.note_block.chime");
        register("block.note_block.bell");
        register("entity.experience_orb.pickup");
        register("entity.player.levelup");
        register("entity.villager.no");
    }

    private SoundEvents() {
    }

    @SuppressWarnings("unchecked")
    private static Holder.Reference<SoundEvent> register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        SoundEvent event = Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        return new Holder.Reference<>(ResourceKey.create(
                (ResourceKey<? extends Registry<SoundEvent>>) BuiltInRegistries.SOUND_EVENT.key(), id), event);
    }
}
