/*
 * Builds an instrument-editing panel with a title bar, a centre edit form and a send panel at the
 * bottom. The title bar shows a bold centred title with a separator under it and a reset button on
 * the left. Reset clears the search field and instrument list of the centre form and disables its
 * inputs until an instrument is chosen. The node-binding hooks are empty. setNode hands only
 * EditableInstrumentNode instances to the superclass, while isMyNodeClass accepts any
 * InstrumentNode.
 */
package se.fennevik.tradingclient.main.components.instrument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.actions.Resetable;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.market.EditableInstrumentNode;
import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.main.components.TCNewPanel;

public class TCEditInstrumentPanel extends TCNewPanel<EditableInstrumentNode> implements Resetable {
    private final static Logger log =
        LoggerFactory.getLogger(TCEditInstrumentPanel.class.getName());

    /**
     * The title bar and the two form parts are created in initComponents. The constructor must run
     * it before any other member touches these fields.
     */
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel modeTitleLabel;
    private javax.swing.JButton resetButton;
    private se.fennevik.tradingclient.main.components.instrument.TCEditInstrumentBasic tCEditInstrumentBasic1;
    private se.fennevik.tradingclient.main.components.instrument.TCSendInstrumentPanelFL tCSendInstrumentPanelFL1;
    private javax.swing.JPanel titlePanel;


    public TCEditInstrumentPanel() {
        initComponents();
        // A one-pixel dark grey line on the top edge only, dividing the send panel from the edit
        // form above it.
        tCSendInstrumentPanelFL1.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY));
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tCEditInstrumentBasic1 = new se.fennevik.tradingclient.main.components.instrument.TCEditInstrumentBasic();
        titlePanel = new javax.swing.JPanel();
        modeTitleLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        resetButton = new javax.swing.JButton();
        tCSendInstrumentPanelFL1 = new se.fennevik.tradingclient.main.components.instrument.TCSendInstrumentPanelFL();

        setLayout(new java.awt.BorderLayout());
        // The edit form takes the CENTER slot, so it gets whatever space the title bar and send
        // panel leave over.
        add(tCEditInstrumentBasic1, BorderLayout.CENTER);

        titlePanel.setOpaque(false);
        // The 3-pixel vertical gap separates the title label from the separator placed under it.
        titlePanel.setLayout(new BorderLayout(0, 3));

        // Keeps the label's existing style bits and adds bold, and enlarges the font by 5 points.
        // For example, a 12-point plain font becomes 17-point bold.
        modeTitleLabel.setFont(modeTitleLabel.getFont().deriveFont(modeTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, modeTitleLabel.getFont().getSize()+5));
        modeTitleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The text comes from the resource bundle. Mnemonics.setLocalizedText also takes any
        // mnemonic marker out of that text.
        org.openide.awt.Mnemonics.setLocalizedText(modeTitleLabel, org.openide.util.NbBundle.getMessage(TCEditInstrumentPanel.class, "TCEditInstrumentPanel.modeTitleLabel.text")); // NOI18N
        modeTitleLabel.setAlignmentX(0.5F);
        titlePanel.add(modeTitleLabel, BorderLayout.CENTER);
        titlePanel.add(jSeparator1, BorderLayout.SOUTH);

        org.openide.awt.Mnemonics.setLocalizedText(resetButton, org.openide.util.NbBundle.getMessage(TCEditInstrumentPanel.class, "TCEditInstrumentPanel.resetButton.text")); // NOI18N
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });
        titlePanel.add(resetButton, BorderLayout.WEST);

        // PAGE_START and PAGE_END put the title bar above the edit form and the send panel below
        // it.
        add(titlePanel, BorderLayout.PAGE_START);
        add(tCSendInstrumentPanelFL1, BorderLayout.PAGE_END);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The reset button and any outside caller that uses the Resetable interface both end up in
     * reset().
     */
    private void resetButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetButtonActionPerformed
        reset();
    }//GEN-LAST:event_resetButtonActionPerformed
    

    public void reset() {
        // The search text is cleared before the list itself is reset.
        tCEditInstrumentBasic1.resetSearchInstrumentInput();
        tCEditInstrumentBasic1.resetInstrumentList();
        tCEditInstrumentBasic1.changeUserInputAccessibility(false); // Disable everything on EditPanel until an instrument has been selected
    }
    
    @Override
    protected boolean isMyNodeClass(TCAbstractNode node) {
        // Accepts any InstrumentNode, a wider test than the EditableInstrumentNode check in
        // setNode.
        return (Object) node instanceof InstrumentNode;
    }

    @Override
    protected Logger getLog() {
        return log;
    }


    @Override
    protected void bindInterfaceToNode() {
    }

    @Override
    protected void refreshInterface() {
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
    }
    
    @Override
    protected void setNode(TCAbstractNode node) {
        // Nodes of any other type are dropped without a message, so the panel keeps the node it
        // had before.
        if (node instanceof EditableInstrumentNode) {
            super.setNode(node);
        }
    }

    /**
     * Clears only the search field. Unlike reset(), it leaves the list selection and the input
     * enabled state as they are.
     */
    public void resetSearchInstrumentInput() {
        tCEditInstrumentBasic1.resetSearchInstrumentInput();
    }
}
