/*
 * Reads the trade report ID under TRADE_REPORT_ID from the PrivateTradeWrap in the lookup on every
 * call. Its constructor is package-private.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradeReportIDProperty extends LookupProperty<String>
{
	TradeReportIDProperty( Lookup lkl )
	{
		super(TradeID.TRADE_REPORT_ID, String.class, lkl);
	}
	
	@Override
	public String getValue()
	{
		return getLookup().lookup(PrivateTradeWrap.class).getTradeReportId();
	}

}
