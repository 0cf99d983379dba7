/*
 * Abstract Swing panel that shows the children of a node from the surrounding ExplorerManager as
 * rows in an OutlineView. It adds a filter text field, an instrument scope list, row blinking,
 * per-table sounds and export to file. Construction builds the widgets, a RowFlasher and the
 * columns from the non-hidden properties of the default top node's template node; addNotify then
 * binds to the explored context, or installs the default top node, and listens to it for child
 * changes. Filtering joins the parsed text expression and the selected market into one quick
 * filter on the outline, then refreshes the row-count status on the event thread. Settings are
 * written and read under a caller-given key prefix, and the column layout is restored only when
 * the stored model version hash matches the current one.
 */
package se.fennevik.tradingclient.main.components.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.OutlineModel;
import org.netbeans.swing.outline.RowModel;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.NodeTreeModel;
import org.openide.explorer.view.OutlineView;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;
import org.openide.nodes.NodeEvent;
import org.openide.nodes.NodeListener;
import org.openide.nodes.NodeMemberEvent;
import org.openide.nodes.NodeReorderEvent;
import org.openide.util.ContextAwareAction;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.Resetable;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.util.Util;
import se.fennevik.tradingclient.main.components.ChannelController;
import se.fennevik.tradingclient.main.components.InstrumentList;
import se.fennevik.tradingclient.main.components.util.AndFilter;
import se.fennevik.tradingclient.main.components.util.MarketQuickFilter;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;
import se.fennevik.tradingclient.main.components.util.TCTableQuickFilter;
import se.fennevik.tradingclient.main.components.util.TableFilter;
import se.fennevik.tradingclient.main.settings.SoundPanel;
import se.fennevik.tradingclient.main.sound.InternalSound;
import se.fennevik.tradingclient.main.sound.SoundInt;
import se.fennevik.tradingclient.main.sound.SoundPlayer;
import se.fennevik.tradingclient.main.sound.UserDefinedSoundsHolder;

/**
 * Component with a filter/search field, a table showing orders/trades, a 'Scope
 * button'
 *
 */
public abstract class TCTable extends JPanel implements Resetable {

    public static final boolean DEBUG = true;
    private static final Logger logger = LoggerFactory.getLogger(TCTable.class.getName());
    private static final String MY_TODAYS_TRADES = "MyTodaysTrades";
    /**
     * Sound for this table. NO_SOUND means playTableSoundEffects falls back to the global sound
     * option, and it is also the value readSettings uses for sound names it cannot resolve.
     */
    private SoundInt soundEffect = InternalSound.NO_SOUND;
    
    /**
     * Header name of the tree (node) column given to the OutlineView. The node column is the one
     * with model index 0, and the double-click and export code find it by that index rather than
     * by its position.
     */
    public static String NODE_COLUMN_NAME = "ID ";    
    private static final Logger log = LoggerFactory.getLogger(TCTable.class.getName());
    private transient VetoableChangeListener wlvc;
    private transient PropertyChangeListener wlpc;
    /**
     * A single listener instance, so the same object can be removed from and re-added to listNode.
     * It refreshes the row-count status when children are added or removed.
     */
    private final transient NodeListener myNodeListener = new MyNodeListener();
    /**
     * ExplorerManager found in addNotify: this panel's own when it is a Provider, otherwise the
     * nearest one up the component tree.
     */
    private transient ExplorerManager outerManager;
    /**
     * Built in the constructor from outlineView and handed to the default property renderer, so it
     * must exist before initTable runs.
     */
    final RowFlasher blinkUpdater;
    /**
     * Node whose children are the table rows. It is null until addNotify binds it, and while it is
     * null updateTableStatus shows the empty text.
     */
    protected Node listNode;
    /**
     * Argument {0} is the total child count of listNode and {1} is the visible row count; e.g. 120
     * children with 30 shown give Rows 30 [120].
     */
    protected MessageFormat tableStatusFormat = new MessageFormat("Rows {1} [{0}]");
    protected static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
    protected ExportSettingsPanel exportSettingsPanel = new ExportSettingsPanel();

