/*
 * Exposes the party IDs of the wrapped order. It renders them as one string by appending each
 * entry's toString in iteration order and trimming the result. The static helper turns a party
 * role into display text.
 */
package se.fennevik.tradingclient.common.nodes.order;

import java.util.Iterator;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;
import se.fennevik.tradingclient.common.util.EnumSplitter;

/**
 * Property holding the party IDs of the order.
 */
public class PartyIDProperty extends LookupWrapProperty<PartyIds, PrivateOrderWrap>{

	public PartyIDProperty(Lookup lookup) {
        super(OrderID.PARTY_IDS, PartyIds.class, PrivateOrderWrap.class, lookup);
	}

	@Override
	public PartyIds<PartyId.ShortCode > getValue() {
		return getWrap().getPartyIds();
	}

	@Override
	public String stringValue() {
		StringBuilder sb = new StringBuilder();
		PartyIds<PartyId.ShortCode> list = getValue();
		// Entries are joined with no separator, so any spacing between them comes from PartyId's
		// own toString. trim only removes whitespace at the two ends.
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
		    PartyId p = (PartyId) iterator.next();
		    sb.append(p);
		}
		return sb.toString().trim();

	}

	/**
	 * Turns a party role enum into its display text through EnumSplitter.
	 */
	public static String partyIDToString(PartyRole party)
	{
		return EnumSplitter.getSplitViewableValue(party);
	}
}
