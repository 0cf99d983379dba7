/*
 * Edits the transparency flags of the trade node bound to this panel. The EGT checkbox works as a
 * master switch over an inner panel that holds a benchmark checkbox and three mutually exclusive
 * radio buttons for the trade price condition. Every user action writes straight to the node
 * through attachToTradeID. Turning EGT off disables the inner controls and resets four trade
 * properties to their defaults, but keeps the on-screen selections. Turning EGT back on replays
 * the kept selections into the node. The EGT checkbox itself is enabled only while the node
 * carries a usable orderbook ID.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;

/**
 *
 * Panel containing components needed for Trade Transparency Flags
 */
public class TCEditTransparencyFlags extends TCEditTradeComponent {

    /**
     * Shared by all instances and handed to the base class through getLog.
     */
    private final static Logger log = LoggerFactory.getLogger(TCEditTransparencyFlags.class);

    /**
     * Keeps at most one of the three price-condition radio buttons selected; clearSelection in
     * resetPanelComponents can leave none selected.
     */
    private ButtonGroup buttonGroup;
    /**
     * When selected, marks the trade as a benchmark trade through both SECONDARY_TRADE_TYPE and
     * TRADE_CONDITIONS.
     */
    private JCheckBox jCheckBENC;
    /**
     * Its selected state decides whether the inner panel's children are enabled and whether the
     * node values are kept or reset.
     */
    private JCheckBox jCheckEGT;
    /**
     * Holds the BENC checkbox and the three radio buttons; setPanelEnabled walks its children to
     * enable or disable them together.
     */
    private JPanel jPanel;
    /**
     * Each radio button writes one TradePriceCondition constant to the node when clicked.
     */
    private JRadioButton jRadioNPFT;
    private JRadioButton jRadioSDIV;
    private JRadioButton jRadioTNCP;

    /**
     * Creates new form TCEditTransparencyFlags
     */
    public TCEditTransparencyFlags() {
        // Must run before initCosmetics, which walks the children that initComponents adds; in the
        // other order there would be nothing to make non-opaque.
        initComponents();
        initCosmetics();
    }

    @Override
    protected Logger getLog() {
	return log;
    }

