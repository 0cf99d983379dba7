/*
 * Shows the orderbook id of a lookup object that provides one, cached per instance once found.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.OrderBookIdProvider;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class OrderbookIDProperty extends LookupProperty<String> {

    private String cachedID;
    
    public OrderbookIDProperty(PropID id, Lookup l) {
        super(id, String.class, l);
    }

    public void clearCache() {
        cachedID = null;
    }
    
    @Override
    public String getValue() {
        // Only a non-null id is cached, so a missing id is looked up again on each call until one
        // appears; clearCache forces a fresh lookup.
        if(cachedID != null) {
            return cachedID;
        }
        String oid = null;
        
        MarketModelWrap obj = getLookup().lookup(
                MarketModelWrap.class);
        
        if (obj instanceof OrderBookIdProvider)
            oid = ((OrderBookIdProvider)obj).getOrderBookId();

        if (oid != null) {
            cachedID = oid;
        }
        
        return oid;
    }
}
