/*
 * A Swing panel for entering a party id, made of a label, a text field for the short code and a
 * combo box of every PartyRoleQualifier value. setAction attaches a PartyIdDocumentHandler and a
 * PartyIdActionHandler, which pass text edits and qualifier changes on to one external Action.
 * setDefaultDocumentListener instead checks the text as an unsigned 64-bit number and colours the
 * field. getPartyId reads the current text and selected qualifier to build a PartyId for a given
 * role. The combo starts disabled, and only these listeners or the setEnabled methods turn it on.
 */
package se.fennevik.tradingclient.main.components.util.PartyId;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIdSource;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.marketmodel.PartyRoleQualifier;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * This component is used to create a partyId containing of a text input: integer value and a partyRoleQualifier: enum.
 */
public class PartyIdComponent extends javax.swing.JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Background colour given to the text field when its content fails the unsigned-number check.
     */
    public static final Color ERROR_COLOR = new Color(246, 133, 133);
    /**
     * Qualifier selected by the constructors that take no qualifier and by both setDefaultValues
     * methods.
     */
    private final PartyRoleQualifier defaultRoleQualifier = PartyRoleQualifier.NATURAL_PERSON;

    public PartyIdComponent() {
        initComponents();
        jComboPartyRoleQualifier.setOpaque(false);
        this.setOpaque(false);
        // The combo box stays disabled until a listener sees non-empty text, or until setEnabled
        // is called.
        jComboPartyRoleQualifier.setEnabled(false);
    }

    public PartyIdComponent(String labelName, String text, PartyRoleQualifier partyRoleQualifier) {
        this();
        setText(labelName, text, partyRoleQualifier);
    }

    public PartyIdComponent(String labelName, String text) {
        this();
        setText(labelName, text, defaultRoleQualifier);
    }

    public PartyIdComponent(String labelName) {
        this();
        setText(labelName, "", defaultRoleQualifier);
    }

    /**
     * The text "0" is skipped, so the field keeps what it had; for example, setText("0") on an
     * empty field leaves it empty. An IllegalStateException from the document, as when the text is
     * changed during a document listener notification, is dropped and the old text remains.
     */
    public void setText(String text) {
        try {
            if (!text.equals("0")) {
                jTextInput.setText(text);
            }
        } catch (IllegalStateException e) {

        }
    }

    public void setText(String inputText, PartyRoleQualifier partyRoleQualifier) {
        setText(inputText);
        // setSelectedItem fires the combo's action listeners, so once setAction has been called,
        // the action also gets a ROLE_QUALIFIER event here.
        jComboPartyRoleQualifier.setSelectedItem(partyRoleQualifier);
    }

    /**
     * The method is final because the constructors call it, so no subclass override can run before
     * the subclass has been set up.
     */
    public final void setText(String labelName, String text, PartyRoleQualifier partyRoleQualifier) {
        setText(text, partyRoleQualifier);
        jLabel.setText(labelName);
    }

    /**
     * Each call adds another pair of listeners and none are removed, so calling this twice sends
     * every edit to the actions twice.
     */
    public void setAction(final Action action) {
        jTextInput.getDocument().addDocumentListener(new PartyIdDocumentHandler(action, this));
        jComboPartyRoleQualifier.addActionListener(new PartyIdActionHandler(action, jComboPartyRoleQualifier));
    }

    /**
     * Clears the text and restores the default qualifier; the label is left as it is.
     */
    public void setDefaultValues() {
        setText("", defaultRoleQualifier);
    }

    public void setDefaultValues(String label) {
        setText(label, "", defaultRoleQualifier);
    }

    public JComboBox<PartyRoleQualifier> getjComboPartyRoleQualifier() {
        return jComboPartyRoleQualifier;
    }

    public JTextField getjTextInput() {
        return jTextInput;
    }

    /**
     * The combo's enabled state changes only in modify mode; otherwise it keeps its current state,
     * while the panel and the text field always follow b.
     */
    public void setEnabled(boolean b, boolean isModifyMode) {
        super.setEnabled(b);
        if (isModifyMode) {
            jComboPartyRoleQualifier.setEnabled(b);
        }
        jTextInput.setEnabled(b);
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        jComboPartyRoleQualifier.setEnabled(b);
        jTextInput.setEnabled(b);
    }

    public void setDefaultDocumentListener() {
        jTextInput.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                validateTextInput();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateTextInput();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateTextInput();
            }

            private void validateTextInput() {
                // The combo ends up enabled only when the text is non-empty and parses as a
                // number.
                boolean enablePartyRoleQualifier = false;
                try {
                    String text = jTextInput.getText();
                    if (!text.isEmpty()) {

                        // This accepts values from 0 to 18446744073709551615; for example "123"
                        // passes, but "-1" or "12a" throws a NumberFormatException, which the
                        // IllegalArgumentException catch handles.
                        Long.parseUnsignedLong(text);
                        enablePartyRoleQualifier = true;
                    }
                    // Empty text also counts as valid: the background is white, but the combo
                    // stays disabled.
                    jTextInput.setBackground(Color.WHITE);
                } catch (IllegalArgumentException e) {

                    jTextInput.setBackground(ERROR_COLOR);
                    TCUtilities.showTmpErrorStatusMsg("Illegal PartyID; Short code must be an unsigned 64-bit integer", 5);
                }

                // This runs on both paths, so invalid text disables the combo as well.
                jComboPartyRoleQualifier.setEnabled(enablePartyRoleQualifier);
            }
        });
    }

    /**
     * Returns the partyId parsed from the current content and the input role. Might return null.
     */
    public PartyId getPartyId(PartyRole role) {
        // Empty text returns null without calling the builder; the text is not checked here, so
        // validation is left to PartyIds.
        String text = jTextInput.getText();
        if (!text.isEmpty()) {
            try {
                // Builds a one-element short-code list for the role, the selected qualifier and
                // the text, and returns its only entry; if the builder throws
                // IllegalArgumentException, the method falls through to null.
                return PartyIds.shortCodes()
                        .add(role, (PartyRoleQualifier) jComboPartyRoleQualifier.getSelectedItem(), text, PartyIdSource.SHORT_CODE_IDENTIFIER)
                        .build()
                        .get(0);
            } catch (IllegalArgumentException e) {
                // ignoring with intent
            }
        }

        return null;
    }

    // Variables declaration - do not modify                     
    private javax.swing.JComboBox<se.fennevik.marketmodel.PartyRoleQualifier> jComboPartyRoleQualifier;
    private javax.swing.JLabel jLabel;
    private javax.swing.JTextField jTextInput;
    
    /**
     * Creates the three widgets, fills the combo with every PartyRoleQualifier value, loads the
     * starting text and label from the resource bundle, and lays out a single row.
     */
    private void initComponents() {

        jTextInput = new javax.swing.JTextField();
        jLabel = new javax.swing.JLabel();
        jComboPartyRoleQualifier = new javax.swing.JComboBox<>(PartyRoleQualifier.values());

        // The no-argument constructor keeps this bundle text; the other constructors replace it
        // through setText unless their text is "0".
        jTextInput.setText(org.openide.util.NbBundle.getMessage(PartyIdComponent.class, "PartyIdComponent.jTextInput.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel, org.openide.util.NbBundle.getMessage(PartyIdComponent.class, "PartyIdComponent.jLabel.text")); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The stretching leading gap pushes the row to the right edge; the text field is fixed at
        // 70 pixels wide, the combo at 140, and a 4-pixel gap follows.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextInput, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboPartyRoleQualifier, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(4, 4, 4))
        );
        // All three widgets share one baseline-aligned row.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel)
                        .addComponent(jTextInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jComboPartyRoleQualifier, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }

}
