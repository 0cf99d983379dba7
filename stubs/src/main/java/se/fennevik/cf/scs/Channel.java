// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.logging.Handler;

/** One server session, or a composite of sessions (global channel, public parent channel). */
public interface Channel {

    String getChannelID();

    void addChannelListener(ChannelListener listener);

    void removeChannelListener(ChannelListener listener);

    void addLogHandler(Handler handler);

    void removeLogHandler(Handler handler);

    void requestLogin();

    void requestLogin(String password);

    void requestLogout();

    void disconnect();

    boolean promptForPassword();

    boolean isConnected();

    boolean isConnecting();

    boolean isLoading();

    boolean isDisconnected();

    boolean isLeafChannel();

    boolean isPublic();

    /** @param all for a composite: true = every child synchronized; false = the ready ones are */
    boolean isSynchronized(boolean all);

    ChannelState getState();

    String getStatus();

    String[] getFullStatus();
}
