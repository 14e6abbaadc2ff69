// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist (not served by any registry).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
