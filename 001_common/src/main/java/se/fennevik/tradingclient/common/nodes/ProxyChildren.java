/*
 * Mirrors an owner node's children, keeping only TradeNodes in the cancelled state that have a
 * non-null trade id, each shown as a leaf FilterNode.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

/**
 * Filters the original children down to cancelled trades that have a trade id.
 */
class ProxyChildren extends FilterNode.Children {


    /**
     * Constructor
     * @param owner The owner
     */
    public ProxyChildren(Node owner) {
        super(owner);
    }

    @Override
    protected Node copyNode(Node original) {
        // Children.LEAF means the copy shows no children of its own, even if the original has
        // some.
        return new FilterNode(original, Children.LEAF);
    }

    @Override
    protected Node[] createNodes(Node originalChildNode) {
        List<Node> result = new ArrayList<Node>();
        // Any child that is not a TradeNode, or that fails accept, maps to an empty array and is
        // hidden.
        if (originalChildNode instanceof TradeNode && accept((TradeNode)originalChildNode)) {
            result.add(copyNode(originalChildNode));
        }
        return result.toArray(new Node[result.size()]);
    }

    private boolean accept(TradeNode node) {
        return node.getTradeState() == PrivateTrade.TradeState.CANCELLED && node.getPropertyValue(TradeID.TRADE_ID) != null;
    }
}
