/*
 * Draws a compass strip centred at the top of the HUD. The player's yaw is turned into a heading
 * with 0 as north. A tick is drawn every 5° within 60° either side of the heading, with labels
 * every 45° and the heading in degrees printed below. Nothing is drawn while the tab overlay
 * shows, the compass is off, there is no player or level, the GUI is hidden, or any screen is
 * open.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Компас наверху экрана по повороту игрока.
 */
final class Compass {

    private Compass() {}

    /** Стороны света по часовой стрелке от севера. */
    private static final String[] N8 = {"С", "СВ", "В", "ЮВ", "Ю", "ЮЗ", "З", "СЗ"};

    static void render(GuiGraphics g, DeltaTracker dt) {
        if (TabOverlay.showing()) return;
        Minecraft mc = Minecraft.getInstance();
        if (!MapConfig.compass() || mc.player == null || mc.level == null
                || mc.options.hideGui || mc.screen != null) return;
        Font font = mc.font;
        int sw = g.guiWidth();
        // For example, a GUI width of 480 gives w = 160 and x = 160. Wide screens stop at 220.
        int w = Math.min(220, sw / 3), h = 14, x = (sw - w) / 2, y = 4;
        // Курс в градусах, 0 — север.
        float yaw = Mth.wrapDegrees(mc.player.getYRot());
        // Adding 180 makes heading 0 face north. Yaw -90 gives 90, labelled "В", and yaw 0 gives
        // 180, labelled "Ю".
        float heading = Mth.positiveModulo(yaw + 180f, 360f);
        g.fill(x, y, x + w, y + h, Pal.card());
        UiKit.border(g, x - 1, y - 1, w + 2, h + 2, Pal.line());
        g.enableScissor(x + 1, y, x + w - 1, y + h);
        // The 120° window fits the strip width: w = 160 gives about 1.33 px per degree.
        final float scale = w / 120f;
        float cx = x + w / 2f;
        // The loop starts at the multiple of 5 at or below heading − 60. A heading of 93 runs from
        // 30 to 150.
        for (int deg = (int) Math.floor((heading - 60) / 5f) * 5; deg <= heading + 60; deg += 5) {
            float px = cx + (deg - heading) * scale;
            // floorMod turns negative degrees into their equivalents, so -30 becomes 330 and
            // matches the label and tick rules.
            int norm = Math.floorMod(deg, 360);
            if (norm % 45 == 0) {
                String lbl = N8[norm / 45];
                int col = norm == 0 ? 0xFFFF6B6B : Pal.text();
                g.drawString(font, lbl, Math.round(px) - font.width(lbl) / 2, y + 3, col, true);
            } else if (norm % 15 == 0) {
                g.fill(Math.round(px), y + 5, Math.round(px) + 1, y + 9, Pal.sub());
            } else {
                g.fill(Math.round(px), y + 7, Math.round(px) + 1, y + 9, Pal.hint());
            }
        }
        g.disableScissor();
        // Отметка курса и подпись в градусах; при скрытых координатах к ней добавляется Coords.label.
        g.fill((int) cx, y + h - 3, (int) cx + 1, y + h, 0xFFFFD54F);
        // Taking modulo after rounding makes 359.7° read as 0° rather than 360°.
        String deg = Math.round(heading) % 360 + "°"
            + (Coords.hidden() ? "  ·  " + Coords.label(mc.player.getX(), mc.player.getZ()) : "");
        g.drawString(font, deg, (sw - font.width(deg)) / 2, y + h + 3, Pal.text(), true);
    }
}
