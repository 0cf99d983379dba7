/*
 * Shows a status-bar clock that a Swing Timer redraws once a second, using server time when it is
 * initialized and local time otherwise. The time is formatted in a server time zone read from
 * settings, and a preference listener reapplies that zone when it changes. The text turns red
 * while the server offset exceeds the allowed difference from settings. An inner panel listens to
 * the private channel and sets a flag on login, so the next tick shows a one-time warning when the
 * offset is too large; failed connects and disconnects clear the flag.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.NbBundle;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.ServerTime;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

public class TCServerClock implements StatusLineElementProvider {

    /**
     * Default allowed time diffrence between server and client, 30s
     */
    public static final long ALLOWED_TIME_DIFFERENCE = 30 * 1000;
    private JPanel clockPanel;
    private JLabel clockText;
    private JLabel timeZoneFlag;
    private Timer refreshTimer;
    /**
     * Replaced on each time-zone change, while updateTime only resets its instant, so the fields
     * read from it are in the selected zone.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Flag indicating weither server offset should be calculated.
     * It is calculated only on login on private channel.
     */
    private boolean checkServerOffset = false;

    public TCServerClock() {

        clockPanel = new ServerClockPanel();
        clockPanel.setLayout(new BoxLayout(clockPanel, BoxLayout.X_AXIS));
        clockPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        clockText = new JLabel();
        clockText.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
        timeZoneFlag = new JLabel();
        timeZoneFlag.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        clockPanel.add(clockText);
        clockPanel.add(timeZoneFlag);

        // Applied before the timer starts, so the first tick already uses the configured zone.
        changeTimeZone(SettingsUtil.getServerTimeZone());

        // A Swing Timer fires on the event dispatch thread, so updateTime can set label text
        // directly.
        refreshTimer = new Timer(1000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateTime();
            }
        });
        refreshTimer.start();

        SettingsUtil.getChannelPref().addPreferenceChangeListener(
                new PreferenceChangeListener() {

                    public void preferenceChange(PreferenceChangeEvent evt) {
                        // Only the time-zone key reapplies the zone; other channel preference
                        // changes are ignored.
                        if ("scs.sever.time.zone".equals(evt.getKey())) {
                            changeTimeZone(SettingsUtil.getServerTimeZone());
                        }
                    }
                });
    }

    private void changeTimeZone(TimeZone selectedTimeZone) {
        // The settings zone is mapped through TimeZoneItem to the zone actually used and to the
        // flag icon shown beside the time.
        TimeZoneItem selectedTimeZoneItem = TimeZoneItem.getItem(selectedTimeZone.getID());
        TimeZone tz = TimeZone.getTimeZone(selectedTimeZoneItem.getTimeZoneId());
        calendar = Calendar.getInstance(tz);
        timeZoneFlag.setIcon(selectedTimeZoneItem.getIcon());
        clockPanel.setToolTipText(createToolTipText(tz));
    }

    private void updateTime() {
        Color timeColor = Color.BLACK;
        ServerTime serverTime = TCUtilities.getServerTime();
        // Falls back to the client clock when there is no server time or it is not initialized,
        // and the text then stays black.
        if (serverTime == null || !serverTime.isInitialized()) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTimeInMillis(serverTime.currentTime());
            // Runs the one-time login check before the colour check.
            checkServerOffset(serverTime);
            if (!allowedTimeDifference(serverTime)) {
                timeColor = Color.RED;
            }
        }
        PrivateChannel privateChannel = TCUtilities.getPrivateChannel();
        // The label text follows the private channel's connection state, whichever clock supplied
        // the time.
        if (privateChannel != null && privateChannel.isConnected()) {
            clockText.setText("Elasticia time: " + formatTime(calendar));
        } else {
            clockText.setText("Local time: " + formatTime(calendar));
        }
        clockText.setForeground(timeColor);
    }

    public Component getStatusLineElement() {
        return clockPanel;
    }

    private void checkServerOffset(ServerTime serverTime) {
        // Works once per login: the flag is cleared before the check, so at most one warning
        // follows each login.
        if (checkServerOffset && serverTime.isInitialized()) {
            checkServerOffset = false;
            if (!allowedTimeDifference(serverTime)) {
                TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
                // Both calendars use UTC; local keeps the client time at which it was created,
                // while server is set to server time.
                Calendar local = Calendar.getInstance(utcTimeZone);
                Calendar server = Calendar.getInstance(utcTimeZone);
                server.setTimeInMillis(serverTime.currentTime());
                String difference = formatDifference(Math.abs(serverTime.currentTimeOffset()));
                String errMessage = NbBundle.getMessage(TCServerClock.class, "TCServerClock.invalid.time.err", difference, formatTime(local), formatTime(server));
                MessageUtil.showWarning(errMessage);
            }
        }
    }

    private boolean allowedTimeDifference(ServerTime serverTime) {
        // Compares the absolute offset, so a server ahead or behind by the same amount is treated
        // alike.
        int offset = (int) Math.abs(serverTime.currentTimeOffset());
        return offset <= SettingsUtil.getAllowedServerTimeDifference();
    }

    private static String formatTime(Calendar c) {
        // Gives 24-hour HH:mm:ss in the calendar's zone, e.g. 09:05:03.
        return String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private static String formatDifference(long diffInMiliseconds) {
        final long HOUR_SECONDS = 60 * 60;
        final long MINUTE_SECONDS = 60;

        // Example: 3725500 ms is 3725 s, which gives 1 hour, 2 minutes (125 / 60) and 5 seconds,
        // shown as "1 hour and 2 minutes and 5 seconds".
        long difference = diffInMiliseconds / 1000;
        long hours = difference / HOUR_SECONDS;
        long minutes = (difference % HOUR_SECONDS) / MINUTE_SECONDS;
        long seconds = difference % MINUTE_SECONDS;

        StringBuilder buffer = new StringBuilder();
        appendTime(hours, buffer, "hour", false);
        appendTime(minutes, buffer, "minute", false);
        appendTime(seconds, buffer, "second", false);
        // Below one second every part is zero, so the raw milliseconds are shown, e.g. 450 gives
        // "450 miliseconds" and 0 gives "0 milisecond".
        if (buffer.length() == 0) {
            appendTime(diffInMiliseconds, buffer, "milisecond", true);
        }
        return buffer.toString();
    }

    private static void appendTime(long time, StringBuilder buffer, String name, boolean alwaysAdd) {
        // Zero parts are skipped unless alwaysAdd is set, " and " joins the parts, and the unit is
        // plural only above 1.
        if (alwaysAdd || time > 0) {
            if (buffer.length() > 0) {
                buffer.append(" and ");
            }
            buffer.append(time).append(' ').append(name);
            if (time > 1) {
                buffer.append('s');
            }
        }
    }

    private String createToolTipText(TimeZone tz) {
        return NbBundle.getMessage(TCServerClock.class, "TCServerClock.tooltip.text", tz.getID());
    }

    /**
     * Panel which registers for private channel state changed event to
     * notify to check server - client time offset on display.
     */
    private class ServerClockPanel extends JPanel implements ChannelListener {

        /**
         * Registers on the private channel when the panel becomes displayable; if no channel
         * exists at that moment, no listener is added and the login warning cannot trigger.
         */
        public void addNotify() {
            super.addNotify();
            PrivateChannel pc = TCUtilities.getPrivateChannel();
            if (pc != null) {
                pc.addChannelListener(this);
            }
        }

        public void connecting(Channel channel) {
        }

        public void loggedIn(Channel channel) {
            // The next timer tick then runs the offset check in checkServerOffset.
            checkServerOffset = true;
        }

        public void connectFailed(Channel channel, ConnectFailedReason reason) {
            // A failed connect cancels any pending offset check.
            checkServerOffset = false;
        }

        public void disconnected(Channel channel, String message, DisconnectReason reason) {
            // A disconnect cancels any pending offset check, so the warning only follows a
            // completed login.
            checkServerOffset = false;
        }

        public void synchronizingFromServer(Channel channel) {
        }

        public void synchronizationFromServerSucess(Channel channel) {
        }

        public void synchronizationFromServerFailed(Channel channel, String reason) {
        }

        public void dataReceived(Channel channel, String messageName, MarketModelWrap data) {
        }

        public void channelReady(Channel channel) {
        }

        public void modelCleared(Channel channel) {
        }

        public void childChannelStateChanged(Channel child) {
        }
    }
}
