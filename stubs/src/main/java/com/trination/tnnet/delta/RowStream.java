// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.delta;

import com.trination.tnnet.codec.Rows;
import com.trination.tnnet.codec.TnReader;
import com.trination.tnnet.codec.TnReject;
import com.trination.tnnet.codec.TnWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text as a stream of lines, in two frame forms (u8 kind first):
 * 0 plain: Rows text (varint row count, each row a string) — replaces the receiver's lines;
 * 1 delta: zigInt base hash (String.hashCode of the base lines joined with '\n'), varint new line
 *   count, varint k, k x (varint index, line string). Lines past the new count are dropped, the
 *   changed lines replace or add lines. A delta whose base the receiver does not hold, or that
 *   leaves a line unset, calls onResync and gives null. Limits apply to the result in both forms.
 */
public final class RowStream {
    private RowStream() {}

    public static void writePlainText(TnWriter w, String text, Rows.Limits lim) {
        w.u8(0);
        Rows.writeText(w, text, lim);
    }

    /** Reads one frame and returns the full current lines, or null (after onResync) for a delta that can't apply. */
    public static List<String> read(TnReader r, LineDelta.Receiver rcv, Rows.Limits lim, Runnable onResync) {
        int kind = r.u8();
        if (kind == 0) {
            List<String> lines = List.copyOf(Arrays.asList(Rows.readText(r, lim).split("\n", -1)));
            synchronized (rcv) {
                rcv.lines = lines;
            }
            return lines;
        }
        if (kind != 1) throw new TnReject("unknown row frame " + kind);
        int baseHash = r.zigInt();
        int count = r.varInt(1, lim.maxRows());
        int k = r.varInt(0, count);
        int[] at = new int[k];
        String[] text = new String[k];
        for (int i = 0; i < k; i++) {
            at[i] = r.varInt(0, count - 1);
            text[i] = r.str(lim.maxChars());
        }
        List<String> next = null;
        synchronized (rcv) {
            if (rcv.lines != null && String.join("\n", rcv.lines).hashCode() == baseHash) {
                List<String> l = new ArrayList<>(rcv.lines.subList(0, Math.min(count, rcv.lines.size())));
                while (l.size() < count) l.add(null);
                for (int i = 0; i < k; i++) l.set(at[i], text[i]);
                if (!l.contains(null)) {
                    String joined = String.join("\n", l);
                    // Same checks as a plain frame of the resulting text.
                    if (joined.length() > lim.maxChars()) throw new TnReject("text over " + lim.maxChars() + " chars");
                    for (String line : l) {
                        if (line.indexOf('\n') >= 0) throw new TnReject("row holds a line break");
                        if (line.chars().filter(c -> c == '|').count() >= lim.maxFields())
                            throw new TnReject("row over " + lim.maxFields() + " fields");
                    }
                    next = List.copyOf(l);
                }
            }
            rcv.lines = next;
        }
        if (next == null) onResync.run();
        return next;
    }
}
