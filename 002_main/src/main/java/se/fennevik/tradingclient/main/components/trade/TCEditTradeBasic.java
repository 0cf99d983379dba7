/*
 * Swing form for editing a trade held in an EditOutboxNode: instrument picker with a text search
 * field, buy/sell side, internal and exchange-granted checkboxes, price, volume, total, trade date
 * and trade time. The constructor builds the widgets and wires their listeners, and
 * bindInterfaceToNode later ties them to the node's actions and properties. From then on, user
 * edits flow into the node, while nodePropertyChange and refreshInterface copy node changes back
 * into the widgets. Choosing an instrument writes ORDERBOOK_ID, resets the volume to the round lot
 * and enables the edit controls, which stay disabled while no valid orderbook is set.
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.editors.EditorFactory;
import se.fennevik.tradingclient.common.editors.PriceSpinner;
import se.fennevik.tradingclient.common.editors.VolumeSpinner;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeTimePropertyW;
import se.fennevik.tradingclient.common.nodes.trade.TradedVolumePropertyW;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.InstrumentList;
import se.fennevik.tradingclient.main.components.InstrumentListSearchInputField;
import se.fennevik.tradingclient.main.components.actions.NodeActionAdapter;
import se.fennevik.tradingclient.main.components.util.TotalCurrencyLabel;

public class TCEditTradeBasic extends TCEditTradeComponent implements ItemListener, DocumentListener {

    private static final Logger log = LoggerFactory.getLogger(TCEditTradeBasic.class.getName());
    /**
     * Last trimmed text seen in the search field, starting as the hint; doSearching compares
     * against it so that swapping between the hint and an empty field does not start a search.
     */
    private String previousSearchFieldValue;
    private InstrumentListSearchInputField searchInstrumentInput;
    private JRadioButton buyRadio;
    private JLabel currencyLabel;
    private JCheckBox exchangeGrantedCheckbox;
    private JCheckBox internalInput;
    private JFormattedTextField hhMMInputTradeTime;
    private InstrumentList instrumentInput;
    private PriceSpinner priceInput;
    private JRadioButton sellRadio;
    private TotalCurrencyLabel total;
    private JSpinner tradeDateInput;
    private VolumeSpinner volumeInput;

    public TCEditTradeBasic() {

        myInitComponents();
        final PropertyChangeListener hourListener = new PropertyChangeListener() {

            // this is set as an listener on the hh:MM:ss input property displayed in the view.
            // when the user changes this the current trade time property in the node is updated with
            // the dateproperty from the TradeDate JComponent and the time entered instead
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                log.trace("Property Changed in hh:MM:ss input property was{}", event.getPropertyName());
                if (event.getPropertyName().equals("value")) {
                    Date d = (Date) hhMMInputTradeTime.getValue();
                    EditOutboxNode editNode = getNode();
                    // Without a bound node the typed time is dropped. Only hour, minute and second
                    // are taken, so 14:05:30 becomes setHMS(14, 5, 30) and the date part of the
                    // property stays as is.
                    if (editNode != null) {
                        TradeTimePropertyW prop = editNode.getProperty(TradeID.TRADE_TIME);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(d);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int min = cal.get(Calendar.MINUTE);
                        int second = cal.get(Calendar.SECOND);
                        log.trace("Setting value on property {} to {}:{}:{}", TradeID.TRADE_TIME, hour, min, second);
                        prop.setHMS(hour, min, second);
                    }
                }
            }
        };
        // Also fires when refreshInterface sets the value, so node-driven updates pass through
        // this listener too.
        hhMMInputTradeTime.addPropertyChangeListener("value", hourListener);
        // Instrument list selections reach itemStateChanged, which writes the chosen orderbook id
        // to the node.
        instrumentInput.addItemListener(this);


    }

    /**
     * reset changes the text, so the stored previous value is set to what reset leaves; the next
     * keystroke is then compared against that.
     */
    public void resetSearchInstrumentInput() {
        searchInstrumentInput.reset();
        previousSearchFieldValue = searchInstrumentInput.getText();
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    // abstract interface methods

    @Override
    protected void bindInterfaceToNode() {

        // Must only be called once a node has been set; otherwise it fails fast.
        if (getNode() == null) {
            throw new IllegalStateException("newNode is null in bindInterfaceToNode this should not happen");

        } else {
            // setup attachments to node actions
            NodeActionAdapter buyAction = new NodeActionAdapter(getNode().getAction("Buy"));
            NodeActionAdapter sellAction = new NodeActionAdapter(getNode().getAction("Sell"));
            buyAction.attachToButton(buyRadio);
            sellAction.attachToButton(sellRadio);
            internalInput.setAction(getNode().getAction("TwoParty"));
            exchangeGrantedCheckbox.setAction(getNode().getAction("ToggleEGT"));
            // tie node properties to corresponding interface elements.

            if (getNode().isFilledByHttpRequest()) {
                priceInput.setNodeByHttpRequest(getNode());
            } else {
                priceInput.setNode(getNode());
            }


            volumeInput.setNode(getNode());

            // The date spinner shares the trade-time property's model, so changing the date edits
            // the property itself.
            SpinnerModel model = ((TradeTimePropertyW) getNode().getProperty(TradeID.TRADE_TIME)).getModel();

            tradeDateInput.setModel(model);
            instrumentInput.setInstrumentID(getNode().getOrderbookID());
            total.setNode(getNode());
            TradedVolumePropertyW prop = getNode().getProperty(TradeID.VOLUME);

            // An empty volume starts at the instrument's round lot or the node's default.
            if (prop.isNull()) {
                Long roundLot = getNode().getRoundLotSizeOrDefault();
                getNode().setPropertyValue(TradeID.VOLUME, roundLot);
            }
            String newOrderbookID = getNode().getOrderbookID();
            // Edit controls are enabled only for a real orderbook id; null and "-1" both count as
            // no instrument.
            changeUserInputAccessibility((newOrderbookID != null && !newOrderbookID.equals("-1")));


        }

    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // listen to selection events on the instrument list

        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (getNode() != null) {
                String newOrderbookID = (String) e.getItem();
                String currentID = (String) getNode().getPropertyValue(TradeID.ORDERBOOK_ID);
                log.debug("New instrumentID {} selected in Instrument List", newOrderbookID);

                // Writing only on a change means that, if the list reports back an id set by
                // setInstrumentID, the id already matches and nothing is written again. A null
                // selection is still written when it differs.
                if (newOrderbookID == null || !newOrderbookID.equals(currentID)) {
                    // check if the volumeInput is a natural multiple of the new round lot
                    if (newOrderbookID != null) {
                        Long currentVol = getNode().getVolume();
                        Long roundLot = getNode().getRoundLotSizeOrDefault();
                        // A volume that is a whole number of new round lots is kept, e.g. 300 with
                        // lot 100 stays 300, while 250 with lot 100 becomes 100.
                        if (currentVol % roundLot != 0) {
                            getNode().setPropertyValue(TradeID.VOLUME, roundLot);
                        }
                    }
                    getNode().setPropertyValue(TradeID.ORDERBOOK_ID, newOrderbookID);
                }

                // Controls are disabled only when nothing is selected and the list is in data
                // mode; in every other case they are enabled.
                if (newOrderbookID == null && instrumentInput.isInDataMode()) {
                    changeUserInputAccessibility(false);
                } else {
                    changeUserInputAccessibility(true);
                }
            }
        }
    }

    protected void initInternalBinding() {
        // no internal bindings
    }

    @Override
    protected void refreshInterface() {

        String currencyCode = getNode().getTradedCurrency();
        // With no traded currency the label shows the generic currency sign.
        currencyCode = currencyCode != null ? currencyCode : "¤";

        currencyLabel.setText(currencyCode);
        // TRADE_TIME holds epoch milliseconds as a Long, wrapped in a Date for the time field;
        // this triggers the hour listener.
        hhMMInputTradeTime.setValue(new Date((Long) getNode().getPropertyValue(TradeID.TRADE_TIME)));
    }

    @Override
    public void nodePropertyChange(PropertyChangeEvent e) {
        if (TradeID.TRADED_CURRENCY.is(e)) {
            String currencyCode = (String) e.getNewValue();
            log.debug("Orderbook Id changed settings currency to {}", currencyCode);
            if (currencyCode != null) {
                currencyLabel.setText(currencyCode);
            } else {
                // A null currency arriving by event shows "???", unlike the "¤" used by
                // refreshInterface.
                currencyLabel.setText("???");
            }
        }

        if (TradeID.TRADE_TIME.is(e)) {
            // Refreshes both the currency label and the time field from the node.
            this.refreshInterface();

        } else if (TradeID.ORDERBOOK_ID.is(e)) {
            // when an instrument is selected we want to
            // set the volume to round lot value

            getNode().getOrderbookID();
            // Keeps the list selection in step with the node and then resets the volume to the
            // round lot without checking multiples, unlike itemStateChanged.
            instrumentInput.setInstrumentID((String) e.getNewValue());
            Long roundLot = getNode().getRoundLotSizeOrDefault();
            log.trace("ORDERBOOK_ID changed, will set volume to round lot");
            getNode().setPropertyValue(TradeID.VOLUME, roundLot);
        } else if (TradeID.TRADE_TYPE.is(e)) {
            // A trade type change only re-evaluates whether the time field is editable.
            updateTradeDateTime();
        }
    }

    // end abstract interface methods

    public PriceSpinner getPriceSpinner() {
        return priceInput;
    }

    private void myInitComponents() {
        currencyLabel = new JLabel();
        // The second id lets the spinner follow the selected orderbook.
        priceInput = new PriceSpinner(TradeID.PRICE, TradeID.ORDERBOOK_ID);
        buyRadio = new JRadioButton();
        sellRadio = new JRadioButton();
        ButtonGroup bg = new ButtonGroup();
        bg.add(buyRadio);
        bg.add(sellRadio);
        internalInput = new JCheckBox();
        internalInput.setOpaque(false);
        tradeDateInput = createJSpinner(TradeID.TRADE_TIME);
        hhMMInputTradeTime = EditorFactory.createTimeTextField();

        total = new TotalCurrencyLabel();
        exchangeGrantedCheckbox = new JCheckBox();
        exchangeGrantedCheckbox.setOpaque(false);
        instrumentInput = new InstrumentList(
                NbBundle.getMessage(InstrumentList.class, "InstrumentList.topNodeLabel.choose"));
        volumeInput = new VolumeSpinner(TradeID.VOLUME, true);
        searchInstrumentInput = new InstrumentListSearchInputField();
        // Seeded with the hint, or empty when there is none, so the first real text counts as a
        // change.
        previousSearchFieldValue = searchInstrumentInput.getHint() != null ? searchInstrumentInput.getHint() : "";
        FormLayout layout = FormLayoutHelper.createRowLayout(6);
        // Rows 3, 5, 7 and 9 are kept at equal height. Labels sit in column 1, inputs in columns 3
        // and 7, and second labels in column 5.
        int[][] rowGroups=new int[][] {{3,5,7,9}};
        layout.setRowGroups(rowGroups);
        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();

        pb.addLabel(NbBundle.getMessage(TCEditTradeBasic.class, "TCEditTradeBasic.instrumentLbl"), cw.xy(1, 1));
        pb.add(instrumentInput, cw.xywh(3,1,5,1,"fill center"));
        pb.add(searchInstrumentInput, cw.xyw(3, 3, 5));


        pb.addLabel(NbBundle.getMessage(TCEditTradeBasic.class, "TCEditTradeBasic.mySideLbl"), cw.xy(1, 5));
        JPanel radioPanel = FormLayoutHelper.createFlowPair(buyRadio, sellRadio);
        pb.add(radioPanel, cw.xywh(3, 5, 3, 1));
        pb.add(internalInput, cw.xy(7, 5));

        pb.addLabel(NbBundle.getMessage(TCDisplayInboxTrade.class, "TCDisplayInboxTrade.priceLbl"), cw.xy(1, 7));
        pb.add(priceInput, cw.xy(3, 7));
        pb.addLabel(NbBundle.getMessage(TCDisplayInboxTrade.class, "TCDisplayInboxTrade.volumeLbl"), cw.xy(5, 7));
        pb.add(volumeInput, cw.xy(7, 7));


        pb.addLabel(NbBundle.getMessage(TCEditTradeBasic.class, "TCEditTradeBasic.totalLbl"), cw.xy(1, 9));
        JPanel totalPanel = FormLayoutHelper.createTotalPanel(total, currencyLabel);
        pb.add(totalPanel, cw.xy(3, 9));


        pb.addLabel(NbBundle.getMessage(TCEditTradeBasic.class, "TCEditTradeBasic.tradedateLbl"), cw.xy(1, 11));
        pb.add(tradeDateInput, cw.xy(3, 11));
        pb.addLabel(NbBundle.getMessage(TCEditTradeBasic.class, "TCEditTradeBasic.tradetimeLbl"), cw.xy(5, 11));
        pb.add(hhMMInputTradeTime, cw.xy(7, 11));


        setFocusable(false);

        setName(NbBundle.getMessage(TCEditTradeBasic.class, "TCEditTradeBasic.name")); // NOI18N
        setOpaque(false);

        // Attached last, so setting up the field does not start a search.
        searchInstrumentInput.getDocument().addDocumentListener(this);
    }


    // document listener methods needed for the search field
    // we trigger the search of the searchfield when the text is changed.

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Passing true lets a deletion that empties the field still run a search; inserts and
        // attribute changes need non-empty text.
        doSearching(true); // the special case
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
     * Returns false when the move is only between empty and the hint. Examples: previous "" and
     * current hint gives false, previous hint and current "" gives false, previous "abc" and
     * current "" gives true.
     */
    private boolean checkWithPreviousString(String current) {

        // if the search string is empty and the search field was showing the hint,
        // if the hint replaced an empty search field,
        // or if both are empty, we return false

        boolean doIt;


        if ((current.isEmpty() && searchInstrumentInput.getHint().equals(previousSearchFieldValue))
                || (searchInstrumentInput.getHint().equals(current) && previousSearchFieldValue.isEmpty())
                || (current.isEmpty() && previousSearchFieldValue.isEmpty())) {
            doIt = false;
        } else {
            doIt = true;
        }

        return doIt;

    }

    private void doSearching(boolean removeUpdateSource) {
        String text = searchInstrumentInput.getText().trim();


        // Search runs when the change is real, when the text is non-empty or a deletion emptied
        // it, and when the text is not the hint itself. Example: deleting "a" leaves "", the check
        // against "a" is true and removeUpdate is the source, so the list is searched with an
        // empty string.
        if (checkWithPreviousString(text)
                && (!text.isEmpty() || (removeUpdateSource))
                && !text.equals(searchInstrumentInput.getHint())) {
            instrumentInput.searchedInputAction(searchInstrumentInput);
            previousSearchFieldValue = text;
        } else {
            // Updated on both paths so the next event compares against the current text.
            previousSearchFieldValue = text;
        }
    }


    /**
     * The instrument list and the search field are left enabled, so an instrument can still be
     * picked while the other controls are locked.
     */
    private void changeUserInputAccessibility(boolean enabled) {
        buyRadio.setEnabled(enabled);
        sellRadio.setEnabled(enabled);
        internalInput.setEnabled(enabled);
        priceInput.setEnabled(enabled);
        volumeInput.setEnabled(enabled);
        hhMMInputTradeTime.setEnabled(enabled);
        if (!enabled && exchangeGrantedCheckbox.isSelected()) {
            // doClick runs the ToggleEGT action, so the node state is cleared as well as the box,
            // before the box is disabled.
            exchangeGrantedCheckbox.doClick(); // just to untoggle
        }
        exchangeGrantedCheckbox.setEnabled(enabled);
        tradeDateInput.setEnabled(enabled);

    }

    private void updateTradeDateTime() {
        // The time field is editable only while a node is bound.
        hhMMInputTradeTime.setEnabled(getNode() != null);


    }

    private void revertTradeTimeProperty() {
        if (getNode() != null) {
            TradeTimePropertyW prop = getNode().getProperty(TradeID.TRADE_TIME);
            // Resets the trade-time property to its default; does nothing when no node is bound.
            prop.restoreDefaultValue();
        }
    }
}
