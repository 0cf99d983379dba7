// Stand-in for the maker's connection library (se.fennevik.cf.scs.adaptors), written from the project's call sites.
package se.fennevik.cf.scs.adaptors;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;

/** ChannelListener doing nothing, for subclassing. */
public class ChannelListenerAdapter implements ChannelListener {

    @Override
    public void connecting(Channel channel) {
    }

    @Override
    public void connectFailed(Channel channel, ConnectFailedReason reason) {
    }

    @Override
    public void loggedIn(Channel channel) {
    }

    @Override
    public void synchronizingFromServer(Channel channel) {
    }

    @Override
    public void synchronizationFromServerSucess(Channel channel) {
    }

    @Override
    public void synchronizationFromServerFailed(Channel channel, String failReason) {
    }

    @Override
    public void channelReady(Channel channel) {
    }

    @Override
    public void dataReceived(Channel channel, String verbose, MarketModelWrap wrap) {
    }

    @Override
    public void disconnected(Channel channel, String verboseReason, DisconnectReason reason) {
    }

    @Override
    public void modelCleared(Channel channel) {
    }

    @Override
    public void childChannelStateChanged(Channel channel) {
    }
}
