// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (not served by any registry).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * The game's registries. Each is writable (Registry.register) so a test can add mod items, entity
 * types, block entity types, recipe types or sounds under their ids.
 */
public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("minecraft:air", key("item"));
    /** Unregistered entity types are named minecraft:unknown (Hud reads the key's namespace unchecked). */
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = new DefaultedMappedRegistry<>("minecraft:unknown", key("entity_type"));
    public static final Registry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(key("sound_event"));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = new MappedRegistry<>(key("recipe_type"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(key("block_entity_type"));
    public static final DefaultedRegistry<Fluid> FLUID = new DefaultedMappedRegistry<>("minecraft:empty", key("fluid"));

    static {
        // The vanilla entries the stand-in knows are registered by these classes' initialisers.
        bootstrap(Items.class, SoundEvents.class, EntityType.class, RecipeType.class, Fluids.class);
    }

    private BuiltInRegistries() {
    }

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(name));
    }

    private static void bootstrap(Class<?>... classes) {
        for (Class<?> c : classes) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
