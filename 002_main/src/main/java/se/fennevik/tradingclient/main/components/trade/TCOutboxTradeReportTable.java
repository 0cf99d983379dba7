/*
 * Narrows the trade table to sent trade reports. The top node comes from the globally registered
 * TopNodeService, the table owns its own ExplorerManager for the explorer views, and only that top
 * node instance counts as of interest.
 */
package se.fennevik.tradingclient.main.components.trade;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;

public class TCOutboxTradeReportTable extends TCTradeTable implements ExplorerManager.Provider {

    private static final Logger log = LoggerFactory.getLogger(TCOutboxTradeReportTable.class.getName());

    private final ExplorerManager mgr = new ExplorerManager();

    @Override
    public ExplorerManager getExplorerManager() {
        return mgr;
    }

    @Override
    protected TableTopNode getDefaultTopNode() {
        TopNodeService service = Lookup.getDefault().lookup(TopNodeService.class);
        if (service != null) {
            // When the service exists but gives no sent-report node, the error is logged and null
            // is still returned, the same result as when the service is missing.
            TableTopNode oln = Lookup.getDefault().lookup(TopNodeService.class).getSentTradeReports();
            if (oln == null) {
                log.error("No PassiveTradeListNode found in global lookup, should have been defined by TopNodeService");
            }
            return oln;
        }
        return null;
    }

    @Override
    protected boolean isOfInterest(Node nodeInstance) {
        // This is an identity check, and getDefaultTopNode runs a lookup on every call, so it
        // matches only while the service keeps handing back the same instance.
        return nodeInstance == getDefaultTopNode();
    }

    private void initComponents() {
    }
}
