/*
 * Gives empty implementations of all four window-system callbacks, so listeners such as the layout
 * and auto-login ones override only the events they need.
 */
package se.fennevik.tradingclient.main.extra.windowsystemlisteners;

import org.openide.windows.WindowSystemEvent;
import org.openide.windows.WindowSystemListener;

public class WindowSystemAdapter implements WindowSystemListener{

    @Override
    public void beforeLoad(WindowSystemEvent wse) {
    }

    @Override
    public void afterLoad(WindowSystemEvent wse) {
    }

    @Override
    public void beforeSave(WindowSystemEvent wse) {
    }

    @Override
    public void afterSave(WindowSystemEvent wse) {
    }
}
