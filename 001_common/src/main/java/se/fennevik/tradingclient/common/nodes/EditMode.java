package se.fennevik.tradingclient.common.nodes;

/**
 * Indicates if a user-facing window or panel represents the data being modified from its
 * existing state in the model.
 */
public enum EditMode {

    /**
     * The user is creating something (e.g. an order, quote or other) and has not yet submitted it.
     */
    NEW,
    /**
     * The user has selected something already in the model. Even though the underlying entity can
     * not be modified, i.e. a quote, a suggested changes is to the same quote so the entity is
     * modified.
     */
    MODIFY;
}
