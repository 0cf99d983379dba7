/*
 * Holds the fields of an imported order entry, its number, auto-add-volume flag and revision, on
 * top of the side, price and volume that ImportSideDefinition keeps.
 */
package se.fennevik.tradingclient.common.nodes.order;

import se.fennevik.tradingclient.common.nodes.ImportSideDefinition;

/**
 * Order data read for one imported order definition.
 */
public class ImportOrderDefinition extends ImportSideDefinition {

    private int number = 0;
    private boolean autoAddVolume = false;
    /**
     * Defaults to "NEW" when no revision is set.
     */
    private String revision = NEW_VERSION;

    public ImportOrderDefinition() {
        // The ISIN and orderbook id handed to ImportDefinition are both null here.
        super(null, null);
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isAutoAddVolume() {
        return autoAddVolume;
    }

    public void setAutoAddVolume(boolean autoAdd) {
        autoAddVolume = autoAdd;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        // A null revision is stored as given; the NEW default applies only until this is called.
        this.revision = revision;
    }
}
