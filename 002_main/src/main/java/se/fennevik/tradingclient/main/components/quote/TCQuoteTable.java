package se.fennevik.tradingclient.main.components.quote;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.main.components.actions.CancelAllQuotesAction;
import se.fennevik.tradingclient.main.components.table.TCTable;
import se.fennevik.tradingclient.main.components.table.TableExportHandler;
import se.fennevik.tradingclient.main.components.util.AndFilter;
import se.fennevik.tradingclient.main.components.util.TCUtil;
import se.fennevik.tradingclient.main.components.util.TableFilter;
import se.fennevik.tradingclient.main.settings.SoundPanel;

/**
 * Quote table that blinks and plays a sound on live quote updates. Its cancel-all button follows
 * the login state.
 */
public class TCQuoteTable extends TCTable {

    /** The internal logger for this class */
    private static final Logger log = LoggerFactory.getLogger(TCQuoteTable.class.getName());

    /** Listener for channel activity */
    private final QuoteTableChannelListener channelListener;

    /** Creates new table for quotes */
    public TCQuoteTable() {
        // No sum information is displayed in quotes table
        sumInfoLabel.setVisible(false);

        // Listen for login/disconnect to enable or disable the cancel all action

        Action action = new CancelAllQuotesAction(NbBundle.getMessage(TCQuoteTable.class,
                "TCQuoteTable.deleteAllQuotesAction.name"));
        // The listener gets the cancel-all action so it can enable it on login and disable it on
        // disconnect.
        channelListener = new QuoteTableChannelListener(action);
        setFirstButtonAction(action);
    }

    /**
     * Called when this instance is shown on a container, we register here to listen for quotes.
     * 
     * Public visibility is inherited from super class.
     */
    @Override
    public void addNotify() {
        super.addNotify();

        // Listen for quote events from the server
        PrivateChannel privateChannel = TCUtilities.getPrivateChannel();

        if (privateChannel != null) {
            // One listener object is registered under both interfaces. removeNotify removes both,
            // so a hidden table does not stay on the channel.
            privateChannel.addPrivateChannelListener(channelListener);
            privateChannel.addChannelListener(channelListener);

        } else {
            // Without a channel nothing is registered, so this table gets no blink, sound or
            // cancel-all updates.
            log.warn("No Private Channel Found in Table {} table may not update ok", toString());
        }
    }

    /**
     * Called before visual component is removed from container, we unregister as a listener here
     * so we don't leak as a listener
     * 
     * Public visibility is inherited from super class
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        // Stop listening
        PrivateChannel privateChannel = TCUtilities.getPrivateChannel();
        if (privateChannel != null) {
            privateChannel.removePrivateChannelListener(channelListener);
            privateChannel.removeChannelListener(channelListener);

        }
    }

    @Override
    protected void setExportCell(Node node, HSSFCell cell, PropID propId) {
        // Only quote nodes are expected here; any other node type fails with a ClassCastException.
        QuoteNode quoteNode = (QuoteNode) node;
        Object value = quoteNode.getPropertyValue(propId);
        propId.getHssfCellWriter().write(cell, value);
    }

    @Override
    protected TableExportHandler createTableExportHandler() {
        return new TCQuoteTableExportHandler();
    }

    // Name of this table, used e.g. in log messages
    @Override
    public String toString() {
        return "TCQuoteTable";
    }

    /**
     * Listener for channel activity inner class.
     * 
     * Internal use only.
     */
    private class QuoteTableChannelListener implements PrivateChannelListener, ChannelListener {

        private final Action action;

        private QuoteTableChannelListener(Action action) {
            this.action = action;
        }

        public void modelCleared(PrivateChannel channel) {
            blinkTopComponent();
        }

        public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order,
                EventType eventType) {
        }

        public void tradeReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade,
                EventType type) {
        }

        public void tradeReportReceived(PrivateChannel channel, UpdateOp operation,
                PrivateTradeWrap report, EventType type) {
        }

        public void quoteReceived(PrivateChannel channel, UpdateOp operation, PrivateQuoteWrap quote,
                EventType eventType) {
            // Snapshot events are ignored, so the initial load does not blink or play sounds.
            if (!eventType.isSnapShot()) {
                String filterInputText = getFilterInputText();

                if ((quote == null) || (filterInputText == null) || (filterInputText.isEmpty())) {
                    // When there isn't any filter, we show all updates
                    blinkTopComponent();
                    playTableSoundEffects(SoundPanel.SoundOption.QUOTE);
                } else {
                    // When there is a search filter, we check if to show
                    // Filter for a dummy node (instead of all nodes)
                    QuoteNode dummyNode = QuoteNode.createInstance(quote);
                    TableFilter searchFilter = AndFilter.parse(filterInputText, dummyNode);
                    // If the filter cannot be parsed (null), the update gives no signal.
                    if ((searchFilter != null) && searchFilter.accept(dummyNode)) {
                        blinkTopComponent();
                        playTableSoundEffects(SoundPanel.SoundOption.QUOTE);
                    }
                }

                // Are we looking at the table? Was a quote modified?
                // Update the properties tab with info about the last selected
                // instance
                if (operation.equals(UpdateOp.MODIFY)) {
                    // The properties view is refreshed only when the table is in front and at
                    // least one row is selected.
                    if (isTableInFront()
                            && outlineView.getOutline().getSelectedRowCount() >= 1) {
                        TCUtil.refreshPropertiesTopComponent();
                    }
                }
            }
        }

        private void setActionEnabled(final boolean enable) {
            // Swing is single-threaded, so the change is posted to the event thread whatever
            // thread the channel callback uses.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    action.setEnabled(enable);

                }
            });
        }

        public void connecting(Channel channel) {
        }

        /**
         * The cancel all action is only enabled while logged in
         */
        public void loggedIn(Channel channel) {
            setActionEnabled(true);
        }

        public void connectFailed(Channel channel, ConnectFailedReason reason) {
        }

        public void disconnected(Channel channel, String reason, DisconnectReason disconnectReason) {
            setActionEnabled(false);
        }

        public void synchronizingFromServer(Channel channel) {
        }

        public void synchronizationFromServerSucess(Channel channel) {
        }

        public void synchronizationFromServerFailed(Channel channel, String reason) {
        }

        public void dataReceived(Channel channel, String data, MarketModelWrap updates) {
        }

        public void channelReady(Channel channel) {

        }

        public void modelCleared(Channel channel) {
        }

        public void childChannelStateChanged(Channel channel) {
        }

    }

    @Override
    protected TableTopNode getDefaultTopNode() {
        TableTopNode quoteListNode = null;
        // Get the the node for displaying the quotes
        TopNodeService service = Lookup.getDefault().lookup(TopNodeService.class);
        // Returns null when no service is registered. The error is logged but not thrown.
        quoteListNode = service != null ? service.getAllQuotes() : null;

        if (quoteListNode == null) {
            log.error("No QuoteListNode found in global lookup, should have been defined by TopNodeService");

        }
        return quoteListNode;
    }

    @Override
    protected boolean isOfInterest(Node nodeInstance) {
        // Never reports any node as of interest.
        return false;
    }

}
