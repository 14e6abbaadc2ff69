/*
 * Button whose look comes from UiKit.button, fed its accent, hover, focus, enabled and selected
 * states each frame, and whose press plays Sfx.click. The nested builder B mirrors the vanilla
 * Button.builder flow but produces a FlatButton.
 */
package com.example.serveconomyvisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/** Button drawn through UiKit with an accent colour and a selected state. */
public final class FlatButton extends Button {
    private final int accent;
    /**
     * Callers set this directly; it only changes the drawing, not click behaviour.
     */
    boolean selected;

    public FlatButton(int x, int y, int w, int h, Component label, int accent, Button.OnPress press) {
        super(x, y, w, h, label, press, DEFAULT_NARRATION);
        this.accent = accent;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mx, int my, float dt) {
        // The label is flattened to a plain string, so only its text reaches UiKit.
        UiKit.button(g, Minecraft.getInstance().font, getX(), getY(), getWidth(), getHeight(),
                getMessage().getString(), accent, isHovered(), isFocused(), active, selected);
    }

    @Override
    public void playDownSound(SoundManager sound) { Sfx.click(); }

    public static B btn(Component label, Button.OnPress press) { return new B(label, press); }
    public static final class B {
        private final Component label; private final Button.OnPress press;
        /**
         * An unbounded button defaults to position 0,0 and size 100 by 18.
         */
        private int x, y, w = 100, h = 18; private Tooltip tip;
        B(Component l, Button.OnPress p) { label = l; press = p; }
        public B bounds(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; return this; }
        public B tooltip(Tooltip t) { tip = t; return this; }
        /**
         * Every builder-made button gets this one fixed accent; set a custom accent through the
         * constructor.
         */
        public Button build() { Button b = new FlatButton(x, y, w, h, label, 0x26C6DA, press);
            if (tip != null) b.setTooltip(tip); return b; }
    }
}
