/*
 * Runs a small particle effect drawn over the whole interface. `coins` and `confetti` add
 * particles to one shared static list. `render` must be called every frame: it advances the motion
 * of each particle, removes the ones that have expired or fallen off screen, and draws the rest.
 * Both spawners do nothing when animations are turned off in the client config.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class Particles {
    private Particles() {}

    // Монета рисуется предметом — золотым самородком.
    private static final ItemStack COIN = new ItemStack(Items.GOLD_NUGGET);

    private static final Random RNG = new Random();
    private static final List<P> LIST = new ArrayList<>();
    /**
     * Time of the previous `render` call. It is refreshed even while the list is empty, so the
     * first frame after a spawn measures a short gap.
     */
    private static long last = 0;

    /** 9 монет, вылетающих вверх у левого края на середине высоты экрана. */
    static void coins(int w, int h) {
        if (!ClientConfig.animations()) return;
        int midY = h / 2;
        for (int i = 0; i < 9; i++) {
            P p = new P();
            p.coin = true;
            p.x = 14 + RNG.nextInt(60); p.y = midY + RNG.nextInt(20) - 10;
            // Coins start with x from 14 to 73 and y within 10 px of mid-height. They move right
            // at 20–90 px/s and up at 90–160 px/s, then gravity pulls them down.
            p.vx = 20 + RNG.nextFloat() * 70; p.vy = -90 - RNG.nextFloat() * 70;
            p.max = p.life = 1.1f + RNG.nextFloat() * 0.5f;
            LIST.add(p);
        }
    }

    private static final int[] COLORS = {0xFFEF5350, 0xFFFFCA28, 0xFF66BB6A,
            0xFF42A5F5, 0xFFAB47BC, 0xFFFF7043};

    private static final class P {
        float x, y, vx, vy, life, max, size; int color; boolean coin; }

    static void confetti(int width) {
        if (!ClientConfig.animations()) return;
        for (int i = 0; i < 140; i++) {
            P p = new P();
            // Confetti starts 10–69 px above the top edge and falls at 60–150 px/s with a sideways
            // drift of up to 30 px/s. `Math.max` avoids `nextInt(0)` when the width is zero.
            p.x = RNG.nextInt(Math.max(1, width)); p.y = -10 - RNG.nextInt(60);
            p.vx = RNG.nextFloat() * 60 - 30; p.vy = 60 + RNG.nextFloat() * 90;
            p.size = 2 + RNG.nextInt(3); p.color = COLORS[RNG.nextInt(COLORS.length)];
            p.max = p.life = 2.2f + RNG.nextFloat() * 1.2f;
            LIST.add(p);
        }
    }

    /** Сбросить все частицы. */
    static void clear() { LIST.clear(); }

    static void render(GuiGraphics g) {
        if (LIST.isEmpty()) { last = Util.getMillis(); return; }
        long now = Util.getMillis();
        // The step is capped at 0.05 s, so after a stall a particle moves as if only 50 ms had
        // passed.
        float dt = Mth.clamp((now - last) / 1000f, 0f, 0.05f);
        last = now;
        int h = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        // поверх остального интерфейса
        g.pose().pushPose();
        // A z offset of 400 keeps particles in front of widgets drawn at lower depth.
        g.pose().translate(0, 0, 400);
        // Expired particles are removed before the update, so one that expires this frame is still
        // drawn once and removed on the next frame.
        LIST.removeIf(p -> p.life <= 0 || p.y > h + 20);
        for (P p : LIST) {
            p.life -= dt; p.x += p.vx * dt; p.y += p.vy * dt;
            p.vy += (p.coin ? 260 : 40) * dt; // монета падает тяжелее
            // Stays fully opaque for the first half of its life, then fades linearly; with max 2
            // and life 0.5, the alpha is 0.5. Coins skip the alpha and are drawn opaque.
            float a = Mth.clamp(p.life / p.max * 2, 0f, 1f);
            if (p.coin) {
                float scale = 0.7f;
                g.pose().pushPose();
                g.pose().translate(p.x, p.y, 0); g.pose().scale(scale, scale, 1f);
                g.renderItem(COIN, 0, 0);
                g.pose().popPose();
                continue;
            }
            int c = Fx.argb((int) (255 * a), p.color);
            // Each confetti piece is a rectangle one pixel taller than it is wide, from 2×3 to
            // 4×5.
            g.fill((int) p.x, (int) p.y, (int) (p.x + p.size), (int) (p.y + p.size + 1), c);
        }
        g.pose().popPose();
    }
}
