// Stand-in for NeoForge's net.neoforged.fml.config.IConfigSpec (not served by any registry).
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the values from the TOML file (defaults for missing or invalid ones) and writes it back. */
    void load(Path file);
}
