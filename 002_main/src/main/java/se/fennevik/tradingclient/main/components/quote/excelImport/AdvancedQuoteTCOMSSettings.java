/*
 * Settings object that adds a quote-validation on/off flag to the shared advanced settings; the
 * quote settings panel fills it from its checkbox.
 */
package se.fennevik.tradingclient.main.components.quote.excelImport;

import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;

public class AdvancedQuoteTCOMSSettings extends AdvancedTCOMSSettingsDTO {

    private boolean quoteValidation;

    public boolean getIsQuoteValidationEnabled() {
        return quoteValidation;
    }

    public void setQuoteValidationEnabled(boolean quoteValidationEnabled) {
        this.quoteValidation = quoteValidationEnabled;
    }
}
