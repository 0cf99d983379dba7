package se.fennevik.tradingclient.main.components;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.debug.FormDebugPanel;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.WeakListeners;
import org.slf4j.Logger;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

/**
 * Base class for components that display and edit a node. Each TCComponent
 * is tied to a class of nodes, that it knows how to interact with and visualize. The logic for getting
 * the nodes from the outer ExplorerManager is all implemented so subclasses can concentrate on
 * presentation.
 *
 * The node to display is taken from the RootContext of the outer ExplorerManager.
 *
 */
public abstract class TCComponent extends JPanel {

    /**
     * Set on the first addNotify that finds a manager and cleared in removeNotify, so adding the
     * component again looks the manager up anew.
     */
    transient ExplorerManager outerManager;
    /**
     * Keeps the wrapper returned by WeakListeners, because only that same instance can be removed
     * from the manager.
     */
    private transient PropertyChangeListener weakListener;
    private final transient PropertyChangeListener nodeListener;
    public static final Color DEFAULT_COLOR = new Color(244, 244, 244);
    /**
     * Held in a field because the weak wrapper does not keep the listener alive. Without this
     * reference it could be collected while the component still needs it.
     */
    private final ExplorerManagerListener explorerManagerListener = new ExplorerManagerListener();

    /**
     * getLog() is called here, before subclass fields are set, so subclasses must return a logger
     * that needs no instance state.
     */
    public TCComponent() {
        setOpaque(false);
        setBackground(DEFAULT_COLOR);
        nodeListener = createNodeValueListener();
        getLog().trace("Node value listener is " + nodeListener);
    }

    /*
     * When a component is added to the GUI by the NetBean window system we can not
     * be sure what AbstractNode is the initial node. So we have to require
     * subclasses to implement methods for setting and getting said node.
     */
    public abstract TCAbstractNode getNode();

    protected abstract void setNode(TCAbstractNode newNode);

    /**
     * Tells whether this component can display the given node.
     */
    protected abstract boolean isMyNodeClass(TCAbstractNode node);

    /**
     * The tooltip is computed on each request through getToolTipHelp, so subclass overrides apply.
     */
    protected JSpinner createJSpinner(final PropID id) {
        return new JSpinner() {

            @Override
            public String getToolTipText() {
                return getToolTipHelp(id);
            }
        };
    }

    protected JComboBox createJComboBox(final PropID id) {
        return new JComboBox() {

            @Override
            public String getToolTipText() {
                return getToolTipHelp(id);
            }
        };
    }

    protected JCheckBox createJCheckBox(final PropID id) {
        return new JCheckBox() {

            @Override
            public String getToolTipText() {
                return getToolTipHelp(id);
            }
        };
    }

    protected JRadioButton createJRadio(final PropID id) {
        return new JRadioButton() {

            @Override
            public String getToolTipText() {
                return getToolTipHelp(id);
            }
        };
    }

