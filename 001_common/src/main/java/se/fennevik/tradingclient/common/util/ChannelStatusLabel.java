/*
 * Shows the state of one communication channel as an icon, with the channel ID as text and the
 * channel's full status lines as a tooltip. When added to a component hierarchy, the label finds
 * the channel through NGMConnectionService and registers itself as its ChannelListener. It
 * deregisters in removeNotify or dispose. Steady states use FixedStatusConfig and passing events
 * use BlinkStatusConfig. Channel callbacks hand these to the inherited setStatus, some as a steady
 * state followed by a blink event, with getFixedStatus deriving the steady icon from the channel's
 * current state.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.ChannelState;
import se.fennevik.cf.scs.NGMConnectionService;

public class ChannelStatusLabel extends StatusLabel implements ChannelListener {

    /**
     * Channel listened to; it is non-null only while attached, and every status query depends on
     * it.
     */
    Channel myChannel;
    String channelID;
    protected boolean channelIDVisible = true;

    public boolean isChannelIDVisible() {
        return channelIDVisible;
    }

    public void setChannelIDVisible(boolean channelIDVisible) {
        this.channelIDVisible = channelIDVisible;
        // Switching visibility back on restores the stored ID, so the text comes from channelID
        // rather than from whatever was shown before.
        if (channelIDVisible) {
            setText(channelID);
        } else {
            setText("");
        }
    }
    private final static StatusLabel.Config READY_CONFIG = new FixedStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/on_16x16.png", false));
    private final static StatusLabel.Config DISCONNECTED_CONFIG =
            new FixedStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/off_16x16.png", false));
    private final static StatusLabel.Config CONNECTING_CONFIG =
            new FixedStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/wait_16x16.png", false));
    /**
     * Loading blinks the wait icon with a count of 100 and reports itself as continuous, unlike
     * every other blink config here.
     */
    private final static StatusLabel.Config LOADING_CONFIG =
            new BlinkStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/wait_16x16.png", false), 100) {

                @Override
                public boolean isContinious() {
                    return true;
                }
            };
    public final static StatusLabel.Config READY_NO_SYNC = new FixedStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/no_sync_16x16.png", false));
    /**
     * The event configs differ by icon and blink count: 2 for ready, 3 for connect failure, 2 for
     * sync failure, 1 for sync success and 2 for received data.
     */
    public final static StatusLabel.Config READY_EVENT = new BlinkStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/on_16x16.png", false), 2);
    public final static StatusLabel.Config CONNECT_FAILED = new BlinkStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/off_16x16.png", false), 3);
    public static final Config SYNC_FAILED_EVENT = new BlinkStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/no_sync_16x16.png", false), 2);
    public static final Config SYNC_SUCESS_EVENT = new BlinkStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/on_16x16.png", false), 1);
    public static final Config GOT_DATA_EVENT = new BlinkStatusConfig(ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/main/resources/wait_16x16.png", false), 2);

    public ChannelStatusLabel(String channelID) {
        setChannelID(channelID);
        setText(channelID);
        // Any non-null tooltip text registers the label with Swing's tooltip manager, so that
        // getToolTipText(MouseEvent) below is asked for the real text.
        setToolTipText("dummy");
    }

    public ChannelStatusLabel() {
        setToolTipText("dummy");
    }

    public void setChannelID(String id) {
        // Setting the same ID again keeps the current channel registration; a null id throws
        // NullPointerException here.
        if (id.equals(channelID)) //do nothing
        {
            return;
        }
        // The old channel is dropped before the ID changes, so the label never stays registered on
        // a channel it no longer shows.
        if (myChannel != null) {
            dispose();
        }
        channelID = id;
        if (channelIDVisible) {
            setText(channelID);
        }
        // Only a label already in a hierarchy reconnects here; an unparented label connects later
        // in addNotify. An ID unknown to the service throws, leaving the label unregistered.
        if (getParent() != null) {
            NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
            if (service != null) {
                dispose();
                myChannel = service.getChannel(channelID);
                if (myChannel == null) {
                    throw new IllegalArgumentException(id + " is not a valid channel id");
                }
                if (myChannel != null) {
                    myChannel.addChannelListener(this);
                    setStatus(getFixedStatus());
                }
            }
        }
    }

    public String getChannelID() {
        return channelID;
    }

    public void dispose() {
        if (myChannel != null) {
            myChannel.removeChannelListener(this);
            myChannel = null;
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // With no service, or no channel for the ID, the label stays without a channel and its
        // tooltip reads "No Channel".
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (service != null) {
            myChannel = service.getChannel(channelID);
            if (myChannel != null) {
                myChannel.addChannelListener(this);
                setStatus(getFixedStatus());
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Deregistering on removal keeps the channel from holding on to a label that is no longer
        // shown.
        dispose();
    }

    /**
     * Must only be called while myChannel is set. A disconnected state is checked first. A
     * completed channel gives the on icon when synchronized and the no-sync icon otherwise. Every
     * other state gives the continuous loading config.
     */
    private Config getFixedStatus() {
        ChannelState state = myChannel.getState();
        if (state.isDisconnected()) {
            return DISCONNECTED_CONFIG;
        } else if (state.isCompleted()) {
            if (state.isSynchronized()) {
                return READY_CONFIG;
            } else {
                return READY_NO_SYNC;
            }
        } else {
            return LOADING_CONFIG;
        }
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        if (myChannel != null) {
            // Each status line becomes one HTML line, so ["a","b"] renders as
            // "<html>a<br>b<br></html>"; ten characters per line is only the builder's initial
            // size.
            String[] lines = myChannel.getFullStatus();
            StringBuilder sb = new StringBuilder(lines.length * 10);
            sb.append("<html>");
            for (String s : lines) {
                sb.append(s).append("<br>");
            }
            sb.append("</html>");
            return sb.toString();
        } else {
            return "No Channel";
        }
    }

    @Override
    public String toString() {
        return "ChannelStatusLabel " + channelID;
    }

    @Override
    public void channelReady(Channel channel) {
        // The steady state read from the channel is set first and the two-blink ready event after
        // it, the same order the failure callbacks use.
        Config fixed = getFixedStatus();
        setStatus(fixed);
        setStatus(READY_EVENT);
    }

    @Override
    public final void connectFailed(Channel channel, ConnectFailedReason reason) {
        // A failed connect sets the off icon as steady state and then blinks it three times;
        // disconnected does the same.
        setStatus(DISCONNECTED_CONFIG);
        setStatus(CONNECT_FAILED);
    }

    @Override
    public void connecting(Channel channel) {
        setStatus(CONNECTING_CONFIG);
    }

    @Override
    public void disconnected(Channel channel, String verboseReason, DisconnectReason dr) {

        setStatus(DISCONNECTED_CONFIG);
        setStatus(CONNECT_FAILED);

    }

    @Override
    public void loggedIn(Channel channel) {
        // After login the label shows continuous loading until channelReady replaces it.
        setStatus(LOADING_CONFIG);
    }

    @Override
    public void synchronizationFromServerFailed(Channel channel, String failReason) {
        setStatus(SYNC_FAILED_EVENT);
    }

    @Override
    public final void synchronizationFromServerSucess(Channel channel) {
        setStatus(SYNC_SUCESS_EVENT);
    }

    @Override
    public void synchronizingFromServer(Channel channel) {
    }

    @Override
    public final void dataReceived(Channel channel, String verbose, MarketModelWrap wrap) {
    }

    @Override
    public final void childChannelStateChanged(Channel chnl) {
    }

    @Override
    public void modelCleared(Channel channel) {
        // A cleared model reuses the sync-failed blink event.
        setStatus(SYNC_FAILED_EVENT);
    }

    /**
     * Steady config: zero blinks, not continuous, and fixed.
     */
    private static class FixedStatusConfig implements StatusLabel.Config {

        final ImageIcon icon;

        FixedStatusConfig(ImageIcon icon) {
            this.icon = icon;
        }

        @Override
        public int blinks() {
            return 0;
        }

        @Override
        public ImageIcon getIcon() {
            return icon;
        }

        @Override
        public boolean isContinious() {
            return false;
        }

        @Override
        public boolean isFixed() {
            return true;
        }
    }

    /**
     * Event config that blinks its icon the given number of times and is neither fixed nor
     * continuous unless overridden.
     */
    private static class BlinkStatusConfig implements StatusLabel.Config {

        final ImageIcon icon;
        final int blink;

        BlinkStatusConfig(ImageIcon icon, int blink) {
            this.icon = icon;
            this.blink = blink;
        }

        @Override
        public int blinks() {
            return blink;
        }

        @Override
        public ImageIcon getIcon() {
            return icon;
        }

        @Override
        public boolean isContinious() {
            return false;
        }

        @Override
        public boolean isFixed() {
            return false;
        }
    }
}
