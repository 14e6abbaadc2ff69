// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.proto;

import com.trination.tnnet.codec.TnChannel;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Wraps the handler of a server-to-client payload of a channel. */
public final class TnGuard {
    private TnGuard() {}

    /** Calls handler synchronously with the same payload and context (handlers enqueue their own work). */
    public static <T extends CustomPacketPayload> IPayloadHandler<T> client(TnChannel<T> channel, IPayloadHandler<T> handler) {
        if (channel == null || handler == null) throw new NullPointerException("channel/handler");
        return (T payload, IPayloadContext context) -> handler.handle(payload, context);
    }
}
