package se.fennevik.tradingclient.main.components;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreeNode;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.ChoiceView;
import org.openide.explorer.view.NodeListModel;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.nodes.NodeNotFoundException;
import org.openide.nodes.NodeOp;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PublicChannel;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.common.util.ChannelStatusLabel;
import se.fennevik.tradingclient.common.util.ModifyInstrumentEventQueue;
import se.fennevik.tradingclient.main.components.util.TCUtil;

/**
 * This class provides a selection box for instruments. The box provided will change
 * depending on if there is data or not.
 * <ul> 
 * <li> If there is data the content will be a {@link ChoiceView list view}. 
 * <li>If there is no data a {@link JTextField text field} will be used to allow 
 * the user to manually input the instrument ID. 
 * </ul>
 */
public class InstrumentList extends JPanel implements ExplorerManager.Provider, ItemSelectable {
    private static final Logger log = LoggerFactory.getLogger(InstrumentList.class.getName());
    
    private InstrumentListSearchHandler instrumentListSearchHandler;
    
    // Explorer Manager linking choiceView to topnode/root
    private final ExplorerManager manager = new ExplorerManager();
    
    // Listeners for ItemEvents
    private final List<ItemListener> listeners = new ArrayList<ItemListener>(2);
    
    // Grabs value changes in the text field
    final MyTextListener textListener = new MyTextListener();
    
    // Top node in explorer manager, null if no TopNodeService was found
    final Node topNode;
    
    // Current mode of component
    private Mode myMode;
    
    // Number of node levels shown from the top node
    private int depth = 6;
    
    // Node selected when the selection is cleared
    private Node defaultSelectedNode;
    
    /**
     * To still be able to restore selection even if tree directories
     * are not set (no server connection) a path from topNode can be stored.
     * 
     * @see writeSettings
     */
    private String selectionPath = null;
    
    /**
     * Label shown instead of the top node display name, or null
     */
    private String topNodeLabel;
    
    // state tracking for search mode
    private volatile boolean isInSearchMode=false;
    private volatile boolean isSearchFinished=true;
    
    /**
     * Modes can be used to indicate if this list instrument selector should display
     * more detailed information. The idea is if InstrumentList is in mode {@link Mode.WITH_DATA}
     * it will provide a selection box of all available orderbooks. When no server data is 
     * available, {@link Mode.NO_DATA}, mode is changed to manual input of Instrument ID.
     */
    enum Mode {WITH_DATA, NO_DATA};
    // Visual Swing Components
    private JComboBox choiceView;
    private JPanel inputPanel;
    private ChannelStatusLabel statusLabel;
    private JFormattedTextField textInput;
    
    public InstrumentList() {
        this(null);
    }

    public InstrumentList(String topNodeLabel) {
        this(topNodeLabel, false);
    }
    
