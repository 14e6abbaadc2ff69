// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig (not served by any registry).
package net.neoforged.fml.config;

import java.util.Locale;
import net.neoforged.fml.ModContainer;

/** A config registered by a mod: its type, spec and file name under the config directory. */
public class ModConfig {
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        CLIENT;

        /** "client" for CLIENT: the default file is {@code <modid>-client.toml}. */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
