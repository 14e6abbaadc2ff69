/*
 * Replaces the vanilla tab list with a player panel fed by the server. onData stores the rows and
 * header texts, the layer handler cancels the vanilla tab layer while any rows exist, and afterHud
 * draws the panel above the HUD while the player-list key is held and no screen is open. All state
 * lives in static fields that onData overwrites and logout resets, so an empty row list turns the
 * overlay off and brings the vanilla list back. render lays the rows out in columns and looks up
 * heads and latency in the connection's player info by UUID.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Замена списка вкладки: иконки-головы онлайн-игроков, цвет страны и ник.
 * Показывает тех, кого прислал сервер; пока данные есть, стандартная вкладка
 * отменяется.
 */
@EventBusSubscriber(modid = "serveconomy_visual", value = Dist.CLIENT)
public final class TabOverlay {
    private TabOverlay() {
    }

    /**
     * One player line, where id is the key for head and latency lookups and an empty rank or flags
     * string means the part is absent.
     */
    private record Row(UUID id, String name, String label, int rgb, String rank, String flags) {
    }

    /**
     * Only ever replaced whole, never modified in place, so render iterates a list that does not
     * change under it.
     */
    private static List<Row> rows = List.of();
    private static String title = "";
    private static String sub = "";

    private static final ResourceLocation[] PING = {
            ResourceLocation.withDefaultNamespace("icon/ping_1"),
            ResourceLocation.withDefaultNamespace("icon/ping_2"),
            ResourceLocation.withDefaultNamespace("icon/ping_3"),
            ResourceLocation.withDefaultNamespace("icon/ping_4"),
            ResourceLocation.withDefaultNamespace("icon/ping_5")};
    private static final ResourceLocation PING_UNKNOWN =
            ResourceLocation.withDefaultNamespace("icon/ping_unknown");

    private static final int ACCENT = 0x26C6DA;

