package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class SidePropertyW extends SideProperty {

    /**
     * Holds its own side, given at construction; getValue never reads the wrapped order or the
     * inherited cache.
     */
    private Side side;
    private final TCAbstractNode node;

    public SidePropertyW(Lookup lkl, TCAbstractNode node, Side side) {
        super(lkl);
        this.side = side;
        this.node = node;
    }
    
    @Override
    public Side getValue() {
        return side;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public void setValue(Side s) {
        Side oldValue = getValue();
        side = s;
        node.fireProperty(id, oldValue, s);
    }
}
