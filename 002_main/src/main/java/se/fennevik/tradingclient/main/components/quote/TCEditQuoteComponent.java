/*
 * Base class for quote editor components. It holds the EditableQuoteNode that subclasses reach
 * through getNode, and accepts only that node class.
 */
package se.fennevik.tradingclient.main.components.quote;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.main.components.TCComponent;

public abstract class TCEditQuoteComponent extends TCComponent {

    /**
     * Assigned only through setNode; null until a node is set.
     */
    private EditableQuoteNode editNode;

    @Override
    public EditableQuoteNode getNode() {
        return editNode;
    }

    @Override
    protected boolean isMyNodeClass(TCAbstractNode node) {
        return node instanceof EditableQuoteNode;
    }

    @Override
    protected void setNode(TCAbstractNode node) {
        // The assert is checked only when assertions are enabled; otherwise a node of the wrong
        // type fails at the cast with a ClassCastException.
        assert node instanceof EditableQuoteNode : "Trying to set not supported edit node on EditQuoteComponent node was of type "
                + node.getClass();
        editNode = (EditableQuoteNode) node;
    }
}
