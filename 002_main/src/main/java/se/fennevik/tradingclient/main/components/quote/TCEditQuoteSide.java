/*
 * A Swing panel for editing one side of a quote. It holds a price spinner, a total volume spinner,
 * an available volume spinner and a total amount with a currency label. Subclasses pick the node
 * property IDs and supply the price and volume nodes. bindInterfaceToNode attaches every editor to
 * the current EditableQuoteNode, and nodePropertyChange reacts to orderbook and traded currency
 * changes. The two volume spinners keep each other in step through change listeners that share the
 * changing flag. Available volume is total minus traded, floored at zero; total is available plus
 * traded.
 */
package se.fennevik.tradingclient.main.components.quote;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.editors.PriceSpinner;
import se.fennevik.tradingclient.common.editors.VolumeSpinner;
import se.fennevik.tradingclient.common.nodes.PriceEditNode;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.VolumeNode;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.util.TotalCurrencyLabel;

/**
 * Subclasses must implement getPriceEditNode and getVolumeNode, which are called again on every
 * bind.
 */
public abstract class TCEditQuoteSide extends TCEditQuoteComponent {

    /** The internal logger for this class */
    private static final Logger log = LoggerFactory.getLogger(TCEditQuoteSide.class.getName());

    /**
     * These four IDs decide which node properties this side reads and writes; the spinners are
     * built from them in myInitComponents.
     */
    private final PropID pricePropertyId;

    private final PropID totalVolumePropertyId;

    private final PropID availableVolumePropertyId;

    /**
     * The traded volume is only read here, as the offset between total and available volume.
     */
    private final PropID tradedVolumePropertyId;

    /** The input field for the price */
    private PriceSpinner priceInput;

    /** The input field for the volume */
    private VolumeSpinner totalVolumeInput;

    /**
     * Its text is the node's traded currency, set by refreshInterface.
     */
    private JLabel currencyLabel;

    /** Displays the total calculation */
    private TotalCurrencyLabel totalAmount;

    private JLabel availableVolumeLabel;

    /**
     * Shown, and kept in step with the total, only when isAvailableVolumeInputActive is true.
     */
    private VolumeSpinner availableVolumeInput;

    /**
     * Creates a new quote side panel
     */
    protected TCEditQuoteSide(String name, PropID pricePropertyId, PropID totalVolumePropertyId,
            PropID availableVolumePropertyId, PropID tradedVolumePropertyId) {
        // The IDs must be assigned before myInitComponents runs, because the spinner constructors
        // there take them.
        this.pricePropertyId = pricePropertyId;
        this.totalVolumePropertyId = totalVolumePropertyId;
        this.availableVolumePropertyId = availableVolumePropertyId;
        this.tradedVolumePropertyId = tradedVolumePropertyId;

        // The name must be set first, because myInitComponents builds the bold side title from
        // getName().
        setName(name);
        myInitComponents();
    }

    /**
     * Its result is bound to the price spinner and passed to the total amount label.
     */
    protected abstract PriceEditNode getPriceEditNode();

    /**
     * Its volume seeds the total volume spinner on each bind.
     */
    protected abstract VolumeNode getVolumeNode();

    @Override
    protected void bindInterfaceToNode() {
        // Don't bind the components if we don't have a newNode to bind to...

        if (getNode() == null) {
            // Binding without a node fails loudly here instead of leaving the editors half bound.
            throw new IllegalStateException(
                    "newNode is null in bindInterfaceToNode this should not happen");
        }

        PriceEditNode priceEditNode = getPriceEditNode();
        VolumeNode volumeNode = getVolumeNode();

        // The price spinner is bound through a separate method when the node was filled by an HTTP
        // request.
        if (getNode().isFilledByHttpRequest()) {
            priceInput.setNodeByHttpRequest(priceEditNode);
        } else {
            priceInput.setNode(priceEditNode);
        }
        totalVolumeInput.setNode(getNode());
        totalVolumeInput.setValue(volumeNode.getVolume());
        // An existing quote binds the available volume spinner; a quote in new mode leaves it
        // unbound.
        if (isAvailableVolumeInputActive()) {
            availableVolumeInput.setNode(getNode());
        }

        totalAmount.setNode(getNode(), priceEditNode, volumeNode);

        // Visibility is decided again on every bind, because the same panel may be bound first to
        // a new quote and then to an existing one.
        showAvailableVolumeInput(isAvailableVolumeInputActive());
        // Recomputes available volume from the node's total and traded values after the spinners
        // are bound.
        reflectAvailableVolumeInputValue();

        // Enable/disable price/volume input based on previous state
        String newOrderbookID = getNode().getOrderbookID();
        enablePriceAndVolumeInput(newOrderbookID);
    }

