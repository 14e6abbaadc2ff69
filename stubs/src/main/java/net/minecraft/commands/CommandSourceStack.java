// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (not served by any registry).
package net.minecraft.commands;

/** Source of a client command; carries nothing the mods read. */
public class CommandSourceStack {
    public CommandSourceStack() {
    }
}
