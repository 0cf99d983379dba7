/*
 * Formats timestamps for display, choosing the pattern by whether the date falls today, earlier
 * this year, or in another year, and caches each result by timestamp. ResetCache replaces the
 * cache: the static initializer runs it once, and it then reschedules itself on a RequestProcessor
 * task shortly after each midnight, so that "today" is recomputed. Each reset also marks the whole
 * main window dirty so that visible dates are repainted in the new format.
 */
package se.fennevik.tradingclient.common.editors;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.util.DateFormatProvider;
import se.fennevik.tradingclient.common.TCUtilities;

public abstract class DateDisplayCache {
    private static final DateFormat today = new SimpleDateFormat("HH:mm:ss.S");
    private static final DateFormat thisYear = new SimpleDateFormat("HH:mm:ss MMM dd");
    private static final DateFormat any = new SimpleDateFormat("HH:mm:ss MMM dd,yyyy");

    /**
     * The current day's cache, replaced as a whole on each reset rather than cleared.
     */
    private static Today myCache;
    private static final Logger log = LoggerFactory.getLogger(DateDisplayCache.class.getName());
    final static RequestProcessor.Task CLEANER;

    static {
        ResetCache task = new ResetCache();
        // CLEANER must exist before run() is called, because run schedules it.
        CLEANER = RequestProcessor.getDefault().create(task);
        task.run();
    }

    static class ResetCache implements Runnable {
        public void run() {
            log.trace("Reseting Date Cache");
            myCache = new Today();

            //get time to midnight
            long now = System.currentTimeMillis();
            // Target is 23:59:59 today with the current milliseconds kept; at 22:00:00.000 the gap
            // is 7,199,000 ms, and adding 120,000 reschedules at about 00:01:59 the next day, a
            // delay small enough for the int cast.
            Calendar midnight = Calendar.getInstance();
            midnight.setTimeInMillis(now);
            midnight.set(Calendar.HOUR_OF_DAY, 23);
            midnight.set(Calendar.MINUTE, 59);
            midnight.set(Calendar.SECOND, 59);
            long timeToMidnight = midnight.getTimeInMillis()-now;
            log.trace("{} hours left to midnight", timeToMidnight / 1000 / 3600);
            timeToMidnight = timeToMidnight + 120000;//add two minutes, just to be certain that day has really changed!

            CLEANER.schedule((int) timeToMidnight);

            if(!firstTime) {
                TCUtilities.showStatusMsg("Midnight cleared date cache");
            } else {
                firstTime = false;
            }

            //repaint main window after a midnight
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    try {
                        Frame f = WindowManager.getDefault().getMainWindow();

                        // Marks the entire frame as dirty, so the next paint redraws every visible
                        // date.
                        RepaintManager.currentManager((JComponent) null).addDirtyRegion(f, 0, 0, f.getWidth(), f.getHeight());
                    } catch(Exception e) {
                        log.warn("Exception refreshing main window", e);
                    }
                }
            });
        }
    }

    private static boolean firstTime = true;

    public static String format(Long timeStamp) {
        // Null and 0 hit the pre-seeded empty-string entries; any other timestamp is formatted
        // once and reused until the next reset.
        String s = myCache.get(timeStamp);
        if(s != null) {
            return s;
        }

        String formatted;
        Date date = new Date(timeStamp.longValue());
        
        if(myCache.isToday(date)) {
            formatted = DateFormatProvider.getTodayFormatExtended().format(date);
        } else if(myCache.isThisYear(date)) {
            formatted = DateFormatProvider.getThisYearFormat().format(date);
        } else {
            formatted = DateFormatProvider.getAnyFormat().format(date);
        }
        myCache.put(timeStamp, formatted);
        return formatted;
    }

    public static Date parse(String date) throws ParseException {
        // Parsing always uses the fixed full pattern, independent of the DateFormatProvider
        // formats used for output.
        return any.parse(date);
    }

    private static class Today {
        final Calendar cal = Calendar.getInstance();
        /**
         * Snapshot of the current time taken when Today is built, which happens at each reset.
         */
        final Calendar today = Calendar.getInstance();
        final HashMap<Long, String> cache = new HashMap<Long, String>(50);
        {
            cache.put(null, "");
            cache.put(0L,"");
        }

        final String get(Long key) {
            return cache.get(key);
        }

        final void put(Long key, String val) {
            cache.put(key, val);
        }

        private boolean isToday(Date date) {
            // isThisYear also loads the date into cal, and the day-of-year read below depends on
            // that side effect.
            if(!isThisYear(date)) {
                return false;
            }

            int dateDayInYear = cal.get(Calendar.DAY_OF_YEAR);
            int todaysDayInYear = today.get(Calendar.DAY_OF_YEAR);

            return dateDayInYear == todaysDayInYear;
        }

        private boolean isThisYear(Date date) {
            cal.setTime(date);
            int dateYear = cal.get(Calendar.YEAR);
            int todaysYear = today.get(Calendar.YEAR);
            return dateYear == todaysYear;
        }
    }
}