    /**
     * Create an instrument selection list that will work when the view has data or not.
     * On the top of the instrument list there may be a node for All instruments. If this
     * method is called with alwaysShowTopNode set to <code>true</code> the wrapped top node 
     * is used so that the top node is displayed.
     * 
     * @param topNodeLabel set to null to use displayName for top node
     * @param alwaysShowTopNode set to true to force topmost node always visible.
     */
    public InstrumentList(String topNodeLabel, boolean alwaysShowTopNode) {
        this.topNodeLabel = topNodeLabel;
        
        TopNodeService service = Lookup.getDefault().lookup(TopNodeService.class);
        
        if(service != null) {
            Node rootNode; 
            if(!alwaysShowTopNode) {
                rootNode = service.getNGMTopNode();
            } else {
                rootNode = service.getWrappedNGMTopNode();
            }
            
            manager.setRootContext(rootNode);
            // cancelSearch restores the root context to this same node.
            topNode = rootNode;
        } else {
            log.warn("No TopNodeService found InstrumentList will be empty");
            topNode = null;
        }
        
        // Clearing the selection selects the root node itself, which may be null when no service
        // exists.
        defaultSelectedNode = topNode;
        
        // listen to changes to select nodes
        manager.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // An empty selection fires no event. Only the first selected node counts.
                if(e.getPropertyName().equals( ExplorerManager.PROP_SELECTED_NODES ) 
                        && manager.getSelectedNodes().length > 0) {
                    Node node = manager.getSelectedNodes()[0];
                    if(log.isTraceEnabled()) log.trace("Selected nodes changed to {} in ExplorerManager calling fireItemChanged", node);
                    fireItemChanged();
                }
                if(e.getPropertyName().equals(ExplorerManager.PROP_EXPLORED_CONTEXT)) {
                }
            }
        });
        initComponents();
        
        // do not allow any editing in combo box
        choiceView.setEditable(false);
        choiceView.addPopupMenuListener( new PopupMenuListener() {
            
            @Override public void popupMenuCanceled( PopupMenuEvent e ) {}
            @Override public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) {}

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                JComboBox box = (JComboBox) e.getSource();
                // For the combo box UI, accessible child 0 is taken to be the popup. Any other
                // kind of child leaves the popup size unchanged.
                Object comp = box.getUI().getAccessibleChild(box, 0 );
                if (!(comp instanceof JPopupMenu))
                    return;
                
                //get the scroll pane of current combo box
                JComponent scrollPane = (JComponent)((JPopupMenu)comp).getComponent(0);
                // getSize() returns a copy, so the height change below never touches the 100x100
                // source. The result is 100 wide and 550 high (100 * 5.5), capped at three
                // quarters of the screen height. For example, a 600 pixel screen caps it at 450.
                Dimension sizeNotInmutable = new Dimension(100,100); 
                Dimension size = sizeNotInmutable.getSize();
                //work on a copy of the dimension, not on the original object
                size.height=(int)(size.height*5.5);                
                //limit the pop up to three quarters of the screen height
                int maxHeight = (int)(Toolkit.getDefaultToolkit().getScreenSize().height*0.75);
                if(size.height > maxHeight) size.height = maxHeight;
                scrollPane.setPreferredSize(size);
                scrollPane.setMaximumSize(size);
                ModifyInstrumentEventQueue.getInstance().run();
            }
        });
        
        // The initial mode is set after initComponents because setMode uses inputPanel, textInput
        // and choiceView.
        Mode mode = hasState() ? Mode.WITH_DATA : Mode.NO_DATA;
        setMode(mode);
    }

    
    /**
     * Filter children that reuse the original nodes instead of creating
     * proxy copies of them.
     */
    class NonProxyChildren extends FilterNode.Children {
        public NonProxyChildren(Node owner) {
            super( owner );
        }

        protected Node copyNode(Node original) {
            // Children are the original Node instances, so identity comparisons against them hold.
            return original;
        }
    }
    
    /**
     * Sets the selected node in combo box and explorer manager.
     * 
     * @param node the node that will become the new selected node
     */
    public void setSelectedNode(Node node) {
        log.trace("setSelectedNode to {}", node);
        TreeNode treeNode = Visualizer.findVisualizer(node);
        log.trace("Found Visualizer node {}", node);
        // The combo model holds visualizer tree nodes, not Nodes, so the node is wrapped before
        // selecting.
        choiceView.getModel().setSelectedItem(treeNode);
        try {
            // Listeners are fired before the explorer manager is updated, so the ID they read
            // comes from the combo model. If the manager's selection then changes, its property
            // listener fires a second event.
            fireItemChanged();
            manager.setSelectedNodes(new Node[] {node});
        } catch (PropertyVetoException e) {
            log.warn("Failed to update selected instrument node in explorer manager ", e);
        }
    }   
    /**
     * Returns if the search in instruments list has finished or not.
     */
    public boolean isSearchFinished() {
        return isSearchFinished;
    }
    
    /**
     * Sets if the search in instruments list has finished or not.
     */
    public void setSearchFinished(boolean isSearchFinished) {
        this.isSearchFinished = isSearchFinished;
    }
    
    public void setNoInstrumentsFoundState() {
        setTopNodeLabel(NbBundle.getMessage(InstrumentList.class, "InstrumentList.topNodeLabel.noFound"));
        setEnabled(false);
    }
    
    // for reactivation after no instruments found
    public void setChooseInstrumentState() {
        setTopNodeLabel(NbBundle.getMessage(InstrumentList.class, "InstrumentList.topNodeLabel.choose"));
        setEnabled(true);
    }
    
    /**
     * Get current selected node in {@link ChoiceView choice view}.
     * 
     * @return the selected instrument node if any is selected
     */
    public Node getSelectedNode() {
        Object node = choiceView.getModel().getSelectedItem();
        
        // Every read of the selection also reports the current list size to the queue.
        ModifyInstrumentEventQueue.getInstance().updateMaxCurrentNumberOfInstruments(choiceView.getModel().getSize());
        return Visualizer.findNode(node); // unwrap the original node from its visualizer
    }
    
    
    /**
     * Register an item listener to get updates whenever the selected item in the
     * list changes.
     * 
     * @param listener
     */
    @Override
    public void addItemListener(ItemListener listener) {
        listeners.add(listener);
    }

    /**
     * Unregister an item listener to stop getting updates whenever the selected
     * item in the list changes.
     * 
     * @see addItemListener
     * @param listener
     */
    @Override
    public void removeItemListener(ItemListener listener) {
        listeners.remove(listener);
    }

    /**
     * Currently unsupported.
     */
    @Override
    public Object[] getSelectedObjects() {
        // This always throws, whatever the selection.
        throw new UnsupportedOperationException("Multiple selection not yet implemented");
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return manager;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Only the two inputs change. The panel's own enabled state is left as it is.
        choiceView.setEnabled(enabled);
        textInput.setEnabled(enabled);
    }

    /**
     * Convenience method for getting id of current selected instrument.
     * If not in text mode, this method will use {@link #getSelectedNode()}
     * and unwrap InstrumentNode from corresponding node.
     * 
     * @return the id of the selected instrument or null if none
     */
    public String getInstrumentID() {
        log.trace("in getInstrumentID mode is {}", myMode);
        if(myMode == Mode.WITH_DATA) {
            Node node = getSelectedNode();
            log.trace("In getInstrumentID. Selected node is {}", node);
            if(node instanceof InstrumentNode) {
                return ((InstrumentNode) node).getOrderbookID();
            } else {
                return null;
            }
        } else if(myMode == Mode.NO_DATA) {
            String id = (String)textInput.getValue();
            if(id == null || id.equals("")) {
                return null;
            } else {
                return id;
            }
        }
        return null;
    }
    
    /**
     * Convenience method for setting the current selected instrument. Will try
     * to find a node in while mode is set to {@link Mode.WITH_DATA} and set
     * it to by using {@link #setSelectedNode(org.openide.nodes.Node) }. If
     * a matching node for this instrument ID can not be found in connected
     * view {@link #clearSelection() } is called to reset instrument list.
     * <p>
     * If instead in manual text mode, {@link Mode.NO_DATA}, the instrument ID
     * will be set in the text field.
     * 
     * @param instrumentID id of instrument to be selected or null to clear selection
     */
    public void setInstrumentID(String instrumentID) {
        if(myMode == Mode.WITH_DATA) {
            TopNodeService service = Lookup.getDefault().lookup(TopNodeService.class);
            // WITH_DATA is only set when hasState() is true, which needs a top node, and a top
            // node exists only if a TopNodeService was found at construction.
            InstrumentNode node = service.getInstrumentNode(instrumentID);
            if(node != null) {
                setSelectedNode(node);
                log.trace("Instrument {} selected in Instrument List", instrumentID);
            } else {
                log.trace("No Instrument node found with ID {} choiceView selection will be cleared", instrumentID);
                clearSelection();
            }
        } else {
            // An ID of "-1", ignoring surrounding spaces, is treated as no instrument and shown as
            // an empty field.
            if(instrumentID != null && ("-1".equals(instrumentID.trim()))) {
                textInput.setValue("");
            } else {
                textInput.setValue(instrumentID);
            }
        }
    }
    
    /**
     * For convenience {@link #setInstrumentID(java.lang.String) } can
     * be used to clear current selection by passing null as instrument
     * ID. In addition this method also provides triggers an item state
     * changed event.
     */
    public void clearSelection() {
        Node selected = getSelectedNode();
        // This is an identity check. When the default node is already selected, nothing is changed
        // and no event is fired.
        if(selected == defaultSelectedNode) return; // already cleared
        setSelectedNode(defaultSelectedNode);
        log.trace("Clear Selection selectedItem is {}", getInstrumentID());
        textInput.setText("");
        // This event comes on top of the one setSelectedNode fires, so listeners may see several
        // events for one clear.
        fireItemChanged();
    }
    
    public void writeSettings(Properties prop, String prefix) {
        try {
            String iID = getInstrumentID();
            // The ID is stored only when one is selected. An absent ID leaves any earlier key in
            // prop unchanged.
            if(iID != null) prop.put(prefix+".instrumentList.instrumentID",iID);
            if(myMode == Mode.NO_DATA) {
                // make sure to clean up
                prop.remove(prefix+".instrumentList.path");
            } else {
                Node selected = getSelectedNode();
                if(selected != null) {
                    // A null parent makes the path run from the root down, with the root's own
                    // name first. An example path is "All/Stocks/ABC".
                    Node parentNode = null; // path is created up to the root
                    String[] path = NodeOp.createPath(selected,parentNode);
                    String result = TCUtil.mergeString(path,"/");
                    if(result != null) {
                        log.debug("Storing {}.instrumentList.path={} to disk",prefix,result);
                        prop.put(prefix+".instrumentList.path",result);
                    }
                }
            }
        } catch(Exception e) {
            // Any failure is only logged, and properties already put stay in prop.
            log.warn("Failed to store InstrumentList selection "+e.getMessage(),e);
        }
    }
    
    /**
     * Use this method to verify if current settings has an unavailable,
     * i.e. not loaded from server, instrument selected. This will
     * return true if instrument ID in List is not an ID found on the server.
     * 
     * @return true if current instruments list has an unavailable instrument selected
     */
    public boolean noInstrumentSelected() {
        // Without data this returns false, so IDs typed by hand are never reported as unavailable.
        if(!hasState()) return false; // no data
        String id = getInstrumentID();
        if(id == null) {
            // no selection
            return true;
        }

        return TCUtilities.getInstrument(id) == null;
    }
    
    public void readSettings(Properties prop, String prefix) {
        String instrumentID = prop.getProperty(prefix+".instrumentList.instrumentID");
        String path = prop.getProperty(prefix+".instrumentList.path");
        // try to use instrument ID; until the list shows data (setMode clears the selection) the
        // stored path is kept for when it does
        if(instrumentID != null && (myMode == Mode.WITH_DATA || path == null)) {
            setInstrumentID(instrumentID);
        } else if(path != null) {
            if(myMode == Mode.WITH_DATA) {
                setSelectedFromPath(path);
            } else {
                // need to wait for state
                selectionPath = path;
            }
        }
        // else leave default
    }
    
    private boolean setSelectedFromPath(String path) {
        String[] nodeNames = path.split("/");
        
        // names has one extra string first, skip it
        String[] newArray = new String[nodeNames.length-1];
        System.arraycopy(nodeNames,1,newArray,0,newArray.length);
        
        try {
            // a restored segment scope looks each row's instrument node up while the table holds
            // the node mutex, so the nodes still being made are waited for here, outside it
            makeNodes(topNode);
            Node selected = NodeOp.findPath(topNode, newArray);
            if(selected != null) {
                setSelectedNode(selected);
                // signal changed
                fireItemChanged();
                return true;
            } else {
                log.warn("Failed to select node from path. No node found for path {}",path);
            }
        } catch(NodeNotFoundException e) {
            log.warn("Failed to restore selection in Instrument List. Node for path "+path+" was not found",e);
        }
        return false;
    }
    
    /**
     * Makes the nodes below the given node, waiting for those still being made.
     */
    private static void makeNodes(Node node) {
        for(Node child : node.getChildren().getNodes(true)) {
            makeNodes(child);
        }
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        log.trace("In addNotify InstrumentList will lookup connection");
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if(service != null){ 
            log.trace("Instrument List Registered as a Listener to the Public Channel");
        } else {
            log.info("No NGMConnectionService found, component will not be able to use server data");
        }
        
        // Channel state may have changed while the component was detached, so the mode is
        // re-evaluated on each addNotify. The connection service lookup only affects logging.
        if(hasState()) {
            setMode(Mode.WITH_DATA);
        } else {
            setMode(Mode.NO_DATA);
        }
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
    }
    
    /**
     * Returns true if there is a top node and the public channel is synchronized
     */
    final boolean hasState() { 
        // Without a top node the list can never enter WITH_DATA.
        if(topNode == null) return false;
        
        boolean isSync=true;
        
        PublicChannel channel = TCUtilities.getPublicChannel();
        if(channel != null) {
            // A missing public channel counts as no state, as does an unsynchronized one.
            isSync = channel.isSynchronized(true);
            return isSync;
        }
        return false;
    }
    
    /**
     * Set the current mode.
     * Changing the mode will cause the instrument selection to be cleared.
     * 
     * @param newMode the new mode set
     */
    final void setMode(final Mode newMode) {
        // myMode starts as null, so the first call always goes through. Repeating the current mode
        // returns before any clearing or listener changes.
        if(newMode == myMode) return; // already
        
        // clear to prevent unavailable selection
        setInstrumentID(null);
        
        myMode = newMode;
        try {
            CardLayout layout = (CardLayout)inputPanel.getLayout();
            if(newMode == Mode.NO_DATA) {
                layout.show(inputPanel,"text");
            } else {
                layout.show(inputPanel,"choice");
                ((NodeListModel)choiceView.getModel()).setDepth(depth);
                fireItemChanged();
                if(selectionPath != null && setSelectedFromPath(selectionPath)) {
                    selectionPath = null;
                }
            }
        } catch(ClassCastException e) {
            // A non-CardLayout panel is only logged. The text listener wiring below still runs,
            // but the visible card is not switched.
            log.trace("[{}] - Panel layout is no CardLayout, it is {}",getClass().getName(), inputPanel.getLayout().getClass().getName());
        }
        // text field changes only fire item events in NO_DATA mode
        if(newMode == Mode.NO_DATA) {
            textInput.addPropertyChangeListener(textListener);
        } else {
            textInput.removePropertyChangeListener(textListener);
        }
    }

    /**
     * Listens to property change in JTextField and fires a modified
     * instrument ID event to listeners.
     */
    class MyTextListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if("value".equals(e.getPropertyName())) {
                fireItemChanged();
            }
        }
    }
    
    private void fireItemChanged() {    
            // The event is created only when at least one listener exists, and that one instance
            // is shared by all listeners. The ID lookup and the tool tip update still run without
            // listeners.
            ItemEvent ie = null;
            String id = getInstrumentID();
            for(ItemListener listener : listeners) {
                if(ie == null) {
                    // The item is the instrument ID String and may be null. The state is always
                    // SELECTED, even after a clear.
                    ie = new ItemEvent(this,ItemEvent.ITEM_STATE_CHANGED, id, ItemEvent.SELECTED);
                }
                listener.itemStateChanged(ie);
            }
            updateToolTipText();
    }
    
    private void updateToolTipText() {
        Node selectedNode = getSelectedNode();
        if(selectedNode instanceof InstrumentNode) {
            choiceView.setToolTipText(((InstrumentNode)selectedNode).getShortDescription());
        } else {
            choiceView.setToolTipText(null);
        }
    }

    ChannelStatusLabel createStatusLabel() {
        PublicChannel pc = TCUtilities.getPublicChannel();
        // If no public channel exists when the label is built, the fixed text "ChannelID" is used
        // instead.
        String s = pc != null ? pc.getChannelID() : "ChannelID";
        ChannelStatusLabel label = new ChannelStatusLabel(s) {  
            
            @Override
            public void channelReady(Channel channel) {
                super.channelReady(channel);
                Mode mode = hasState() ? Mode.WITH_DATA : Mode.NO_DATA;
                setModeHlp(mode);
            }
            
            @Override
            public void modelCleared(Channel channel) {
                super.modelCleared(channel);
                setModeHlp(Mode.NO_DATA);
            }
            
            @Override
            public void disconnected(Channel channel, String verboseReason, DisconnectReason dr) {
                super.disconnected(channel, verboseReason, dr);
            }

            private void setModeHlp(final Mode mode) {
                // A WITH_DATA switch is scheduled only while hasState() holds at callback time;
                // a NO_DATA switch is always scheduled. setMode touches Swing
                // components and is queued to the event dispatch thread.
                if(mode == Mode.WITH_DATA && !hasState()) return;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setMode(mode);
                    }
                });
            }
        };
        label.setChannelIDVisible(false);
        return label;
    }

    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        inputPanel = new JPanel();
        textInput = new JFormattedTextField();
        choiceView = new MyChoiceView();
        // createStatusLabel refers to hasState(), which reads topNode. topNode is assigned before
        // initComponents runs.
        statusLabel = createStatusLabel();

        setOpaque(false);
        setLayout(new GridBagLayout());

        inputPanel.setOpaque(false);
        inputPanel.setLayout(new CardLayout());

        textInput.setHorizontalAlignment(JTextField.RIGHT);
        textInput.setText(NbBundle.getMessage(InstrumentList.class, "InstrumentList.textInput.text")); // NOI18N
        textInput.setToolTipText(NbBundle.getMessage(InstrumentList.class, "InstrumentList.textInput.toolTipText")); // NOI18N
        inputPanel.add(textInput, "text");
        inputPanel.add(choiceView, "choice");

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        add(inputPanel, gridBagConstraints);

        statusLabel.setText(NbBundle.getMessage(InstrumentList.class, "InstrumentList.statusLabel.text")); // NOI18N
        add(statusLabel, new GridBagConstraints());
    }// </editor-fold>//GEN-END:initComponents

    
    /**
     * Choice view that uses {@link TopNodeRenderer} when a top node label
     * is given and updates the tool tip when the selected entry changes.
     */
    public class MyChoiceView extends ChoiceView {
        
        public MyChoiceView() {
            // topNodeLabel is read once, at construction. If it was null then, a later
            // setTopNodeLabel does not install the renderer.
            if(topNodeLabel != null) {
                setRenderer(new TopNodeRenderer());
            }
        }
        
        @Override
        protected NodeListModel createModel() {
            final NodeListModel model = new NodeListModel();
            return model;
        }

        /**
         * Updates the tool tip when a single entry of the list changed.
         */
        @Override
        public void contentsChanged( ListDataEvent e ) {
            super.contentsChanged( e );
            // Only changes to a single row refresh the tool tip. Range changes do not.
            if( e.getType() == ListDataEvent.CONTENTS_CHANGED && e.getIndex0() == e.getIndex1() ) {
                InstrumentList.this.updateToolTipText();
            }
        }
        
    }
    
    /**
     * Renderer used to display top node displayname, but if
     * a label is passed to this InstrumentList it will force the
     * renderer to show the passed text string instead of node display name.
     */
    class TopNodeRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            JLabel label = (JLabel) component;
            // Index -1 is the combo box's closed display cell. The label replaces the text only
            // when that cell shows the top node's display name.
            if (index == -1 && value != null && value.toString().equals(topNode.getDisplayName())) {
                label.setText(topNodeLabel);
            }
            if (index >= 0) {
                Node node = Visualizer.findNode(list.getModel().getElementAt(index));
                if (node instanceof InstrumentNode) {
                    InstrumentNode instrumentNode = (InstrumentNode) node;
                    label.setToolTipText(instrumentNode.getShortDescription());
                }
            }
            return component;
        }
    }
    
    // listens to updates from input form, e.g. JTextField
    public void searchedInputAction(JTextField searchInstrumentInput){
        String searchInput=searchInstrumentInput.getText();
        
        // Blank or whitespace-only input cancels the search and leaves search mode. Null input
        // does nothing.
        if (searchInput != null && "".equals(searchInput.trim())) {            
            cancelSearch();            
            setBackFromSearchMode();
            return;            
        }else if (searchInput != null && !"".equals(searchInput.trim())) {
        
                // Otherwise make the search. At first search the handler is null
                if (isInSearchMode && instrumentListSearchHandler!=null) {
                    instrumentListSearchHandler.setInputSearch(searchInput);
                } else {
                    if(instrumentListSearchHandler!=null){
                        //remove any registered listeners left from the previous handler
                        instrumentListSearchHandler.removeAllListeners();
                    }
                    instrumentListSearchHandler = new InstrumentListSearchHandler(this,searchInstrumentInput,100);
                    Thread searchThread = new Thread(instrumentListSearchHandler);
                    searchThread.start();
                }
            }
    }
    
    public synchronized boolean isInSearchedMode(){
    	return isInSearchMode;
    }
    
    public synchronized void setToSearchMode() {
    	isInSearchMode=true;
    }
    
    public synchronized void setBackFromSearchMode() {
    	isInSearchMode=false;
    }
    
    public ExplorerManager getManager(){
        return manager;
    }
    
    // stops the search and returns to the top node
    public void cancelSearch(){
        //propagate stop to the search handler
        if(instrumentListSearchHandler != null){
            instrumentListSearchHandler.setShouldStop();
        }
        // The progress text is shown at once. The rest of the reset runs later on the event
        // dispatch thread.
        setToSearchOrRenderInProgress();
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                // The search may have replaced the root context, so it is put back to topNode
                // before selecting it.
                manager.setRootContext(topNode);
                setSelectedNode(topNode);
                setToSearchFinished();
                // This re-enables both inputs after setNoInstrumentsFoundState disabled them.
                setChooseInstrumentState();
                setSearchFinished(true);
            }
        });
    }
    
    /**
     * Returns true if the Instrument List is in {@link Mode.WITH_DATA} mode.
     * Note, the list can be in data mode and still have an unknown instrument selected.
     * @see noInstrumentSelected()
     */
    public boolean isInDataMode(){
        if(myMode == Mode.WITH_DATA) return true;
        else return false;
    }
    
    /**
     * Shows a disabled progress text while searching or rendering.
     */
    public void setToSearchOrRenderInProgress(){
        // This switches to the text card regardless of mode and disables only the text field.
        CardLayout layout = (CardLayout)inputPanel.getLayout();
        layout.show(inputPanel,"text");
        textInput.setText(NbBundle.getMessage(InstrumentList.class, "InstrumentList.textInput.searchRenderInProgressText")); // NOI18N
        textInput.setEnabled(false);
    }
    
    /**
     * Activate choice view after search & rendering. 
     */
    public void setToSearchFinished(){
        CardLayout layout = (CardLayout)inputPanel.getLayout();
        layout.show(inputPanel,"choice");
        ((NodeListModel)choiceView.getModel()).setDepth(depth);
        // Listeners are told the current selection once the choice card is visible again.
        fireItemChanged();
        setSearchFinished(true);
    }
    
    public void setTopNodeLabel(String topNodeLabel) {
        this.topNodeLabel = topNodeLabel;
    }

}
