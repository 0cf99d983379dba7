/*
 * Read-only property exposing the participant ID of the wrapped order under the
 * OWNER_PARTICIPANT_ID key.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class OwnerParticipantIDProperty extends OrderProperty<String>{

	public OwnerParticipantIDProperty(Lookup lkl) {
		super(OrderID.OWNER_PARTICIPANT_ID,String.class, lkl);
	}
	@Override
	public String getValue(){
		return getWrap().getParticipantId();
	}
}
