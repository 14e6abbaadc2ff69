// Stand-in for Minecraft's net.minecraft.client.gui.screens.ChatScreen (not served by any registry).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
    }
}
