/*
 * Full-screen editor, shown over the running game, for moving and resizing the HUD card and the
 * minimap. On every frame, cardRect and mapRect rebuild both frames from the current config.
 * renderBackground draws their outlines and labels, and the panel buttons and the two sliders are
 * drawn on top of that. The mouse handlers write straight into ClientConfig and MapConfig and set
 * changed. persist writes both configs and runs on slider release, frame release, reset and close.
 * The drag field links mouseClicked, mouseDragged and mouseReleased: a click picks a frame, drags
 * move it, and release ends the drag and saves.
 */
package com.example.serveconomyvisual;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Редактор HUD: рамки карточки и миникарты перетаскиваются мышью,
 * масштаб меняется колесом или ползунками на панели по центру.
 */
final class HudEditScreen extends Screen {

    private final Screen parent;
    private int drag;          // 0 — ничего, 1 — карточка, 2 — карта
    /**
     * Cursor offset from the grabbed frame's top-left corner, captured in mouseClicked. It keeps
     * the frame where it was under the cursor instead of snapping the frame's corner to the
     * cursor.
     */
    private double grabDx;
    private double grabDy;
    /**
     * Every edit sets it and persist clears it. removed() checks it to save anything not yet
     * written.
     */
    private boolean changed;

    private Ui3Slider sCard;
    private Ui3Slider sMap;
    private FlatButton bMode;

    /** Панель с ползунками и кнопками по центру экрана. */
    private int panX;
    private int panY;
    private int panW;
    private int panH;
    /** Є місце під слайдери. */
    private boolean sliders;
    /** Є місце під 2-рядкову підказку — на низькому екрані відкидається. */
    private boolean hint;

    HudEditScreen() {
        // With no parent, closing the editor calls setScreen(null), which goes straight back to
        // the game.
        this((Screen) null);
    }

    HudEditScreen(Screen parent) {
        super(Component.translatable("serveconomy_visual.ui3.edit.title"));
        this.parent = parent;
    }

    /** Редактор рамок не ставить гру на паузу. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private Net.Profile profile() {
        // When no profile has arrived yet, a sample profile is built with zero values, translated
        // role and country names, a fixed colour and a "$" currency. This gives the card a size
        // and something to draw.
        Net.Profile p = ClientData.profile;
        return p != null ? p : new Net.Profile(0, 0,
                I18n.get("serveconomy_visual.ui3.edit.sample_role"),
                I18n.get("serveconomy_visual.ui3.edit.sample_country"),
                0x66BB6A, new EconomyRows.Currency("$", 1.0));
    }

    private Hud.Rect cardRect() {
        // Nothing is cached: every call rebuilds the rectangle from the current profile and
        // config, so it reflects the latest scale and position edits.
        int[] sz = Hud.baseSize(font, profile());
        return Hud.profileRect(Minecraft.getInstance(), width, height, sz[0], sz[1]);
    }

    /** null — мапу взагалі вимкнено, тоді й редагувати рамку нема чого. */
    private int[] mapRect() {
        // A size of zero or less means the map mode hides the map. Otherwise the frame is {x, y,
        // width, height}, with a height 24 pixels greater than the square side.
        int size = MapLayout.size(width, height, ClientConfig.mapMode(), ClientConfig.mapScale());
        return size <= 0 ? null
                : new int[]{MapLayout.x(width, size, ClientConfig.mapRight()), MapLayout.y(), size, size + 24};
    }

