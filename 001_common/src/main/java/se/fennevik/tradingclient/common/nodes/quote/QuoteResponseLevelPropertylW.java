/*
 * Presents an editable quote node's response level as a property that reads and writes the node
 * directly. Each write fires a change event on the node carrying the previous and new level.
 * restoreDefaultValue applies AcknowledgeAllQuotes through setValue, so a reset is announced too.
 * canWrite reports the property as not writable.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * Property for the Quote Response level of an {@link EditableQuoteNode}.
 */
public class QuoteResponseLevelPropertylW extends LookupProperty<QuoteResponseLevel> {

    private static final QuoteResponseLevel DEFAULT_LEVEL = QuoteResponseLevel.AcknowledgeAllQuotes;
    private final EditableQuoteNode node;

    public QuoteResponseLevelPropertylW(Lookup lookup, EditableQuoteNode node) {
        super(QuoteID.RESPONSE_LEVEL, QuoteResponseLevel.class, lookup);

        this.node = node;
    }

    @Override
    public QuoteResponseLevel getValue() {
        return node.getQuoteResponseLevel();
    }

    @Override
    public void setValue(QuoteResponseLevel level) {
        // The old level is read before the node changes so that the fired event can report both
        // values.
        QuoteResponseLevel oldValue = getValue();
        node.setQuoteResponseLevel(level);
        node.fireProperty(id, oldValue, level);
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public boolean supportsDefaultValue() {
        return true;
    }

    @Override
    public void restoreDefaultValue() {
        this.setValue(DEFAULT_LEVEL);
    }

    @Override
    public boolean isDefaultValue() {
        // The comparison starts from the constant, so a null level counts as not default instead
        // of failing.
        return DEFAULT_LEVEL.equals(getValue());
    }
}
