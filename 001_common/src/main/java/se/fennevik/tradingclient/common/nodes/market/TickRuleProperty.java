/*
 * A tick rule property whose price comes from a private order or private trade wrapper in the
 * lookup. When no market model wrapper is present, it falls back to a PriceNode found in the same
 * lookup.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.tradingclient.common.nodes.AbstractTickRuleProperty;
import se.fennevik.tradingclient.common.nodes.PriceNode;
import se.fennevik.tradingclient.common.nodes.PropID;

public class TickRuleProperty extends
        AbstractTickRuleProperty<MarketModelWrap> {
    
    
    public TickRuleProperty(PropID tickRuleID, Lookup lkl) {
        super(tickRuleID, MarketModelWrap.class, lkl);
    }

    @Override
    protected Integer getPrice() {
        // Any other wrapper type, or a missing wrapper together with a missing PriceNode, leaves
        // the price null.
        Integer price = null;
        MarketModelWrap wrap = getWrap();
        if (wrap instanceof PrivateOrderWrap){
            price = ((PrivateOrderWrap)wrap).getPrice();
        } else if (wrap instanceof PrivateTradeWrap){
            price = ((PrivateTradeWrap)wrap).getPrice();
        } else if (wrap == null){
            // The fallback is tried only when no wrapper exists at all, not when an unsupported
            // wrapper type is present.
            PriceNode node = getLookup().lookup(PriceNode.class);
            if (node != null){
                price = node.getPrice();
            }
        }
        return price;
    }
}
