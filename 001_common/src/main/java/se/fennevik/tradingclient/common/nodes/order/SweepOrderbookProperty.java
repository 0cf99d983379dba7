package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

/**
 * Read-only view of whether the order sweeps the orderbook.
 */
public class SweepOrderbookProperty extends OrderProperty<Boolean> {

    public SweepOrderbookProperty(Lookup lkl) {
        super(OrderID.SWEEP_ORDERBOOK, Boolean.class, lkl);
    }

    @Override
    public Boolean getValue() {
        return getWrap().isSweepOrderbook();
    }
}
