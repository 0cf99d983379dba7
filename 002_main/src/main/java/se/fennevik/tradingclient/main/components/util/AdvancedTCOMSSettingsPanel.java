/*
 * A Swing panel for advanced order settings. It lets the user pick order restriction flags, a time
 * in force with an expiry date used only for GOOD_TILL_DATE, an action for unmanaged orders and
 * three party IDs. The constructor builds the widgets and recolours them, then sets up the
 * time-in-force combo and the date spinner. Next it copies stored defaults from a temporary order
 * node onto the widgets and configures the party ID components. getAdvancedTCOMSSettingsData reads
 * the widgets each time it is called, so the returned DTO always reflects what is currently shown.
 * The combo listener keeps the expiry label and spinner enabled only while GOOD_TILL_DATE is
 * selected.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.UnmanagedOrderAction;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.ExpireTimePropertyW;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.TCComponent;
import se.fennevik.tradingclient.main.components.TCOMSSettingsPanel;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;

public class AdvancedTCOMSSettingsPanel extends TCOMSSettingsPanel {
    protected static final Logger log = LoggerFactory.getLogger(AdvancedTCOMSSettingsPanel.class.getName());

    private javax.swing.ButtonGroup buttonGroupAccountClient;
    private javax.swing.ButtonGroup buttonGroupActionOnConnectionLoss;
    private javax.swing.JCheckBox jCheckBoxIssuerHolding;
    private javax.swing.JCheckBox jCheckBoxPriceStabilization;
    private se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent jClientID;
    private javax.swing.JComboBox jComboBoxTimeInForce;
    private se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent jExecutionTrader;
    private se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent jInvestmentDecision;
    private javax.swing.JLabel jLabelExpires;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelActionOnConnectionLoss;
    private javax.swing.JPanel jPanelOrderAttributes;
    private javax.swing.JPanel jPanelTimeInForce;
    private javax.swing.JRadioButton jRadioButtonActionCancel;
    private javax.swing.JRadioButton jRadioButtonActionNone;
    private javax.swing.JSpinner jSpinnerTímeInForceDate;

    /**
     * The call order matters: every later step uses fields that initComponents creates.
     * initTIFComboAndSpinner selects SESSION through the combo, which runs the listener registered
     * in initComponents and sets the expiry widgets' enabled state. setDefaultValues only touches
     * the checkboxes and radio buttons, and initPartyId only configures the three party
     * components.
     */
    public AdvancedTCOMSSettingsPanel() {
        initComponents();
        setBackGroundColor();
        initTIFComboAndSpinner();
        setDefaultValues();
        initPartyId();
    }
    @Override
    public AdvancedTCOMSSettingsDTO getAdvancedTCOMSSettingsData(){
        AdvancedTCOMSSettingsDTO data = new AdvancedTCOMSSettingsDTO();
        //Order restrictions
        Set<OrderRestriction> restrictions = new HashSet<OrderRestriction>();
        // The restriction set holds zero, one or two entries and is never null. For example,
        // checking only issuer holding gives {ISSUER_HOLDING}, and an empty set is passed when
        // neither box is checked.
        if (jCheckBoxPriceStabilization.isSelected())
            restrictions.add(OrderRestriction.ISSUE_PRICE_STABILIZATION);
        if (jCheckBoxIssuerHolding.isSelected())
            restrictions.add(OrderRestriction.ISSUER_HOLDING);
        data.setRestrictions(restrictions);

        //TimeInForce
        data.setTimeInForce((PrivateOrder.TimeInForce)jComboBoxTimeInForce.getSelectedItem());
        // The expire time is set only for GOOD_TILL_DATE. For any other time in force the DTO
        // keeps whatever expire time it was constructed with. The spinner value is a day at
        // 23:59:59.000 (see createDate), so this passes the epoch millis of the end of the chosen
        // day.
        if ((jComboBoxTimeInForce.getSelectedItem()).equals(PrivateOrder.TimeInForce.GOOD_TILL_DATE)){
            data.setExpireTime(((Date) jSpinnerTímeInForceDate.getValue()).getTime());
        }
        // Starts from NONE, so the result is NONE unless the cancel radio button is selected, even
        // if neither button were selected.
        UnmanagedOrderAction action = UnmanagedOrderAction.NONE;
        if (jRadioButtonActionCancel.isSelected())
            action = UnmanagedOrderAction.CANCEL;
        data.setUnmanagedOrderAction(action);
        setPartyIDToData(data);

        return data;
    }
     /**
      * Asks each party component for its ID under its fixed role, in the order client, executing
      * trader, investment decision maker. Only non-null IDs reach the builder before the result is
      * stored on the DTO.
      */
     private void setPartyIDToData(AdvancedTCOMSSettingsDTO data) {
        PartyIds.ShortCodeBuilder builder = PartyIds.shortCodes(3);
        addPartyIdIfNonNull(builder, jClientID.getPartyId(PartyRole.CLIENT_ID));
        addPartyIdIfNonNull(builder, jExecutionTrader.getPartyId(PartyRole.EXECUTING_TRADER));
        addPartyIdIfNonNull(builder, jInvestmentDecision.getPartyId(PartyRole.INVESTMENT_DECISION_MAKER));
        data.setPartyIds(builder.build());
    }

    /**
     * A null ID is skipped, which leaves that role out of the built PartyIds instead of passing
     * null to the builder.
     */
    private void addPartyIdIfNonNull(PartyIds.ShortCodeBuilder builder, PartyId partyId) {
        if (partyId != null)
            builder.add(partyId);
    }

    /**
     * Creates all widgets, takes the texts from NbBundle keys and wires the listeners for the
     * price stabilization box and the time-in-force combo. It lays out four titled sub-panels that
     * GroupLayout stacks vertically: order attributes, time in force, connection-loss action and
     * party IDs.
     */
    private void initComponents() {

        buttonGroupAccountClient = new javax.swing.ButtonGroup();
        buttonGroupActionOnConnectionLoss = new javax.swing.ButtonGroup();
        jPanelOrderAttributes = new javax.swing.JPanel();
        jCheckBoxPriceStabilization = new javax.swing.JCheckBox();
        jCheckBoxIssuerHolding = new javax.swing.JCheckBox();
        jPanelTimeInForce = new javax.swing.JPanel();
        jComboBoxTimeInForce = new JComboBox<PrivateOrder.TimeInForce>();
        jSpinnerTímeInForceDate = new javax.swing.JSpinner();
        jLabelExpires = new javax.swing.JLabel();
        jPanelActionOnConnectionLoss = new javax.swing.JPanel();
        jRadioButtonActionNone = new javax.swing.JRadioButton();
        jRadioButtonActionCancel = new javax.swing.JRadioButton();
        jPanel1 = new javax.swing.JPanel();
        jClientID = new se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent();
        jExecutionTrader =  new se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent();
        jInvestmentDecision = new se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent();

        jPanelOrderAttributes.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.border.title"))); // NOI18N
        jPanelOrderAttributes.setName(""); // NOI18N

        jCheckBoxPriceStabilization.setText(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.jCheckBoxPriceStabilization.text")); // NOI18N
        jCheckBoxPriceStabilization.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxPriceStabilizationActionPerformed(evt);
            }
        });

        jCheckBoxIssuerHolding.setText(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.jCheckBoxIssuerHolding.text")); // NOI18N

        javax.swing.GroupLayout jPanelOrderAttributesLayout = new javax.swing.GroupLayout(jPanelOrderAttributes);
        jPanelOrderAttributes.setLayout(jPanelOrderAttributesLayout);
        jPanelOrderAttributesLayout.setHorizontalGroup(
            jPanelOrderAttributesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOrderAttributesLayout.createSequentialGroup()
                .addComponent(jCheckBoxIssuerHolding)
                .addGap(18, 18, 18)
                .addComponent(jCheckBoxPriceStabilization)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelOrderAttributesLayout.setVerticalGroup(
            jPanelOrderAttributesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOrderAttributesLayout.createSequentialGroup()
                .addGroup(jPanelOrderAttributesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxIssuerHolding)
                    .addComponent(jCheckBoxPriceStabilization))
                .addContainerGap(27, Short.MAX_VALUE))
        );

        jPanelTimeInForce.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.jPanelTimeInForce.border.title"))); // NOI18N


        jComboBoxTimeInForce.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTimeInForceActionPerformed(evt);
            }
        });

        jLabelExpires.setText(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.jLabelExpires.text")); // NOI18N
        // The expiry label starts disabled to match a non-GOOD_TILL_DATE selection. Later changes
        // are driven by jComboBoxTimeInForceActionPerformed.
        jLabelExpires.setEnabled(false);

        javax.swing.GroupLayout jPanelTimeInForceLayout = new javax.swing.GroupLayout(jPanelTimeInForce);
        jPanelTimeInForce.setLayout(jPanelTimeInForceLayout);
        jPanelTimeInForceLayout.setHorizontalGroup(
            jPanelTimeInForceLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTimeInForceLayout.createSequentialGroup()
                .addComponent(jComboBoxTimeInForce, javax.swing.GroupLayout.PREFERRED_SIZE, 113, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelExpires)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSpinnerTímeInForceDate, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanelTimeInForceLayout.setVerticalGroup(
            jPanelTimeInForceLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTimeInForceLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jComboBoxTimeInForce, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(jSpinnerTímeInForceDate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelExpires))
        );

        jPanelActionOnConnectionLoss.setBorder(javax.swing.BorderFactory.createTitledBorder("Test for connection loss")); // NOI18N

        // Both radio buttons share one ButtonGroup, so at most one can be selected.
        // setDefaultValues selects exactly one at start-up.
        buttonGroupActionOnConnectionLoss.add(jRadioButtonActionNone);
        jRadioButtonActionNone.setText(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.jRadioButtonActionNone.text")); // NOI18N


        buttonGroupActionOnConnectionLoss.add(jRadioButtonActionCancel);
        jRadioButtonActionCancel.setText(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.jRadioButtonActionCancel.text")); // NOI18N

        javax.swing.GroupLayout jPanelActionOnConnectionLossLayout = new javax.swing.GroupLayout(jPanelActionOnConnectionLoss);
        jPanelActionOnConnectionLoss.setLayout(jPanelActionOnConnectionLossLayout);
        jPanelActionOnConnectionLossLayout.setHorizontalGroup(
            jPanelActionOnConnectionLossLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelActionOnConnectionLossLayout.createSequentialGroup()
                .addComponent(jRadioButtonActionNone)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonActionCancel)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanelActionOnConnectionLossLayout.setVerticalGroup(
            jPanelActionOnConnectionLossLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelActionOnConnectionLossLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanelActionOnConnectionLossLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonActionNone)
                    .addComponent(jRadioButtonActionCancel)))
        );

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.jPanel1.border.title"))); // NOI18N
        // Three rows and a column count derived from the number of children, with 20 px horizontal
        // and 10 px vertical gaps. With three components added, each party component gets its own
        // row.
        jPanel1.setLayout(new java.awt.GridLayout(3, 0, 20,10));
        jPanel1.add(jClientID);

        jPanel1.add(jExecutionTrader);

        jPanel1.add(jInvestmentDecision);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Each sub-panel may grow to Short.MAX_VALUE, so all four stretch to the panel's full
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelOrderAttributes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelTimeInForce, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelActionOnConnectionLoss, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically the sub-panels keep their preferred heights, stacked top to bottom. Only the
        // gap between order attributes and time in force can grow, which absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelOrderAttributes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelTimeInForce, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelActionOnConnectionLoss, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanelOrderAttributes.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(AdvancedTCOMSSettingsPanel.class, "AdvancedTCOMSSettingsPanel.AccessibleContext.accessibleName")); // NOI18N
    }

    /**
     * Empty handler. The checkbox state is read only later, by getAdvancedTCOMSSettingsData.
     */
    private void jCheckBoxPriceStabilizationActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Enables the expiry label and date spinner for GOOD_TILL_DATE and disables both for every
     * other value. For example, switching from GOOD_TILL_DATE to SESSION greys them out, but the
     * spinner keeps its date.
     */
    private void jComboBoxTimeInForceActionPerformed(java.awt.event.ActionEvent evt) {
        boolean dateUse = jComboBoxTimeInForce.getModel().getSelectedItem().equals(PrivateOrder.TimeInForce.GOOD_TILL_DATE);
        jLabelExpires.setEnabled(dateUse);
        jSpinnerTímeInForceDate.setEnabled(dateUse);
    }

    /**
     * Applies TCComponent.DEFAULT_COLOR to the panel itself and then to each component in the list
     * TCUtil.getAllComponents returns for this panel.
     */
    private void setBackGroundColor() {
        this.setBackground(TCComponent.DEFAULT_COLOR);
        List<Component> components = TCUtil.getAllComponents(this,true);
        for(Component component : components) {
            component.setBackground(TCComponent.DEFAULT_COLOR);
        }
    }

    /**
     * Fills the combo through ListModelFactory and preselects SESSION. It then installs the
     * bounded date model and switches the spinner display to a day.month.year pattern.
     */
    private void initTIFComboAndSpinner(){
        ListModelFactory.setupTIFCombo(jComboBoxTimeInForce);
        jComboBoxTimeInForce.setSelectedItem(PrivateOrder.TimeInForce.SESSION);
        jSpinnerTímeInForceDate.setModel(new TCOMSSettingsDateSpinnerModel());
        JSpinner.DateEditor spinnerEditor = (JSpinner.DateEditor) jSpinnerTímeInForceDate.getEditor();
        // The editor hands out its own SimpleDateFormat instance, so applyPattern changes how the
        // spinner displays dates without building a new editor.
        SimpleDateFormat format = spinnerEditor.getFormat();   //Get the Format from the spinner editor!
        String pattern = "dd.MM.yyyy";
        //set the pattern on the format constant
        format.applyPattern(pattern);
        //apply the modified format to the spinner editor object
        spinnerEditor.getTextField().setValue(jSpinnerTímeInForceDate.getValue());  //forces an update to the textfield
        // With typing disabled, the date changes only through the spinner arrows, which step by
        // day within the model's start and end dates.
        spinnerEditor.getTextField().setEditable(false);
    }

    /**
     * Gives each party component its label text and then its default document listener. Both steps
     * run for all three components.
     */
    private void initPartyId() {
        jClientID.setDefaultValues("Client ID");
         jInvestmentDecision.setDefaultValues("Investment Decision");
         jExecutionTrader.setDefaultValues("Execution Trader");
         jClientID.setDefaultDocumentListener();
         jInvestmentDecision.setDefaultDocumentListener();
         jExecutionTrader.setDefaultDocumentListener();
    }

    /**
     * Creates a throwaway BUY order node with ID "-1" and lets DefaultsOptionsPanelController fill
     * in the stored defaults. Only its restrictions and unmanaged order action are then copied to
     * the widgets. The time-in-force default is not read here, so the combo stays on SESSION.
     */
    private void setDefaultValues(){
           EditableOrderNode en = EditableOrderNode.createInstance(Side.BUY,"-1");
            DefaultsOptionsPanelController.setDefaults(en);
            Set<OrderRestriction> restrictions =
                    (Set<OrderRestriction>) en.getProperty(OrderID.RESTRICTIONS).getValue();
            // A null restriction set leaves both checkboxes unselected. Checkboxes are only ever
            // set to true here, which is enough because the widgets are freshly created.
            if (restrictions != null) {
                if (restrictions.contains(OrderRestriction.ISSUER_HOLDING))
                    jCheckBoxIssuerHolding.setSelected(true);
                if (restrictions.contains(OrderRestriction.ISSUE_PRICE_STABILIZATION))
                    jCheckBoxPriceStabilization.setSelected(true);
            }
            // The unmanaged order action picks the radio button: CANCEL selects cancel, and any
            // other value or null selects none. After construction exactly one button is selected.
            UnmanagedOrderAction action = (UnmanagedOrderAction) en.getProperty(OrderID.UNMANAGED_ORDER_ACTION).getValue();
            if (action != null) {
                switch (action) {
                    case CANCEL:
                        jRadioButtonActionCancel.setSelected(true);
                        break;
                    default:
                        jRadioButtonActionNone.setSelected(true);
                }
            }
            else {
                jRadioButtonActionNone.setSelected(true);
            }

        }
    //Inner class representing default maxDate and minDate for the expires TIF options spinner
     private class TCOMSSettingsDateSpinnerModel extends javax.swing.SpinnerDateModel {

        /**
         * Yesterday's 23:59:59 is the lower bound, so today's end of day, set as the initial
         * value, lies inside the range. For example, at 10:15 the start is the previous day's
         * 23:59:59 and the value is today's 23:59:59. With the fallback of 7 days, the end is
         * 23:59:59 seven days ahead.
         */
        public TCOMSSettingsDateSpinnerModel() {

            setStart(createDate(-1));
            setEnd();
            setValue(createDate(0));
        }
        /**
         * Reads the maximum number of days ahead from the EXPIRE_TIME.maxDays key in
         * ExpireTimePropertyW's bundle. Any exception, such as a missing key or a non-integer
         * value, falls back to 7. For example, a value of "14" puts the end date 14 days ahead at
         * 23:59:59.
         */
        private void setEnd() {
            int days;
            try {
                days = Integer.valueOf(NbBundle.getMessage(ExpireTimePropertyW.class, "EXPIRE_TIME.maxDays"));
            } catch (Exception e) {
                log.warn("Failed to find/parse TIF.maxDays property from Bundle file. Will default to 7 days");
                days = 7;
            }

            super.setEnd(createDate(days));
        }

        /**
         * Takes the current time, moves it to 23:59:59.000 on the same day and then shifts it by
         * offset days. Calendar.add carries day overflow into the next month or year, and a
         * negative offset moves backwards.
         */
        private Date createDate(final int offset) {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DATE, offset);
            return cal.getTime();
        }
    }



}
