package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.SecurityIdSource;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * Isin property. NB: This is not a regular IsinProperty, it is derived
 * from info from InstrumentWrap.
 */
public class IsinIDPropertyW extends LookupProperty<String> {

    final TradeNode node;//FIXME: I'm not sure this is good.. I dont get why the Lookup cant update local vars

    /**
     * Create a IsinProperty for {@code TradeNode}.
     *
     * @param lkl from which to pick up the {@code InstrumentWrap}.
     * @param node not really needed (can be derived from lkl) but needed at the moment for easy
     * Refresh of node for property-change
     */
    public IsinIDPropertyW(Lookup lkl, TradeNode node) {
        super(TradeID.ISIN, String.class, lkl);
        this.node = node;
    }

    @Override
    public String getValue() {
        // The ISIN is not stored on the trade. It is read from the instrument of the node's
        // current orderbook on every call, so it follows orderbook changes.
        String instrumentId = node.getOrderbookID();
        InstrumentWrap iw = TCUtilities.getInstrument(instrumentId);
        if (iw != null) {
            if (iw.getAltIds().containsKey(SecurityIdSource.ISIN)) {
                return iw.getAltIds().get(SecurityIdSource.ISIN);
            }
        }
        // Empty string when the instrument is unknown or has no ISIN alternative id.
        return "";
    }
}
