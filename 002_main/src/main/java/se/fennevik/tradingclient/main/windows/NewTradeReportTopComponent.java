/*
 * Hosts the trade report entry panel in a window that wraps it in a lockable layer and shares one
 * window instance across the application. The constructor builds the panel, names the window and
 * ties its lookup to the ExplorerManager, whose root context openTradeNode later sets. The static
 * instance is filled by whichever comes first: getDefault creating a window, or readProperties
 * when the window system restores a stored one. findInstance prefers the window registered under
 * PREFERRED_ID and falls back to getDefault. Only a version marker is persisted, so a restored
 * window starts with no trade report shown.
 */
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
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.main.components.trade.TCNewTradeReportPanel;

/**
 * Window with the panel for entering a new trade report. The panel shows the root node
 * of the window's ExplorerManager and is grayed out while the private channel is not connected.
 */
@ConvertAsProperties(dtd = "-//se.fennevik.tradingclient.main.windows//NewTradeReportTopComponent//EN", autostore = false)
@TopComponent.Description(preferredID = NewTradeReportTopComponent.PREFERRED_ID, iconBase = NewTradeReportTopComponent.ICON_PATH, persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class NewTradeReportTopComponent extends TopComponent implements ExplorerManager.Provider, SendablePanel {

    /**
     * The one shared window; getDefault and readProperties both set it only while it is still
     * null, so the first window to arrive wins.
     */
    private static NewTradeReportTopComponent instance;
    private static final Logger log = LoggerFactory.getLogger(NewTradeReportTopComponent.class.getName());
    public static final String ICON_PATH = "se/fennevik/tradingclient/main/resources/trade_report_panel.png";
    public static final String PREFERRED_ID = "NewTradeReportTopComponent";
    /**
     * Its root context is the node passed to openTradeNode, and the panel shows that root.
     */
    private final ExplorerManager manager = new ExplorerManager();
    private TCNewTradeReportPanel newTradeReportPanel;

    public NewTradeReportTopComponent() {
        initComponents();
        setName(Bundle.CTL_NewTradeReportTopComponent());
        setToolTipText(Bundle.HINT_NewTradeReportTopComponent());
        // The lookup follows the manager's selected nodes together with this window's action map,
        // so actions that look for the window's context find the shown node.
        associateLookup(ExplorerUtils.createLookup(manager, getActionMap()));
    }

    private void initComponents() {
        newTradeReportPanel = new TCNewTradeReportPanel();
        // The same LockableUI goes to the panel and to the layer: the panel switches the lock, and
        // the layer paints it over the panel.
        LockableUI lockableUI = new LockableUI();
        newTradeReportPanel.setLockableUI(lockableUI);
        // The layer, not the bare panel, is what gets laid out; adding the panel directly would
        // leave the lock without any visible effect.
        JXLayer<JComponent> layer = new JXLayer<JComponent>(newTradeReportPanel, lockableUI);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(layer, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(layer, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE));
    }

    /**
     * Synchronized on the class, so two callers cannot each create a window; findInstance holds
     * the same lock when it calls this.
     */
    public static synchronized NewTradeReportTopComponent getDefault() {
        if (instance == null) {
            instance = new NewTradeReportTopComponent();
        }
        return instance;
    }

    /**
     * Returns the window registered under PREFERRED_ID, or getDefault if there is none of this
     * type.
     */
    public static synchronized NewTradeReportTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            log.warn("Cannot find " + PREFERRED_ID + " component. It will not be located properly in the " +
                    "window system.");
            return getDefault();
        }
        // A component of another type under the same ID ends in the warning below, and the shared
        // instance is returned instead.
        if (win instanceof NewTradeReportTopComponent) {
            return (NewTradeReportTopComponent) win;
        }
        log.warn("There seem to be multiple components with the '" + PREFERRED_ID +
                "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    /**
     * Shows the trade report in the panel and brings the window to front.
     */
    public void openTradeNode(EditOutboxNode node) {
        // The root is set before open, so the panel already shows the node when the window
        // appears.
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
        newTradeReportPanel.enableSendButton(enabled);
    }

    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    /**
     * The first restored window becomes the shared instance, as in TradeReportListTopComponent.
     */
    Object readProperties(Properties p) {
        // If getDefault ran before restoration, the restored window is not adopted and the
        // existing instance is returned in its place.
        if (instance == null) {
            instance = this;
        }
        return instance;
    }
}
