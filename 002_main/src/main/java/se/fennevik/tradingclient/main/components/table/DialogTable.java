/*
 * Shows the node tree under a TableTopNode, with the root hidden, as a read-only OutlineView for
 * use in dialogs. The constructor order matters: the root is set first, initComponents then
 * creates the view, the flasher needs that view, and initTable needs both because its columns come
 * from the root's template node. Columns are built from the template's non-hidden properties and
 * get table display names as headers. Properties not visible by default start as hidden columns,
 * and a NodeCSTreeNode over the template becomes the column hierarchy root. Explorer actions are
 * active only while the panel is in a component hierarchy.
 */
package se.fennevik.tradingclient.main.components.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETableColumnModel;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.main.components.util.ExplorerManagerPanel;

/**
 * Class for creating a non-editable table suitable for use in popup dialog.
 */
public class DialogTable extends ExplorerManagerPanel {

	/**
	 * Shared with the property cell renderer installed in initTable.
	 */
	private final RowFlasher blinkUpdater;
	private OutlineView outlineView;	

	public DialogTable(TableTopNode node) {
		// The root context must be a Node. A null argument also fails this instanceof test and
		// throws.
		if (!(node instanceof Node)) {
			throw new IllegalArgumentException("Sorry! TableTopNode must be an instance of class Node");			
		}
		getExplorerManager().setRootContext((Node) node);
		initComponents();
		blinkUpdater = new RowFlasher(outlineView, 5000, 2f);
		initTable();            
	}

	@Override
	public void addNotify() {
		super.addNotify();
		outlineView.getOutline().doLayout();
		// Paired with the call in removeNotify, so actions are enabled while the panel is shown
		// and disabled when it is removed.
		ExplorerUtils.activateActions(getExplorerManager(), true);
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		ExplorerUtils.activateActions(getExplorerManager(), false);
	}

	protected void initTable() {
		initColumns(false);		
		outlineView.getOutline().setFullyNonEditable(true);
		outlineView.getOutline().setRootVisible(false);
		
		TableCellRenderer renderer = new PropertyCellRendererX(blinkUpdater);
        outlineView.getOutline().setDefaultRenderer(Node.Property.class, renderer);
		
		outlineView.setPopupAllowed(false);
		// With fully non-editable mode, these null editors and no popup, the table can only be
		// viewed.
		outlineView.getOutline().setDefaultEditor(Node.Property.class, null);
		outlineView.getOutline().setColumnHidingAllowed(false);
		outlineView.getOutline().setDefaultEditor(Node.class, null);

		outlineView.getOutline().setShowHorizontalLines(true);
		outlineView.getOutline().setColumnSelectionAllowed(false);
	}

	/**
	 *
	 * @param removeNodeColumn
	 */
	protected void initColumns(boolean removeNodeColumn) {

		TCAbstractProperty[] properties = columnProperties();
		outlineView.setProperties(properties);

		// remove node column
		int firstColumn = 0;
		// The offset maps view columns to properties. If the node column is removed, property
		// columns start at 0. If it is kept, it stays at 0 and properties start at 1; with three
		// properties, columns 1 to 3 get properties 0 to 2.
		if (removeNodeColumn) {
			TableColumn nodeColumn = outlineView.getOutline().getColumnModel().getColumn(0);
			outlineView.getOutline().getColumnModel().removeColumn(nodeColumn);
		} else {
			firstColumn = 1;
		}
        
        ETableColumnModel etcm = (ETableColumnModel) outlineView.getOutline().getColumnModel();
		// The loops assume this count equals properties.length plus firstColumn.
		int count = etcm.getColumnCount();

		// Set the column headers
		for (int c = firstColumn; c < count; ++c) {
			TableColumn col = etcm.getColumn(c);
			String displayName = properties[c-firstColumn].getTableDisplayName();
			col.setHeaderValue(displayName);
		}

		// Set the hidden columns
		List<TableColumn> colToHide = new ArrayList<>();
		for (int c=0; c < properties.length ; c++) {
			TableColumn col = etcm.getColumn(c+firstColumn);
			if (!properties[c].isVisibleByDefaultInColumn()) {
				colToHide.add(col);
			}
		}

		for (TableColumn tc : colToHide) {
			etcm.setColumnHidden(tc, true);
		}
		// Set the tree node for getting column categories and sorting
        etcm.setColumnHierarchyRoot( new NodeCSTreeNode( getHeaderTemplate() ) );
	}

	/**
	 * Extract the column properties to be displayed.
	 */
	protected TCAbstractProperty[] columnProperties() {
                
		TCAbstractNode dummy = getHeaderTemplate();

		// Hidden properties get no column at all. Properties only marked not visible by default
		// still get a column, which starts hidden and can be shown later.
		LinkedList<TCAbstractProperty> list = dummy.getAllProperties();
		
		// remove hidden columns
		Iterator<TCAbstractProperty> it = list.listIterator();
		while (it.hasNext()) {
			TCAbstractProperty p = it.next();
			if (p.isHidden()) it.remove();
		}

		return list.toArray(new TCAbstractProperty[list.size()]);
	}

	/**
	 * Returns a node representing the header values for the columns
	 */
	private TCAbstractNode getHeaderTemplate() {
		return getTopNode().getTemplateNode();
	}

	private TableTopNode getTopNode() {
		// Relies on the root set in the constructor being both a Node and a TableTopNode.
		return ((TableTopNode)getExplorerManager().getRootContext());
	}
	
	/**
	 * Initialize components.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		// The view is created here, before the RowFlasher and initTable use it.
		outlineView = new OutlineView();

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(outlineView, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(outlineView, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
				);
	}//GEN-END:initComponents
}
