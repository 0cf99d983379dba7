// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

/** Lifecycle state of a channel. */
public enum ChannelState {
    DISCONNECTED, CONNECTING, LOGGED_IN, SYNCHRONIZING, READY_NOT_SYNCHRONIZED, READY, DISCONNECTING;

    public boolean isDisconnected() {
        return this == DISCONNECTED;
    }

    public boolean isConnecting() {
        return this == CONNECTING;
    }

    public boolean isLoading() {
        return this == LOGGED_IN || this == SYNCHRONIZING;
    }

    public boolean isConnected() {
        return this == LOGGED_IN || this == SYNCHRONIZING || isCompleted();
    }

    public boolean isCompleted() {
        return this == READY || this == READY_NOT_SYNCHRONIZED;
    }

    public boolean isSynchronized() {
        return this == READY;
    }
}
