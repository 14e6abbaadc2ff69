/*
 * Draws three client overlays each frame: a scalable profile card with a smoothly rolling balance
 * and a fading money-delta ticker, a top-right stack of timed toasts, and an operator-only
 * TPS/MSPT panel. The card path runs renderProfile, then layout for content-sized dimensions and
 * strings, then profileRect for scale and position, then drawCard. baseSize, effScale, profileRect
 * and the public drawCard overload can also size or draw the card on their own. Shared state lives
 * in ClientData: renderProfile eases shownBalance and shownTreasury before layout reads them,
 * drawCard and renderToasts remove expired deltas and toasts in place, and renderTps eases
 * shownTps and shownMspt.
 */
package com.example.serveconomyvisual;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The client HUD: profile card with money ticker, a top-right toast stack, and a TPS/MSPT
 *  readout shown to operators while the player-list key is held. */
final class Hud {
    /**
     * One shared stack, reused as the card icon every frame instead of being built per draw.
     */
    private static final ItemStack INGOT = new ItemStack(Items.NETHERITE_INGOT);

    private Hud() {}

    /** Content-sized profile card: dimensions and the strings it shows. */
    private record Layout(int width, int height, String country, String role, String treasury,
                          String balanceText, boolean showIcon, int textX, boolean compact, boolean tpsLine) {}

    /** Profile-card layout for the current font/profile. */
    private static Layout layout(Font font, Net.Profile profile, boolean compact) {
        // Empty country or role fall back to localized placeholders, but the later branches still
        // test the raw profile fields, not these strings.
        String country = profile.country().isEmpty() ? I18n.get("serveconomy_visual.ui.hud.nocountry") : profile.country();
        String role = profile.role().isEmpty() ? I18n.get("serveconomy_visual.ui.hud.norole") : profile.role();
        // Both money strings come from the smoothed shown values, so their text and measured width
        // follow the roll-up that renderProfile advances before calling here.
        String treasury = I18n.get("serveconomy_visual.ui.hud.treasury", Fx.money(Math.round(ClientData.shownTreasury)));
        String balanceText = Fx.money(Math.round(ClientData.shownBalance));

        // The balance text is rendered scaled by 1.25, so its reserved width uses the same factor;
        // the fixed +8 leaves a little slack on the right.
        boolean showIcon = !ClientConfig.hideBalanceIcon();
        int textX = showIcon ? 24 : 8;
        // Example: a balance 40 px wide with the icon gives 40 * 1.25 = 50, plus 24 and 8, for 82
        // px.
        int balanceRequired = Math.max((int) (font.width(balanceText) * 1.25F) + textX + 8, 0);

        boolean tpsLine = false;
        int width;
        int height;
        if (compact) {
            // The role is appended only when a country exists, matching what the compact branch of
            // drawCard draws.
            String line = profile.country().isEmpty() ? country : country + " \u00b7 " + role;
            width = Math.max(Math.max(96, balanceRequired), font.width(line) + 14);
            height = 40;
        } else {
            // The full card covers the widest of the three labels plus 14 px of padding. Example:
            // labels up to 90 px and a balance needing 82 give max(112, 104, 82) = 112.
            int labelsRequired = Math.max(font.width(country), Math.max(font.width(role), font.width(treasury))) + 14;
            width = Math.max(112, Math.max(labelsRequired, balanceRequired));
            // With no country only the placeholder row is drawn below the divider, so 52 suffices;
            // role and treasury rows need 68.
            height = profile.country().isEmpty() ? 52 : 68;
        }
        return new Layout(width, height, country, role, treasury, balanceText, showIcon, textX, compact, tpsLine);
    }

    /** Whether the local player has operator permission level 2. */
    static boolean isOp() {
        var mc = Minecraft.getInstance();
        // A missing player counts as not an operator.
        return mc.player != null && mc.player.hasPermissions(2);
    }

    /** Localized "TPS / MSPT" line for the profile card. */
    private static String tpsText() {
        // TPS is capped at 20.0 for display, and both numbers use Locale.ROOT so the decimal
        // separator is always a point; the MSPT string is localized first and then inserted into
        // the line.
        return I18n.get("serveconomy_visual.ui3.hud.tpsline",
                String.format(Locale.ROOT, "%.1f", Math.min(20.0F, ClientData.tps)),
                I18n.get("serveconomy_visual.ui.hud.ms",
                        String.format(Locale.ROOT, "%.1f", ClientData.mspt)));
    }

