// Stand-in for Minecraft's net.minecraft.network.chat.ChatType (not served by any registry).
package net.minecraft.network.chat;

public record ChatType(String translationKey) {
    public static final ChatType CHAT = new ChatType("chat.type.text");

    /** A chat type bound to the sender's name. */
    public record Bound(ChatType chatType, Component name) {
    }
}
