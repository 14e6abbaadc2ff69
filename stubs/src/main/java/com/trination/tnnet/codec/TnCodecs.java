// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

public final class TnCodecs {
    private TnCodecs() {}

    /** A channel named id (the payload's resource location) whose encoded payload is capped at maxBytes. */
    public static <T> TnChannel<T> channel(String id, int maxBytes, TnCodec<T> codec, T empty) {
        return new TnChannel<>(id, maxBytes, codec, empty, null);
    }
}
