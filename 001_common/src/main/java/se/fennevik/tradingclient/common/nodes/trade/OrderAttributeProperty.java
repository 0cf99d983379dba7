/*
 * Read-only node property exposing a trade side's order attributes as a set of OrderAttributeType.
 * The trade side is fetched from the Lookup on every access, so the property always reflects the
 * side currently held there. getValue takes the keys of the side's attribute map; stringValue and
 * parseString convert that set to and from a space-separated text form. A writable subclass adds
 * setValue.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.text.ParseException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderAttributeType;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.util.EnumSplitter;

/**
 * OrderAttribute is one of the TradeProperties. This is a read only property.
 * To set the property, use
 * {@link se.fennevik.tradingclient.common.nodes.actions.OrderAttributeActionTradeSide}
 */
public class OrderAttributeProperty extends LookupProperty<Set<OrderAttributeType>> {

    private static final Set<OrderAttributeType> set = new HashSet<OrderAttributeType>();
    /**
     * HashSet.class cast to the generic set type, because a Class literal cannot carry type
     * parameters; the empty static set exists only to obtain it.
     */
    private static final Class<Set<OrderAttributeType>> clazz =
            (Class<Set<OrderAttributeType>>) set.getClass();

    public OrderAttributeProperty(Lookup lookup, TradeSideID tradeSideID) {
        super(tradeSideID, clazz, lookup);
    }

    @Override
    public Set<OrderAttributeType> getValue() {
        // Copies the map's keys into a new HashSet, so callers may add to or remove from the
        // result without altering the trade side.
        return new HashSet<OrderAttributeType>(getTradeSide().getOrderAttributes().keySet());
    }

    public PrivateTrade.TradeSide getTradeSide() {
        return getLookup().lookup(PrivateTrade.TradeSide.class);
    }

    @Override
    public String stringValue() {
        StringBuilder sb = new StringBuilder();
        Set<OrderAttributeType> set = getValue();
        Iterator<OrderAttributeType> iterator = set.iterator();
        while (iterator.hasNext()) {
            // Attributes are appended separated by a space, in HashSet iteration order, using each
            // constant's toString.
            sb.append(iterator.next()).append(' ');
        }

        // trim drops the trailing space left by the loop; an empty set yields an empty string.
        return sb.toString().trim();
    }

    public static String orderAttributeToString(OrderAttributeType orderAttributeType) {
        // Display label built from the attribute's FIX value, not its enum name.
        return EnumSplitter.getSplitValue(orderAttributeType.getFixValue());
    }

    @Override
    public Set parseString(String value) throws ParseException {
        EnumSet<OrderAttributeType> set = EnumSet.noneOf(OrderAttributeType.class);
        // Each whitespace-separated token must be an exact enum constant name, otherwise valueOf
        // throws IllegalArgumentException.
        for (String part : value.trim().split("\\s+")) {
            set.add(OrderAttributeType.valueOf(part));
        }
        return set;
    }
}
