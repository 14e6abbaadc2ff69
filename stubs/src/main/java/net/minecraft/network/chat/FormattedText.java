// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (not served by any registry).
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    /** The plain text. */
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
