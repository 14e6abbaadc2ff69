// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

import java.util.ArrayList;
import java.util.List;

/** Count-prefixed lists of codec values, order kept. */
public final class Mc {
    private Mc() {}

    public static <T> void list(TnWriter w, List<T> list, int max, TnCodec<T> codec) {
        w.varInt(Lists.count(list, max));
        for (T v : list) {
            if (v == null) throw new TnReject("null element");
            codec.write(w, v);
        }
    }

    public static <T> List<T> list(TnReader r, int max, TnCodec<T> codec) {
        int n = r.varInt(0, max);
        List<T> out = new ArrayList<>(Math.min(n, 256));
        for (int i = 0; i < n; i++) out.add(codec.read(r));
        return List.copyOf(out);
    }
}
