/*
 * Swing action that ties a toggle widget to a node's Boolean validation support property in both
 * directions. Clicking the widget writes the selection into the property. Property change events
 * from the node copy the property value back into SELECTED_KEY, so the widget follows changes made
 * elsewhere.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

public class QuoteValidationSupportAction extends AbstractAction implements PropertyChangeListener {
    private static final Logger log =
            LoggerFactory.getLogger(QuoteValidationSupportAction.class.getName());

    private final TCAbstractProperty<Boolean> prop;

    public QuoteValidationSupportAction(TCAbstractNode node, PropID propId) {
        // The property found under the given ID is assumed to hold a Boolean; nothing here checks
        // that.
        prop = (TCAbstractProperty<Boolean>) node.getProperty(propId);

        putValue(NAME, NbBundle.getMessage(QuoteValidationSupportAction.class,
                "QuoteValidationSupportAction.name.text"));
        putValue(SHORT_DESCRIPTION, prop.getShortDescription());
        putValue(SELECTED_KEY, prop.getValue());

        // The node keeps a reference to this action from here on, which keeps SELECTED_KEY in step
        // for the action's lifetime.
        node.addPropertyChangeListener(this);
    }

    private void setSelected(Boolean value) {
        prop.setValue(value);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (prop.getID().is(event)) {
            putValue(SELECTED_KEY, prop.getValue());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof ItemSelectable) {
            ItemSelectable itemSelectable = (ItemSelectable) e.getSource();
            // A null array means nothing is selected, which for a toggle button means unchecked,
            // so null maps to FALSE and anything else to TRUE.
            Object[] seleceted = itemSelectable.getSelectedObjects();
            if (seleceted != null) {
                setSelected(Boolean.TRUE);
            } else {
                setSelected(Boolean.FALSE);
            }
        } else {
            log.warn("Select QuoteValidationSupport Action triggered by non supported widget {}",
                    e.getSource());
        }
    }
}
