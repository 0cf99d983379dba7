// Stand-in for the maker's library (se.fennevik.util), written from the project's call sites.
package se.fennevik.util;

import java.time.Instant;

public final class NativeSystemTime {

    private NativeSystemTime() {
    }

    /** Wall-clock time in microseconds since the epoch. */
    public static long getSystemTimeMicros() {
        Instant now = Instant.now();
        return now.getEpochSecond() * 1_000_000L + now.getNano() / 1000;
    }
}
