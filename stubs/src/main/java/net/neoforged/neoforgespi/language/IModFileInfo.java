// Stand-in for NeoForge's net.neoforged.neoforgespi.language.IModFileInfo (not served by any registry).
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