    @Override
    public void refreshInterface() {
        String currencyCode = getNode().getTradedCurrency();
        currencyCode = currencyCode != null ? currencyCode : "¤"; //For interpretation see Javadoc
                                                                  // for Currency.getSymbol()
        currencyLabel.setText(currencyCode);
    }

    @Override
    public void nodePropertyChange(PropertyChangeEvent event) {
        log.debug("TCEditVolumePrice {} has changed to {}", event.getPropertyName(),
                event.getNewValue());
        // An orderbook change in new mode resets volume to the round lot and price to 0. In every
        // mode it re-evaluates whether the inputs are enabled.
        if (QuoteID.ORDERBOOK_ID.is(event)) {
            if (getNode().isNewMode()) {
                // Reset volume to the round lot and price to 0 when switching orderbook
                Long roundLot = getNode().getRoundLotSizeOrDefault();
                getNode().setPropertyValue(totalVolumePropertyId, roundLot);
                getNode().setPropertyValue(pricePropertyId, 0);
            }

            // Change accessibility of price and volume input in this side panel
            String newOrderbookID = getNode().getOrderbookID();
            enablePriceAndVolumeInput(newOrderbookID);
        } else if (QuoteID.TRADED_CURRENCY.is(event)) {
            // Only the currency label depends on the traded currency, so nothing else is
            // refreshed.
            refreshInterface();
        }
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("nls")
    private void myInitComponents() {
        setOpaque(false);
        JLabel priceLabel = new JLabel();
        priceLabel.setText(NbBundle.getMessage(TCEditQuoteSide.class,
                "TCEditQuoteSide.priceLabel.text"));

        // The price spinner also receives the orderbook property ID.
        priceInput = new PriceSpinner(pricePropertyId, QuoteID.ORDERBOOK_ID);
        priceLabel.setLabelFor(priceInput);

        JLabel totalVolumeLabel = new JLabel();
        totalVolumeLabel.setText(NbBundle.getMessage(TCEditQuoteSide.class,
                "TCEditQuoteSide.totalVolumeLabel.text"));

        totalVolumeInput = new VolumeSpinner(totalVolumePropertyId, true);
        totalVolumeLabel.setLabelFor(totalVolumeInput);

        JLabel totalAmountLabel = new JLabel();
        totalAmountLabel.setText(NbBundle.getMessage(TCEditQuoteSide.class,
                "TCEditQuoteSide.totalLabel.text"));

        totalAmount = new TotalCurrencyLabel();
        currencyLabel = new JLabel();

        availableVolumeLabel = new JLabel();
        availableVolumeLabel.setText(NbBundle.getMessage(TCEditQuoteSide.class,
                "TCEditQuoteSide.openVolumeLabel.text"));

        availableVolumeInput = new VolumeSpinner(availableVolumePropertyId, true);
        availableVolumeLabel.setLabelFor(availableVolumeInput);

        JLabel sideLabel = new JLabel(getName());
        // The font keeps its existing style and size and only adds bold.
        sideLabel.setFont(sideLabel.getFont().deriveFont(
                sideLabel.getFont().getStyle() | Font.BOLD, sideLabel.getFont().getSize()));

        // The two listeners form a loop: editing the total updates the available volume, and
        // editing the available volume updates the total. The changing flag stops each write from
        // echoing back.
        totalVolumeInput.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                reflectAvailableVolumeInputValue();
            }
        });
        availableVolumeInput.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                reflectTotalVolumeInputValue();
            }
        });

        /*
         * Row layout
         */
        FormLayout layout = FormLayoutHelper.createRowLayout(3);
        // Components are placed at odd column and row positions 1 to 7 and 1 to 5 of this layout.
        PanelBuilder pb = setupPanelBuilder(layout);

        CellConstraints cw = new CellConstraints();

        pb.add(sideLabel, cw.xy(1, 1));

        // The available volume row shares the first row with the side title.
        pb.add(availableVolumeLabel, cw.xy(5, 1));
        pb.add(availableVolumeInput, cw.xy(7, 1));

        pb.add(priceLabel, cw.xy(1, 3));
        pb.add(priceInput, cw.xy(3, 3));
        pb.add(totalVolumeLabel, cw.xy(5, 3));
        pb.add(totalVolumeInput, cw.xy(7, 3));

        pb.add(totalAmountLabel, cw.xy(1, 5));

        JPanel totalPanel = FormLayoutHelper.createTotalPanel(totalAmount, currencyLabel);
        pb.add(totalPanel, cw.xy(3, 5));
    }

    private void enablePriceAndVolumeInput(String orderbookID) {
        // A null orderbook ID disables all three inputs; any non-null ID enables them.
        boolean enable = orderbookID != null;
        priceInput.setEnabled(enable);
        totalVolumeInput.setEnabled(enable);
        availableVolumeInput.setEnabled(enable);
    }

    private void showAvailableVolumeInput(boolean enable) {
        availableVolumeLabel.setVisible(enable);
        availableVolumeInput.setVisible(enable);
    }

    /**
     * False when there is no node or the node is in new mode.
     */
    private boolean isAvailableVolumeInputActive() {
        EditableQuoteNode node = getNode();
        return node != null && !node.isNewMode();
    }

    public double getInputPrice() {
        return priceInput.getPriceInput();
    }

    /**
     * Re-entry guard shared by both reflect methods. While one method writes a spinner, the
     * listener fired by that write sees true and returns at once.
     */
    private boolean changing = false;

    private synchronized void reflectAvailableVolumeInputValue() {
        if (!changing && isAvailableVolumeInputActive()) {
            try {
                changing = true;
                EditableQuoteNode node = getNode();
                if (node != null) {
                    // Both properties must hold non-null Long values; a null would throw when
                    // unboxed.
                    long volume = ((Long) node.getProperty(totalVolumePropertyId).getValue())
                            .longValue();
                    long tradedVolume = ((Long) node.getProperty(tradedVolumePropertyId).getValue())
                            .longValue();
                    // Example: total 500 and traded 200 give 300. Total 150 and traded 200 give 0,
                    // not -50.
                    long availableVolume = volume > tradedVolume ? volume - tradedVolume : 0;
                    availableVolumeInput.setValue(availableVolume);
                }
            } finally {
                // Resetting in finally keeps the guard from staying stuck if reading the
                // properties throws.
                changing = false;
            }
        }
    }

    private synchronized void reflectTotalVolumeInputValue() {
        if (!changing && isAvailableVolumeInputActive()) {
            try {
                changing = true;
                EditableQuoteNode node = getNode();
                if (node != null) {
                    Long tradedVolume = (Long) getNode().getProperty(tradedVolumePropertyId)
                            .getValue();
                    Long volumeInputValue = (Long) availableVolumeInput.getValue();
                    // The reverse of reflectAvailableVolumeInputValue. For example, available 300
                    // plus traded 200 sets the total to 500. Both Long values are unboxed, so a
                    // null would throw.
                    totalVolumeInput.setValue(volumeInputValue + tradedVolume);
                }
            } finally {
                changing = false;
            }
        }
    }
}
