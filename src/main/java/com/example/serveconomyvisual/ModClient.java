/*
 * Holds the moderator state received from the server and reacts to it. onState stores the lists
 * and opens or refreshes ModPanelScreen, and onCheck toggles the check lock. While checked is
 * true, the tick handler reopens CheckScreen whenever no screen is shown, and the opening handler
 * swaps most other screens for it. The lock therefore holds until the server clears it or the
 * player logs out. The badge layer reads the same static fields, and logout resets the flags and
 * lists.
 */
package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Клиент модераторской части. Хоткей (по умолчанию F7) открывает панель
 * модератора. Когда сервер запускает проверку игрока, экран блокируется
 * экраном проверки с текстом с сервера.
 */
public final class ModClient {

    // 296 — F7
    static final KeyMapping PANEL = new KeyMapping("key.serveconomy_visual.modpanel",
            InputConstants.Type.KEYSYM, 296, "key.categories.serveconomy_visual");

    /**
     * mod gates the panel hotkey and the badge; op is only stored from the server.
     */
    static boolean mod, op;
    static List<EconomyRows.Check> checks = List.of();
    static List<EconomyRows.Report> reports = List.of();
    static List<EconomyRows.ModLog> log = List.of();
    /**
     * Reports beyond this count are shown as unread in the badge.
     */
    static int seenReports;
    static boolean checked;          // игрок в проверке (экран залочен)
    static String checkText = "";    // текст с сервера для экрана проверки
    /**
     * Set only on the transition from inactive to active, so repeated active packets do not
     * restart the timer.
     */
    static long checkSince;

    private ModClient() {}

    /**
     * Runs on the main thread through ModNet's enqueueWork. The panel opens only when the server
     * sets open and the player is a moderator. Otherwise, an already open panel is just refreshed
     * so its lists follow the new state.
     */
    static void onState(ModNet.ModState s) {
        mod = s.mod();
        op = s.op();
        checks = s.checks();
        reports = s.reports();
        log = s.log();
        Minecraft mc = Minecraft.getInstance();
        if (s.open() && mod) {
            if (mc.screen instanceof ModPanelScreen ps) ps.refresh();
            else mc.setScreen(new ModPanelScreen());
        } else if (mc.screen instanceof ModPanelScreen ps) {
            ps.refresh();
        }
    }

    /**
     * checkText is replaced on every packet, so the server can change the text of an active check
     * without reopening the screen.
     */
    static void onCheck(ModNet.CheckState s) {
        Minecraft mc = Minecraft.getInstance();
        boolean was = checked;
        checked = s.active();
        checkText = s.text();
        if (checked) {
            if (!was) checkSince = System.currentTimeMillis();
            // Skipping when CheckScreen is already shown avoids replacing the open instance.
            if (!(mc.screen instanceof CheckScreen)) mc.setScreen(new CheckScreen());
        } else if (mc.screen instanceof CheckScreen) {
            // Only the check screen is closed; any other open screen is left alone.
            mc.setScreen(null);
        }
    }

    /**
     * Key mappings and GUI layers are registration events, so this listener sits on the mod bus.
     */
    @EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            e.register(PANEL);
        }

        @SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            // The badge is drawn in its own layer above the vanilla chat layer.
            e.registerAbove(VanillaGuiLayers.CHAT,
                    ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "mod_badge"),
                    ModClient::badge);
        }
    }

    @EventBusSubscriber(modid = "serveconomy_visual", value = Dist.CLIENT)
    public static final class GameBus {
        private GameBus() {}

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post e) {
            Minecraft mc = Minecraft.getInstance();
            // Drains every queued press. The panel is refused during a check or when no player is
            // in a world.
            while (PANEL.consumeClick()) {
                if (mod && !checked && mc.player != null)
                    mc.setScreen(new ModPanelScreen());
            }
            // Reopens the lock within one tick after the player closes the check screen.
            if (checked && mc.player != null && mc.screen == null) {
                mc.setScreen(new CheckScreen());
            }
        }

        /** Во время проверки разрешены только экран проверки, пауза, чат и дисконнект. */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void opening(ScreenEvent.Opening e) {
            // HIGHEST priority lets this run before normal listeners. A null new screen, meaning a
            // close, passes through here and is caught by tick instead.
            if (!checked) return;
            Screen next = e.getNewScreen();
            if (next == null) return;
            if (next instanceof CheckScreen) return;
            if (next instanceof PauseScreen) return;
            if (next instanceof DisconnectedScreen) return;
            if (next instanceof ChatScreen) return;
            // With no player, for example on the title screen, screens are not redirected.
            if (Minecraft.getInstance().player == null) return;
            e.setNewScreen(new CheckScreen());
        }

        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
            // Clearing checked ends the lock on logout. checkText, checkSince and seenReports keep
            // their values until new packets arrive.
            mod = op = checked = false;
            checks = List.of();
            reports = List.of();
            log = List.of();
        }
    }

    /** Бейдж модератора в правом нижнем углу: число проверок и жалоб (новые — красным). */
    static void badge(GuiGraphics g, DeltaTracker dt) {
        // Hidden for non-moderators, when the GUI is hidden, when any screen is open, or while the
        // player list key is held.
        Minecraft mc = Minecraft.getInstance();
        if (!mod || mc.player == null || mc.options.hideGui || mc.screen != null
                || mc.options.keyPlayerList.isDown()) return;
        Font f = mc.font;
        // Clamped at 0 when reports shrink below seenReports. With 5 reports and 3 seen, the badge
        // shows a red "2!"; otherwise it shows the total.
        int unread = Math.max(0, reports.size() - seenReports);
        String text = "§a⚑ МОД §7· пров. §f" + checks.size() + " §7· жал. "
                + (unread > 0 ? "§c" + unread + "!" : "§f" + reports.size()) + " §8F7";
        // Eight pixels of padding are added; the badge sits 4 pixels from the right edge and 14
        // from the bottom.
        int tw = f.width(text) + 8;
        int x = g.guiWidth() - tw - 4;
        int y = g.guiHeight() - 14;
        g.fill(x, y, x + tw, y + 13, 0xAA000000);
        g.fill(x, y, x + 2, y + 13, 0xFF69F0AE);
        g.drawString(f, text, x + 5, y + 3, 0xFFFFFFFF, false);
    }
}
