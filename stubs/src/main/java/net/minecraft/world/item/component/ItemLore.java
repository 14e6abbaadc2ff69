// Stand-in for Minecraft's net.minecraft.world.item.component.ItemLore (not served by any registry).
package net.minecraft.world.item.component;

import net.minecraft.network.chat.Component;

import java.util.List;

/** Lore lines under an item's name. */
public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore(List<Component> lines) {
        this(List.copyOf(lines), List.copyOf(lines));
    }
}
