package se.fennevik.tradingclient.main.windows;

import org.netbeans.api.settings.ConvertAsProperties;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JComponent;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.editors.SendablePanel;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.components.order.TCNewOrderPanel;

/**
 * Window with the panel for entering a new order or modifying one. The panel shows the root node
 * of the window's ExplorerManager and is grayed out while the private channel is not connected.
 */
@ConvertAsProperties(dtd = "-//se.fennevik.tradingclient.main.windows//NewOrderPanelTopComponent//EN", autostore = false)
@TopComponent.Description(preferredID = NewOrderPanelTopComponent.PREFERRED_ID, iconBase = NewOrderPanelTopComponent.ICON_PATH, persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class NewOrderPanelTopComponent extends TopComponent implements ExplorerManager.Provider, SendablePanel {

    private static NewOrderPanelTopComponent instance;
    private static final Logger log = LoggerFactory.getLogger(NewOrderPanelTopComponent.class.getName());
    public static final String ICON_PATH = "se/fennevik/tradingclient/main/resources/order_new.png";
    public static final String PREFERRED_ID = "NewOrderPanelTopComponent";
    private final ExplorerManager manager = new ExplorerManager();
    private TCNewOrderPanel newOrderPanel;

    public NewOrderPanelTopComponent() {
        initComponents();
        setName(Bundle.CTL_NewOrderPanelTopComponent());
        setToolTipText(Bundle.HINT_NewOrderPanelTopComponent());
        associateLookup(ExplorerUtils.createLookup(manager, getActionMap()));
    }

    private void initComponents() {
        newOrderPanel = new TCNewOrderPanel();
        LockableUI lockableUI = new LockableUI();
        newOrderPanel.setLockableUI(lockableUI);
        JXLayer<JComponent> layer = new JXLayer<JComponent>(newOrderPanel, lockableUI);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(layer, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(layer, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE));
    }

    public static synchronized NewOrderPanelTopComponent getDefault() {
        if (instance == null) {
            instance = new NewOrderPanelTopComponent();
        }
        return instance;
    }

    /**
     * Returns the window registered under PREFERRED_ID, or getDefault if there is none of this
     * type.
     */
    public static synchronized NewOrderPanelTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            log.warn("Cannot find " + PREFERRED_ID + " component. It will not be located properly in the " +
                    "window system.");
            return getDefault();
        }
        if (win instanceof NewOrderPanelTopComponent) {
            return (NewOrderPanelTopComponent) win;
        }
        log.warn("There seem to be multiple components with the '" + PREFERRED_ID +
                "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    /**
     * Shows the node in the panel and brings the window to front. An editable node is edited as it
     * is; any other order node is turned into a modify node by the panel.
     */
    public void openOrderNode(OrderNode node) {
        manager.setRootContext(node);
        open();
        requestActive();
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return manager;
    }

    /**
     * The price editor of the panel enables the send button through the activated window.
     */
    @Override
    public void enableSendButton(boolean enabled) {
        newOrderPanel.enableSendButton(enabled);
    }

    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    /**
     * The first restored window becomes the shared instance, as in TradeReportListTopComponent.
     */
    Object readProperties(Properties p) {
        if (instance == null) {
            instance = this;
        }
        return instance;
    }
}
