package com.example.serveconomyvisual;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import standin.Game;

/** What the tests of t7 share: menu items as the server builds them, and clicks on drawn labels. */
final class Play {
    static final int ENTER = 257, ESC = 256, TAB = 258, SHIFT = 340;

    private Play() {}

    /** A named item with lore lines. */
    static ItemStack item(String name, String... lore) {
        ItemStack s = new ItemStack(Items.GOLD_NUGGET, 1);
        s.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (lore.length > 0) s.set(DataComponents.LORE, new ItemLore(List.of(lore).stream().map(l -> (Component) Component.literal(l)).toList()));
        return s;
    }

    /** The item with custom data: key/value pairs (Integer as int, else string). */
    static ItemStack tagged(ItemStack s, Object... kv) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer n) tag.putInt((String) kv[i], n);
            else tag.putString((String) kv[i], kv[i + 1].toString());
        }
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return s;
    }

    /** A two-row chest with these items first (the last row of a chest is its control row). */
    static List<ItemStack> twoRows(ItemStack... items) {
        List<ItemStack> slots = new java.util.ArrayList<>(List.of(items));
        while (slots.size() < 18) slots.add(ItemStack.EMPTY);
        return slots;
    }

    static int menuId() {
        return Minecraft.getInstance().player.containerMenu.containerId;
    }

    /** The drawn string equal to s, else the first one containing it. */
    static Game.Text find(Game.Frame f, String s) {
        return f.texts().stream().filter(t -> t.text().equals(s)).findFirst()
                .or(() -> f.texts().stream().filter(t -> t.text().contains(s)).findFirst())
                .orElseThrow(() -> new AssertionError("'" + s + "' not drawn in:\n" + f.text()));
    }

    /** Renders a frame and clicks on the label s. */
    static void clickOn(String s, int button) {
        Game.Text t = find(Game.render(), s);
        Game.click(t.x() + 2, t.y() + 3, button);
    }

    static <T> T last(Class<T> type) {
        List<T> all = Game.sent(type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
