package se.fennevik.tradingclient.common.util;

/**
 *
 * Fired when changes occur to roles or ids
 *
 */
public enum PartyIdEventType {
	/**
	 * ROLE_QUALIFIER reports a change to roles, and ID reports a change to ids.
	 */
	ROLE_QUALIFIER,
	ID;


}
