package se.fennevik.tradingclient.main.windows;

import java.util.Properties;

import org.slf4j.Logger;

import se.fennevik.tradingclient.main.components.table.TCTable;

/**
 * Stores and restores the settings of one table (columns, filter, instrument, sound) in the
 * properties the window system persists for its window. The properties id is the key prefix, so
 * every table of a window needs its own id.
 */
public class ListComponentPropertiesWrapper {

    private final Logger log;
    private final String propertiesId;
    private final TCTable table;

    public ListComponentPropertiesWrapper(Logger log, String propertiesId, TCTable table) {
        this.log = log;
        this.propertiesId = propertiesId;
        this.table = table;
    }

    TCTable getTable() {
        return table;
    }

    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
        log.debug("Storing settings of table {}", propertiesId);
        table.writeSettings(p, propertiesId);
    }

    /**
     * The version is not checked; the table itself skips a column layout stored by another
     * version of its model.
     */
    void readProperties(Properties p) {
        log.debug("Reading settings of table {}", propertiesId);
        table.readSettings(p, propertiesId);
    }
}
