/*
 * Shows preview cells for three fixed country ids and a form that uploads an image file as the
 * banner for the country in the opening packet, or asks the server to remove it. Limits come from
 * the packet's pipe-separated limits string, parsed once in the constructor. Each frame reads
 * preview textures, catalog rows and the server's reply text from BannerStore's shared static
 * state. BannerStore.onResult calls onResult here to end the busy window. Upload and remove do
 * nothing while busyUntil lies in the future.
 */
package com.example.serveconomyvisual;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Превью баннеров трёх стран и форма загрузки собственного.
 * Путь к файлу вводится в поле или подставляется, если файл перетащили в окно.
 */
final class BannerScreen extends FittedScreen {

    /**
     * Fixed panel size in GUI pixels. Every widget and drawing offset is measured from left and
     * top, which centre this box in the window.
     */
    private static final int W = 320, H = 232;

    private static String text(String key, Object... args) {
        return I18n.get("serveconomy_visual.ui.banner." + key, args);
    }

    /**
     * Array order sets the left-to-right order of the preview cells. Each id is also a key into
     * BannerStore.rows and is compared with info.country() to highlight the player's own cell.
     */
    private static final String[] IDS = {"eu", "usa", "ru"};

    private final Net.BannerOpen info;
    /**
     * Filled from info.limits() in the constructor. Only maxBytes is enforced by upload; the other
     * limits appear only in the requirements line.
     */
    private final int maxBytes, minDim, maxDim, maxAspect, cooldownSec;
    private EditBox path;
    private Button upBtn, rmBtn;
    private String local = "";  // локальная ошибка/подсказка
    private long busyUntil;     // после отправки ждём ответ (или таймаут)
    private int left, top;      // позиция панели
    private Nav.Rail rail;
    private boolean railOn;
    /**
     * Start time for the fade-in animation drawn in renderBackground.
     */
    private final long opened = Util.getMillis();

    @Override protected int minimumWidth() { return 400; }
    @Override protected int minimumHeight() { return 260; }

