/*
 * Swing settings panel that lets the user turn quote validation on or off and enter an executing
 * trader and an investment decision maker, then packages those choices as an
 * AdvancedQuoteTCOMSSettings object. The constructor builds the widgets first, because the
 * colouring and party-field setup that follow act on components that exist only after
 * initComponents has run. Nothing is cached between reads: each call to
 * getAdvancedTCOMSSettingsData reads the checkbox and both party fields as they are at that
 * moment. The two party fields sit in one titled grid below the titled validation box.
 */
package se.fennevik.tradingclient.main.components.quote.excelImport;

import java.awt.Component;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.main.components.TCComponent;
import se.fennevik.tradingclient.main.components.TCOMSSettingsPanel;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;
import se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent;
import se.fennevik.tradingclient.main.components.util.TCUtil;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;

public class AdvancedTCOMSQuoteSettingsPanel extends TCOMSSettingsPanel {

    protected static final Logger log =
            LoggerFactory.getLogger(AdvancedTCOMSQuoteSettingsPanel.class.getName());
    // variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox jCheckBoxEnableValidation;
    private PartyIdComponent jExecutionTrader;
    private PartyIdComponent jInvestmentDecision;
    private JPanel jPanel1;
    // End of variables declaration//GEN-END:variables

    public AdvancedTCOMSQuoteSettingsPanel() {
        // Must come first: every later step in the constructor dereferences fields that
        // initComponents creates, and they are null until then.
        initComponents();
        // Runs once the components exist, so the walk over the panel's components reaches the
        // checkbox, the inner panels and the party-id fields.
        setBackGroundColor();
        // Creates a fresh editable quote node and passes it to
        // DefaultsOptionsPanelController.setDefaults; nothing from that node is read back by this
        // panel.
        setDefaultValues();
        // Gives the two party fields their labels and listeners; needs the instances created in
        // initComponents.
        initPartyId();
    }

    /**
     * Builds a new settings object on each call from the current widget state. Order restrictions
     * are always an empty set here, and the party ids hold zero, one or two entries depending on
     * which fields yield a non-null party id.
     */
    @Override
    public AdvancedTCOMSSettingsDTO getAdvancedTCOMSSettingsData() {

        AdvancedQuoteTCOMSSettings data = new AdvancedQuoteTCOMSSettings();

        Set<OrderRestriction> restrictions = EnumSet.noneOf(OrderRestriction.class);

        data.setRestrictions(restrictions);
        data.setQuoteValidationEnabled(jCheckBoxEnableValidation.isSelected());
        setPartyIDToData(data);
        return data;
    }

    private void initPartyId() {
        jInvestmentDecision.setDefaultValues("Investment Decision");
        jExecutionTrader.setDefaultValues("Execution Trader");
        jInvestmentDecision.setDefaultDocumentListener();
        jExecutionTrader.setDefaultDocumentListener();
    }

    /**
     * Adds the party ids in a fixed order, executing trader first and investment decision maker
     * second, and skips any field whose getPartyId returns null, so a blank field contributes
     * nothing to the built PartyIds.
     */
    private void setPartyIDToData(AdvancedTCOMSSettingsDTO data) {
        PartyIds.ShortCodeBuilder builder = PartyIds.shortCodes(2);
        addPartyIdIfNonNull(builder, jExecutionTrader.getPartyId(PartyRole.EXECUTING_TRADER));
        addPartyIdIfNonNull(
                builder, jInvestmentDecision.getPartyId(PartyRole.INVESTMENT_DECISION_MAKER));
        data.setPartyIds(builder.build());
    }

    private void addPartyIdIfNonNull(PartyIds.ShortCodeBuilder builder, PartyId partyId) {
        if (partyId != null) {
            builder.add(partyId);
        }
    }

    /**
     * Lays out a titled box holding the validation checkbox above a titled box holding the two
     * party fields; titles and the checkbox text come from the NetBeans resource bundle under the
     * keys shown.
     */
    private void initComponents() {

        javax.swing.ButtonGroup buttonGroup2 = new javax.swing.ButtonGroup();
        JPanel jPanelQuoteValidation = new JPanel();
        jCheckBoxEnableValidation = new JCheckBox();
        jPanel1 = new JPanel();
        jExecutionTrader = new PartyIdComponent();
        jInvestmentDecision = new PartyIdComponent();

        jPanelQuoteValidation.setBorder(javax.swing.BorderFactory.createTitledBorder(
                NbBundle.getMessage(
                        AdvancedTCOMSQuoteSettingsPanel.class,
                        "AdvancedTCOMSQuoteSettingsPanel.jPanelQuoteValidation.border.title")));

        jCheckBoxEnableValidation.setText(
                NbBundle.getMessage(
                        AdvancedTCOMSQuoteSettingsPanel.class,
                        "AdvancedTCOMSQuoteSettingsPanel.jCheckBoxEnableValidation.text"));

        javax.swing.GroupLayout jPanelQuoteValidationLayout =
                new javax.swing.GroupLayout(jPanelQuoteValidation);
        jPanelQuoteValidation.setLayout(jPanelQuoteValidationLayout);
        // The checkbox gets a fixed width of 207 and the trailing gap absorbs any extra horizontal
        // space.
        jPanelQuoteValidationLayout.setHorizontalGroup(
                jPanelQuoteValidationLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanelQuoteValidationLayout
                                        .createSequentialGroup()
                                        .addComponent(
                                                jCheckBoxEnableValidation,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                207,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE)));
        jPanelQuoteValidationLayout.setVerticalGroup(
                jPanelQuoteValidationLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jCheckBoxEnableValidation));

        jPanel1.setBorder(
                javax.swing.BorderFactory.createTitledBorder(
                        org.openide.util.NbBundle.getMessage(
                                AdvancedTCOMSQuoteSettingsPanel.class,
                                "AdvancedTCOMSQuoteSettingsPanel.jPanel1.border.title")));
        // Two rows with the column count derived from the two children, so there is one column and
        // the execution trader sits above the investment decision field, with 20 horizontal and 10
        // vertical gap.
        jPanel1.setLayout(new java.awt.GridLayout(2, 0, 20, 10));

        jPanel1.add(jExecutionTrader);

        jPanel1.add(jInvestmentDecision);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(
                                jPanelQuoteValidation,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addComponent(
                                jPanel1,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE));
        // Vertically the validation box keeps its preferred height while the party box stretches
        // to fill what is left, with container gaps above and below.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(
                                                jPanelQuoteValidation,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(
                                                jPanel1,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addContainerGap()));
    }

    private void setBackGroundColor() {
        this.setBackground(TCComponent.DEFAULT_COLOR);

        List<Component> components = TCUtil.getAllComponents(this, true);
        for (Component component : components) {
            component.setBackground(TCComponent.DEFAULT_COLOR);
        }
    }

    private void setDefaultValues() {
        EditableQuoteNode en = EditableQuoteNode.createNewEditableInstance();
        DefaultsOptionsPanelController.setDefaults(en);
    }
}
