// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (not served by any registry).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Sends to the server stand-in: encoded with the registered codec, the decoded copy is recorded. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        standin.Game.sendPayload(payload);
        for (CustomPacketPayload p : payloads) standin.Game.sendPayload(p);
    }
}
