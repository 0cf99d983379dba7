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
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.main.components.quote.TCEditQuotePanel;

/**
 * Window with the panel for entering a new quote or modifying one. The panel shows the root node
 * of the window's ExplorerManager and is grayed out while the private channel is not connected.
 */
@ConvertAsProperties(dtd = "-//se.fennevik.tradingclient.main.windows//NewQuotePanelTopComponent//EN", autostore = false)
@TopComponent.Description(preferredID = NewQuotePanelTopComponent.PREFERRED_ID, iconBase = NewQuotePanelTopComponent.ICON_PATH, persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class NewQuotePanelTopComponent extends TopComponent implements ExplorerManager.Provider, SendablePanel {

    private static NewQuotePanelTopComponent instance;
    private static final Logger log = LoggerFactory.getLogger(NewQuotePanelTopComponent.class.getName());
    public static final String ICON_PATH = "se/fennevik/tradingclient/main/resources/quote_new.png";
    public static final String PREFERRED_ID = "NewQuotePanelTopComponent";
    private final ExplorerManager manager = new ExplorerManager();
    private TCEditQuotePanel editQuotePanel;

    public NewQuotePanelTopComponent() {
        initComponents();
        setName(Bundle.CTL_NewQuotePanelTopComponent());
        setToolTipText(Bundle.HINT_NewQuotePanelTopComponent());
        associateLookup(ExplorerUtils.createLookup(manager, getActionMap()));
    }

    private void initComponents() {
        editQuotePanel = new TCEditQuotePanel();
        LockableUI lockableUI = new LockableUI();
        editQuotePanel.setLockableUI(lockableUI);
        JXLayer<JComponent> layer = new JXLayer<JComponent>(editQuotePanel, lockableUI);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(layer, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(layer, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE));
    }

    public static synchronized NewQuotePanelTopComponent getDefault() {
        if (instance == null) {
            instance = new NewQuotePanelTopComponent();
        }
        return instance;
    }

    /**
     * Returns the window registered under PREFERRED_ID, or getDefault if there is none of this
     * type.
     */
    public static synchronized NewQuotePanelTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            log.warn("Cannot find " + PREFERRED_ID + " component. It will not be located properly in the " +
                    "window system.");
            return getDefault();
        }
        if (win instanceof NewQuotePanelTopComponent) {
            return (NewQuotePanelTopComponent) win;
        }
        log.warn("There seem to be multiple components with the '" + PREFERRED_ID +
                "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    /**
     * Shows the node in the panel and brings the window to front. An editable node is edited as it
     * is; any other quote node is turned into a modify node by the panel. The window is shown
     * first, so the panel already has its own node when a plain quote node arrives.
     */
    public void openQuoteNode(QuoteNode node) {
        open();
        requestActive();
        manager.setRootContext(node);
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
        editQuotePanel.enableSendButton(enabled);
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
