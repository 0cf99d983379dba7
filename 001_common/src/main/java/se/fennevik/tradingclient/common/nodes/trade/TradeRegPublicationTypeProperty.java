/*
 * Exposes the registration publication type of a private trade as a lookup property under
 * TRADE_REG_PUBLICATION_TYPE. Nothing is cached: each getValue call reads the groups from the
 * PrivateTradeWrap in the lookup and returns the first group's type.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.List;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.PrivateTrade.TradeRegPublicationType;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradeRegPublicationTypeProperty extends LookupProperty<PrivateTrade.TradeRegPublicationType>
{
	public TradeRegPublicationTypeProperty(Lookup lkl)
	{
		super(TradeID.TRADE_REG_PUBLICATION_TYPE, TradeRegPublicationType.class, lkl);
	}
	
	@Override
	public PrivateTrade.TradeRegPublicationType getValue()
	{
		List<PrivateTrade.TradeRegPublication> tradeRegPublicationGrps = getLookup().lookup(PrivateTradeWrap.class).getTradeRegPublicationGrps();
		TradeRegPublicationType type = null;
	
		// Only the first publication group is shown
		if (tradeRegPublicationGrps != null && !tradeRegPublicationGrps.isEmpty()) type = tradeRegPublicationGrps.get(0).type;
	
		// The result is null when the list is null or empty, or when the first group has no type.
		return type;
	}

}
