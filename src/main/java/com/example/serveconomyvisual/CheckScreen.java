/*
 * Shows a modal screen during a check: Esc cannot close it, and it does not pause the game. It
 * displays a red title, the time elapsed since ModClient.checkSince, the wrapped
 * ModClient.checkText and a warning line. Its single field sends the trimmed text through
 * ModNet.sendCheckMsg on the button or on Enter, and is then cleared.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Экран проверки: без крестика, Esc не закрывает. */
public final class CheckScreen extends Screen {

    private static final int RED = 0xEF5350;

    private EditBox box;
    private int px, py, pw, ph;

    public CheckScreen() {
        super(Component.literal("Проверка"));
    }

    @Override
    protected void init() {
        // Panel width is 420 or the window width minus 20, whichever is smaller. The panel sits 10
        // px above centre but is kept at least 10 px from the top.
        pw = Math.min(420, width - 20);
        ph = 170;
        px = (width - pw) / 2;
        py = Math.max(10, (height - ph) / 2 - 10);
        // The field leaves 96 px on the right: the 90 px send button plus a 6 px gap.
        box = new EditBox(font, px + 12, py + ph - 30, pw - 24 - 96, 18, Component.literal("Сообщение модератору"));
        box.setMaxLength(256);
        box.setHint(Component.literal("Напишите модератору…"));
        addRenderableWidget(box);
        setInitialFocus(box);
        addRenderableWidget(new FlatButton(px + pw - 12 - 90, py + ph - 30, 90, 18,
                Component.literal("Отправить"), RED, b -> send()));
    }

    private void send() {
        String t = box.getValue().trim();
        // Blank or whitespace-only input is not sent, and the field is left as it is.
        if (t.isEmpty()) return;
        ModNet.sendCheckMsg(t);
        box.setValue("");
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { send(); return true; }  // Enter отправляет
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // затемнение фона и панель
        g.fill(0, 0, width, height, 0xB0000000);
        g.fill(px, py, px + pw, py + ph, 0xF01A1A22);
        g.fill(px, py, px + pw, py + 3, 0xFFEF5350);
        Font f = font;
        // заголовок
        g.pose().pushPose();
        // Translating to the title point before scaling by 2 keeps the centred text anchored at
        // the screen centre instead of doubling its position.
        g.pose().translate(width / 2, py + 12, 0);
        g.pose().scale(2f, 2f, 1f);
        g.drawCenteredString(f, "ПРОВЕРКА", 0, 0, 0xFFEF5350);
        g.pose().popPose();
        // Elapsed whole seconds shown as m:ss, so 125 seconds gives 2:05. Minutes are never rolled
        // into hours.
        long sec = (System.currentTimeMillis() - ModClient.checkSince) / 1000L;
        g.drawCenteredString(f, "§7идёт " + (sec / 60) + ":" + String.format("%02d", sec % 60), width / 2, py + 32, 0xFFFFFFFF);
        // инструкция (перенос по пикселям)
        int ty = py + 48;
        // Each newline-separated line is wrapped to the panel width minus margins. Wrapped lines
        // take 11 px each, with 2 px extra between source lines; long text is not clipped to the
        // panel.
        for (String line : ModClient.checkText.split("\n")) {
            for (var fc : f.split(Component.literal(line), pw - 24)) {
                g.drawCenteredString(f, fc, width / 2, ty, 0xFFFFFFFF);
                ty += 11;
            }
            ty += 2;
        }
        // предупреждение
        g.drawCenteredString(f, "§eВы заморожены и защищены от урона, пока идёт проверка.", width / 2, py + ph - 46, 0xFFFFFFFF);
        // поле и кнопка
        super.render(g, mx, my, partial);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        // пусто: фон рисуем в render()
    }

    /** Экран перерисовывается каждый кадр, отдельное обновление не нужно. */
    static void refreshIfOpen() {
        if (Minecraft.getInstance().screen instanceof CheckScreen) { }
    }
}
