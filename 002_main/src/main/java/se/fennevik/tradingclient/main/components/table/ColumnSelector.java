package se.fennevik.tradingclient.main.components.table;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.etable.TableColumnSelector;
import org.openide.NotifyDescriptor;
import org.openide.explorer.view.OutlineView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.util.MessageUtil;

/**
 * Class for displaying and selecting visible columns.
 */
class ColumnSelector extends TableColumnSelector {

	final OutlineView outlineView;

	/**
	 * Filled while the panel is built, keyed by PropID. A later box for the same ID replaces the
	 * earlier entry.
	 */
	final Map<PropID, JCheckBox> propToCheckbox = new HashMap<>();

	final TCTable table;

	Logger log = LoggerFactory.getLogger(ColumnSelector.class.getName());

	/** Creates a new instance of ColumnSelector */
	public ColumnSelector(OutlineView outlineView, TCTable table) {
		this.table = table;
		this.outlineView = outlineView;
	}

	/**
	 * Sort columnheaders based on position in current tableColumn model.
	 */
	protected String[] sortBasedOnCurrent(List<String> headerNames) {

		// Keeps the current on-screen order. For example, current columns [Node, A, B, C] and
		// names [C, X, A] give [Node, A, C, X]. Matched names are removed from headerNames, so the
		// caller's list is changed.
		ETableColumnModel etcm = (ETableColumnModel) outlineView.getOutline().getColumnModel();

		List<String> colHeaders = new ArrayList<>(headerNames.size());

		for (int i = 0; i < etcm.getColumnCount(); i++) {
			TableColumn tc = etcm.getColumn(i);
			String headerVal = tc.getHeaderValue().toString();
			boolean existed = headerNames.remove(headerVal);
			if (existed) {
				colHeaders.add(headerVal);				
			} else {
				// The node column is kept even when it was not among the requested names.
				if (headerVal.equals(TCTable.NODE_COLUMN_NAME)) { // hack...
					colHeaders.add(headerVal);
				}
			}
		}
		colHeaders.addAll(headerNames);
		return colHeaders.toArray(new String[colHeaders.size()]);
	}

	/**
	 * Lets the user choose the visible columns in a dialog.
	 * @param tn the column hierarchy root, a NodeCSTreeNode.
	 * @param strings this is the selected property names as they are shown. (display name).
	 * @return the visible column names, sorted by their current position.
	 */
	@Override
	public String[] selectVisibleColumns(TreeNode tn, String[] strings) {

		table.reinitColumns();

		Set<String> s = new HashSet<>(Arrays.asList(strings));

		NodeCSTreeNode nodeTN = (NodeCSTreeNode) tn;
		SelectorPanel panel = new SelectorPanel(nodeTN, s);

		// Display dialog and let customer change settings.
		boolean change = showDialog(panel);
		if (change) {
			// Collect all selected.
			TCAbstractNode node = nodeTN.getNode();

			// propToCheckbox is a HashMap, so the names come out in no set order until
			// sortBasedOnCurrent.
			List<String> visibleTableNames = new ArrayList<>(propToCheckbox.size());
			for (PropID id : propToCheckbox.keySet()) {
				if (propToCheckbox.get(id).isSelected()) {
					visibleTableNames.add(node.getProperty(id).getTableDisplayName());
				}
			}

			// Up to 12 columns are stretched to fit the width. More than that keeps their own
			// widths.
			if (visibleTableNames.size() > 12) {
				// If there are many columns, we need some way of seeing if there is no room. Maybe
				// provide a window scroller thingee...
				outlineView.getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			} else {
				outlineView.getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			}

			// the checkboxes are NOT sorted.
			return sortBasedOnCurrent(visibleTableNames);

		} else {
			// On cancel the incoming selection is returned unchanged, only reordered.
			List<String> visibleTableNames = new ArrayList<>(Arrays.asList(strings));
			return sortBasedOnCurrent(visibleTableNames);
		}

	}

	/**
	 * Displays the column select panel.
	 *
	 * @return true if the dialog was confirmed with OK, false otherwise.
	 */
	private static boolean showDialog(final SelectorPanel panel) {
		Object answer = MessageUtil.showConfirmDialog(panel, "Select Visible Columns");
		// Only OK applies the change. Any other answer, including closing the dialog, counts as
		// cancel.
		if (answer == NotifyDescriptor.OK_OPTION) {
			return true;
		}
		return false;
	}

	@Override
	public String[] selectVisibleColumns(String[] available,
			String[] selected) {
		// Only the hierarchy-based variant is supported. This flat form always throws.
		throw new UnsupportedOperationException("selectVisibleColumns called"
				+ " this is not supported make sure your ETable's"
				+ " ETableColumnModel setColumnHierarchyRoot has been called"
				+ " to configure the column hierarchy");
	}

