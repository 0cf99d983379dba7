/*
 * A read-only property that is true when the instrument's trading rules, with defaults applied,
 * allow market orders either instantly or in the book. The lookup must hold an InstrumentWrap.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.MarketOrderRule;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class AllowMarketOrderProperty extends LookupProperty<Boolean> {

	
	
	public AllowMarketOrderProperty(Lookup l) {
		super(InstrID.ALLOW_MARKET_ORDER, Boolean.class,  l);	
	}

	@Override
	public Boolean getValue() {
	
		InstrumentWrap inst = getLookup().lookup(InstrumentWrap.class);
		
		return inst.getTradingRulesWrapWithDefaults().getMarketOrderRules().contains(MarketOrderRule.AllowInstant) 
				|| inst.getTradingRulesWrapWithDefaults().getMarketOrderRules().contains(MarketOrderRule.AllowInBook);
	}

	
}
