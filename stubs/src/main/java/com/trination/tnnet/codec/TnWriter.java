// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

import io.netty.buffer.ByteBuf;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Appends values to a ByteBuf. Ints and longs are ZigZag + LEB128 varints, varInt is an unsigned
 * LEB128 varint, strings and byte arrays are a varint length then the bytes (UTF-8 for strings).
 * A value over its cap is refused with TnReject, never truncated.
 */
public final class TnWriter {
    private final ByteBuf buf;

    public TnWriter(ByteBuf buf) {
        this.buf = buf;
    }

    /** String capped at max characters: varint UTF-8 byte length, then the bytes. */
    public TnWriter str(String s, int max) {
        if (s == null) throw new TnReject("null string");
        if (s.length() > max) throw new TnReject("string over " + max + " chars");
        java.nio.ByteBuffer b;
        try {
            b = StandardCharsets.UTF_8.newEncoder().encode(CharBuffer.wrap(s));
        } catch (CharacterCodingException e) {
            throw new TnReject("string is not valid UTF-16");
        }
        varU32(b.remaining());
        buf.writeBytes(b);
        return this;
    }

    public TnWriter zigInt(int v) {
        return varU32((v << 1) ^ (v >> 31));
    }

    public TnWriter zigLong(long v) {
        return varU64((v << 1) ^ (v >> 63));
    }

    public TnWriter bool(boolean v) {
        buf.writeByte(v ? 1 : 0);
        return this;
    }

    public TnWriter u8(int v) {
        if (v < 0 || v > 255) throw new TnReject("u8 out of range: " + v);
        buf.writeByte(v);
        return this;
    }

    /** 8 bytes, IEEE 754 big-endian. */
    public TnWriter f64(double v) {
        buf.writeDouble(v);
        return this;
    }

    /** Plain unsigned varint (a negative int takes 5 bytes). */
    public TnWriter varInt(int v) {
        return varU32(v);
    }

    public TnWriter varInt(int v, int min, int max) {
        if (v < min || v > max) throw new TnReject("varInt " + v + " outside " + min + ".." + max);
        return varU32(v);
    }

    /** Byte array capped at max bytes: varint length, then the bytes. */
    public TnWriter bytes(byte[] b, int max) {
        if (b == null) throw new TnReject("null bytes");
        if (b.length > max) throw new TnReject("bytes over " + max);
        varU32(b.length);
        buf.writeBytes(b);
        return this;
    }

    private TnWriter varU32(int v) {
        return varU64(v & 0xFFFFFFFFL);
    }

    private TnWriter varU64(long v) {
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
        return this;
    }
}