    @Override
    protected void init() {
        // On short screens the panel drops rows: below a height of 190 the sliders are hidden, and
        // below 150 the hint is hidden too. The full panel height is 18+24+40+22+6 = 110.
        sliders = height >= 190;
        hint = height >= 150;
        panW = Math.min(width - 12, 250);
        panH = 18 + (hint ? 24 : 0) + (sliders ? 40 : 0) + 22 + 6;
        panX = (width - panW) / 2;
        // Example: a 400×240 screen gives panW 250, panX 75 and panY 65, the sliders at y 107 and
        // 127, and the buttons at y 149. When the panel is taller than the screen, its top stays
        // at least 4 pixels from the edge.
        panY = Math.max(4, (height - panH) / 2);
        int sy = panY + 18 + (hint ? 24 : 0);

        // Both sliders read and write ClientConfig directly and mark the screen changed on every
        // move. Saving waits for the release, when onRelease calls persist.
        sCard = new Ui3Slider(I18n.get("serveconomy_visual.ui3.edit.card_scale"),
                0.6, 1.6, 0xFFD54F, ClientConfig::hudScale, v -> {
            ClientConfig.setHudScale(v);
            changed = true;
        }, v -> String.format(Locale.ROOT, "%.0f%%", v * 100));

        sMap = new Ui3Slider(I18n.get("serveconomy_visual.ui3.edit.map_scale"),
                0.5, 2.0, 0x4FC3F7, ClientConfig::mapScale, v -> {
            ClientConfig.setMapScale(v);
            changed = true;
        }, v -> String.format(Locale.ROOT, "%.0f%%", v * 100));

        for (Ui3Slider s : new Ui3Slider[]{sCard, sMap}) {
            s.x = panX + 10;
            s.w = panW - 20;
            // Hidden sliders still get positions, but mouseClicked ignores them while sliders is
            // false.
            s.visible = sliders;
            s.onRelease = this::persist;
        }
        sCard.y = sy;
        sMap.y = sy + Ui3Slider.H + 4;
        // The 40-pixel slider block is reserved only when the sliders are shown; otherwise the
        // buttons move up.
        if (sliders) sy += 40;

        int by = sy + 2;
        // Три кнопки в ряд: режим карточки, сброс, готово.
        int bw = (panW - 20 - 8) / 3;
        // Button width is bw = (panW − 28) / 3, which leaves 10-pixel margins and two 4-pixel
        // gaps. With panW 250, bw is 74 and the buttons start at panX+10, panX+88 and panX+166.
        bMode = new FlatButton(panX + 10, by, bw, 16,
                modeLabel(), 0xFFD54F, b -> {
            // rebuildWidgets clears the widgets and calls init again, which recreates the sliders
            // and buttons with the new mode label.
            ClientConfig.setHudCompact(!ClientConfig.hudCompact());
            b.setMessage(modeLabel());
            rebuildWidgets();
        });
        addRenderableWidget(bMode);
        addRenderableWidget(new FlatButton(panX + 14 + bw, by, bw, 16,
                Component.translatable("serveconomy_visual.ui3.edit.reset"), 0xEF5350, b -> {
            // Reset sets the card position to (-1, -1), both scales to 1.0 and the map offset to
            // zero, and saves at once.
            ClientConfig.setHudPos(-1, -1);
            ClientConfig.setHudScale(1.0);
            ClientConfig.setMapScale(1.0);
            MapConfig.setOffsetY(0);
            persist();
        }));
        addRenderableWidget(new FlatButton(panX + 18 + 2 * bw, by, bw, 16,
                Component.translatable("serveconomy_visual.ui3.edit.done"), 0x66BB6A, b -> onClose()));
    }

    private Component modeLabel() {
        return Component.translatable(ClientConfig.hudCompact()
                ? "serveconomy_visual.ui3.edit.mode_compact"
                : "serveconomy_visual.ui3.edit.mode_full");
    }

    /** Зберігає обидва конфіги. */
    private void persist() {
        // Clearing changed here lets removed() skip a second save after onClose.
        ClientConfig.save();
        MapConfig.save();
        changed = false;
    }

