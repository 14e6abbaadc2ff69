// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Consumes what TnWriter wrote. Every read checks the bytes are there and the value is within its
 * cap; anything else is a TnReject. end() refuses trailing bytes.
 */
public final class TnReader {
    private final ByteBuf buf;

    public TnReader(ByteBuf buf) {
        this.buf = buf;
    }

    public String str(int max) {
        long len = varU32();
        // UTF-8 needs at most 3 bytes per UTF-16 char (a surrogate pair: 4 bytes for 2 chars).
        if (len > 3L * max) throw new TnReject("string over " + max + " chars");
        need(len);
        byte[] b = new byte[(int) len];
        buf.readBytes(b);
        String s;
        try {
            s = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            throw new TnReject("string is not valid UTF-8");
        }
        if (s.length() > max) throw new TnReject("string over " + max + " chars");
        return s;
    }

    public int zigInt() {
        int v = (int) varU32();
        return (v >>> 1) ^ -(v & 1);
    }

    public long zigLong() {
        long v = var(10);
        return (v >>> 1) ^ -(v & 1);
    }

    public boolean bool() {
        int b = u8();
        if (b > 1) throw new TnReject("bool byte " + b);
        return b == 1;
    }

    public int u8() {
        need(1);
        return buf.readUnsignedByte();
    }

    public double f64() {
        need(8);
        return buf.readDouble();
    }

    /** Unsigned varint that must lie in min..max. */
    public int varInt(int min, int max) {
        int v = (int) varU32();
        if (v < min || v > max) throw new TnReject("varInt " + v + " outside " + min + ".." + max);
        return v;
    }

    public byte[] bytes(int max) {
        long len = varU32();
        if (len > max) throw new TnReject("bytes over " + max);
        need(len);
        byte[] b = new byte[(int) len];
        buf.readBytes(b);
        return b;
    }

    /** Refuses bytes left after the last field. */
    public void end() {
        if (buf.isReadable()) throw new TnReject(buf.readableBytes() + " trailing bytes");
    }

    private void need(long n) {
        if (buf.readableBytes() < n) throw new TnReject("truncated");
    }

    private long varU32() {
        long v = var(5);
        if (v > 0xFFFFFFFFL) throw new TnReject("varint overflows 32 bits");
        return v;
    }

    /** Unsigned LEB128 of at most maxBytes bytes, no overlong forms. */
    private long var(int maxBytes) {
        long v = 0;
        for (int i = 0; i < maxBytes; i++) {
            int b = u8();
            if (i == 9 && b > 1) throw new TnReject("varint overflows 64 bits");
            v |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                if (b == 0 && i > 0) throw new TnReject("overlong varint");
                return v;
            }
        }
        throw new TnReject("varint too long");
    }
}
