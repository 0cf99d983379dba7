/*
 * Forwards selection changes of the role-qualifier combo box to a supplied Action, as an event
 * whose source is the combo, whose id is the ROLE_QUALIFIER ordinal and whose command is the text
 * of the selected item.
 */
package se.fennevik.tradingclient.main.components.util.PartyId;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComboBox;

import se.fennevik.marketmodel.PartyRoleQualifier;
import se.fennevik.tradingclient.common.util.PartyIdEventType;

public class PartyIdActionHandler implements ActionListener   {

    private final Action action;
    private final JComboBox<PartyRoleQualifier> jComboPartyRoleQualifier;
    
    public PartyIdActionHandler(Action action, JComboBox<PartyRoleQualifier> jComboPartyRoleQualifier) {
        this.action = action;
        this.jComboPartyRoleQualifier = jComboPartyRoleQualifier;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The event id carries the ROLE_QUALIFIER ordinal, so the receiving action can tell this
        // event apart from the ID events that PartyIdDocumentHandler sends for text edits.
        action.actionPerformed(new ActionEvent(jComboPartyRoleQualifier, PartyIdEventType.ROLE_QUALIFIER.ordinal(), jComboPartyRoleQualifier.getSelectedItem().toString()));
    }
    

    
}
