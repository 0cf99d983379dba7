package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class SweepOrderbookPropertyW extends SweepOrderbookProperty {

    private final TCAbstractNode node;

    /**
     * Package-private, so only this package can create it.
     */
    SweepOrderbookPropertyW(Lookup lookup, TCAbstractNode node) {
        super(lookup);
        this.node = node;
    }

    @Override
    public void setValue(Boolean sweepOrderbook) {
        Boolean oldValue = getValue();
        getPrivateOrder().setSweepOrderbook(sweepOrderbook);
        node.fireProperty(id, oldValue, getValue());
    }
    
}
