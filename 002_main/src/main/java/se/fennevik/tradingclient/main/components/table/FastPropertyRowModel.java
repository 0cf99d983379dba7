/*
 * A read-only RowModel that supplies cell values for a tree table's property columns. It turns
 * each display object back into a Node with Visualizer.findNode. It then returns that node's own
 * property matching the ID of the template stored at the column's index. Column names, count and
 * classes come from the wrapped model, so the template array has to cover its columns.
 */
package se.fennevik.tradingclient.main.components.table;

import org.netbeans.swing.outline.RowModel;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

class FastPropertyRowModel implements RowModel {
    RowModel delegateModel;
    TCAbstractProperty[] prop;

    public FastPropertyRowModel(RowModel model, TCAbstractProperty[] props) {
        this.delegateModel = model;
        this.prop = props;
    }

    public void setValueFor(Object node, int column, Object value) {
        throw new UnsupportedOperationException("Canr set value");
    }

    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    /**
     * An object that does not resolve to a Node throws IllegalStateException naming the object and
     * its class.
     */
    public Object getValueFor(Object node, int columnIn) {
        Node n = Visualizer.findNode(node);
        if (n != null) {
            return this.getPropertyFor(n, this.prop[columnIn]);
        } else {
            throw new IllegalStateException("TreeNode must be VisualizerNode but was: " + node + " of class " + node.getClass().getName());
        }
    }

    /**
     * Non-TC nodes yield null, which leaves the cell empty; the template is cast to
     * TCAbstractProperty because only its ID is needed for the lookup.
     */
    protected Node.Property getPropertyFor(Node node, Node.Property prop) {
        if (!(node instanceof TCAbstractNode)) {
            return null;
        }
        TCAbstractNode tcNode = (TCAbstractNode) node;
        final TCAbstractProperty<?> tcProp = (TCAbstractProperty) prop;
        return tcNode.getPropertyOrNull(tcProp.getID());
    }

    @Override
    public String getColumnName(int column) {
        return this.delegateModel.getColumnName(column);
    }

    @Override
    public int getColumnCount() {
        return this.delegateModel.getColumnCount();
    }

    @Override
    public Class getColumnClass(int column) {
        return this.delegateModel.getColumnClass(column);
    }
}
