// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (not served by any registry).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
