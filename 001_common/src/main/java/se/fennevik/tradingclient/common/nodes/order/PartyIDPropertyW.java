/*
 * Writable party ID property that replaces the party IDs on the PrivateOrder in the lookup. It
 * then fires a node change with the values read before and after.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class PartyIDPropertyW extends PartyIDProperty{

	private final TCAbstractNode node;
	public PartyIDPropertyW(Lookup lkl, TCAbstractNode node) {
		super(lkl);
		this.node = node;
	}

	@Override
	public void setValue(PartyIds t) {
		PartyIds<PartyId.ShortCode> oldValue = getValue();
		getPrivateOrder().setPartyIds(t);
		PartyIds<PartyId.ShortCode> newValue = getValue();
		node.fireProperty(id, oldValue, newValue);
	}
	
	/**
	 * Writes go to the PrivateOrder in the lookup, while reads go through the wrap used by the
	 * parent class.
	 */
	private PrivateOrder getPrivateOrder(){
		return getLookup().lookup(PrivateOrder.class);
	}
}
