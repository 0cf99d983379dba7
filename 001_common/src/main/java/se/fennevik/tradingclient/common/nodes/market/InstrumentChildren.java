/*
 * Supplies the child nodes of an instrument node: an orders folder and a trades folder, each shown
 * only while the instrument has at least one order or trade. Keys are recomputed from TCUtilities
 * on the Swing event thread when the private channel becomes ready, when its model is cleared, or
 * when an order, trade, trade report or quote is added or deleted for this instrument's order
 * book. The channel listener is registered while the children are in use (addNotify) and removed,
 * with the keys cleared, when they are released (removeNotify). Each folder is a FilterNode over a
 * shared top-level node from TopNodeService, with its children proxied and filtered down to this
 * instrument's order book ID.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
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
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

class InstrumentChildren extends org.openide.nodes.Children.Keys<InstrumentChildren.ChildType> {

    private static final Logger log = LoggerFactory.getLogger(InstrumentChildren.class.getName());

    private final String instrumentID;
    /**
     * A single listener instance is kept so that the same reference that was added to the channel
     * can later be removed from it.
     */
    private final ChildrenChannelListener childrenListener;

    InstrumentChildren(String instrumentID) {
        this.instrumentID = instrumentID;
        this.childrenListener = new ChildrenChannelListener();
    }

    public enum ChildType {
        TRADE, ORDER
    }

    /**
     * Returned when both orders and trades exist; ORDER is added before TRADE, so the orders
     * folder is listed first. The same list instance is returned on every such call.
     */
    private static final List<ChildType> DEFAULT = new ArrayList<ChildType>(2);

    static {
        DEFAULT.add(ChildType.ORDER);
        DEFAULT.add(ChildType.TRADE);
    }

    @Override
    public String toString() {
        return "InstrumentChildren for Instrument " + instrumentID;
    }

    @Override
    protected void addNotify() {
        // Listeners are attached before the first key calculation. If there is no private channel,
        // nothing is registered, keys are computed once, and later channel events will not refresh
        // them.
        super.addNotify();
        PrivateChannel channel = TCUtilities.getPrivateChannel();
        if (channel != null) {
            channel.addChannelListener(childrenListener);
            channel.addPrivateChannelListener(childrenListener);
        }
        refreshChildren();
    }

    @Override
    protected void removeNotify() {
        super.removeNotify();
        PrivateChannel channel = TCUtilities.getPrivateChannel();
        if (channel != null) {
            channel.removeChannelListener(childrenListener);
            channel.removePrivateChannelListener(childrenListener);
        }
        // Dropping all keys releases the folder nodes created by createNodes while the children
        // are not in use.
        setKeys(Collections.EMPTY_SET);
    }

    /**
     * Example: an instrument with trades but no orders gets a one-element list holding only TRADE,
     * so only the trades folder appears; with neither, the empty list leaves the instrument with
     * no children.
     */
    protected Collection<ChildType> calculateKeys() {
        boolean hasTrades = TCUtilities.hasTrades(instrumentID);
        boolean hasOrders = TCUtilities.hasOrders(instrumentID);
        if (hasTrades && hasOrders) {
            return DEFAULT;
        } else if (!hasTrades && !hasOrders) {
            return Collections.EMPTY_LIST;
        } else {
            Collection<ChildType> al = new ArrayList<ChildType>(1);
            if (hasTrades) {
                al.add(ChildType.TRADE);
            } else {
                al.add(ChildType.ORDER);
            }
            return al;
        }
    }

    @Override
    protected Node[] createNodes(ChildType key) {
        log.trace("Creating InstrumentNode Child based on key {}", key);
        // The folder wraps the global confirmed-trades node, so it keeps that node's name and
        // icon, while FilterTradeChildren narrows its children to this instrument.
        if (key == ChildType.TRADE) {
            TopNodeService tns = Lookup.getDefault().lookup(TopNodeService.class);
            Node singleton = (Node) tns.getConfirmedTrades();
            Node trades = new FilterNode(singleton, new FilterTradeChildren(singleton, instrumentID));
            return new Node[] { trades };
        } else if (key == ChildType.ORDER) {
            TopNodeService tns = Lookup.getDefault().lookup(TopNodeService.class);
            Node singleton = (Node) tns.getAllOrders();
            Node orders = new FilterNode(singleton, new FilterOrderChildren(singleton, instrumentID));
            return new Node[] { orders };
        } else {
            return new Node[] {};
        }
    }

    /**
     * setKeys is only called on the event dispatch thread; from any other thread the call re-posts
     * itself with invokeLater, and the keys are calculated when that runnable runs, so they
     * reflect the state at that later time.
     */
    private void refreshChildren() {
        if (SwingUtilities.isEventDispatchThread()) {
            setKeys(calculateKeys());
        } else {
            final Runnable r = new Runnable() {

                public void run() {
                    refreshChildren();
                }

            };
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Each wrapper overload ignores a null wrapper and passes the wrapper's order book ID to the
     * String overload.
     */
    private void refreshChildren(PrivateTradeWrap ptw, UpdateOp uo) {
        if (ptw != null) {
            refreshChildren(ptw.getOrderBookId(), uo);
        }
    }

    private void refreshChildren(PrivateOrderWrap pow, UpdateOp uo) {
        if (pow != null) {
            refreshChildren(pow.getOrderBookId(), uo);
        }
    }

    private void refreshChildren(PrivateQuoteWrap pqw, UpdateOp uo) {
        if (pqw != null) {
            refreshChildren(pqw.getOrderBookId(), uo);
        }
    }

    /**
     * Only ADD and DELETE for this instrument's order book trigger a recalculation; other
     * operations, such as an update of an existing order, leave the keys unchanged.
     */
    private void refreshChildren(String orderBookId, UpdateOp uo) {
        if ((uo == UpdateOp.ADD || uo == UpdateOp.DELETE) && instrumentID.equals(orderBookId)) {
            refreshChildren();
        }
    }

    /**
     * Implements both channel interfaces so one object can be registered for public and private
     * events. channelReady, both modelCleared variants and the order, trade, trade report and
     * quote callbacks refresh the children; every other callback does nothing.
     */
    private class ChildrenChannelListener implements ChannelListener, PrivateChannelListener {

        public void channelReady(Channel pub) {
            refreshChildren();
        }

        public void connectFailed(Channel pub, ConnectFailedReason reason) {
        }

        public void connecting(Channel pub) {
        }

        public void disconnected(Channel pub, String reason, DisconnectReason dr) {
        }

        public void loggedIn(Channel pub) {
        }

        public void synchronizationFromServerSucess(Channel pub) {
        }

        public void synchronizationFromServerFailed(Channel pub, String failReason) {
        }

        public void synchronizingFromServer(Channel pub) {
        }

        public void dataReceived(Channel channel, String verbose, MarketModelWrap wrap) {
        }

        public void modelCleared(Channel channelID) {
            refreshChildren();
        }

        public void childChannelStateChanged(Channel chnl) {
        }

        public void orderReceived(PrivateChannel pc, UpdateOp uo, PrivateOrderWrap pow, EventType et) {
            refreshChildren(pow, uo);
        }

        public void tradeReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap ptw, EventType et) {
            refreshChildren(ptw, uo);
        }

        public void tradeReportReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap ptw, EventType et) {
            refreshChildren(ptw, uo);
        }

        public void modelCleared(PrivateChannel pc) {
            refreshChildren();

        }

        public void quoteReceived(PrivateChannel channel, UpdateOp operation, PrivateQuoteWrap quote, EventType eventType) {
            refreshChildren(quote, operation);
        }
    }

    /**
     * FilterNode.Children wraps each child of the owner through copyNode, so every node seen in
     * createNodes is a ProxyTradeNode and the cast holds; proxies that do not belong to this
     * instrument are dropped.
     */
    private static class FilterTradeChildren extends FilterNode.Children {

        private final String instrumentID;

        FilterTradeChildren(Node owner, String instrumentID) {
            super(owner);
            this.instrumentID = instrumentID;
        }

        protected Node copyNode(Node original) {
            return new ProxyTradeNode(original);
        }

        @Override
        protected Node[] createNodes(Node object) {
            List<Node> result = new ArrayList<Node>();
            for (Node node : super.createNodes(object)) {

                if (accept((ProxyTradeNode) node)) {
                    result.add(node);

                }
            }
            return result.toArray(new Node[result.size()]);
        }

        private boolean accept(ProxyTradeNode node) {
            return node.belongsTo(instrumentID);
        }
    }

    private static class ProxyTradeNode extends FilterNode {

        ProxyTradeNode(Node original) {
            super(original);
        }

        /**
         * Children that are not TradeNodes are excluded. The instrument ID is the receiver of
         * equals, so a trade with a null order book ID does not match.
         */
        boolean belongsTo(String instrumentID) {
            Node original = getOriginal();
            if (original instanceof TradeNode) {
                return instrumentID.equals(((TradeNode) original).getOrderbookID());
            }
            return false;
        }
    }

    /**
     * Same proxy-and-filter pattern as FilterTradeChildren, applied to the orders node with
     * ProxyOrderNode.
     */
    private static class FilterOrderChildren extends FilterNode.Children {

        private final String instrumentID;

        FilterOrderChildren(Node owner, String instrumentID) {
            super(owner);
            this.instrumentID = instrumentID;
        }

        protected Node copyNode(Node original) {
            return new ProxyOrderNode(original);
        }

        @Override
        protected Node[] createNodes(Node object) {
            List<Node> result = new ArrayList<Node>();
            for (Node node : super.createNodes(object)) {

                if (accept((ProxyOrderNode) node)) {
                    result.add(node);
                }
            }
            return result.toArray(new Node[result.size()]);
        }

        private boolean accept(ProxyOrderNode node) {
            return node.belongsTo(instrumentID);
        }
    }

    private static class ProxyOrderNode extends FilterNode {

        ProxyOrderNode(Node original) {
            super(original);
        }

        /**
         * Only OrderNode originals whose order book ID equals the instrument ID are kept; any
         * other node type is excluded.
         */
        boolean belongsTo(String instrumentID) {
            Node original = getOriginal();
            if (original instanceof OrderNode) {
                return instrumentID.equals(((OrderNode) original).getOrderbookID());
            }
            return false;
        }
    }
}
