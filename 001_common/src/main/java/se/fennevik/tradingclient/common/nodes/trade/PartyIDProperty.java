/*
 * Read-only node property exposing the party ids of a trade side fetched from the Lookup. It is a
 * LookupWrapProperty keyed to PartyIds and PrivateTradeWrap. stringValue joins each party id's
 * text form, and a static helper gives a display label for a PartyRole. A writable subclass adds
 * setValue.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.util.EnumSplitter;

/**
 * PartyID is one of the TradeProperties. This is a read only property.
 */
public class PartyIDProperty extends LookupWrapProperty<PartyIds, PrivateTradeWrap> {

    public PartyIDProperty(Lookup lookup, PropID id) {
        super(id, PartyIds.class, PrivateTradeWrap.class, lookup);
    }

    @Override
    public PartyIds<PartyId.ShortCode> getValue() {
        return getTradeSide().getPartyIds();
    }

    public PrivateTrade.TradeSide getTradeSide() {
        return getLookup().lookup(PrivateTrade.TradeSide.class);
    }

    @Override
    public String stringValue() {
        StringBuilder sb = new StringBuilder();
        PartyIds<PartyId.ShortCode> list = getValue();
        // Party ids are appended back to back with no separator, each through its own toString.
        for (PartyId p : list) {
            sb.append(p);
        }

        return sb.toString().trim();
    }

    public static String partyIDToString(PartyRole party){
        // Display label for a role, as produced by EnumSplitter's viewable form.
        return EnumSplitter.getSplitViewableValue(party);
    }
}
