package se.fennevik.tradingclient.common.loggingtools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record for the development log: time, level, thread, logger and message, followed
 * by the stack trace of a thrown exception.
 */
public class NGNDevelopmentLogFormatter extends Formatter {

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public synchronized String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(timeFormat.format(new Date(record.getMillis()))).append(' ')
                .append(record.getLevel()).append(" [").append(record.getThreadID()).append("] ")
                .append(record.getLoggerName()).append(" - ").append(formatMessage(record))
                .append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        return sb.toString();
    }
}
