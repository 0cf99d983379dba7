/*
 * Static helpers for deciding whether text is numeric, parsing grouped whole numbers and date
 * strings, and building date and time text for the current moment. The date formats all come from
 * DateFormatProvider. parseDateString tries a full date, then a date without a year, then a time
 * only. The partial forms are completed with text built from the current date before being parsed
 * again.
 */
package se.fennevik.tradingclient.common.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

import se.fennevik.cf.util.DateFormatProvider;

public class Util {
    /**
     * One ParsePosition shared by every parseDateString call; its index is reset to 0 before each
     * attempt.
     */
    private final static ParsePosition parsePosition = new ParsePosition(0);    

    /**
     * Checks in order: integer, then decimal, then any date form that parseDateString accepts. For
     * example, "12.5" fails as an integer but passes as a double, so date text also counts as a
     * number here.
     */
    public static boolean isStringANumber(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            try {
                Double.parseDouble(text);
                return true;
            } catch (NumberFormatException e1) {
                try {
                    parseDateString(text);
                    return true;
                } catch (ParseException e2) {
                    return false;
                }
            }
        }
    }

    /**
     * Reads a whole number grouped as NumberFormat.getIntegerInstance() formats it, such as
     * "1,000"; other text gives a ParseException.
     */
    public static Number parseGroupedNumber(String text) throws ParseException {
        ParsePosition pos = new ParsePosition(0);
        Number n = NumberFormat.getIntegerInstance().parse(text, pos);
        // Throws unless the whole text was read. For example, "1,000abc" parses to 1000 with the
        // index at 5, not 8, so it throws with offset 5.
        if (n == null || pos.getIndex() != text.length())
            throw new ParseException(text, pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
        return n;
    }

    public static Long parseDateString(String text) throws ParseException {
        DateFormat any = DateFormatProvider.getAnyFormat();
        Date date;
        // Try with any format
        parsePosition.setIndex(0);
        date = DateFormatProvider.getAnyFormat().parse(text, parsePosition);
        if (date != null) {
            return date.getTime();
        } else {
            // Try without a year
            parsePosition.setIndex(0);
            date = DateFormatProvider.getThisYearFormat().parse(text, parsePosition);
            if (date != null) {
                // The year-less match is not returned directly: the current year text is appended
                // and the result is reparsed with the full format.
                return any.parse(text + getCurrentYear()).getTime();
            } else {
                // Try with only a time
                parsePosition.setIndex(0);
                date = DateFormatProvider.getTodayFormat().parse(text, parsePosition);
                if (date != null) {
                    // A time-only match gets the current date and year appended and is reparsed
                    // the same way, giving that time today.
                    return any.parse(text + getCurrentDateAndYear()).getTime();
                } else
                    throw new ParseException("Unparsable date string; " + text, 0);
            }
        }
    }

    public static String getCurrentYear() {
        return DateFormatProvider.getYearFormat().format(new Date(System.currentTimeMillis()));
    }
    
    public static String getCurrentDateAndYear() {
        return DateFormatProvider.getDateAndYearFormat().format(new Date(System.currentTimeMillis()));
    }
    
    public static String getCurrentTimeAndDate() {
        return DateFormatProvider.getThisYearFormat().format(new Date(System.currentTimeMillis()));
    }

    public static String getTodayMidnight() {
        String day = DateFormatProvider.getDateAndYearFormat().format(new Date(System.currentTimeMillis()));
        // The result has the same time-then-date order that parseDateString builds for a time-only
        // string, so it can be parsed back as today's midnight.
        return "00:00:00" + day;
    }    
}
