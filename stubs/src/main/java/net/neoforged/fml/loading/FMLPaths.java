// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths (not served by any registry).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path = Path.of(".").toAbsolutePath().normalize();

    public Path get() {
        return path;
    }

    /** The start: GAMEDIR = gameDir, CONFIGDIR = gameDir/config (created). */
    public static void setGameDir(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
        CONFIGDIR.path = GAMEDIR.path.resolve("config");
        try {
            Files.createDirectories(CONFIGDIR.path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
