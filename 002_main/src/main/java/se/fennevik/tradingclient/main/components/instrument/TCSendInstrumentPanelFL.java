/*
 * Adds a send panel whose send button is driven by the node's "SendToServer" action.
 */
package se.fennevik.tradingclient.main.components.instrument;

import se.fennevik.tradingclient.main.components.TCSendPanelFL;

public class TCSendInstrumentPanelFL extends TCSendPanelFL {

    @Override
    protected void bindInterfaceToNode() {
        sendButton.setAction(node.getAction("SendToServer"));
    }
    
}
