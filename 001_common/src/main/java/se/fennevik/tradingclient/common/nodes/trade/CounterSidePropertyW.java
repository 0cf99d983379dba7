/*
 * Adds a setter to the counter side property. It writes the new side onto the PrivateTrade in the
 * Lookup, then has the owning node fire a change with the values read before and after.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class CounterSidePropertyW extends CounterSideProperty {

    private final TCAbstractNode node;

    CounterSidePropertyW(Lookup lkl, TradeNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public void setValue(Side s) {
        Side oldValue = getValue();
        // We assume here that the TradeNode always contains a private trade.
        getLookup().lookup(PrivateTrade.class).setCounterSide(s);
        // Reads through the wrap, so the event reports what getValue now returns.
        Side newValue = getValue();
        node.fireProperty(id, oldValue, newValue);
    }
}