	/**
	 * A panel for managing the column selection data.
	 */
	private class SelectorPanel extends JPanel {
		/** The root of the column selection tree */
		NodeCSTreeNode top;
		FormLayout layout;
		Set selected;
		DefaultFormBuilder builder;
		/**
		 * Starting at 100 makes the check in addColumnPanel fail on the first call (30 - 100 -
		 * (n+1) < 0), so the first column triple is always appended.
		 */
		int addedRows = 100;
		int column = 0;

		/**
		 * Create new instance of the panel.
		 */
		SelectorPanel(NodeCSTreeNode top, Set selected) {
			this.top = top;
			layout = new FormLayout("", "");
			builder = new DefaultFormBuilder(layout, this);
			builder.setDefaultDialogBorder();
			builder.setLeadingColumnOffset(1);
			this.selected = selected;
			// pSets[0] below requires the root to have at least one property set.
			NodeCSTreeNode.PropertySetTreeNode[] pSets = this.top.getChildren();
			int i = 0;
			int max = pSets[0].getChildren().length;
			for (NodeCSTreeNode.PropertySetTreeNode pSet : pSets) {
				addColumnPanel(pSet);
			}
		}

		public void addColumnPanel(NodeCSTreeNode.PropertySetTreeNode propSet) {
			CellConstraints cc = new CellConstraints();
			NodeCSTreeNode.PropertyTreeNode[] props = propSet.getChildren();
			final int noChildren = props.length;

			// out of places, append column.
			if (30 - addedRows - (noChildren+1)  < 0) {
				layout.appendColumn(ColumnSpec.decode("pref"));
				layout.appendColumn(ColumnSpec.decode("max(120dlu;pref)"));
				layout.appendColumn(ColumnSpec.decode("5dlu"));
				addedRows = 0;
				builder.setLeadingColumnOffset(column+1);
				column += 3;
				// After column += 3 the origin lands on the wide label column (2, 5, 8, ...). The
				// master checkbox goes one column to its left, at column-2.
				builder.setOrigin(column-1,1);
				// Grouping the label columns gives every column triple the same width.
				layout.addGroupedColumn(column-1);
			}

			// Each form line takes two grid rows, content and gap, so a pair is appended whenever
			// the builder has moved past the last row.
			if (builder.getRowCount() < builder.getRow()) {
				builder.appendRow(RowSpec.decode("pref"));
				builder.appendRow(builder.getLineGapSpec());
			}

			MyCheckBox master = new MyCheckBox();

			builder.add(master, cc.xy(column-2, builder.getRow()));
			builder.addSeparator(propSet.getText(), 1);

			builder.nextLine(2);

			for (NodeCSTreeNode.PropertyTreeNode p : props) {
				JCheckBox box = new JCheckBox(p.getText());
				master.addSlave(box);

				TCAbstractProperty map = p.getProp();

				// Boxes start checked when their display name is among the currently visible
				// names.
				box.setSelected(selected.contains(map.getTableDisplayName()));
				box.setToolTipText(map.getShortDescription());
				propToCheckbox.put(map.getID(), box);

				if (builder.getRowCount() < builder.getRow()) {
					builder.appendRow(RowSpec.decode("pref"));
					builder.appendRow(builder.getLineGapSpec());
					layout.addGroupedRow(builder.getRowCount());
				}

				builder.add(box);
				builder.nextLine(2);
			}
			if (builder.getRowCount() < builder.getRow()) {
				builder.appendRow(RowSpec.decode("pref"));
				builder.appendRow(builder.getLineGapSpec());
				layout.addGroupedRow(builder.getRowCount());
			}
			builder.nextLine(2);

			addedRows = ((builder.getRow()/2) + 1);
		}

	}

	/**
	 * Checkbox that, when being toggled, updates other boxes.
	 */
	private class MyCheckBox extends JCheckBox {
		/** The other boxes to also toggle when this box is toggled. */
		List<JCheckBox> slaves = new ArrayList<>();

		/**
		 * Add a slave box.
		 */
		private void addSlave(JCheckBox box) {
			slaves.add(box);
		}

		/**
		 * Called when this box is toggled.
		 */
		protected void fireItemStateChanged(ItemEvent event) {
			// The superclass fires first so this box's own listeners see the change. Then every
			// slave is forced to this box's state, on both check and uncheck.
			super.fireItemStateChanged(event);
			for (JCheckBox box : slaves) {
				box.setSelected(isSelected());
			}
		}
	}

}