    BannerScreen(Net.BannerOpen info) {
        super(Component.translatable("serveconomy_visual.ui.banner.title"));
        this.info = info;
        // Defaults are in field order: maxBytes, minDim, maxDim, maxAspect, cooldownSec. Each
        // pipe-separated field that parses overrides its slot. So "300000|8|x" gives maxBytes
        // 300000 and minDim 8, and keeps 512 for maxDim because "x" fails to parse. Extra fields
        // are ignored and missing ones keep their defaults.
        int[] limits = {262144, 16, 512, 4, 600};
        String[] parts = info.limits().split("\\|");
        for (int i = 0; i < parts.length && i < limits.length; i++) {
            try { limits[i] = Integer.parseInt(parts[i].trim()); } catch (NumberFormatException ignored) { }
        }
        // Forced to at least 1 even if the server sends zero or a negative number. The other
        // limits are taken as sent.
        maxBytes = Math.max(1, limits[0]);
        minDim = limits[1];
        maxDim = limits[2];
        maxAspect = limits[3];
        cooldownSec = limits[4];
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void initCanvas() {
        // Vertically centred, but never closer than 4 px to the top edge in short windows.
        top = Math.max(4, height / 2 - H / 2);
        int blockW = W + 62 + 8;
        railOn = false;
        left = railOn ? (width - blockW) / 2 + 62 + 8 : width / 2 - W / 2;
        rail = new Nav.Rail("banners", null);
        if (railOn) rail.layout(left - 8 - 62, top);
        int inX = left + 14, inW = W - 28;
        String keep = path == null ? "" : path.getValue(); // resize не должен стирать ввод и выбор файла
        path = new EditBox(font, inX, top + 126, inW, 18, Component.translatable("serveconomy_visual.ui.banner.path"));
        path.setMaxLength(400);
        path.setHint(Component.translatable("serveconomy_visual.ui.banner.hint"));
        path.setValue(keep);
        addRenderableWidget(path);
        int accent = Theme.of("pol").accent();
        upBtn = addRenderableWidget(new FlatButton(inX, top + 150, inW / 2 - 2, 20,
                Component.translatable("serveconomy_visual.ui.banner.upload"), accent, b -> upload()));
        rmBtn = addRenderableWidget(new FlatButton(inX + inW / 2 + 2, top + 150, inW / 2 - 2, 20,
                Component.translatable("serveconomy_visual.ui.banner.remove"), accent, b -> remove()));
        addRenderableWidget(new FlatButton(inX, top + H - 30, inW, 18,
                Component.translatable("serveconomy_visual.ui.banner.close"), accent, b -> onClose()));
        // The buttons mirror the rights in the opening packet. upload() and remove() still check
        // the same flags themselves before doing anything.
        upBtn.active = info.canUpload();
        rmBtn.active = info.canRemove();
    }
    /**
     * True while a sent request is still waiting for its window to end. onResult sets busyUntil to
     * zero, so any current time passes.
     */
    private boolean busy() { return Util.getMillis() < busyUntil; }

    /** Пришёл ответ сервера — можно снова слать. */
    void onResult() { busyUntil = 0L; }

    /**
     * Clears the server status because renderCanvas prefers status over local. Without this, a
     * fresh error would stay hidden behind the previous reply.
     */
    private void err(String msg) { local = msg; BannerStore.status = ""; }

    /** Файл перетащили в окно — подставляем путь. */
    @Override
    public void onFilesDrop(List<Path> files) {
        // Only the first dropped file is used; the rest are ignored.
        if (files == null || files.isEmpty()) return;
        path.setValue(files.get(0).toString());
        local = text("picked");
        BannerStore.status = "";
    }

    /**
     * Removes one matching pair of surrounding quotes, as in a pasted quoted path: '  "C:/a b.png"
     * ' becomes 'C:/a b.png'. Mismatched quotes or a single quote character are left as they are.
     */
    private static String strip(String s) {
        String t = s.trim();
        if (t.length() >= 2 && ((t.startsWith("\"") && t.endsWith("\"")) || (t.startsWith("'") && t.endsWith("'")))) {
            t = t.substring(1, t.length() - 1);
        }
        return t.trim();
    }

    private void upload() {
        // Checks run in a fixed order, and the first failure sets its message and stops: rights,
        // busy, empty input, invalid path, not a regular file, zero size, too large, unknown
        // format.
        if (!info.canUpload()) { err(text("err.rights")); return; }
        if (busy()) return;
        String raw = strip(path.getValue());
        if (raw.isEmpty()) { err(text("err.empty")); return; }
        Path file;
        try {
            file = Path.of(raw);
        } catch (InvalidPathException ex) {
            err(text("err.path"));
            return;
        }
        try {
            if (!Files.isRegularFile(file)) { err(text("err.notfound")); return; }
            long size = Files.size(file);
            if (size <= 0L) { err(text("err.zero")); return; }
            // Size is checked before the read, so an oversize file is never loaded into memory.
            // The message shows the limit in whole KiB: 262144 becomes 256.
            if (size > maxBytes) { err(text("err.big", maxBytes / 1024)); return; }
            byte[] data = Files.readAllBytes(file);
            if (!looksLikeImage(data)) { err(text("err.format")); return; }
            // Файл уходит на сервер кусками по 28000 байт.
            int chunk = 28_000;
            // Ceiling division: 60000 bytes give (60000 + 27999) / 28000 = 3 chunks, of 28000,
            // 28000 and 4000 bytes. Each packet carries its index, the total count and the full
            // length alongside its slice.
            int total = (data.length + chunk - 1) / chunk;
            for (int i = 0; i < total; i++) {
                int from = i * chunk;
                int to = Math.min(data.length, from + chunk);
                PacketDistributor.sendToServer(new Net.BannerUpload(info.country(), i, total, data.length,
                        Arrays.copyOfRange(data, from, to)));
            }
            // Blocks further sends for 15 seconds, unless a server reply clears the block earlier
            // through onResult.
            busyUntil = Util.getMillis() + 15_000L;
            // Size in KiB, rounded down, so a file under 1024 bytes reports 0.
            local = text("sent", data.length / 1024);
            BannerStore.status = "";
        } catch (SecurityException | IOException io) {
            err(text("err.read"));
        }
    }

    /**
     * Accepts at least 8 bytes that open with the PNG marker, or at least 4 bytes that open with
     * the JPEG start marker followed by 0xFF. Anything else, including shorter input, is rejected.
     */
    private static boolean looksLikeImage(byte[] d) {
        if (d.length >= 8 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return true;
        return d.length >= 4 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8 && (d[2] & 0xFF) == 0xFF;
    }

    private void remove() {
        // Returns silently without rights or while busy. upload, by contrast, reports missing
        // rights.
        if (!info.canRemove() || busy()) return;
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            Net.Profile me = ClientData.profile;
            // Uses the short command when the player's profile country equals the packet's name.
            // Otherwise it uses the command that names the country id, which is also the case
            // whenever no profile is loaded.
            boolean own = me != null && me.country().equals(info.name());
            conn.sendCommand(own ? "banner remove" : "pol banner remove " + info.country());
            // Sets a 2-second busy window. With no connection, nothing is sent and busyUntil stays
            // unchanged.
            busyUntil = Util.getMillis() + 2000L;
        }
    }

    private String nameOf(String id) { return ClientData.countryName(id); }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        Theme t = Theme.of("pol");
        // Fade factor measured from the open time. It scales the dim overlay, the glow and the
        // panel together.
        float v = UiKit.appear(opened, 200);
        g.fill(0, 0, width, height, UiKit.fade(Pal.dim(), v));
        if (ClientConfig.animations())
            UiKit.glow(g, left, top, W, H, t.accent(), v * (0.75f + 0.25f * Mth.sin(Util.getMillis() / 900f)));
        UiKit.panel(g, left, top, W, H, t.accent(), v);
        UiKit.header(g, font, left, top, W, 18, t.accent(),
                text("title") + (info.name().isEmpty() ? "" : ": " + info.name()));
    }

