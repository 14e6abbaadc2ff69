/*
 * Collects a sell price for the main-hand item, validates it, and turns it into a chat command
 * sent over the player's connection. init lays out a price field, a button that flips the common
 * flag, a review button that calls send, and a back button. Both send and onClose close the screen
 * before they send their command. render draws the backdrop and text lines first, then the
 * widgets.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Price prompt for selling the item held in the main hand.
 */
final class TradePriceScreen extends Screen {
    /**
     * Accepts up to 16 characters, but send passes at most 13 once the value is stripped.
     */
    private EditBox price;
    /**
     * Starts false, so the toggle first shows the country label and the command gets no suffix.
     */
    private boolean common;
    private Button submit;
    private Component error = Component.empty();

    TradePriceScreen() {
        super(Component.translatable("tn.trade.sell.title"));
    }

    @Override
    protected void init() {
        // Centres the 300-wide column, and each row of widgets sits 30 pixels below the one
        // before.
        int left = width / 2 - 150;
        int top = height / 2 - 55;
        price = new EditBox(font, left, top, 300, 22, Component.translatable("tn.trade.unit_price"));
        price.setMaxLength(16);
        price.setHint(Component.translatable("tn.trade.price_hint"));
        addRenderableWidget(price);
        addRenderableWidget(Button.builder(modeLabel(), button -> {
            common = !common;
            button.setMessage(modeLabel());
        }).bounds(left, top + 30, 300, 22).build());
        submit = addRenderableWidget(Button.builder(Component.translatable("tn.trade.review"), button -> send())
                .bounds(left, top + 60, 300, 22).build());
        addRenderableWidget(Button.builder(Component.translatable("tn.trade.back"), button -> onClose())
                .bounds(left, top + 90, 300, 22).build());
        setInitialFocus(price);
    }

    private Component modeLabel() {
        return Component.translatable(common ? "tn.trade.common" : "tn.trade.country");
    }

    private void send() {
        String value = price.getValue().strip().replace(',', '.');
        // Allows up to ten integer digits and one or two decimals. For example, " 12,5 " becomes
        // "12.5" and passes, while "0.00" matches the pattern but fails the positive check.
        if (!value.matches("[0-9]{1,10}(\\.[0-9]{1,2})?") || Double.parseDouble(value) <= 0D) {
            error = Component.translatable("tn.trade.invalid_price");
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Without a player or connection, the screen stays open and no error is shown.
        if (player == null || player.connection == null) {
            return;
        }
        // Disable the button so a double-click cannot send the command twice.
        submit.active = false;
        minecraft.setScreen(null);
        // For example, this sends "market sell 12.5 common" when the toggle is on, or "market sell
        // 12.5" otherwise.
        player.connection.sendCommand("market sell " + value + (common ? " common" : ""));
    }

    @Override
    public void onClose() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // With a connection, leaving sends "market my" rather than only closing the screen.
        if (player != null && player.connection != null) {
            minecraft.setScreen(null);
            player.connection.sendCommand("market my");
        } else {
            super.onClose();
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // The backdrop is filled before super.render so that the widgets draw on top of it.
        graphics.fill(0, 0, width, height, 0xF0181E28);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 100, 0xFFFFFF);
        if (minecraft.player != null) {
            ItemStack hand = minecraft.player.getMainHandItem();
            graphics.drawCenteredString(font, Component.translatable(
                            "tn.trade.hand", hand.getHoverName(), hand.getCount()),
                    width / 2, height / 2 - 82, 0xD5DCE7);
        }
        graphics.drawCenteredString(
                font, Component.translatable("tn.trade.server_quote"), width / 2, height / 2 - 68, 0xD5DCE7);
        graphics.drawCenteredString(font, error, width / 2, height / 2 + 105, 0xFFB0A0);
        super.render(graphics, mouseX, mouseY, delta);
    }
}
