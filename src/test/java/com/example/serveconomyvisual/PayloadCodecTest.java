/*
 * Encodes or decodes hand-built buffers through payload codecs and expects each to throw TnReject
 * when a cap or field rule is broken.
 */
package com.example.serveconomyvisual;

import static org.junit.jupiter.api.Assertions.*;

import com.trination.tnnet.codec.TnReject;
import com.trination.tnnet.codec.TnWriter;
import com.trination.tnnet.delta.KeyedDelta;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The payloads' codecs on the tnnet replacement refuse malformed and over-cap data. */
class PayloadCodecTest {
    /**
     * Runs the writer steps on a fresh buffer and returns it still unread, ready for a decode
     * call.
     */
    static ByteBuf written(java.util.function.Consumer<TnWriter> w) {
        ByteBuf b = Unpooled.buffer();
        w.accept(new TnWriter(b));
        return b;
    }

    /** The payloads' own caps and checks refuse what breaks them. */
    @Test void overCapAndBadFieldsAreRefused() {
        // Each ж takes two UTF-8 bytes, so the 64 of them come to 128 bytes.
        assertThrows(TnReject.class, () -> Net.BannerRequest.CODEC.encode(Unpooled.buffer(), new Net.BannerRequest("ж".repeat(64))), "over the 72-byte channel");
        // The writer's cap of 64 lets 33 characters through, so only the decoder's own limit can
        // refuse them.
        assertThrows(TnReject.class, () -> Net.Fx.CODEC.decode(written(w -> w.str("x".repeat(33), 64))));
        assertThrows(TnReject.class, () -> MapNet.Players.CODEC.decode(written(w -> new KeyedDelta.Sender<MapNet.PlayerDot>(1, 0L)
                .next(Map.of(1L, new MapNet.PlayerDot(1, "a", 0, 0, 3)), false).write(w, MapNet.PlayerDot.CODEC, 512))), "relation over 2");
        // Flag byte 8 sets bit 3, beyond the three flags the state carries.
        assertThrows(TnReject.class, () -> ModNet.ModState.CODEC.decode(written(w -> w.u8(8).varInt(0).varInt(0).varInt(0))), "unknown flag bit");
        assertThrows(TnReject.class, () -> BankFormNet.State.CODEC.decode(written(w -> w.zigInt(1).str("", 36).zigInt(1).str("", 32).str("", 2400).u8(4))));
        assertThrows(TnReject.class, () -> MapSnapshot.Data.CODEC.decode(written(w -> w.str("d", 256).bytes(new byte[]{0, 2, 0, 0, 7}, 1_000_000))),
                "frame with unread bytes inside the blob");
    }
}