    /**
     * The profile-card scale: user scale x text scale, clamped so the card fits within
     * 55% of the screen width and 70% of its height, never below 0.5.
     */
    static float effScale(int gw, int gh, int cardW, int cardH) {
        // Example: scale 1 x 1 on a 480x270 GUI with a 112x68 card gives width cap 2.36 and height
        // cap 2.78, so 1.0. Math.max(1, ...) avoids dividing by zero, and the 0.5 floor wins over
        // both caps, so a tiny screen can exceed the 55%/70% limits.
        return Math.max(0.5F, Math.min(Math.min((float) ClientConfig.hudScale() * Skin.textScale(),
                gw * 0.55F / Math.max(1, cardW)), gh * 0.7F / Math.max(1, cardH)));
    }

    /**
     * The profile card's screen rect: the custom position if set, else the left edge placed
     * relative to the map, moved up to the top when riding a serveair vehicle.
     */
    static Rect profileRect(Minecraft mc, int gw, int gh, int cardW, int cardH) {
        float effScale = effScale(gw, gh, cardW, cardH);
        // On-screen size is the layout size times the effective scale, rounded.
        int w = Math.round(cardW * effScale), h = Math.round(cardH * effScale);
        if (ClientConfig.hudCustomPos()) {
            // Saved positions are thousandths of the free span, so 500 centres the card: gw 480
            // and w 112 give 0.5 * 368 = 184. The clamps keep the card on screen if it grew after
            // saving.
            int x = Math.round(ClientConfig.hudPosX() / 1000.0F * Math.max(0, gw - w));
            int y = Math.round(ClientConfig.hudPosY() / 1000.0F * Math.max(0, gh - h));
            return new Rect(MapLayout.clamp(x, 0, Math.max(0, gw - w)),
                    MapLayout.clamp(y, 0, Math.max(0, gh - h)), w, h, effScale);
        }
        // While the GUI is hidden the map is sized as mode 0, so placement ignores the configured
        // map mode.
        int size = MapLayout.size(gw, gh, mc.options.hideGui ? 0 : ClientConfig.mapMode(), ClientConfig.mapScale());
        int x = 4, y = MapLayout.profileY(gh, h, size, ClientConfig.mapRight());
        // The vehicle test compares the namespace of the vehicle's entity-type registry key with
        // "serveair". It then moves the card just below a left-side map, or to y 2, clamped to [2,
        // gh - h - 2].
        if (mc.player != null && mc.player.getVehicle() != null
                && "serveair".equals(BuiltInRegistries.ENTITY_TYPE.getKey(mc.player.getVehicle().getType()).getNamespace()))
            y = MapLayout.clamp(!ClientConfig.mapRight() && size > 0
                    ? MapLayout.bottom(size) + 6 : 2, 2, Math.max(2, gh - h - 2));
        return new Rect(x, y, w, h, effScale);
    }

    /** The unscaled card size {width, height} for the current font, profile and compactness. */
    static int[] baseSize(Font font, Net.Profile profile) {
        // Uses the same layout call as renderProfile, so callers sizing the card get exactly what
        // is drawn.
        Layout layout = layout(font, profile, ClientConfig.hudCompact());
        return new int[] {layout.width(), layout.height()};
    }

    /**
     * Skips drawing when there is no profile, no player or the GUI is hidden. Otherwise it eases
     * the shown values, lays out and draws with the delta ticker enabled.
     */
    static void renderProfile(GuiGraphics graphics, DeltaTracker delta) {
        var mc = Minecraft.getInstance();
        Net.Profile profile = ClientData.profile;
        if (profile == null || mc.player == null || mc.options.hideGui) return;

        // Smoothed values for the ticker roll-up.
        double diffTreasury = profile.treasury() - ClientData.shownTreasury;
        // Each frame closes 12% of the gap, and a gap under 1 snaps to the target so the ticker
        // settles. Example: from 0 toward 1000 it shows 120, then 225.6. The speed is per frame,
        // not per second.
        ClientData.shownTreasury += Math.abs(diffTreasury) < 1 ? diffTreasury : diffTreasury * 0.12;
        double diffBalance = profile.balance() - ClientData.shownBalance;
        ClientData.shownBalance += Math.abs(diffBalance) < 1 ? diffBalance : diffBalance * 0.12;

        // Layout runs after the easing so the text and card width use this frame's numbers.
        Layout layout = layout(mc.font, profile, ClientConfig.hudCompact());
        drawCard(graphics, profileRect(mc, graphics.guiWidth(), graphics.guiHeight(),
                layout.width(), layout.height()), profile, layout, true);
    }

