// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (not served by any registry).
// Paints onto a java.awt BufferedImage (headless) through the pose matrix and the scissor stack,
// and records each string drawn (positions after the pose) for the start.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Paints GUI calls straight onto a headless java.awt BufferedImage through the pose matrix and a
 * scissor stack, unlike Minecraft's GuiGraphics, which batches quads into a render buffer for the
 * GPU, so each call here draws at once. Strings are drawn glyph by glyph in an AWT monospaced font
 * on Font's fixed 6-pixel grid, not Minecraft's bitmap font, and are also recorded for drawnTexts.
 */
public class GuiGraphics {
    /** A string drawn where it can be seen; x, y are the top-left corner in image pixels. */
    public record Drawn(String text, int x, int y, int color) {
    }

    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    /** Set when java.awt cannot draw glyphs (no fonts installed): characters become small blocks. */
    private static volatile boolean blockGlyphs;

    private final Minecraft minecraft;
    private final BufferedImage target;
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissor = new ArrayDeque<>();
    private final List<Drawn> texts = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, BufferedImage target) {
        this.minecraft = minecraft;
        this.target = target;
        this.g2 = target.createGraphics();
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    // ---- start-facing accessors ----

    /** Strings drawn so far that fall (at least partly) inside the image and the scissor. */
    public List<Drawn> drawnTexts() {
        return List.copyOf(texts);
    }

    // ---- Minecraft members ----

    public int guiWidth() {
        return target.getWidth();
    }

    public int guiHeight() {
        return target.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Does nothing here because each call has already painted the image, whereas Minecraft's flush
     * ends the pending batch of its buffer source.
     */
    public void flush() {
    }

    /** Limits drawing to the box (image pixels, as given) intersected with the enclosing scissor. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Rectangle r = new Rectangle(minX, minY, Math.max(0, maxX - minX), Math.max(0, maxY - minY));
        Rectangle outer = scissor.peekLast();
        if (outer != null) {
            r = r.intersection(outer);
            if (r.width < 0 || r.height < 0) r = new Rectangle(r.x, r.y, 0, 0);
        }
        scissor.addLast(r);
    }

    public void disableScissor() {
        if (scissor.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissor.removeLast();
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        if (minX > maxX) { int t = minX; minX = maxX; maxX = t; }
        if (minY > maxY) { int t = minY; minY = maxY; maxY = t; }
        if (minX == maxX || minY == maxY || (color >>> 24) == 0) return;
        Graphics2D g = prepare();
        g.setPaint(new Color(color, true));
        g.fill(new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY));
    }

    /** Vertical gradient from colorFrom (top) to colorTo (bottom). */
    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
        if (minX == maxX || minY == maxY) return;
        Graphics2D g = prepare();
        g.setPaint(new GradientPaint(0, minY, new Color(colorFrom, true), 0, maxY, new Color(colorTo, true)));
        g.fill(new Rectangle2D.Float(Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY)));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : drawText(font, text, Style.EMPTY, x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawText(font, text.getString(), text.getStyle(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawText(font, text.text(), text.style(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** Draws the region u,v (width x height) of a texture of textureWidth x textureHeight at x,y. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Draws the region u,v,uWidth,vHeight of the texture stretched to width x height at x,y. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage img = textureImage(texture);
        // An unregistered texture draws nothing here, where Minecraft would fall back to its
        // missing-texture pattern.
        if (img == null || width <= 0 || height <= 0) return;
        double sx = img.getWidth() / (double) textureWidth;
        double sy = img.getHeight() / (double) textureHeight;
        Graphics2D g = prepare();
        g.drawImage(img, x, y, x + width, y + height,
                (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + uWidth) * sx), (int) Math.round((v + vHeight) * sy), null);
    }

    /** Draws a whole sprite stretched to width x height (registered textures only). */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        BufferedImage img = textureImage(sprite);
        // Always stretches the whole image, whereas Minecraft looks the sprite up in the GUI atlas
        // and may tile or nine-slice it according to its metadata.
        if (img == null || width <= 0 || height <= 0) return;
        prepare().drawImage(img, x, y, width, height, null);
    }

    /** A 16x16 square tinted from the item's name stands in for the item model. */
    public void renderItem(ItemStack stack, int x, int y) {
        // Draws a tinted square in place of the item model that Minecraft renders.
        if (stack == null || stack.isEmpty()) return;
        int tint = stack.getHoverName().getString().hashCode() & 0xFFFFFF;
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | tint);
        renderOutline(x + 1, y + 1, 14, 14, 0xFF202020);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltipLines(font, ItemStack.EMPTY, List.of(text.getVisualOrderText()), mouseX, mouseY);
    }

    /** The item's name and lore lines, after ItemTooltipEvent listeners edited them. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the name and lore lines are shown, whereas Minecraft builds them with
        // getTooltipLines, which also adds lines such as attributes and advanced info.
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, minecraft == null ? null : minecraft.player, lines));
        List<FormattedCharSequence> seq = new ArrayList<>();
        for (Component c : lines) seq.add(c.getVisualOrderText());
        renderTooltipLines(font, stack, seq, mouseX, mouseY);
    }

    /**
     * A box below and right of the mouse, kept on the screen, in the colours RenderTooltipEvent.Color
     * listeners chose (a plain dark grey box with a grey border unless they change it).
     */
    private void renderTooltipLines(Font font, ItemStack stack, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (FormattedCharSequence l : lines) w = Math.max(w, font.width(l));
        int h = lines.size() * font.lineHeight;
        // Offsets the box 8 pixels right and down, whereas Minecraft's default positioner moves it
        // 12 right and 12 up.
        int x = Math.max(4, Math.min(mouseX + 8, guiWidth() - w - 4));
        int y = Math.max(4, Math.min(mouseY + 8, guiHeight() - h - 4));
        // The defaults passed here are a grey box and border, not Minecraft's near-black
        // background with a purple border.
        RenderTooltipEvent.Color colors = NeoForge.EVENT_BUS.post(
                new RenderTooltipEvent.Color(stack, this, x, y, font, 0xE0202020, 0xFF808080, 0xFF808080));
        fillGradient(x - 4, y - 4, x + w + 4, y + h + 4, colors.getBackgroundStart(), colors.getBackgroundEnd());
        // A 1 px border: the top in the start colour, the bottom in the end colour, the sides fading.
        fill(x - 4, y - 4, x + w + 4, y - 3, colors.getBorderStart());
        fill(x - 4, y + h + 3, x + w + 4, y + h + 4, colors.getBorderEnd());
        fillGradient(x - 4, y - 3, x - 3, y + h + 3, colors.getBorderStart(), colors.getBorderEnd());
        fillGradient(x + w + 3, y - 3, x + w + 4, y + h + 3, colors.getBorderStart(), colors.getBorderEnd());
        for (FormattedCharSequence l : lines) {
            drawString(font, l, x, y, 0xFFFFFFFF, true);
            y += font.lineHeight;
        }
    }

    // ---- painting ----

    private Graphics2D prepare() {
        g2.setTransform(new AffineTransform());
        Rectangle clip = scissor.peekLast();
        g2.setClip(clip == null ? null : new Rectangle(clip));
        g2.setTransform(transform());
        return g2;
    }

    private AffineTransform transform() {
        Matrix4f m = pose.last().pose();
        return new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31());
    }

    private int dx(float x, float y) {
        Matrix4f m = pose.last().pose();
        return Math.round(m.m00() * x + m.m10() * y + m.m30());
    }

    private int dy(float x, float y) {
        Matrix4f m = pose.last().pose();
        return Math.round(m.m01() * x + m.m11() * y + m.m31());
    }

    private BufferedImage textureImage(ResourceLocation id) {
        if (minecraft == null || minecraft.getTextureManager() == null) return null;
        AbstractTexture t = minecraft.getTextureManager().getTexture(id);
        return t == null ? null : t.image();
    }

    private int drawText(Font font, String raw, Style style, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (style != null && style.getColor() != null) color = (color & 0xFF000000) | style.getColor();
        int width = font.width(raw);
        String shown = Font.visible(raw);
        if (!shown.isBlank() && visible(x, y, width, font.lineHeight))
            texts.add(new Drawn(shown, dx(x, y), dy(x, y), color));
        if (shadow) paintGlyphs(raw, x + 1, y + 1, color, true);
        paintGlyphs(raw, x, y, color, false);
        return x + width + (shadow ? 1 : 0);
    }

    private boolean visible(int x, int y, int w, int h) {
        Rectangle2D box = transform().createTransformedShape(new Rectangle2D.Float(x, y, Math.max(w, 1), h)).getBounds2D();
        Rectangle2D area = new Rectangle(0, 0, target.getWidth(), target.getHeight());
        Rectangle clip = scissor.peekLast();
        if (clip != null) area = area.createIntersection(clip);
        return box.intersects(area);
    }

    private void paintGlyphs(String raw, int x, int y, int color, boolean shadow) {
        Graphics2D g = prepare();
        Color paint = new Color(shadow ? shadowOf(color) : color, true);
        int cx = x;
        for (int i = 0; i < raw.length(); ) {
            int cp = raw.codePointAt(i);
            i += Character.charCount(cp);
            // formatting codes are skipped; the text keeps the colour it is drawn with
            if (cp == '§' && i < raw.length()) {
                i++;
                continue;
            }
            if (!Character.isWhitespace(cp)) {
                g.setPaint(paint);
                if (!blockGlyphs) {
                    try {
                        g.setFont(GLYPHS);
                        g.drawString(new String(Character.toChars(cp)), (float) cx, (float) y + 7);
                    } catch (Throwable t) {
                        blockGlyphs = true;
                    }
                }
                if (blockGlyphs) g.fill(new Rectangle2D.Float(cx, y + 1, 5, 6));
            }
            cx += Font.CHAR_WIDTH;
        }
    }

    private static int shadowOf(int color) {
        return (color & 0xFF000000) | ((color & 0xFEFEFE) >> 1);
    }
}
