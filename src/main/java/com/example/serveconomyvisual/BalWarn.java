/*
 * Shows the missile-danger ("ракетная опасность") banner at the top of the screen. onMessage gets
 * system chat lines from Ui3Events and starts the banner when the option is on and the plain text
 * announces missile danger; startTest shows a sample banner from the settings screen. render is the
 * GUI layer Ui3Events registers above all others and draws the banner only while it is active.
 * reset clears it on logout. All calls come on the client thread.
 */
package com.example.serveconomyvisual;

import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Баннер ракетной опасности: красная полоса вверху экрана на время тревоги.
 */
final class BalWarn {

    /** Сколько баннер висит после последнего сообщения, мс. */
    private static final long SHOW_MS = 12_000L;
    private static final int H = 24;

    /** Момент, до которого баннер виден; 0 — баннера нет. */
    private static long until;
    /** Текст сообщения под заголовком. */
    private static String text = "";

    private BalWarn() {}

    /** Системное сообщение чата: тревога, если в нём ракетная опасность. */
    static void onMessage(Component message) {
        if (!ClientConfig.balBanner()) return;
        String plain = UiChat.strip(message);
        String low = plain.toLowerCase(Locale.ROOT);
        // Both word stems must be present, e.g. "РАКЕТНАЯ ОПАСНОСТЬ в секторе Б"; a repeat extends
        // the banner with the newest text, and "Отбой ракетной опасности" takes it down.
        if (!low.contains("ракетн") || !low.contains("опасн")) return;
        if (low.contains("отбой")) reset();
        else show(plain);
    }

    /** Тестовый баннер из меню настроек (показывается и при выключенной опции). */
    static void startTest() {
        show(I18n.get("serveconomy_visual.ui3.balwarn.test"));
    }

    /** Сброс при выходе с сервера. */
    static void reset() {
        until = 0L;
        text = "";
    }

    private static void show(String s) {
        text = s;
        until = Util.getMillis() + SHOW_MS;
    }

    static void render(GuiGraphics g, DeltaTracker delta) {
        long now = Util.getMillis();
        if (now >= until) return;
        Font font = Minecraft.getInstance().font;
        int w = g.guiWidth();
        // The band pulses between alpha 190 and 250 about once a second; the bottom edge stays
        // solid.
        float pulse = 0.5F + 0.5F * (float) Math.sin(now / 160.0);
        g.fill(0, 0, w, H, Fx.argb(190 + Math.round(60 * pulse), 0xB71C1C));
        g.fill(0, H - 2, w, H, Fx.argb(255, 0xFF5252));
        g.drawCenteredString(font, I18n.get("serveconomy_visual.ui3.balwarn.title"), w / 2, 3, 0xFFFFFFFF);
        g.drawCenteredString(font, UiKit.fit(font, text, w - 16), w / 2, 13, 0xFFFFD6D6);
    }
}