    @Override
    public void onClose() {
        persist();
        // Switching to the parent also calls removed() on this screen, and because persist has
        // already cleared changed, nothing is saved twice.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, 0x38000000);   // лёгкое затемнение поверх мира

        // Both frames are recomputed on every frame, so drag and scroll edits show immediately.
        Hud.Rect card = cardRect();
        int[] map = mapRect();

        // Без профиля рисуем образец карточки — иначе в редакторе нечего двигать.
        if (ClientData.profile == null) Hud.drawCard(g, card, profile(), false);
        // A frame being dragged stays highlighted even when the cursor moves ahead of it.
        boolean cardHover = drag == 1 || card.has(mx, my);
        outline(g, card.x(), card.y(), card.w(), card.h(), 0xFFD54F, cardHover);
        // The card's label sits 10 pixels above the card. It is drawn only when the card's top is
        // at least 11, so the label is never cut off at the screen edge.
        label(g, I18n.get("serveconomy_visual.ui3.edit.card"), card.x(), card.y() - 10,
                0xFFD54F, card.y() >= 11);

        if (map != null) {
            boolean mapHover = drag == 2 || inside(mx, my, map);
            outline(g, map[0], map[1], map[2], map[3], 0x4FC3F7, mapHover);
            label(g, I18n.get("serveconomy_visual.ui3.edit.map"), map[0] + 2, map[1] + map[3] - 10,
                    0x4FC3F7, true);

            // Предупреждаем, если рамки карточки и карты перекрываются.
            if (rectsOverlap(card.x(), card.y(), card.w(), card.h(),
                    map[0], map[1], map[2], map[3])) {
                String warn = I18n.get("serveconomy_visual.ui3.edit.overlap");
                // The warning's x is clamped between 2 and the last position where the text still
                // fits. Math.max keeps that upper bound at 2 or more when the text is wider than
                // the screen.
                int wx = Mth.clamp(card.x(), 2, Math.max(2, width - font.width(warn) - 2));
                g.drawString(font, warn, wx, card.y() + card.h() + 3, 0xFFFF5252, true);
            }
        } else {
            // With the map disabled, only a notice is drawn and the card is the only frame that
            // can be moved.
            g.drawString(font, I18n.get("serveconomy_visual.ui3.edit.map_off"), 8, 8, Pal.sub(), true);
        }

        // The panel is drawn in the background pass, so the buttons, which super.render draws
        // afterwards, appear on top of it.
        UiKit.panel(g, panX, panY, panW, panH, 0xFFD54F, 1f);
        UiKit.header(g, font, panX, panY, panW, 14, 0xFFD54F,
                I18n.get("serveconomy_visual.ui3.edit.title"));

        if (hint) {
            var lines = font.split(
                    Component.translatable("serveconomy_visual.ui3.edit.hint"), panW - 20);
            // The hint has 24 pixels reserved, room for two wrapped lines; any further lines are
            // dropped.
            for (int i = 0; i < lines.size() && i < 2; i++) {
                g.drawString(font, lines.get(i), panX + 10, panY + 19 + i * 10,
                        Pal.sub(), false);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and the panel buttons. The sliders are not registered
        // widgets, so they are drawn last, above everything else.
        super.render(g, mx, my, pt);
        sCard.render(g, font, mx, my);
        sMap.render(g, font, mx, my);
    }

    private static boolean inside(double x, double y, int[] r) {
        // Half-open test: the right and bottom edges count as outside, the same convention
        // rectsOverlap uses.
        return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
    }

    private static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // The comparisons are strict, so frames that only touch along an edge do not count as
        // overlapping.
        return ax < bx + bw && ax + aw > bx && ay < by + bh && ay + ah > by;
    }

    private void outline(GuiGraphics g, int x, int y, int w, int h, int color, boolean hover) {
        // Hover raises the outline alpha from 0x96 to 0xFF and adds a faint fill of the same
        // colour at alpha 0x1A.
        UiKit.border(g, x - 1, y - 1, w + 2, h + 2, Fx.argb(hover ? 0xFF : 0x96, color));
        if (hover) g.fill(x, y, x + w, y + h, Fx.argb(0x1A, color));
    }

    private void label(GuiGraphics g, String text, int x, int y, int color, boolean visible) {
        if (visible) g.drawString(font, text, x, y, Fx.argb(0xFF, color), true);
    }

    /** Клики вне панели хватают рамки. */
    private boolean inPanel(double mx, double my) {
        return mx >= panX && mx < panX + panW && my >= panY && my < panY + panH;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // A click anywhere inside the panel is always consumed, so a frame lying under the panel
        // cannot be grabbed through it.
        if (inPanel(mx, my)) {
            if (sliders && (sCard.mouseClicked(mx, my, btn) || sMap.mouseClicked(mx, my, btn))) return true;
            super.mouseClicked(mx, my, btn);    // кнопки панели
            return true;
        }
        // Only the left button grabs frames; other buttons go to the default handling.
        if (btn == 0) {
            Hud.Rect card = cardRect();
            int[] map = mapRect();
            if (card.has(mx, my)) {             // карточка проверяется первой
                drag = 1;
                grabDx = mx - card.x();
                grabDy = my - card.y();
                return true;
            }
            if (map != null && inside(mx, my, map)) {
                drag = 2;
                grabDx = mx - map[0];
                grabDy = my - map[1];
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // An active slider drag takes priority over moving a frame.
        if (sCard.mouseDragged(mx) || sMap.mouseDragged(mx)) return true;
        if (drag == 1) {
            Hud.Rect card = cardRect();
            // The top-left corner is clamped so the card stays fully on screen. If the card is
            // wider or taller than the screen, that range shrinks to 0.
            int x = Mth.clamp((int) Math.round(mx - grabDx), 0, Math.max(0, width - card.w()));
            // Example: a 400-wide screen with a 100-wide card leaves 300 free pixels, so x 150 is
            // stored as 500. When the card fills the whole width, the stored value is 0.
            int y = Mth.clamp((int) Math.round(my - grabDy), 0, Math.max(0, height - card.h()));
            // Позиция хранится в долях 0..1000 от свободного места
            ClientConfig.setHudPos(
                    width - card.w() <= 0 ? 0 : (int) Math.round(x * 1000.0 / (width - card.w())),
                    height - card.h() <= 0 ? 0 : (int) Math.round(y * 1000.0 / (height - card.h())));
            changed = true;
            return true;
        }
        if (drag == 2) {
            // The map snaps to whichever half of the screen the cursor is in; only its vertical
            // offset follows the cursor freely.
            ClientConfig.setMapRight(mx > width / 2.0);
            // The stored offset is the frame's new top minus 6. MapConfig.setOffsetY clamps it to
            // 0..400, so dragging above that point pins the offset at 0.
            MapConfig.setOffsetY((int) Math.round(my - grabDy) - 6);
            changed = true;
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // The non-short-circuit | makes sure both sliders receive the release, even when the first
        // one reports that it was active.
        boolean sliderWasActive = sCard.mouseReleased() | sMap.mouseReleased();
        if (drag != 0) {
            drag = 0;
            // Ending a frame drag writes the new position right away rather than waiting for the
            // screen to close.
            persist();
            return true;
        }
        return sliderWasActive || super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Колесо над рамкой меняет её масштаб.
        if (sy == 0) return super.mouseScrolled(mx, my, sx, sy);
        // Every upward scroll adds 0.05 to the scale and every downward scroll subtracts 0.05,
        // whatever the size of the wheel delta.
        double d = sy > 0 ? 0.05 : -0.05;
        Hud.Rect card = cardRect();
        int[] map = mapRect();
        // Where the frames overlap, the card wins over the map, as in mouseClicked.
        if (card.has(mx, my)) {
            // Scroll edits are not saved here; they stay flagged in changed until the next
            // persist.
            ClientConfig.setHudScale(ClientConfig.hudScale() + d);
            changed = true;
            return true;
        }
        if (map != null && inside(mx, my, map)) {
            ClientConfig.setMapScale(ClientConfig.mapScale() + d);
            changed = true;
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void removed() {
        // Covers exits that skip onClose, such as another screen replacing this one, so unsaved
        // edits are still written.
        if (changed) persist();
    }
}
