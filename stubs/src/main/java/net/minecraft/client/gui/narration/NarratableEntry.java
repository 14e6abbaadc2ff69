// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry (not served by any registry).
// No narration in the stand-in; only the type is needed.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
