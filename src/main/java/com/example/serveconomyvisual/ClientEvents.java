/*
 * Routes NeoForge client events into the mod's screens, HUD and caches. On the game bus, opening a
 * vanilla chest container is intercepted, and its title decides which custom screen replaces it,
 * always on the same ChestMenu. Chat is first offered to UiChat; when UiChat does not take a
 * message and it arrives shortly after a click or key press in a BankFormScreen or EconScreen, it
 * is also copied into that screen's status, using the shared menuClickAt timestamp. Every client
 * tick drains the key mappings, polls Ctrl+K and ticks UiStore, and logout clears UiStore and
 * ClientData. On the mod bus, the HUD layers and the same key mappings that the tick handler reads
 * are registered.
 */
package com.example.serveconomyvisual;

import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Клиентские события NeoForge на обеих шинах. */
public final class ClientEvents {

    private ClientEvents() {}

    /** Игровая шина — подмена экранов, чат, клавиши и тултипы. */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "serveconomy_visual", bus = net.neoforged.fml.common.EventBusSubscriber.Bus.GAME, value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static final class GameBus {

        @net.neoforged.bus.api.SubscribeEvent
        public static void opening(net.neoforged.neoforge.client.event.ScreenEvent.Opening event) {
            // Only plain ContainerScreen instances are rewritten. A WorkspaceInventoryScreen is
            // let through, so a screen this handler already built is never wrapped a second time.
            if (!(event.getNewScreen() instanceof net.minecraft.client.gui.screens.inventory.ContainerScreen cs)
                    || cs instanceof WorkspaceInventoryScreen) return;
            String title = cs.getTitle().getString();
            // The event editor is recognised by its exact title and keeps its original title
            // component, unlike the tagged titles handled below.
            if (title.equals("Редактор событий")) {
                net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.getInstance().player;
                // With no local player the vanilla screen stays. The replacement reuses the
                // server's menu and the player's inventory, so slot actions still reach the same
                // container.
                if (p != null) event.setNewScreen(new WorkspaceInventoryScreen(
                    (net.minecraft.world.inventory.ChestMenu) cs.getMenu(), p.getInventory(), cs.getTitle(),
                    "Настройки события находятся в верхних рядах. Образцы лута копируются сервером; реальные предметы остаются в инвентаре. Перетаскивание и клавиши обрабатываются обычным контейнером."));
                return;
            }
            if (!title.startsWith("\u200b")) return;
            // The search starts at index 1 so the leading marker is not found again. With no
            // second marker the title is treated as untagged.
            int end = title.indexOf('\u200b', 1);
            if (end < 0) return;
            String kind = title.substring(1, end),
                    sub = title.substring(end + 1);
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player == null) return;
            // The bankform, kit and pack screens show only the subtitle as their title. The income
            // screen keeps the full title and receives sub separately.
            if (kind.equals("bankform")) {
                event.setNewScreen(new BankFormScreen((net.minecraft.world.inventory.ChestMenu) cs.getMenu(),
                        mc.player.getInventory(), net.minecraft.network.chat.Component.literal(sub)));
            } else if (kind.equals("kit")) {
                event.setNewScreen(new WorkspaceInventoryScreen(
                    (net.minecraft.world.inventory.ChestMenu) cs.getMenu(), mc.player.getInventory(),
                    net.minecraft.network.chat.Component.literal(sub),
                    "Редактор набора использует настоящий инвентарь. Перетаскивайте предметы, используйте Shift и клавиши слотов как обычно. Сохранение и доступ проверяет сервер."));
            } else if (kind.equals("pack")) {
                event.setNewScreen(new WorkspaceInventoryScreen(
                    (net.minecraft.world.inventory.ChestMenu) cs.getMenu(), mc.player.getInventory(),
                    net.minecraft.network.chat.Component.literal(sub),
                    "Рюкзак использует настоящее хранилище. Перетаскивание, Shift и цифровые клавиши обрабатывает исходный серверный контейнер."));
            } else if (kind.equals("income")) {
                event.setNewScreen(new IncomeScreen((net.minecraft.world.inventory.ChestMenu) cs.getMenu(),
                        mc.player.getInventory(), cs.getTitle(), sub));
            } else {
                // Any kind not matched above falls through to EconScreen, which gets both kind and
                // sub. A new kind therefore still gets a custom screen without a change here.
                event.setNewScreen(new EconScreen((net.minecraft.world.inventory.ChestMenu) cs.getMenu(),
                        mc.player.getInventory(), cs.getTitle(), kind, sub));
            }
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void tab(RenderGuiLayerEvent.Post e) {
            // The operators' TPS/MSPT readout is drawn right after the player list layer.
            if (VanillaGuiLayers.TAB_LIST.equals(e.getName())) Hud.renderTps(e.getGuiGraphics());
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void tooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent e) {
            if (net.minecraft.client.Minecraft.getInstance().screen instanceof EconScreen) {
                // Tooltip lines for which EconScreen.hasBars returns true are removed, and only
                // while an EconScreen is open.
                e.getToolTip().removeIf(c -> EconScreen.hasBars(c.getString()));
            }
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void tooltipColor(net.neoforged.neoforge.client.event.RenderTooltipEvent.Color e) {
            if (net.minecraft.client.Minecraft.getInstance().screen instanceof EconScreen scr) {
                // The border fades from alpha 230 to 110 in the open screen's accent colour. The
                // background is always the same pair of near-opaque dark colours.
                int accent = scr.accentRgb();
                e.setBackgroundStart(0xF0101319);
                e.setBackgroundEnd(0xF00B0E13);
                e.setBorderStart(Fx.argb(230, accent));
                e.setBorderEnd(Fx.argb(110, accent));
            }
        }

        /**
         * HIGHEST priority lets UiChat see a message before other listeners. Only messages without
         * a bound chat type are parsed. Cancelling hides the message from chat, and chatToMenu
         * does not opt in to cancelled events, so a consumed message does not reach it.
         */
        @net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
        public static void chatParse(net.neoforged.neoforge.client.event.ClientChatReceivedEvent event) {
            if (event.getBoundChatType() != null) return;
            if (UiChat.handle(event.getMessage())) event.setCanceled(true);
        }

        /** Момент последнего клика или нажатия клавиши в меню. */
        static long menuClickAt;

        /** Ответ сервера приходит в чат, а не в экран. */
        @net.neoforged.bus.api.SubscribeEvent
        public static void menuClick(net.neoforged.neoforge.client.event.ScreenEvent.MouseButtonPressed.Pre e) {
            // Any mouse press on these two screens opens the time window that chatToMenu checks.
            if (e.getScreen() instanceof BankFormScreen || e.getScreen() instanceof EconScreen)
                menuClickAt = net.minecraft.Util.getMillis();
        }

        /** То же для нажатий клавиш. */
        @net.neoforged.bus.api.SubscribeEvent
        public static void menuKey(net.neoforged.neoforge.client.event.ScreenEvent.KeyPressed.Pre e) {
            if (e.getScreen() instanceof BankFormScreen || e.getScreen() instanceof EconScreen)
                menuClickAt = net.minecraft.Util.getMillis();
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void chatToMenu(net.neoforged.neoforge.client.event.ClientChatReceivedEvent event) {
            // chatToMenu does not cancel the event, so a copied message also stays in normal chat.
            if (event.getBoundChatType() != null) return;
            // Сообщения в течение 2,5 с после действия в меню уходят в статус меню.
            if (net.minecraft.Util.getMillis() - menuClickAt > 2500) return;
            if (net.minecraft.client.Minecraft.getInstance().screen instanceof BankFormScreen bf)
                bf.pushStatus(event.getMessage());
            else if (net.minecraft.client.Minecraft.getInstance().screen instanceof EconScreen es)
                es.pushStatus(event.getMessage());
        }

        // Клиентская команда /tnmenu открывает хаб.
        @net.neoforged.bus.api.SubscribeEvent
        public static void clientCommands(net.neoforged.neoforge.client.event.RegisterClientCommandsEvent e) {
            e.getDispatcher().register(net.minecraft.commands.Commands.literal("tnmenu")
                .executes(ctx -> {
                    net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                    // The screen change is queued with tell instead of being made inside command
                    // execution. Returning 1 reports success to the dispatcher.
                    mc.tell(() -> { if (mc.player != null) mc.setScreen(new HubScreen()); });
                    return 1;
                }));
        }

        // Частицы поверх любого экрана.
        @net.neoforged.bus.api.SubscribeEvent
        public static void overScreen(net.neoforged.neoforge.client.event.ScreenEvent.Render.Post e) {
            // Particles drawn after any screen has rendered appear on top of it. The HUD fx layer
            // covers the case where no screen is open.
            Particles.render(e.getGuiGraphics());
        }

        /** Ctrl+K открывает палитру, если фокус не в поле ввода. */
        private static boolean kWas;
        /**
         * Called once per tick from clientTick. The keys are polled directly from the window
         * rather than through a key mapping.
         */
        static void ctrlK(net.minecraft.client.Minecraft mc) {
            if (mc.player == null) return;
            long window = mc.getWindow().getWindow();
            boolean dn = com.mojang.blaze3d.platform.InputConstants.isKeyDown(window, org.lwjgl.glfw.GLFW.GLFW_KEY_K)
                && (com.mojang.blaze3d.platform.InputConstants.isKeyDown(window, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL)
                 || com.mojang.blaze3d.platform.InputConstants.isKeyDown(window, org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_CONTROL));
            // Comparing with kWas makes the palette open once per press, not on every tick while
            // the keys are held. It does not open while an EditBox has focus.
            if (dn && !kWas && (mc.screen == null
                    || !(mc.screen.getFocused() instanceof net.minecraft.client.gui.components.EditBox)))
                Palette.open();
            kWas = dn;
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void clientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post e) {
            // The mode cycles 0, 1, 2, 0 through the modulo. Because each while loop drains every
            // queued click, two presses within one tick advance the mode twice.
            while (Keys.MAP.consumeClick())
                ClientConfig.setMapMode((ClientConfig.mapMode() + 1) % 3);
            while (Keys.INCOME.consumeClick()) {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                // The income command is sent only when no screen is open, so presses made while
                // typing in a screen do nothing.
                if (mc.player != null && mc.screen == null) mc.player.connection.sendCommand("income");
            }
            while (Keys.HUB.consumeClick()) {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                if (mc.player != null && mc.screen == null) mc.setScreen(new HubScreen());
            }
            while (Keys.FULLMAP.consumeClick()) {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                if (mc.player != null && mc.screen == null) mc.setScreen(new TMapScreen(null));
            }
            // Журнал событий.
            while (Keys.NOTIFS.consumeClick()) {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                if (mc.player != null && mc.screen == null) mc.setScreen(new Notifs.NScreen(null));
            }
            // Ctrl+K is polled after the key mappings are drained and before UiStore.tick, so the
            // palette can open in the same tick.
            ctrlK(net.minecraft.client.Minecraft.getInstance());
            while (Keys.THEME.consumeClick()) Skin.cycleTheme();
            UiStore.tick();
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void logout(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) {
            // UiStore is notified before ClientData.reset, which also clears particles, map state
            // and banners for the next session.
            UiStore.onLogout();
            ClientData.reset();
        }
    }

    /** Шина мода — слои HUD и регистрация клавиш. */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "serveconomy_visual", bus = net.neoforged.fml.common.EventBusSubscriber.Bus.MOD, value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static final class ModBus {

        @net.neoforged.bus.api.SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            // Registering below the vanilla chat layer keeps chat drawn over the profile panel.
            // Each registerAboveAll call places its layer on top, so the fx particles are drawn
            // last.
            e.registerBelow(VanillaGuiLayers.CHAT,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "profile"),
                    Hud::renderProfile);
            e.registerAboveAll(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "minimap"),
                    MiniMap::render);
            e.registerAboveAll(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "compass"),
                    Compass::render);
            e.registerAboveAll(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "toasts"),
                    Hud::renderToasts);
            // Частицы в HUD рисуются, только когда нет открытого экрана.
            e.registerAboveAll(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "fx"),
                    (g, t) -> { if (net.minecraft.client.Minecraft.getInstance().screen == null) Particles.render(g); });
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            // These are the same Keys objects that clientTick drains, so a mapping left out here
            // would never report a click.
            e.register(Keys.MAP);
            e.register(Keys.THEME);
            e.register(Keys.INCOME);
            e.register(Keys.HUB);
            e.register(Keys.FULLMAP);
            e.register(Keys.NOTIFS);
        }
    }
}
