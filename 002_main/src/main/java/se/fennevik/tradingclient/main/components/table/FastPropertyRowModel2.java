/*
 * Supplies read-only outline table cells by returning, for each row's node, that node's own
 * property object with the same ID as the column's template property. Column names, count and
 * classes all come from the wrapped row model, so only the cell values differ from the delegate.
 */
package se.fennevik.tradingclient.main.components.table;

import org.netbeans.swing.outline.RowModel;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

public class FastPropertyRowModel2 implements RowModel {

    RowModel delegateModel;
    /**
     * Template properties indexed by column; only their IDs are used, to look up the matching
     * property on each row's node.
     */
    TCAbstractProperty[] prop;

    public FastPropertyRowModel2(RowModel model,TCAbstractProperty[] props) {
        delegateModel = model;
        this.prop = props;
    }

    @Override
    public void setValueFor(Object node, int column, Object arg2) {
        throw new UnsupportedOperationException("Canr set value");
    }

    @Override
    public boolean isCellEditable(Object arg0, int arg1) {
        return false;
    }

    @Override
    public Object getValueFor(Object node, int column) {
        Node n = Visualizer.findNode(node);
        if (n == null) {
            throw new IllegalStateException("TreeNode must be VisualizerNode but was: " + node + " of class " + node.getClass().getName());
        }
        // The cell value is the Node.Property itself rather than its value, so renderers receive
        // the property; it is null for nodes that are not TCAbstractNode.
        Node.Property theRealProperty = getPropertyFor(n, prop[column]);
        return theRealProperty;
    }

    protected Node.Property getPropertyFor(Node node, Node.Property prop) {
        if (!(node instanceof TCAbstractNode)) {
            return null;
        }
        TCAbstractNode tcNode = (TCAbstractNode) node;
        // The cast holds because every template comes from the TCAbstractProperty array.
        TCAbstractProperty<?> tcProp = (TCAbstractProperty) prop;
        TCAbstractProperty<?> retVal = tcNode.getPropertyOrNull(tcProp.getID());
        return retVal;
    }

    @Override
    public String getColumnName(int column) {
        // Metadata comes wholly from the delegate, so its column count must not exceed the
        // property array length, or getValueFor indexes past the array.
        return delegateModel.getColumnName(column);
    }

    @Override
    public int getColumnCount() {
        return delegateModel.getColumnCount();
    }

    @Override
    public Class getColumnClass(int column) {
        return delegateModel.getColumnClass(column);
    }

}
