/*
 * Wires this mod's client side into NeoForge's two event buses. On the mod bus it registers the
 * balance-warning GUI layer and three key mappings. On the game bus it forwards system chat to
 * BalWarn, polls those keys every tick, registers /tnsettings and /tnhud, and resets BalWarn and
 * MapMarks on logout. It also lowers the volume of sounds from a fixed set of mod namespaces. The
 * HUD toggle, the keys and the commands all change the same ClientConfig values that
 * Ui3SettingsScreen edits.
 */
package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/**
 * Клиентские события серии 3: отложенное открытие экранов, клавиши HUD,
 * клиентские команды, регистрация баннера и регулировка громкости мод-звуков.
 */
public final class Ui3Events {

    private Ui3Events() {}

    /**
     * UNKNOWN as the default key means none of the three mappings is bound until the player binds
     * it in the controls menu; all three share one category key.
     */
    static final KeyMapping HUD_MODE = new KeyMapping("key.serveconomy_visual.ui3.hud_mode",
                                                      InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(),
                                                      "key.categories.serveconomy_visual");
    static final KeyMapping HUD_EDIT = new KeyMapping("key.serveconomy_visual.ui3.hud_edit",
                                                      InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(),
                                                      "key.categories.serveconomy_visual");
    static final KeyMapping SETTINGS = new KeyMapping("key.serveconomy_visual.ui3.settings",
                                                      InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(),
                                                      "key.categories.serveconomy_visual");

    /** Вешаем экран после закрытия чата по /команде. */
    static void openLater(Supplier<Screen> screen) {
        // mc.tell queues the task on the client thread instead of running it now, so the screen is
        // set after the command handling finishes; the player is checked again when the task runs.
        Minecraft mc = Minecraft.getInstance();
        mc.tell(() -> {
            if (mc.player != null) mc.setScreen(screen.get());
        });
    }

    /** Полный ↔ компактный HUD. */
    static void toggleHudMode() {
        // Flips the stored flag and then shows the new mode in the action bar (overlay = true);
        // with no player the flag still changes and nothing is shown.
        boolean compact = !ClientConfig.hudCompact();
        ClientConfig.setHudCompact(compact);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null)
            mc.player.displayClientMessage(Component.translatable(
                            compact ? "serveconomy_visual.ui3.hud.mode_compact"
                                    : "serveconomy_visual.ui3.hud.mode_full"),
                                           true);
    }

    @EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {

        @SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            // registerAboveAll draws the layer above every other GUI layer; BalWarn.render is
            // called for it on each frame.
            e.registerAboveAll(ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "balwarn"),
                               BalWarn::render);
        }

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            e.register(HUD_MODE);
            e.register(HUD_EDIT);
            e.register(SETTINGS);
        }
    }

    @EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static final class GameBus {

        /**
         * HIGHEST priority makes this listener run before normal-priority listeners on the same
         * event.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void chat(ClientChatReceivedEvent e) {
            // В BalWarn идут только системные сообщения (без типа чата).
            if (e.getBoundChatType() == null) BalWarn.onMessage(e.getMessage());
        }

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post e) {
            Minecraft mc = Minecraft.getInstance();
            // Presses are only acted on in game with no screen open; otherwise they are still
            // consumed below and so dropped, not kept for later.
            boolean free = mc.player != null && mc.screen == null;
            // Each loop drains every click queued since the last tick, e.g. two HUD_MODE presses
            // in one tick toggle twice and leave the mode unchanged.
            while (HUD_MODE.consumeClick())
                if (free) toggleHudMode();
            while (HUD_EDIT.consumeClick())
                if (free) mc.setScreen(new HudEditScreen());
            while (SETTINGS.consumeClick())
                if (free) mc.setScreen(new Ui3SettingsScreen());
            // MapMarks gets a tick on every client tick, whether or not a key was handled.
            MapMarks.tick(mc);
        }

        @SubscribeEvent
        public static void commands(RegisterClientCommandsEvent e) {
            // /tnsettings — прямой вход в меню настроек.
            e.getDispatcher().register(Commands.literal("tnsettings")
                                               .executes(c -> {
                                                   // Opened through openLater, so the chat screen the
                                                   // command was typed in does not replace it.
                                                   openLater(Ui3SettingsScreen::new);
                                                   return 1;
                                               }));
            // Bare /tnhud toggles and announces the mode; the compact and full subcommands set the
            // flag directly and show no message.
            e.getDispatcher().register(Commands.literal("tnhud")
                                               .executes(c -> {
                                                   toggleHudMode();
                                                   return 1;
                                               })
                                               .then(Commands.literal("compact")
                                                             .executes(c -> {
                                                                 ClientConfig.setHudCompact(true);
                                                                 return 1;
                                                             }))
                                               .then(Commands.literal("full")
                                                             .executes(c -> {
                                                                 ClientConfig.setHudCompact(false);
                                                                 return 1;
                                                             }))
                                               .then(Commands.literal("edit")
                                                             .executes(c -> {
                                                                 openLater(HudEditScreen::new);
                                                                 return 1;
                                                             }))
                                               .then(Commands.literal("reset")
                                                             .executes(c -> {
                                                                 // Reset writes position (-1, -1) and scale 1.0, then
                                                                 // calls ClientConfig.save.
                                                                 ClientConfig.setHudPos(-1, -1);
                                                                 ClientConfig.setHudScale(1.0);
                                                                 ClientConfig.save();
                                                                 return 1;
                                                             })));
        }

        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
            // Clears the per-session state held by BalWarn and MapMarks when leaving a server.
            BalWarn.reset();
            MapMarks.reset();
        }

        // Регулировка громкости по категориям мод-звуков.
        // Трогаем только servearms/serveradar/serveair/serveflight/servearmor:
        // чужие моды не глушатся, ванильные звуки тоже не трогаем.
        private static final String[] MIL_NS = {"servearms", "serveradar", "serveair", "serveflight", "servearmor"};
        /**
         * Matched as substrings of the sound path, so "lock_warn" also matches any longer path
         * that contains it.
         */
        private static final String[] ALERT_PARTS = {"siren", "air_raid", "alarm", "spo_", "lock_warn", "lock_ok",
                                                     "lock_search", "lock_acquire", "lock_lost"};

        @SubscribeEvent
        public static void sound(PlaySoundEvent e) {
            SoundInstance s = e.getSound();
            // Sounds already wrapped in ScaledSound are skipped so they are not scaled a second
            // time, and tickable sounds are never replaced.
            if (s == null || s instanceof ScaledSound || s instanceof TickableSoundInstance) return;
            ResourceLocation id = s.getLocation();
            boolean mil = false;
            // The namespace has to equal one of MIL_NS exactly; any other namespace returns with
            // the sound unchanged.
            for (String ns : MIL_NS)
                if (ns.equals(id.getNamespace())) {
                    mil = true;
                    break;
                }
            if (!mil) return;
            boolean alert = false;
            String path = id.getPath();
            for (String a : ALERT_PARTS)
                if (path.contains(a)) {
                    alert = true;
                    break;
                }
            // An alert-like path takes the alert volume and any other path from these namespaces
            // takes the military volume, e.g. "serveradar:lock_lost" uses volAlert.
            float v = alert ? ClientConfig.volAlert() : ClientConfig.volMil();
            // Полная громкость — отдаём оригинальный инстанс, без обёртки.
            if (!(v >= 0.999f)) e.setSound(new ScaledSound(s, v));
        }
    }
}
