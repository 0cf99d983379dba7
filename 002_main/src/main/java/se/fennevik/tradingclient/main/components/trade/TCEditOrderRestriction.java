/*
 * Edits a trade side's two order restriction check boxes, price stabilization and issuer holding,
 * by attaching to each an action looked up on the bound node. The side type given at construction
 * selects the reporter or the counterparty actions when bindInterfaceToNode runs. Both boxes are
 * enabled only while the node's orderbook id is non-null and not "-1". That check is made at
 * binding and again on each orderbook id change event. refreshInterface does nothing here.
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

public class TCEditOrderRestriction extends TCEditTradeComponent {

	private static final Logger log = LoggerFactory.getLogger(TCEditOrderRestriction.class.getName());
	/**
	 * Side type chosen at construction; its order restriction id decides which pair of node
	 * actions bindInterfaceToNode attaches.
	 */
	TradeSideID.SideType type;
	private JCheckBox priceStabilization;
	private JCheckBox issuerHolding;

	public TCEditOrderRestriction(TradeSideID.SideType type) {
		// myInitComponents does not read type, so the boxes can be built before the field is
		// assigned.
		myInitComponents();
		this.setName(NbBundle.getMessage(this.getClass(), "TCEditOrderRestriction.name.text"));
		this.type = type;
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void bindInterfaceToNode() {

		// Bind property value change (from the nodes)
		/** TODO: this assumes that we have a reporter or a counterparty only */
		if(type.getOrderRestrictions().equals(TradeSideID.ORDER_RESTRICTIONS_REPORTER)) {
			// If the side's order restriction id matches neither the reporter nor the counterparty
			// id, neither box gets an action and both keep the bare boxes from myInitComponents.
			this.connectAction(EditOutboxNode.OR_PRICE_STABILIZATION_ACTION_REPORTER, priceStabilization);
			this.connectAction(EditOutboxNode.OR_ISSUER_HOLDING_ACTION_REPORTER, issuerHolding);
		} else if(type.getOrderRestrictions().equals(TradeSideID.ORDER_RESTRICTIONS_COUNTERPARTY)) {
			this.connectAction(EditOutboxNode.OR_PRICE_STABILIZATION_ACTION_COUNTERPARTY, priceStabilization);
			this.connectAction(EditOutboxNode.OR_ISSUER_HOLDING_ACTION_COUNTERPARTY, issuerHolding);
		}

		// The boxes are enabled only for a set orderbook id: null or "-1" gives false and disables
		// both, while an id such as "42" enables them.
		String orderbookID = getNode().getOrderbookID();
		this.changeUserInputAccessibility(orderbookID != null && !orderbookID.equals("-1"));

	}

	/**
	 * Looks the action up on the node by identifier; when the node has none, it logs a warning and
	 * leaves the box without an action rather than failing the binding.
	 */
	private void connectAction(String actionIdentifier, JCheckBox box) {
		Action action = getNode().getAction(actionIdentifier);
		if (action == null) {
			log.warn("No action " + actionIdentifier + " found in node " + getNode());
			return;
		}
		box.setAction(action);
	}
	
	@Override
	protected void refreshInterface() {
		
	}

	private void changeUserInputAccessibility(boolean markNotMissing) {
		priceStabilization.setEnabled(markNotMissing);
		issuerHolding.setEnabled(markNotMissing);
	}

	private void myInitComponents() {
		priceStabilization = new JCheckBox();
		issuerHolding = new JCheckBox();

		FormLayout layout = FormLayoutHelper.createRowLayout(1);
		PanelBuilder pb = this.setupPanelBuilder(layout);
		CellConstraints cw = new CellConstraints();
		// The two boxes sit in columns 3 and 7 of the single row built by createRowLayout(1).
		pb.add(priceStabilization, cw.xy(3, 1));
		pb.add(issuerHolding, cw.xy(7, 1));

	}

	@Override
	protected void nodePropertyChange(PropertyChangeEvent evt) {
		// On an orderbook id change, a null id or "-1" disables the boxes here.
		if (TradeID.ORDERBOOK_ID.is(evt)) {
			String orderbookID = getNode().getOrderbookID();
			this.changeUserInputAccessibility(orderbookID != null && !orderbookID.equals("-1"));
		}
	}

}
