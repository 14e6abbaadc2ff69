// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.VanillaGuiLayers (not served by any registry).
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation CHAT = ResourceLocation.withDefaultNamespace("chat");
    public static final ResourceLocation TAB_LIST = ResourceLocation.withDefaultNamespace("tab_list");

    private VanillaGuiLayers() {
    }
}
