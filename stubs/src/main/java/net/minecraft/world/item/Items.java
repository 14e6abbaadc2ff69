// Stand-in for Minecraft's net.minecraft.world.item.Items (not served by any registry).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla items the mods name, each registered in BuiltInRegistries.ITEM under its id. */
public final class Items {
    public static final Item AIR = registerItem("air", new Item(new Item.Properties()));
    public static final Item ARROW = registerItem("arrow", new Item(new Item.Properties()));
    public static final Item BARRIER = registerItem("barrier", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = registerItem("gold_nugget", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = registerItem("netherite_ingot", new Item(new Item.Properties()));

    private Items() {
    }

    /** Registers item under id ("ns:path", or a path in the minecraft namespace). */
    public static Item registerItem(String id, Item item) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) throw new IllegalArgumentException("Bad item id: " + id);
        return Registry.register(BuiltInRegistries.ITEM, rl, item);
    }
}
