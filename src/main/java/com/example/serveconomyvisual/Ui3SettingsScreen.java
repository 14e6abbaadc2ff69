/*
 * Builds a centered, scrollable settings panel on top of FittedScreen. The panel has a fixed
 * header and a fixed Done button at the bottom. initCanvas rebuilds every control and records its
 * vertical offset inside a 308-pixel content area. place() converts those offsets into screen
 * positions by subtracting the current scroll, and hides any control that does not fit entirely
 * inside the body. Sliders are not registered widgets: this class draws them and routes clicks,
 * drags and releases to them itself. Config is saved when a slider is released and again when the
 * screen is removed.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Меню настроек серии 3 (открывается командой /tnsettings или клавишей).
 * Громкость, режим HUD, предупреждения о балансе, метки на карте,
 * тема/акцент/размер текста.
 */
final class Ui3SettingsScreen extends FittedScreen {

    @Override
    protected int minimumWidth() {
        return 320;
    }

    @Override
    protected int minimumHeight() {
        return 240;
    }

    /**
     * Open time used by renderBackground for the fade-in.
     */
    private final long opened = Util.getMillis();
    private final List<Ui3Slider> sliders = new ArrayList<>();
    /**
     * btns/btnRel and sliders/sliderRel are parallel lists; entry i of one matches entry i of the
     * other.
     */
    private final List<FlatButton> btns = new ArrayList<>();
    // Позиция каждого виджета внутри СОДЕРЖИМОГО (скроллится): виджет гуляет
    // единым телом вместе со скроллом колеса, шапка — нет.
    private final List<Integer> btnRel = new ArrayList<>();
    private final List<Integer> sliderRel = new ArrayList<>();
    private FlatButton bHud, bBan, bMarks, bTheme, bAccent, bScale;
    /**
     * Panel rectangle (px, py, pw, ph) and the vertical range of the scrolling body, all in screen
     * pixels.
     */
    private int px, py, pw, ph, bodyTop, bodyBottom;
    /**
     * scroll is clamped rather than reset in initCanvas, so the scroll position survives a repeat
     * init.
     */
    private int scroll, maxScroll;

    /**
     * Example: with ph = 360 the body is 360 - 22 - 28 = 310 pixels and maxScroll is 0; on a
     * 250-pixel screen ph = 242, the body is 192 and maxScroll is 116.
     */
    private static final int CONTENT_H = 308; // полная высота прокручиваемого содержимого
    private static final int NOTE_REL = 190; // подсказка под ползунками, в координатах содержимого

