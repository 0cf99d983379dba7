/*
 * Makes the display volume editable through the iceberg volume base, writing changes straight to
 * the PrivateOrder. A listener on the node reacts to refresh method changes. The property is
 * active only while the order has a refresh method.
 */
package se.fennevik.tradingclient.common.nodes.order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.PropID;

public class DisplayVolumePropertyW extends IcebergVolPropertyW {

    private static final Logger mylog = LoggerFactory.getLogger(DisplayVolumePropertyW.class.getName());

    public DisplayVolumePropertyW(Lookup lkl, EditableOrderNode node) {
        super(OrderID.DISPLAY_VOLUME, lkl, OrderID.ORDER_VOLUME, 0, node);
        node.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (OrderID.REFRESH_METHOD.is(event)) {
                    final PrivateOrder.RefreshMethod rm = DisplayVolumePropertyW.this.node.getRefreshMethod();
                    if (rm != null) {
                        // Refresh methods not listed here leave the display volume untouched.
                        switch (rm) {
                            case RANDOM:
                            case FIXED:
                            case INITIAL:
                                Long oldValue = getValue();
                                // Example: switching to FIXED with a display volume of 0 sets it
                                // to the node's round lot size or its default, while a volume of
                                // 300 is set again as 300.
                                if (oldValue == 0) {
                                    oldValue = DisplayVolumePropertyW.this.node.getRoundLotSizeOrDefault();
                                }
                                setValue(oldValue);
                                break;
                        }
                    }
                    else {
                        // Clearing the refresh method zeroes the display volume, in step with
                        // isActive turning false.
                        setValue(0L);
                    }
                }
            }
        });
    }

    @Override
    public Long getValue() {
        return getWrap().getDisplayVolume();
    }

    @Override
    protected void setVol(Long newValue) {
        getPrivateOrder().setDisplayVolume(newValue);
    }

    @Override
    protected PropID getCurrentLotID() {
        return OrderID.ROUND_LOT_SIZE;
    }

    @Override
    protected PropID[] getAffectedProps() {
        // A display volume change reports no other properties as affected.
        return EMPTY_PROP;
    }

    @Override
    protected Logger getLog() {
        return mylog;
    }

    @Override
    protected boolean isActive() {
        return getPrivateOrder().getRefreshMethod() != null;
    }
}
