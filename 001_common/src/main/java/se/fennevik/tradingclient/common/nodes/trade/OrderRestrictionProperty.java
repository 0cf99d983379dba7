/*
 * Read-only node property exposing a trade side's order restrictions, fetched from the Lookup on
 * each call. stringValue and parseString map the set to and from short codes: issuer holding as
 * "IH" and issue price stabilization as "IPS". Only these two restrictions take part in the text
 * form. A writable subclass adds setValue.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

/**
 * OrderRestriction is one of the TradeProperties. This is a read only property.
 */
public class OrderRestrictionProperty extends LookupProperty<Set<OrderRestriction>> {

    private static final Set<OrderRestriction> set = new HashSet<OrderRestriction>();
    private static final Class<Set<OrderRestriction>> clazz =
            (Class<Set<OrderRestriction>>)set.getClass();

    OrderRestrictionProperty(Lookup lookup, PropID propID) {
        super(propID, clazz, lookup);
    }

    @Override
    public Set<OrderRestriction> getValue() {
        // Returns the trade side's own set, not a copy, unlike the order-attribute property.
        return getLookup().lookup(PrivateTrade.TradeSide.class).getRestrictions();
    }

    @Override
    public String stringValue() {
        StringBuilder sb = new StringBuilder();
        Set<OrderRestriction> set = getValue();
        // Example: both restrictions give "IH IPS", only stabilization gives "IPS"; other
        // restrictions in the set add nothing.
        if (set.contains(OrderRestriction.ISSUER_HOLDING)) {
            sb.append("IH ");
        }
        if (set.contains(OrderRestriction.ISSUE_PRICE_STABILIZATION)) {
            sb.append("IPS");
        }
        return sb.toString().trim();
    }

    @Override
    public Set parseString(String value) {
        EnumSet<OrderRestriction> set = EnumSet.noneOf(OrderRestriction.class);
        // Matching is by substring, so the codes may appear in any order with any separators, and
        // "IH IPS" sets both flags.
        if (value.contains("IH")) {
            set.add(OrderRestriction.ISSUER_HOLDING);
        }

        if (value.contains("IPS")) {
            set.add(OrderRestriction.ISSUE_PRICE_STABILIZATION);
        }
        return set;
    }

    @Override
    public boolean isParseStringSupported() {
        return true;
    }
}
