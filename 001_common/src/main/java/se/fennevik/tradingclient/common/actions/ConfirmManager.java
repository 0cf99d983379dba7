/*
 * Defines the contract for asking the user to confirm a kind of trading action and for turning
 * that confirmation on or off per kind. Each ConfirmKey ties a user-facing action to the request
 * type it produces and supplies a readable label. Several keys share one request type: for
 * example, ORDER_MODIFY, ORDER_ACTIVATE, ORDER_SUSPEND, INSTRUMENT_MODIFY and QUOTE_MODIFY all map
 * to MODIFY. A key therefore cannot be found from its type alone.
 */
package se.fennevik.tradingclient.common.actions;

import se.fennevik.cf.scs.RequestType;

public interface ConfirmManager {

	/**
	 * Called with the type of action. If it returns true then the action should be executed,
	 * otherwise it should not be executed.
	 */
	public boolean showDialog(ConfirmKey key);

	/**
	 * Enables or disables a confirm key. If disabled, no dialog will be shown to confirm the action
	 * @see #showDialog(se.fennevik.tradingclient.common.actions.ConfirmManager.ConfirmKey)
	 */
	public void setConfirmKey(ConfirmKey key, boolean b);

	public enum ConfirmKey {

		ORDER_NEW( RequestType.NEW ),
		ORDER_MODIFY( RequestType.MODIFY ),
		ORDER_DELETE( RequestType.DELETE ),
		TRADE_REPORT_ACCEPT( RequestType.ACCEPT ),
		TRADE_REPORT_REJECT( RequestType.REJECT ),
		TRADE_REPORT_DELETE( RequestType.DELETE ),
		TRADE_REPORT_NEW( RequestType.NEW ),
		ORDER_ACTIVATE( RequestType.MODIFY ),
		ORDER_SUSPEND( RequestType.MODIFY ),
		INSTRUMENT_MODIFY( RequestType.MODIFY ),
		QUOTE_DELETE( RequestType.DELETE ),
		QUOTE_NEW( RequestType.NEW ),
		QUOTE_MODIFY( RequestType.MODIFY ),
		QUOTE_ALL_DELETE( RequestType.DELETE );
		private RequestType type;

		private ConfirmKey( RequestType type ) {
			this.type = type;
		}

		public RequestType getType() {
			return type;
		}

		@Override
		public String toString() {
			// Every constant has a case here, so name() is reached only by a constant added
			// without one.
			switch( this ) {
				case ORDER_NEW:
					return "New Order";
				case ORDER_MODIFY:
					return "Modify Order";
				case ORDER_ACTIVATE:
					return "Activate Order";
				case ORDER_SUSPEND:
					return "Suspend Order";
				case ORDER_DELETE:
					return "Delete Order";
				case TRADE_REPORT_NEW:
					return "Report Trade";
				case TRADE_REPORT_ACCEPT:
					return "Accept Trade Report";
				case TRADE_REPORT_REJECT:
					return "Decline Trade Report";
				case TRADE_REPORT_DELETE:
					return "Delete Trade Report";
				case INSTRUMENT_MODIFY:
					return "Modify Instrument";
				case QUOTE_DELETE:
					return "Delete Quote";
				case QUOTE_NEW:
					return "New Quote";
				case QUOTE_MODIFY:
					return "Modify Quote";
				case QUOTE_ALL_DELETE:
					return "Delete All Quotes";
			}
			return name();
		}

		/**
		 * True for exactly the five ORDER_ keys. Trade report, instrument and quote keys return
		 * false.
		 */
		public boolean isOrder() {
			switch( this ) {
				case ORDER_NEW:
				case ORDER_MODIFY:
				case ORDER_ACTIVATE:
				case ORDER_SUSPEND:
				case ORDER_DELETE:
					return true;
			}
			return false;
		}
	}
}
