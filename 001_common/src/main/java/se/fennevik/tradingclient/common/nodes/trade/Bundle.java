/*
 * Resolves the localized TradeNodeShortDesc text from this package's bundle, filling in four
 * arguments.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.NbBundle;

class Bundle {
    static String TradeNodeShortDesc(Object arg0, Object arg1, Object arg2, Object arg3) {
        return NbBundle.getMessage(Bundle.class, "TradeNodeShortDesc", arg0, arg1, arg2, arg3);
    }

    private Bundle() {
    }
}
