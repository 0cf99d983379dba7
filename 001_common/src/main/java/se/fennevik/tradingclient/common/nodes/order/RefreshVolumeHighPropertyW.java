/*
 * Editable upper bound of the random refresh range, active only while the order refreshes
 * randomly. Stepping uses the refresh min increment as its lot, and a change also affects
 * REFRESH_VOLUME_LOW.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.PropID;

public class RefreshVolumeHighPropertyW extends IcebergVolPropertyW{

	private static final Logger myLog = LoggerFactory.getLogger(RefreshVolumeHighPropertyW.class.getName());

	public RefreshVolumeHighPropertyW(Lookup lkl, EditableOrderNode node) {
		super(OrderID.REFRESH_VOLUME_HIGH, lkl, OrderID.ORDER_VOLUME, -1, node);
	}

	@Override
	public Long getValue() {
		return getWrap().getRefreshVolumeHigh();
	}


	@Override
	protected PropID getCurrentLotID() {
		return OrderID.REFRESH_VOLUME_MIN_INCREMENT;
	}

	private static final OrderID[] AFFECTED_PROPS = {OrderID.REFRESH_VOLUME_LOW};

	@Override
	protected PropID[] getAffectedProps() {
		return AFFECTED_PROPS;
	}



	@Override
	protected Logger getLog() {
		return myLog;
	}

	/**
	 * Keeps low no greater than high: setting high to 300 while low is 500 stores low 300 and high
	 * 300, keeping the current min increment.
	 */
	@Override
	protected void setVol(Long newValue) {
		long minIncr = getPrivateOrder().getRefreshVolumeMinIncr();
		long low = getPrivateOrder().getRefreshVolumeLow();
		if(low > newValue)
			low = newValue;
		getPrivateOrder().setRefreshRandom(low,  newValue, minIncr);

	}

	@Override
	protected boolean isActive() {
		return isRandom();
	}




}
