/*
 * A JPanel that owns one ExplorerManager and offers it to NetBeans explorer views placed inside
 * it.
 */
package se.fennevik.tradingclient.main.components.util;

import javax.swing.JPanel;

import org.openide.explorer.ExplorerManager;

public class ExplorerManagerPanel extends JPanel implements ExplorerManager.Provider {
    final ExplorerManager manager = new ExplorerManager();

    @Override
    public ExplorerManager getExplorerManager() {
        return manager;
    }
}
