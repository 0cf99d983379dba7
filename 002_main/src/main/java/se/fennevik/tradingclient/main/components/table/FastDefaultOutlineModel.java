/*
 * A read-only OutlineModel for a tree table of nodes. It wraps a DefaultOutlineModel built from a
 * NodeTreeModel and a FastPropertyRowModel and forwards almost every tree, table and layout call
 * to it. getValueAt is the exception: it maps the row to a tree path through the delegate's layout
 * cache. When the last path element is a TCAbstractNode, it returns that node for column 0 and
 * looks up the node's property by the column's template ID for the other columns. All edits are
 * refused.
 */
package se.fennevik.tradingclient.main.components.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;

import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.OutlineModel;
import org.netbeans.swing.outline.RowModel;
import org.netbeans.swing.outline.TreePathSupport;
import org.openide.explorer.view.NodeTreeModel;
import org.openide.explorer.view.Visualizer;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

/**
 * A class for fast OutlineModel.
 */
class FastDefaultOutlineModel implements OutlineModel {
    /**
     * Does the tree expansion, row layout and listener handling; created once in the constructor.
     */
    OutlineModel delegate;
    /**
     * Stored here but only passed on, wrapped in the FastPropertyRowModel given to the delegate.
     */
    RowModel rm;
    /**
     * Property templates indexed directly by table column; only their IDs are used, to look up
     * each node's own property.
     */
    TCAbstractProperty[] prop;

    public FastDefaultOutlineModel(NodeTreeModel ntm,
                                   RowModel rm,
                                   boolean largeModel,
                                   String label,
                                   TCAbstractProperty[] prop) {
        this.rm = rm;
        // The delegate reads cell values from the FastPropertyRowModel, which uses the same
        // templates, so direct lookups and delegated ones resolve properties the same way.
        delegate = DefaultOutlineModel.createOutlineModel(ntm, new FastPropertyRowModel(rm, prop), largeModel, label);
        this.prop = prop;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException("Can't set values model read only");
    }

    public void removeTableModelListener(TableModelListener l) {
        delegate.removeTableModelListener(l);
    }

    /**
     * Always false, matching the setValueAt that throws.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The layout cache reflects current expansion, so the same row index can give a different
        // path after a node opens or closes.
        TreePath path = getLayout().getPathForRow(rowIndex);
        if (path != null) {
            final Object o = path.getLastPathComponent();
            if (o instanceof TCAbstractNode) {
                final TCAbstractNode node = (TCAbstractNode) Visualizer.findNode(o);
                // Column 0 is the tree column, so its value is the node itself.
                if (columnIndex == 0) {
                    return node;
                }

                // For column 2 this reads prop[2] and returns the node's property with that
                // template's ID, or null when the node lacks it.
                final TCAbstractProperty<?> template = prop[columnIndex];
                return node.getPropertyOrNull(template.getID());
            } else {
                return delegate.getValueAt(rowIndex, columnIndex); // not a TC node, let the delegate resolve it
            }
        } else {
            // A row the layout cannot map to a path yields an empty cell rather than an exception.
            return null;
        }
    }

    public int getRowCount() {
        return delegate.getRowCount();
    }

    public String getColumnName(int index) {
        return delegate.getColumnName(index);
    }

    public int getColumnCount() {
        return delegate.getColumnCount();
    }

    public Class<?> getColumnClass(int columnIndex) {
        return delegate.getColumnClass(columnIndex);
    }

    public void addTableModelListener(TableModelListener l) {
        delegate.addTableModelListener(l);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        delegate.valueForPathChanged(path, newValue);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        delegate.removeTreeModelListener(l);
    }

    public boolean isLeaf(Object node) {
        return delegate.isLeaf(node);
    }

    public Object getRoot() {
        return delegate.getRoot();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return delegate.getIndexOfChild(parent, child);
    }

    public int getChildCount(Object parent) {
        return delegate.getChildCount(parent);
    }

    public Object getChild(Object parent, int index) {
        return delegate.getChild(parent, index);
    }

    public void addTreeModelListener(TreeModelListener l) {
        delegate.addTreeModelListener(l);
    }

    public boolean isLargeModel() {
        return delegate.isLargeModel();
    }

    public TreePathSupport getTreePathSupport() {
        return delegate.getTreePathSupport();
    }

    /**
     * Forwards to the delegate, which owns the only layout cache; getValueAt relies on it.
     */
    public AbstractLayoutCache getLayout() {
        return delegate.getLayout();
    }

    class MyTabelModelListener implements TableModelListener {

        public MyTabelModelListener() {
        }

        public void tableChanged(TableModelEvent e) {
            String typeS = "???";
            switch (e.getType()) {
                case TableModelEvent.DELETE:
                    typeS = "Delete ALL";
                    break;
                case TableModelEvent.INSERT:
                    typeS = "Insert";
                    break;
                case TableModelEvent.UPDATE:
                    typeS = "Update";
                    break;
            }
        }
    }
}
