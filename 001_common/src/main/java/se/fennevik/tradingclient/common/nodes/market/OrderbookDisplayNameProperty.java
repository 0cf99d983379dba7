/*
 * Shows an orderbook's exchange symbol, read from the instrument's alternative ids and kept in a
 * cache shared by every instance of the class. It falls back to the orderbook id when no
 * instrument is known, and to ??? when there is no id or no symbol.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.SecurityIdSource;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class OrderbookDisplayNameProperty extends LookupProperty<String> {
    /**
     * Only found symbols are stored and entries are never removed here, so a symbol read once
     * stays for the life of the class.
     */
    private static final Map<String, String> performanceCache = new HashMap<String, String>(200);
    
    public OrderbookDisplayNameProperty(PropID id, Lookup l) {
        super(id, String.class, l);
    }

    @Override
    public String getValue() {
        String orderbookID = findInstrumentID();
        String altID = performanceCache.get(orderbookID);
        
        if (altID != null)
            return altID;
        
        if (orderbookID != null) {
            InstrumentWrap instrument = TCUtilities.getInstrument(orderbookID);
            
            if (instrument == null) return orderbookID;
            
            String retVal = (String) instrument.getAltIds()
                        .get(SecurityIdSource.EXCHANGE_SYMBOL);
            
            if (retVal != null) {
                performanceCache.put(orderbookID, retVal);
                return retVal;
            }
        }
        return "???";
    }
}
