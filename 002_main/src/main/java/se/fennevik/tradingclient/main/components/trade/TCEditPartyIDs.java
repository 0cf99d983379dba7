/*
 * Shows and edits three party identifiers of one trade side in three stacked PartyIdComponent
 * rows: client id, executing trader and investment decision maker. The side type supplies the
 * party id key. bindInterfaceToNode reads the node's party ids under that key into the rows, then
 * attaches the reporter or counterparty actions. Later property change events for that key reload
 * the rows. Orderbook id change events and refreshInterface enable the rows only while the
 * orderbook id is non-null and not "-1".
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.util.Iterator;

import javax.swing.Action;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent;

public class TCEditPartyIDs extends TCEditTradeComponent {

	private static final Logger log = LoggerFactory.getLogger(TCEditPartyIDs.class.getName());

	/**
	 * Key for this side's party ids; it picks which node value setValue reads, which events
	 * trigger a reload and which action set is bound.
	 */
	protected final TradeSideID partyId;
	private PartyIdComponent jClientID;
	private PartyIdComponent jExecutionTrader;
	private PartyIdComponent jInvestmentDecision;

	public TCEditPartyIDs(TradeSideID.SideType type) {
		// Assigned before myInitComponents so the key is set before anything else in the
		// constructor runs.
		this.partyId = type.getPartyIds();
		myInitComponents();
		this.setName(NbBundle.getMessage(this.getClass(), "TCEditPartyID.name.text")); //$NON-NLS-1$
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void bindInterfaceToNode() {
		
		// read value from the node
		setValue(getNode().getPartyIds(partyId));

		// Bind property value change (from the nodes)
		if(partyId.equals(TradeSideID.PARTY_IDS_REPORTER)) {

			// Bind to the Actions for party ids of the reporter
			connectAction(EditOutboxNode.PI_CLIENT_ID_ACTION_REPORTER, jClientID);
			connectAction(EditOutboxNode.PI_EXECUTION_TRADER_ACTION_REPORTER, jExecutionTrader);
			connectAction(EditOutboxNode.PI_INVESTMENT_DECISION_ACTION_REPORTER, jInvestmentDecision);

		} else if(partyId.equals(TradeSideID.PARTY_IDS_COUNTERPARTY)) {

			// Bind to the Actions for party ids of the counterparty
			connectAction(EditOutboxNode.PI_CLIENT_ID_ACTION_COUNTERPARTY, jClientID);
			connectAction(EditOutboxNode.PI_EXECUTION_TRADER_ACTION_COUNTERPARTY, jExecutionTrader);
			connectAction(EditOutboxNode.PI_INVESTMENT_DECISION_ACTION_COUNTERPARTY, jInvestmentDecision);
		}
	}

	@Override
	protected void refreshInterface() {
		String orderbookID = getNode().getOrderbookID();
		// Same rule as elsewhere in these panels, written as a ternary: null or "-1" gives false,
		// any other id gives true.
		boolean enabled = orderbookID == null || orderbookID.equals("-1") ? false : true;
		changeGlobalUserInputAccessibility(enabled);
	}
	
	@Override
	protected void nodePropertyChange(PropertyChangeEvent evt) {
		// Reloads all three rows from the node whenever this side's party ids change, so edits
		// made through the actions show up here.
		if (partyId.is(evt)) {
			setValue(getNode().getPartyIds(partyId));
		}
		if (TradeID.ORDERBOOK_ID.is(evt)) {
			String orderbookID = getNode().getOrderbookID();
			this.changeUserInputAccessibility(orderbookID != null && !orderbookID.equals("-1"));
		}
	}

	/**
	 * Called on orderbook id change events with the result of the null and "-1" check; it enables
	 * or disables all three rows together.
	 */
	public void changeUserInputAccessibility(boolean markNotMissing) {
		jClientID.setEnabled(markNotMissing);
		jExecutionTrader.setEnabled(markNotMissing);
		jInvestmentDecision.setEnabled(markNotMissing);
	}

	/**
	 * Called from refreshInterface; like changeUserInputAccessibility, it sets the enabled state
	 * of all three rows to one value.
	 */
	public void changeGlobalUserInputAccessibility(boolean enable) {
		jClientID.setEnabled(enable);
		jExecutionTrader.setEnabled(enable);
		jInvestmentDecision.setEnabled(enable);
	}

	private void myInitComponents() {
		jClientID = new PartyIdComponent("Client ID");
		jExecutionTrader = new PartyIdComponent("Execution Trader");
		jInvestmentDecision = new PartyIdComponent("Investment Decision");

		// The rows are placed at rows 1, 3 and 5 of column 1 of this layout.
		FormLayout layout = FormLayoutHelper.createRowLayout(3);
		PanelBuilder pb = this.setupPanelBuilder(layout);
		CellConstraints cw = new CellConstraints();
		pb.add(jClientID, cw.xy(1, 1));
		pb.add(jExecutionTrader, cw.xy(1, 3));
		pb.add(jInvestmentDecision, cw.xy(1, 5));
	}

	/**
	 * When the node has no action under the name, it logs a warning and the row keeps working
	 * without an action.
	 */
	private void connectAction(String actionName, PartyIdComponent partyIdComponent) {
		Action action = getNode().getAction(actionName);

		if (action == null) {
			log.warn("No action " + actionName + " found in node " + getNode());
			return;
		}

		partyIdComponent.setAction(action);
	}

	/**
	 * Resets every row to its defaults first, so a role missing from partyIDs does not keep an old
	 * value. For example, if only a CLIENT_ID entry is present, the other two rows show defaults.
	 * Roles other than the three are skipped. If a role appears twice, the later entry overwrites
	 * the earlier one.
	 */
	private void setValue(PartyIds<PartyId.ShortCode> partyIDs) {
		jClientID.setDefaultValues();
		jExecutionTrader.setDefaultValues();
		jInvestmentDecision.setDefaultValues();

		for (Iterator<?> i = partyIDs.iterator(); i.hasNext();) {
			// The iterator is untyped, so each element is cast back to PartyId before its role is
			// read.
			PartyId party = (PartyId) i.next();
			switch (party.getRole()) {
			case CLIENT_ID:
				jClientID.setText(party.getId(), party.getRoleQualifier());
				break;
			case EXECUTING_TRADER:
				jExecutionTrader.setText(party.getId(), party.getRoleQualifier());
				break;
			case INVESTMENT_DECISION_MAKER:
				jInvestmentDecision.setText(party.getId(), party.getRoleQualifier());
				break;
			}
		}
	}
}
