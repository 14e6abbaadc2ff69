// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar (not served by any registry).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import java.util.List;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types with their codec and handler. */
public class PayloadRegistrar {
    private final List<Registration> sink;

    public PayloadRegistrar(List<Registration> sink) {
        this.sink = sink;
    }

    /** The same registrar, but the channels need not be present on the other side. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(new Registration(type, codec, handler, true));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(new Registration(type, codec, handler, false));
        return this;
    }

    private void add(Registration r) {
        for (Registration o : sink) {
            if (o.type().id().equals(r.type().id())) throw new IllegalStateException("Payload already registered: " + r.type().id());
        }
        sink.add(r);
    }

    /** The start: one registered payload type (toClient = server-to-client direction). */
    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super ByteBuf, ?> codec,
            IPayloadHandler<?> handler, boolean toClient) {
    }
}
