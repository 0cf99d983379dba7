/*
 * Edits one party role's short-code entry inside a node's party-id property, driven either by a
 * text field holding the id or by a combo holding the role qualifier. Each event rebuilds the
 * whole PartyIds set: entries of other roles are copied unchanged, and this role's entry is
 * replaced by one built from the new id or qualifier. The ActionEvent id tells which of the two
 * edits it is. An IllegalArgumentException raised along the way turns a text-field source red and
 * shows its message as a temporary status message.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIdSource;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.marketmodel.PartyRoleQualifier;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.PartyIDProperty;
import se.fennevik.tradingclient.common.util.PartyIdEventType;

@SuppressWarnings("rawtypes")
public class PartyIDAction extends AbstractAction {

	private static final Logger log = LoggerFactory.getLogger(PartyIDAction.class.getName());
	private static final long serialVersionUID = 1L;
	/**
	 * The only role this action rewrites; entries with any other role pass through untouched.
	 */
	private final PartyRole partyRole;
	private TCAbstractNode node;
	private PropID prop;

	/**
	 * The qualifier is kept per action, starts as NATURAL_PERSON, and is applied to ids typed
	 * later. An id edit takes it from this role's existing entry first, the qualifier that the
	 * field's combo shows.
	 */
	private PartyRoleQualifier partyRoleQualifier = PartyRoleQualifier.NATURAL_PERSON;

	public PartyIDAction(TCAbstractNode node, PartyRole partyRole, PropID prop) {
		this.node = node;
		this.partyRole = partyRole;
		this.prop = prop;
		putValue(NAME, PartyIDProperty.partyIDToString(partyRole));
		putValue(SHORT_DESCRIPTION, "Set " + SheetName.PARTY_IDS + " " + getName());
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		
		if (e.getSource() instanceof JTextField) {
			JTextField currentPartyField = (JTextField) e.getSource();
			// The field is reset to white before trying, so a red mark from an earlier rejected
			// value clears once the input is accepted.
			currentPartyField.setBackground(Color.WHITE);
		}

		try {
			PartyIds<PartyId.ShortCode> oldPartyIds = (PartyIds) node.getPropertyValue(prop);
			PartyIds.ShortCodeBuilder newPartyIds = PartyIds.shortCodes();
			String updatedText = e.getActionCommand();
			// The event id is used as an ordinal into PartyIdEventType, so a sender must pass the
			// ordinal of ID or ROLE_QUALIFIER as the ActionEvent id.
			PartyIdEventType eventType = PartyIdEventType.values()[e.getID()];

			// If the role appears more than once, findAny takes one of them, and the next line
			// drops all of them from the rebuilt set.
			Optional<PartyId.ShortCode> myPartyId = oldPartyIds.stream().filter(this::myPartyIdRole).findAny();

			oldPartyIds.stream().filter(p -> !myPartyIdRole(p)).forEach(newPartyIds::add);

			switch (eventType) {
			case ID:
				log.trace("Updating textfield");
				myPartyId.ifPresent(p -> partyRoleQualifier = p.getRoleQualifier());

				// Empty text adds nothing, so clearing the field removes this role's entry and
				// leaves the other roles as they were.
				if (!updatedText.isEmpty()) {
					newPartyIds.add(partyRole, partyRoleQualifier, updatedText, PartyIdSource.SHORT_CODE_IDENTIFIER);
				}
				break;
			case ROLE_QUALIFIER:
				log.trace("Updating combobox");
				partyRoleQualifier = PartyRoleQualifier.valueOf(updatedText);
				// A qualifier change keeps the existing id, or adds an entry with an empty id when
				// the role had none.
				newPartyIds.add(partyRole, partyRoleQualifier, myPartyId.map(PartyId.ShortCode::getId).orElse(""), PartyIdSource.SHORT_CODE_IDENTIFIER);

				break;
			default:
				break;
			}

			node.setPropertyValue(prop, newPartyIds.build());
		} catch (IllegalArgumentException ex) {
			// From a non-text-field source the exception leaves the property unchanged and shows
			// no message.
			if (e.getSource() instanceof JTextField) {
				JTextField currentPartyField = (JTextField) e.getSource();
				currentPartyField.setBackground(new Color(246, 133, 133));
				TCUtilities.showTmpErrorStatusMsg(ex.getMessage() + "", 5);
			}
		}
	}

	private boolean myPartyIdRole(PartyId p) {
		// Roles are compared by identity.
		return p.getRole() == partyRole;
	}

	private String getName() {
		if (node instanceof EditableOrderNode) {
			return ((EditableOrderNode) node).getName();
		} else {
			// Quote and trade report nodes name themselves the same way.
			return node.getName();
		}
	}
}
