// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

/** An unrecoverable error, given to ServiceListener.fatalError. */
public class FatalError {

    public enum Type {
        FAST_TEMPLATE, CACHE, COMMUNICATION
    }

    public final Type type;
    public final String subType;
    public final String detailedMsg;
    public final Throwable cause;

    public FatalError(Type type, String subType, String detailedMsg, Throwable cause) {
        this.type = type;
        this.subType = subType;
        this.detailedMsg = detailedMsg;
        this.cause = cause;
    }

    /** A broken local cache is mended by clearing it and restarting. */
    public boolean getShouldRestart() {
        return type == Type.CACHE;
    }

    @Override
    public String toString() {
        return type + ": " + subType + ": " + detailedMsg;
    }
}
