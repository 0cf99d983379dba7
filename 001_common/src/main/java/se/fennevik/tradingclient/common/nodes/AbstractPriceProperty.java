/*
 * A price is stored as an Integer in data form and converted by TCUtilities to and from display
 * text, using the wrap's order book id for formatting. The display text, the toString result and
 * the search text are all the same string.
 */
package se.fennevik.tradingclient.common.nodes;

import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.OrderBookIdProvider;
import se.fennevik.tradingclient.common.TCUtilities;

public abstract class AbstractPriceProperty<W extends OrderBookIdProvider> extends LookupWrapProperty<Integer, W> {

    public AbstractPriceProperty(PropID id, Class<W> type, Lookup lookup) {
        super(id, Integer.class, type, lookup);
    }

    @Override
    public String stringValue() {
        return TCUtilities.priceDataToDisplay(getValue(), getWrap().getOrderBookId());
    }

    @Override
    public String toString() {
        return stringValue();
    }
    
    @Override
    public String searchValue() {
        return stringValue();
    }
    
    @Override
    public boolean isParseStringSupported() {
        return true;
    }

    @Override
    public Integer parseString(String text) throws ParseException {
        // Replacing the comma with a period lets "12,5" and "12.5" parse to the same data value.
        text = text.replace(",", ".");
        return TCUtilities.priceDisplayToData(text);
    }
}
