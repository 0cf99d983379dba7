/*
 * Forwards every change in a PartyIdComponent's text field to a supplied Action, as an event with
 * the ID ordinal and the current text, and then enables the qualifier combo exactly when the text
 * is non-empty.
 */
package se.fennevik.tradingclient.main.components.util.PartyId;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.fennevik.tradingclient.common.util.PartyIdEventType;

public class PartyIdDocumentHandler implements DocumentListener  {

    private Action action;
    private PartyIdComponent component;

    public PartyIdDocumentHandler(Action action, PartyIdComponent component) {
        this.action = action;
        this.component = component;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        performAction();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        performAction();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        performAction();
    }
    
    /**
     * The action is called before the combo is updated; any non-empty text enables the combo,
     * since no numeric check is made here.
     */
    private void performAction() {
        action.actionPerformed(new ActionEvent(component.getjTextInput(), PartyIdEventType.ID.ordinal(), component.getjTextInput().getText()));
        boolean isNotEmpty = component.getjTextInput().getText().length() > 0;
        component.getjComboPartyRoleQualifier().setEnabled(isNotEmpty);
    }


    
}
