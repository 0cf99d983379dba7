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

import se.fennevik.tradingclient.common.nodes.market.EditableInstrumentNode;
import se.fennevik.tradingclient.main.components.instrument.TCEditInstrumentPanel;

/**
 * Window with the panel for modifying an instrument. The panel shows the root node
 * of the window's ExplorerManager and is grayed out while the private channel is not connected.
 */
@ConvertAsProperties(dtd = "-//se.fennevik.tradingclient.main.windows//InstrumentEditorTopComponent//EN", autostore = false)
@TopComponent.Description(preferredID = InstrumentEditorTopComponent.PREFERRED_ID, iconBase = InstrumentEditorTopComponent.ICON_PATH, persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class InstrumentEditorTopComponent extends TopComponent implements ExplorerManager.Provider {

    private static InstrumentEditorTopComponent instance;
    private static final Logger log = LoggerFactory.getLogger(InstrumentEditorTopComponent.class.getName());
    public static final String ICON_PATH = "se/fennevik/tradingclient/common/resources/instrument.png";
    public static final String PREFERRED_ID = "InstrumentEditorTopComponent";
    private final ExplorerManager manager = new ExplorerManager();
    private TCEditInstrumentPanel editInstrumentPanel;

    public InstrumentEditorTopComponent() {
        initComponents();
        setName(Bundle.CTL_InstrumentEditorTopComponent());
        setToolTipText(Bundle.HINT_InstrumentEditorTopComponent());
        associateLookup(ExplorerUtils.createLookup(manager, getActionMap()));
        // The panel binds its instrument picker to the node it is given; until one is chosen it
        // edits the placeholder instrument, whose send action is disabled.
        manager.setRootContext(EditableInstrumentNode.createDummyInstance());
    }

    private void initComponents() {
        editInstrumentPanel = new TCEditInstrumentPanel();
        LockableUI lockableUI = new LockableUI();
        editInstrumentPanel.setLockableUI(lockableUI);
        JXLayer<JComponent> layer = new JXLayer<JComponent>(editInstrumentPanel, lockableUI);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(layer, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(layer, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE));
    }

    public static synchronized InstrumentEditorTopComponent getDefault() {
        if (instance == null) {
            instance = new InstrumentEditorTopComponent();
        }
        return instance;
    }

    /**
     * Returns the window registered under PREFERRED_ID, or getDefault if there is none of this
     * type.
     */
    public static synchronized InstrumentEditorTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            log.warn("Cannot find " + PREFERRED_ID + " component. It will not be located properly in the " +
                    "window system.");
            return getDefault();
        }
        if (win instanceof InstrumentEditorTopComponent) {
            return (InstrumentEditorTopComponent) win;
        }
        log.warn("There seem to be multiple components with the '" + PREFERRED_ID +
                "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    /**
     * Shows the instrument in the panel and brings the window to front.
     */
    public void openInstrumentNode(EditableInstrumentNode node) {
        setInstrumentNode(node);
        open();
        requestActive();
    }

    /**
     * Shows the instrument in the panel without opening the window; the panel calls this when an
     * instrument is chosen in its own list.
     */
    public void setInstrumentNode(EditableInstrumentNode node) {
        manager.setRootContext(node);
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return manager;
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
