// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

import java.util.List;

/**
 * Text made of '\n'-separated rows of '|'-separated fields. On the wire: varint row count, then
 * each row as a string. Both sides refuse more than maxRows rows, more than maxFields fields in a
 * row, or more than maxChars characters in the whole text.
 */
public final class Rows {
    private Rows() {}

    public record Limits(int maxRows, int maxFields, int maxChars) {
    }

    public static void writeText(TnWriter w, String text, Limits lim) {
        if (text == null) throw new TnReject("null text");
        if (text.length() > lim.maxChars()) throw new TnReject("text over " + lim.maxChars() + " chars");
        String[] rows = text.split("\n", -1);
        if (rows.length > lim.maxRows()) throw new TnReject("text over " + lim.maxRows() + " rows");
        w.varInt(rows.length);
        for (String row : rows) w.str(checkRow(row, lim), lim.maxChars());
    }

    public static String readText(TnReader r, Limits lim) {
        int n = r.varInt(1, lim.maxRows());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append('\n');
            sb.append(checkRow(r.str(lim.maxChars()), lim));
            if (sb.length() > lim.maxChars()) throw new TnReject("text over " + lim.maxChars() + " chars");
        }
        return sb.toString();
    }

    public static String join(List<String> rows) {
        return String.join("\n", rows);
    }

    private static String checkRow(String row, Limits lim) {
        int fields = 1;
        for (int i = 0; i < row.length(); i++) if (row.charAt(i) == '|') fields++;
        if (fields > lim.maxFields()) throw new TnReject("row over " + lim.maxFields() + " fields");
        if (row.indexOf('\n') >= 0) throw new TnReject("row holds a line break");
        return row;
    }
}
