/*
 * Shows the inbox of manual trade reports as a top-level node with its own icon and name. Its
 * child factory takes inbox trade IDs from TCUtilities as keys and builds an InboxNode for each.
 * Channel events are acted on only when flagged last. Snapshots and most operations rebuild the
 * key list, MODIFY updates the matching child in place, and non-snapshot events not related to the
 * acceptor are ignored.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.trade.InboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

/**
 * A list of all trades currently in the model.
 */
class ManualTradeInboxListNode extends TCAbstractNode implements TableTopNode {
    private static final Logger log = LoggerFactory.getLogger(ManualTradeInboxListNode.class.getName());

    /**
     * The factory is created first because the node's Children need it. Its back reference is set
     * once the node exists, and MODIFY handling depends on it.
     */
    static ManualTradeInboxListNode createInstance() {
        MyChildren childFac = new MyChildren();
        ManualTradeInboxListNode node = new ManualTradeInboxListNode(Children.create(childFac, true), Lookups.singleton("NADA"));
        childFac.myNode = node;
        return node;
    }

    private ManualTradeInboxListNode(Children children, Lookup lklp) {
        super(children, lklp);
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/inbox.png");
        setDisplayName("Inbox");
    }

    @Override
    public TCAbstractNode getTemplateNode() {
        // A new flat trade node is built on each call rather than cached.
        PrivateTrade pt = new PrivateTrade();
        pt.setTradeId("mtilnTemplateNode");
        return TradeNode.createFlatInstance(new PrivateTradeWrap(pt));
    }

    protected String getDisplayNameType() {
        return " in Inbox";
    }

    private static class MyChildren extends PrivateChildFactory<String> {
        
        private Node myNode;

        @Override
        public String toString() {
            return "InboxManualTradeListNode Children";
        }

        @Override
        protected Logger getLog() {
            return log;
        }

        @Override
        protected boolean createKeys(List<String> list) {
            return TCUtilities.getInboxTradeIDs(list);
        }

        @Override
        protected Node createNodeForKey(String tradeReportID) {
            PrivateTradeWrap wrap = TCUtilities.getInboxManualTradeWrap(tradeReportID);
            if (wrap != null) {
                return InboxNode.createFlatInstance(wrap);
            } else{
                // On a miss the warning is followed by every current inbox trade ID, to show what
                // the model held; no child is created.
                log.warn("No ManualTrade found with key {}", tradeReportID);
                List<String> l = new ArrayList<String>();
                StringBuilder sb = new StringBuilder("Inbox TradeIDs in model are");
                TCUtilities.getInboxTradeIDs(l);
                for (String id : l) {
                    sb.append(id).append(",");
                }
                log.warn(sb.toString());
            }
            return null;
        }

        @Override
        public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {
            if (log.isDebugEnabled()) {
                log.debug("We received a trade {}Operation {}  EventType {}", trade, operation, eventType);
            }
            if (!eventType.isLast()) {
                return;
            }

            // A snapshot replaces the whole state, so keys are reloaded before any operation or
            // acceptor check.
            if (eventType.isSnapShot()) {
                refresh(false);
                return;
            }

            // Non-snapshot events for trades not tied to the acceptor leave the inbox unchanged.
            if (!trade.isAcceptorRelated()) {
                log.debug("isAcceptorRelated is false event will be ignored as it doesn't affect InboxListNode");
                return;
            }

            switch (operation) {
                case MODIFY:
                    if (trade != null) {
                        // findChild matches by node name, so this relies on inbox children being
                        // named by trade report ID; a missing child is skipped.
                        InboxNode node = (InboxNode) myNode.getChildren().findChild(trade.getTradeReportId());
                        if (node != null) {
                            node.updateNode();
                        }
                    }
                    break;
                case REJECT:
                    log.warn("UpdateOP=Reject Trade Report message received, this should not happen??");

                    break;
                default:
                    // Remaining operations may change which IDs exist, so keys are rebuilt.
                    refresh(false);

            }
        }
    }

    @Override
    public boolean ignoreFilters() {
        return true;
    }

    @Override
    public boolean noContextMenu() {
        return true;
    }
}
