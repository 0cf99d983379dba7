/*
 * Exposes the registration publication reason of a private trade as a lookup property under
 * TRADE_REG_PUBLICATION_REASON. Nothing is cached: each getValue call reads the publication groups
 * from the PrivateTradeWrap in the lookup and returns the reason of the first group.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.List;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.PrivateTrade.TradeRegPublReason;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradeRegPublicationReasonProperty extends LookupProperty<PrivateTrade.TradeRegPublReason>
{
	public TradeRegPublicationReasonProperty(Lookup lkl)
	{
		super(TradeID.TRADE_REG_PUBLICATION_REASON, TradeRegPublReason.class, lkl);
	}
	
	@Override
	public PrivateTrade.TradeRegPublReason getValue()
	{
		List<PrivateTrade.TradeRegPublication> tradeRegPublicationGrps = getLookup().lookup(PrivateTradeWrap.class).getTradeRegPublicationGrps();
		TradeRegPublReason reason = null;
	
		// Only the first publication group is shown
		if (tradeRegPublicationGrps != null && !tradeRegPublicationGrps.isEmpty()) reason = tradeRegPublicationGrps.get(0).reason;
	
		// The result is null when the list is null or empty, or when the first group has no
		// reason.
		return reason;
	}
	
}
