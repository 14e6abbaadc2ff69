// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory (not served by any registry).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModContainer;

/** The mod list's "Config" button opens the screen this returns. */
@FunctionalInterface
public interface IConfigScreenFactory extends IExtensionPoint {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
