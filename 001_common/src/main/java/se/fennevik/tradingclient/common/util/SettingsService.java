/*
 * Supplies the Preferences node for each settings area, such as sound, default orders, trades and
 * quotes, accounts, channels and the HTTP server.
 */
package se.fennevik.tradingclient.common.util;

import java.util.prefs.Preferences;

public interface SettingsService {
	Preferences getTraderGroupIDPref();
	Preferences getSoundPref();
	Preferences getDefaultOrderPref();
	Preferences getDefaultTradePref();
	Preferences getDefaultQuotePref();
	Preferences getAccountPref();
	Preferences getConfirmPref();
	Preferences getChannelPref();
	Preferences getHTTPServerPref();
}
