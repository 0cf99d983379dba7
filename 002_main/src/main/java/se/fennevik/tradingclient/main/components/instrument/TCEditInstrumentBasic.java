/*
 * A Swing form panel for choosing an instrument, narrowing the instrument list by typing in a
 * search field, and setting a user-defined financial status on an editable copy of the chosen
 * instrument node. Selecting an instrument builds an EditableInstrumentNode, stores it with
 * setNode, passes it to the instrument editor window, and enables the status combobox only for a
 * real orderbook ID. A property listener on the original InstrumentNode refreshes the combobox
 * when the status changes outside this panel; previouslySelectedInstrumentNode makes sure at most
 * one source node holds that listener. Search-field edits go through doSearching, which compares
 * the text with previousSearchFieldValue so that the hint text and repeated empty values do not
 * trigger a search.
 */
package se.fennevik.tradingclient.main.components.instrument;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.UserSecurityFinancialStatus;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.market.EditableInstrumentNode;
import se.fennevik.tradingclient.common.nodes.market.InstrID;
import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.InstrumentList;
import se.fennevik.tradingclient.main.components.InstrumentListSearchInputField;
import se.fennevik.tradingclient.main.components.order.TCEditBasic;
import se.fennevik.tradingclient.main.windows.InstrumentEditorTopComponent;

@SuppressWarnings("serial")
public class TCEditInstrumentBasic extends TCEditInstrumentComponent implements ItemListener, DocumentListener {

    /**
     * A single static logger shared by all panels, handed to the superclass through getLog.
     */
    private static final Logger log = LoggerFactory.getLogger(TCEditInstrumentBasic.class.getName());
    /**
     * Holds the last trimmed search text that was seen. It starts as the field's hint, or "" if
     * there is no hint.
     */
    private String previousSearchFieldValue;
    private InstrumentListSearchInputField searchInstrumentInput;

    /**
     * Creates new form TCEditInstrumentBasic
     */
    public TCEditInstrumentBasic() {
        // Field initialisers, including nodeUpdateListener, run before this call, so the listener
        // exists before any component is wired.
        myInitComponents();
    }

    public void resetInstrumentList() {
        // Passes the same null that bindInterfaceToNode uses for the "???" orderbook ID.
        instrumentList.setInstrumentID(null);
    }

