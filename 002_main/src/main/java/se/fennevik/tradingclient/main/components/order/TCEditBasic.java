/*
 * Builds the basic order form: an instrument list with a search field, buy/sell radio buttons,
 * price, total volume, open volume and an order total with its currency. bindInterfaceToNode wires
 * the node's actions and spinners to the current node and picks the layout for a new or a modified
 * order. Picking an instrument in the list writes ORDERBOOK_ID to the node. The property change
 * that comes back syncs the list and, for new orders, resets volume to the round lot and price to
 * 0. Change listeners keep open volume equal to total volume minus traded volume. Typing in the
 * search field drives filtering through doSearching.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.editors.PriceSpinner;
import se.fennevik.tradingclient.common.editors.VolumeSpinner;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.actions.SendActionDelegate;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.InstrumentList;
import se.fennevik.tradingclient.main.components.InstrumentListSearchInputField;
import se.fennevik.tradingclient.main.components.actions.NodeActionAdapter;

public class TCEditBasic extends TCEditOrderComponent implements ItemListener, DocumentListener, ActionListener {
    private static final Logger log =
        LoggerFactory.getLogger(TCEditBasic.class.getName());

    // Model that is used for opensheets, but is a dummy
    SpinnerNumberModel openValueDummyModel = new SpinnerNumberModel(new Long(0), new Long(0), new Long(Long.MAX_VALUE), new Long(100));
    /**
     * Holds the last trimmed search text that was seen, which doSearching compares against. It
     * starts as the hint, or "" when there is no hint.
     */
    private String previousSearchFieldValue;
    private InstrumentListSearchInputField searchInstrumentInput;
    private javax.swing.JRadioButton buySide;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JLabel instrumentLabel;
    private InstrumentList instrumentList;
    private PriceSpinner priceInput;
    private javax.swing.JLabel priceLabel;
    private javax.swing.JRadioButton sellSide;
    private javax.swing.JLabel openVolumeLabel;
    private VolumeSpinner openVolumeInput;
    private javax.swing.ButtonGroup sideGroup;
    private javax.swing.JLabel sideLabel;
    private se.fennevik.tradingclient.main.components.util.TotalCurrencyLabel total;
    private javax.swing.JLabel totalLabel;
    private VolumeSpinner volumeInput;
    private javax.swing.JLabel volumeLabel;

    public TCEditBasic() {
        myInitComponents();
    }

    public void resetSearchInstrumentInput() {
        searchInstrumentInput.reset();
        // Stores the text after the reset, so the next document event is compared against the
        // reset state and not against stale input.
        previousSearchFieldValue = searchInstrumentInput.getText();
    }
    
    @Override
    protected Logger getLog() {
        return log;
    }
    
    @Override
    protected void bindInterfaceToNode() {
        // Binding needs a node for every step below, so a missing one fails at once with a clear
        // message.
        if (getNode() == null) {
            throw new IllegalStateException("newNode is null in bindInterfaceToNode this should not happen");
        }

        //attach buy and sell action to radiobuttons
        NodeActionAdapter buyAction = new NodeActionAdapter(getNode().getAction("Buy"));
        buyAction.attachToButton(buySide);

        NodeActionAdapter sellAction = new NodeActionAdapter(getNode().getAction("Sell"));
        sellAction.attachToButton(sellSide);

        // Nodes filled from an HTTP request bind the price spinner through a separate method. All
        // other nodes use setNode.
        if (getNode().isFilledByHttpRequest()) {
            priceInput.setNodeByHttpRequest(getNode());
        } else {
            priceInput.setNode(getNode());
        }
        
        volumeInput.setNode(getNode());
        // Sets the volume value from the node's ORDER_VOLUME property right after setNode.
        volumeInput.setValue((Long)getNode().getProperty(OrderID.ORDER_VOLUME).getValue());
        
        // Calculate the step size from the volume and assign to the opensheets input model.
        Long stepSize;
        // The step is next value minus current value. For example, current 500 and next 600 give a
        // step of 100, so open volume moves in the same lot steps as total volume.
        stepSize = (Long)volumeInput.getModel().getNextValue() - (Long)volumeInput.getModel().getValue();
        openValueDummyModel.setStepSize(stepSize);
        openVolumeInput.setModel(openValueDummyModel);
        
        boolean isNewOrder = getNode().isNewMode();
        // Side can be changed only on a new order. An existing order keeps its buy or sell side.
        buySide.setEnabled(isNewOrder);
        sellSide.setEnabled(isNewOrder);

        //  bind instrument list
        instrumentList.removeItemListener(this);
        instrumentList.setInstrumentID(getNode().getOrderbookID());
        instrumentList.addItemListener(this);
        instrumentList.setEnabled(isNewOrder);
        // The search field is shown and enabled only for new orders, because an existing order
        // cannot change its instrument.
        searchInstrumentInput.setVisible(isNewOrder);
        searchInstrumentInput.setEnabled(isNewOrder);
        
        total.setNode(getNode());
        
        
        
        if (isNewOrder) {
        	setVolumeNewGUI();
        }
        else { // Changing an existing sheet
        	setVolumeModifyGUI();
        }

        
        String newOrderbookID = getNode().getOrderbookID();
        // Side, price and volume become editable here only for a new order that has a real
        // instrument (not null, not "-1").
        changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1") && isNewOrder);
        // Brings open volume in line with the node's volume and traded volume when binding.
        reflectOpenVolumeInputValue();
    }
    
    protected void initInternalBinding() {
    }



    /**
     * Only SELECTED events are handled. The item is the orderbook ID as a String, and it may be
     * null.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            String newOrderbookID = (String) e.getItem();
            String currentID = (String) getNode().getPropertyValue(OrderID.ORDERBOOK_ID); 
            log.trace("New InstrumentID {} selected in InstrumentList", e.getItem());
            
            // Writes only when the ID really changes, to avoid a redundant property change. A null
            // selection is always written.
            if (newOrderbookID == null || !newOrderbookID.equals(currentID)){
                getNode().setPropertyValue(OrderID.ORDERBOOK_ID, newOrderbookID);
            }
            
            // Inputs are locked only when nothing is selected and the list is in data mode. In
            // every other case they are unlocked.
            if (newOrderbookID == null && instrumentList.isInDataMode()) {
                changeUserInputAccessibility(false);
            } 
            else {
                changeUserInputAccessibility(true);
            }
        }
    }
    
    @Override
    public void refreshInterface() {
        String currencyCode = getNode().getTradedCurrency();
        // Falls back to the generic currency sign "¤" when the node has no traded currency.
        currencyCode = currencyCode != null ? currencyCode : "\u00a4";
        currencyLabel.setText(currencyCode);
    }
    
    @Override
    public void nodePropertyChange(PropertyChangeEvent event) {
        log.debug("TCEditVolumePrice {} has changed to {}", event.getPropertyName(), event.getNewValue());

        if (OrderID.ORDERBOOK_ID.is(event)) {
            instrumentList.setInstrumentID(getNode().getOrderbookID());
            
            // For a new order, a change of instrument resets volume to that instrument's round lot
            // (or the node's default) and price to 0, so values from the previous instrument are
            // not carried over.
            if (getNode().isNewMode()) {
            	Long roundLot = getNode().getRoundLotSizeOrDefault();
            	getNode().setPropertyValue(OrderID.ORDER_VOLUME, roundLot);
            	getNode().setPropertyValue(OrderID.PRICE, 0);
            }
            
            String newOrderbookID = getNode().getOrderbookID();
            // Unlike binding, this check does not look at new mode. An instrument change alone
            // decides whether inputs are enabled.
            changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
        }
        else if (OrderID.TRADED_CURRENCY.is(event)) {
            refreshInterface();
        }
    }
    

    public PriceSpinner getPriceInput() {
        return priceInput;
    }
    
    
    private void myInitComponents() {

        sideGroup = new javax.swing.ButtonGroup();
        instrumentLabel = new javax.swing.JLabel();
        instrumentList = new InstrumentList(NbBundle.getMessage(InstrumentList.class, "InstrumentList.topNodeLabel.choose"));
        sideLabel = new javax.swing.JLabel();
        buySide = new javax.swing.JRadioButton();
        sellSide = new javax.swing.JRadioButton();
        priceLabel = new javax.swing.JLabel();
        priceInput = new PriceSpinner(OrderID.PRICE, OrderID.ORDERBOOK_ID);     
        volumeLabel = new javax.swing.JLabel();
        volumeInput = new VolumeSpinner(OrderID.ORDER_VOLUME, true);          
        openVolumeLabel = new javax.swing.JLabel();
        // Both volume spinners are built on ORDER_VOLUME. The open spinner's value is always
        // derived, and its model is replaced in bindInterfaceToNode.
        openVolumeInput = new VolumeSpinner(OrderID.ORDER_VOLUME, true);           
        // The two listeners tie the spinners together. Total volume 1000 with 300 traded shows 700
        // open. Setting open volume to 700 computes 700 + 300 = 1000 for total volume again.
        volumeInput.addChangeListener(new ChangeListener() {
		
                @Override
		public void stateChanged(ChangeEvent e) {
			reflectOpenVolumeInputValue();
		}
	});
        openVolumeInput.addChangeListener(new ChangeListener() {
		
                @Override
		public void stateChanged(ChangeEvent e) {
			reflectTotalVolumeInputValue();
		}
	});          
        totalLabel = new javax.swing.JLabel();
        total = new se.fennevik.tradingclient.main.components.util.TotalCurrencyLabel();
        currencyLabel = new javax.swing.JLabel();
        searchInstrumentInput = new InstrumentListSearchInputField();
        // The hint is used as the starting comparison value, so the first event, when the hint is
        // shown, is not treated as a user search.
        previousSearchFieldValue = searchInstrumentInput.getHint()!=null?searchInstrumentInput.getHint():"";
        
        setName(SheetName.BASIC.toString());
        setOpaque(false);

        instrumentLabel.setLabelFor(instrumentList);
        instrumentLabel.setText(org.openide.util.NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.instrumentLabel.text")); // NOI18N

        sideLabel.setText(org.openide.util.NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.sideLabel.text")); // NOI18N

        sideGroup.add(buySide);
        buySide.setText(org.openide.util.NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.buySide.text")); // NOI18N
        buySide.setOpaque(false);

        sideGroup.add(sellSide);
        sellSide.setText(org.openide.util.NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.sellSide.text")); // NOI18N
        sellSide.setOpaque(false);

        priceLabel.setLabelFor(priceInput);
        priceLabel.setText(org.openide.util.NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.priceLabel.text")); // NOI18N

        volumeLabel.setLabelFor(volumeInput);
        volumeLabel.setText(org.openide.util.NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.totalVolumeLabel.text")); // NOI18N

        openVolumeLabel.setLabelFor(openVolumeInput);
        openVolumeLabel.setText(org.openide.util.NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.openVolumeLabel.text")); // NOI18N

        totalLabel.setText(org.openide.util.NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.totalLabel.text")); // NOI18N	

        FormLayout layout = FormLayoutHelper.createRowLayout(6);
        // Row groups give rows 3, 5, 7 and 9 the same height.
        layout.setRowGroups(new int[][]{{3, 5, 7, 9 }});
        PanelBuilder pb = setupPanelBuilder(layout );        
        CellConstraints cw = new CellConstraints();
        

        
        pb.add(instrumentLabel, cw.xy(1, 1)) ;
        // The instrument list spans columns 3 to 7. The search field under it uses the same width.
        pb.add(instrumentList, cw.xywh(3, 1, 5, 1)) ;
        pb.add(searchInstrumentInput, cw.xyw(3, 3, 5)) ;

        pb.add(sideLabel, cw.xy(1, 5)) ;
        JPanel p = FormLayoutHelper.createFlowPair(buySide, sellSide);
        pb.add(p, cw.xy(3, 5));            
        
        // Open volume is placed on row 7, above total volume, and is hidden for new orders.
        pb.add(openVolumeLabel, cw.xy(5, 7)) ;
        pb.add(openVolumeInput, cw.xy(7, 7)) ;        
        
        pb.add(priceLabel, cw.xy(1, 9)) ;
        pb.add(priceInput, cw.xy(3, 9)) ;
        pb.add(volumeLabel, cw.xy(5, 9)) ;
        pb.add(volumeInput, cw.xy(7, 9)) ;

        pb.add(totalLabel, cw.xy(1, 11)) ;
        JPanel totalPanel = FormLayoutHelper.createTotalPanel(total,currencyLabel);
        pb.add(totalPanel, cw.xy(3, 11)) ;

        // The document listener is added last, so setting up the field does not start a search.
        searchInstrumentInput.getDocument().addDocumentListener(this);
    }
    
    public void removeUpdate(DocumentEvent e) {
        // Only removals pass true, so deleting the search text down to empty can still run a
        // search.
        doSearching(true);
    }

    public void changedUpdate(DocumentEvent e) {
        doSearching(false);
    }

    public void insertUpdate(DocumentEvent e) {
        doSearching(false);
    }

    public void actionPerformed(ActionEvent e) {
        
        // Ignore actions from change-listeners when instrument isn't yet chosen.
        String newOrderbookID = getNode().getOrderbookID();
        if (newOrderbookID == null || newOrderbookID.equals("-1")){
            return;
        }
        
        // Limit orders re-enable price. Market orders clear price to 0 and lock it.
        if (EditableOrderNode.ORDER_TYPE_LIMIT_ACTION.equals(e.getActionCommand())) {
            enablePriceInput();
        } else if (EditableOrderNode.ORDER_TYPE_MARKET_ACTION.equals(e.getActionCommand())) {
            disablePriceAndSetToZero();
        }
            
        // update button enabled state since it may differ during type and price fields edits
        SendActionDelegate sendAction = (SendActionDelegate)getNode().getSendAction();
        sendAction.updateEnabled();
    }

    /**
     * Returns false for changes that only swap between the hint and empty text, or that go from
     * empty to empty. For example, a previous value of "" with the current text equal to the hint
     * gives false.
     */
    private boolean checkWithPreviousString(String current) {
        if (    (current.isEmpty() && searchInstrumentInput.getHint().equals(previousSearchFieldValue))
                || (searchInstrumentInput.getHint().equals(current) && previousSearchFieldValue.isEmpty())
                || (current.isEmpty() && previousSearchFieldValue.isEmpty())){
            return false;
        }
        return true;
    }
    
    private void doSearching(boolean removeUpdateSource) {
        // The text is trimmed, so input that is only whitespace counts as empty.
        final String text = searchInstrumentInput.getText().trim();

        // A search runs only when the change is real input, when the text is non-empty or came
        // from a deletion, and when it is not the hint. For example, deleting "a" to leave ""
        // passes all three tests because the event is a removal.
        if (checkWithPreviousString(text) 
                && (!text.isEmpty() || removeUpdateSource)
                && !text.equals(searchInstrumentInput.getHint())){
            instrumentList.searchedInputAction(searchInstrumentInput);
            previousSearchFieldValue = text;
        } else {
            // The previous value is updated on both branches, so each comparison uses the latest
            // text.
            previousSearchFieldValue = text;
        }
    }
    
    private void changeUserInputAccessibility(boolean enabled) {
        // Enables/disables all user input components when there is no instrument chosen.
        Enumeration<AbstractButton> sideRadioBtn = sideGroup.getElements();
        while(sideRadioBtn.hasMoreElements()){
            sideRadioBtn.nextElement().setEnabled(enabled);
        }
        priceInput.setEnabled(enabled);
        volumeInput.setEnabled(enabled);
    }
    
    private void setVolumeNewGUI(){
    	// Open volume is hidden for new orders, which show only total volume.
    	openVolumeLabel.setVisible(false);
    	openVolumeInput.setVisible(false);
    }
    
    private void setVolumeModifyGUI(){
    	openVolumeLabel.setVisible(true);
    	openVolumeInput.setVisible(true);
    }
    
    private void disablePriceAndSetToZero(){
        // Price is set to 0 before the spinner is disabled, so the market-order value is in place
        // while the field is locked.
        priceInput.setValue(0);
        priceInput.setEnabled(false);
    }
    
    private void enablePriceInput(){
        priceInput.setEnabled(true);
    }
    
    private void reflectOpenVolumeInputValue(){
    	EditableOrderNode node = getNode();
    	// A spinner change can arrive before a node is bound, so the update is skipped when no
    	// node is present.
    	if (node != null){
    		Long volume = (Long)node.getProperty(OrderID.ORDER_VOLUME).getValue();
    		Long tradedVolume = (Long)node.getProperty(OrderID.TRADED_VOLUME).getValue();
    		// Open volume is ordered volume minus traded volume, for example 1000 − 300 = 700.
    		Long availableVolume = volume - tradedVolume;
    		openVolumeInput.setValue(availableVolume);
    	}
    	
    }
    
    private void reflectTotalVolumeInputValue(){
    	EditableOrderNode node = getNode();
    	if (node != null){
	    	Long tradedVolume = (Long)getNode().getProperty(OrderID.TRADED_VOLUME).getValue();
	    	Long volumeInputValue = (Long)openVolumeInput.getValue();
	        // Total volume is open volume plus traded volume, for example 700 + 300 = 1000. This
	        // closes the loop with reflectOpenVolumeInputValue.
	        volumeInput.setValue(volumeInputValue + tradedVolume);
    	}
    }

}
