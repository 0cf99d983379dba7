/*
 * Writable form of the party-id property: setValue hands the new ids to the trade side and fires a
 * node change with the values read before and after.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class PartyIDPropertyW extends PartyIDProperty {
    private final TCAbstractNode node;

    public PartyIDPropertyW(Lookup lookup, PropID id, TCAbstractNode node) {
        super(lookup, id);
        this.node = node;
    }

    @Override
    public void setValue(PartyIds partyIds) {
        PartyIds<PartyId.ShortCode> oldValue = getValue();
        // The old value is read before this call so listeners receive both the previous and the
        // stored party ids.
        getTradeSide().setPartyIds(partyIds);
        PartyIds<PartyId.ShortCode> newValue = getValue();
        node.fireProperty(id, oldValue, newValue);
    }
}
