// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import se.fennevik.cf.scs.Channel;

/**
 * A read-only view of a model object. Updates of an order, quote, trade or report change the one
 * view the model keeps of it (nodes holding it show the update); a reload after a channel became
 * ready gives new instances, so callers tell a reloaded version by identity.
 */
public abstract class MarketModelWrap {

    private final String sourceChannel;

    /**
     * @param source the channel the object came from; null for objects built by the client (their
     *        source channel is "": the project's list templates and segment placeholders are
     *        client-built wraps that ClearCacheLookup only takes with a non-null source)
     */
    protected MarketModelWrap(Channel source) {
        this.sourceChannel = source == null ? "" : source.getChannelID();
    }

    /** The id of the channel the object came from; "" for objects built by the client. */
    public String getSourceChannel() {
        return sourceChannel;
    }

    /** One-line description for logs. */
    public abstract String toLogString();

    /** Description shown to users. */
    public String toPresentationString() {
        return toLogString();
    }

    @Override
    public String toString() {
        return toLogString();
    }
}
