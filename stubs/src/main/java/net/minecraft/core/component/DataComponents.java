// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (not served by any registry).
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    /**
     * Not entered in any registry, unlike Minecraft's types, which are registered in
     * BuiltInRegistries.DATA_COMPONENT_TYPE.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new Named<>("minecraft:custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = new Named<>("minecraft:custom_name");
    public static final DataComponentType<Component> ITEM_NAME = new Named<>("minecraft:item_name");
    public static final DataComponentType<ItemLore> LORE = new Named<>("minecraft:lore");

    private DataComponents() {
    }

    private record Named<T>(String id) implements DataComponentType<T> {
        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
