/*
 * Account editor for one trade side that accepts only EditOutboxNode nodes. To the base account
 * editor it adds one rule: input is enabled only while the node's orderbook id is non-null and not
 * "-1". That rule is applied at binding and again on each orderbook id change event.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.beans.PropertyChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.TCEditAccount;

public class TCEditTradeAccount extends TCEditAccount<EditOutboxNode> {

	private static final Logger log = LoggerFactory.getLogger(TCEditTradeAccount.class.getName());

	/**
	 * Takes the account property key directly; outside code goes through the side type
	 * constructor, which derives the key with getAccount().
	 */
	private TCEditTradeAccount(TradeSideID accountID) {
		super(accountID);
	}
	/** Use a sidetype */
	public TCEditTradeAccount(TradeSideID.SideType sideType){
		this(sideType.getAccount());
	}
	
	@Override
	protected void bindInterfaceToNode(){
		// The base binding runs first, and the orderbook rule is then applied on top of it.
		super.bindInterfaceToNode();

		String orderbookId = getNode().getOrderbookID();
		/** Bookings can only be changed when orderbook id is set */
		this.changeUserInputAccessibility(orderbookId != null && !orderbookId.equals("-1"));
	}
	
	@Override
	public void nodePropertyChange(PropertyChangeEvent evt) {
		// The base class handles the event first; the enabled state is then set from the orderbook
		// id.
		super.nodePropertyChange(evt);
	
		if (TradeID.ORDERBOOK_ID.is(evt)) {
			String orderbookID = getNode().getOrderbookID();
			// On an orderbook id change, a null id or "-1" disables input here.
			this.changeUserInputAccessibility(orderbookID != null && !orderbookID.equals("-1"));
		}
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	/**
	 * Binding is limited to EditOutboxNode, the node type whose getOrderbookID the overrides above
	 * call.
	 */
	@Override
    protected boolean isMyNodeClass(TCAbstractNode newNode) {
		return newNode instanceof EditOutboxNode;
    }
}
