/*
 * Adds editing to the reason property. setValue rewrites the first publication group of the
 * PrivateTrade found in the lookup, then has the owning node fire a change. The old value is read
 * before the list changes so that the event carries both values.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.List;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.PrivateTrade.TradeRegPublReason;
import se.fennevik.marketmodel.PrivateTrade.TradeRegPublication;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class TradeRegPublicationReasonPropertyW extends TradeRegPublicationReasonProperty
{
	private final TCAbstractNode node;
	
	public TradeRegPublicationReasonPropertyW(Lookup lkl, TCAbstractNode node)
	{
		super(lkl);
		this.node = node;
	}
	
	@Override
	public void setValue(PrivateTrade.TradeRegPublReason reason)
	{
		TradeRegPublReason oldValue = getValue();
		TradeRegPublication current = null;
		
		PrivateTrade pt = getLookup().lookup(PrivateTrade.class);
		List<PrivateTrade.TradeRegPublication> trpList = pt.getTradeRegPublicationList();
		// With no list at all, the result of parsing an empty string is stored and then read back,
		// so the later steps always work on a non-null list.
		if( trpList == null )
		{
			pt.setTradeRegPublicationList( PrivateTrade.TradeRegPublication.parseDbString("") );
			trpList = pt.getTradeRegPublicationList();
		}
		
		// Replace the first publication group, keeping its type
		if( !trpList.isEmpty() ) current = trpList.remove(0);
		
		// A group is put back only if the removed one had a type. An empty list, or a first group
		// with a null type, leaves no group holding the new reason.
		if( current != null && current.type != null ) trpList.add( 0, new PrivateTrade.TradeRegPublication(current.type, reason) );
		
		TradeRegPublReason newValue = getValue();
		node.fireProperty(id, oldValue, newValue);		
	
	}
	
	
}
