/*
 * Adds editing to the type property. setValue replaces the first publication group of the
 * PrivateTrade found in the lookup, then has the owning node fire a change. The old value is
 * captured before the list changes.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.List;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.PrivateTrade.TradeRegPublicationType;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class TradeRegPublicationTypePropertyW extends TradeRegPublicationTypeProperty
{
	private final TCAbstractNode node;
	
	public TradeRegPublicationTypePropertyW(Lookup lkl, TCAbstractNode node)
	{
		super(lkl);
		this.node = node;
	}
	
	@Override
	public void setValue(PrivateTrade.TradeRegPublicationType type)
	{
		TradeRegPublicationType oldValue = getValue();
		
		PrivateTrade pt = getLookup().lookup(PrivateTrade.class);
		List<PrivateTrade.TradeRegPublication> trpList = pt.getTradeRegPublicationList();
		// Unlike the reason setter, an empty list is also rebuilt, by parsing a single comma.
		if( trpList == null || trpList.isEmpty() )
		{
			pt.setTradeRegPublicationList( PrivateTrade.TradeRegPublication.parseDbString(",") );
			trpList = pt.getTradeRegPublicationList();
		}
		
		// Replace the first publication group, keeping its reason
		PrivateTrade.TradeRegPublication current = trpList.remove(0);
		trpList.add( 0, new PrivateTrade.TradeRegPublication(type, current.reason) );
		
		TradeRegPublicationType newValue = getValue();
		
		node.fireProperty(id, oldValue, newValue);		
	
	}
	
	
}
