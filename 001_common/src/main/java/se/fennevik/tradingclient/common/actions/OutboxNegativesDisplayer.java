/*
 * Callback contract for showing the waiting outbox-negatives node.
 */
package se.fennevik.tradingclient.common.actions;

import se.fennevik.tradingclient.common.nodes.TableTopNode;

public interface OutboxNegativesDisplayer {

    public boolean display(TableTopNode waitingOutboxNegatives);
}
