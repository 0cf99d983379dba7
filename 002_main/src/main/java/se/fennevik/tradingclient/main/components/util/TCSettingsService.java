/*
 * Exposes the client's stored preference nodes through the SettingsService interface by forwarding
 * every getter to the matching static getter on SettingsUtil. It keeps no state of its own, so
 * each call returns whatever Preferences node SettingsUtil hands back at that moment.
 */
package se.fennevik.tradingclient.main.components.util;

import java.util.prefs.Preferences;

import se.fennevik.tradingclient.common.util.SettingsService;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * TCSettingsService implements the SettingsService interface and provides access
 * to the saved settings for order panels etc to be used by other modules
 * 
 */
public class TCSettingsService implements SettingsService {

	@Override
	public Preferences getTraderGroupIDPref() {
		return SettingsUtil.getTraderGroupIDPref();
	}

	@Override
	public Preferences getSoundPref() {
		return SettingsUtil.getSoundPref();
	}

    /**
     * The default order and trade getters forward to SettingsUtil's plain getOrderPref and
     * getTradePref; the "Default" prefix appears only on this side.
     */
    @Override
    public Preferences getDefaultOrderPref() {
        return SettingsUtil.getOrderPref();
    }

    @Override
    public Preferences getDefaultTradePref() {
        return SettingsUtil.getTradePref();
    }

    public Preferences getDefaultQuotePref() {
        return SettingsUtil.getQuotePref();
    }

    @Override
    public Preferences getAccountPref() {
        return SettingsUtil.getAccountPref();
    }

    @Override
    public Preferences getConfirmPref() {
        return SettingsUtil.getConfirmPref();
    }

    @Override
    public Preferences getChannelPref() {
        return SettingsUtil.getChannelPref();
    }

    @Override
    public Preferences getHTTPServerPref() {
        return SettingsUtil.getHTTPServerPref();
    }
}
