/*
 * Shows a node's set of order restrictions as short codes and reads them back from text.
 * stringValue writes IH and IPS, parseString recognises them by substring search, and
 * restrictionToString gives the long labels.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.EnumSet;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.marketmodel.OrderRestriction;

public abstract class AbstractOrderRestrictionProperty<W extends MarketModelWrap> extends LookupWrapProperty<Set, W> {

    public AbstractOrderRestrictionProperty(PropID propId, Class<W> type, Lookup lookup) {
        super(propId, Set.class, type, lookup);
    }

    @Override
    public String stringValue() {
        // If both restrictions are present the result is "IH IPS", and with only issuer holding
        // the trim turns "IH " into "IH". Restrictions other than these two do not appear in the
        // text.
        StringBuilder sb = new StringBuilder();
        Set<OrderRestriction> set = getValue();
        if (set.contains(OrderRestriction.ISSUER_HOLDING)) {
            sb.append("IH ");
        }
        if (set.contains(OrderRestriction.ISSUE_PRICE_STABILIZATION)) {
            sb.append("IPS");
        }
        return sb.toString().trim();
    }

    @Override
    public Set parseString(String text) {
        // The matching is a case-sensitive substring test, so "IPS IH" and "IH,IPS" both give both
        // restrictions. Text that contains neither code gives an empty set.
        EnumSet<OrderRestriction> set = EnumSet.noneOf(OrderRestriction.class);
        if (text.contains("IH")) {
            set.add(OrderRestriction.ISSUER_HOLDING);
        }
        if (text.contains("IPS")) {
            set.add(OrderRestriction.ISSUE_PRICE_STABILIZATION);
        }
        return set;
    }

    @Override
    public boolean isParseStringSupported() {
        return true;
    }

    public static String restrictionToString(OrderRestriction restriction) {
        switch (restriction) {
            case ISSUER_HOLDING:
                return "Issuer Holding";
            case ISSUE_PRICE_STABILIZATION:
                return "Price Stabilization";
            // Any restriction other than the two handled here is shown as "???".
            default:
                return "???";
        }
    }


}
