package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.AbstractVolPropertyW;
import se.fennevik.tradingclient.common.nodes.PropID;

abstract class QuoteVolumePropertyW extends AbstractVolPropertyW<EditableQuoteNode> {

    /*
     * Package private constructor
     */
    QuoteVolumePropertyW(PropID pid, Lookup lookup, EditableQuoteNode node) {
        super(pid, lookup, null, 0, node, false);
    }

    @Override
    public Long getMinimum() {

        long minTrade = getNode().getMinTradeVolume();
        // A set minimum trade volume is the floor, e.g. 100 gives a minimum of 100. Zero or less
        // counts as unset, and the floor is then 1.
        if (minTrade > 0) {

            return Long.valueOf(minTrade);
        }
        // Minimum trade volume not yet set so the minimum is 1
        return 1L;
    }

    /*
     * No other properties are affected.
     */
    @Override
    protected PropID[] getAffectedProps() {
        return EMPTY_PROP;
    }

    /*
     * The amount of Round lot in any volume to buy/sell have to adjust to the current round lot, so
     * we overrides the getNextValue to make the volumes snap to the lot size.
     */
    @Override
    protected Long getNextValue() {

        // A null from the base class is returned unchanged instead of being snapped to the lot.
        Long value = super.getNextValue();
        if (value == null) {

            return null;
        }
        return TCUtilities.snapToLot(node, value);
    }

    /*
     * The amount of Round lot in any volume to buy/sell have to adjust to the current round lot, so
     * we overrides the getPreviousValue to make the volumes snap to the lot size.
     */
    @Override
    protected Long getPreviousValue() {

        // A null from the base class is returned unchanged instead of being snapped to the lot.
        Long value = super.getPreviousValue();
        if (value == null) {

            return null;
        }
        return TCUtilities.snapToLot(node, value);
    }

    @Override
    protected QuoteID getCurrentLotID() {

        return QuoteID.ROUND_LOT_SIZE;
    }

    @Override
    protected Logger getLog() {
        // Logger named after the concrete subclass, fetched again on each call.
        return LoggerFactory.getLogger(getClass().getName());
    }

    /*
     * Volumes can always be altered, no matter state of Quote.
     */
    @Override
    protected boolean isActive() {

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreDefaultValue() {
        // The default volume is the default round lot size, and isDefaultValue checks against the
        // same constant.
        setValue(QuoteNode.DEFAULT_ROUND_LOT_SIZE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDefaultValue() {
        return getValue() == QuoteNode.DEFAULT_ROUND_LOT_SIZE;
    }
}
