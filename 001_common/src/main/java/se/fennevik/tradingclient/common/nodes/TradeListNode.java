/*
 * Shows the confirmed trades as a tree node titled "Confirmed", whose children are built from the
 * list of confirmed trade IDs. The nested factory turns each ID into a flat TradeNode through the
 * trade wrapper lookup and also receives trade events. Additions and deletions rebuild the key
 * list, and modifications update the matching child in place. The node and its factory point at
 * each other, so createInstance has to wire the factory's back-reference before the node is used.
 */
package se.fennevik.tradingclient.common.nodes;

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
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

class  TradeListNode extends TCAbstractNode implements TableTopNode {
    private static final Logger log = LoggerFactory.getLogger(TradeListNode.class.getName());

    /**
     * The factory is built first, then the node around it, then the factory is pointed back at the
     * node. tradeReceived and modelCleared dereference myNode, so it must be set before any event
     * arrives. Passing true to Children.create makes NetBeans compute the children asynchronously.
     */
    static TradeListNode createInstance() {
        TChildren childFac = new TChildren();
        TradeListNode node = new TradeListNode(Children.create(childFac, true), Lookups.singleton("NADA"));
        childFac.myNode = node;
        return node;
    }

    private TradeListNode(Children children, Lookup lkl) {
        super(children, lkl);
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/trade_list.png");
        setDisplayName("Confirmed");
    }


    @Override
    public TCAbstractNode getTemplateNode() {
        // A fresh trade carrying only a fixed id is built on each call rather than taken from the
        // model, so the returned node is tied to no confirmed trade.
        PrivateTrade pt = new PrivateTrade();
        pt.setTradeId("templateNode");
        return TradeNode.createFlatInstance(new PrivateTradeWrap(pt));
    }

    protected String getDisplayNameType() {
        return " Trades";
    }

    static class TChildren extends PrivateChildFactory<String> {
        TradeListNode myNode;
        final PrivateChannelListener coalecerListener = new PrivateEventCoalescer(true, false, true, true, 200, this);

        public TChildren() {
        }

        @Override
        protected boolean createKeys(List<String> list) {
            // The utility call fills in the trade IDs as keys, and returning true tells the
            // factory that the key list is complete.
            TCUtilities.getConfirmedTradeIDs(list);
            return true;
        }

        @Override
        public void modelCleared(PrivateChannel channel) {
            super.modelCleared(channel);
            log.trace("Model has been cleared in TradeListNode {} children", myNode.getChildren().getNodesCount(true));
        }

        protected Logger getLog() {
            return log;
        }

        @Override
        protected Node createNodeForKey(String tradeID) {
            // A trade ID with no wrapper is logged and gets null, so no child node appears for it.
            PrivateTradeWrap wrap = TCUtilities.getPrivateTradeWrap(tradeID);
            if (wrap != null) {
                return TradeNode.createFlatInstance(wrap);
            } else {
                log.warn("No Trade found with key {}", tradeID);
            }
            return null;
        }

        public String toString() {
            return "TradeListNode Children";
        }

        @Override
        public void tradeReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {
            if (log.isTraceEnabled())
                log.trace("We received a trade {}Operation {}  EventType {}", trade, operation, eventType);

            // Only act on the last event in a series of coalesced events
            if (eventType.isLast() == false)
                return;

            // ADD and DELETE change the set of IDs, so refresh re-runs createKeys. MODIFY keeps
            // the set and updates one node. Any other operation is ignored.
            switch (operation) {
                case ADD:
                case DELETE:
                    refresh(false); // sync
                    break;
                case MODIFY:
                    if (trade != null) {
                        // findChild matches by node name, so this works only when each child is
                        // named by its trade id. A miss is just logged.
                        TradeNode node = (TradeNode)myNode.getChildren().findChild(trade.getTradeId());
                        if (node != null) {
                            node.updateNode();
                        } else   {
                            log.warn("No TradeNode with id {} found in TradeListNode {}", trade.getTradeId(), this);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean ignoreFilters() {
        return true;
    }

    @Override
    public boolean noContextMenu() {
        return true;  // no context menu actions
    }



}
