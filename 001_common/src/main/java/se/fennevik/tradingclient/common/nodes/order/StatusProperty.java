package se.fennevik.tradingclient.common.nodes.order;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderStatus;

public class StatusProperty extends OrderProperty<OrderStatus> {
    
    public StatusProperty(Lookup lkl) {
        super(OrderID.STATUS, OrderStatus.class, lkl);
    }

    @Override
    public final OrderStatus getValue() {
        return getWrap().getStatus();
    }

    /**
     * Icons are loaded once per class; the disabled variants are derived from them for read-only
     * display.
     */
    private final static ImageIcon SUSPEND_ICON = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/suspend.png", false); //NOI18N
    private final static ImageIcon ACTIVE_ICON = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/activate.png", false); //NOI18N
    private final static Icon ACTIVE_ICON_DIS = ImageUtilities.createDisabledIcon(ACTIVE_ICON);
    private final static Icon SUSPEND_ICON_DIS = ImageUtilities.createDisabledIcon(SUSPEND_ICON);
    
    @Override
    public Object getValue(String extra) {
        // Only "valueIcon" is handled here. Other keys, and statuses other than SUSPENDED and NEW,
        // fall through to the superclass. A null key throws NullPointerException.
        if (extra.equals("valueIcon")) {
            OrderStatus s = getValue();
            switch (s) {
                
                case SUSPENDED :
                    return canWrite() ? SUSPEND_ICON : SUSPEND_ICON_DIS;
                case NEW :
                  return canWrite() ? ACTIVE_ICON : ACTIVE_ICON_DIS;
            }
        }
        return super.getValue(extra);
    }

    @Override
    public String stringValue() {
        OrderStatus status = getValue();
        String substatus;
        // Suspended gets no substatus because it is rendered as plain "Suspended" below. Statuses
        // not listed use their lowercased enum name.
        switch (status) {
            case SUSPENDED:
                substatus = "";
                break;
            case NEW:
                substatus = "New";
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
            default:
                substatus = status.toString().toLowerCase();
                break;
        }
        
        // The checks run in this order, so a status that is both active and dead shows as active.
        // E.g. an active PARTIALLY_FILLED renders "Active [Partial]". A status that is none of the
        // three returns the bare substatus.
        if (status.isActive()) {
            return "Active [" + substatus + "]";
        } else if (status.isDead()) {
            return "Dead [" + substatus + "]";
        } else if (status.isSuspended()) {
            return "Suspended";
        } else {
            return substatus;
        }
    }
}
