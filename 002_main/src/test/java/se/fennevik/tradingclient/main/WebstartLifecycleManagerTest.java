package se.fennevik.tradingclient.main;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Restart under Java Web Start, as far as a machine without Java Web Start allows: the
 * restart is only marked, and relaunching at close fails without the JNLP API and says so.
 */
public class WebstartLifecycleManagerTest {

    @Test
    public void webStartRestartMarkedThenRelaunchFailsWithoutJnlp() {
        List<String> errors = new ArrayList<>();
        Handler h = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getLevel() == Level.SEVERE) {
                    errors.add(r.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger log = Logger.getLogger(WebstartLifecycleManager.class.getName());
        log.addHandler(h);
        System.setProperty("javawebstart.version", "test");
        try {
            WebstartLifecycleManager m = new WebstartLifecycleManager();
            m.relaunchIfNeeded();
            assertEquals("[]", errors.toString());
            m.markForRestart();
            m.relaunchIfNeeded();
            assertEquals("[Failed to restart webstart ]", errors.toString());
        } finally {
            System.clearProperty("javawebstart.version");
            log.removeHandler(h);
        }
    }
}
