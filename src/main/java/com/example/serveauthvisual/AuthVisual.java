/*
 * This client-only mod entry point registers the client config spec and a configuration screen
 * factory. Together these let the auto-login setting and other options be edited from the mod
 * list.
 */
package com.example.serveauthvisual;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "serveauth_visual", dist = Dist.CLIENT)
public class AuthVisual {
    public static final String MODID = "serveauth_visual";

    public AuthVisual(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, AuthClientConfig.SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) ConfigurationScreen::new);
    }
}
