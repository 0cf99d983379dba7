/*
 * Writable variant of the validation support property. Writes go to the editable node, while reads
 * still come from the wrap in the lookup. False is the default value.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

public class QuoteValidationSupportPropertyW extends QuoteValidationSupportProperty {
    private final EditableQuoteNode node;

    QuoteValidationSupportPropertyW(Lookup lookup, EditableQuoteNode node) {
        super(lookup);
        this.node = node;
    }

    @Override
    public void setValue(Boolean validationSupport) {
        Boolean oldValue = getValue();
        node.setValidationSupport(validationSupport);
        // The value is read back after the write, so the event reports what the wrap now holds
        // rather than the requested value.
        Boolean newValue = getValue();
        node.fireProperty(id, oldValue, newValue);
    }

    @Override
    public boolean supportsDefaultValue() {
        return true;
    }

    @Override
    public void restoreDefaultValue() {
        setValue(Boolean.FALSE);
    }

    @Override
    public boolean isDefaultValue() {
        return Boolean.FALSE.equals(getValue());
    }
}
