/*
 * Imports trades from an Excel/CSV file and can delete the outbox trades that the import tool
 * created earlier. The superclass is given a settings panel that returns default advanced settings
 * and a trade import handler. Deletion runs in two steps. A SwingWorker first collects the outbox
 * trade nodes in the background, and its done step then wraps them in a fixed lookup and fires the
 * delete report action on them. The done step always marks the delete as finished and calls
 * invokeStateMachine. The result log line combines the deleted count with the count of trades sent
 * for creation.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.SwingWorker;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.actions.DeleteReportAction;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.OutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;
import se.fennevik.tradingclient.main.components.TCImportPanel;
import se.fennevik.tradingclient.main.components.TCOMSSettingsPanel;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

public class TCTradeImportPanel extends TCImportPanel<EditOutboxNode> {

    private static final String DELETE_BUTTON_LABEL = NbBundle.getMessage(TCTradeImportPanel.class, "TCTradeImportPanel.deleteBtn");

    private static final String TITLE = NbBundle.getMessage(TCTradeImportPanel.class, "TCTradeImportPanel.title");
    private static final Logger logger = LoggerFactory.getLogger(TCTradeImportPanel.class.getName());
    
    public TCTradeImportPanel() {
        super(new TradeImportTCOMSSettingsPanel(), new TCOMSTradeImportHandler());
        // definitions is inherited; it is set only after super returns, so it is an empty list
        // once construction ends.
        definitions = new ArrayList<>();
        
    }
    @Override
    public String getImportFormatHelpMessage() {
        // User-facing text for the expected file: one trade per row, no header, four columns in a
        // fixed order, and no blank rows, since a blank row shifts the row numbering.
        return "Select an Excel/CSV file to import by pressing the Browse button, followed by the Import button.\n\n"
                + "Imported file should have the following format\n"
                + "  - One row per trade.\n"
                + "  - No column headers\n"
                + "  - The following columns:\n"
                + "      - Orderbook identification. Text. ISIN of instrument\n"
                + "      - Your trade side. Text. The word BUY or SELL\n"
                + "      - Trade price. Decimal number (in csv with no thousands separators)\n"
                + "      - Trade volume. Decimal number (integer number)\n"
                + "Private channel should be connected.\nPublic channels should be connected (instruments have to be loaded because of input \"ISIN\" parameter).\n"
                + "There should be no empty row as a gap between the trades (could shift line numbering).\n";
    }

    @Override
    public void setComponentNames() {
        deleteButton.setText(DELETE_BUTTON_LABEL);
        jLabel5.setText(TITLE);
    }
    
    @Override
    protected void executeDeleteWorker() {
        // Reset before the worker starts, so the state machine sees a delete in progress until the
        // finally block in done sets the flag again.
        deleteDone = false;
        setProgress(0);
        
        SwingWorker deleteOrdersWorker = new SwingWorker<List<OutboxNode>, Void>() {
            @Override
            public List<OutboxNode> doInBackground() {
                // Runs off the event thread; the nodes found here are only acted on in done.
                List<OutboxNode> tcomsOutboxTradenodes = TCOMSUtils.getTradesCreatedByTCOMS(TCTradeImportPanel.this);
                return tcomsOutboxTradenodes;
            }

            @Override
            public void done() {
                try {
                    // get() rethrows any failure from doInBackground as an ExecutionException,
                    // which is handled below.
                    List<OutboxNode> tcomsOutboxTradenodes = get();
                    // The delete action takes its targets from a context lookup, so the collected
                    // nodes are wrapped as a fixed lookup.
                    org.openide.util.Lookup lookup = Lookups.fixed(tcomsOutboxTradenodes.toArray());
                    Action action = createNodeDeleteAction(lookup);
                    action.actionPerformed(new ActionEvent(this, 21, "DeleteManualTCOMSoutboxed"));
                    // This counts the nodes handed to the action, not deletions the action
                    // confirmed.
                    deletedEntityCount = tcomsOutboxTradenodes.size();
                } catch (InterruptedException ex) {
                    logExceptionDuringImport(ex);
                    // On failure deletedEntityCount is left unchanged, but the finally block still
                    // runs.
                    return;
                } catch (ExecutionException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } finally {
                    // The finally block runs even after the early returns above, so the state
                    // machine moves on whether the delete worked or failed.
                    deleteDone = true;
                    invokeStateMachine();
                }
            }
        };

        deleteOrdersWorker.execute();
    }

    @Override
    protected String getEntityType() {
        return "trades";
    }

    @Override
    public void setStop(boolean stop) {
        this.stop = stop;
    }

    @Override
    protected String createResultLogInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("trades deleted ");
        // Example: 3 deleted and 5 created gives "trades deleted 3, added 5".
        sb.append(deletedEntityCount);
        sb.append(", added ");
        sb.append(sentEntityCount.get(TCOMSUtils.SentType.CREATE));
        return sb.toString();
    }
    
    
    @Override
    protected boolean isMyNodeClass(TCAbstractNode node) {
        // Uses instanceof, so subclasses of TradeNode also count as this panel's nodes.
        return node instanceof TradeNode;
    }

    @Override
    protected Action createNodeDeleteAction(Lookup lookup) {
        // SystemAction.get returns the shared action instance, and createContextAwareInstance
        // binds a copy of it to the given lookup of nodes.
        DeleteReportAction delAction = SystemAction.get(DeleteReportAction.class);
        return delAction.createContextAwareInstance(lookup);
    }

    /**
     * Settings panel whose advanced settings are a new default-constructed DTO on every call.
     */
    private static class TradeImportTCOMSSettingsPanel extends TCOMSSettingsPanel {

        @Override
        public AdvancedTCOMSSettingsDTO getAdvancedTCOMSSettingsData() {
            return new AdvancedTCOMSSettingsDTO();
        }
    }
}
