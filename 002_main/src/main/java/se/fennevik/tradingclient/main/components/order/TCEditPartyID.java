/*
 * Shows and edits three party identifiers of an order (client ID, executing trader and investment
 * decision maker), each in its own PartyIdComponent stacked in one column. Binding loads the
 * node's party IDs into the fields and connects each field to its node action. Each field is
 * enabled only while an orderbook ID other than "-1" is set and the node is not in modify mode.
 * Party ID property events reload the fields, except in modify mode.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent;

/**
 * Party IDs component
 */
public class TCEditPartyID extends TCEditOrderComponent {
    private static final Logger log = LoggerFactory.getLogger(TCEditPartyID.class.getName());
    private PartyIdComponent    jClientID;
    private PartyIdComponent    jExecutionTrader;
    private PartyIdComponent    jInvestmentDecision;

    public TCEditPartyID() {
        // The components are built before the name is set, so the panel exists before its
        // bundle-derived name is applied.
        myInitComponents();
        setName(NbBundle.getMessage(getClass(), "TCEditPartyID.name.text"));
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void bindInterfaceToNode() {
        // Values are loaded before the actions are connected.
        setValue(getNode().getPartyIDs());
        connectAction(EditableOrderNode.PI_CLIENT_ID_ACTION, jClientID);
        connectAction(EditableOrderNode.PI_EXECUTION_TRADER_ACTION, jExecutionTrader);
        connectAction(EditableOrderNode.PI_INVESTMENT_DECISION_ACTION, jInvestmentDecision);
    }

    @Override
    protected void refreshInterface() {
        String newOrderbookID = getNode().getOrderbookID();
        boolean isEnabled = newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode();
        // Uses the one-argument setEnabled on each field, unlike changeUserInputAccessibility.
        changeGlobalUserInputAccessibility(isEnabled);
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
        // In modify mode the fields keep what they show and party ID events are ignored.
        if (OrderID.PARTY_IDS.is(event) && !getNode().isModifyMode()) {
            setValue(getNode().getPartyIDs());
        }
        if( OrderID.ORDERBOOK_ID.is(event) ){
            String newOrderbookID = getNode().getOrderbookID();
            // On a later orderbook change, the same rule as refreshInterface applies.
            changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode());
        }
    }

    /**
     * Also passes the node's modify-mode flag to each field's two-argument setEnabled.
     */
    public void changeUserInputAccessibility(boolean enable) {
        jClientID.setEnabled(enable, getNode().isModifyMode());
        jExecutionTrader.setEnabled(enable, getNode().isModifyMode());
        jInvestmentDecision.setEnabled(enable, getNode().isModifyMode());
    }

    public void changeGlobalUserInputAccessibility(boolean enable) {
        jClientID.setEnabled(enable);
        jExecutionTrader.setEnabled(enable);
        jInvestmentDecision.setEnabled(enable);
    }

    private void myInitComponents() {
        jClientID = new PartyIdComponent("Client ID");
        jExecutionTrader = new PartyIdComponent("Execution Trader");
        jInvestmentDecision = new PartyIdComponent("Investment Decision");

        // Rows 1, 3 and 5 hold the three fields, so the layout helper is asked for three rows.
        FormLayout layout = FormLayoutHelper.createRowLayout(3);
        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();

        pb.add(jClientID, cw.xy(1, 1));
        pb.add(jExecutionTrader, cw.xy(1, 3));
        pb.add(jInvestmentDecision, cw.xy(1, 5));
    }

    /**
     * A missing action is logged as a warning and the field is left without one instead of failing
     * the binding.
     */
    private void connectAction(String actionIdentifier, PartyIdComponent component) {
        Action action = getNode().getAction(actionIdentifier);
        if (action == null) {
            log.warn("No action " + actionIdentifier + " found in node " + getNode());
            return;
        }

        component.setAction(action);
    }

    /**
     * Every field is reset to defaults first, so a role absent from partyIDs shows its default.
     * Roles other than the three handled are skipped, and when a role appears more than once the
     * last entry wins.
     */
    private void setValue(PartyIds<PartyId.ShortCode> partyIDs) {
        jClientID.setDefaultValues();
        jExecutionTrader.setDefaultValues();
        jInvestmentDecision.setDefaultValues();

        for (PartyId party : partyIDs) {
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
