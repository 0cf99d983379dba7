/*
 * Search text field that shows a localized hint and tooltip. When it loses focus with blank text,
 * or when reset is called, it shows the hint again in gray.
 */
package se.fennevik.tradingclient.main.components;

import java.awt.Color;
import java.awt.event.FocusEvent;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.main.components.order.TCEditBasic;

public class InstrumentListSearchInputField extends HintTextField {


    public InstrumentListSearchInputField() {
        super(NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.searchInstrumentField.hint.text"));
        final String toolTip = NbBundle.getMessage(TCEditBasic.class, "TCEditBasic.searchInstrumentField.tooltip.text");
        setToolTipText(toolTip);
    }

    public String getHint() {
        return hint;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Trimmed text that is not blank is left as typed.
        updateText(getText().trim());
    }

    private void updateText(String text) {
        if (text == null || text.isEmpty()) {
            super.setForeground(Color.GRAY);
            super.setText(hint);
        }
    }

    public void reset() {
        // Passing null always takes the blank branch, so the hint is restored.
        updateText(null);
    }
}
