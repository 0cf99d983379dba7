/*
 * Shows one labelled trader ID for a single trade side. A constructor flag chooses between an
 * editable formatted text field and a read-only label. The property it follows comes from the side
 * type. Node events for that property refresh the shown value, and events for the orderbook ID
 * switch the input's enabled state.
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.editors.EditorFactory;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

public class TCEditTraderId extends TCEditTradeComponent {

    private static final Logger log = LoggerFactory.getLogger(TCEditTraderId.class.getName());
    private JComponent traderIdInput;
    private JLabel traderIdLabel;
    /**
     * Holds the trader ID property of the side given to the constructor. Event matching,
     * refreshInterface and the text field's registration all use it.
     */
    protected final PropID TRADER_ID;
    boolean editable;

    public TCEditTraderId(TradeSideID.SideType type, boolean editable) {
        // TRADER_ID and editable must be set before myInitComponents, since createGroupIDComponent
        // reads both.
        TRADER_ID = type.getTraderID();

        this.editable = editable;
        myInitComponents();
        setName(NbBundle.getMessage(getClass(), "TCEditGroupId.traderIdLabel.text"));


    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void refreshInterface() {
        setText(traderIdInput, TRADER_ID);
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
        if (TRADER_ID.is(event)) {
            // Only a text field has the new value pushed in directly. A label is updated solely
            // through refreshInterface.
            if (traderIdInput instanceof JFormattedTextField) {
                ((JFormattedTextField) traderIdInput).setValue(event.getNewValue());
                changeUserInputAccessibility(editable && getNode().getOrderbookID() != null);
            }
            refreshInterface();
        }

        // Here enablement depends only on whether the orderbook ID is null, not on the editable
        // flag.
        if (TradeID.ORDERBOOK_ID.is(event)) {
            String newOrderbookID = getNode().getOrderbookID();
            changeUserInputAccessibility(newOrderbookID != null);
        }
    }

    private void changeUserInputAccessibility(boolean enabled) {
        traderIdInput.setEnabled(enabled);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void myInitComponents() {

        traderIdLabel = new JLabel();
        traderIdInput = createGroupIDComponent();

        traderIdLabel.setLabelFor(traderIdInput);
        traderIdLabel.setText(NbBundle.getMessage(TCEditTraderId.class, "TCEditGroupId.traderIdLabel.text"));

        FormLayout layout = FormLayoutHelper.createRowLayout(1);

        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();

        // Places the label in column 1 and the input in column 3 of the single row from
        // createRowLayout.
        pb.add(traderIdLabel, cw.xy(1, 1));
        pb.add(traderIdInput, cw.xy(3, 1));
    }

    /**
     * Runs during construction via myInitComponents, so an override executes before a subclass's
     * own fields are initialised. Only the text field is registered with TRADER_ID. With
     * focus-lost COMMIT, leaving the field commits the text if it parses and otherwise keeps the
     * previous value.
     */
    protected JComponent createGroupIDComponent() {
        if (editable) {
            JFormattedTextField input = EditorFactory.createTraderIDTextField(null);
            input.setFocusLostBehavior(JFormattedTextField.COMMIT);
            attachPropID(TRADER_ID, input);
            return input;
        } else {
            return new JLabel();
        }
    }

    @Override
    protected void bindInterfaceToNode() {
        String newOrderbookID = getNode().getOrderbookID();
        changeUserInputAccessibility(newOrderbookID != null);
    }
}
