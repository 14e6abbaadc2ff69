// Stand-in for Minecraft's net.minecraft.Util (not served by any registry).
package net.minecraft;

import java.util.function.LongSupplier;

public final class Util {
    /** Nanosecond clock behind getMillis; a test may replace it to move time on. */
    public static LongSupplier timeSource = System::nanoTime;

    private Util() {
    }

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return timeSource.getAsLong();
    }
}
