/*
 * Hooks the end of window-system loading to log in automatically. Once the UI is ready, it reads
 * the channel preference autologin.all, which is false when unset. Only if it is true does it
 * request login on the private channel and then on the public channel.
 */
package se.fennevik.tradingclient.main.extra.windowsystemlisteners;

import org.openide.windows.WindowManager;
import org.openide.windows.WindowSystemEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PublicChannel;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

public class AutoLoginListener extends WindowSystemAdapter {

    protected final Logger log = LoggerFactory.getLogger(AutoLoginListener.class.getName());

    @Override
    public void afterLoad(WindowSystemEvent wse) {
        // Deferring to invokeWhenUIReady keeps the login requests from starting before the main
        // window is ready.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

            @Override
            public void run() {
                boolean useAutoLogin = SettingsUtil.getChannelPref().getBoolean("autologin.all", false);
                if (useAutoLogin) {
                   final PrivateChannel privChannel = TCUtilities.getPrivateChannel();
                   privChannel.requestLogin();

                   final PublicChannel pubChannel = TCUtilities.getPublicChannel();
                   pubChannel.requestLogin();
                }
            }
        });
    }
}
