// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.proto;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Named state kept per context (for example a receiver per connection). A context is active on
 * the current thread only while call() runs; TnChannel's sample check runs in a fresh one.
 */
public final class TnEncodeContext {
    private static final ThreadLocal<TnEncodeContext> ACTIVE = new ThreadLocal<>();
    private final Map<String, Object> values = new HashMap<>();

    public TnEncodeContext() {}

    /** The value for key in the active context, created by factory on first use; null when no context is active. */
    @SuppressWarnings("unchecked")
    public static <T> T state(String key, Supplier<T> factory) {
        TnEncodeContext c = ACTIVE.get();
        if (c == null) return null;
        synchronized (c.values) {
            return (T) c.values.computeIfAbsent(key, k -> factory.get());
        }
    }

    /** Runs body with this context active on the current thread, then restores the previous one. */
    public <R> R call(Supplier<R> body) {
        TnEncodeContext prev = ACTIVE.get();
        ACTIVE.set(this);
        try {
            return body.get();
        } finally {
            if (prev == null) ACTIVE.remove();
            else ACTIVE.set(prev);
        }
    }
}
