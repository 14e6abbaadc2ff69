// Stand-in for NeoForge's net.neoforged.fml.IExtensionPoint (not served by any registry).
package net.neoforged.fml;

public interface IExtensionPoint {
}
