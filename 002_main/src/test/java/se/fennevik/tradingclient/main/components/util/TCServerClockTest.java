/*
 * Drives the status-bar clock through the logged-in exchange fixture by shifting the shared
 * ServerTime an hour ahead, then 20 s ahead, then logging out the private channel, polling the
 * clock label after each step. The finally block puts the server time back and logs in again, so
 * later tests find the fixture connected.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

import se.fennevik.cf.fms.service.ServerTime;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * Status bar clock: server time while the private channel is connected, local time
 * otherwise, red while the server clock is further off than allowed (30 s by default).
 */
public class TCServerClockTest {

    @Test
    public void serverOrLocalTimeRedBeyondAllowedDifference() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        // The clock text and colour live on the first child of the status-line panel.
        JLabel clock = (JLabel) ((JPanel) new TCServerClock().getStatusLineElement()).getComponent(0);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        hhmm.setTimeZone(SettingsUtil.getServerTimeZone());
        ServerTime t = s.getServerTime();
        try {
            // One hour ahead exceeds the allowed difference, so the label turns red and shows the
            // shifted time formatted in the server time zone.
            t.update(System.currentTimeMillis() + 3600 * 1000);
            ExchangeFixture.await("the red server time", () -> Color.RED.equals(clock.getForeground()) && clock.getText().startsWith(
                    "Elasticia time: " + hhmm.format(new Date(System.currentTimeMillis() + 3600 * 1000))));

            // A 20 s offset is inside the 30 s default, so the colour returns to black.
            t.update(System.currentTimeMillis() + 20 * 1000);
            ExchangeFixture.await("a server time within the allowed difference", () -> Color.BLACK.equals(clock.getForeground()));

            s.getPrivateChannel().requestLogout();
            ExchangeFixture.await("the local time", () -> clock.getText().startsWith("Local time: "));
        } finally {
            t.update(System.currentTimeMillis());
            ExchangeFixture.loggedIn();
            ExchangeFixture.await("the private login", () -> s.getGlobalChannel().isSynchronized(false));
        }
    }
}
