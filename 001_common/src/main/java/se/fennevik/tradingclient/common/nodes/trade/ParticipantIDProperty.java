/*
 * Reads the participant id from the TradeSide found in the given Lookup on each getValue call; the
 * caller supplies the PropID, so one class can back several columns.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade.TradeSide;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class ParticipantIDProperty extends LookupProperty<String> {

	ParticipantIDProperty(Lookup lkl, PropID id) {
		super(id, String.class, lkl);
	}

	@Override
	public String getValue() {
		String participantId = getLookup().lookup(TradeSide.class).getParticipantId();
		return participantId;
	}
}
