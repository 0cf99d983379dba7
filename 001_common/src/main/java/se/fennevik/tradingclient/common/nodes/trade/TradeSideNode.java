/*
 * Presents one side of a private trade as a leaf node whose lookup holds the trade side data and
 * the market side. The getters and the property sheet both read from that lookup, so the node
 * shows whatever the trade side object reports at the time of each call.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.lookup.Lookups;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class TradeSideNode extends TCAbstractNode {

	/**
	 * Lookups.fixed keeps both objects for the node's lifetime. The display name is the market
	 * side's string form.
	 */
	TradeSideNode(PrivateTrade.TradeSide side, Side marketSide) {
		super(Children.LEAF, Lookups.fixed(side,marketSide));
		setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/instrument.png");
		setDisplayName(marketSide.toString());
	}
	
	/**
	 * Every getter below goes through this lookup and passes the trade side's value through
	 * unchanged.
	 */
	private PrivateTrade.TradeSide getTradeSide(){
		return getLookup().lookup(PrivateTrade.TradeSide.class);
	}

	public String getTraderGroupID(){
		return getTradeSide().getTraderGroupId();
	}

	public String getSubID(){
		return getTradeSide().getSubId();
	}

	public String getAccount(){
		return getTradeSide().getAccount();
	}

	public String getOrderID(){
		return getTradeSide().getOrderId();
	}
	
	public String getQuoteID(){
		return getTradeSide().getQuoteId();
	}
	
	public String getClientOrderID(){
		return getTradeSide().getClientOrderId();
	}
	
	public String getTradeReportID(){
		return getTradeSide().getTradeReportId();
	}
	
	/**
	 * Adds an expert, non-preferred set named after SheetName.ACCOUNT before the properties, then
	 * one property for each shown field.
	 */
	@Override
	protected Sheet createSheet() {

		Sheet s = super.createSheet();
		Sheet.Set set;

		set = new Sheet.Set();
		set.setExpert(true);
		set.setName(SheetName.ACCOUNT.toString());
		set.setPreferred(false);
		set.setShortDescription("Account");
		set.setPreferred(false);
		s.put(set);

		// Most properties use the NEUTRAL identifiers, whose sheet is BASIC.
		addProperty(s,new TraderIDProperty(getLookup(), TradeSideID.TRADER_ID_NEUTRAL));
		addProperty(s,new TraderGroupIDProperty(getLookup(),TradeSideID.TRADER_GROUP_ID_NEUTRAL));
		addProperty(s,new ParticipantIDProperty(getLookup(),TradeSideID.PARTICIPANT_ID_NEUTRAL));
		addProperty(s,new SubIDProperty(getLookup(),TradeSideID.SUB_ID_NEUTRAL));
		addProperty(s,new AccountProperty(getLookup(),TradeSideID.ACCOUNT_NEUTRAL));
		addProperty(s,new OrderIDProperty(getLookup(), TradeSideID.ORDER_ID_NEUTRAL));
		
		// NEUTRAL has no capacity or origination identifiers, so these two use the REPORTER ones,
		// whose sheet is REPORTER_SIDE.
		addProperty(s,new OrderCapacityProperty(getLookup(),TradeSideID.ORDER_CAPACITY_REPORTER));
		addProperty(s,new OrderOriginationProperty(getLookup(),TradeSideID.ORDER_ORIGINATION_REPORTER));
		addProperty(s, new ClientOrderIDProperty(getLookup(),TradeSideID.CLIENT_ORDER_ID_NEUTRAL));

		return s;
	}
}
