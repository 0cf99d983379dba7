// Stand-in for the maker's connection library (se.fennevik.cf.scs.adaptors), written from the project's call sites.
package se.fennevik.cf.scs.adaptors;

import javax.swing.SwingUtilities;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;

/** Passes every ChannelListener callback to its delegate on the Swing event thread. */
public class CLSwingAdapter extends ChannelListenerAdapter {

    private final ChannelListener d;

    public CLSwingAdapter(ChannelListener delegate) {
        this.d = delegate;
    }

    /** Runs r on the Swing event thread: now when already on it, else later. */
    static void edt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    @Override
    public void connecting(Channel c) {
        edt(() -> d.connecting(c));
    }

    @Override
    public void connectFailed(Channel c, ConnectFailedReason reason) {
        edt(() -> d.connectFailed(c, reason));
    }

    @Override
    public void loggedIn(Channel c) {
        edt(() -> d.loggedIn(c));
    }

    @Override
    public void synchronizingFromServer(Channel c) {
        edt(() -> d.synchronizingFromServer(c));
    }

    @Override
    public void synchronizationFromServerSucess(Channel c) {
        edt(() -> d.synchronizationFromServerSucess(c));
    }

    @Override
    public void synchronizationFromServerFailed(Channel c, String failReason) {
        edt(() -> d.synchronizationFromServerFailed(c, failReason));
    }

    @Override
    public void channelReady(Channel c) {
        edt(() -> d.channelReady(c));
    }

    @Override
    public void dataReceived(Channel c, String verbose, MarketModelWrap wrap) {
        edt(() -> d.dataReceived(c, verbose, wrap));
    }

    @Override
    public void disconnected(Channel c, String verboseReason, DisconnectReason reason) {
        edt(() -> d.disconnected(c, verboseReason, reason));
    }

    @Override
    public void modelCleared(Channel c) {
        edt(() -> d.modelCleared(c));
    }

    @Override
    public void childChannelStateChanged(Channel c) {
        edt(() -> d.childChannelStateChanged(c));
    }

    @Override
    public String toString() {
        return "CLSwingAdapter[" + d + "]";
    }
}
