// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig (not served by any registry).
package net.neoforged.fml.config;

import java.util.Locale;
import net.neoforged.fml.ModContainer;

/** A config registered by a mod: its type, spec and file name under the config directory. */
public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        /** "client" for CLIENT: the default file is {@code <modid>-client.toml}. */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
