/*
 * Shows a quote's status as a property with two text forms. getValue gives the raw status text,
 * and stringValue gives a readable label such as "Active [Partial]" or "Dead [Filled]". A quote
 * still flagged as new shows "New" in both forms, whatever its status. An activate icon is also
 * served for the "valueIcon" field, dimmed when the property is not writable.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import javax.swing.Icon;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.marketmodel.QuoteStatus;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;

public class QuoteStatusProperty extends LookupWrapProperty<String, PrivateQuoteWrap> {
    /**
     * Icons are static and shared by every instance; each is created on first request and then
     * reused.
     */
    private static Icon activeIconEnabled = null;
    private static Icon activeIconDisabled = null;
    private static final String NEW_QUOTE_STATUS = "New";

    public QuoteStatusProperty(Lookup lookup) {
        super(QuoteID.STATUS, String.class, PrivateQuoteWrap.class, lookup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getValue() {
        // The new-quote flag is checked before the status, so an unsent quote never reports its
        // status.
        if (getWrap().getIsNewQuote()) {
            return NEW_QUOTE_STATUS;
        }
        return getWrap().getStatus().toString();
    }

    /**
     * Returns the status icon for the "valueIcon" field
     */
    @Override
    public Object getValue(String field) {
        if (field.equals("valueIcon")) {
            return canWrite() ? getEnabledIcon() : getDisabledIcon();
        } else {
            return super.getValue(field);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String stringValue() {
        if (getWrap().getIsNewQuote()) {
            return NEW_QUOTE_STATUS;
        }

        QuoteStatus status = getWrap().getStatus();
        String substatus;
        // Maps known statuses to fixed labels; any other status falls back to its enum text in
        // lower case.
        switch (status) {
        case ACCEPTED:
            substatus = "Accepted";
            break;
        case REJECTED:
            substatus = "Rejected";
            break;
        case CANCELED:
            substatus = "Canceled";
            break;
        case PARTIALLY_FILLED:
            substatus = "Partial";
            break;
        case FILLED:
            substatus = "Filled";
            break;
        case EXPIRED:
            substatus = "Expired";
            break;
        case REMOVED_FROM_MARKET:
            substatus = "Removed From Market";
            break;
        default:
            // Fallback
            substatus = status.toString().toLowerCase();
        }

        // Active is tested before dead, so a status that reported both would be labelled Active;
        // one that is neither gets the bare label.
        if (status.isActive()) {
            return "Active [" + substatus + "]";
        }
        if (status.isDead()) {
            return "Dead [" + substatus + "]";
        }
        return substatus;
    }

    private Icon getEnabledIcon() {
        if (activeIconEnabled == null) {
            activeIconEnabled = ImageUtilities.loadImageIcon(
                    "se/fennevik/tradingclient/common/resources/activate.png", false);
        }
        return activeIconEnabled;
    }

    private Icon getDisabledIcon() {
        if (activeIconDisabled == null) {
            // The disabled icon is derived from the enabled one, which is loaded first if needed.
            activeIconDisabled = ImageUtilities.createDisabledIcon(getEnabledIcon());
        }
        return activeIconDisabled;
    }
}
