/*
 * Draws an income panel as a client screen bound to a chest menu. Every frame it reads its figures
 * from ClientData.income, not from the menu's slots. renderCanvas paints the backdrop and header,
 * then one body view and always a footer. The body is the citizen share ring for non-full data; in
 * full mode it is one of two tabs: a ring of five income groups with a legend, or a live in/out
 * chart of 60 buckets. initCanvas fixes the panel rectangle px/py/pw/ph, which drawing and click
 * hit-tests both offset from, so the two must keep identical geometry.
 */
package com.example.serveconomyvisual;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.ChestMenu;

/** GUI доходов. Для полного режима — вкладки «пирог» и «живой график», для жителя — «Моя доля».
 *  Анимации через {@link ClientConfig#animations()}. */
public class IncomeScreen extends FittedScreen implements MenuAccess<ChestMenu> {

    /**
     * Looked up once; its accent colours the glow, panel border, buttons, tab highlight and the
     * citizen ring.
     */
    private final Theme theme = Theme.of("income");
    /**
     * Start time for the open animations: renderCanvas eases over 220 ms and reveal() over 700 ms
     * from here.
     */
    private final long opened = Util.getMillis();
    /**
     * Restored from ClientConfig and written back by clickCanvas on each switch, so the chosen tab
     * survives reopening the screen.
     */
    private int tab = ClientConfig.incomeTab();   // 0 — пирог, 1 — живой график
    private final net.minecraft.world.inventory.ChestMenu menu;
    private final String fallbackTitle;

