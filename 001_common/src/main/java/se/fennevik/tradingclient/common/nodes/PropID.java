package se.fennevik.tradingclient.common.nodes;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.MissingResourceException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enum-like property identifier. Its texts are loaded from the bundle at construction as
 * <bundlePrefix>.<attribute>, with fallbacks when an entry is missing.
 */
public class PropID {
    protected static final Logger log = LoggerFactory.getLogger(PropID.class.getName());

    protected final String id;
    /** ID for sheetID of property. All properties don't have to have a SheetID, but if they do it is used for sorting on the sheets */
    public final SheetName sheet;
    /** if true this is not to be shown in any context */
    public final boolean isHidden;
    /** name used in tables and in other places where table name is needed */
    public final String tableName;
    /** name used when displaying the property
     */
    public final String displayName;
    public final String description;

    public final boolean isDefaultInTable;
    private HSSFCellWriter hssfCellWriter;

    /**
     * This property writes nothing to spreadsheet cells.
     */
    public final static PropID SOURCE_CHANNEL = new PropID("SOURCE_CHANNEL", SheetName.SYSTEM, new HSSFCellWriterDummy());

    /**
     * The constructor calls the overridable getBundlePrefix and getTokenID. Subclass overrides
     * therefore run before subclass fields are assigned and must not depend on them.
     */
    protected PropID(String id, SheetName sheet, HSSFCellWriter hssfCellWriter) {
        this.id = id;
        this.sheet = sheet;
        this.hssfCellWriter = hssfCellWriter;

        String tName;

        try {
            tName = getResourceStr("isHidden");
        } catch (MissingResourceException e) {
            logMissingResource("isHidden", e);
            tName = "false";
        }
        // The property is hidden only when the bundle says "true" in any case. A missing entry
        // means visible.
        this.isHidden = "true".equalsIgnoreCase(tName);

        try {
            tName = getResourceStr("isDefaultInTable");
        } catch (MissingResourceException e) {
            logMissingResource("isDefaultInTable", e);
            tName = "true";
        }
        // Any value other than exactly "false" (case-sensitive), including a missing entry, puts
        // the property in the table by default.
        this.isDefaultInTable = !"false".equals(tName);

        // displayName must be resolved before tableName and description, since both fall back to
        // it.
        try {
            tName = getResourceStr("displayName");
        } catch (MissingResourceException e) {
            logMissingResource("displayName", e);
            tName = id;
        }
        this.displayName = tName;

        try {
            tName = getResourceStr("tableName");
        } catch (MissingResourceException e) {
            logMissingResource("tableName", e);
            tName = this.displayName;
        }
        this.tableName = tName;

        try {
            tName = getResourceStr("description");
        } catch (MissingResourceException e) {
            logMissingResource("description", e);
            // displayName is null only when id is null, and description then falls back to an
            // empty string.
            tName = this.displayName != null ? this.displayName : "";
        }
        this.description = tName;
    }

    public HSSFCellWriter getHssfCellWriter() {
        return hssfCellWriter;
    }

    @Override
    public final String toString() {
        return name();
    }

    /**
     * Final in effort to get enum like behavior
     * <p/>
     * @return the String identifying the <code>Enum</code> instance
     */
    public final String name() {
        return id;
    }

    protected void logMissingResource(String attribute, MissingResourceException e) {
        log.warn("Failed to find/create " + id + "." + attribute + " PropIDClass " + getClass() + " Exception " + e.getMessage());
    }

    protected String getBundlePrefix() {
        return this.name();
    }

    /**
     * Override if the translate token id is not the name of the ID
     *
     * @return the id used when looking up tokens, null if no tokens are used.
     */
    protected String getTokenID() {
        return null;
    }

    /**
     * Converts the property string id to the corresponding string in the bundle,
     * looked up as &lt;bundlePrefix&gt;.&lt;attribute&gt; and formatted with the
     * comma separated arguments of tokens.&lt;tokenId&gt; when such an entry exists
     *
     * @param attribute
     * @return the value looked up in the bundle
     * @throws MissingResourceException if the resource does not exists
     *
     */
    protected String getResourceStr(String attribute) throws MissingResourceException {
        String bundleID = getBundlePrefix() + "." + attribute;
        String value = NbBundle.getMessage(getClass(), bundleID);
        String tokenID = getTokenID();
        // Token arguments are used only when getTokenID is non-null and tokens.<tokenId> exists in
        // the bundle.
        boolean hasTokenID = tokenID != null && NbBundle.getBundle(getClass()).containsKey("tokens." + tokenID);
        if (!hasTokenID) {
            if (tokenID != null) {
                log.warn("No tokens.{} found in Bundle file", tokenID);
            }
            return value;
        }
        String tokenArgs = NbBundle.getMessage(getClass(), "tokens." + tokenID);
        // For example, "BUY,SELL" fills {0} and {1}. A value of only commas splits to nothing, so
        // five single spaces are substituted instead.
        String[] args = tokenArgs.split(",");
        if (args.length == 0) {
            args = new String[5];
            Arrays.fill(args, " ");
        }
        return NbBundle.getMessage(this.getClass(), bundleID, args).trim(); //Trimming since there might be additional spaces in the property, we do not want that to be visible in the UI
    }

    public boolean is(PropertyChangeEvent e) {
        // A null property name means every property changed, so it matches every PropID.
        return e.getPropertyName() == null || id.equals(e.getPropertyName());
    }

    public SheetName getSheetID() {
        return sheet;
    }

    public boolean isAccountProperty() {
        return false;
    }

    public boolean isAccountTypeProperty() {
        return false;
    }

    public interface HSSFCellWriter {
        /**
         * Set value on cell, type of value corresponding to that of the cell
         *
         * @param o value to be set
         * @param cell cell to set value for
         */
        public void write(HSSFCell cell, Object o);
    }

    public static class HSSFCellWriterDummy implements HSSFCellWriter {
        /**
         * Writes nothing, leaving the cell unchanged.
         */
        public final void write(HSSFCell cell, Object o) {

        }
    }

    public static class HSSFCellWriterInteger implements HSSFCellWriter {
        public final void write(HSSFCell cell, Object o) {
            // The value must be an Integer; anything else throws ClassCastException.
            cell.setCellValue(((Integer) o).intValue());
        }
    }

    public static class HSSFCellWriterString implements HSSFCellWriter {
        public final void write(HSSFCell cell, Object o) {
            cell.setCellValue(o.toString());
        }
    }
}