    Ui3SettingsScreen() {
        super(Component.translatable("serveconomy_visual.ui3.set.title"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static String pct(double v) {
        return String.format(Locale.ROOT, "%.0f%%", v * 100);
    }

    @Override
    protected void initCanvas() {
        // The lists are cleared before rebuilding, so a repeat init does not duplicate controls.
        Tutorials.show(this, "ui3");
        sliders.clear();
        btns.clear();
        btnRel.clear();
        sliderRel.clear();
        // Leaves a 4-pixel margin on each side, with the panel capped at 290×360.
        pw = Math.min(width - 8, 290);
        ph = Math.min(height - 8, 360);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        // The body starts below the 18-pixel header and ends 28 pixels above the panel bottom,
        // which leaves room for the 16-pixel Done button at py + ph - 24.
        bodyTop = py + 22;
        bodyBottom = py + ph - 28;
        maxScroll = Math.max(0, CONTENT_H - (bodyBottom - bodyTop));
        scroll = Mth.clamp(scroll, 0, maxScroll);
        // Offsets are sliders at 0, 20, 40 and 60, then buttons 22 apart from 84 to 172, then a 66
        // gap so the theme buttons sit at 238, 260 and 282; the last one ends at 300, inside
        // CONTENT_H.
        int y = 0; // смещение внутри содержимого
        // --- Звук ---
        addSlider("serveconomy_visual.ui3.set.vol_master", 0xFFD54F, ClientConfig::volume, ClientConfig::setVolume, y,
                  () -> Sfx.preview(0));
        y += 20;
        addSlider("serveconomy_visual.ui3.set.vol_menu", 0x4FC3F7, ClientConfig::volMenu, ClientConfig::setVolMenu, y,
                  () -> Sfx.preview(0));
        y += 20;
        addSlider("serveconomy_visual.ui3.set.vol_alert", 0xFF8A65, ClientConfig::volAlert, ClientConfig::setVolAlert, y,
                  () -> Sfx.preview(1));
        y += 20;
        addSlider("serveconomy_visual.ui3.set.vol_mil", 0xEF5350, ClientConfig::volMil, ClientConfig::setVolMil, y,
                  () -> Sfx.preview(2));
        y += 24;
        // --- Интерфейс ---
        bHud = addBtn(y, 0xFFD54F, b -> {
            ClientConfig.setHudCompact(!ClientConfig.hudCompact());
            labels();
        });
        y += 22;
        // Passes this screen to HudEditScreen; its label is fixed here, not set in labels().
        addBtn(y, 0x4FC3F7, b -> Minecraft.getInstance()
                                          .setScreen(new HudEditScreen(this)))
                                                                              .setMessage(Component.translatable(
                                                                                              "serveconomy_visual.ui3.set.edit_hud"));
        y += 22;
        // --- Сигналы и карта ---
        bBan = addBtn(y, 0xEF5350, b -> {
            ClientConfig.setBalBanner(!ClientConfig.balBanner());
            labels();
        });
        y += 22;
        // Closes settings before BalWarn.startTest runs.
        addBtn(y, 0xEF5350, b -> {
            onClose();
            BalWarn.startTest();
        }).setMessage(Component.translatable("serveconomy_visual.ui3.set.test_banner"));
        y += 22;
        bMarks = addBtn(y, 0x4FC3F7, b -> {
            ClientConfig.setMapMarks(!ClientConfig.mapMarks());
            labels();
        });
        y += 66;
        // --- Тема ---
        bTheme = addBtn(y, 0x7986CB, b -> {
            Skin.cycleTheme();
            labels();
        });
        y += 22;
        bAccent = addBtn(y, 0x26C6DA, b -> {
            Skin.cycleAccent();
            labels();
        });
        y += 22;
        bScale = addBtn(y, 0x66BB6A, b -> {
            Skin.cycleTextScale();
            labels();
        });
        // Кнопка «Готово» зафиксирована внизу панели, вне зоны скролла.
        addRenderableWidget(new FlatButton(px + 10, py + ph - 24, pw - 20, 16,
                                           Component.translatable("serveconomy_visual.ui3.set.close"), 0x66BB6A,
                                           b -> onClose()));
        // labels() must run after every b* field is assigned, and place() gives the buttons their
        // real y, which addBtn left at 0.
        labels();
        place();
    }

    private void addSlider(String label, int rgb, DoubleSupplier get, DoubleConsumer set, int rel, Runnable preview) {
        // Range 0..1 with pct for display; a value of 0.35 shows as "35%".
        Ui3Slider s = new Ui3Slider(I18n.get(label), 0, 1, rgb, get, set, Ui3SettingsScreen::pct);
        // A drag only saves and plays the preview once, on release, not on every change.
        s.onRelease = () -> {
            ClientConfig.save();
            preview.run();
        };
        sliders.add(s);
        sliderRel.add(rel);
    }

    private FlatButton addBtn(int rel, int rgb, Button.OnPress p) {
        // Created with y = 0 and an empty label; place() and labels() fill these in later.
        FlatButton b = new FlatButton(px + 10, 0, pw - 20, 18, Component.empty(), rgb, p);
        addRenderableWidget(b);
        btns.add(b);
        btnRel.add(rel);
        return b;
    }

    private void labels() {
        bHud.setMessage(Component.translatable("serveconomy_visual.ui3.set.hud_mode",
                                               I18n.get(ClientConfig.hudCompact() ? "serveconomy_visual.ui3.set.mode_compact"
                                                                                  : "serveconomy_visual.ui3.set.mode_full")));
        bBan.setMessage(Component.translatable("serveconomy_visual.ui3.set.banner", onOff(ClientConfig.balBanner())));
        bMarks.setMessage(Component.translatable("serveconomy_visual.ui3.set.marks", onOff(ClientConfig.mapMarks())));
        // The theme, accent and scale labels index Skin's name arrays with its current values.
        bTheme.setMessage(Component.literal("Тема: " + Skin.THEME_NAMES[Skin.mode()]));
        bAccent.setMessage(Component.literal("Акцент: " + Skin.ACCENT_NAMES[Skin.accentIndex()]));
        bScale.setMessage(Component.literal(
                                            "Размер текста HUD: " + Math.round(Skin.textScale() * 100) + "%"));
    }

    private static String onOff(boolean v) {
        return I18n.get(v ? "serveconomy_visual.ui3.on" : "serveconomy_visual.ui3.off");
    }

    /** Раскладывает виджеты под текущий скролл: скрывает вне зоны тела. */
    private void place() {
        for (int i = 0; i < sliders.size(); i++) {
            Ui3Slider s = sliders.get(i);
            s.x = px + 10;
            s.w = pw - 20;
            s.y = bodyTop + sliderRel.get(i) - scroll;
            // A control is shown only if it is fully inside the body, e.g. with scroll 10 a slider
            // at offset 0 lands at bodyTop - 10 and is hidden, not cut in half.
            s.visible = s.y >= bodyTop && s.y + Ui3Slider.H <= bodyBottom;
        }
        for (int i = 0; i < btns.size(); i++) {
            FlatButton b = btns.get(i);
            int by = bodyTop + btnRel.get(i) - scroll;
            b.setX(px + 10);
            b.setY(by);
            b.visible = by >= bodyTop && by + 18 <= bodyBottom;
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Fades the backdrop and panel in from the open time over 160.
        float a = UiKit.appear(opened, 160);
        g.fill(0, 0, width, height, UiKit.fade(Pal.dim(), a));
        UiKit.panel(g, px, py, pw, ph, 0xFFD54F, a);
        UiKit.header(g, font, px, py, pw, 18, 0xFFD54F,
                     I18n.get("serveconomy_visual.ui3.set.title"));
    }

    @Override
    public void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.renderCanvas(g, mouseX, mouseY, delta);
        if (Coords.hidden()) {
            String notice = "● Координаты скрыты сервером";
            g.drawString(font, notice, px + pw - 8 - font.width(notice), py + 5, 0xFFFFC857, false);
        }
        // Содержимое скроллится и обрезается под шапкой и кнопкой «Готово».
        UiViewport.scissor(g, px + 2, bodyTop, px + pw - 2, bodyBottom);
        try {
            for (Ui3Slider s : sliders)
                s.render(g, font, mouseX, mouseY);
            // The note scrolls with the content, wraps to the panel width and shows at most 4
            // lines.
            int ny = bodyTop + NOTE_REL - scroll;
            List<FormattedCharSequence> lines = font.split(Component.translatable("serveconomy_visual.ui3.set.note"),
                                                           pw - 20);
            for (int i = 0; i < lines.size() && i < 4; i++)
                g.drawString(font, lines.get(i), px + 10, ny + i * 10, Pal.sub(), false);
            // Heading drawn at content offset 226 without a visibility check; the scissor clips
            // it.
            g.drawString(font, "Темы оформления (клиент и военный мод)", px + 10,
                         bodyTop + 226 - scroll, Pal.accentText(0x7986CB), false);
        } finally {
            g.disableScissor();
        }
        // Полоса прокрутки, когда содержимое не влезает.
        if (maxScroll > 0) {
            int track = bodyBottom - bodyTop;
            // Thumb length is track²/(track + maxScroll) with a minimum of 12; for track 192 and
            // maxScroll 116 that gives 36864/308 = 119 pixels, and it moves over the remaining 73
            // pixels in proportion to scroll.
            int thumb = Math.max(12, track * track / (track + maxScroll));
            int ty = bodyTop + (int) ((track - thumb) * ((float) scroll / maxScroll));
            g.fill(px + pw - 5, ty, px + pw - 3, ty + thumb, Pal.neon(0xFFD54F, 160));
        }
    }

    // --- слайдеры ловим первыми, остальное — базовому экрану ---

    @Override
    public boolean clickCanvas(double mx, double my, int b) {
        // Sliders get the click first, so a press on a slider starts a drag and never reaches the
        // base screen.
        for (Ui3Slider s : sliders)
            if (s.mouseClicked(mx, my, b)) return true;
        return super.clickCanvas(mx, my, b);
    }

    @Override
    public boolean dragCanvas(double mx, double my, int b, double dx, double dy) {
        // Only a slider already dragging takes the event; mouseDragged checks x alone.
        for (Ui3Slider s : sliders)
            if (s.mouseDragged(mx)) return true;
        return super.dragCanvas(mx, my, b, dx, dy);
    }

    @Override
    public boolean releaseCanvas(double mx, double my, int b) {
        boolean any = false;
        for (Ui3Slider s : sliders)
            any |= s.mouseReleased();
        return any || super.releaseCanvas(mx, my, b);
    }

    // Колёсико прокручивает тело на 14 пикселей за шаг.
    @Override
    public boolean scrollCanvas(double mx, double my, double dx, double dy) {
        if (maxScroll > 0 && dy != 0) {
            // One notch always moves 14 pixels whatever the magnitude of dy; a positive dy (wheel
            // up) lowers scroll toward the top.
            scroll = Mth.clamp(scroll - (int) Math.signum(dy) * 14, 0, maxScroll);
            place();
            return true;
        }
        return super.scrollCanvas(mx, my, dx, dy);
    }

    @Override
    public void removed() {
        // Also persists the button toggles, which change ClientConfig without saving it
        // themselves.
        ClientConfig.save();
    }
}
