package se.fennevik.tradingclient.main.components.quote;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

/**
 * Panel with the single validation support checkbox, driven by a node action.
 */
public class TCEditQuoteValidationSupport extends TCEditQuoteComponent {

    /** The internal logger for this class */
    private static final Logger log = LoggerFactory
            .getLogger(TCEditQuoteValidationSupport.class.getName());

    /** The validation support CheckBox */
    private JCheckBox jCheckBoxValidationSupport;

    /** Creates new form TCEditQuoteValidationSupport */
    public TCEditQuoteValidationSupport() {
        myInitComponents();
        setName(NbBundle.getMessage(getClass(), "TCEditQuoteValidationSupport.name.text"));
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    /**
     * The checkbox is enabled only when the order book ID is neither null nor "-1".
     */
    @Override
    protected void bindInterfaceToNode() {
        // Bind the checkbox to the action

        connectAction("AT.QuoteValidationSupport", jCheckBoxValidationSupport);

        // Enable/disable validation support based on previous state
        String newOrderbookID = getNode().getOrderbookID();
        changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
    }

    /**
     * Will connect a checkbox with a action named 'actionIdentifier' in the node
     */
    private void connectAction(String actionIdentifier, JCheckBox box) {
        // When the node has no such action, only a warning is logged and the checkbox keeps no
        // action.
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

    @Override
    protected void nodePropertyChange(PropertyChangeEvent evt) {
        if (QuoteID.ORDERBOOK_ID.is(evt)) {
            // Change accessibility of components based on changed order book
            String newOrderbookID = getNode().getOrderbookID();
            // On an order book change, a null or "-1" ID disables the checkbox.
            changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("nls")
    private void myInitComponents() {
        jCheckBoxValidationSupport = new JCheckBox();

        jCheckBoxValidationSupport.setOpaque(false);

        /*
         * Row layout
         */
        FormLayout layout = FormLayoutHelper.createRowLayout(1);
        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();

        // The checkbox starts in column 3 and spans four columns.
        pb.add(jCheckBoxValidationSupport, cw.xyw(3, 1, 4));
    }

    /**
     * Change the ability to input values without making other components visible/invisible
     * 
     * @param enable
     *            true if components should be enabled
     */
    private void changeUserInputAccessibility(boolean enable) {
        // Enable/disable components based on supplied order book id
        jCheckBoxValidationSupport.setEnabled(enable);
    }

}
