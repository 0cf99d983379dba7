/*
 * Writable traded-volume property built on AbstractVolPropertyW. It reads and writes the volume on
 * the PrivateTrade in the lookup. Spinner steps are snapped to the instrument's round lot. No
 * other properties are marked as affected by a volume change.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.AbstractVolPropertyW;
import se.fennevik.tradingclient.common.nodes.PropID;

public class TradedVolumePropertyW extends AbstractVolPropertyW<TradeNode> {

	private static final Logger mylog = LoggerFactory.getLogger(TradedVolumePropertyW.class.getName());
	
	TradedVolumePropertyW(Lookup lkl, TradeNode n) {
		super(TradeID.VOLUME, lkl, null, 0, n, false);
	}

	@Override
	protected Long getNextValue() {
		// A null from the base step means there is no further value, and it is passed on unchanged
		// instead of being snapped.
		Long value = super.getNextValue();
		if (value == null) {
			return null;
		} else {
			// The stepped value is aligned to the lot size through the node, so a step cannot
			// leave a volume between lots.
			return TCUtilities.snapToLot(node, value);
		}
	}

	@Override
	protected Long getPreviousValue() {
		Long value = super.getPreviousValue();
		if (value == null) {
			return null;
		} else {
			return TCUtilities.snapToLot(node, value);
		}
	}

    @Override
    public Long getMinimum() {
        // Lowest allowed volume is 1, so zero and negative volumes are below the range.
        return 1L;
    }

	@Override
	public Long getValue() {
		return getLookup().lookup(PrivateTrade.class).getVolume();
	}

	@Override
	protected PropID[] getAffectedProps() {
		// A volume change here marks no other property as affected.
		return EMPTY_PROP;
	}

	@Override
	protected TradeID getCurrentLotID() {
		// Names the property that supplies the lot size used when stepping.
		return TradeID.ROUND_LOT_SIZE;
	}

	@Override
	protected Logger getLog() {
		return mylog;
	}

	@Override
	protected boolean isActive() {
		return true;
	}

	@Override
	protected void setVol(Long newValue) {
		getLookup().lookup(PrivateTrade.class).setVolume(newValue);
	}
}
