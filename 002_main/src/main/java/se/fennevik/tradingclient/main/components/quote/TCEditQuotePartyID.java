/*
 * Shows two party ID inputs for a quote: execution trader and investment decision maker. On bind,
 * both are filled from the node's party IDs and given the node's matching actions. Later PARTY_ID
 * changes refill them. ORDERBOOK_ID changes, like refreshInterface, enable input only when an
 * order book is chosen and the node is not in modify mode.
 */
package se.fennevik.tradingclient.main.components.quote;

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
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent;

/**
 * Input for PartyID. Only certain roles are allowed.
 * 
 */
public class TCEditQuotePartyID extends TCEditQuoteComponent {
  private static final Logger log = LoggerFactory.getLogger(TCEditQuotePartyID.class.getName());
  private PartyIdComponent jExecutionTrader;
  private PartyIdComponent jInvestmentDecision;

  public TCEditQuotePartyID() {
    setName(NbBundle.getMessage(getClass(), "TCEditQuotePartyID.name.text"));
    myInitComponents();
  }
  
  private void myInitComponents() {
    jExecutionTrader = new PartyIdComponent("Execution Trader");
    jInvestmentDecision = new PartyIdComponent("Investment Decision");

    // The layout is built for two rows, and the two inputs sit in rows 1 and 3 of the grid.
    FormLayout layout = FormLayoutHelper.createRowLayout(2);
    PanelBuilder pb = setupPanelBuilder(layout);
    CellConstraints cw = new CellConstraints();

    pb.add(jExecutionTrader, cw.xy(1, 1));
    pb.add(jInvestmentDecision, cw.xy(1, 3));
  }

  @Override
  protected Logger getLog() {
    return log;
  }

  @Override
  protected void bindInterfaceToNode() {
    setValue(getNode().getPartyIDs());
    connectAction(EditableQuoteNode.PI_EXECUTION_TRADER_ACTION, jExecutionTrader);
    connectAction(EditableQuoteNode.PI_INVESTMENT_DECISION_ACTION, jInvestmentDecision);
  }

  @Override
  protected void refreshInterface() {
    String newOrderbookID = getNode().getOrderbookID();
    // Enabled only with a real order book outside modify mode: a null ID or "-1" disables input,
    // and so does modify mode even with a valid ID.
    boolean isEnabled = newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode();
    changeUserInputAccessibility(isEnabled);
  }

  @Override
  protected void nodePropertyChange(PropertyChangeEvent event) {
    if (QuoteID.PARTY_ID.is(event)) {
      setValue(getNode().getPartyIDs());
    }
    if (QuoteID.ORDERBOOK_ID.is(event)) {
      String newOrderbookID = getNode().getOrderbookID();
      changeUserInputAccessibility(newOrderbookID!=null && !newOrderbookID.equals("-1") && !getNode().isModifyMode());
    }
  }
  
  /**
   * A missing node action is logged as a warning and the component keeps whatever action it had;
   * nothing is thrown.
   */
  private void connectAction(String actionIdentifier, PartyIdComponent component) {
    Action a = getNode().getAction(actionIdentifier);
    if (a == null) {
      log.warn("No action "+actionIdentifier + " found in node "+getNode());
      return;
    }
    component.setAction(a);
  }
  
  /**
   * Modify mode is passed to each input as a second argument, separately from the enable flag.
   */
  private void changeUserInputAccessibility(boolean enable) {
    jExecutionTrader.setEnabled(enable, getNode().isModifyMode());
    jInvestmentDecision.setEnabled(enable, getNode().isModifyMode());    
  }

  /**
   * Both inputs go back to defaults first, so a role missing from partyIDs never keeps a stale
   * value. If a role appears twice, the later entry wins. Roles other than the two shown are
   * ignored.
   */
  @SuppressWarnings("unchecked")
  private void setValue(PartyIds<PartyId.ShortCode> partyIDs) {  
    jExecutionTrader.setDefaultValues();
    jInvestmentDecision.setDefaultValues();
    
    for (Iterator iterator = partyIDs.iterator(); iterator.hasNext();) {
      PartyId party = (PartyId) iterator.next();
      switch (party.getRole()) {
        case EXECUTING_TRADER:
          jExecutionTrader.setText(party.getId(), party.getRoleQualifier());
          break;
        case INVESTMENT_DECISION_MAKER:
          jInvestmentDecision.setText(party.getId(), party.getRoleQualifier());
          break;
        default:
          break;
      }
    }
  }
 
}
