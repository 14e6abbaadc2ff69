// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (not served by any registry).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus. Not final: the start (standin.Game.start) puts a fresh bus here each time. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
