/*
 * Editable order volume for an OrderNode that reads and writes the volume on the PrivateOrder in
 * the lookup, while stepping, range handling and events come from AbstractVolPropertyW. Results of
 * stepping up or down are snapped to the node's lot through TCUtilities.snapToLot. The volume is
 * always active and never goes below 1.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.AbstractVolPropertyW;
import se.fennevik.tradingclient.common.nodes.PropID;

public class OrderVolumePropertyW extends AbstractVolPropertyW<OrderNode> {

    OrderVolumePropertyW(Lookup lkl, OrderNode node){
        super(OrderID.ORDER_VOLUME, lkl, null, 0, node,false);
    }

    @Override
    public Long getValue() {
        return getLookup().lookup(PrivateOrder.class).getOrderVolume();
    }

    @Override
    public Long getMinimum() {return 1L;}

    @Override
    protected PropID [] getAffectedProps() {return EMPTY_PROP;}

    /**
     * A null from the base step is passed on unchanged; otherwise the stepped volume is snapped to
     * this node's lot.
     */
    @Override
    protected Long getNextValue() {
        Long value = super.getNextValue();
        if (value == null) {
            return null;
        }
        return TCUtilities.snapToLot(node, value);
    }

    @Override
    protected Long getPreviousValue() {
        Long value = super.getPreviousValue();
        if (value == null) {
            return null;
        }
        return TCUtilities.snapToLot(node, value);
    }

    /**
     * Names ROUND_LOT_SIZE as the lot property for this volume, unlike the refresh volumes, which
     * may use their min increment.
     */
    @Override
    protected OrderID getCurrentLotID() {
        return OrderID.ROUND_LOT_SIZE;
    }

    @Override
    protected Logger getLog() {
        return LoggerFactory.getLogger(getClass().getName());
    }

    @Override
    protected boolean isActive() {return true;}

    @Override
	protected void setVol(Long newValue) {		
		getLookup().lookup(PrivateOrder.class).setOrderVolume(newValue);
	}
    /**
     * Resets the volume to OrderNode.DEFAULT_ROUND_LOT_SIZE through setValue, and isDefaultValue
     * compares against the same constant.
     */
    @Override
    public void restoreDefaultValue() {
        setValue(OrderNode.DEFAULT_ROUND_LOT_SIZE);
    }
    @Override
    public boolean isDefaultValue() {
        return getValue() == OrderNode.DEFAULT_ROUND_LOT_SIZE;
    }
 }
