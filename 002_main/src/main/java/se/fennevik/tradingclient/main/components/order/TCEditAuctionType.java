/*
 * Shows two order check boxes, quote on demand and sweep order book, and binds each one to a node
 * action looked up by its identifier. Quote on demand is enabled only while the node has a real
 * orderbook ID, meaning one that is not null and not "-1". Any other property change works out the
 * sweep box again. It is enabled only while quote on demand is ticked; otherwise it is disabled
 * and unticked. init() creates the boxes, so the constructor runs it before binding can use them.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

public class TCEditAuctionType extends TCEditOrderComponent  {
    private static final Logger log =
        LoggerFactory.getLogger(TCEditAuctionType.class.getName());
 
    private javax.swing.JCheckBox quoteOnDemandJRButton;
    private javax.swing.JCheckBox sweepOrderBook;

    public TCEditAuctionType() {
        
        init();
        // The component name is read from the bundle key "TCEditOrderAuctionType.name.text".
        setName(NbBundle.getMessage(getClass(), "TCEditOrderAuctionType.name.text"));
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    
    protected void bindInterfaceToNode() {
        connectAction(EditableOrderNode.OR_AUCTION_TYPE_QOD_AUTO_ACTION, quoteOnDemandJRButton);
        // The sweep action is looked up by the literal "SWEEP_ORDERBOOK" rather than by a node
        // constant. If the node lacks that action, connectAction only logs a warning.
        connectAction("SWEEP_ORDERBOOK", sweepOrderBook);
        
        String newOrderbookID = getNode().getOrderbookID();
        // "-1" is treated the same as null: the order has no instrument yet, so quote on demand
        // stays disabled.
        changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
    }
    
    private void changeUserInputAccessibility(boolean enable) {
    	// Only the quote-on-demand box is switched here. The sweep box follows its state in
    	// nodePropertyChange.
    	quoteOnDemandJRButton.setEnabled(enable);
    }
    
    
    
    /**
     * Check if actionIdentifier exists as an action in node, and if so
     * attach it to the checkbox
     */
    private void connectAction(String actionIdentifier, AbstractButton box) {
        Action a = getNode().getAction(actionIdentifier);
        // A missing action is logged as a warning rather than thrown, so the check box stays
        // without an action and binding goes on with the next box.
        if (a == null) {
            log.warn("No action " + actionIdentifier + " found in node " + getNode());
            return;
        }
        box.setAction(a);
    }
    
    @Override
    protected void refreshInterface() {
    
    }
    
    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
        if (OrderID.ORDERBOOK_ID.is(event)) {
            // Re-reads the ID from the node rather than from the event, and applies the same
            // null/"-1" rule as in binding.
            String newOrderbookID = getNode().getOrderbookID();
            
            changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
        }
        else { // Sweeping the order book is only permitted together with quote on demand.
        	if (quoteOnDemandJRButton.isSelected()){
        		sweepOrderBook.setEnabled(true);
        	}
        	else {
        		sweepOrderBook.setEnabled(false);
        		// Unticking as well as disabling keeps a sweep choice from staying set after quote
        		// on demand has been turned off.
        		sweepOrderBook.setSelected(false);
        	}
        }
        
    }
    
    public void init() {

        
        quoteOnDemandJRButton = new JCheckBox();
        sweepOrderBook = new JCheckBox();
        
        quoteOnDemandJRButton.setOpaque(false);
        sweepOrderBook.setOpaque(false);

        // Both boxes sit in layout column 3, on rows 1 and 3.
        FormLayout layout = FormLayoutHelper.createRowLayout(3);
        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();
        
        pb.add(quoteOnDemandJRButton, cw.xy(3, 1));
        pb.add(sweepOrderBook, cw.xy(3, 3));
    }
}
