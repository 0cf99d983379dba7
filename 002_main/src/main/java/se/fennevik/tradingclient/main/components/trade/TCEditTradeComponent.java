/*
 * Base for trade editing panels: keeps the node handed over by TCComponent as an EditOutboxNode,
 * accepting only that type, so subclasses get a typed getNode().
 */
package se.fennevik.tradingclient.main.components.trade;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.main.components.TCComponent;

public abstract class TCEditTradeComponent extends TCComponent {
    private EditOutboxNode editNode;

    @Override
    public EditOutboxNode getNode() {
        return editNode;
    }

    @Override
    protected boolean isMyNodeClass(TCAbstractNode node) {
        return node instanceof EditOutboxNode;
    }

    @Override
    protected void setNode(TCAbstractNode node) {
        // Any other node type makes this cast throw ClassCastException.
        editNode = (EditOutboxNode) node;
    }
}
