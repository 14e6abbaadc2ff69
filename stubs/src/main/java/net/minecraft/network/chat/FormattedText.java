// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (not served by any registry).
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text. */
    String getString();
}
