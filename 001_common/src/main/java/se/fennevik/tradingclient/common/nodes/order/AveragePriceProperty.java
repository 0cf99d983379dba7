/*
 * Shows an order's average price as a price property. The PrivateOrderWrap is fetched from the
 * lookup on every read, and a zero price is shown as a blank.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.tradingclient.common.nodes.PriceNode;
import se.fennevik.tradingclient.common.nodes.PriceProperty;

public class AveragePriceProperty extends PriceProperty {

    private final Lookup lookup;

    AveragePriceProperty(PriceNode node, Lookup lkl) {
        super(node, OrderID.AVERAGE_PRICE, lkl);
        this.lookup = lkl;
    }

    @Override
    public Integer getValue() {
        return lookup.lookup(PrivateOrderWrap.class).getAveragePrice();
    }

    @Override
    public String stringValue() {
        // A price of 0 renders as an empty string. Any other value uses the parent's formatting.
        if (getValue() == 0) {
            return "";
        }
        return super.stringValue();
    }
}