    /** The card drawn at a given rect, laid out for the current font and compactness. */
    static void drawCard(GuiGraphics graphics, Rect rect, Net.Profile profile, boolean showDelta) {
        // The layout is recomputed here while the size and scale come from the caller's rect, so a
        // rect must be sized from the same font, profile and compact setting.
        drawCard(graphics, rect, profile, layout(Minecraft.getInstance().font, profile,
                ClientConfig.hudCompact()), showDelta);
    }

    /** Draws the card at a resolved rect with a precomputed layout. */
    private static void drawCard(GuiGraphics graphics, Rect rect, Net.Profile profile,
                                 Layout layout, boolean showDelta) {
        var font = Minecraft.getInstance().font;
        // Delta ages are measured against this timestamp.
        long now = net.minecraft.Util.getMillis();
        int width = layout.width(), height = layout.height();

        int balanceColor = 0xFFFFD54F;
        // Everything below is in unscaled card-local coordinates: translate then scale, so (0,0)
        // is the rect's corner and the layout width maps to rect.w.
        graphics.pose().pushPose();
        graphics.pose().translate(rect.x(), rect.y(), 0);
        graphics.pose().scale(rect.scale(), rect.scale(), 1);
        UiKit.panel(graphics, 0, 0, width, height, 0xFFD54F, 1.0F);

        if (layout.showIcon()) {
            graphics.renderItem(INGOT, 4, layout.compact() ? 6 : 3);
        }

        if (layout.compact()) {
            // Compact mode: the balance is the card's dominant (scaled) line, with the profile
            // detail on a single line below and no treasury/TPS rows.
            graphics.pose().pushPose();
            graphics.pose().translate(layout.textX(), 8, 0);
            // This 1.25 factor matches the one layout uses to reserve the balance width.
            graphics.pose().scale(1.25F, 1.25F, 1.0F);
            graphics.drawString(font, layout.balanceText(), 0, 0, balanceColor, true);
            graphics.pose().popPose();
        } else {
            graphics.drawString(font, I18n.get("serveconomy_visual.ui.hud.balance"), layout.textX(), 5, Pal.sub(), false);
            graphics.pose().pushPose();
            graphics.pose().translate(layout.textX(), 15, 0);
            graphics.pose().scale(1.25F, 1.25F, 1.0F);
            graphics.drawString(font, layout.balanceText(), 0, 0, balanceColor, true);
            graphics.pose().popPose();
        }
        // Money-delta ticker beside the card; entries drift up and fade over 2.5 s.
        if (showDelta) {
            int deltaIndex = 0;
            Iterator<ClientData.Delta> iterator = ClientData.deltas.iterator();
            while (iterator.hasNext()) {
                ClientData.Delta delta = iterator.next();
                // Age runs 0 to 1 over 2.5 s, and expired entries are removed through the
                // iterator, so deltaIndex counts only drawn rows. Example: 1250 ms old gives age
                // 0.5, alpha 127 and a 4 px upward drift.
                float age = (now - delta.born) / 2500f;
                if (age >= 1) {
                    iterator.remove();
                    continue;
                }
                // Negative amounts use the Unicode minus sign with the absolute value.
                String text = (delta.amount >= 0 ? "+" : "\u2212") + Fx.money(Math.abs(delta.amount));
                // x = width + 6 places the ticker just right of the card, and it scales with the
                // card because it is drawn inside the card's pose.
                graphics.drawString(font, text, width + 6, 8 + deltaIndex * 10 - (int) (age * 8),
                        Fx.argb((int) (255 * (1 - age)), delta.amount >= 0 ? 0x66BB6A : 0xEF5350), true);
                deltaIndex++;
            }
        }

        if (layout.compact()) {
            int split = 28;
            // One-pixel divider between the balance area and the detail line.
            graphics.fill(6, split - 4, width - 6, split - 3, Pal.track());
            // With no country only the placeholder is drawn, in the muted color, and the role is
            // left out.
            if (profile.country().isEmpty()) {
                graphics.drawString(font, layout.country(), 6, split + 1, Pal.sub(), false);
            } else {
                graphics.drawString(font, layout.country(), 6, split + 1, Pal.text(), false);
                // The role continues the same line right after the measured country text, tinted
                // with the profile color at full alpha.
                graphics.drawString(font, " \u00b7 " + layout.role(),
                        6 + font.width(layout.country()), split + 1, Fx.argb(255, profile.rgb()), false);
            }
        } else {
            int split = 34;
            // Label/value split divider.
            graphics.fill(6, split - 4, width - 6, split - 3, Pal.track());
            if (profile.country().isEmpty()) {
                graphics.drawString(font, layout.country(), 6, split, Pal.sub(), false);
            } else {
                graphics.drawString(font, layout.country(), 6, split, Pal.text(), false);
                graphics.drawString(font, layout.role(), 6, split + 11, Fx.argb(255, profile.rgb()), false);
                graphics.drawString(font, layout.treasury(), 6, split + 22, Pal.sub(), false);
            }
            // Optional TPS line below the last text row.
            if (layout.tpsLine() && profile.country().isEmpty()) {
                graphics.drawString(font, tpsText(), 6, split + 11, Fx.tpsColor(ClientData.tps), false);
            } else if (layout.tpsLine()) {
                graphics.drawString(font, tpsText(), 6, split + 33, Fx.tpsColor(ClientData.tps), false);
            }
        }
        // Pops the card-level push; the inner balance pushes were popped where they were made, so
        // the stack stays balanced.
        graphics.pose().popPose();
    }