    public IncomeScreen(net.minecraft.world.inventory.ChestMenu menu,
                        net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.chat.Component title,
                        String fallbackTitle) {
        // The title argument is not used; the screen is labelled with fallbackTitle, which the
        // header also shows until income data arrives.
        super(net.minecraft.network.chat.Component.literal(fallbackTitle));
        this.menu = menu; this.fallbackTitle = fallbackTitle;
    }
    @Override public net.minecraft.world.inventory.ChestMenu getMenu() { return menu; }
    @Override protected int minimumWidth() { return 400; }
    @Override protected int minimumHeight() { return 260; }
    @Override public boolean isPauseScreen() { return false; }
    /**
     * With a player present, closing goes through closeContainer so the open menu is closed along
     * with the screen; without one, only the screen closes.
     */
    @Override public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        else super.onClose();
    }
    /**
     * Runs every tick, so the screen closes itself as soon as the player is missing or dead.
     */
    @Override public void tick() {
        if (minecraft.player == null || !minecraft.player.isAlive()) onClose();
    }

    /** Цвета групп дохода (порядок как в KEYS). */
    private static final int[] COLORS = {0xFFD54F, 0x42A5F5, 0x66BB6A, 0xEF5350, 0x90A4AE};
    /**
     * COLORS holds bare RGB without alpha, so callers OR in 0xFF000000 or supply an alpha. Index i
     * of COLORS, KEYS and v.shares describe the same group, and KEYS[i] completes the translation
     * key "g.<key>". drawPie always walks five rows, so shares must hold at least five entries.
     */
    private static final String[] KEYS = {"tax", "trade", "invest", "fine", "other"};
    /**
     * Panel rectangle set by initCanvas; every draw call and click hit-test is relative to it.
     */
    private int px, py, pw, ph;
    private Nav.Rail rail;
    /**
     * The rail is drawn and receives clicks only while railOn is true; initCanvas resets it to
     * false.
     */
    private boolean railOn;

    @Override protected void initCanvas() {
        // Width is capped at 460 but keeps 8 px free on each side, e.g. screen width 420 gives pw
        // 404 and px 8.
        pw = Math.min(460, width - 16);
        ph = Math.min(280, height - 30);
        px = (width - pw) / 2;
        // Centred, then lifted 10 px, but never closer than 4 px to the top; e.g. height 300 gives
        // ph 270 and py 5.
        py = Math.max(4, (height - ph) / 2 - 10);
        railOn = false;
    }

    private static String t(String k, Object... a) {
        // Builds the key "serveconomy_visual.income.<k>" and passes a as format arguments.
        return net.minecraft.client.resources.language.I18n.get("serveconomy_visual.income." + k, a);
    }
    private static String pct(long part, long total) {
        // A non-positive total returns "0%" before the division.
        if (total <= 0) return "0%";
        double v = 100.0 * part / total;
        // Whole percents at 10 or above or exactly 0, otherwise one decimal: 3 of 40 gives "7.5%",
        // 30 of 40 gives "75%".
        return String.format(java.util.Locale.ROOT, (v >= 10 || v == 0) ? "%.0f%%" : "%.1f%%", v);
    }
    /** Сумма в деньгах; если не влезает в ширину maxW — компактная запись. */
    private String moneyFit(long coin, int maxW) {
        String full = Fx.money(coin);
        // The full string wins whenever it fits maxW.
        if (font.width(full) <= maxW) return full;
        // The fallback divides coin by 100 before multiplying by ClientData.rate, e.g. 12345
        // becomes 123.45 × rate. The compact text can still be wider than maxW, so callers that
        // must fit also clip it.
        return Fx.compact(coin / 100.0 * ClientData.rate) + " " + ClientData.sym;
    }
    /** Текст с масштабом, отцентрованный по cx. */
    private void centered(GuiGraphics g, String s, float cx, float cy, float scale, int col, boolean shadow) {
        // Translate, then scale, so the text's top stays at cy and its midpoint at cx at any
        // scale. Push/pop keeps the transform out of later draws.
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, s, -font.width(s) / 2, 0, col, shadow);
        g.pose().popPose();
    }

    @Override protected void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        // open ramps from 0 to 1 and fades the backdrop, glow, panel and header together; with
        // animations off everything draws at full strength at once.
        float open = ClientConfig.animations() ? Fx.easeOut((now - opened) / 220f) : 1f;

        g.fill(0, 0, width, height, UiKit.fade(Pal.dim(), open));
        int x = px, y = py;
        int w = pw, h = ph;
        if (ClientConfig.animations()) {
            // The sine runs from −1 to 1, so the glow strength swings between 0.5 and 1.0 of open.
            float pulse = Mth.sin(now / 900f);
            UiKit.glow(g, x, y, w, h, theme.accent(), open * (0.75f + 0.25f * pulse));
        }
        UiKit.panel(g, x, y, w, h, theme.accent(), open);

        // Шапка.
        g.fill(x + 1, y + 1, x + w - 1, y + 18, UiKit.fade(Pal.flatAlt(), open));
        g.fill(x + 1, y + 18, x + w - 1, y + 19, UiKit.fade(Pal.line(), open));
        g.fill(x + 5, y + 5, x + 7, y + 14, Pal.neon(theme.accent(), 255));
        if (railOn) rail.render(g, font, mouseX, mouseY);
        // Read fresh every frame; null means no income data has arrived yet.
        var v = ClientData.income;
        String titleText = I18n.get("serveconomy_visual.income.title")
                + (v != null && !v.country.isEmpty() ? " · " + v.country : "");
        // While data is missing the whole title becomes fallbackTitle. Clipping to pw − 90 leaves
        // room for the back button at the right.
        if (v == null) titleText = fallbackTitle;
        g.drawString(font, font.plainSubstrByWidth(titleText, pw - 90), x + 12, y + 5, Pal.title(), false);

        // Nothing below draws until data exists; clickCanvas also ignores clicks while the view is
        // null.
        if (v == null) {
            centered(g, t("loading"), x + pw / 2f, y + ph / 2f - 4, 1f, Pal.sub(), false);
            return;
        }

        // Кнопка «назад» — возврат к /gov.
        int backW = 0;
        // Shown only for a full view with canGov. Its rectangle, text width plus 10 and placed 8
        // px from the right edge, is recomputed identically in clickCanvas.
        if (v.full && v.canGov) {
            String back = "◀ " + t("back");
            backW = font.width(back) + 10;
            int bbx = x + pw - backW - 8, bby = y + 3;
            boolean backHover = mouseX >= bbx && mouseX < bbx + backW && mouseY >= bby && mouseY < bby + 12;
            UiKit.button(g, font, bbx, bby, backW, 12, back, theme.accent(), backHover, false, true, false);
        }

        // The body starts below the 19 px header and the tab row at py+22..py+36.
        int bodyY = y + 44;
        if (v.full) {
            drawTabs(g, v, mouseX, mouseY, now);
        } else {
            drawCitizenHeader(g);
        }
        // A non-full view always shows the citizen view, whatever the stored tab.
        if (!v.full) {
            drawCitizen(g, v, mouseX, mouseY, bodyY, now);
        } else if (tab == 0) {
            drawPie(g, v, mouseX, mouseY, bodyY, now);
        } else {
            drawLive(g, v, mouseX, mouseY, bodyY, now);
        }
        drawFooter(g, v);
    }

    /**
     * Draws one permanently selected pseudo-tab; clickCanvas has no hit-test for it.
     */
    private void drawCitizenHeader(GuiGraphics g) {
        String label = t("tab.my");
        int w = font.width(label) + 16;
        UiKit.button(g, font, px + 10, py + 22, w, 14, label, theme.accent(), false, false, true, true);
    }

    /** Ширина кнопки вкладки. */
    private static final int TAB_W = 84;

    /**
     * Tabs sit on an 88 px pitch (width 84 plus a 4 px gap), e.g. tab 1 starts at px+98.
     */
    private int tabX(int i) { return px + 10 + i * (TAB_W + 4); }

    private void drawTabs(GuiGraphics g, ClientData.IncomeView v, int mouseX, int mouseY, long now) {
        String[] tabs = { t("tab.pie"), t("tab.live") };
        for (int i = 0; i < tabs.length; i++) {
            int tx = tabX(i), ty = py + 22;
            boolean sel = tab == i;
            boolean hov = mouseX >= tx && mouseX < tx + TAB_W && mouseY >= ty && mouseY < ty + 14;
            UiKit.button(g, font, tx, ty, TAB_W, 14, tabs[i], theme.accent(), hov, false, true, sel);
        }
        if (tab == 1) {                       // «Живой» — пульсирующий индикатор
            // pulse runs from 0 to 1, so the dot's alpha cycles between 140 and 255.
            float pulse = 0.5f + 0.5f * Mth.sin(now / 300f);
            String live = t("live");
            int lw = font.width(live);
            int lx = px + pw - 10 - lw;
            g.drawString(font, live, lx, py + 25, Pal.sub(), false);
            Fx.round(g, lx - 9, py + 27, 5, 5, 2, Fx.argb((int) (140 + 115 * pulse), 0x66BB6A));
        }
    }

    @Override protected boolean clickCanvas(double mx, double my, int button) {
        // The rail gets first refusal on clicks when it is active.
        if (railOn && rail.click(mx, my, button)) return true;
        var v = ClientData.income;
        if (button == 0 && v != null) {
            if (v.full) {
                // The bound 2 must match the number of tabs drawn in drawTabs.
                for (int i = 0; i < 2; i++) {
                    int tx = tabX(i), ty = py + 22;
                    if (mx >= tx && mx < tx + TAB_W && my >= ty && my < ty + 14) {
                        // Clicking the already selected tab still consumes the click, but only a
                        // real switch persists and plays the sound.
                        if (tab != i) { tab = i; ClientConfig.setIncomeTab(tab); click(); }
                        return true;
                    }
                }
                // «Назад» — команда /gov.
                if (v.canGov) {
                    String back = "◀ " + t("back");
                    int bw = font.width(back) + 10;
                    int bbx = px + pw - bw - 8, bby = py + 3;
                    if (mx >= bbx && mx < bbx + bw && my >= bby && my < bby + 12) {
                        Sfx.click();
                        var mc = Minecraft.getInstance();
                        // Sends the command text "gov" without a slash, as sendCommand expects.
                        if (mc.player != null) mc.player.connection.sendCommand("gov");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Release, drag and scroll are never consumed by this screen.
     */
    @Override protected boolean releaseCanvas(double mx, double my, int button) { return false; }
    @Override protected boolean dragCanvas(double mx, double my, int button, double dx, double dy) { return false; }
    @Override protected boolean scrollCanvas(double mx, double my, double sx, double sy) { return false; }

    private static void click() { Sfx.click(); }

    /** 0 · Пирог по группам дохода + легенда справа. */
    private void drawPie(GuiGraphics g, ClientData.IncomeView v, int mouseX, int mouseY, int top, long now) {
        // The same total feeds the empty check, the centre percentage and the legend percentages.
        long total = 0;
        for (long s : v.shares) total += s;
        boolean hasData = total > 0;

        // Ring centre is PIE_R+14 in from the panel edge; with cy = top+53 and radius 46 it spans
        // top+7 to top+99.
        int cx = px + 14 + PIE_R, cy = top + 53;
        float open = reveal(now);
        // hit comes from the same frame's ring pass and drives both the centre text and the legend
        // highlight; hasData false turns hovering off.
        int hit = ring(g, cx, cy, v.shares, COLORS, open, mouseX, mouseY, hasData);
        if (!hasData) {
            centered(g, t("nodata"), cx, cy - 4, 0.9f, Pal.sub(), false);
        } else if (hit >= 0) {
            centered(g, pct(v.shares[hit], total), cx, cy - 12, 1.35f, 0xFF000000 | COLORS[hit], !Pal.light());
            centered(g, font.plainSubstrByWidth(t("g." + KEYS[hit]), PIE_R + 10), cx, cy + 4, 0.8f, Pal.text(), false);
            centered(g, moneyFit(v.shares[hit], PIE_R + 10), cx, cy + 14, 0.8f, Pal.sub(), false);
        } else {
            centered(g, moneyFit(total, PIE_R + 8), cx, cy - 9, 1.0f, Pal.text(), !Pal.light());
            centered(g, t("period"), cx, cy + 4, 0.8f, Pal.sub(), false);
            // The outgoing amount appears under the period label only when positive, in the red
            // also used for "fine".
            if (v.periodOut > 0) {
                centered(g, "− " + moneyFit(v.periodOut, PIE_R), cx, cy + 14, 0.7f, 0xFFEF5350, false);
            }
        }

        // Legend column runs from 16 px right of the ring to 10 px before the panel edge; five
        // rows 20 px apart end near top+104.
        int lx = cx + PIE_R + 16, rx = px + pw - 10;
        int listW = rx - lx;
        int y = top + 4;
        for (int i = 0; i < 5; i++, y += 20) {
            boolean highlight = i == hit;
            long val = v.shares[i];
            int dotCol = 0xFF000000 | COLORS[i];
            if (highlight) Fx.round(g, lx - 4, y - 2, listW + 6, 19, 4, Fx.argb(40, COLORS[i]));
            // Zero or negative groups keep their dot but at alpha 110, and their text switches to
            // the muted colour.
            Fx.round(g, lx, y + 1, 6, 6, 2, val > 0 ? dotCol : Fx.argb(110, COLORS[i]));
            g.drawString(font, font.plainSubstrByWidth(t("g." + KEYS[i]), listW - 40), lx + 11, y,
                    val > 0 ? Pal.text() : Pal.sub(), false);
            String p = pct(val, total);
            g.drawString(font, p, lx + listW - font.width(p), y, val > 0 ? dotCol : Pal.sub(), false);
            // Clipped after moneyFit because the compact fallback may still be wider than the
            // column.
            g.drawString(font, font.plainSubstrByWidth(moneyFit(val, listW - 12), listW - 12), lx + 11, y + 9, Pal.sub(), false);
        }
    }

    /** Общее появление (0→1). */
    private float reveal(long now) { return ClientConfig.animations() ? Fx.easeOut((now - opened) / 700f) : 1f; }

    /**
     * Outer and inner radii of every ring drawn here, giving a 16 px band; ring() uses them
     * regardless of the caller's size.
     */
    private static final int PIE_R = 46, PIE_IN = 30;

    /** Кольцевая диаграмма построчной заливкой g.fill; между секторами — зазор, сектор под курсором подсвечен.
     *  angleLimit (0..1) — уже нарисованная доля круга (анимация появления). Возвращает сегмент под курсором либо −1.
     *  Угол 0 = верх, по часовой. */
    private int ring(GuiGraphics g, int cx, int cy, long[] shares, int[] colors, float angleLimit,
                     int mouseX, int mouseY, boolean hasData) {
        // Three passes: cumulative sector ends, the hovered sector, then a scanline fill of the
        // band.
        int n = shares.length;
        long total = 0;
        // Negative shares count as zero, and below they get no sector.
        for (long s : shares) total += Math.max(0, s);
        // ends[i] — конец сектора i в долях полного круга.
        double[] ends = new double[n];
        double a = 0; int present = 0;
        for (int i = 0; i < n; i++) {
            // A skipped share repeats the previous end, e.g. shares {3,0,1} give total 4 and ends
            // {0.75, 0.75, 1.0}.
            if (total > 0 && shares[i] > 0) { a += shares[i] / (double) total; present++; }
            ends[i] = a;
        }
        // Сегмент под курсором.
        int hover = -1;
        if (hasData && total > 0) {
            double hx = mouseX - cx, hy = mouseY - cy, hd = Math.sqrt(hx * hx + hy * hy);
            // The hover band reaches 2 px inside and 3 px outside the drawn ring, so edge pixels
            // still register.
            if (hd >= (PIE_IN - 2) && hd <= (PIE_R + 3)) hover = segAt(angleFrac(hx, hy), shares, ends);
        }
        int track = Pal.track();
        // Зазор между секторами: пиксель ближе 0.8px по дуге средней окружности к границе сектора не рисуется.
        double midR = (PIE_R + PIE_IN) / 2.0;
        double rMax = PIE_R, rMin = PIE_IN, rM2 = rMax * rMax, rm2 = rMin * rMin;
        // Заливка строками: подряд идущие пиксели одного цвета рисуются одним отрезком.
        for (int yy = -PIE_R; yy < PIE_R; yy++) {
            // Rows are sampled at pixel centres (+0.5), with yy from −46 to 45.
            double ty = yy + 0.5;
            // Half-chord of the outer circle at this row; the columns from xLeft to xRight cover
            // it.
            double xe = Math.sqrt(Math.max(0, rM2 - ty * ty));
            int xLeft = (int) Math.floor(-xe), xRight = (int) Math.ceil(xe);
            int scol = 0, runX = 0, runCol = 0; boolean run = false;
            for (int xx = xLeft; xx <= xRight; xx++) {
                double tx = xx + 0.5;
                double d2 = tx * tx + ty * ty;
                int col = 0;
                boolean in = d2 <= rM2 && d2 >= rm2;
                if (in) {
                    double fr = angleFrac(tx, ty);
                    // Pixels past angleLimit get the track colour, which makes the reveal sweep
                    // clockwise from the top; with no positive total the whole ring is track.
                    int s = (total > 0 && fr <= angleLimit) ? segAt(fr, shares, ends) : -1;
                    if (s < 0) col = track;
                    else {
                        boolean separator = false;
                        // Gaps appear only with two or more positive sectors, otherwise a single
                        // full ring would show a notch at the top.
                        if (present > 1) {
                            // sep is the mid-radius circumference, 38 × 2π ≈ 238.8 px, so df·sep <
                            // 0.8 means within 0.8 px of arc; min(df, 1−df) catches the boundary
                            // at 1.0 that meets 0 at the top.
                            double sep = midR * Math.PI * 2.0;
                            for (int k = 0; k < n; k++) {
                                if (shares[k] <= 0) continue;
                                double df = Math.abs(fr - ends[k]); df = Math.min(df, 1 - df);
                                if (df * sep < 0.8) { separator = true; break; }
                            }
                        }
                        // Clearing in ends the current run, so the gap stays transparent instead
                        // of painted.
                        if (separator) { in = false; col = 0; }
                        else {
                            col = 0xFF000000 | colors[s];
                            // The hovered sector is blended 28% toward white.
                            if (s == hover) col = Fx.lerp(col, 0xFFFFFFFF, 0.28f);
                        }
                    }
                }
                // A run is flushed when the pixel leaves the band or changes colour, and a new one
                // starts only on a band pixel; one fill per run instead of per pixel.
                if (!in || !run || col != runCol) {
                    if (run) { g.fill(cx + scol, cy + yy, cx + xx, cy + yy + 1, runCol); run = false; }
                    if (in) { run = true; scol = xx; runCol = col; }
                }
            }
            // Closes a run still open at the row's end, through xRight inclusive.
            if (run) g.fill(cx + scol, cy + yy, cx + xRight + 1, cy + yy + 1, runCol);
        }
        return hover;
    }

    /** Доля круга для точки относительно центра (0 = верх, по часовой). */
    private static double angleFrac(double hx, double hy) {
        // Screen y grows downward, so atan2(hx, −hy) puts up at 0 and right at 0.25. Negative
        // results wrap, e.g. left gives −0.25, then 0.75.
        double f = Math.atan2(hx, -hy) / (Math.PI * 2);
        return f < 0 ? f + 1 : f;
    }

    private static int segAt(double frac, long[] shares, double[] ends) {
        // Returns the first positive sector whose end lies past frac. A frac at or beyond the last
        // end, from rounding near 1.0, falls to the last positive sector; −1 only when no share is
        // positive. With ends {0.75, 0.75, 1.0}, 0.8 maps to 2 and 0.5 to 0.
        int last = -1;
        for (int i = 0; i < shares.length; i++) {
            if (shares[i] <= 0) continue;
            last = i;
            if (frac < ends[i]) return i;
        }
        return last;
    }

    /** 1 · Живой график: 60 бакетов по 20 секунд, приход и расход. */
    private static final int BUCKETS = 60, BUCKET_SEC = 20;
    /**
     * Smoothed copies of the series that the curves draw, kept across frames; 60 buckets of 20 s
     * span 1200 s.
     */
    private final float[] sIn = new float[BUCKETS], sOut = new float[BUCKETS];

    private void drawLive(GuiGraphics g, ClientData.IncomeView v, int mouseX, int mouseY, int top, long now) {
        // Первый снимок — сразу на месте, без выезда с нуля.
        if (!seeded && v.hasSeries) {
            // Copies the first snapshot once, so the curves start at their values instead of
            // rising from zero.
            for (int i = 0; i < BUCKETS; i++) { sIn[i] = v.inS[i]; sOut[i] = v.outS[i]; }
            seeded = true;
        }
        // Показанные значения плавно догоняют данные; пик считается по сырым числам.
        float dt = 0.2f;
        // Each frame closes 20% of the gap to the data, so the catch-up speed follows the frame
        // rate.
        float target = 1f;
        long totalIn = 0, totalOut = 0;               // суммы за всё окно
        for (int i = 0; i < BUCKETS; i++) {
            if (v.hasSeries) {
                sIn[i] += (v.inS[i] - sIn[i]) * dt;
                sOut[i] += (v.outS[i] - sOut[i]) * dt;
            }
            // The peak uses raw values and never drops below 1. inS and outS are read even without
            // a series, so they must hold 60 entries.
            target = Math.max(target, Math.max(v.inS[i], v.outS[i]));
            totalIn += v.inS[i];
            totalOut += v.outS[i];
        }
        // The scale eases 15% per frame toward the peak and gets 10% headroom: a settled peak of
        // 500 gives a max of 550.
        maxS += (target - maxS) * 0.15f;
        float max = Math.max(1f, maxS * 1.1f);

        int lx = px + 14, ly = top + 16, lw = pw - 28, lh = 80;
        int headY = top + 1;
        // Легенда: суммы прихода и расхода за окно.
        String inTxt = t("legend.in") + " +" + moneyFit(totalIn, 90);
        // Both legend amounts use a 90 px budget, and the out entry sits 12 px after the in text.
        String outTxt = t("legend.out") + " −" + moneyFit(totalOut, 90);
        Fx.round(g, px + 12, headY + 1, 6, 6, 2, 0xFF66BB6A);
        g.drawString(font, inTxt, px + 21, headY, Pal.text(), false);
        int outX = px + 21 + font.width(inTxt) + 12;
        Fx.round(g, outX, headY + 1, 6, 6, 2, 0xFFEF5350);
        g.drawString(font, outTxt, outX + 9, headY, Pal.text(), false);
        // Чистый итог — справа, зелёный, если приход не меньше расхода; рисуется, только если влезает.
        long netPeriod = totalIn - totalOut;
        // Net is the window's in minus out, signed and coloured by sign, and drawn only when it
        // fits after the out legend with a 10 px gap.
        String netTxt = (netPeriod >= 0 ? "+" : "−") + moneyFit(Math.abs(netPeriod), 70);
        int netEnd = px + pw - 12, netX = netEnd - font.width(netTxt);
        if (outX + 9 + font.width(outTxt) + 10 + font.width(netTxt) < px + pw - 8)
            g.drawString(font, netTxt, netX, headY, netPeriod >= 0 ? 0xFF66BB6A : 0xFFEF5350, false);

        // Рамка области + сетка (низ, середина, верх), тусклыми.
        Fx.round(g, lx - 4, ly - 4, lw + 8, lh + 8, 4, Pal.track());
        for (int i = 0; i <= 2; i++) {
            // Grid lines at the top, middle and bottom of the 80 px field: ly, ly+40 and ly+80.
            int yy = ly + (lh * i / 2);
            g.fill(lx, yy, lx + lw, yy + 1, Pal.light() ? 0x22000000 : 0x22FFFFFF);
        }
        // Подпись максимума шкалы в углу поля.
        g.pose().pushPose();
        // The scale label is drawn at 0.75 size and shows max rounded to a whole amount.
        g.pose().translate(lx + 2, ly + 2, 0f);
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, Fx.money(Math.round(max)), 0, 0, Pal.sub(), false);
        g.pose().popPose();

        // Without a series the frame, grid and label still draw, but the curves, axis labels and
        // hover do not.
        if (!v.hasSeries) { centered(g, t("nodata"), lx + lw / 2f, ly + lh / 2f - 4, 1f, Pal.sub(), false); return; }
        // Появление графика слева направо.
        int revealW = (int) (lw * reveal(now));
        // Out is drawn first at alpha 60 so in, at 110, overlaps it.
        plot(g, sOut, 0xEF5350, lx, ly, lw, lh, max, revealW, 60);   // утечка — сзади
        plot(g, sIn, 0x66BB6A, lx, ly, lw, lh, max, revealW, 110);   // приток — впереди
        g.drawString(font, t("axis.start"), lx, ly + lh + 6, Pal.sub(), false);
        String nowLbl = t("axis.now");
        g.drawString(font, nowLbl, lx + lw - font.width(nowLbl), ly + lh + 6, Pal.sub(), false);

        // Ховер: вертикальная черта + всплывашка со временем (меньше = ближе к «сейчас») и значениями вход/выход.
        if (mouseX >= lx && mouseX <= lx + lw && mouseY >= ly - 4 && mouseY <= ly + lh + 4) {
            // Mouse x maps onto buckets 0–59 across lw−1 px, and exactX snaps the marker to that
            // bucket. With lw 404 and the mouse at lx+200: 200/403·59 ≈ 29.3 gives 29, and the
            // marker lands at lx+198.
            int idx = Mth.clamp(Math.round((mouseX - lx) / (float) (lw - 1) * (BUCKETS - 1)), 0, BUCKETS - 1);
            int exactX = lx + Math.round((float) idx / (BUCKETS - 1) * (lw - 1));
            g.fill(exactX, ly, exactX + 1, ly + lh, Fx.argb(150, 0xFFFFFF));
            // Bucket 59 is "now"; idx 29 is 30 buckets back, 600 s, shown as "−10:00".
            int secsAgo = (BUCKETS - 1 - idx) * BUCKET_SEC;
            String clock = secsAgo == 0 ? t("axis.now")
                    : String.format(java.util.Locale.ROOT, "−%d:%02d", secsAgo / 60, secsAgo % 60);
            // The tooltip shows raw bucket values, not the smoothed ones.
            String tipIn = "+" + Fx.money(v.inS[idx]);
            String tipOut = "−" + Fx.money(v.outS[idx]);
            int bw = Math.max(font.width(clock), Math.max(font.width(tipIn), font.width(tipOut))) + 10;
            // Kept 4 px inside the panel's right edge.
            int bx = Math.min(exactX + 6, px + pw - bw - 4);
            int by = ly + 4;
            g.pose().pushPose();
            // Lifting to z 300 places the tooltip above everything else drawn this frame.
            g.pose().translate(0, 0, 300);
            UiKit.panel(g, bx - 1, by - 1, bw + 2, 38, theme.accent(), 1f);
            g.drawString(font, clock, bx + 5, by + 3, Pal.sub(), false);
            g.drawString(font, tipIn, bx + 5, by + 14, 0xFF66BB6A, false);
            g.drawString(font, tipOut, bx + 5, by + 25, 0xFFEF5350, false);
            g.pose().popPose();
        }
    }

    /** Ресемплирует ряд в revealW столбцов: градиентная заливка с непрозрачностью alpha и линия сверху. */
    private static void plot(GuiGraphics g, float[] series, int rgb, int x, int y, int w, int h, float max, int revealW, int alpha) {
        // Column i maps to a fractional bucket s, lerped between neighbours a and b. With w 404, i
        // 202 gives s ≈ 29.57, 57% of the way from bucket 29 to 30. w must be at least 2 because
        // w−1 is a divisor.
        int prevY = -1;
        for (int i = 0; i < revealW; i++) {
            float s = (i / (float) (w - 1)) * (series.length - 1);
            int a = Math.min((int) s, series.length - 1), b = Math.min(a + 1, series.length - 1);
            float val = Mth.lerp(s - a, series[a], series[b]);
            // Values clamp to 0..max, so anything above the scale pins to the top row.
            int yy = y + h - (int) (Mth.clamp(val / max, 0f, 1f) * h);
            // The gradient fades from alpha to transparent downward and is skipped when the value
            // rounds to zero height.
            if (yy < y + h) g.fillGradient(x + i, yy, x + i + 1, y + h, Fx.argb(alpha, rgb), Fx.argb(0, rgb));
            // The line spans from the previous column's y to this one, so steep jumps stay
            // connected; each column is at least 1 px tall.
            int y1 = prevY < 0 ? yy : Math.min(prevY, yy);
            int y2 = prevY < 0 ? yy + 1 : Math.max(prevY, yy) + 1;
            g.fill(x + i, y1, x + i + 1, Math.max(y2, y1 + 1), Fx.argb(255, rgb));
            prevY = yy;
        }
    }

    /**
     * Smoothed scale peak, starting at 1 and persisting across frames.
     */
    private float maxS = 1;
    /**
     * Set once the first series has been copied; nothing in this class clears it.
     */
    private boolean seeded = false;

    /** Моя доля (режим жителя): кольцо с долей в промилле, справа сумма и пояснение. */
    private static final int CR = 46;

    /**
     * CR only places the centre and the text column, while ring() draws with PIE_R and PIE_IN.
     */
    private void drawCitizen(GuiGraphics g, ClientData.IncomeView v, int mouseX, int mouseY, int top, long now) {
        int cx = px + 14 + CR, cy = top + 53;
        float open = reveal(now);
        // Two sectors, the share and the remainder of 1000. Off-screen mouse coordinates and
        // hasData false disable hover.
        ring(g, cx, cy, new long[] { v.myPermille, Math.max(0, 1000 - v.myPermille) },
                new int[] { theme.accent(), 0x3C4452 }, open, -1000, -1000, false);
        // Permille over ten is percent, formatted like pct: 75 gives "7.5%", 125 gives "13%".
        double pm = v.myPermille / 10.0;
        centered(g, String.format(java.util.Locale.ROOT, (pm >= 10 || pm == 0) ? "%.0f%%" : "%.1f%%", pm),
                cx, cy - 10, 1.5f, 0xFF000000 | theme.accent(), !Pal.light());
        centered(g, t("share"), cx, cy + 8, 0.75f, Pal.sub(), false);

        int lx = cx + CR + 18, rx = px + pw - 10, tw = rx - lx;
        g.drawString(font, font.plainSubstrByWidth(t("my.title"), tw), lx, top + 10, Pal.text(), false);
        centered(g, moneyFit(v.my, tw), lx + tw / 2f, top + 28, 1.4f, 0xFF000000 | theme.accent(), !Pal.light());
        g.drawString(font, t("period"), lx, top + 46, Pal.sub(), false);
        int y = top + 62;
        // Note lines are wrapped to tw, 10 px apart from top+62. The break after top+100 allows at
        // most four lines (62, 72, 82, 92).
        for (net.minecraft.util.FormattedCharSequence line : font.split(net.minecraft.network.chat.Component.literal(t("my.note")), tw)) {
            g.drawString(font, line, lx, y, Pal.hint(), false);
            y += 10;
            if (y > top + 100) break;
        }
    }

    /** Низ панели: инвестиции, активность и её полоса. */
    private void drawFooter(GuiGraphics g, ClientData.IncomeView v) {
        // The footer takes the bottom 36 px of the panel, with a divider just above it.
        int y = py + ph - 36, x = px + 10, w = pw - 20;
        g.fill(x, y - 3, x + w, y - 2, Pal.track());
        // Инвестиции: последнее значение и кап.
        String inv = t("invest", Fx.money(v.invLast), Fx.money(v.invCap));
        g.drawString(font, font.plainSubstrByWidth(inv, w), x, y + 1, Pal.sub(), false);
        // Активность.
        int need = Math.max(1, v.needSec);
        float fill = Mth.clamp(v.activeSec / (float) need, 0f, 1f);
        // Integer minutes, so 150 s shows as 2.
        int aMin = v.activeSec / 60, nMin = need / 60;
        String lbl = t("activity", aMin, nMin);
        // Colours come from the local seconds comparison; v.qualified is only shown as the text
        // argument at the right.
        boolean qualified = v.activeSec >= need;
        g.drawString(font, lbl, x, y + 13, qualified ? 0xFF66BB6A : Pal.text(), false);
        String q = t("qualified", v.qualified);
        g.drawString(font, q, x + w - font.width(q), y + 13, Pal.sub(), false);
        // Полоса активности: зелёная, когда норма набрана, иначе цвет акцента.
        Fx.round(g, x, y + 25, w, 4, 2, Pal.track());
        // Once any progress exists the bar is at least 3 px wide, so its rounded ends stay
        // visible.
        if (fill > 0) Fx.round(g, x, y + 25, Math.max(3, (int) (w * fill)), 4, 2,
                qualified ? 0xFF66BB6A : Fx.argb(255, theme.accent()));
    }

}
