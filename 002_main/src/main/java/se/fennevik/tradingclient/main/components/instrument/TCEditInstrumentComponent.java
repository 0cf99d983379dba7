package se.fennevik.tradingclient.main.components.instrument;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.market.EditableInstrumentNode;
import se.fennevik.tradingclient.main.components.TCComponent;

/**
 * The node this editor holds is always an EditableInstrumentNode or null.
 */
public abstract class TCEditInstrumentComponent extends TCComponent {

    private EditableInstrumentNode editNode;

    @Override
    public EditableInstrumentNode getNode() {
        return editNode;
    }

    // This method expects an EditableInstrumentNode.
    @Override
    protected void setNode(TCAbstractNode node) {
        // The assertion runs only with -ea. Without it, another node type fails at the cast with
        // ClassCastException.
        assert (node == null || node instanceof EditableInstrumentNode) : "Trying to set not supported edit node on "
                + "EditInstrumentComponent, node was of type " + node.getClass();
        editNode = (EditableInstrumentNode) node;
    }

    /**
     * @return true if the provided node is an instance of EditableInstrumentNode, that is the node that this class is an editor
     *         for
     */
    @Override
    protected boolean isMyNodeClass(TCAbstractNode node) {
        return node instanceof EditableInstrumentNode;
    }
}
