/*
 * Installs an ExceptionNotifierLoggerHandler on the root logger, then logs a warning and a severe
 * record while watching the BalloonErrorNotifier from the default Lookup. The status bar's
 * close-all button empties the balloons before and after. The handler is removed in the finally
 * block so later tests are not affected.
 */
package se.fennevik.tradingclient.main;

import static org.junit.Assert.assertTrue;

import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.util.BalloonErrorNotifier;
import se.fennevik.tradingclient.main.components.util.CloseNotificationsButton;

/**
 * Error balloons: every SEVERE record reaching the root logger becomes a notification;
 * the status bar's "Close All" removes them.
 */
public class ExceptionNotifierLoggerHandlerTest {

    @Test
    public void severeRecordsBecomeBalloonsUntilCloseAll() throws Exception {
        BalloonErrorNotifier balloons = Lookup.getDefault().lookup(BalloonErrorNotifier.class);
        // The button is the first child of the panel that the status line element returns.
        JButton closeAll = (JButton) ((JPanel) new CloseNotificationsButton().getStatusLineElement()).getComponent(0);
        Logger root = Logger.getLogger("");
        ExceptionNotifierLoggerHandler handler = new ExceptionNotifierLoggerHandler();
        root.addHandler(handler);
        try {
            // Clears, on the event thread, any balloons left by earlier tests.
            SwingUtilities.invokeAndWait(closeAll::doClick);
            Logger.getLogger("se.fennevik.test").warning("only a warning");
            // Lets event-thread work queued by the warning finish, so the empty check below is not
            // made too early.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(balloons.isNotificationsEmpty());

            // shown once the window system reports the GUI ready (buffered until then)
            Logger.getLogger("se.fennevik.test").severe("Failed to connect");
            ExchangeFixture.await("the balloon", () -> !balloons.isNotificationsEmpty());
            SwingUtilities.invokeAndWait(closeAll::doClick);
            assertTrue(balloons.isNotificationsEmpty());
        } finally {
            root.removeHandler(handler);
        }
    }
}
