/*
 * Read-only refresh method of the wrapped order, with its own display labels.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder.RefreshMethod;

public class RefreshMethodProperty extends OrderProperty<RefreshMethod>{


	public RefreshMethodProperty(Lookup lkl) {
		super(OrderID.REFRESH_METHOD, RefreshMethod.class, lkl);
	}

	@Override
	public RefreshMethod getValue() {
		return getWrap().getRefreshMethod();
	}
	/**
	 * Null shows as an empty string, and RANDOM and FIXED get their own labels. Every other
	 * method, INITIAL included, shows as None.
	 */
	@Override
	public String stringValue() {
		RefreshMethod rm = getValue();
		if (rm == null)
			return "";
		switch(rm){
		case RANDOM: return "Random";
		case FIXED: return "Fixed";
		default:return "None";
		}
	}
}
