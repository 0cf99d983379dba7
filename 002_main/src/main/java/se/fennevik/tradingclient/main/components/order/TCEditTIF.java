/*
 * Edits an order's time in force with a combo box and an expiry date spinner tied to the node's
 * EXPIRE_TIME model. Which time-in-force options the combo offers depends on the order type and on
 * the instrument's market order rules; these are rebuilt on most node property events. A selection
 * made in the combo is written back to the node's TIME_IN_FORCE property. The date spinner and its
 * label are enabled only for GOOD_TILL_DATE, and the spinner shows the epoch-zero date as an empty
 * field.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.EnumSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.text.DateFormatter;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.MarketOrderRule;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.order.ExpireTimePropertyW;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.util.ListModelFactory;

/**
 * Time in force
 */
public class TCEditTIF extends TCEditOrderComponent {
    private static final Logger log = LoggerFactory.getLogger(TCEditTIF.class.getName());
    private JLabel              expireLabel;
    private JSpinner            dateSpinner;
    private JLabel              tinLabel;
    private JComboBox           tinPicker;

    public TCEditTIF() {
        myInitComponents();
        // Does nothing while getNode() is null; the item listener is added afterwards, so building
        // the combo here writes nothing to a node.
        toggleActiveTIF();
        tinPicker.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                tinPickertimeInForceSelected(evt);
            }
        });
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void bindInterfaceToNode() {
        // The spinner shares the model of the node's expire-time property, so a spinner change
        // goes straight into that property.
        dateSpinner.setModel(((ExpireTimePropertyW) getNode().getProperty(OrderID.EXPIRE_TIME)).getModel());
        JFormattedTextField.AbstractFormatterFactory myFactory; 
        myFactory = new JFormattedTextField.AbstractFormatterFactory() {
        @Override
        public JFormattedTextField.AbstractFormatter getFormatter(final JFormattedTextField tf) {    
            // MEDIUM date format in the default locale. Epoch zero (time 0) shows as empty text,
            // and empty text parses back to new Date(0), so "no date" makes a round trip through
            // the field.
            return new DateFormatter( DateFormat.getDateInstance(DateFormat.MEDIUM) ){
                @Override
                public String valueToString(Object value) throws ParseException{
                    if (value instanceof Date  && ((Date)value).getTime() == 0L)
                            return "";
                    else
                            return super.valueToString(value);
                }
                @Override
                public Object stringToValue(String text) throws ParseException{
                    if (text.equals(""))
                        return new Date(0L);
                    else
                        return super.stringToValue(text);
                }};
            }
        };

        JComponent editor = dateSpinner.getEditor();
        ((JSpinner.DefaultEditor) editor).getTextField().setFormatterFactory(myFactory);
        ((JSpinner.DefaultEditor) editor).getTextField().setEditable(false);

        String newOrderbookID = getNode().getOrderbookID();
        changeUserInputAccessibility((newOrderbookID != null && !newOrderbookID.equals("-1")));
    }


    @Override
    protected void refreshInterface() {
        refreshTIFDate();
        refreshTIF();
    }

    /**
     * For a MARKET order: AllowInstant alone gives the instant option list, AllowInBook alone
     * gives the in-book list, and both give the default list. With neither, the current list is
     * kept. Any other order type gets the default list. The interface is refreshed so the
     * selection reflects the node after each rebuild.
     */
    private void toggleActiveTIF() {
        if( getNode() != null && getNode().getOrderbookID() != null){
            InstrumentWrap instrumentWrap = TCUtilities.getInstrument(getNode().getOrderbookID());
            EnumSet<MarketOrderRule> marketOrderRules = instrumentWrap.getTradingRulesWrapWithDefaults().getMarketOrderRules();
            boolean moInstant = marketOrderRules.contains(MarketOrderRule.AllowInstant);
            boolean moBook = marketOrderRules.contains(MarketOrderRule.AllowInBook);
            refreshInterface();
            if(getNode().getOrderType() == PrivateOrder.OrderType.MARKET){
                if(moInstant){
                    ListModelFactory.setupInstantTIFCombo(tinPicker);
                }
                if(moBook){
                    ListModelFactory.setupInBookTIFCombo(tinPicker);
                    refreshTIF();
                }
                if(moInstant && moBook){
                    ListModelFactory.setupDefaultTIFCombo(tinPicker);
                    refreshInterface();
                }
            }
            else{
                ListModelFactory.setupDefaultTIFCombo(tinPicker);
                refreshInterface();
            }
        }
    }

    private void refreshTIF() {
        // Selecting through the model re-fires the combo's item listener, which writes the same
        // value back to the node.
        PrivateOrder.TimeInForce tif = (PrivateOrder.TimeInForce) getNode().getPropertyValue(OrderID.TIME_IN_FORCE);
        tinPicker.getModel().setSelectedItem(tif);
    }

    private void refreshTIFDate() {
        PrivateOrder.TimeInForce tin = (PrivateOrder.TimeInForce) getNode().getPropertyValue(OrderID.TIME_IN_FORCE);
        // Expiry only applies to GOOD_TILL_DATE; any other value, or null, disables the spinner
        // and its label.
        dateSpinner.setEnabled(tin == PrivateOrder.TimeInForce.GOOD_TILL_DATE);
        expireLabel.setEnabled(dateSpinner.isEnabled());
    }

    @Override
    public void nodePropertyChange(PropertyChangeEvent e) {
        // Any property event carrying a non-null new value rebuilds the combo options, whichever
        // property changed.
        if (e.getNewValue() != null) {
            toggleActiveTIF();
        }

        if (OrderID.TIME_IN_FORCE.is(e)) {
            refreshTIFDate();
            refreshTIF();
        }
        else if (OrderID.EXPIRE_TIME.is(e)) {
            refreshTIFDate();
        }

        if( OrderID.ORDERBOOK_ID.is(e) ){
            // Moving to another orderbook clears REFRESH_METHOD on the node by setting it to null.
            getNode().setPropertyValue(OrderID.REFRESH_METHOD, null);
            String newOrderbookID = getNode().getOrderbookID();
            changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
        }
    }

    public void changeUserInputAccessibility(boolean enable) {
        tinPicker.setEnabled(enable);
        dateSpinner.setEnabled(enable);
    }

    private void myInitComponents() {
        tinLabel = new JLabel();
        tinPicker = createJComboBox(OrderID.TIME_IN_FORCE);
        expireLabel = new JLabel();
        dateSpinner = createJSpinner(OrderID.EXPIRE_TIME);

        setName(SheetName.TIME_IN_FORCE.toString());
        setOpaque(false);
        tinLabel.setText(NbBundle.getMessage(TCEditTIF.class, "TCEditTIF.tinLabel.text"));

        // Gives the combo an initial option list before any node is bound.
        ListModelFactory.setupTIFCombo(tinPicker);
        expireLabel.setText(NbBundle.getMessage(TCEditTIF.class, "TCEditTIF.expireLabel.text"));
        dateSpinner.setToolTipText(NbBundle.getMessage(TCEditTIF.class, "TCEditTIF.tinDatePicker.toolTipText"));

        FormLayout layout = FormLayoutHelper.createRowLayout(1);
        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();

        // Column 1 is left empty; tinLabel is created and labelled but not added to the panel.
        pb.add(tinPicker, cw.xy(3, 1));
        pb.add(expireLabel, cw.xy(5, 1));
        pb.add(dateSpinner, cw.xy(7, 1));
    }

    private void tinPickertimeInForceSelected(ItemEvent evt) {
        // A combo fires DESELECTED for the old item as well; only the SELECTED event is acted on,
        // so each change writes once.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            PrivateOrder.TimeInForce tin = (PrivateOrder.TimeInForce) tinPicker.getModel().getSelectedItem();
            if (getNode() == null) {
                log.warn("getNewNode() returned null why!!!");
            }
            if (getNode() != null) {
                getNode().setPropertyValue(OrderID.TIME_IN_FORCE, tin);
            }
        }
    }
}
