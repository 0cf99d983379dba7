package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.Side;

public class SideProperty extends OrderProperty<Side> {

    public SideProperty(Lookup lkl) {
        super(OrderID.SIDE, Side.class, lkl);
    }

    /**
     * The side is read from the order once and kept; call clearCache to pick up a later change.
     */
    private Side cachedSide;

    @Override
    public Side getValue() {
        if (cachedSide == null) {
            cachedSide = getWrap().getSide();
        }
        return cachedSide;
    }

    @Override
    public String stringValue() {
        switch (getValue()) {
            case BUY:
                return "Buy";
            case SELL:
                return "Sell";
            default:
                return "???";
        }
    }

    public void clearCache() {
        cachedSide = null;
    }
}
