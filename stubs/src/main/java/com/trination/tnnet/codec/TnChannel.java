// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

import com.trination.tnnet.proto.TnEncodeContext;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Objects;

import net.minecraft.network.codec.StreamCodec;

/**
 * One payload's wire format: its codec and the byte cap of the whole payload. stream() is the
 * StreamCodec handed to NeoForge, so registration and the channel share one encoding.
 * The empty value and the sample are checked once, lazily, on the first encode or decode:
 * empty must encode within maxBytes, the sample must round-trip (encode, fit, decode, equal).
 * The sample's decode runs in a fresh TnEncodeContext, so it touches no shared receiver state.
 */
public final class TnChannel<T> {
    private final String id;
    private final int maxBytes;
    private final TnCodec<T> codec;
    private final T empty;
    private final T sample;
    private volatile boolean checked;

    TnChannel(String id, int maxBytes, TnCodec<T> codec, T empty, T sample) {
        if (maxBytes <= 0) throw new IllegalArgumentException(id + ": maxBytes " + maxBytes);
        this.id = Objects.requireNonNull(id);
        this.maxBytes = maxBytes;
        this.codec = Objects.requireNonNull(codec);
        this.empty = empty;
        this.sample = sample;
    }

    /** The same channel with a value that must round-trip. */
    public TnChannel<T> sample(T value) {
        return new TnChannel<>(id, maxBytes, codec, empty, Objects.requireNonNull(value));
    }

    public StreamCodec<ByteBuf, T> stream() {
        return new StreamCodec<>() {
            @Override
            public void encode(ByteBuf buf, T value) {
                check();
                write(buf, value);
            }

            @Override
            public T decode(ByteBuf buf) {
                check();
                return read(buf);
            }
        };
    }

    private void write(ByteBuf buf, T value) {
        int start = buf.writerIndex();
        try {
            codec.write(new TnWriter(buf), value);
            if (buf.writerIndex() - start > maxBytes) throw new TnReject(id + ": payload over " + maxBytes + " bytes");
        } catch (RuntimeException e) {
            buf.writerIndex(start);
            throw e;
        }
    }

    private T read(ByteBuf buf) {
        if (buf.readableBytes() > maxBytes) throw new TnReject(id + ": payload over " + maxBytes + " bytes");
        TnReader r = new TnReader(buf);
        T value = codec.read(r);
        r.end();
        return value;
    }

    private void check() {
        if (checked) return;
        synchronized (this) {
            if (checked) return;
            ByteBuf buf = Unpooled.buffer();
            try {
                write(buf, empty);
                if (sample != null) {
                    buf.clear();
                    write(buf, sample);
                    T back = new TnEncodeContext().call(() -> read(buf));
                    if (!sample.equals(back)) throw new IllegalStateException(id + ": sample does not round-trip: " + back);
                }
            } catch (TnReject e) {
                throw new IllegalStateException(id + ": sample or empty value refused: " + e.getMessage(), e);
            } finally {
                buf.release();
            }
            checked = true;
        }
    }
}
