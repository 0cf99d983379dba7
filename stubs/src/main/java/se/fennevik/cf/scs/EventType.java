// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

/** Kind and batch position of an update event. */
public enum EventType {
    /** part of a snapshot load, more of the same kind follow */
    SNAPSHOT,
    /** last snapshot event of its kind (orders, quotes, ..., or of one segment's children) */
    LAST_SNAPSHOT,
    SINGLE_RECEIVE,
    SINGLE_REPLY;

    public boolean isLast() {
        return this != SNAPSHOT;
    }

    public boolean isSnapShot() {
        return this == SNAPSHOT || this == LAST_SNAPSHOT;
    }

    public boolean isLastSnapshot() {
        return this == LAST_SNAPSHOT;
    }

    public boolean isReply() {
        return this == SINGLE_REPLY;
    }
}
