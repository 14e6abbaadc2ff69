// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (not served by any registry).
// A run of text in one style (Minecraft's is a visitor over styled characters).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    /** The plain text. */
    String text();

    Style style();

    static FormattedCharSequence forward(String text, Style style) {
        return new Run(text, style);
    }

    record Run(String text, Style style) implements FormattedCharSequence {
        @Override
        public String toString() {
            return text;
        }
    }
}