    @Override
    public boolean clickCanvas(double mx, double my, int btn) {
        return railOn && rail.click(mx, my, btn) || super.clickCanvas(mx, my, btn);
    }

    @Override
    public void renderCanvas(GuiGraphics g, int mx, int my, float pt) {
        super.renderCanvas(g, mx, my, pt);
        Theme t = Theme.of("pol");
        int inX = left + 14, inW = W - 28;
        if (railOn) rail.render(g, font, mx, my);
        // Сетка превью баннеров.
        int cellW = (inW - 16) / 3, cellH = 56, y0 = top + 28;
        for (int i = 0; i < IDS.length; i++) {
            String id = IDS[i];
            int x = inX + i * (cellW + 8);
            boolean mine = id.equals(info.country());
            // A full-opacity border marks the player's own country; the other cells get a faint
            // one.
            UiKit.border(g, x - 1, y0 - 1, cellW + 2, cellH + 2, Fx.argb(mine ? 255 : 90, t.accent()));
            g.fill(x, y0, x + cellW, y0 + cellH, Pal.cell(false));
            BannerStore.Tex tex = BannerStore.textureOf(id);
            if (tex != null) {
                // One scale fits the texture inside the cell with a 2 px margin on each side. A
                // 128x64 texture gets min(88/128, 52/64) = 0.6875, so it is drawn at 88x44 and
                // centred at offsets 2 and 6.
                float s = Math.min((cellW - 4f) / tex.w(), (cellH - 4f) / tex.h());
                // Clamped to 1 so a tiny scale never produces a zero-size blit.
                int dw = Math.max(1, Math.round(tex.w() * s));
                int dh = Math.max(1, Math.round(tex.h() * s));
                g.blit(tex.id(), x + (cellW - dw) / 2, y0 + (cellH - dh) / 2, dw, dh,
                        0f, 0f, tex.w(), tex.h(), tex.w(), tex.h());
            } else {
                // Shows "loading" when the catalog has a row whose texture has not arrived yet,
                // and "none" when the country has no catalog row.
                String msg = UiKit.fit(font, text(BannerStore.loading(id) ? "loading" : "none"), cellW - 4);
                g.drawString(font, msg, x + (cellW - font.width(msg)) / 2, y0 + cellH / 2 - 4, Pal.hint(), false);
            }
            String cap = font.plainSubstrByWidth(nameOf(id), cellW);
            g.drawString(font, cap, x + (cellW - font.width(cap)) / 2, y0 + cellH + 4,
                    mine ? Fx.argb(255, t.accent()) : Pal.sub(), false);
            BannerStore.Row row = BannerStore.rows.get(id);
            if (row != null) {
                // Size in KiB, shown as at least 1 so small files don't read as 0.
                String meta = text("meta", row.w, row.h, Math.max(1, row.bytes / 1024));
                g.drawString(font, meta, x + (cellW - font.width(meta)) / 2, y0 + cellH + 14, Pal.hint(), false);
            }
        }
        // Требования сервера.
        int reqY = top + 106;
        // The cooldown is shown in whole minutes, at least 1: 600 s gives 10 and 30 s gives 1. A
        // zero or negative cooldown leaves that part out.
        String reqs = text("limits", maxBytes / 1024, minDim, maxDim, maxAspect)
                + (cooldownSec > 0 ? text("limits.cd", Math.max(1, cooldownSec / 60)) : "");
        g.drawString(font, font.plainSubstrByWidth(reqs, inW), inX, reqY, Pal.sub(), false);
        g.drawString(font, text("file"), inX, reqY + 10, Pal.sub(), false);
        if (!info.canUpload()) {
            g.drawString(font, font.plainSubstrByWidth(text("norights"), inW),
                    inX, top + 176, Fx.argb(255, 0xEF5350), false);
        }
        // Нижняя строка: локальная подсказка или статус ответа.
        String msg = !BannerStore.status.isEmpty() ? BannerStore.status : local;
        // Green or red for a server reply, according to statusOk; amber for a local message.
        int col = !BannerStore.status.isEmpty() ? (BannerStore.statusOk ? 0x66BB6A : 0xEF5350) : 0xFFD54F;
        List<FormattedCharSequence> lines = font.split(Component.literal(msg), inW);
        // At most three wrapped lines are drawn; anything longer is cut off.
        for (int i = 0; i < lines.size() && i < 3; i++) {
            g.drawString(font, lines.get(i), inX, top + 178 + i * 10, Fx.argb(255, col), false);
        }
    }

}
