package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder;

public class TimeInForceProperty extends OrderProperty<PrivateOrder.TimeInForce> {

    public TimeInForceProperty(Lookup lkl) {
        super(OrderID.TIME_IN_FORCE, PrivateOrder.TimeInForce.class, lkl);
    }

    @Override
    public PrivateOrder.TimeInForce getValue() {
        return getWrap().getTimeInForce();
    }

    @Override
    public String stringValue() {
        PrivateOrder.TimeInForce tif = getValue();
        return enumToString(tif);
    }

    /**
     * Shared display text for a time in force. Unlisted values give "Error"; null throws
     * NullPointerException in the switch.
     */
    public static String enumToString(PrivateOrder.TimeInForce tif) {
        switch (tif) {
            case FILL_OR_KILL:
                return "Fill or Kill";
            case GOOD_TILL_DATE:
              return "Good till Date";
            case GOOD_TILL_CANCEL:
                return "Good till Cancel";
            // IMMEDIATE_OR_CANCEL is shown with the label "Fill and Kill".
            case IMMEDIATE_OR_CANCEL:
                return "Fill and Kill";
            case SESSION:
                return "Session";
            case GOOD_FOR_AUCTION:
                return "Good for Auction";
            default:
                return "Error";
        }
    }
}
