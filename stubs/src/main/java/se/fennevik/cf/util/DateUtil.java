// Stand-in for the maker's library (se.fennevik.cf.util), written from the project's call sites.
package se.fennevik.cf.util;

import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /** Milliseconds as a timestamp text fit for file names. */
    public static String toTimestampString(long millis) {
        return DateFormatProvider.getTimeStampFormat().format(new Date(millis));
    }
}
