// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.Collection;
import java.util.List;

import javax.swing.BoundedRangeModel;

import se.fennevik.cf.fms.service.ServerTime;
import se.fennevik.cf.ssl.SSLProxyListener;

/** The client's entry point to the exchange. */
public interface NGMConnectionService {

    void addServiceListener(ServiceListener listener);

    void removeServiceListener(ServiceListener listener);

    void addSSLProxyListener(SSLProxyListener listener);

    void removeSSLProxyListener(SSLProxyListener listener);

    Collection<String> getAllChannelIDs();

    Channel getChannel(String channelID);

    Channel getGlobalChannel();

    PrivateChannel getPrivateChannel();

    PublicChannel getPublicChannel();

    DataModel getDataModel();

    EventUnicaster getEventUnicaster();

    ServerTime getServerTime();

    String getUserID();

    String getTraderGroupID();

    String getParticipantID();

    boolean hasState();

    boolean isDisconnected();

    boolean isSomeConnected();

    boolean isUsedLocalCache();

    boolean logoutAll();

    boolean logoutAllAndWait() throws InterruptedException;

    boolean clearCache() throws IllegalStateException;

    boolean storeStateToDisk(BoundedRangeModel progress) throws IllegalStateException;

    boolean getConfirmQuoteRequestReplay();

    void setConfirmQuoteRequestReplay(boolean confirm);

    void resetPrivateSettings(SCSChannelConfig config);

    void resetPublicSettings(List<SCSChannelConfig> configs);

    void resetSettings(SCSChannelConfig config, List<SCSChannelConfig> configs);
}
