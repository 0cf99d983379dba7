/*
 * Swing action bound to one QuoteResponseLevel value: invoking it writes that level into the quote
 * property named by propId, and its selected flag mirrors whether the node's current level equals
 * it. Several instances, one per level, can share a node; each listens for changes to propId, so
 * after a write the instance matching the new level turns selected and the others clear.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;

public class SelectQuoteResponseLevelAction extends AbstractAction {

    private final EditableQuoteNode node;
    private final QuoteResponseLevel responseLevel;
    private final QuoteID propId;

    public SelectQuoteResponseLevelAction(EditableQuoteNode node, QuoteResponseLevel responseLevel, QuoteID propId) {
        this.node = node;
        this.responseLevel = responseLevel;
        this.propId = propId;
        putValue(NAME, responseLevel.toString());
        // The tooltip is taken from the node's descriptor for the same property this action
        // writes.
        putValue(SHORT_DESCRIPTION, node.getProperty(propId).getShortDescription());
        final QuoteResponseLevel nodeResponseLevel = getQuoteResponseLevel();
        // A null level on the node leaves every instance unselected.
        putValue(SELECTED_KEY, nodeResponseLevel == responseLevel);
        node.addPropertyChangeListener(new MyPropListener());
    }

    private QuoteResponseLevel getQuoteResponseLevel() {
        return node.getQuoteResponseLevel();
    }

    public void actionPerformed(ActionEvent e) {
        node.setPropertyValue(propId, responseLevel);
    }

    private class MyPropListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            // Only events for this property id refresh the flag; other property changes on the
            // node are ignored.
            if (propId.is(event)) {
                putValue(SELECTED_KEY, getQuoteResponseLevel() == responseLevel);
            }
        }
    }

}
