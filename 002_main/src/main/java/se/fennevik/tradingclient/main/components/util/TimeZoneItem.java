package se.fennevik.tradingclient.main.components.util;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * Represents a time zone and country in the TimeZoneComboBox
 *
 *
 */
public final class TimeZoneItem {

    public static final TimeZoneItem STOCKHOLM = new TimeZoneItem(
            "Europe/Stockholm", "Stockholm", "se/fennevik/tradingclient/main/resources/sweden.png");
    public static final TimeZoneItem OSLO = new TimeZoneItem(
            "Europe/Oslo", "Oslo", "se/fennevik/tradingclient/main/resources/norway.png");
    public static final TimeZoneItem HELSINKI = new TimeZoneItem(
            "Europe/Helsinki", "Helsinki", "se/fennevik/tradingclient/main/resources/finland.png");
    public static final TimeZoneItem COPENHAGEN = new TimeZoneItem(
            "Europe/Copenhagen", "Copenhagen", "se/fennevik/tradingclient/main/resources/denmark.png");
    private final String timeZoneId;
    private final ImageIcon image;
    private final String label;

    public TimeZoneItem(String zoneId, String label, String imagePath) {
        this.timeZoneId = zoneId;
        this.label = label;
        // Each constant loads its icon once, when the class is initialised. The false argument
        // requests the icon without localised variants.
        this.image = ImageUtilities.loadImageIcon(imagePath, false);
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public Icon getIcon() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    public static TimeZoneItem getDefaultItem(){
        return STOCKHOLM;
    }
    public static List<TimeZoneItem> getAllItems() {
        // A new fixed-size list is returned on each call, and its order sets the order of the
        // combo entries.
        return Arrays.asList(STOCKHOLM, OSLO, HELSINKI, COPENHAGEN);

    }

    /**
     * Returns a time zone item based on the timezone id. If the id could not be
     * found the default (STOCKHOLM) item will be returned.
     *
     *
     * @param zoneId
     *            the time zone id to search for
     *
     * @return the time zone item based on the time zone id.
     */
    public static TimeZoneItem getItem(String zoneId) {
        TimeZoneItem zoneItem = null;

        for (TimeZoneItem item : getAllItems()) {
            // A null zoneId matches no item and falls through to the default.
            if (item.getTimeZoneId().equals(zoneId)) {
                zoneItem = item;
                break;
            }
        }

        // An unknown id returns STOCKHOLM rather than null, so callers never receive null.
        if (zoneItem == null) {
            zoneItem = TimeZoneItem.getDefaultItem();
        }
        return zoneItem;
    }
}
