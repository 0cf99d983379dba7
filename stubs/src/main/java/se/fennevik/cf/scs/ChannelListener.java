// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;

/** Lifecycle of a channel: connecting, loggedIn, synchronizingFromServer, synchronizationFromServerSucess|Failed, channelReady; or connectFailed; later disconnected. */
public interface ChannelListener {

    enum ConnectFailedReason {
        REMOTE_DISCONNECT, ALREADY_CONNECTED, BAD_HOST_NAME, CLOSED_CHANNEL, CONNECTION_REFUSED, ERROR_REQUESTING_LOGIN,
        SYSTEM_ERROR, INVALID_CREDENTIAL, LOGONS_NOT_ALLOWED, LOGIN_INTERRUPTED, UNRESOLVED_HOST_NAME
    }

    void connecting(Channel channel);

    void connectFailed(Channel channel, ConnectFailedReason reason);

    void loggedIn(Channel channel);

    void synchronizingFromServer(Channel channel);

    void synchronizationFromServerSucess(Channel channel);

    void synchronizationFromServerFailed(Channel channel, String failReason);

    void channelReady(Channel channel);

    void dataReceived(Channel channel, String verbose, MarketModelWrap wrap);

    void disconnected(Channel channel, String verboseReason, DisconnectReason reason);

    void modelCleared(Channel channel);

    void childChannelStateChanged(Channel channel);
}
