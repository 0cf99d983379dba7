package se.fennevik.tradingclient.main.windows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.windows.TopComponent;
import org.slf4j.Logger;

import se.fennevik.tradingclient.main.components.table.TCTable;
import se.fennevik.tradingclient.main.settings.TableSoundSettings;

/**
 * Base of the windows that show a list table. The window's ExplorerManager is the one the table
 * takes its list node from, the table's settings are persisted with the window, and the tab's
 * popup menu lets the user choose the table's sound effect.
 */
public abstract class ListTopComponent extends TopComponent implements ExplorerManager.Provider {

    private final ExplorerManager manager = new ExplorerManager();
    private ListComponentPropertiesWrapper properties;

    /**
     * Must be called after the table is created. The window's lookup follows the selection in the
     * table.
     */
    protected void initComponent(TCTable table, String propertiesId, Logger log) {
        setProperties(new ListComponentPropertiesWrapper(log, propertiesId, table));
        associateLookup(ExplorerUtils.createLookup(manager, getActionMap()));
    }

    void setProperties(ListComponentPropertiesWrapper properties) {
        this.properties = properties;
    }

    void writePropertiesImpl(Properties p) {
        properties.writeProperties(p);
    }

    void readPropertiesImpl(Properties p) {
        properties.readProperties(p);
    }

    /**
     * The table whose settings are persisted.
     */
    public TCTable getTableInstance() {
        return properties.getTable();
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return manager;
    }

    @Override
    public Action[] getActions() {
        List<Action> actions = new ArrayList<>(Arrays.asList(super.getActions()));
        Action sound = new TableSoundSettings(this);
        sound.putValue(Action.NAME, Bundle.CTL_TableSoundSettings());
        actions.add(null);
        actions.add(sound);
        return actions.toArray(new Action[actions.size()]);
    }
}
