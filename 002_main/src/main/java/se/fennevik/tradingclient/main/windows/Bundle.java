/*
 * Gives the window classes of this package their localized titles and tooltips. Each accessor
 * looks up the key spelled like its own name in the package's resource bundle through msg().
 */
package se.fennevik.tradingclient.main.windows;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * CTL_ keys are window titles and HINT_ keys are the matching tooltips, one pair per top
     * component.
     */
    static String CTL_OrderListTopComponent() { return msg("CTL_OrderListTopComponent"); }
    static String HINT_OrderListTopComponent() { return msg("HINT_OrderListTopComponent"); }
    static String CTL_TradeListTopComponent() { return msg("CTL_TradeListTopComponent"); }
    static String HINT_TradeListTopComponent() { return msg("HINT_TradeListTopComponent"); }
    static String CTL_QuoteListTopComponent() { return msg("CTL_QuoteListTopComponent"); }
    static String HINT_QuoteListTopComponent() { return msg("HINT_QuoteListTopComponent"); }
    static String CTL_TradeReportListTopComponent() { return msg("CTL_TradeReportListTopComponent"); }
    static String HINT_TradeReportListTopComponent() { return msg("HINT_TradeReportListTopComponent"); }
    static String CTL_QuoteImportPanelTopComponent() { return msg("CTL_QuoteImportPanelTopComponent"); }
    static String HINT_QuoteImportPanelTopComponent() { return msg("HINT_QuoteImportPanelTopComponent"); }
    static String CTL_TradeImportTopComponent() { return msg("CTL_TradeImportTopComponent"); }
    static String HINT_TradeImportTopComponent() { return msg("HINT_TradeImportTopComponent"); }
    static String CTL_OrderImportTopComponent() { return msg("CTL_OrderImportTopComponent"); }
    static String HINT_OrderImportTopComponent() { return msg("HINT_OrderImportTopComponent"); }
    static String CTL_NewOrderPanelTopComponent() { return msg("CTL_NewOrderPanelTopComponent"); }
    static String HINT_NewOrderPanelTopComponent() { return msg("HINT_NewOrderPanelTopComponent"); }
    static String CTL_NewQuotePanelTopComponent() { return msg("CTL_NewQuotePanelTopComponent"); }
    static String HINT_NewQuotePanelTopComponent() { return msg("HINT_NewQuotePanelTopComponent"); }
    static String CTL_NewTradeReportTopComponent() { return msg("CTL_NewTradeReportTopComponent"); }
    static String HINT_NewTradeReportTopComponent() { return msg("HINT_NewTradeReportTopComponent"); }
    static String CTL_InstrumentEditorTopComponent() { return msg("CTL_InstrumentEditorTopComponent"); }
    static String HINT_InstrumentEditorTopComponent() { return msg("HINT_InstrumentEditorTopComponent"); }
    /**
     * The only key here without a HINT_ partner.
     */
    static String CTL_TableSoundSettings() { return msg("CTL_TableSoundSettings"); }

    private static String msg(String key) {
        // NbBundle resolves the key against the Bundle properties of this class's package. A
        // missing key throws a MissingResourceException at the call, not at startup.
        return NbBundle.getMessage(Bundle.class, key);
    }

    /**
     * All members are static, so no instance is needed.
     */
    private Bundle() {
        // Do not instantiate
    }
}