    public void resetSearchInstrumentInput() {
        searchInstrumentInput.reset();
        // Records the text left after the reset, so the next document event is compared with the
        // cleared state.
        previousSearchFieldValue = searchInstrumentInput.getText();
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void bindInterfaceToNode() {
        // Precondition: setNode must have been given a node before the panel is bound.
        if (getNode() == null) {
            throw new IllegalStateException(
                    "newNode is null in bindInterfaceToNode this should not happen");
        }
        // If setInstrumentID fires item events, this removal keeps itemStateChanged from swapping
        // the current node for a fresh editable copy.
        instrumentList.removeItemListener(this); // trick to make sure that we can update when node has been modified outside
        // of interface
        if ("???".equalsIgnoreCase(getNode().getOrderbookID())) {
            instrumentList.setInstrumentID(null);
        } else {
            instrumentList.setInstrumentID(getNode().getOrderbookID());
        }
        instrumentList.addItemListener(this);
        // If this changes the selection, the combobox's own listener writes the status back into
        // the node.
        financialStatusCombobox.setSelectedItem(getNode().getUserVisibleFinancialStatus());

    }

    protected void initInternalBinding() {
    }

    // -- implements ItemListener for instrumentList

    /**
     * Handles instrumentList changes on interface, and update Node values onto the new selected instrument. State of the node tracks the
     * GUI selection of instrument, not the other way around.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // This runs for both DESELECTED and SELECTED events, so the old source node is always
        // released before any new one is watched.
        if (previouslySelectedInstrumentNode != null) {
            previouslySelectedInstrumentNode.removePropertyChangeListener(nodeUpdateListener);
            previouslySelectedInstrumentNode = null;
        }
        if (e.getStateChange() == ItemEvent.SELECTED) {
            Node selectedNode = instrumentList.getSelectedNode();
            EditableInstrumentNode node;
            // A real InstrumentNode gets a modifiable copy and is watched for outside changes. Any
            // other selection, including null, gets a dummy node that is not watched.
            if (selectedNode instanceof InstrumentNode) {
                node = EditableInstrumentNode.createModifyInstance((InstrumentNode) selectedNode);
                selectedNode.addPropertyChangeListener(nodeUpdateListener);

                previouslySelectedInstrumentNode = (InstrumentNode) selectedNode;
            } 
            else {
                node = EditableInstrumentNode.createDummyInstance();
            }
            setNode(node);
            // The combobox is set first and the user-defined status second, so the new edit node
            // starts with the status that is on screen.
            financialStatusCombobox.setSelectedItem(getNode().getUserVisibleFinancialStatus());
            getNode().setFinancialStatusDefinedByUser(getNode().getUserVisibleFinancialStatus());
            InstrumentEditorTopComponent.findInstance().setInstrumentNode(getNode());
            String newOrderbookID = getNode().getOrderbookID();
            // Status editing is enabled only when the new node has a non-null orderbook ID that is
            // not "???".
            changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("???"));
        }
    }

    @Override
    public void refreshInterface() {
        // Copies the visible status into the user-defined status, the same step itemStateChanged
        // performs after selection.
        getNode().setFinancialStatusDefinedByUser(getNode().getUserVisibleFinancialStatus());
    }

    @Override
    public void nodePropertyChange(PropertyChangeEvent event) {
        // OBS: Here listen to changes in the standard property sheet
        if (InstrID.INSTRUMENT_FINANCIAL_STATUS.is(event)) {
            financialStatusCombobox.setSelectedItem(getNode().getUserVisibleFinancialStatus());
        }
    }

    private JLabel instrumentLabel;
    private InstrumentList instrumentList;

    private void myInitComponents() {
        instrumentLabel = new javax.swing.JLabel();
        instrumentList = new InstrumentList(NbBundle.getMessage(InstrumentList.class, "InstrumentList.topNodeLabel.choose"));
        // The model holds every UserSecurityFinancialStatus value, in the enum's declared order.
        ComboBoxModel finacialStatusComboboxModel = new DefaultComboBoxModel<>(UserSecurityFinancialStatus.values());
        financialStatusLabel = new JLabel(NbBundle.getMessage(TCEditInstrumentBasic.class, "TCEditInstrumentBasic.financialStatusLabel.text"));
        financialStatusCombobox = new JComboBox<>(finacialStatusComboboxModel);
        financialStatusCombobox.addItemListener(new java.awt.event.ItemListener() {
            
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // This listener also fires when code calls setSelectedItem and the item actually
                // changes, so those updates are written into the edit node as well.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                        TCEditInstrumentBasic.this.getNode().setFinancialStatusDefinedByUser(getOperationFromCombobox());
                }
            }
        });
        searchInstrumentInput = new InstrumentListSearchInputField();
        // Starting from the hint means the hint that appears when the field is first shown is not
        // taken for user input.
        previousSearchFieldValue = (searchInstrumentInput.getHint() != null) ? searchInstrumentInput.getHint() : "";
        setName(SheetName.BASIC.toString()); // NOI18N
        setOpaque(false);
        instrumentLabel.setLabelFor(instrumentList);
        instrumentLabel.setText(NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.instrumentLabel.text")); // NOI18N

        FormLayout layout = FormLayoutHelper.createRowLayout(6);
        // In FormLayout, rows in one group share the same height, so rows 3, 5, 7 and 9 line up
        // evenly.
        layout.setRowGroups(new int[][] { { 3, 5, 7, 9 } });
        PanelBuilder pb = setupPanelBuilder(layout);

        CellConstraints cw = new CellConstraints();

        pb.add(instrumentLabel, cw.xy(1, 1));
        // The list and the search field both span five columns starting at column 3, so they line
        // up under each other.
        pb.add(instrumentList, cw.xywh(3, 1, 5, 1));
        pb.add(searchInstrumentInput, cw.xyw(3, 3, 5));
        
        pb.add(financialStatusLabel, cw.xy(1, 7));
        pb.add(financialStatusCombobox, cw.xy(3, 7));
        
        // The document listener is added last, so text set while the panel is being built does not
        // start a search.
        searchInstrumentInput.getDocument().addDocumentListener(this);
    }

    /**
     * One shared instance is used, so removePropertyChangeListener detaches the same object that
     * was added.
     */
    private NodeUpdateListener nodeUpdateListener = new NodeUpdateListener();
    private InstrumentNode previouslySelectedInstrumentNode;

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Passing true lets a deletion that leaves the field empty still run a search.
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

    private boolean checkWithPreviousString(String current) {
        // Returns false when the text only moves between empty and the hint, or stays empty. For
        // example, a previous value of "" and a current value equal to the hint gives false.
        if ((current.isEmpty() && searchInstrumentInput.getHint().equals(previousSearchFieldValue))
                || (searchInstrumentInput.getHint().equals(current) && previousSearchFieldValue.isEmpty())
                || (current.isEmpty() && previousSearchFieldValue.isEmpty())) {
            return false;
        }
        return true;
    }

    // check if text is empty or hint is shown, just once it is search itself.
    // also remove update is source of search then it will search even if it is null
    private void doSearching(boolean removeUpdateSource) {
        String text = searchInstrumentInput.getText().trim();
        // Example: a previous value of "ab" deleted down to "" searches, because
        // removeUpdateSource is true. Typing "a" after "" searches because the text is non-empty.
        // Text equal to the hint never searches.
        if (checkWithPreviousString(text) && (!text.isEmpty() || removeUpdateSource) && !text.equals(searchInstrumentInput.getHint())) {
            instrumentList.searchedInputAction(searchInstrumentInput);
            previousSearchFieldValue = text;
            return;
        }
        // The value is recorded even when no search runs, so the next event compares against the
        // latest text.
        previousSearchFieldValue = text;
    }

    private class NodeUpdateListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() instanceof InstrumentNode) {
                final InstrumentNode node = (InstrumentNode) evt.getSource();
                // Compares orderbook IDs, so events from a node other than the one being edited
                // leave the combobox alone.
                if (node.getOrderbookID().equals(getNode().getOrderbookID())) {
                    financialStatusCombobox.setSelectedItem(getNode()
                            .getUserVisibleFinancialStatus());
                }
            }
        }
    }

    /**
     * Turns only the status combobox on or off; the instrument list and the search field stay
     * usable.
     */
    public void changeUserInputAccessibility(boolean enabled) {
        financialStatusCombobox.setEnabled(enabled);
    }

    private UserSecurityFinancialStatus getOperationFromCombobox() {
        // The combobox model holds only UserSecurityFinancialStatus values, so this cast matches
        // what the model contains.
        return (UserSecurityFinancialStatus) financialStatusCombobox.getSelectedItem();
    }

    private JComboBox financialStatusCombobox;
    private JLabel financialStatusLabel;
}