    @Override
    protected void bindInterfaceToNode() {
	// Precondition: the base class must have attached a node before it asks for binding.
	if (getNode() == null) {
            throw new IllegalStateException("newNode is null in bindInterfaceToNode this should not happen");
        }

        jCheckEGT.setText(NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jCheckEGT.text"));
        jCheckEGT.setToolTipText(NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jCheckEGT.toolTipText"));
        
        // Adds the node's ToggleEGT action to the checkbox; the action listener registered in
        // initComponents stays in place, so a click still re-runs setPanelEnabled.
        jCheckEGT.setAction(getNode().getAction("ToggleEGT"));

        // Only a non-null ID other than "-1" enables the EGT checkbox; for example, an ID of "-1"
        // passes false and disables it.
        String newOrderbookID = getNode().getOrderbookID();
        changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
    }

    @Override
    protected void refreshInterface() {
        // Clears the selections in the UI first, then pushes or clears the node values so they
        // match the cleared selections.
        resetPanelComponents();
        // Once the selections are cleared, setPanelEnabled writes the remaining defaults. With EGT
        // off it resets all four properties; with EGT on, no radio is selected and BENC is off, so
        // this gives REGULAR_TRADE and null conditions.
        attachToTradeID(TradeID.TRADE_PRICE_CONDITION, null);
        setPanelEnabled();
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
	// A change of trade type re-applies the enable and reset logic against the current EGT state.
	if (TradeID.TRADE_TYPE.is(event)) {
            setPanelEnabled();
        }
	// Orderbook accessibility is re-evaluated on every node property change, not only on orderbook
	// changes.
	String newOrderbookID = getNode().getOrderbookID();
        changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
    }

    /**
     * Enables the inner controls only while EGT is selected, then brings the node in line:
     * defaults when EGT is off, the remembered selections when EGT is on.
     */
    private void setPanelEnabled() {
	for (Component component : jPanel.getComponents()) {
            component.setEnabled(jCheckEGT.isSelected());
        }

        if (!jCheckEGT.isSelected()) {
            resetTradeIDPanelValues();
        } else {
            restoreSelectedValues();
        }
    }

    /**
     * doClick fires the radio's action listener, so the node gets back the price condition it lost
     * when EGT was switched off. A ButtonGroup holds at most one selection, so the loop stops at
     * the first one it finds. If no radio is selected, TRADE_PRICE_CONDITION keeps its current
     * value.
     */
    private void restoreSelectedValues() {
	Enumeration<AbstractButton> radioButtons = buttonGroup.getElements();
        while (radioButtons.hasMoreElements()) {
            AbstractButton radioButton = radioButtons.nextElement();
            if (radioButton.isSelected()) {
                radioButton.doClick();
                break;
            }
        }
        attachBENCStateToCheckbox();
    }

    /**
     * Every write from this panel to the node goes through here. With no node, the value is
     * dropped and only a warning is logged.
     */
    private void attachToTradeID(TradeID id, Object value) {
        TCAbstractNode node = getNode();
        if (node != null) {
            node.setPropertyValue(id, value);
        } else {
            getLog().warn("Failed to set value for property " + id + " no node");
        }
    }

    /**
     * Only the node is reset; the radio and BENC selections stay on screen, and
     * restoreSelectedValues relies on that to re-apply them when EGT is turned back on.
     */
    private void resetTradeIDPanelValues() {
        attachToTradeID(TradeID.TRADE_PRICE_CONDITION, null);
        attachToTradeID(TradeID.SECONDARY_TRADE_TYPE, PrivateTrade.SecondaryTradeType.REGULAR_TRADE);
        attachToTradeID(TradeID.TRADE_CONDITIONS, null);
        attachToTradeID(TradeID.TRADE_REG_PUBLICATION_REASON, null);
        log.debug("EGT should be turned off so proceeding with reseting set TradeIDs");
    }

    /**
     * Touches only the Swing controls; the node is updated separately by the caller.
     */
    private void resetPanelComponents() {
        buttonGroup.clearSelection();
        jCheckBENC.setSelected(false);
    }

    /**
     * A selected checkbox replaces TRADE_CONDITIONS with a new set holding only BENCHMARK_TRADE,
     * so any other conditions already on the node are overwritten. Deselecting it sets
     * REGULAR_TRADE and clears the conditions to null.
     */
    private void attachBENCStateToCheckbox() {
	if (jCheckBENC.isSelected()) {
            attachToTradeID(TradeID.SECONDARY_TRADE_TYPE, PrivateTrade.SecondaryTradeType.BENCHMARK_TRADE);
            Set<PrivateTrade.TradeCondition> conditions = new HashSet<PrivateTrade.TradeCondition>();
            conditions.add(PrivateTrade.TradeCondition.BENCHMARK_TRADE);
            attachToTradeID(TradeID.TRADE_CONDITIONS, conditions);
        } else {
            attachToTradeID(TradeID.SECONDARY_TRADE_TYPE, PrivateTrade.SecondaryTradeType.REGULAR_TRADE);
            attachToTradeID(TradeID.TRADE_CONDITIONS, null);
        }
    }

    /**
     * setPanelEnabled reads EGT's selection, not its enabled flag. Disabling EGT therefore greys
     * it out but leaves a selected EGT still applied to the node.
     */
    private void changeUserInputAccessibility(boolean enabled) {
	setPanelEnabled();
        jCheckEGT.setEnabled(enabled);
    }

    private void initCosmetics() {
        // Make the child components of both panels non-opaque
        final boolean opaque = false;
        setPanelOpaqueFlag(this, opaque);
        setPanelOpaqueFlag(jPanel, opaque);
    }

    /**
     * Children that are not JComponents cannot take an opacity flag; the failed cast is caught,
     * logged and skipped, so the remaining children are still processed.
     */
    private void setPanelOpaqueFlag(JPanel panel, boolean opaque) {
	for (Component component : panel.getComponents()) {
            try {
                JComponent comp = (JComponent) component;
                comp.setOpaque(opaque);
            } catch (ClassCastException e) {
                log.warn("Component {} could not be cast to JComponent. Will not apply opaque flag", e.getMessage());
            }
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Creates the controls, attaches each listener and places the radio buttons in the shared
        // group.
        buttonGroup = new ButtonGroup();
        jCheckEGT = new JCheckBox();
        jPanel = new JPanel();
        jCheckBENC = new JCheckBox();
        jRadioNPFT = new JRadioButton();
        jRadioTNCP = new JRadioButton();
        jRadioSDIV = new JRadioButton();

        Mnemonics.setLocalizedText(jCheckEGT, NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jCheckEGT.text")); // NOI18N
        jCheckEGT.setToolTipText(NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jCheckEGT.toolTipText")); // NOI18N
        jCheckEGT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckEGTActionPerformed(evt);
            }
        });

        // PAGE_AXIS stacks the BENC checkbox and the radio buttons vertically in the order they
        // are added.
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.PAGE_AXIS));

        Mnemonics.setLocalizedText(jCheckBENC, NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jCheckBENC.text")); // NOI18N
        jCheckBENC.setToolTipText(NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jCheckBENC.toolTipText")); // NOI18N
        jCheckBENC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBENCActionPerformed(evt);
            }
        });
        jPanel.add(jCheckBENC);

