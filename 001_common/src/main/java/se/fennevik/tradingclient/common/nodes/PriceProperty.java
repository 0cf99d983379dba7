package se.fennevik.tradingclient.common.nodes;

import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.TCUtilities;

/** Displays price in String format (i.e not ready for editing)
 * uses LookupProperty to enable extracting UI-editors when needed
 */
public class PriceProperty extends LookupProperty<Integer> {
    private final PriceNode priceNode;

    public PriceProperty(PriceNode priceNode, PropID id, Lookup lu) {
        super(id, Integer.class, lu);
        this.priceNode = priceNode;
    }

    protected PriceProperty(PriceNode node, Lookup lu) {
        this(node, node.getPricePropID(), lu);
    }

    /*
     * Fetches price directly from the price node
     */
    public Integer getValue() {
        // The price is read from the node on every call and never cached here.
        return priceNode.getPrice();
    }

    public PriceNode getPriceNode() {
        return priceNode;
    }

    @Override
    public String stringValue() {
        // Formatting depends on the order book, so the same integer may display differently per
        // instrument.
        return TCUtilities.priceDataToDisplay(getValue(), getPriceNode().getOrderbookID());
    }

    @Override
    public String toString() {
        return stringValue();
    }

    /**
     * Override to reflect <code>String</code> representation
     */
    @Override
    public String searchValue() {
        return stringValue();
    }

    @Override
    public boolean isParseStringSupported() {
        return true;
    }

    @Override
    public Integer parseString(String str) throws ParseException {
        // Both decimal separators are accepted, e.g. "12,5" becomes "12.5" before parsing.
        str = str.replace(",", ".");
        return TCUtilities.priceDisplayToData(str);
    }
}
