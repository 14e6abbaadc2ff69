/*
 * Client screen for one bank operation shown over a ChestMenu. It reads the session, mode,
 * currency and recipient from custom data on the item in slot 0, and re-checks that data every
 * tick. The player types an amount and asks for a review, either with the button or with Enter. A
 * State reply then supplies the summary and, when the server's amount matches the current input,
 * unlocks Confirm. Every send sets waiting, which disables the controls until a matching State
 * arrives or eight seconds pass. The last accepted revision is echoed in each Submit, and older
 * States are discarded.
 */
package com.example.serveconomyvisual;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BankFormScreen extends FittedScreen implements MenuAccess<ChestMenu> {
    private final ChestMenu menu;
    private EditBox amount;
    private FlatButton review;
    private FlatButton confirm;
    private FlatButton back;
    /**
     * Empty until metadata is adopted; while it is empty, nothing can be sent and every button
     * stays inactive.
     */
    private String session = "";
    private String mode = "";
    private String currency = "";
    private String target = "";
    private String input = "";
    private String summary = "Введите сумму. Списание произойдёт только после проверки и подтверждения.";
    /**
     * Highest revision accepted from the server; it starts at 0 and never decreases, because
     * onState drops lower values.
     */
    private int revision;
    private int scroll;
    /**
     * Pixel height of the wrapped summary, measured during rendering and used to limit scrolling.
     */
    private int textHeight;
    /**
     * True only while the server has marked the current input as ready. It is cleared by editing,
     * by sending and by the timeout.
     */
    private boolean quoteReady;
    /**
     * Mirrors the server's done flag; once set, editing, review and confirm stay disabled.
     */
    private boolean committed;
    private boolean waiting;
    private long waitingSince;

    public BankFormScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public ChestMenu getMenu() {
        return menu;
    }

    @Override protected int minimumWidth() {
        return 480;
    }

    @Override protected int minimumHeight() {
        return 340;
    }

    @Override protected int workspaceCategory() {
        return 2;
    }

    @Override protected int workspaceAccent() {
        return 0x26c6da;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void initCanvas() {
        // The width grows with the screen but never drops below 160; at width 480 the box is 330
        // wide.
        amount = addRenderableWidget(new EditBox(
                font, 18, 76, Math.max(160, width - 150), 22,
                Component.literal("Сумма операции")));
        amount.setMaxLength(32);
        // Restores the typed text so that rebuilding the canvas, for example on resize, keeps what
        // the player entered.
        amount.setValue(input);
        // Any edit invalidates the quote, so Confirm can never submit an amount the server has not
        // reviewed.
        amount.setResponder(value -> {
            input = value;
            quoteReady = false;
            updateButtons();
        });
        review = addRenderableWidget(new FlatButton(
                18, 110, 160, 22,
                Component.literal("Проверить сумму"),
                0x26c6da,
                button -> send("review")));
        confirm = addRenderableWidget(new FlatButton(
                188, 110, 160, 22,
                Component.literal("Подтвердить"),
                0x66bb6a,
                button -> send("confirm")));
        back = addRenderableWidget(new FlatButton(
                18, height - 34, 160, 22,
                Component.literal("Вернуться в банк"),
                0x90a4ae,
                button -> send("back")));
        // Must run after the widgets exist, because it may write to and lock the amount box.
        readMetadata();
        updateButtons();
    }

    /**
     * Does nothing when there are no slots, no custom data or no session, or when the slot carries
     * a session different from the one already adopted. Once set, the session is fixed for the
     * life of the screen.
     */
    private void readMetadata() {
        if (menu.slots.isEmpty()) return;
        CustomData data = menu.slots.get(0).getItem().get(DataComponents.CUSTOM_DATA);
        if (data == null) return;
        CompoundTag tag = data.copyTag();
        String nextSession = tag.getString("session");
        if (nextSession.isEmpty()) return;
        if (!session.isEmpty() && !session.equals(nextSession)) return;
        // Only the first adoption pre-fills the INGOT_ALL text, so later tick refreshes do not
        // overwrite the box.
        boolean initial = session.isEmpty();
        session = nextSession;
        mode = tag.getString("mode");
        currency = tag.getString("currency");
        target = tag.getString("target");
        if (initial && mode.equals("INGOT_ALL")) {
            input = "Все";
            amount.setValue(input);
        }
        amount.setEditable(!mode.equals("INGOT_ALL") && !committed);
    }

    private void updateButtons() {
        // The buttons are created in initCanvas, so calls made before that point do nothing.
        if (review == null) return;
        boolean ready = !session.isEmpty() && !waiting && !committed;
        review.active = ready;
        confirm.active = ready && quoteReady;
        // Back stays available after a committed operation and is blocked only while a reply is
        // pending.
        back.active = !session.isEmpty() && !waiting;
        amount.active = !waiting && !committed;
    }

    private void send(String action) {
        LocalPlayer player = minecraft.player;
        // Since && binds tighter than ||, the last condition blocks only confirm, and only when no
        // quote is ready or the operation is already done.
        if (player == null || player.containerMenu != menu || minecraft.screen != this
                || session.isEmpty() || action.equals("confirm") && (!quoteReady || committed)) {
            return;
        }
        // If the server does not accept this payload, the player sees a status message and no
        // packet is sent.
        if (!player.connection.hasChannel(BankFormNet.Submit.TYPE)) {
            pushStatus(Component.literal("Сервер не поддерживает эту форму."));
            return;
        }
        waiting = true;
        waitingSince = Util.getMillis();
        // Cleared before sending, so even a repeated review keeps Confirm disabled until a fresh
        // State arrives.
        quoteReady = false;
        PacketDistributor.sendToServer(new BankFormNet.Submit(
                menu.containerId,
                session,
                revision,
                action,
                input));
        updateButtons();
    }

    /**
     * Applies a State only if this screen is open with the same container id and session, and the
     * revision is not older. For example, with revision 5 a payload with revision 4 is dropped,
     * while 5 or 6 is applied.
     */
    static void onState(BankFormNet.State payload) {
        if (!(Minecraft.getInstance().screen instanceof BankFormScreen screen)
                || screen.menu.containerId != payload.menu()
                || !screen.session.equals(payload.session())
                || payload.revision() < screen.revision) {
            return;
        }
        screen.revision = payload.revision();
        screen.waiting = false;
        screen.committed = payload.done();
        // Readiness also needs the server's amount to equal the current input. If the server
        // quoted "100" but the box now holds "150", Confirm stays off and the summary asks for a
        // new review.
        screen.quoteReady = payload.ready() && screen.input.equals(payload.amount());
        screen.summary = payload.summary();
        screen.scroll = 0;
        // The quote refers to an amount the player has since edited
        if (payload.ready() && !screen.input.equals(payload.amount())) {
            screen.quoteReady = false;
            screen.summary = "Сумма изменена. Повторите проверку условий.";
        }
        // Re-applied because the done flag may have just changed.
        screen.amount.setEditable(!screen.mode.equals("INGOT_ALL") && !screen.committed);
        screen.updateButtons();
    }

    /**
     * Replaces the summary and scrolls back to the top.
     */
    public void pushStatus(Component message) {
        summary = message.getString();
        scroll = 0;
    }

    @Override
    public void tick() {
        // Closes the form when there is no player or the player is dead.
        if (minecraft.player == null || !minecraft.player.isAlive()) {
            onClose();
            return;
        }
        // Slot data may arrive after the screen opens, so metadata is re-read on every tick.
        readMetadata();
        // After 8000 ms without a reply, the controls unlock, but the quote is dropped so Confirm
        // needs a new review.
        if (waiting && Util.getMillis() - waitingSince > 8_000L) {
            waiting = false;
            quoteReady = false;
            summary = "Ответ задерживается. Повторите проверку перед подтверждением.";
        }
        updateButtons();
    }

    @Override
    protected void renderCanvas(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, Pal.flat());
        graphics.drawString(font, getTitle(), 18, 16, Pal.title(), false);
        String operation = mode.equals("INGOT_OUT")
                ? "Количество слитков"
                : mode.equals("INGOT_ALL")
                        ? "Будут внесены все обычные слитки и скрап"
                        : "Сумма в валюте счёта";
        graphics.drawString(font, operation, 18, 54, Pal.sub(), false);
        graphics.drawString(font, currency, Math.max(190, width - 118), 82,
                Pal.accentText(0xffd54f), false);
        if (!target.isEmpty()) {
            graphics.drawString(font, "Получатель: " + target, 18, 35, Pal.sub(), false);
        }

        // The summary area runs from y 148 to 48 pixels above the bottom, and the scissor clips
        // anything outside it.
        int top = 148;
        int bottom = height - 48;
        int y = top - scroll;
        UiViewport.scissor(graphics, 18, top, width - 18, bottom);
        // The -1 limit keeps trailing empty pieces, so blank lines at the end of the summary still
        // take up space.
        for (String paragraph : summary.split("\n", -1)) {
            for (FormattedCharSequence line : font.split(Component.literal(paragraph), width - 44)) {
                graphics.drawString(font, line, 22, y,
                        committed ? Pal.accentText(0x66bb6a) : Pal.text(), false);
                // Each wrapped line advances 13 pixels.
                y += 13;
            }
        }
        // Adding scroll back gives the full text height whatever the offset; four lines give 52.
        textHeight = y + scroll - top;
        graphics.disableScissor();
        if (waiting) {
            graphics.drawString(font, "Ожидание ответа сервера…",
                    width - 204, height - 27, Pal.hint(), false);
        }
        super.renderCanvas(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected boolean scrollCanvas(double mx, double my, double sx, double sy) {
        if (my >= 148 && my < height - 48) {
            // Equals bottom minus top, (height - 48) - 148. Each wheel notch moves 26 pixels. With
            // textHeight 300 and height 340 the viewport is 144, so scroll is clamped to 0 to 156.
            int viewport = height - 196;
            scroll = Math.clamp(scroll - (int) (sy * 26), 0, Math.max(0, textHeight - viewport));
            return true;
        }
        return super.scrollCanvas(mx, my, sx, sy);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter / keypad Enter
        if ((keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) && !waiting && !committed) {
            send("review");
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // If the container is still open, closing it goes through the player. Otherwise the screen
        // closes itself only when it is still the current screen.
        if (minecraft.player != null && minecraft.player.containerMenu == menu) {
            minecraft.player.closeContainer();
        } else if (minecraft.screen == this) {
            super.onClose();
        }
    }
}
