/*
 * Builds a three-level tree for a column selector: a root for a TCAbstractNode, one child per
 * property set the node reports, and one leaf per non-hidden property in each set. The root makes
 * new set children on every getChildren call. Each set child builds its property list once and
 * reuses it, so properties added to that set later do not appear under it. Leaves expose their
 * property cast to TCAbstractProperty, so a chosen entry can be mapped back to a column property.
 */
package se.fennevik.tradingclient.main.components.table;

import java.util.ArrayList;
import java.util.List;

import org.netbeans.swing.etable.TableColumnSelector;
import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

/*
 * Root of the column selector tree for a node; its children are the node's
 * property sets.
 */
class NodeCSTreeNode implements TableColumnSelector.TreeNode {

    private final TCAbstractNode node;

    public NodeCSTreeNode(TCAbstractNode n) {
        this.node = n;
    }

    public TCAbstractNode getNode() {
        return node;

    }

    @Override
    public PropertySetTreeNode[] getChildren() {
        Node.PropertySet[] sets = node.getPropertySets();
        List<TableColumnSelector.TreeNode> list = new ArrayList<TableColumnSelector.TreeNode>();

        for (Node.PropertySet set : sets) {
            list.add(new PropertySetTreeNode(set));
        }
        // A fresh array of new set nodes is returned each time, so the per-set property caches do
        // not survive repeated calls on the root.
        return list.toArray(new PropertySetTreeNode[list.size()]);
    }

    @Override
    public String getText() {
        return node.getDisplayName();
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    /**
     * Represents a containing {@link Node.PropertySet} implemented as non-leafs in
     * the tree model.
     */
    public static class PropertySetTreeNode implements TableColumnSelector.TreeNode {

        private final Node.PropertySet set;
        private List<TableColumnSelector.TreeNode> list = null;

        private PropertySetTreeNode(Node.PropertySet set) {
            this.set = set;
        }

        @Override
        public PropertyTreeNode[] getChildren() {
            // Built lazily on the first request; later calls copy the cached list into a new
            // array.
            if (list == null) {
                Node.Property[] props = set.getProperties();
                list = new ArrayList<TableColumnSelector.TreeNode>();

                for (Node.Property p : props) {
                    // Hidden properties are left out, so they are never offered as selectable
                    // columns.
                    if (!p.isHidden()) {
                        list.add(new PropertyTreeNode(p));
                    }
                }
            }

            return list.toArray(new PropertyTreeNode[list.size()]);
        }

        @Override
        public String getText() {
            return set.getDisplayName();
        }

        @Override
        public boolean isLeaf() {
            return false;
        }
    }

    /**
     * Represents a containing {@link Node.Property} implemented as leafs in the tree
     * model.
     */
    public static class PropertyTreeNode implements TableColumnSelector.TreeNode {

        private final Node.Property prop;

        private PropertyTreeNode(Node.Property prop) {
            this.prop = prop;
        }

        @Override
        public TableColumnSelector.TreeNode[] getChildren() {
            // Leaves have no children and report null rather than an empty array.
            return null;
        }

        @Override
        public String getText() {
            return prop.getDisplayName();
        }

        /**
         * The cast throws ClassCastException if the set held a property that is not a
         * TCAbstractProperty.
         */
        public TCAbstractProperty getProp() {
            return (TCAbstractProperty) prop;
        }

        @Override
        public boolean isLeaf() {
            return true;
        }

    }
}
