/*
 * Shows the order import panel as the window's only content, growing with the window. It has no
 * shared instance and no ExplorerManager, and what it persists is limited to the version marker,
 * so every restore starts with an empty panel.
 */
package se.fennevik.tradingclient.main.windows;

import org.netbeans.api.settings.ConvertAsProperties;
import java.util.Properties;

import javax.swing.GroupLayout;

import org.openide.windows.TopComponent;

import se.fennevik.tradingclient.main.components.order.TCOrderImportPanel;

/**
 * Window which provides a panel for importing a list of orders from a given
 * source.
 */
@ConvertAsProperties(dtd = "-//se.fennevik.tradingclient.main.windows//OrderImportTopComponent//EN", autostore = false)
@TopComponent.Description(preferredID = OrderImportTopComponent.PREFERRED_ID, iconBase = OrderImportTopComponent.ICON_PATH, persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class OrderImportTopComponent extends TopComponent {

    public static final String ICON_PATH = "se/fennevik/tradingclient/main/resources/order.png";
    public static final String PREFERRED_ID = "OrderImportTopComponent";
    private TCOrderImportPanel orderImportPanel;

    public OrderImportTopComponent() {
        initComponents();
        setName(Bundle.CTL_OrderImportTopComponent());
        setToolTipText(Bundle.HINT_OrderImportTopComponent());
    }

    private void initComponents() {

        // The panel is created here and kept in a field, but the rest of this class does not use
        // it again.
        orderImportPanel = new TCOrderImportPanel();

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(orderImportPanel, GroupLayout.DEFAULT_SIZE, 626, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(orderImportPanel, GroupLayout.DEFAULT_SIZE, 477, Short.MAX_VALUE));
    }

    /**
     * Only the version marker is written; nothing of the import panel is stored.
     */
    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        p.getProperty("version");
    }
}