    /** Creates new form TCTable */
    public TCTable() {
        // Builds outlineView and the other widgets first, because the blink flasher and initTable
        // both use outlineView.
        initComponents();        
        // The blink duration in milliseconds comes from a system property: a value of 2000 gives
        // 2000, and an unparsable value such as abc falls back to 5000.
        String durationS = System.getProperty("se.fennevik.tradingclient.main.components.TCTable.blinkDuration", "5000");
        int duration;
        try {
            if (durationS != null) {
                duration = Integer.parseInt(durationS);
            } else {
                duration = 5000;
            }
        } catch (NumberFormatException e) {
            duration = 5000;
        }
        blinkUpdater = new RowFlasher(outlineView, duration, 1.0F);
        initTable();
        // Choosing another instrument reapplies the whole filter so the scope part follows the
        // selection. The list is enabled only while it is in data mode.
        instrumentList.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!instrumentList.isInDataMode()) {
                    instrumentList.setEnabled(false);
                } else {
                    instrumentList.setEnabled(true);
                }
                log.trace("Instrument Scope changed will refilter");
                filter();
            }
        });

        // Client properties read by the platform's printing support: they mark the view printable
        // and name it after this panel's toString.
        outlineView.putClientProperty("print.printable", Boolean.TRUE);
        outlineView.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.DARK_GRAY));
        // Replaces the outline's transfer handler, which Swing uses for copy, paste and drag of
        // table contents.
        outlineView.getOutline().setTransferHandler(new TCTransferHandler());
        outlineView.putClientProperty("print.name", this.toString());

        // Same enabling rule as the item listener, applied once to set the initial state.
        if (!instrumentList.isInDataMode()) {
            instrumentList.setEnabled(false);
        } else {
            instrumentList.setEnabled(true);
        }
    }

    /**
     * Returns an OutlineView whose model is a FastDefaultOutlineModel built from the current
     * column properties. It is called from initComponents, so columnProperties and the abstract
     * getDefaultTopNode run before any subclass constructor body.
     */
    private OutlineView createOutlineView() {
        return new OutlineView(NODE_COLUMN_NAME) {

            @Override
            protected OutlineModel createOutlineModel(NodeTreeModel ntm, RowModel rm, String nodeColumnName) {
                return new FastDefaultOutlineModel(ntm, rm, false, nodeColumnName, columnProperties());
            }
        };
    }

    /**
     * Is called when the column set changes for example the column model
     * changes.
     */
    public void reinitColumns() {
        initColumns(false); // ASSUMPTION that the nodecolumn still is in the
        // columnModel
    }

    protected void initTable() {
        outlineView.getOutline().setSelectionModel(new EventMergingListSelectionModel());        

        // Keeps the node column (false), so the properties fill the view columns from index 1
        // onward.
        initColumns(false);
        outlineView.getOutline().setFullyNonEditable(true);
        outlineView.getOutline().setRootVisible(false);

        // One renderer for every Node.Property cell, sharing the same RowFlasher.
        TableCellRenderer renderer = createDefaultNodePropertyRenderer(blinkUpdater);

        outlineView.getOutline().setDefaultRenderer(Node.Property.class, renderer);

        // Note this should disable cell editors for cells that
        // contain nodes
        outlineView.getOutline().setDefaultEditor(Node.Property.class, null);
        outlineView.setNodePopupFactory(new BugFixNodePopupFactory(this));
        outlineView.getOutline().setDefaultEditor(Node.class, null);
        log.trace("Default Row sorter is {}", outlineView.getOutline().getRowSorter());
        outlineView.getOutline().setShowHorizontalLines(true);
        channelController1.setLoginButtonVisible(false);
        outlineView.getOutline().setColumnSelector(new ColumnSelector(outlineView, this));
        // A left double-click runs the preferred action of the clicked row's node.
        outlineView.getOutline().addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
				// If we have a doubleclick on the table this mouse event handler
                // handler will fire the preferred action of the row's node

                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    // The node column is looked up by model index 0 because the user may have
                    // moved it, so its view position is not fixed.
                    int row = outlineView.getOutline().rowAtPoint(e.getPoint());
                    // Visualizer.findNode turns the outline's cell value back into the underlying
                    // node.
                    Node node = Visualizer.findNode(outlineView.getOutline().getValueAt(row, getColumnWithModelIndex(0)));

                    Action action = node.getPreferredAction();
                    if (action == null) {
                        return;
                    }
                    // Context-aware actions are rebound to a lookup that holds only the clicked
                    // node, so the action sees exactly that row's node.
                    if (action instanceof ContextAwareAction) {
                        Lookup contextLookup = Lookups.singleton(node);
                        action = ((ContextAwareAction) action).createContextAwareInstance(contextLookup);
                    }

                    ActionEvent ae = new ActionEvent(e.getSource(), 2020, "PreferredAction", e.getModifiers());

                    // A disabled action gives an error beep and a log entry instead of running.
                    if (action.isEnabled()) {
                        action.actionPerformed(ae);
                    } else {
                        TCUtilities.errorBeep();
                        log.info("Preferred Action is not enabled");
                    }


                }

            }
        });

        // Only insert or delete events that span all columns change the row counts, so cell
        // updates do not refresh the status.
        outlineView.getOutline().getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getColumn() == TableModelEvent.ALL_COLUMNS &&
						(e.getType() == TableModelEvent.DELETE || e.getType() == TableModelEvent.INSERT)
				) {
                    updateTableStatus();
                }
            }
        });

    }

    /**
     * Requests attention for the TopComponent containing the table.
     */
    protected void blinkTopComponent() {
        // Walks up the parents to the first TopComponent and asks it for attention. With no
        // TopComponent ancestor, nothing happens.
        for (Container comp = getParent(); comp != null; comp = comp.getParent()) {
            if (comp instanceof TopComponent) {
                ((TopComponent) comp).requestAttention(true);
                return;
            }
        }
    }

    /**
     * A table-specific sound overrides the global one. With NO_SOUND, the sound configured for the
     * given option is played instead.
     */
    protected void playTableSoundEffects(SoundPanel.SoundOption so) {
        if (soundEffect == InternalSound.NO_SOUND) {
            SoundPlayer.playSound(SoundPlayer.getSound(so));
        } else {
            SoundPlayer.playSound(soundEffect);
        }
    }

    /**
     *
     * Only use within EDT thread to get the correct result
     *
     * @return If the table is in front or not
     */
    protected boolean isTableInFront() {
        // A panel with no parent counts as not in front. Otherwise the direct parent is treated as
        // the TopComponent, and its isShowing decides.
        Container comp = getParent();
        if (comp == null) {
            return false;
        }
        return ((TopComponent) comp).isShowing();
    }

    /**
     * Rebuilds the property columns from columnProperties. With removeNodeColumn false, the node
     * column stays at view index 0 and the properties fill indices 1 onward; with true, column 0
     * is removed and the properties start at index 0.
     */
    protected void initColumns(boolean removeNodeColumn) {
        // Fetch the "dummy" property from the toplevel node
        TCAbstractProperty[] properties = columnProperties();
        // The outline view takes name/display-name pairs, so 3 properties give an array of 6:
        // name0, display0, name1, display1, name2, display2.
        String[] propertyColumns = new String[properties.length * 2];
        int propertyColumnsIndex = 0;

        for (TCAbstractProperty property : properties) {
            	propertyColumns[propertyColumnsIndex++] = property.getName();
	            propertyColumns[propertyColumnsIndex++] = property.getTableDisplayName();
        }
        outlineView.setPropertyColumns(propertyColumns);
        int firstColumn = 0;
        if (removeNodeColumn) {
            TableColumn nodeColumn = outlineView.getOutline().getColumnModel().getColumn(0);
            outlineView.getOutline().getColumnModel().removeColumn(nodeColumn);
        } else {
            firstColumn = 1;
        }
        // Set names from properties
        ETableColumnModel etcm = (ETableColumnModel) outlineView.getOutline().getColumnModel();

        int count = etcm.getColumnCount();
        // Each column c takes its header and identifier from properties[c - firstColumn]; e.g.
        // with the node column kept, view column 1 gets properties[0]. The loop relies on the
        // model holding no more columns than the properties plus firstColumn.
        for (int c = firstColumn; c < count; c++) {
            TableColumn col = etcm.getColumn(c);
            String str = properties[c - firstColumn].getTableDisplayName();
            // A null display name is only logged here; addNotify later replaces null headers with
            // Error.
            if (str == null) {
                log.error("getTableDisplayName returned null for property {} this may result in nullpointer", properties[c - firstColumn]);
            }
            col.setHeaderValue(str);
            // Set Identifier so that column position is stored in
            // orderlistelement as that property is preserved when
            // column order is changed.
            col.setIdentifier(properties[c - firstColumn].getID());
        }
        log.trace("We have {} columns and {} properties", etcm.getColumnCount(), properties.length);
        log.trace("New column count is {} it used to be {}", etcm.getColumnCount(), count);

        //now needs to hide the columns
        List<TableColumn> colToHide = new ArrayList<>();
        // Columns to hide are collected in one pass and hidden in a second, so the index walk over
        // the model reads the columns as they stood before any was hidden.
        for (int c = 0; c < properties.length; c++) {
            TableColumn col = etcm.getColumn(c + firstColumn);
            if (!properties[c].isVisibleByDefaultInColumn()) {
                colToHide.add(col);
            }
        }
        for (TableColumn tc : colToHide) {
            etcm.setColumnHidden(tc, true);
        }
        // The column selector hierarchy is rooted at the header template node. readSettings sets
        // it again after restoring the layout.
        etcm.setColumnHierarchyRoot(new NodeCSTreeNode(getHeaderTemplate()));
    }

    /**
     * Factory for the property renderer; the one instance it returns serves all Node.Property
     * cells.
     */
    TableCellRenderer createDefaultNodePropertyRenderer(RowFlasher bu) {
        return new PropertyCellRendererX(bu);

    }

    /**
     * Decides whether the explored context of the outer ExplorerManager can serve as the list
     * node; if it cannot, addNotify installs getDefaultTopNode instead.
     */
    protected abstract boolean isOfInterest(Node node);

    /**
     *
     * @return returns default top node.
     */
    protected abstract TableTopNode getDefaultTopNode();

    @Override
    public void addNotify() {
        super.addNotify();

        // Uses this panel's own manager when it is a Provider; otherwise it uses the nearest
        // manager found up the component tree.
        ExplorerManager em;
        if (this instanceof ExplorerManager.Provider) {
            em = ((ExplorerManager.Provider) this).getExplorerManager();

        } else {
            em = ExplorerManager.find(this);
        }
        log.trace("Outer ExplorerManager is {}", em);

        if (em != null) {
            outerManager = em;
            // TODO shold possible add a propertychangelister for if root context is changed
            Node node = outerManager.getExploredContext();
            // An explored context the subclass accepts becomes listNode directly. Otherwise the
            // default top node, when non-null, is made the root context and then bound.
            if (isOfInterest(node)) {
                nodeChangedInOuterContext(node);
            } else {
                log.trace("Getting a new Order[or Trade]ListNode because no one was found in context");
                node = (Node) getDefaultTopNode();
                if (node != null) {
                    outerManager.setRootContext(node);
                    nodeChangedInOuterContext(node);
                }
            }
        } else {
            log.warn("No Outer ExplorerManager found in TCTable");
        }

        //Replace null column header values with a non null value.
        ETableColumnModel etcm = (ETableColumnModel) outlineView.getOutline().getColumnModel();
        // Any header still null, e.g. from a property whose display name was null in initColumns,
        // is set to Error.
        for (int i = 0; i < etcm.getColumnCount(); i++) {
            if (etcm.getColumn(i).getHeaderValue() == null) {
                log.warn("Detected column no {} with header value null. Setting value to Error", i);
                etcm.getColumn(i).setHeaderValue("Error");
            }
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                updateTableStatus();
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        if (outerManager != null) {

            outerManager.removePropertyChangeListener(wlpc);
            outerManager.removeVetoableChangeListener(wlvc);

        }
        // listNode keeps its value after this, so a later addNotify with the same node
        // re-registers myNodeListener through the same-node branch of nodeChangedInOuterContext.
        if (listNode != null) {
            listNode.removeNodeListener(myNodeListener);
            listNode.removePropertyChangeListener(myNodeListener);

        }

    }

    /**
     * This method is called after the node in the parent explorerManager changes
     *
     * @param newNode node in the TopComponent Context
     */
    protected void nodeChangedInOuterContext(Node newNode) {
        // For the same node, myNodeListener is detached and attached again so it is registered
        // exactly once.
        if (listNode == newNode) {
            listNode.removeNodeListener(myNodeListener);
            listNode.addNodeListener(myNodeListener);
            return;
        }
        // When switching nodes, the listener is removed from the old node before it is added to
        // the new one, so only one node reports to this table.
        if (listNode != null) {
            listNode.removePropertyChangeListener(myNodeListener);
            listNode.removeNodeListener(myNodeListener);
        }
        listNode = newNode;
        // newNode must be non-null, since the listener is added to it directly.
        listNode.addNodeListener(myNodeListener);
    }

    /**
     * Template node of the default top node, which supplies headers, properties and the model
     * version hash. It is null when getDefaultTopNode returns null.
     */
    private TCAbstractNode getHeaderTemplate() {
        TableTopNode defTableTopNode = getDefaultTopNode();
        if (defTableTopNode == null) {
            return null;
        }
        return getDefaultTopNode().getTemplateNode();
    }

    /**
     * Column properties in column order: the template's properties with hidden ones removed, or an
     * empty array when there is no template. Outline model index i >= 1 corresponds to element i -
     * 1, and initColumns and getExportProperties both rely on that mapping.
     */
    protected TCAbstractProperty[] columnProperties() {
        TCAbstractNode dummy = getHeaderTemplate();
        LinkedList<TCAbstractProperty> list;
        if (dummy != null) {
            list = dummy.getAllProperties();
        } else {
            list = new LinkedList<>();
        }
        log.debug("we have {} column properties", list.size());
        Iterator<TCAbstractProperty> it = list.listIterator();
        while (it.hasNext()) {
            TCAbstractProperty p = it.next();
            if (p.isHidden()) {
                log.debug("Property {} is Hidden will not add this column", p.getName());
                it.remove();
            }
        }
        return list.toArray(new TCAbstractProperty[list.size()]);
    }

    /**
     * Depending on the number of columns set column autowidth.
     */
    private void adjustColumnsWidth() {
        ETableColumnModel etcm = (ETableColumnModel) outlineView.getOutline().getColumnModel();
        int columnCount = etcm.getColumnCount();
        // More than 12 columns turn auto-resize off, so columns keep their widths and the table
        // scrolls; e.g. 13 columns turn it off, while 12 are all stretched to fill the width.
        if (columnCount > 12) {
            outlineView.getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            outlineView.getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
    }

    /**
     * Applies a filter expression taken from externalInput or, when that is null, from the filter
     * field.
     */
    private void filter(String externalInput) {
        String filterExpr = externalInput;
        if (filterExpr == null) {
            filterExpr = filterInput.getText();
        }

        // The keyword MyTodaysTrades, in any letter case, is replaced by a generated expression.
        // filterMyTodaysTrades calls back here with that non-null expression, so this branch is
        // not re-entered.
        if (MY_TODAYS_TRADES.equalsIgnoreCase(filterExpr)) {
            filterMyTodaysTrades();
            return;
        }
        try {

            // The text expression is parsed against the header template. The selected instrument,
            // when it is a TCAbstractNode, adds a market scope filter.
            TableFilter searchFilter = AndFilter.parse(filterExpr, getHeaderTemplate());
            Node node = instrumentList.getSelectedNode();
            MarketQuickFilter scopeFilter = null;
            if (node instanceof TCAbstractNode) {
                TCAbstractNode marketNode = (TCAbstractNode) node;
                scopeFilter = new MarketQuickFilter(marketNode);
            }

            // With neither filter present, the table is fully reset. The finally block still
            // refreshes the status after this return.
            if (scopeFilter == null && searchFilter == null) {
                currentFilter.setForeground(Color.BLACK);
                reset();
                return;
            }
            TCTableQuickFilter qf = new TCTableQuickFilter(scopeFilter, searchFilter);

            // A parsed expression flagged as erroneous is still applied, but it is shown in red
            // with its short description.
            boolean error = false;
            if (searchFilter != null) {
                error = searchFilter.isError();
                currentFilter.setText(searchFilter.getShortDescription());

            } else {
                currentFilter.setText(NbBundle.getMessage(TCTable.class, "TCTable.resetFilter.text"));
            }
            Color fg = error ? Color.RED : Color.BLACK;
            currentFilter.setForeground(fg);
            if (scopeFilter == null) {
                scope.setText(NbBundle.getMessage(TCTable.class, "TCTable.scope.markets"));
            } else {
                scope.setText(scopeFilter.getFilterString());
            }
            // The time taken to install the filter is reported in the status bar as nanoseconds
            // divided by 100000; e.g. 2,500,000 ns shows as 25.
            long start = System.nanoTime();
            outlineView.getOutline().setQuickFilter(0, qf);
            long end = System.nanoTime();
            TCUtilities.showStatusMsg(NbBundle.getMessage(TCTable.class, "TCTable.statusMsg.filterTime", getName(), (end - start) / 100000));

        } catch (Exception e) {
            log.warn("Error filtering expression " + filterExpr, e);
            currentFilter.setText(NbBundle.getMessage(TCTable.class, "TCTable.internalErrFilter.text"));
            currentFilter.setToolTipText(NbBundle.getMessage(TCTable.class, "TCTable.internalErrFilter.tooltip", e.getMessage()));
            outlineView.getOutline().unsetQuickFilter();
        } finally {
            updateTableStatus();
        }
    }

    private void filter() {
        filter(null);
    }

    /**
     * A null expression is treated as empty. The text is placed in the field and filtered exactly
     * as if it had been typed.
     */
    public void setFilter(String filterExpression) {
        if (filterExpression == null) {
            filterExpression = "";
        }
        filterInput.setText(filterExpression);
        filter();
    }

    /**
     * Stores under propertyPrefix the model version hash, the instrument selection, the filter
     * text, the sound name and the outline layout. Exceptions are only logged, so keys written
     * before a failure stay in p; with no header template the first line throws and nothing is
     * stored.
     */
    public void writeSettings(Properties p, String propertyPrefix) {
        try {
            int noOfPropIDs = getHeaderTemplate().getPropIDs().length;
            String versionHash = getHeaderTemplate().getModelVersionHash();
            //Store version hash
            p.put(propertyPrefix + ".versionHash", versionHash);

            log.debug("Storing table settings for table {} with {} properties", this.getName(), noOfPropIDs);
            instrumentList.writeSettings(p, propertyPrefix);
            log.debug("Stored selected instrument");
            String filterStr = filterInput.getText();
            // Double quotes are stored as single quotes, e.g. Name:"ABC" is saved as Name:'ABC'.
            filterStr = filterStr.replace('"', '\'');
            p.put(propertyPrefix + ".filterText", filterStr);

            log.debug("Storing filter {}", filterInput.getText());
            // The sound is saved by its toString. readSettings looks that name up first among
            // user-defined sounds and then as an InternalSound name.
            p.put(propertyPrefix + ".soundEffectName", soundEffect.toString());
            log.info("Storing sound {}", soundEffect);
            outlineView.writeSettings(p, propertyPrefix);
            log.info("Table settings for table {} stored on disk", this.getName());
        } catch (Exception e) {
            log.warn("Failed to store table settings", e);
        }
    }

    /**
     * Restores in a fixed order: instrument selection, filter text and sound, then the column
     * layout, then filter() so the restored text and scope take effect, and finally the
     * column-selector root and widths for the restored columns. A failure in the instrument part
     * is logged and the rest still runs.
     */
    public void readSettings(Properties p, String propertyPrefix) {
        try {
            instrumentList.readSettings(p, propertyPrefix);
            log.debug("Read InstrumentList settings");
        } catch (Exception e) {
            log.warn("Failed to read instrument list settings in table. Try to delete the file Windows2Local/Components/OrderListTopComponent.settings");
        }

        String filterStr = p.getProperty(propertyPrefix + ".filterText");
        if (filterStr != null) {
            filterInput.setText(filterStr);
        }

        String soundEffectName = p.getProperty(propertyPrefix + ".soundEffectName");
        log.info("Get sound {}", soundEffectName);
        if (soundEffectName != null) {
            // User-defined sounds are looked up by name first. A name that matches neither them
            // nor an InternalSound constant falls back to NO_SOUND, that is, to the global option.
            soundEffect = (SoundInt) UserDefinedSoundsHolder.getSounds().get(soundEffectName);
            if (soundEffect == null) {
                try {
                    soundEffect = InternalSound.valueOf(soundEffectName);
                } catch (IllegalArgumentException e) {
                    log.warn("Unknown sound {}, using global sound options", soundEffectName);
                    soundEffect = InternalSound.NO_SOUND;
                }
            }
        }


        try {
            // The layout is restored only when the stored version hash equals the current one.
            // Otherwise the columns from initColumns remain and a temporary error status message
            // is shown.
            if (!isStoredVersionValid(p, propertyPrefix)) {
                log.warn("Properties in table {} versus internal model, has changed between versions. Table will not be restored.", this.getName());
                TCUtilities.showTmpErrorStatusMsg(NbBundle.getMessage(TCTable.class, "TCTable.errStatusMsg.invalidStoredVersion", this.getName()), 10);
            } else {
                outlineView.readSettings(p, propertyPrefix);
            }
        } catch (Exception e) {
            log.warn("Failed to read table settings. Try to delete the file Windows2Local/Components/OrderListTopComponent.settings", e);
            Exceptions.printStackTrace(e);
        }

        filter();

        ETableColumnModel etcm = (ETableColumnModel) outlineView.getOutline().getColumnModel();
        etcm.setColumnHierarchyRoot(new NodeCSTreeNode(getHeaderTemplate()));
        adjustColumnsWidth();
    }

    //Compares the stored model version hash with the current one.
    private boolean isStoredVersionValid(Properties prop, String propertyPrefix) {
        // A missing stored hash makes equals return false, so settings without a hash are never
        // restored. A null header template throws here, and readSettings catches that.
        String newVersionHash = getHeaderTemplate().getModelVersionHash();
        String storedVersionHash = prop.getProperty(propertyPrefix + ".versionHash");

        if (storedVersionHash == null) {
            log.warn("Can't find property {}.versionHash in {} settings file", propertyPrefix, this.toString());
        }

        return newVersionHash.equals(storedVersionHash);
    }

    /**
     * Clear all filters, including selected instrument.
     */
    public void reset() {
        // Clears the filter label, the field, the instrument selection and the quick filter
        // together, then refreshes the status.
        currentFilter.setText(NbBundle.getMessage(TCTable.class, "TCTable.resetFilter.text"));
        currentFilter.setToolTipText("");
        filterInput.setText("");
        instrumentList.clearSelection();
        outlineView.getOutline().unsetQuickFilter();
        updateTableStatus();
        // After unsetQuickFilter the outline must report no filter object; anything else raises
        // IllegalStateException.
        if (outlineView.getOutline().getQuickFilterObject() != null) {
            throw new IllegalStateException("BUG. Table Filter was not set to null correctly");
        }

    }

    /**
     * Logs the class, header value and header renderer of every column in the model, to help
     * diagnose header problems.
     */
    void debugPrintHeaderValue() {
        ETableColumnModel etcm = (ETableColumnModel) outlineView.getOutline().getColumnModel();
        int cc = etcm.getColumnCount();
        log.info("Column Count is {}", etcm.getColumnCount());
        for (int i = 0; i < cc; i++) {
            ETableColumn etc = (ETableColumn) etcm.getColumn(i);
            log.info("ETableCol of class {} headerVal {} HedareRenderer {}", etc.getClass(), etc.getHeaderValue(), etc.getHeaderRenderer());
        }
    }

    protected void updateTableStatus() {

        // All the work is posted to the event thread, so this may be called from node listener
        // threads as well as from the event thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (listNode == null) {
                    tableStatus.setText(NbBundle.getMessage(TCTable.class, "TCTable.tableStatus.empty"));
                    return;
                }

                // Counts the rows visible after filtering against all children of listNode.
                int visible = outlineView.getOutline().getRowCount();
                int totalRowsInTopNode = listNode.getChildren().getNodesCount(false);

                log.trace("in updateTableStatus {} {}", visible, totalRowsInTopNode);
                String str = tableStatusFormat.format(new Object[]{Integer.valueOf(totalRowsInTopNode), Integer.valueOf(visible)});
                tableStatus.setText(str);
            }
        });

    }

    /**
     * Node listener on listNode. Added and removed children refresh the row-count status, reorder
     * and destroy events are only logged, and property changes are ignored.
     */
    private class MyNodeListener implements NodeListener {

        @Override
        public void childrenAdded(NodeMemberEvent nme) {

            if (log.isDebugEnabled()) {
                log.debug("{} Children added to node. Thread is {}", nme.getDeltaIndices().length, Thread.currentThread().getName());
                Node[] nodes = nme.getDelta();
                for (Node n : nodes) {
                    log.debug("Added node {}", n.getName());
                }

            }
            updateTableStatus();

        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        }

        @Override
        public void childrenRemoved(NodeMemberEvent nme) {
            if (log.isDebugEnabled()) {
                log.debug("{} Children removed fromnode. Thread is {}", nme.getDeltaIndices().length, Thread.currentThread().getName());
            }
            updateTableStatus();
        }

        @Override
        public void childrenReordered(NodeReorderEvent nre) {
            if (log.isDebugEnabled()) {
                log.debug("{} children reordered {}", nre.getPermutationSize(), Thread.currentThread().getName());
            }
        }

        @Override
        public void nodeDestroyed(NodeEvent ne) {
            if (log.isDebugEnabled()) {
                log.debug("Node Destroyed {}", ne.getNode());
            }
        }
    }

    /**
     * A null action hides the button; a non-null action shows it, with its text and enabled state
     * taken from the action.
     */
    protected void setFirstButtonAction(Action a) {
        firstActionButton.setAction(a);
        firstActionButton.setVisible(a != null);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        JPanel jPanel1 = new JPanel();
        channelController1 = new ChannelController();
        currentFilterTitle = new JLabel();
        currentFilter = new JLabel();
        tableStatus = new JLabel();
        scopeTitle = new JLabel();
        scope = new JLabel();
        exportProgresBar = new JProgressBar();
        exportInfoTextLabel = new JLabel();
        sumInfo = new JLabel();
        sumInfoLabel = new JLabel();
        outlineView = createOutlineView();
        headerPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        resetFilter = new JButton();
        filterInput = new JFormattedTextField();
        instrumentList = new se.fennevik.tradingclient.main.components.InstrumentList(null, true);
        exportButton = new JButton();
        firstActionButton = new JButton();
        // Stays hidden until setFirstButtonAction gives it a non-null action.
        firstActionButton.setVisible(false);

        setLayout(new BorderLayout());

        channelController1.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 3));
        channelController1.setMinimumSize(new Dimension(157, 18));
        channelController1.setPreferredSize(new Dimension(172, 18));

        currentFilterTitle.setText(NbBundle.getMessage(TCTable.class, "TCTable.currentFilterTitle.text")); // NOI18N

        currentFilter.setText(NbBundle.getMessage(TCTable.class, "TCTable.currentFilter.text")); // NOI18N

        tableStatus.setText(NbBundle.getMessage(TCTable.class, "TCTable.tableStatus.text")); // NOI18N

        scopeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        scopeTitle.setText(NbBundle.getMessage(TCTable.class, "TCTable.scopeTitle.text")); // NOI18N

        scope.setText(NbBundle.getMessage(TCTable.class, "TCTable.scope.text")); // NOI18N

        // A maximum of 1000 matches setProgress, which scales a 0..1 fraction by 1000.
        exportProgresBar.setMaximum(1000);

        exportInfoTextLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        exportInfoTextLabel.setText(NbBundle.getMessage(TCTable.class, "TCTable.exportInfoTextLabel.text")); // NOI18N
        exportInfoTextLabel.setAlignmentX(1.0F);

        sumInfo.setHorizontalAlignment(SwingConstants.LEFT);
        sumInfo.setText(NbBundle.getMessage(TCTable.class, "TCTable.sumInfo.text")); // NOI18N

        sumInfoLabel.setText(NbBundle.getMessage(TCTable.class, "TCTable.sumInfoLabel.text")); // NOI18N

        // The progress bar and its label stay hidden until setProgressComponentVisible(true) is
        // called.
        exportProgresBar.setVisible(false);
        exportInfoTextLabel.setVisible(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(channelController1, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(currentFilterTitle)
                    .addComponent(scopeTitle)
                    .addComponent(sumInfoLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(currentFilter, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(scope, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(tableStatus, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(exportInfoTextLabel, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(exportProgresBar, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(sumInfo, GroupLayout.PREFERRED_SIZE, 582, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 309, Short.MAX_VALUE)))
                .addContainerGap())
        );

        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {currentFilterTitle, scopeTitle});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(sumInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sumInfoLabel, GroupLayout.Alignment.TRAILING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(scopeTitle)
                    .addComponent(tableStatus, GroupLayout.Alignment.TRAILING)
                    .addComponent(scope))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(exportProgresBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(exportInfoTextLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(currentFilterTitle)
                        .addComponent(currentFilter))))
            .addComponent(channelController1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        add(jPanel1, BorderLayout.SOUTH);

        add(outlineView, BorderLayout.CENTER);

        headerPanel.setPreferredSize(new Dimension(731, 50));

        jLabel1.setText(NbBundle.getMessage(TCTable.class, "TCTable.jLabel1.text")); // NOI18N

        resetFilter.setText(NbBundle.getMessage(TCTable.class, "TCTable.resetFilter.text")); // NOI18N
        resetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                resetFilterActionPerformed(evt);
            }
        });

        filterInput.setText(NbBundle.getMessage(TCTable.class, "TCTable.filterInput.text")); // NOI18N
        filterInput.setToolTipText(NbBundle.getMessage(TCTable.class, "TCTable.filterInput.toolTipText")); // NOI18N
        // COMMIT keeps the edited text when focus leaves. Filtering itself runs when Enter fires
        // the action listener below.
        filterInput.setFocusLostBehavior(JFormattedTextField.COMMIT);
        filterInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                filterInputActionPerformed(evt);
            }
        });

        // Starts disabled; the constructor enables it once the list is in data mode.
        instrumentList.setEnabled(false);

        exportButton.setText(NbBundle.getMessage(TCTable.class, "TCTable.exportButton.text")); // NOI18N
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });

        firstActionButton.setText("First Action");

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(instrumentList, GroupLayout.PREFERRED_SIZE, 226, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterInput, GroupLayout.PREFERRED_SIZE, 285, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 255, Short.MAX_VALUE)
                .addComponent(firstActionButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resetFilter)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exportButton)
                .addContainerGap())
        );

        headerPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {exportButton, resetFilter});

        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(instrumentList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(filterInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(exportButton)
                        .addComponent(resetFilter)
                        .addComponent(firstActionButton)))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        add(headerPanel, BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    private void resetFilterActionPerformed(ActionEvent evt) {
        reset();
    }

    private void filterInputActionPerformed(ActionEvent evt) {
        filter();
    }

    /**
     * Asks the subclass for an export handler and lets the user pick a file and format, starting
     * at the handler's default file. It exports only if the dialog was approved, passing this
     * table to the handler along with the options.
     */
    private void exportToFile() {
        TableExportHandler exportHandler = createTableExportHandler();

        ExportFileChooser chooser = new ExportFileChooser(exportHandler.getDefaultExportFile());

        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            TableExportHandler.TableExportDTO dto = createTableExportOptions(chooser);
            exportHandler.exportTable(dto, this);
        }
    }

    /**
     * Collects the chosen file, its extension, the format, the CSV separator and the header flag,
     * plus the property IDs of the current columns.
     */
    private TableExportHandler.TableExportDTO createTableExportOptions(ExportFileChooser chooser) {
        TableExportHandler.TableExportDTO dto = new TableExportHandler.TableExportDTO();
        dto.setFile(chooser.getSelectedFile());
        dto.setProperties(getExportProperties());
        dto.setExportFileFormat(chooser.getSelectedFileFormat());
        dto.setCsvDelimiterType(chooser.getSelectedCsvSeparator());
        dto.setFileExtension(TCOMSUtils.getFileExtension(chooser.getSelectedFile()));
        dto.setExportHeaders(chooser.isExportHeader());
        return dto;
    }

    /**
     * Walks the column model in its current order, so exported columns follow the user's
     * arrangement; e.g. model indices 0, 3, 1 yield the IDs of properties[2] and then
     * properties[0].
     */
    protected List<PropID> getExportProperties() {
        List<PropID> propIds = new LinkedList<>();
        TCAbstractProperty[] properties = columnProperties();
        ETableColumnModel etcm = (ETableColumnModel) outlineView.getOutline().getColumnModel();
        int colomnCount = etcm.getColumnCount();
        // Skip the node column (model index 0); every other column maps to
        // the property at its model index - 1
        for (int i = 0; i < colomnCount; i++) {
            ETableColumn etc = (ETableColumn) etcm.getColumn(i);

            if (etc.getModelIndex() != 0) {
                propIds.add(properties[etc.getModelIndex() - 1].getID());
            }
        }

        return propIds;
    }

    /**
     * Subclass writes one node's value for the given property into a spreadsheet cell.
     */
    protected abstract void setExportCell(Node node, HSSFCell cell, PropID prop);

    /**
     * Finds the view position of the column whose model index is index; e.g. it returns 3 when the
     * node column was dragged to fourth place. When no column matches, it returns 0.
     */
    protected int getColumnWithModelIndex(int index) {
        ETableColumnModel etcm = ((ETableColumnModel) outlineView.getOutline().getColumnModel());
        int nodeColumn = 0;
        int colomnCount = etcm.getColumnCount();
        for (int i = 0; i < colomnCount; i++) {
            ETableColumn etc = (ETableColumn) etcm.getColumn(i);
            if (etc.getModelIndex() == index) {
                nodeColumn = i;
                break;
            }
        }
        return nodeColumn;
    }

    /**
     * Nodes of the rows currently shown, in display order after filtering and sorting, each passed
     * through filterExportNode.
     */
    protected Node[] getExportNodes() {
        List<Node> visibleNodes = new ArrayList<>();
        int visibleRows = outlineView.getOutline().getRowCount();
        for (int row = 0; row < visibleRows; row++) {
            Node node = Visualizer.findNode(outlineView.getOutline().getValueAt(row, getColumnWithModelIndex(0)));
            if (filterExportNode(node)) {
                visibleNodes.add(node);
            }
        }

        return visibleNodes.toArray(new Node[0]);
    }

    /**
     * Hook that lets subclasses drop rows from an export; this base version keeps every row.
     */
    protected boolean filterExportNode(Node node) {
        return true;
    }

    /**
     * Subclass supplies the handler that provides the default export file and performs the export.
     */
    protected abstract TableExportHandler createTableExportHandler();

    /**
     * Scales a fraction to the bar's 0..1000 range, e.g. 0.25 gives 250, and posts the update to
     * the event thread so that worker threads may call it.
     */
    public void setProgress(double progress) {
        final int intProgress = (int) (progress * 1000);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                exportProgresBar.setValue(intProgress);
            }
        });
    }

    /**
     * Raw text of the filter field, which may still be the MyTodaysTrades keyword rather than an
     * expression.
     */
    protected String getFilterInputText() {
        return filterInput.getText();
    }

    public void setExportStatusInfo(final String exportInfoText) {

        // Runs directly on the event thread; from any other thread it re-posts itself and then
        // takes this branch.
        if (SwingUtilities.isEventDispatchThread()) {
            exportInfoTextLabel.setText(exportInfoText);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setExportStatusInfo(exportInfoText);
                }

            });
        }
    }

    /**
     * While progress is visible, the export button is disabled, so a second export cannot be
     * started from it.
     */
    public void setProgressComponentVisible(boolean visible) {
        exportProgresBar.setVisible(visible);
        exportInfoTextLabel.setVisible(visible);
        exportButton.setEnabled(!visible);

    }

    /**
     * Builds an expression that matches rows whose B/S SubID is the current user and whose Trade
     * Time is after today's midnight value, then applies it. The field then shows the keyword, so
     * a later filter() builds the expression again rather than reusing this one.
     */
    protected void filterMyTodaysTrades() {
        String userID = TCUtilities.getUserID();
        String today = Util.getTodayMidnight();
        String filterExpr = "\"B/S SubID\":" + userID + " \"Trade Time\":>\"" + today + "\"";
        filter(filterExpr);
        filterInput.setText(MY_TODAYS_TRADES);
    }

    public SoundInt getSoundEffect() {
        return soundEffect;
    }

    public void setSoundEffect(SoundInt soundEffect) {
        this.soundEffect = soundEffect;
    }

    private void exportButtonActionPerformed(ActionEvent evt) {
        exportToFile();
    }

    // Variables declaration - do not modify
    protected ChannelController channelController1;
    private JLabel currentFilter;
    private JLabel currentFilterTitle;
    private JButton exportButton;
    private JLabel exportInfoTextLabel;
    private JProgressBar exportProgresBar;
    protected JFormattedTextField filterInput;
    private JButton firstActionButton;
    private JPanel headerPanel;
    /**
     * The selected node supplies the market scope filter, and changing the selection triggers
     * filter().
     */
    private InstrumentList instrumentList;
    protected OutlineView outlineView;
    private JButton resetFilter;
    private JLabel scope;
    private JLabel scopeTitle;
    protected JLabel sumInfo;
    protected JLabel sumInfoLabel;
    private JLabel tableStatus;
    // End of variables declaration//GEN-END:variables
}
