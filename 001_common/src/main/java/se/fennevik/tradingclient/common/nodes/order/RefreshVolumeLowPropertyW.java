/*
 * Editable low refresh volume. setVol dispatches on the node's current refresh method: RANDOM
 * rewrites the whole random range, while FIXED and INITIAL set only the low volume. The stepping
 * lot is the refresh min increment under RANDOM and the round lot size otherwise. A change also
 * affects REFRESH_VOLUME_HIGH.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateOrder.RefreshMethod;
import se.fennevik.tradingclient.common.nodes.PropID;

public class RefreshVolumeLowPropertyW extends IcebergVolPropertyW {

	private static final Logger logg = LoggerFactory.getLogger(RefreshVolumeLowPropertyW.class.getName());

	public RefreshVolumeLowPropertyW(Lookup lkl, EditableOrderNode node) {
		super(OrderID.REFRESH_VOLUME_LOW, lkl, OrderID.ORDER_VOLUME, -1, node);

	}

	@Override
	public Long getValue() {
		return getWrap().getRefreshVolumeLow();
	}

	@Override
	protected PropID getCurrentLotID() {
		if (node.getPropertyValue(OrderID.REFRESH_METHOD) == RefreshMethod.RANDOM)
			return OrderID.REFRESH_VOLUME_MIN_INCREMENT;
		return OrderID.ROUND_LOT_SIZE;
	}


	@Override
	protected void setVol(Long newValue) {
		RefreshMethod rm = (RefreshMethod) node.getPropertyValue(OrderID.REFRESH_METHOD);
		switch (rm) {
		case RANDOM:
			setVolRandom(newValue);
			break;
		case FIXED:
			setVolFixed(newValue);
			break;
		case INITIAL:
			setVolInitial(newValue);
			break;
		// Any other method leaves the order untouched.
		default:
			break;
		}
	}

	void setVolInitial(Long newValue) {
		getPrivateOrder().setRefreshVolumeLow(newValue);
	}

	void setVolFixed(Long newValue) {
		getPrivateOrder().setRefreshVolumeLow(newValue);
	}

	/**
	 * Raises high so it stays at least low: low 400 with high 200 stores 400 and 400, keeping the
	 * min increment. The current values are read from the node.
	 */
	void setVolRandom(Long newValue) {
		long minIncr = (Long) node.getPropertyValue(OrderID.REFRESH_VOLUME_MIN_INCREMENT);
		long high = (Long) node.getPropertyValue(OrderID.REFRESH_VOLUME_HIGH);
		if (high < newValue)
			high = newValue;
		getPrivateOrder().setRefreshRandom(newValue, high, minIncr);
	}


	private static final PropID[] AFFECTED_PROPS = {OrderID.REFRESH_VOLUME_HIGH};

	@Override
	protected PropID[] getAffectedProps() {
		return AFFECTED_PROPS;
	}

	@Override
	public void setValue(Long rvl) {
		super.setValue(rvl);
	}

	@Override
	protected Logger getLog() {
		return logg;
	}

	/**
	 * Only RANDOM and FIXED make the property active; a null method or INITIAL makes it inactive,
	 * even though setVol still handles INITIAL.
	 */
	@Override
	public boolean isActive() {
	    RefreshMethod rm = getPrivateOrder().getRefreshMethod();
	    if (rm == null)
	        return false;
	    switch (rm) {
        case RANDOM :
        case FIXED :
            return true;
        default :
            return false;
	    }
	}

}