    /**
     * A row whose id is not a valid UUID string is dropped on its own, so one bad entry does not
     * discard the whole update; title and sub are taken as sent.
     */
    static void onData(ModNet.TabData data) {
        title = data.title();
        sub = data.sub();
        var built = new ArrayList<Row>();
        for (var r : data.rows()) {
            try {
                built.add(new Row(UUID.fromString(r.id()), r.name(), r.label(), r.rgb(), r.rank(), r.flags()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Assigned only after the loop, so the previous list stays in use until the new one is
        // complete.
        rows = built;
    }

    /**
     * Uses the same key and screen test that afterHud applies before drawing, without the player
     * and connection checks.
     */
    static boolean showing() {
        var mc = Minecraft.getInstance();
        return active() && mc.options.keyPlayerList.isDown() && mc.screen == null;
    }

    /**
     * An update with no valid rows deactivates the overlay and lets the vanilla tab list show
     * again.
     */
    static boolean active() {
        return !rows.isEmpty();
    }

    /**
     * Онлайн-ники из данных сервера.
     */
    static List<String> onlineNames() {
        // Returns a fresh list in server order, keeping duplicate names.
        var out = new ArrayList<String>();
        for (Row r : rows) out.add(r.name());
        return out;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Cleared on disconnect so the next server shows the vanilla list until it sends its own
        // data.
        rows = List.of();
        title = "";
        sub = "";
    }

    /**
     * HIGH priority runs ahead of normal listeners; only the tab list layer is cancelled, and only
     * while rows exist.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void layer(RenderGuiLayerEvent.Pre event) {
        if (VanillaGuiLayers.TAB_LIST.equals(event.getName()) && active()) {
            event.setCanceled(true);
        }
    }

    // Рисуется последним, поверх остального HUD.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterHud(RenderGuiEvent.Post event) {
        GuiGraphics g = event.getGuiGraphics();
        var mc = Minecraft.getInstance();
        // Checked every frame, so the panel disappears as soon as the key is released or any
        // screen opens.
        if (!active() || !mc.options.keyPlayerList.isDown() || mc.player == null || mc.getConnection() == null
                || mc.screen != null) {
            return;
        }
        // The push/pop pair keeps the large depth shift from affecting later drawing.
        g.pose().pushPose();
        g.pose().translate(0, 0, 9000); // поверх чата и HUD
        render(g, mc);
        g.pose().popPose();
    }

    /**
     * Thresholds are inclusive: 19 or more gives the first word, 15 up to just under 19 the
     * second, anything lower the third; 17.5 gives the second. The strings carry section-sign
     * colour codes.
     */
    static String tpsWord(float tps) {
        return tps >= 19 ? "§aОтлично" : tps >= 15 ? "§eХорошо" : "§cПлохо";
    }

    private static void render(GuiGraphics g, Minecraft mc) {
        Font font = mc.font;
        ClientPacketListener conn = mc.getConnection();
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        int n = rows.size();

        int rh = 10;
        int topMargin = 6;
        int titleBlock = 26;
        int footer = 18;
        // Counts the 10-pixel rows that fit between title block and footer; with screenH 240 it is
        // (240 − 6 − 26 − 18 − 10) / 10 = 18.
        int availList = Math.max(1, (screenH - topMargin - titleBlock - footer - 10) / rh);
        // Columns are the ceiling of n over that count, clamped to 1..6, then forced to at least
        // 2, 3 or 4 past 20, 50 and 90 players; 30 rows with 18 per column give 2 columns and
        // perCol 15.
        int cols = Math.max(1, Math.min(6, (n + availList - 1) / availList));
        if (n > 20 && cols < 2) cols = 2;
        if (n > 50 && cols < 3) cols = 3;
        if (n > 90 && cols < 4) cols = 4;
        int perCol = Math.max(1, (n + cols - 1) / cols);

        int contentW = 0;
        for (Row row : rows) {
            // Widest-row estimate: 9 for the head, label, 4-pixel gap, name, optional rank with
            // its gap, 10 for a flag icon and 14 for ping icon and margins.
            int w = 9 + font.width(row.label()) + 4 + font.width(row.name())
                    + (row.rank().isEmpty() ? 0 : 4 + font.width(row.rank()))
                    + (row.flags().isEmpty() ? 0 : 10) + 14 /* пинг+отступы */;
            contentW = Math.max(contentW, w);
        }
        // At least 120 wide unless the screen share (screenW − 16) / cols is smaller, which wins;
        // screenW 400, 2 columns and contentW 100 give colW 120, gridW 242 with its 2-pixel gaps,
        // left 79.
        int colW = Math.min(Math.max(contentW, 120), (screenW - 16) / cols);
        int gridW = colW * cols + 2 * (cols - 1);
        int left = (screenW - gridW) / 2;
        int gridH = perCol * rh;

        // собственный пинг — из списка соединения
        PlayerInfo myInfo = conn.getPlayerInfo(mc.player.getUUID());
        // Missing own info or negative latency shows as 0.
        int pingMs = myInfo == null ? 0 : Math.max(0, myInfo.getLatency());
        String footerLine = "§3TPS: §f" + tpsWord(ClientData.tps) + " §7| §3Пинг: §f" + pingMs
                + " §7| §3Онлайн: §f" + n;
        // Panel width is the larger of grid plus 8 and the widest of footer, bold title and
        // subtitle plus 16.
        int innerW = Math.max(gridW + 8, Math.max(font.width(footerLine),
                Math.max(font.width("§l" + (title == null ? "" : title)),
                        font.width(sub == null ? "" : sub))) + 16);

        int panelX = (screenW - innerW) / 2;
        int top = topMargin - 2;
        int panelH = titleBlock + gridH + footer + 6;
        g.fill(panelX, top, panelX + innerW, top + panelH, 0xD80B0E12);
        // тонкая accent-полоса сверху — по центру, не на всю ширину
        g.fill(panelX + innerW / 4, top, panelX + innerW * 3 / 4, top + 1, 0xFF26C6DA);
        g.fill(panelX + innerW / 4, top + panelH - 1, panelX + innerW * 3 / 4, top + panelH, 0xFF26C6DA);
        int ty = topMargin + 2;
        // An empty or null title falls back to a fixed default label.
        g.drawCenteredString(font, "§l" + (title == null || title.isEmpty() ? "Tri-Nation" : title),
                screenW / 2, ty, ACCENT);
        if (sub != null && !sub.isEmpty()) {
            g.drawCenteredString(font, sub, screenW / 2, ty + 11, 0xFFB74D);
        }
        int listTop = topMargin + titleBlock;

        for (int i = 0; i < n; i++) {
            Row row = rows.get(i);
            int c = i / perCol;
            int r = i % perCol;
            int cx = left + c * (colW + 2);
            int ry = listTop + r * rh;
            g.fill(cx, ry, cx + colW, ry + rh - 1, r % 2 == 0 ? 0x33FFFFFF : 0x22FFFFFF);

            PlayerInfo info = conn.getPlayerInfo(row.id());
            int x = cx + 1;
            // Without player info no head is drawn, but x still advances by 10 so text stays
            // aligned.
            if (info != null) {
                PlayerFaceRenderer.draw(g, info.getSkin(), x, ry, 8);
            }
            x += 10;

            // пинг — иконка справа от ника
            int pingX = cx + colW - 11;
            // Space left for label, name, rank and flag between the head and the ping icon.
            int textW = pingX - x - 2;

            // Страна — цветом страны с тенью; ник — белым.
            String country = row.label();
            int cw = font.width(country);
            int fullName = font.width(row.name());
            int rw = row.rank().isEmpty() ? 0 : font.width(row.rank()) + 4;
            int fw = row.flags().isEmpty() ? 0 : 9;
            // When the row overflows, the label is shrunk first, keeping at least 16 pixels, so
            // the name keeps as much room as possible.
            if (cw + 4 + fullName + rw + fw > textW) {
                country = UiKit.fit(font, country, Math.max(16, textW - fullName - rw - fw - 4));
                cw = font.width(country);
            }
            // OR-ing full alpha makes the server colour opaque.
            g.drawString(font, country, x, ry + 1, 0xFF000000 | row.rgb(), true);
            int nx = x + cw + 4;
            // The name gets what remains before rank, flag and ping, at least 10 pixels.
            g.drawString(font, UiKit.fit(font, row.name(), Math.max(10, pingX - nx - rw - fw - 2)),
                    nx, ry + 1, 0xFFFFFFFF, true);
            // The rank starts after the name's width capped at that same allowance, plus a 4-pixel
            // gap.
            int fx = nx + Math.min(fullName, Math.max(10, pingX - nx - rw - fw - 2)) + 4;
            if (!row.rank().isEmpty()) {
                g.drawString(font, row.rank(), fx, ry + 1, 0xFFAAAAAA, false);
                fx += rw;
            }
            // значок должности, если есть (приоритет: o > m > s)
            if (row.flags().contains("o")) {
                g.drawString(font, "★", fx, ry + 1, 0xFFFF5252, true);
            } else if (row.flags().contains("m")) {
                g.drawString(font, "⚑", fx, ry + 1, 0xFF69F0AE, true);
            } else if (row.flags().contains("s")) {
                g.drawString(font, "●", fx, ry + 1, 0xFFE040FB, true);
            }

            // Negative latency shows the unknown icon; otherwise under 150 ms selects the fullest
            // icon, stepping down at 300, 600 and 1000 ms, so 200 ms selects PING[3].
            ResourceLocation bars = PING_UNKNOWN;
            if (info != null) {
                int ms = info.getLatency();
                bars = ms < 0 ? PING_UNKNOWN : ms < 150 ? PING[4] : ms < 300 ? PING[3]
                        : ms < 600 ? PING[2] : ms < 1000 ? PING[1] : PING[0];
            }
            g.blitSprite(bars, pingX, ry, 10, 8);
        }

        // The footer sits 5 pixels below the grid.
        int fy = listTop + gridH + 5;
        g.drawCenteredString(font, footerLine, screenW / 2, fy, 0xFFFFFFFF);
    }
}
