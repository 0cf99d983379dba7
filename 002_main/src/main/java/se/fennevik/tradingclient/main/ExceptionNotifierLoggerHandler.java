package se.fennevik.tradingclient.main;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.util.BalloonErrorNotifier;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * Log handler on the root logger that turns every SEVERE record into an error balloon. The
 * balloon shows the record's message (or its exception when the message is empty); pressing it
 * shows the whole formatted record with its stack trace and offers the messages.log path.
 */
public class ExceptionNotifierLoggerHandler extends Handler {

    public ExceptionNotifierLoggerHandler() {
        setLevel(Level.SEVERE);
        setFormatter(new SimpleFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        // Without a registered notifier the record is left to the other handlers.
        BalloonErrorNotifier notifier = Lookup.getDefault().lookup(BalloonErrorNotifier.class);
        if (notifier == null) {
            return;
        }
        String shortMessage = getFormatter().formatMessage(record);
        if ((shortMessage == null || shortMessage.isEmpty()) && record.getThrown() != null) {
            shortMessage = record.getThrown().toString();
        }
        notifier.showError(NbBundle.getMessage(ExceptionNotifierLoggerHandler.class, "ExceptionNotifierLoggerHandler.title"),
                getFormatter().format(record), shortMessage,
                SettingsUtil.getDefaultLogDirectory() + File.separator + "messages.log");
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
