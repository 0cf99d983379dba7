/*
 * Base for read-only String properties whose value a subclass computes in getValue, with change
 * events sent through the node that the subclass returns from getNode.
 */
package se.fennevik.tradingclient.common.nodes;

import org.openide.util.Lookup;

/**
 * This class wraps common code for an OrderbookID
 */
public abstract class CommonOrderbookIDPropertyW extends LookupProperty<String> {
    
    public CommonOrderbookIDPropertyW(PropID id, Class<String> type, Lookup lookup) {
        super(id, type, lookup);
    }

    public CommonOrderbookIDPropertyW(PropID id, Class<String> type) {
        this(id, type, null);
    }

    
    protected void fireProperty(PropID prop, Object oldValue, Object newValue) {
        getNode().fireProperty(prop, oldValue, newValue);
    }

    /**
     * Checks hasProperty first, so a node without the property gives null instead of being asked
     * for its value.
     */
    protected String getPropertyValueOrNull(TCAbstractNode node, PropID prop) {
        if (node.hasProperty(prop)) {
            return node.getPropertyValue(prop, String.class);
        } else {
            return null;
        }
    }
    
    @Override
    public abstract String getValue();
    
    protected abstract TCAbstractNode getNode();

}
