// Stand-in for the maker's library (se.fennevik.cf.util), written from the project's call sites.
package se.fennevik.cf.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats of the client (a new instance per call: they are not thread safe). The layout is
 * time, then date, then year, so that a time-only or year-less text can be completed by appending
 * getDateAndYearFormat() or getYearFormat() text and parsed with getAnyFormat().
 */
public final class DateFormatProvider {

    private DateFormatProvider() {
    }

    private static DateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setLenient(false);
        return f;
    }

    /** Time, date and year. */
    public static DateFormat getAnyFormat() {
        return format("HH:mm:ss dd MMM yyyy");
    }

    /** Time and date of the current year. */
    public static DateFormat getThisYearFormat() {
        return format("HH:mm:ss dd MMM");
    }

    /** Time only. */
    public static DateFormat getTodayFormat() {
        return format("HH:mm:ss");
    }

    /** Time with milliseconds. */
    public static DateFormat getTodayFormatExtended() {
        return format("HH:mm:ss.SSS");
    }

    /** The date-and-year tail of getAnyFormat() (with its leading space). */
    public static DateFormat getDateAndYearFormat() {
        return format(" dd MMM yyyy");
    }

    /** The year tail of getAnyFormat() (with its leading space). */
    public static DateFormat getYearFormat() {
        return format(" yyyy");
    }

    /** A compact timestamp, fit for file names. */
    public static DateFormat getTimeStampFormat() {
        return format("yyyyMMdd_HHmmss");
    }
}