    /**
     * Writes the value of the input to the node property with the given {@linkcode PropID}
     * whenever it changes.
     *
     * @param id
     * @param input
     */
    protected void attachPropID(final PropID id, final JFormattedTextField input) {
        //TODO we could add an listener to the property in the node, this way changes from other components would ripple correctly
        final PropertyChangeListener trListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if ("value".equals(e.getPropertyName())) {
                    // The value goes to whatever node is current when the event fires. With no
                    // node it is logged and dropped.
                    final TCAbstractNode node = getNode();
                    if (node != null) {
                        final Object newValue = input.getValue();
                        node.setPropertyValue(id, newValue);
                    } else {
                        getLog().warn("Failed to set value for property " + id + " no node");
                    }
                }
            }
        };
        input.addPropertyChangeListener("value", trListener);
    }

    protected void attachPropID(final PropID id, final JComboBox input) {
        //TODO we could add an listener to the property in the node, this way changes from other components would ripple correctly
        final ItemListener trListener = new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Handles only SELECTED, so a change of item writes once and the deselect of the
                // old item is ignored.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final TCAbstractNode node = getNode();
                    if (node != null) {
                        final Object newValue = e.getItem();
                        node.setPropertyValue(id, newValue);
                    } else {
                        getLog().warn("Failed to set value for property " + id + " no node");
                    }
                }
            }
        };

        input.addItemListener(trListener);
    }

    /**
     * Creates a formatted text field bound to the property with the given id.
     *
     * @param id
     * @param factory the factory, if no factory is wanted, null might be passed
     * @return the JFormattedTextField
     */
    protected JFormattedTextField createTextFieldForProperty(final PropID id,
            JFormattedTextField.AbstractFormatterFactory factory) {
        JFormattedTextField input;
        if (factory == null) {
            input = new JFormattedTextField();
        } else {
            input = new JFormattedTextField(factory);
        }
        attachPropID(id, input);
        return input;
    }

    /**
     * Returns the tooltip text for a property, by default its description.
     *
     * @param id
     * @return the tooltip text
     */
    protected String getToolTipHelp(final PropID id) {
        return id.description;
    }

    @Override
    public String toString() {
        return getClass() + " name=" + getName() + " RootNode " + (outerManager != null ? outerManager.getRootContext() : "No Explorer Manager connected");
    }

    /**
     * The component should have a logger of its own and implement this method.
     */
    protected abstract Logger getLog();

    /**
     * Overriding addNotify. When the component is added to a hosting container we will find out that ExplorerManager
     * they are using and register a PropertyChangeListener.
     *
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // Bound only once while attached. If no manager is found, a later addNotify tries again.
        if (outerManager == null) {
            ExplorerManager em = ExplorerManager.find(this);
            getLog().debug("Outer ExplorerManager is " + em);
            if (em != null) {
                outerManager = em;
                outerManager.addPropertyChangeListener(weakListener = WeakListeners.propertyChange(explorerManagerListener, outerManager));
                // The listener only sees later changes, so the root that is already set is taken
                // up here.
                synchronizeOuterContext();
            } else {
                getLog().warn("WARNING No Outer ExplorerManager found for TCComponent " + toString());
            }
        }
    }

    protected void synchronizeOuterContext() {
        // Needs outerManager to be set, which is only the case while the component is attached.
        Node node = outerManager.getRootContext();
        if (node instanceof TCAbstractNode) {
            nodeChangedInOuterContext((TCAbstractNode) node);
        } else {
            getLog().debug("Unsported node " + node + " will not be set as root context in TCEditComponent " + getName());
        }
    }

    /**
     * Cleans up the outer ExplorerManager weak listener.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (outerManager != null) {
            outerManager.removePropertyChangeListener(weakListener);
            outerManager = null;
        }
    }

    /**
     * Do what ever you do when we get a new node from the host tree. This methods is machinery and does not have to be
     * overridden in subclasses
     *
     */
    private final void nodeChangedInOuterContext(TCAbstractNode newNode) {
        // The identity check comes first, so when both the current and the new node are null this
        // returns quietly instead of throwing.
        if (getNode() == newNode) {
            getLog().trace("getNode() returns same as " + newNode);
            return;
        }
        if (newNode == null) {
            throw new IllegalArgumentException("nideChangedInOuterContext called with null argument");
        }

        // Nodes this component cannot show are ignored, and the current node is kept.
        if (!isMyNodeClass(newNode)) {
            return;
        }

        if (getLog().isDebugEnabled()) {
            getLog().debug("in nodeChangedInOuterContext newNode is " + newNode.toString() + " component is " + toString());
        }

        // Detaches from the old node before the swap, so its events stop reaching this component.
        if (getNode() != null && nodeListener != null) {
            getNode().removePropertyChangeListener(nodeListener);
        }
        getLog().trace("About to call setNode with " + newNode);
        setNode(newNode);
        getLog().trace("Call to setNode returned");

        // add listener to new node
        if (nodeListener != null) {
            getLog().debug(getClass() + " Adding nodeListener " + nodeListener + " " + nodeListener.getClass());
            // Relies on setNode storing the node so that getNode() now returns it.
            getNode().addPropertyChangeListener(nodeListener);
        } else {
            getLog().debug("node listener is null");
        }

        if (getLog().isTraceEnabled()) {
            getLog().trace("Starting to listen to new TCAbstractNode " + newNode + " component is " + toString());
        }
        // Binding and refreshing happen only after the new node's listener is attached.
        bindInterfaceToNode();
        refreshInterface();
    }

    /**
     * In this inner class we take care of changes in the ExplorerManager that exists
     * outside of this component. Changes of its selected nodes are ignored; a new root context
     * is taken as the node of this component.
     *
     */
    private class ExplorerManagerListener implements PropertyChangeListener {

        @Override
        public final void propertyChange(PropertyChangeEvent evt) {
            if (getLog().isTraceEnabled()) {
                getLog().trace("Change in ExplorerManager detected EM=" + evt.getSource() + " property is " + evt.getPropertyName() + " new node is " + evt.getNewValue());
            }
            // Selection changes are ignored. Only a new root context replaces the node.
            if ("selectedNodes".equals(evt.getPropertyName())) {
                if (getLog().isTraceEnabled()) {
                    getLog().trace("inPropertyChange selectedNode in ExplorerManager has been changed, but will be ignored");
                }
            } else if ("rootContext".equals(evt.getPropertyName())) {
                // Reads the manager's current root, not the event's new value.
                Node root = outerManager.getRootContext();
                if (root instanceof TCAbstractNode) {
                    getLog().debug("New TCAbstractNode discovered in outer manager in component " + toString());
                    nodeChangedInOuterContext((TCAbstractNode) root);
                } else {
                    getLog().warn("New RootNode set but it is not an TCAbstractNode");
                }
            }
        }
    }

    private PropertyChangeListener createNodeValueListener() {
        return new MyNodeListener();
    }

    protected abstract void nodePropertyChange(PropertyChangeEvent evt);

    private class MyNodeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            nodePropertyChange(evt);
        }
    }

    /**
     * Returns null when there is no node or when reading the property fails.
     */
    public Object getPropertyValue(final PropID id) {
        if (getNode() != null) {
            Node.Property prop = getNode().getProperty(id);
            try {
                return prop.getValue();
            } catch (IllegalAccessException ex) {
                getLog().warn("Failed to call getValue() on property " + id + " in editable order", ex);
            } catch (InvocationTargetException ex) {
                getLog().warn("Failed to call getValue() on property " + id + " in editable order", ex);
            }
        }
        return null;
    }

    /**
     * Creates a {@linkcode PanelBuilder}. When the system property
     * "tc.formlayout.debug" is "true" the builder works on a
     * {@linkcode FormDebugPanel} added to this component, otherwise on this
     * component itself.
     *
     * @param formLayout the constructed {@linkcode FormLayout} that you want
     * the created {@linkcode PanelBuilder} to use
     * @return the created {@linkcode PanelBuilder}
     *
     * @see com.jgoodies.forms.builder.PanelBuilder
     */
    protected PanelBuilder setupPanelBuilder(final FormLayout formLayout) {
        PanelBuilder pb;
        // In debug mode the FormDebugPanel is added as a child and the builder fills that panel
        // instead of this component.
        if ("true".equalsIgnoreCase(System.getProperty("tc.formlayout.debug"))) {
            FormDebugPanel fdp = new FormDebugPanel(formLayout);
            add(fdp);
            pb = new PanelBuilder(formLayout, fdp);
        } else {
            pb = new PanelBuilder(formLayout, this);
        }
        return pb;
    }

    /**
     * Sets the text on a text component or a label.
     */
    protected void setText(final JComponent component, final String txt) {
        if (this.getLog().isTraceEnabled()) {
            this.getLog().trace("Setting text " + txt + " on component " + component);
        }
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(txt);
        } else if (component instanceof JLabel) {
            ((JLabel) component).setText(txt);
        }
    }

    /**
     * Get value from property and sets value in component
     *
     * @param component
     * @param id
     */
    protected void setText(final JComponent component, final PropID id) {
        TCAbstractNode node = getNode();
        if (node != null) {
            TCAbstractProperty prop = node.getProperty(id);
            if (prop != null) {
                // Formatted fields get the raw value so their formatter renders it. Other
                // components get the property's string form.
                if (component instanceof JFormattedTextField) {
                    JFormattedTextField ftf = (JFormattedTextField) component;
                    ftf.setValue(prop.getValue());
                } else {
                    final String txt = prop.stringValue();
                    this.setText(component, txt);
                }
                component.setToolTipText(getToolTipHelp(id));
            } else {
                component.setToolTipText("No property:" + id + " in Data Node");
            }
        } else {
            component.setToolTipText("No Data");
        }
    }

    /**
     * The method called to populate the GUI components from the currently bound Data Node.
     */
    protected abstract void bindInterfaceToNode();

    protected abstract void refreshInterface();

    /**
     * Returns null when no connection service is registered in the default lookup.
     */
    protected final PrivateChannel getPrivateChannel() {
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (service != null) {
            return service.getPrivateChannel();
        }
        return null;
    }

    private void initComponents() {
        setBackground(new Color(204, 204, 204));
        setOpaque(false);
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 373, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 327, Short.MAX_VALUE));
    }
}
