package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.Lot;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * Lot property with shade-ness. (The {@code unknown} is handled as
 * {@code neutral}.)
 */
public class LotProperty extends LookupProperty<Lot> {

    /**
     * LotProperty generic about what type of lookup, LotNeutral or
     * LotUnknown.
     *
     * @param l from which to pick up the {@code Lot}.
     * @param name whether the lot is neutral or unknown
     */
    LotProperty(Lookup l, TradeSideID name) {
        // TODO: decide whether the name parameter should be TradeIds or should be Lot or...
        super(name, Lot.class, l);
    }

    /**
     * The default LotProperty.
     *
     * @param l from which to pick up the {@code Lot}.
     */
    LotProperty(Lookup l) {
        // Defaults to LOT_NEUTRAL. The id only names the property, and the value is read the same
        // way for every id.
        this(l, TradeSideID.LOT_NEUTRAL);
    }

    @Override
    public Lot getValue() {
        // Needs a TradeSide in the lookup, and the lot is read from it on every call.
        return getLookup().lookup(PrivateTrade.TradeSide.class).getLot();
    }
}
