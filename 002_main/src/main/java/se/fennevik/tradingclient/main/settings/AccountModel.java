/*
 * Singleton list model of account names kept in the account preferences node. It pulls the account
 * string out of private orders, trades and quotes, and saves the list on demand.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;

public class AccountModel extends StringStorageModel {
	private static AccountModel myInstance = null;
	
	/**
	 * Lazily creates the single instance; synchronizing on the class keeps two concurrent first
	 * calls from creating two instances.
	 */
	public static synchronized AccountModel getInstance() {
		if (myInstance == null) {
			myInstance = new AccountModel();
	    }
		return myInstance;
	}
	
	private AccountModel() {
		super("AccountModel");
	}
	
	@Override
	String exctractString(MarketModelWrap object) {
		try {
			if (object instanceof PrivateOrderWrap) {
				PrivateOrderWrap order = (PrivateOrderWrap)object;
				return order.getAccount();
			}
			if (object instanceof PrivateTradeWrap) {
				PrivateTradeWrap trade = (PrivateTradeWrap)object;
				// For a trade, the account comes from the side opposite to the trade's counter
				// side.
				return trade.getSide(trade.getCounterSide().opposite()).getAccount();
			}
			if (object instanceof PrivateQuoteWrap) {
				PrivateQuoteWrap quote = (PrivateQuoteWrap)object;
				return quote.getAccount();
			}
			return null;
		} catch (Exception e) {
			getLog().info("Failed to extract account from succesful order/trade request", e);
			return null;
		}
	}

	@Override
	Logger getLog() {
		// A logger is looked up on each call and named after the runtime class.
		return LoggerFactory.getLogger(getClass().getName());
	}

	@Override
	Preferences getPrefNode() {
		return SettingsUtil.getAccountPref();
	}
	
	public static Preferences getAccountPref() {
		return SettingsUtil.getAccountPref();
	}

	public static synchronized void saveAccounts() throws BackingStoreException {
		// store runs first so that the flush writes the current list to the backing store.
		getInstance().store();
		getAccountPref().flush();
	}
}
