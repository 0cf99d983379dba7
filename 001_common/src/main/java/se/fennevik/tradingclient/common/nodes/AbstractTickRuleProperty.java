/*
 * Computes a tick rule instead of storing one. The rule is looked up from the instrument id
 * together with a price that each subclass supplies through getPrice.
 */
package se.fennevik.tradingclient.common.nodes;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.TCUtilities;

public abstract class AbstractTickRuleProperty<W extends MarketModelWrap> extends LookupWrapProperty<TickRule, W> {

    public AbstractTickRuleProperty(PropID tickRuleID, Class<W> type, Lookup lookup) {
        super(tickRuleID, TickRule.class, type, lookup);
    }

    @Override
    public TickRule getValue() {
        String orderbookID = findInstrumentID();
        // orderbookID may be null
        if (orderbookID == null) {
            return null;
        }
        Integer price = getPrice();
        if (price != null) {
            return TCUtilities.getMatchingRule(orderbookID, price);
        }
        return null;
    }

    @Override
    public String stringValue() {
        TickRule tr = getValue();
        if (tr != null) {
            return "" + tr.getIncrement();
        }
        return "";
    }

    protected abstract Integer getPrice();

}