        // Joining the group is what makes the three price conditions mutually exclusive.
        buttonGroup.add(jRadioNPFT);
        Mnemonics.setLocalizedText(jRadioNPFT, NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jRadioNPFT.text")); // NOI18N
        jRadioNPFT.setToolTipText(NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jRadioNPFT.toolTipText")); // NOI18N
        jRadioNPFT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioNPFTActionPerformed(evt);
            }
        });
        jPanel.add(jRadioNPFT);

        buttonGroup.add(jRadioTNCP);
        Mnemonics.setLocalizedText(jRadioTNCP, NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jRadioTNCP.text")); // NOI18N
        jRadioTNCP.setToolTipText(NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jRadioTNCP.toolTipText")); // NOI18N
        jRadioTNCP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioTNCPActionPerformed(evt);
            }
        });
        jPanel.add(jRadioTNCP);

        buttonGroup.add(jRadioSDIV);
        Mnemonics.setLocalizedText(jRadioSDIV, NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jRadioSDIV.text")); // NOI18N
        jRadioSDIV.setToolTipText(NbBundle.getMessage(TCEditTransparencyFlags.class, "TCEditTransparencyFlags.jRadioSDIV.toolTipText")); // NOI18N
        jRadioSDIV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioSDIVActionPerformed(evt);
            }
        });
        jPanel.add(jRadioSDIV);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The inner panel starts 19 pixels in from the left so it sits indented under the EGT
        // checkbox; it has a preferred width of 60 and may grow without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckEGT)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(jPanel, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckEGT)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(17, 17, 17))
        );
    }

    /**
     * Each EGT toggle re-runs the enable logic, which also resets or restores the node values.
     */
    private void jCheckEGTActionPerformed(ActionEvent evt) {
        setPanelEnabled();
    }

    /**
     * Also reached through doClick in restoreSelectedValues, not only through user clicks.
     */
    private void jRadioNPFTActionPerformed(ActionEvent evt) {
        attachToTradeID(TradeID.TRADE_PRICE_CONDITION, PrivateTrade.TradePriceCondition.NON_PRICE_FORMING_TRADE);
    }

    private void jRadioTNCPActionPerformed(ActionEvent evt) {
        attachToTradeID(TradeID.TRADE_PRICE_CONDITION, PrivateTrade.TradePriceCondition.TRADE_NOT_CONTRIBUTING_TO_PRICE_DISCOVERY_PROCESS);
    }

    private void jRadioSDIVActionPerformed(ActionEvent evt) {
        attachToTradeID(TradeID.TRADE_PRICE_CONDITION, PrivateTrade.TradePriceCondition.SPECIAL_DIVIDEND_TRADE);
    }

    /**
     * Toggling BENC immediately rewrites both SECONDARY_TRADE_TYPE and TRADE_CONDITIONS on the
     * node.
     */
    private void jCheckBENCActionPerformed(ActionEvent evt) {
        attachBENCStateToCheckbox();
    }
    // </editor-fold>

}
