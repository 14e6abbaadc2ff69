/*
 * Defines the two custom payloads behind the bank form. Submit goes from client to server and
 * carries the menu id, session, revision, action and amount text. State comes back with the quoted
 * amount, a summary and two status flags. Each payload gets its wire format from a TnCodecs
 * channel whose name matches its resource location, and the channel's stream() is the codec
 * NeoForge registers. register wires both directions, and incoming State packets reach
 * BankFormScreen.onState through a TnGuard.client wrapper.
 */
package com.example.serveconomyvisual;

import com.trination.tnnet.codec.TnChannel;
import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnCodecs;
import com.trination.tnnet.codec.TnReject;
import com.trination.tnnet.proto.TnGuard;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class BankFormNet {
    private BankFormNet() {}

    /**
     * The client-bound handler wraps onState in enqueueWork, so the screen's fields are changed on
     * the game thread and not on the network thread.
     */
    static void register(PayloadRegistrar registrar) {
        registrar.playToServer(Submit.TYPE, Submit.CODEC,
                (payload, context) -> { });
        registrar.playToClient(State.TYPE, State.CODEC,
                TnGuard.client(State.CH, (payload, context) ->
                        context.enqueueWork(() -> BankFormScreen.onState(payload))));
    }

    public record Submit(
            int menu,
            String session,
            int revision,
            String action,
            String amount)
            implements CustomPacketPayload {
        public static final Type<Submit> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "serveconomy",
                "bank_form_submit"));
        /**
         * The writer and reader must list fields in the same order: menu, session, revision,
         * action, amount. Each str call passes the same length limit on both sides (36, 12 and
         * 32), so changing one side alone breaks decoding.
         */
        public static final TnChannel<Submit> CH =
                TnCodecs.channel(
                        "serveconomy:bank_form_submit",
                        256,
                        TnCodec.of(
                                (w, v) -> w.zigInt(v.menu()).str(v.session(), 36).zigInt(v.revision())
                                        .str(v.action(), 12).str(v.amount(), 32),
                                r -> new Submit(
                                        r.zigInt(),
                                        r.str(36),
                                        r.zigInt(),
                                        r.str(12),
                                        r.str(32))),
                        new Submit(0, "", 0, "", ""))
                        .sample(new Submit(3, "sess", 2, "deposit", "100"));
        /**
         * Derived from the channel, so the codec NeoForge uses and the TnChannel encoding can
         * never drift apart.
         */
        public static final StreamCodec<ByteBuf, Submit> CODEC = CH.stream();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record State(
            int menu,
            String session,
            int revision,
            String amount,
            String summary,
            boolean ready,
            boolean done)
            implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "serveconomy",
                "bank_form_state"));
        /**
         * Same field order as Submit up to revision, then amount, summary and a trailing flags
         * byte. Changing the order or a limit on one side alone breaks decoding.
         */
        public static final TnChannel<State> CH =
                TnCodecs.channel(
                        "serveconomy:bank_form_state",
                        4096,
                        TnCodec.of(
                                // flags byte: bit 0 = ready, bit 1 = done
                                (w, v) -> w.zigInt(v.menu()).str(v.session(), 36).zigInt(v.revision())
                                        .str(v.amount(), 32).str(v.summary(), 2400)
                                        .u8((v.ready() ? 1 : 0) | (v.done() ? 2 : 0)),
                                r -> {
                                    int menu = r.zigInt();
                                    String session = r.str(36);
                                    int revision = r.zigInt();
                                    String amount = r.str(32);
                                    // The summary has the largest limit of any field because it
                                    // carries the multi-line text the screen wraps and scrolls.
                                    String summary = r.str(2400);
                                    // u8 can yield 0 to 255, but only 0 to 3 are combinations of
                                    // the two defined bits. Anything higher, such as 4, is
                                    // rejected instead of being silently masked.
                                    int flags = r.u8();
                                    if (flags > 3) throw new TnReject("flags");
                                    // Decoding example: flags 2 gives ready false and done true,
                                    // and flags 3 sets both.
                                    return new State(menu, session, revision, amount, summary,
                                            (flags & 1) != 0, (flags & 2) != 0);
                                }),
                        new State(0, "", 0, "", "", false, false))
                        .sample(new State(3, "sess", 2, "100", "Total", true, false));
        public static final StreamCodec<ByteBuf, State> CODEC = CH.stream();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
