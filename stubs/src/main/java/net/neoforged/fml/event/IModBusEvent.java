// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent (not served by any registry).
package net.neoforged.fml.event;

/** Marks the events that go on a mod's own bus. */
public interface IModBusEvent {
}
