package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * The matchType indicates the method of matching.
 * <p>
 * Strictly speaking the matchType is not a property of this trade alone, but a
 * relation between two trades (the trades on each side).
 * <p>
 * Read out how the trade was matched. For editable version override in subclass.
 *
 * @see PrivateTrade.MatchType
 */
public class MatchTypeProperty extends LookupProperty<PrivateTrade.MatchType> {

    /**
     *
     * @param lkl from which to pick up the {@code PrivateTradeWrap}.
     */
    MatchTypeProperty(Lookup lkl) {
        super(TradeID.MATCH_TYPE, PrivateTrade.MatchType.class, lkl);
    }

    @Override
    public PrivateTrade.MatchType getValue() {
        // Read from the PrivateTradeWrap in the lookup on every call; nothing is cached here.
        return getLookup().lookup(PrivateTradeWrap.class).getMatchType();
    }

    @Override
    public String stringValue() {
        // Uses the enum's own toString, so a match type must be set on the wrap.
        return getValue().toString();
    }
}
