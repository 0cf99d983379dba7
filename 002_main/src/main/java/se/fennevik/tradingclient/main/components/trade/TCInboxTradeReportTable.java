/*
 * Shows incoming trade reports in a trade table. It owns an ExplorerManager so that explorer views
 * and actions placed inside it can find their node context. Its top node comes from the
 * TopNodeService in the global lookup, and isOfInterest accepts a node only if it is that same
 * instance.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.awt.BorderLayout;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;

public class TCInboxTradeReportTable extends TCTradeTable implements ExplorerManager.Provider {

    private final static Logger log = LoggerFactory.getLogger(TCInboxTradeReportTable.class.getName());

    /**
     * One manager per table; getExplorerManager always returns this same instance.
     */
    private final ExplorerManager mgr = new ExplorerManager();

    @Override
    public ExplorerManager getExplorerManager() {
        return mgr;
    }

    @Override
    protected TableTopNode getDefaultTopNode() {
        // With no TopNodeService registered the method returns null. A registered service that has
        // no incoming-report node also yields null, after an error is logged.
        TopNodeService service = Lookup.getDefault().lookup(TopNodeService.class);
        if (service != null) {
	    TableTopNode oln = Lookup.getDefault().lookup(TopNodeService.class).getIncomingTradeReports();
	    if (oln == null) {
		log.error("No ActiveTradeListNode found in global lookup, should have been defined by TopNodeService");
	    }
	    return oln;
        } else {
            return null;
        }
    }
    
    @Override
    protected boolean isOfInterest(Node nodeInstance) {
        // Compares by identity against a fresh lookup, so only the exact node instance the service
        // returns counts, not an equal copy.
        return nodeInstance == getDefaultTopNode();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {//GEN-HEADEREND:initComponents
        setLayout(new BorderLayout());
    }//GEN-END:initComponents
}
