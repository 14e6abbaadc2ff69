// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.delta;

import java.util.List;

/** Line-based delta state; RowStream reads frames through it. */
public final class LineDelta {
    private LineDelta() {}

    /** The current lines of one text stream; null until a plain frame arrives or after a failed delta. */
    public static final class Receiver {
        List<String> lines;

        public Receiver() {}
    }
}
