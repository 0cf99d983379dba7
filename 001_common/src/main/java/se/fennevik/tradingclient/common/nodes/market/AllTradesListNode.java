/*
 * A top node that groups the confirmed, sent and incoming trade lists as its three children. The
 * child nodes are not created here but fetched from TopNodeService. It also lazily builds one
 * template trade node, backed by an empty trade.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

public class AllTradesListNode extends TCAbstractNode implements TableTopNode{
	
	/**
	 * Static, so the first instance to call getTemplateNode builds it and every later caller gets
	 * that same node.
	 */
	private static TradeNode templateNode;
	
	private enum TradeType {
		CONFIRMED, INBOX, OUTBOX
	}
	
	public AllTradesListNode() {
		// The false flag makes the factory compute its keys synchronously.
		super(Children.create(new AllTradesChildFactory(), false));
		setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/trade.png");
	}
	
	

	public TradeNode getTemplateNode(){
		if ( templateNode != null ){
			return templateNode;
		}
		// The template wraps a fresh PrivateTrade whose only set field is a fixed trade id.
		PrivateTrade pt = new PrivateTrade();
		pt.setTradeId("allTradesTemplateNode");
		Lookup lookup = Lookups.singleton(new PrivateTradeWrap(pt));
		templateNode = TradeNode.createInstance(lookup, true);
		return templateNode;
	}
	
	@Override
	protected String getDisplayNameType() {
		return " Trade Type";
	}
	
	static class AllTradesChildFactory extends ChildFactory<TradeType> {

		@Override
		public String toString() {
			return "AllTradesChildFactory: ";
		}
		
		@Override
		protected boolean createKeys(List<TradeType> toPopulate) {
			// The insertion order sets the child order, and returning true marks the key list as
			// complete.
			toPopulate.add(TradeType.CONFIRMED);
			toPopulate.add(TradeType.OUTBOX);
			toPopulate.add(TradeType.INBOX);
		
			return true;
		}
		
		 
		@Override
		protected Node createNodeForKey(TradeType key) {
			// The service is looked up on each call, and its returned nodes are cast to Node;
			// CONFIRMED falls through to the default branch.
			TopNodeService tns = Lookup.getDefault().lookup(TopNodeService.class);
			
			switch(key){
			case INBOX: 
				return (Node) tns.getIncomingTradeReports();
			case OUTBOX:
				return (Node) tns.getSentTradeReports();
			default:
				return (Node) tns.getConfirmedTrades();
			}	
		}
	}
}
