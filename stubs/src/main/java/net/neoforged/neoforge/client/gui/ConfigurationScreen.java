// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen (not served by any registry).
// A plain screen listing the mod's config files and their values; Esc goes back.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModInfo().getDisplayName()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        int y = 28;
        for (ModConfig config : mod.getConfigs()) {
            g.drawString(font, config.getFileName(), 20, y, 0xFFAAAAAA, false);
            y += 12;
            if (config.getSpec() instanceof ModConfigSpec spec) {
                for (ModConfigSpec.ConfigValue<?> v : spec.getValues()) {
                    String key = v.getTranslation();
                    String label = key != null && I18n.exists(key) ? I18n.get(key) : v.getPath();
                    String value = spec.isLoaded() ? String.valueOf(v.get()) : "-";
                    g.drawString(font, label + ": " + value, 30, y, 0xFFFFFFFF, false);
                    y += 11;
                }
            }
            y += 6;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
