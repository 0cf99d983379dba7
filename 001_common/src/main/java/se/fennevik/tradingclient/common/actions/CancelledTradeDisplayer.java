package se.fennevik.tradingclient.common.actions;

import se.fennevik.tradingclient.common.nodes.TableTopNode;

/**
 * Defines a component which is responbible for displayig / magaing cancelled
 * trades for a trading destination.  This will be used lookup.
 */
public interface CancelledTradeDisplayer {

    /**
	 * Display cancelled trades for the given destination node.  This method may asyncronous.  
	 *
     * @param node node the definition for the destination to display trades for
     */
    boolean display(TableTopNode node);

}
