/*
 * Edits which instrument (orderbook) a quote node refers to, using an instrument list and a search
 * field. Selections in the list are written to the node's ORDERBOOK_ID by an internal item
 * listener, and ORDERBOOK_ID changes on the node are pushed back into the list. The ItemSelectable
 * methods delegate to the instrument list, so outside listeners hear its selections directly. Text
 * typed into the search field triggers searchedInputAction on the list, filtered so that switching
 * between empty text and the hint does not start a search.
 */
package se.fennevik.tradingclient.main.components.quote;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.InstrumentList;
import se.fennevik.tradingclient.main.components.InstrumentListSearchInputField;

public class TCEditQuoteBasic extends TCEditQuoteComponent implements ItemSelectable, DocumentListener {

    private static final Logger log = LoggerFactory.getLogger(TCEditQuoteBasic.class.getName());

    /**
     * The last trimmed search text that was seen. It starts as the hint, or "", and lets
     * checkWithPreviousString ignore changes that only swap between empty text and the hint.
     */
    private String previousSearchFieldValue;

    private final ItemListener itemListener = new InstrumentListItemListener();
    private InstrumentListSearchInputField searchInstrumentInput;
    private InstrumentList instrumentList;

    public TCEditQuoteBasic() {
        myInitComponents();
    }

    @Override
    protected void bindInterfaceToNode() {

        if (getNode() == null) {
            throw new IllegalStateException("newNode is null in bindInterfaceToNode this should not happen");
        }
        // The own listener is detached while the node's id is loaded into the list, so any
        // selection event from that load is not written back into the node.
        instrumentList.removeItemListener(itemListener);
        instrumentList.setInstrumentID(getNode().getOrderbookID());
        instrumentList.addItemListener(itemListener);

        // search input shall be enabled/disabled together with instrumentList
        boolean isNewMode = getNode().isNewMode();
        instrumentList.setEnabled(isNewMode);
        searchInstrumentInput.setVisible(isNewMode);
        searchInstrumentInput.setEnabled(isNewMode);
    }

    /**
     * Writes to the node only when the id really differs. When nodePropertyChange reselects the
     * list from the node, the resulting event compares equal and stops there.
     */
    private class InstrumentListItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // The cast assumes the list's items are orderbook id strings.
                String newOrderbookID = (String) e.getItem();
                String currentID = (String) getNode().getPropertyValue(QuoteID.ORDERBOOK_ID);
                log.trace("New InstrumentID {} selected in InstrumentList", e.getItem());
                if (!equalsOrderbookId(newOrderbookID, currentID)) {
                    getNode().setPropertyValue(QuoteID.ORDERBOOK_ID, newOrderbookID);
                }
            }
        }
    }

    @Override
    public Object[] getSelectedObjects() {
        return instrumentList.getSelectedObjects();
    }

    @Override
    public void addItemListener(ItemListener l) {
        instrumentList.addItemListener(l);

    }

    @Override
    public void removeItemListener(ItemListener l) {
        instrumentList.removeItemListener(l);
    }

    /**
     * Null-safe comparison: two nulls are equal, and null against a non-null id is not.
     */
    private boolean equalsOrderbookId(String newOrderbookID, String oldOrderbookID) {
        return newOrderbookID != null ? newOrderbookID.equals(oldOrderbookID) : oldOrderbookID == null;
    }

    @Override
    public void nodePropertyChange(PropertyChangeEvent event) {

        log.debug("TCEditVolumePrice {} has changed to {}", event.getPropertyName(), event.getNewValue());

        // An ORDERBOOK_ID change reselects the list. TRADED_CURRENCY calls the empty
        // refreshInterface, and other properties are ignored.
        if (QuoteID.ORDERBOOK_ID.is(event)) {
            instrumentList.setInstrumentID(getNode().getOrderbookID());
        }

        else if (QuoteID.TRADED_CURRENCY.is(event)) {
            refreshInterface();
        }
    }

    @Override
    protected void refreshInterface() {
        // Does not have to be implemented;
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    /**
     * After the reset, previous is synced to the field's text, so the next document event is
     * compared against the reset value.
     */
    public void resetSearchInstrumentInput() {
        searchInstrumentInput.reset();
        previousSearchFieldValue = searchInstrumentInput.getText();
    }

    private void myInitComponents() {

        setName(SheetName.BASIC.toString());
        setOpaque(false);

        JLabel instrumentLabel = new JLabel();
        instrumentLabel.setText(NbBundle.getMessage(TCEditQuoteBasic.class, "TCEditQuoteBasic.instrumentLabel.text"));
        instrumentList = new InstrumentList(NbBundle.getMessage(InstrumentList.class, "InstrumentList.topNodeLabel.choose"));
        instrumentLabel.setLabelFor(instrumentList);
        searchInstrumentInput = new InstrumentListSearchInputField();
        previousSearchFieldValue = (searchInstrumentInput.getHint() != null) ? searchInstrumentInput.getHint() : "";

        FormLayout layout = FormLayoutHelper.createRowLayout(2);
        layout.setRowGroups(new int[][] { { 3 } });
        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();

        pb.add(instrumentLabel, cw.xy(1, 1));
        // The list spans columns 3 to 7 of row 1, and the search field spans the same columns in
        // row 3.
        pb.add(instrumentList, cw.xywh(3, 1, 5, 1));
        pb.add(searchInstrumentInput, cw.xyw(3, 3, 5));

        // Watch changes in text field for search trigger
        searchInstrumentInput.getDocument().addDocumentListener(this);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Removals pass true, which lets text emptied by deleting characters still trigger a
        // search; empty text produced any other way does not.
        doSearching(true);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        doSearching(false);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        doSearching(false);
    }

    /**
     * Enables or disables the list and the search field together with the panel, unlike
     * bindInterfaceToNode, which sets them from the node's mode.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        instrumentList.setEnabled(enabled);
        searchInstrumentInput.setEnabled(enabled);
    }

    /**
     * Compares the current text of the search input field to the previous search string.
     * 
     * @param current the current search text
     * @return false if the change is only between empty text and the hint, true otherwise
     */
    private boolean checkWithPreviousString(String current) {
        // Returns false in three cases: the text is now empty and the previous value was the hint,
        // the text is now the hint and the previous value was empty, or both are empty.
        if (current.isEmpty() && searchInstrumentInput.getHint().equals(previousSearchFieldValue)
                || searchInstrumentInput.getHint().equals(current) && previousSearchFieldValue.isEmpty()
                || (current.isEmpty() && previousSearchFieldValue.isEmpty())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Performs the actual search if the text has really changed and is not the hint string. Otherwise only makes the current text
     * the previous one.
     * 
     * @param removeUpdateSource true if triggered by a removal of text
     */
    private void doSearching(boolean removeUpdateSource) {

        String text = searchInstrumentInput.getText().trim();
        // Example: deleting the last character of "a" gives "" with previous "a" from a removal,
        // so the list is searched with empty text. Text equal to the hint never searches. Both
        // branches record the text as the new previous value.
        if (checkWithPreviousString(text) && (!text.isEmpty() || removeUpdateSource) && !text.equals(searchInstrumentInput.getHint())) {
            instrumentList.searchedInputAction(searchInstrumentInput);
            previousSearchFieldValue = text;
        } else {
            previousSearchFieldValue = text;
        }
    }
}
