// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (not served by any registry).
// A one-line text field: typing, Backspace/Delete, cursor keys, Home/End, Ctrl+A/C/V/X.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    /** Start: the clipboard Ctrl+C / Ctrl+X fill and Ctrl+V reads. */
    public static String clipboard = "";

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean editable = true;
    private boolean bordered = true;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private BiFunction<String, Integer, FormattedCharSequence> formatter =
            (text, offset) -> FormattedCharSequence.forward(text, Style.EMPTY);
    private Component hint;
    private int textColor = 0xFFFFFF;
    private int textColorUneditable = 0x808080;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        cursorPos = Math.min(cursorPos, value.length());
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused() && editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void insertText(String text) {
        String clean = filterText(text);
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (clean.length() > room) clean = clean.substring(0, room);
        String next = value.substring(0, cursorPos) + clean + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += clean.length();
        onValueChange(value);
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (c < ' ' || c == 127 || c == '§') return false;
        insertText(Character.toString(c));
        return true;
    }

    /** Handles editing keys; other keys (Enter, Esc, Tab, letters) are left to the screen. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean ctrl = (modifiers & 2) != 0;
        // There is no selection: Ctrl+A only moves the cursor to the end, and Ctrl+C and Ctrl+X
        // take the whole value, where Minecraft selects everything and copies or cuts just the
        // selected text.
        if (ctrl && keyCode == 65) { cursorPos = value.length(); return true; }                  // Ctrl+A
        if (ctrl && keyCode == 67) { clipboard = value; return true; }                            // Ctrl+C
        if (ctrl && keyCode == 86) { insertText(clipboard); return true; }                        // Ctrl+V
        if (ctrl && keyCode == 88) { clipboard = value; setValue(""); return true; }              // Ctrl+X
        switch (keyCode) {
            // Ctrl and Shift change nothing for these keys, so there is no word-wise delete or
            // move and no selection by Shift, unlike Minecraft's field.
            case 259 -> deleteChars(-1);                                                           // Backspace
            case 261 -> deleteChars(1);                                                            // Delete
            case 262 -> setCursorPosition(cursorPos + 1);                                          // Right
            case 263 -> setCursorPosition(cursorPos - 1);                                          // Left
            case 268 -> setCursorPosition(0);                                                      // Home
            case 269 -> setCursorPosition(value.length());                                         // End
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // A click always puts the cursor at the end, where Minecraft places it at the character
        // under the mouse.
        cursorPos = value.length();
    }

    /** Text fields make no click sound. */
    @Override
    public void playDownSound(SoundManager soundManager) {
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int inner = bordered ? width - 8 : width;
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (height - 8) / 2 : y;
        // Shows the end of a value longer than the field, so the cursor stays in view.
        int start = 0;
        while (start < cursorPos && font.width(value.substring(start, cursorPos)) > inner) start++;
        String shown = font.plainSubstrByWidth(value.substring(start), inner);
        int color = editable ? textColor : textColorUneditable;
        int end = tx;
        if (!shown.isEmpty()) end = graphics.drawString(font, formatter.apply(shown, start), tx, ty, color, true);
        if (hint != null && value.isEmpty() && !isFocused()) graphics.drawString(font, hint, tx, ty, 0xFF808080, false);
        if (isFocused() && editable) {
            int cx = tx + font.width(value.substring(start, Math.min(cursorPos, start + shown.length())));
            if (shown.isEmpty()) cx = end;
            // The cursor is drawn on every frame without blinking, and as a bar even at the end of
            // the text, where Minecraft blinks it and draws an underscore at the end.
            graphics.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    private static String filterText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '§') sb.append(c);
        return sb.toString();
    }
}
