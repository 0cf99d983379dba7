package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.EditMode;
import se.fennevik.tradingclient.common.nodes.PropID;

public class RefreshVolumeMinIncrementW extends IcebergVolPropertyW {

    private static final Logger myLog = LoggerFactory.getLogger(RefreshVolumeMinIncrementW.class.getName());

    private static final PropID[] AFFECTED_PROPS = new PropID[] { OrderID.REFRESH_VOLUME_HIGH, OrderID.REFRESH_VOLUME_LOW };

    public RefreshVolumeMinIncrementW(Lookup lkl, EditableOrderNode node) {
        // Lot size checks use ROUND_LOT_SIZE, as returned by getCurrentLotID below.
        super(OrderID.REFRESH_VOLUME_MIN_INCREMENT, lkl, OrderID.ORDER_VOLUME, -1, node);
    }

    @Override
    public Long getValue() {
        return getWrap().getRefreshVolumeMinIncr();
    }

    @Override
    protected PropID getCurrentLotID() {
        return OrderID.ROUND_LOT_SIZE;
    }

    @Override
    protected void setVol(Long newValue) {
        // Unboxing throws NullPointerException if either refresh bound is unset on the node.
        long low = (Long) node.getPropertyValue(OrderID.REFRESH_VOLUME_LOW);
        long high = (Long) node.getPropertyValue(OrderID.REFRESH_VOLUME_HIGH);

        // Align the random refresh bounds to the new increment, never below it
        low = TCUtilities.snapDown(low, newValue);
        high = TCUtilities.snapDown(high, newValue);

        if (low < newValue) {
            low = newValue;
        }

        if (high < newValue) {
            high = newValue;
        }

        try {
        getPrivateOrder().setRefreshRandom(low, high, newValue);
        } catch (IllegalArgumentException e) {
            log.warn("BUG Illegal values on setRefreshRandom {}:{}:{} error {}", low, high, newValue, e.getMessage());
            // Rethrown after logging, so the caller still sees the rejected edit.
            throw e;
        }
    }

    @Override
    protected PropID[] getAffectedProps() {
        return AFFECTED_PROPS;
    }

    @Override
    protected Logger getLog() {
        return myLog;
    }

    @Override
    protected boolean isActive() {
        return isRandom() && getNode().getEditMode() != EditMode.MODIFY;
    }
}
