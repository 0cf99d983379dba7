/*
 * Switches the window system to the configured default layout, applied as the window manager role
 * just before windows load, then unregisters itself so it acts only once.
 */
package se.fennevik.tradingclient.main.extra.windowsystemlisteners;

import org.openide.windows.WindowManager;
import org.openide.windows.WindowSystemEvent;

import se.fennevik.tradingclient.main.settings.SettingsUtil;

public class DefaultLayoutBeforeLoadListener extends WindowSystemAdapter {

    @Override
    public void beforeLoad(WindowSystemEvent wse) {
        final String layoutName = SettingsUtil.getDefaultLayoutName();
        // A null name leaves the current role unchanged.
        if (layoutName != null) {
            WindowManager.getDefault().setRole(layoutName);
        }

        //No need to listen to this event anymore.
        WindowManager.getDefault().removeWindowSystemListener(this);
    }
}
