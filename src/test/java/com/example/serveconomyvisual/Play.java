package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import org.lwjgl.glfw.GLFW;
import standin.Game;

/** What the tests share: the start with tutorials seen, the hub, menu items as the server builds them, clicks on drawn labels. */
final class Play {
    static final int ENTER = 257, ESC = 256, TAB = 258, BACKSPACE = 259, SHIFT = 340;

    private Play() {}

    /** Starts with every tutorial card already seen, so no card covers the screens. */
    static void startSeen(Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/trination_ui.properties"), "tuts_seen=hub,map,notifs,palette,ui3,roles\n");
        Game.start(dir);
        Game.join("Player", "localhost");
    }

    /** The same, with these lines in config/serveconomy_visual-client.toml. */
    static void startSeen(Path dir, String clientToml) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/serveconomy_visual-client.toml"), clientToml);
        startSeen(dir);
    }

    /** What the client sent on tmap_in as "op args", without the map's own open and tile requests. */
    static List<String> ops() {
        return Game.sent(TMap.TIn.class).stream().filter(t -> !t.op().equals("open") && !t.op().endsWith("tiles"))
                .map(t -> t.op() + " " + t.args()).toList();
    }

    /** Opens the hub with key O on category {@code cat} (0..4), cards fully revealed. */
    static void openHub(int cat) {
        Game.press(GLFW.GLFW_KEY_O, 0);
        Game.tick(1);
        Game.press(GLFW.GLFW_KEY_1 + cat, 0);
        Game.advance(1000);
    }

    /** The palette chord Ctrl+K (polled while held). */
    static void ctrlK() {
        Game.hold(341, true);
        Game.hold(75, true);
        Game.tick(1);
        Game.hold(75, false);
        Game.hold(341, false);
        Game.tick(1);
    }

    /** The player binds this key mapping to a key. */
    static void bind(String mapping, int key) {
        KeyMapping.byName(mapping).setKey(InputConstants.Type.KEYSYM.getOrCreate(key));
    }

    /** The last sound played. */
    static SoundInstance lastSound() {
        return Game.sound().getLast();
    }

    static Object screen() {
        return Minecraft.getInstance().screen;
    }

    static int rgb(Game.Frame f, int x, int y) {
        return f.image().getRGB(x, y) & 0xFFFFFF;
    }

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
