/*
 * Client-only entry point that NeoForge constructs with the mod's bus and container; it registers
 * two client config specs and the config screen factory.
 */
package com.example.serveconomyvisual;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = VisualMod.MODID, dist = Dist.CLIENT)
public class VisualMod {
    /**
     * Must match the id that other mods pass to isLoaded, as in VisualApi's example.
     */
    public static final String MODID = "serveconomy_visual";

    public VisualMod(IEventBus modEventBus, ModContainer modContainer) {
        // Without an explicit file name, this spec uses the default client config file for the mod
        // id.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Minimap settings live in their own file.
        modContainer.registerConfig(ModConfig.Type.CLIENT, MapConfig.SPEC,
                "serveconomy_visual-minimap.toml");

        // Config screen for the mod list.
        modContainer.registerExtensionPoint(
                IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
