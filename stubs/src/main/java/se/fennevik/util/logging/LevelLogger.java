// Stand-in for the maker's library (se.fennevik.util.logging), written from the project's call sites.
package se.fennevik.util.logging;

import org.slf4j.Logger;

/** Logs on an slf4j logger at a level chosen at run time. */
public final class LevelLogger {

    public enum Level {
        TRACE, DEBUG, INFO, WARN, ERROR
    }

    private LevelLogger() {
    }

    public static void log(Logger log, Level level, String msg) {
        switch (level) {
            case TRACE:
                log.trace(msg);
                break;
            case DEBUG:
                log.debug(msg);
                break;
            case INFO:
                log.info(msg);
                break;
            case WARN:
                log.warn(msg);
                break;
            default:
                log.error(msg);
        }
    }
}
