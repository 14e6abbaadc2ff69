/*
 * Drives the client side of the auth flow from game events, with the static AuthState as the only
 * shared state, which the network handlers also update. Every client tick it reopens AuthScreen
 * while AuthState.waiting is set and handles presses of the account key. On joining a server it
 * sends the tn.proof token, and on leaving it resets AuthState. The mod-bus class registers
 * Keys.ACCOUNT so the key mapping exists before the tick handler polls it.
 */
package com.example.serveauthvisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Клиентские события аутентификации: показ окна, хоткей аккаунта,
 * отправка токена лаунчера при входе и сброс состояния при выходе.
 */
public final class AuthEvents {
    private AuthEvents() {}

    /** Шина игры: тик, логин в мир, отправка токена лаунчера, хоткей аккаунта. */
    @EventBusSubscriber(modid = "serveauth_visual", bus = EventBusSubscriber.Bus.GAME,
            value = Dist.CLIENT)
    public static final class GameBus {

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post e) {
            Minecraft mc = Minecraft.getInstance();
            // Пока сервер ждёт аутентификации — держим AuthScreen открытым,
            // кроме экрана загрузки мира.
            if (AuthState.waiting && mc.player != null
                    && !(mc.screen instanceof AuthScreen)
                    && !(mc.screen instanceof ReceivingLevelScreen)) {
                // Checking for an open AuthScreen stops a new screen from being built every tick.
                // Skipping ReceivingLevelScreen lets world loading finish before the prompt takes
                // over.
                mc.setScreen(new AuthScreen(AuthState.mode));
            }
            // Хоткей аккаунта: запрашиваем challenge и открываем окно "account",
            // только если других экранов нет и сервер уже известен.
            while (Keys.ACCOUNT.consumeClick()) {
                // The while loop drains every press queued since the last tick. Presses that fail
                // this guard are dropped, not kept for later, so a press made while another screen
                // is open does nothing.
                if (!AuthState.waiting && mc.player != null
                        && mc.screen == null && !AuthState.serverId.isEmpty()) {
                    // The current user name is stored before the challenge request, and the
                    // account screen opens in the same step.
                    AuthState.name = mc.getUser().getName();
                    AuthState.requestChallenge();
                    mc.setScreen(new AuthScreen("account"));
                }
            }
        }

        @SubscribeEvent
        public static void login(ClientPlayerNetworkEvent.LoggingIn e) {
            // Токен лаунчера из системного свойства tn.proof отправляется серверу, если задан.
            try {
                // An unset or empty property means no token and no packet. Catching Throwable
                // keeps a failed send from breaking the login event.
                String token = System.getProperty("tn.proof", "");
                if (!token.isEmpty()) {
                    PacketDistributor.sendToServer(new AuthNet.Launcher(token));
                }
            }
            catch (Throwable ignored) {
                // Ошибка отправки не должна мешать входу.
            }
        }

        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
            // Clearing shared state keeps waiting and the server values of one session from
            // carrying into the next connection.
            AuthState.reset();
        }
    }

    /** Mod-шина: регистрация кейбинджей. */
    @EventBusSubscriber(modid = "serveauth_visual", bus = EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static final class ModBus {

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            // This runs on the mod bus during client setup, before any tick can call consumeClick
            // on this mapping.
            e.register(Keys.ACCOUNT);
        }
    }
}
