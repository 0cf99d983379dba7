// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import se.fennevik.cf.fms.service.MarketModelWrap;

/** The trading session: own orders, quotes, trades and trade reports; requests are created here. */
public interface PrivateChannel extends Channel {

    void addPrivateChannelListener(PrivateChannelListener listener);

    void removePrivateChannelListener(PrivateChannelListener listener);

    Requester createRequester(MarketModelWrap object, RequestType type, RequestCallback callback);
}
