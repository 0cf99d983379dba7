/*
 * Reads the instrument from the lookup and joins the tick rules it receives, including defaults,
 * into one display string.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.List;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

/**
 * Returns the toString values of the instrument's tick rules, separated by spaces.
 * 
 * @see InstrumentWrap#getTradingRulesWrapWithDefaults()
 */
public class TickRuleStringProperty extends LookupProperty<String> {

    
    public TickRuleStringProperty(PropID id, Lookup l) {
        super(id, String.class, l);
    }

    @Override
    public String getValue() {
        InstrumentWrap inst = getLookup().lookup(InstrumentWrap.class);
        // An instrument wrapper is expected in the lookup; there is no null check before the call.
        List<TickRule> l = inst.getTradingRulesWrapWithDefaults().getTickRules();
        StringBuilder sb = new StringBuilder();
        for (TickRule tr : l){
            // Every rule is followed by a space, so two rules give "A B " with a trailing space,
            // and an empty list gives an empty string.
            sb.append(tr.toString()).append(" ");
        }
        
        return sb.toString();
    }

}
