/*
 * Keeps check state in its own set of model node objects, apart from the tree's selection. A mouse
 * press on a node toggles it, the renderer draws every node as a check box read from that set, and
 * registered listeners get a CheckChangeEvent after every toggle and every string load.
 * getStringOfCheckedPaths and decomposeStringOfCheckedPaths turn the checked segment nodes into a
 * string of segment ids and back, so a saved choice can be restored.
 */
package se.fennevik.tradingclient.main.components.util.checkboxTree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.fennevik.tradingclient.main.components.util.checkboxTree.forSettings.JCheckBoxSegmentWrap;

/**
 * Tree with a check box on every node. A click on a node toggles its box. With sub tree checking
 * allowed, the node's whole sub tree takes the new state; with predecessor checking allowed, each
 * ancestor is then checked exactly when all its children are. Only nodes holding a
 * JCheckBoxSegmentWrap count in the string of checked paths, which lists their segment ids.
 */
public class JCheckBoxTree extends JTree {

    /**
     * Holds the model's node objects themselves, not TreePaths; a node that is absent from the set
     * is drawn unchecked.
     */
    private final Set<Object> checkedNodes = new HashSet<>();
    /**
     * Both flags start false, so until a setter is called a click toggles only the clicked node.
     */
    private boolean allowSubTreeCheck;
    private boolean allowPredecessorCheck;

    public JCheckBoxTree(TreeModel model) {
        super(model);
        setCellRenderer(new CheckBoxCellRenderer());
        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // getPathForLocation returns null for a press outside every node's bounds, so
                // clicks on empty space do nothing.
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    toggle(path);
                }
            }
        });
    }

    public void setAllowSubTreeCheck(boolean allowSubTreeCheck) {
        this.allowSubTreeCheck = allowSubTreeCheck;
    }

    public void setAllowPredecessorCheck(boolean allowPredecessorCheck) {
        this.allowPredecessorCheck = allowPredecessorCheck;
    }

    /**
     * Listeners hear of every change of the checked nodes; the event's source is this tree.
     */
    void addCheckChangeEventListener(CheckChangeEventListener listener) {
        // listenerList is the EventListenerList inherited from JComponent, with entries keyed by
        // listener class.
        listenerList.add(CheckChangeEventListener.class, listener);
    }

    /**
     * The segment ids of the checked segment nodes in tree order, separated by ';'.
     */
    public String getStringOfCheckedPaths() {
        StringBuilder sb = new StringBuilder();
        // The walk is depth-first and pre-order, so a parent's id comes before its children's ids.
        // A node that is unchecked or is not a segment adds nothing, but its children are still
        // visited.
        appendCheckedSegments(getModel().getRoot(), sb);
        return sb.toString();
    }

    /**
     * Checks exactly the segment nodes whose segment id is in the given ';' or ',' separated list,
     * the format getStringOfCheckedPaths writes.
     */
    public void decomposeStringOfCheckedPaths(String checkedPaths) {
        // Clearing first unchecks every node, including non-segment nodes. Ancestors are not
        // recomputed afterwards, even when predecessor checking is on.
        checkedNodes.clear();
        // Splits on ';' or ',' with any surrounding spaces; for example " 3 ; 5,7 " gives the ids
        // 3, 5 and 7.
        List<String> ids = Arrays.asList(checkedPaths.trim().split("\\s*[;,]\\s*"));
        checkSegments(getModel().getRoot(), new HashSet<>(ids));
        repaint();
        fireCheckChangeEvent();
    }

    private void toggle(TreePath path) {
        Object node = path.getLastPathComponent();
        // The new state is the opposite of the clicked node's state. With sub-tree checking, a
        // partly checked sub tree therefore becomes all checked or all unchecked.
        boolean check = !checkedNodes.contains(node);
        if (allowSubTreeCheck) {
            setSubTree(node, check);
        } else {
            setChecked(node, check);
        }
        if (allowPredecessorCheck) {
            // Walks bottom-up from the direct parent to the root, so each ancestor sees its
            // just-updated child. Example: with root → A → {a1, a2}, checking a1 and then a2
            // checks A, and then the root if A is its only child.
            for (TreePath parent = path.getParentPath(); parent != null; parent = parent.getParentPath()) {
                Object parentNode = parent.getLastPathComponent();
                setChecked(parentNode, allChildrenChecked(parentNode));
            }
        }
        repaint();
        fireCheckChangeEvent();
    }

    private void setChecked(Object node, boolean check) {
        if (check) {
            checkedNodes.add(node);
        } else {
            checkedNodes.remove(node);
        }
    }

    private void setSubTree(Object node, boolean check) {
        setChecked(node, check);
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            setSubTree(getModel().getChild(node, i), check);
        }
    }

    /**
     * Returns true for a node with no children; the ancestor walk above only passes nodes that
     * have children.
     */
    private boolean allChildrenChecked(Object node) {
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            if (!checkedNodes.contains(getModel().getChild(node, i))) {
                return false;
            }
        }
        return true;
    }

    private void appendCheckedSegments(Object node, StringBuilder sb) {
        JCheckBoxSegmentWrap segment = getSegment(node);
        if (segment != null && checkedNodes.contains(node)) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(segment.getSegmentId());
        }
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            appendCheckedSegments(getModel().getChild(node, i), sb);
        }
    }

    private void checkSegments(Object node, Set<String> segmentIds) {
        JCheckBoxSegmentWrap segment = getSegment(node);
        if (segment != null && segmentIds.contains(segment.getSegmentId())) {
            checkedNodes.add(node);
        }
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            checkSegments(getModel().getChild(node, i), segmentIds);
        }
    }

    /**
     * Only DefaultMutableTreeNode nodes whose user object is a JCheckBoxSegmentWrap count as
     * segments; any other node is left out of the id string and is never checked by a string load.
     */
    private static JCheckBoxSegmentWrap getSegment(Object node) {
        if (node instanceof DefaultMutableTreeNode
                && ((DefaultMutableTreeNode) node).getUserObject() instanceof JCheckBoxSegmentWrap) {
            return (JCheckBoxSegmentWrap) ((DefaultMutableTreeNode) node).getUserObject();
        }
        return null;
    }

    private void fireCheckChangeEvent() {
        CheckChangeEvent event = new CheckChangeEvent(this);
        for (CheckChangeEventListener listener : listenerList.getListeners(CheckChangeEventListener.class)) {
            listener.checkStateChanged(event);
        }
    }

    private class CheckBoxCellRenderer implements TreeCellRenderer {

        private final JCheckBox checkBox = new JCheckBox();

        CheckBoxCellRenderer() {
            checkBox.setOpaque(false);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // For a DefaultMutableTreeNode, this text is its user object's toString.
            checkBox.setText(String.valueOf(value));
            // One check box is reused to paint every row. The selected and hasFocus flags are
            // ignored, so tree selection is not highlighted.
            checkBox.setSelected(checkedNodes.contains(value));
            return checkBox;
        }
    }
}