    /** A card's rect in GUI coordinates with its scale. */
    record Rect(int x, int y, int w, int h, float scale) {
        boolean has(double mx, double my) {
            // Half-open bounds include the left and top edges and exclude the right and bottom.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * TPS/MSPT readout at the top right while the player-list key is held; operators only.
     * Shows the smoothed TPS, the MSPT value, an MSPT bar against the 50 ms mark, and a
     * history graph of recent samples.
     */
    static void renderTps(GuiGraphics graphics) {
        var mc = Minecraft.getInstance();
        // Needs a player, the player-list key held and operator level 2.
        if (mc.player == null || !mc.options.keyPlayerList.isDown() || !isOp()) return;
        var font = mc.font;
        int w = 118, h = 52;
        int baseX = graphics.guiWidth() - w - 6;
        int topStart = 12;
        // Placed below the map when it occupies the top right.
        int mapSize = MapLayout.size(graphics.guiWidth(), graphics.guiHeight(),
                ClientConfig.mapMode(), ClientConfig.mapScale());
        // Starts 12 px down, or lower when MapLayout.rightTop places it below a right-side map.
        int y = MapLayout.rightTop(topStart, mapSize, ClientConfig.mapRight());
        // Eases 15% of the gap per frame toward the latest sample, with no snap, so the shown
        // values only approach the target.
        ClientData.shownTps += (ClientData.tps - ClientData.shownTps) * 0.15F;
        ClientData.shownMspt += (ClientData.mspt - ClientData.shownMspt) * 0.15F;
        float tps = ClientData.shownTps, mspt = ClientData.shownMspt;
        int health = Fx.tpsColor(tps);
        UiKit.panel(graphics, baseX, y, w, h, health, 1.0F);
        graphics.drawString(font, "TPS", baseX + 6, y + 5, Pal.sub(), false);
        graphics.drawString(font, String.format(Locale.ROOT, "%.1f", Math.min(20.0F, tps)),
                baseX + 28, y + 5, health, true);
        String msText = I18n.get("serveconomy_visual.ui.hud.ms", String.format(Locale.ROOT, "%.1f", mspt));
        graphics.drawString(font, msText, baseX + w - 6 - font.width(msText), y + 5, Fx.msptColor(mspt), true);
        // MSPT bar: fill relative to the 50 ms mark, colored by state.
        UiKit.bar(graphics, baseX + 6, y + 17, w - 12, 5,
                Math.max(2.0f / (w - 12), Mth.clamp(mspt / 50.0f, 0.0f, 1.0f)), Fx.msptColor(mspt) & 0xFFFFFF);
        // Only the written samples are drawn, up to the array length.
        int n = Math.min(ClientData.tpsCount, ClientData.tpsHist.length);
        int wx = baseX + 6, wy = y + 26, ww = w - 12, wh = 20;
        // 50 ms reference line on an 80 ms graph scale, then one column per history sample.
        graphics.fill(wx, wy + wh - (int) (wh * 50 / 80f), wx + ww,
                wy + wh - (int) (wh * 50 / 80f) + 1, 0x44FF5555);
        for (int i = 0; i < n; i++) {
            // tpsHist is read as a ring buffer with tpsCount as the total written, walking oldest
            // to newest. Example: length 60 and count 75 give n 60, and i 0 reads index 15.
            int idx = (ClientData.tpsCount - n + i) % ClientData.tpsHist.length;
            float value = ClientData.tpsHist[idx];
            // Heights are scaled against 80 ms and clamped to [1, 20], so a 0 sample still shows 1
            // px and anything above 80 ms caps.
            int barH = Mth.clamp((int) (wh * value / 80f), 1, wh);
            // Columns are spread over the whole array length rather than n, so a partly filled
            // history uses only the left part of the graph.
            int x = wx + (int) ((ww - 1) * ((float) i / Math.max(1, ClientData.tpsHist.length - 1)));
            graphics.fill(x, wy + wh - barH, x + 1, wy + wh, Fx.msptColor(value));
        }
    }

    /** Toast stack at the top right; each toast slides in, shows for 5 s and slides out.
     *  At most four are drawn at once. */
    static void renderToasts(GuiGraphics graphics, DeltaTracker delta) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || ClientData.toasts.isEmpty()) return;
        var font = mc.font;
        long now = net.minecraft.Util.getMillis();
        // Width is 150, or narrower on screens under 162 px.
        int toastWidth = Math.min(150, graphics.guiWidth() - 12);
        int shown = 0;
        int baseX;
        // Placed below the map when it occupies the top right.
        int y = MapLayout.rightTop(6, MapLayout.size(graphics.guiWidth(), graphics.guiHeight(),
                mc.options.hideGui ? 0 : ClientConfig.mapMode(), ClientConfig.mapScale()), ClientConfig.mapRight());
        Iterator<ClientData.ToastInst> iterator = ClientData.toasts.iterator();
        float sc = Skin.textScale();
        // Scales about the anchor (guiWidth, y): translate there, scale, translate back, so toasts
        // grow leftward and downward from the top-right corner.
        if (sc != 1.0F) {
            graphics.pose().pushPose();
            graphics.pose().translate(graphics.guiWidth(), y, 0);
            graphics.pose().scale(sc, sc, 1);
            graphics.pose().translate(-graphics.guiWidth(), -y, 0);
        }
        while (iterator.hasNext()) {
            ClientData.ToastInst toast = iterator.next();
            long age = now - toast.born;
            // The loop stops after four visible toasts, so expired entries behind them are removed
            // only on a later frame once they are reached.
            if (age > 5000) {
                iterator.remove();
                continue;
            }
            if (shown >= 4) {
                break;
            }
            // appear eases in over 350 ms and fade ramps 0 to 1 over the last 500 ms; both push
            // the toast right by up to its width plus 12. Example: at 4750 ms fade is 0.5, adding
            // 81 px for a 150 px toast.
            float appear = Fx.easeOut(age / 350f);
            float fade = (age > 4500) ? (age - 4500) / 500f : 0;
            int slide = (int) ((1 - appear + fade) * (toastWidth + 12));
            baseX = graphics.guiWidth() - toastWidth - 6 + slide;
            List<FormattedCharSequence> lines = font.split(Component.literal(toast.text), toastWidth - 14);
            // Height allows at most two body lines of 10 px; further wrapped lines are not drawn.
            int height = 18 + Math.min(2, lines.size()) * 10;
            UiKit.panel(graphics, baseX, y, toastWidth, height, toast.rgb, 1.0F);
            graphics.fill(baseX + 3, y + 3, baseX + 5, y + height - 4, Fx.argb(255, Skin.acc(toast.rgb)));
            graphics.drawString(font, UiKit.fit(font, toast.title, toastWidth - 16),
                    baseX + 9, y + 5, Pal.accentText(Skin.acc(toast.rgb)), false);
            for (int i = 0; i < lines.size() && i < 2; i++)
                graphics.drawString(font, lines.get(i), baseX + 9, y + 16 + i * 10, Pal.body(), false);
            // The progress bar shrinks from full to empty over the toast's 5 s life.
            UiKit.bar(graphics, baseX + 4, y + height - 3, toastWidth - 8, 1,
                    1 - Mth.clamp(age / 5000f, 0, 1), toast.rgb);
            // The next toast stacks 5 px below this one's actual height.
            y += height + 5;
            shown++;
        }
        // Pops only when the scale push above ran, keeping the pose stack balanced.
        if (sc != 1.0F) graphics.pose().popPose();
    }
}
