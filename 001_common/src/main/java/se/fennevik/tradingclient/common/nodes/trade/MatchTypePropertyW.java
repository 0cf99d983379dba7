package se.fennevik.tradingclient.common.nodes.trade;

import java.beans.PropertyEditor;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.editors.MatchTypeEditor;

/**
 * The matchType indicates the method of matching.
 * <p>
 * Strictly speaking the matchType is not a property of this trade alone, but a
 * relation between two trades (the trades on each side).
 * <p>
 * Setting the value fires a property change on the node.
 *
 * @see PrivateTrade.MatchType
 */
public class MatchTypePropertyW extends MatchTypeProperty {

    MatchTypeEditor myEditor;
    private final TCAbstractNode node;

    MatchTypePropertyW(Lookup lkl, TradeNode node) {
        super(lkl);
        this.node = node;
    }

    /**
     * Prevent editing.
     */
    @Override
    public boolean canWrite() {
        // The property sheet cannot edit this value, but setValue still works when called from
        // code.
        return false;
    }

    @Override
    public void setValue(PrivateTrade.MatchType mt) {
        // Old and new values are read around the write, so the node fires the value actually
        // stored rather than the argument.
        PrivateTrade.MatchType oldValue = getValue();
        getLookup().lookup(PrivateTrade.class).setMatchType(mt);
        PrivateTrade.MatchType newValue = getValue();
        node.fireProperty(super.id, oldValue, newValue);
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        // One editor per property, created on first request and reused afterwards.
        if (myEditor == null) {
            myEditor = new MatchTypeEditor(this);
        }
        return myEditor;
    }
}
