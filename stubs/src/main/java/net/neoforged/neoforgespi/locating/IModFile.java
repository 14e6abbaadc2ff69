// Stand-in for NeoForge's net.neoforged.neoforgespi.locating.IModFile (not served by any registry).
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path getFilePath();
}
