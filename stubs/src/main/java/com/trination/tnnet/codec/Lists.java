// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

import java.util.ArrayList;
import java.util.List;

/** Count-prefixed lists of strings and of ZigZag varint longs. */
public final class Lists {
    private Lists() {}

    public static void writeStrs(TnWriter w, List<String> list, int maxCount, int maxLen) {
        w.varInt(count(list, maxCount));
        for (String s : list) w.str(s, maxLen);
    }

    public static List<String> readStrs(TnReader r, int maxCount, int maxLen) {
        int n = r.varInt(0, maxCount);
        List<String> out = new ArrayList<>(Math.min(n, 256));
        for (int i = 0; i < n; i++) out.add(r.str(maxLen));
        return List.copyOf(out);
    }

    public static void writeVLongs(TnWriter w, List<Long> list, int maxCount) {
        w.varInt(count(list, maxCount));
        for (Long v : list) {
            if (v == null) throw new TnReject("null element");
            w.zigLong(v);
        }
    }

    public static List<Long> readVLongs(TnReader r, int maxCount) {
        int n = r.varInt(0, maxCount);
        List<Long> out = new ArrayList<>(Math.min(n, 256));
        for (int i = 0; i < n; i++) out.add(r.zigLong());
        return List.copyOf(out);
    }

    static int count(List<?> list, int max) {
        if (list == null) throw new TnReject("null list");
        if (list.size() > max) throw new TnReject("list over " + max + " elements");
        return list.size();
    }
}
