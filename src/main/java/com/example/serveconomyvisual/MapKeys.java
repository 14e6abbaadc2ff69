/*
 * Lets the player step the minimap zoom through a fixed ladder of values, using two keys or the
 * mouse wheel while a modifier is held. The mod-bus subscriber registers the three bindings. The
 * game-bus subscriber drains key presses on every client tick and intercepts scrolls. Both paths
 * call zoom, which moves one step, writes MAP_ZOOM, saves the config and stores the time in
 * MiniMap.zoomShown.
 */
package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Масштаб мини-карты с клавиатуры (+/-) и колесом мыши.
 * Колесо работает только при зажатом модификаторе (ZOOM_MOD),
 * иначе обычная прокрутка хотбара не трогается.
 */
public final class MapKeys {
    private MapKeys() {}

    /** Ступени зума миникарты. */
    static final int[] STEPS = {1, 2, 3, 4, 6, 8, 12, 16, 24, 32};

    static final KeyMapping ZOOM_IN = new KeyMapping("key.serveconomy_visual.map_zoom_in",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_EQUAL, Keys.CATEGORY);
    static final KeyMapping ZOOM_OUT = new KeyMapping("key.serveconomy_visual.map_zoom_out",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_MINUS, Keys.CATEGORY);
    static final KeyMapping ZOOM_MOD = new KeyMapping("key.serveconomy_visual.map_zoom_mod",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL, Keys.CATEGORY);

    /** Шаг по шкале: >0 — следующая ступень, <0 — предыдущая. */
    static void zoom(int dir) {
        int cur = ClientConfig.mapZoom();
        // Finds the largest step not above the current zoom: a stored 5 maps to index 3 (value 4),
        // so stepping up gives 6. A value below 1 leaves the index at 0.
        int i = 0;
        for (int k = 0; k < STEPS.length; k++) {
            if (STEPS[k] <= cur) i = k;     // нестандартный размер встаёт на ближайшую ступень снизу
        }
        // The new index is clamped to the ladder, so stepping past 1 or 32 keeps the end value.
        i = Math.max(0, Math.min(STEPS.length - 1, i + (dir > 0 ? 1 : -1)));
        try {
            ClientConfig.MAP_ZOOM.set(STEPS[i]);
        } catch (RuntimeException ignored) {
        }
        ClientConfig.save();
        MiniMap.zoomShown = Util.getMillis();   // показываем текущий зум
    }

    @EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(ZOOM_IN);
            event.register(ZOOM_OUT);
            event.register(ZOOM_MOD);
        }
    }

    @EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static final class GameBus {
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            boolean live = mc.player != null && mc.screen == null && ClientConfig.mapMode() != 0;
            // Clicks are drained even when live is false, so presses made with a screen open or
            // the map off do not fire later.
            while (ZOOM_IN.consumeClick()) {
                if (live) zoom(-1);     // «+» = крупнее = шкала вниз
            }
            while (ZOOM_OUT.consumeClick()) {
                if (live) zoom(1);
            }
        }

        @SubscribeEvent
        public static void scroll(InputEvent.MouseScrollingEvent event) {
            Minecraft mc = Minecraft.getInstance();
            // Riding a vehicle turns wheel zoom off entirely, even with the modifier held.
            if (mc.player == null || mc.screen != null || mc.player.getVehicle() != null) return;
            if (ClientConfig.mapMode() == 0 || !ZOOM_MOD.isDown()) return;
            double dy = event.getScrollDeltaY();
            if (dy == 0) return;
            // Wheel up zooms in like the + key, which moves down the ladder.
            zoom(dy > 0 ? -1 : 1);
            event.setCanceled(true);    // не листаем хотбар, пока зумим картой
        }
    }
}
