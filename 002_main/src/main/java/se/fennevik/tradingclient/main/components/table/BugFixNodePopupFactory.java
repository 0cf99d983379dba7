/*
 * Builds the right-click menu for node tables. It collects the actions of the selected nodes into
 * a popup and, unless a selected node opts out, appends a quick-filter submenu for the clicked
 * cell. Each quick-filter entry, when chosen, passes a text filter expression such as price:>=100
 * to the owning TCTable. showQuickFilter2 mirrors the flag given to setShowQuickFilter, and
 * createPopupMenu resets it on every click in an ETable.
 */
package se.fennevik.tradingclient.main.components.table;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.etable.ETable;
import org.openide.explorer.view.NodePopupFactory;
import org.openide.nodes.Node;
import org.openide.nodes.NodeOp;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

/**
 * Call setShowQuickFilter(boolean) to show/hide the quick filter option in the context menu
 *
 */
public class BugFixNodePopupFactory extends NodePopupFactory {

    /**
     * Kept in step with the base class flag by setShowQuickFilter, so createPopupMenu can read it
     * directly.
     */
    boolean showQuickFilter2 = true;

    private TCTable tcTable;

    public BugFixNodePopupFactory(TCTable tcTable) {
        this.tcTable = tcTable;
    }

    public javax.swing.JPopupMenu createPopupMenu(int row, int column, Node[] selectedNodes, Component component) {
        // Merges the actions of all selected nodes. The lookup over those nodes gives
        // context-aware actions the nodes they should act on.
        Action[] actions = NodeOp.findActions(selectedNodes);
        Lookup lkl = Lookups.fixed((Object[]) selectedNodes);
        javax.swing.JPopupMenu res = Utilities.actionsToPopup(actions, lkl);

        // Every selected node is cast to TCAbstractNode. If any of them asks for no context menu,
        // only the plain action menu is returned, with no quick filter.
        for (Node selectedNode : selectedNodes) {
            TCAbstractNode node = (TCAbstractNode) selectedNode;
            if (node.noContextMenu()) {
                return res; // no more processing for this popup
            }
        }
        // Overrides any earlier setting on every ETable click: model column 0 gets no quick
        // filter, and every other model column does.
        if (component instanceof ETable) {
            ETable et = (ETable) component;
            int modelColumn = et.convertColumnIndexToModel(column);
            setShowQuickFilter(modelColumn != 0);
        }

        // Negative row or column values mean the click was outside a cell, so no submenu is added.
        if (showQuickFilter2 && (component instanceof ETable) && row >= 0 && column >= 0) {

            ETable et = (ETable) component;
            int modelColumn = et.convertColumnIndexToModel(column);

            Object val = et.getValueAt(row, column);

            // Expects the cell value to be a TCAbstractProperty. The filter compares against its
            // string form, not the raw object.
            val = ((TCAbstractProperty) val).stringValue();

            // The label comes from the platform NodePopupFactory bundle, so it reads the same as
            // the stock quick-filter menu.
            String s = NbBundle.getBundle(org.openide.explorer.view.NodePopupFactory.class).getString("LBL_QuickFilter");

            JMenu showOnlyRows = (JMenu) getQuickFilterPopup(et, modelColumn, column, val, s);
            res.add(showOnlyRows);
        }

        return res;
    }

    public javax.swing.JMenuItem getQuickFilterPopup(
            ETable et,
            int modelColumn,
            int viewColumn,
            Object value,
            String label) {
        JMenu menu = new JMenu(label);
        String columnDisplayName = getColumnDisplayName(et, viewColumn);
        String[] quickFilterFormatStrings = et.getQuickFilterFormatStrings();
        // Format strings 0 to 5 each become one entry. An entry whose construction throws
        // IllegalArgumentException is left out, and the other entries are kept.
        for (int i = 0; i <= 5; i++) {
            try {
                MyQuickFilterAction action = new MyQuickFilterAction(
                        modelColumn, value, columnDisplayName, quickFilterFormatStrings[i], true);
                menu.add(action);
            } catch (java.lang.IllegalArgumentException e) {
            }
        }
        // Format string 6 is used with a null value, so it is shown as its plain text and sets a
        // null filter on the table when chosen.
        menu.add(new JMenuItem(new MyQuickFilterAction(
                modelColumn, null, columnDisplayName, quickFilterFormatStrings[6], true)));
        return menu;

    }

    private static String getColumnDisplayName(ETable et, int viewColumn) {
        TableColumnModel mod = et.getColumnModel();
        // Takes the view column index because the column model is in view order. The model index
        // is passed on separately to the action.
        TableColumn col = mod.getColumn(viewColumn);
        String columnDisplayName = col.getHeaderValue().toString();
        return columnDisplayName;

    }

    private class MyQuickFilterAction extends AbstractAction {

        /**
         * Null only for the entry built without a filter value; choosing that entry passes null to
         * TCTable.setFilter.
         */
        private final String filterExpression;

        public MyQuickFilterAction(int modelColumn, Object filterValue, String columnName, String formatString,
                boolean xxxThanOnly) {
            super();

            if (filterValue == null) {
                filterExpression = null;
                putValue(AbstractAction.NAME, formatString);
                return;
            }

            String key = columnName;
            String value = filterValue.toString();
            // Takes the second space-separated word as the operator, so "{0} >= {1}" gives ">=". A
            // format string needs at least two words for this to work.
            String operator = formatString.split(" ")[1];
            // multi-word column names, filterstrings should be btwn bounce-quotes.
            key = key.indexOf(' ') == -1 && key.indexOf(':') == -1 ? key : '\"' + key + '\"';
            // Keys and values containing a space or a colon are wrapped in double quotes. For
            // example, column Last Price, value 12.5 and "==" give "Last Price":=12.5 after the
            // operator is converted.
            value = value.indexOf(' ') == -1 && value.indexOf(':') == -1 ? value : '\"' + value + '\"';

            filterExpression = key + ":" + convertOperator(operator) + value;

            // replaceFirst treats its replacement text by regex rules, so a '$' or '\' in the key
            // or value can throw IllegalArgumentException, which getQuickFilterPopup catches by
            // skipping the entry.
            String desc = formatString.replaceFirst("\\{0\\}", key);
            desc = desc.replaceFirst("\\{1\\}", value);
            putValue(AbstractAction.NAME, desc);

        }

        /**
         * True only for the four ordering operators; "==" and any other operator give false.
         */
        private boolean isXXXThanOperator(String operator) {
            if (operator.equals("<")) {
                return true;
            }
            if (operator.equals("<=")) {
                return true;
            }
            if (operator.equals(">")) {
                return true;
            }
            if (operator.equals(">=")) {
                return true;
            }
            return false;
        }

        private String convertOperator(String operator) {
            // Only "==" is rewritten, to the single "=" used in the filter expression. Any other
            // operator, such as "<>", passes through unchanged.
            if (operator.equals("==")) {
                return "=";
            }
            return operator;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            tcTable.setFilter(filterExpression);
        }
    }

    /**
     * Sets whether the quick filter option should be displayed in the context menu.
     * @param showQuickFilter true or false
     */
    public void setShowQuickFilter(boolean showQuickFilter) {
        // Updates the local copy and forwards the value, so this class and the base
        // NodePopupFactory agree.
        this.showQuickFilter2 = showQuickFilter;
        super.setShowQuickFilter(showQuickFilter);
    }

}
