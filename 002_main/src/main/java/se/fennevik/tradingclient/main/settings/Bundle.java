/*
 * Holds a static accessor that returns the localized LayoutToolbarComboAction text from this
 * package's bundle.
 */
package se.fennevik.tradingclient.main.settings;

import org.openide.util.NbBundle;

class Bundle {

    static String LayoutToolbarComboAction() {
        return NbBundle.getMessage(Bundle.class,
                "LayoutToolbarComboAction");
    }
    
    private Bundle() {
        // Do not instantiate
    }
}
