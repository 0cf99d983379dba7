// Stand-in for the maker's library (se.fennevik.cf.fms.common), written from the project's call sites.
package se.fennevik.cf.fms.common;

/** Why a channel was disconnected. */
public enum DisconnectReason {
    /** The user logged out or disconnected. */
    USER_REQUEST,
    /** The server ended the session. */
    SERVER_LOGOUT,
    /** The connection broke. */
    CONNECTION_LOST
}
