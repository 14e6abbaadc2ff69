// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

/** A value or buffer the wire format refuses: a cap passed, bytes missing or trailing, a bad value. */
public class TnReject extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TnReject(String message) {
        super(message);
    }
}
