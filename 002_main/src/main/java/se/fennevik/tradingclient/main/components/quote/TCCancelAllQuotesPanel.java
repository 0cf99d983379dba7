/*
 * Builds a dialog panel where the user picks between cancelling every quote and cancelling only
 * the quotes of the orderbook held by the given EditableQuoteNode, and shows how many quotes and
 * instruments that choice would hit. The constructor creates the widgets, preselects a radio
 * button from the node's orderbook id and only then attaches listeners. Every listener funnels
 * into updateComponentsState, which recomputes the enabled states from the quote channel status
 * and the selection and rebuilds the status text from the data model. showDialog writes the chosen
 * QuoteCancelType onto the node only on OK, so callers read the node after a true return.
 */
package se.fennevik.tradingclient.main.components.quote;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.openide.DialogDescriptor;
import org.openide.util.NbBundle;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.scs.DataModel;
import se.fennevik.fix.messages.enumeration.QuoteCancelType;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.actions.QuoteActionManager;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.util.ExplorerManagerPanel;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;

/**
 * Used to cancel either all quotes or the quotes of one security - it displays the number of affected quotes and the affected
 * orderbooks.
 */
public class TCCancelAllQuotesPanel extends JPanel {

    /**
     * Created before initComponents and passed to the dialog as its only real option;
     * updateComponentsState toggles its enabled state, which is what gates a true result from
     * showDialog.
     */
    private final JButton okButton;
    /**
     * Supplies the orderbook id for the per-security choice on every refresh and receives the
     * selected cancel type when OK is pressed.
     */
    private final EditableQuoteNode node;
    private JLabel cancelStatus;
    private ExplorerManagerPanel explorerManagerPanel;
    private JRadioButton jRadioCancelAll;
    private JRadioButton jRadioCancelForSecurity;
    private TCEditQuoteBasic quoteEditBasic;

    /**
     * Panel-local choice; it is mapped to the message-level QuoteCancelType only in
     * toQuoteCancelType.
     */
    private static enum CancelType {

        CANCEL_ALL, CANCEL_FOR_SECURITY;
    }

    /**
     * The order matters: the radio buttons exist only after initComponents, and listeners are
     * attached last, so the initial selection does not run updateComponentsState before the root
     * context is set.
     */
    public TCCancelAllQuotesPanel(EditableQuoteNode node) {
        this.node = node;
        this.okButton = new JButton(NbBundle.getMessage(TCCancelAllQuotesPanel.class, "TCCancelAllQuotesPanel.cancelButton.text"));
        initComponents();

        // A node that already has an orderbook id opens in per-security mode; a null id opens in
        // cancel-all mode.
        setSelectedCancelType((node.getOrderbookID() != null) ? CancelType.CANCEL_FOR_SECURITY : CancelType.CANCEL_ALL);
        DefaultsOptionsPanelController.setDefaults(node);
        explorerManagerPanel.getExplorerManager().setRootContext(node);
        initListeners();
    }

    /**
     * Shows this panel in a dialog.
     * 
     * @return true if the OK-button was pressed, false for any other button
     */
    public boolean showDialog() {
        // The options are just okButton and CLOSED_OPTION, so closing the dialog any other way
        // yields a result that is not okButton.
        Object result = MessageUtil.show(MessageUtil.getDialogDescriptor(this, NbBundle.getMessage(TCCancelAllQuotesPanel.class,
                "TCCancelAllQuotesPanel.title.text"), new Object[] { okButton, DialogDescriptor.CLOSED_OPTION }));
        if (okButton.equals(result)) {
            CancelType cancelType = getSelectedCancelType();
            // Null when neither radio button is selected; the node is then left unchanged and
            // false is returned.
            if (cancelType != null) {
                node.setQuoteCancelType(toQuoteCancelType(cancelType));
                return true;
            }
        }
        return false;
    }

    /**
     * All four listeners end in updateComponentsState. The item listeners react only to SELECTED,
     * so the DESELECTED event from the other button in the group does not cause a second refresh.
     */
    private void initListeners() {
        // TCEditQuoteBasic forwards this registration to its instrument list, so picking another
        // instrument refreshes the counts and the OK state.
        quoteEditBasic.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateComponentsState();
                }
            }
        });

        jRadioCancelAll.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateComponentsState();
                }
            }
        });
        jRadioCancelForSecurity.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateComponentsState();
                }
            }
        });
        // Swing fires the ancestor property when the panel joins or leaves a container hierarchy;
        // a non-null new value means it was just added, for example when the dialog opens. That is
        // the first point the state is computed, and focus then goes to whichever radio button is
        // selected.
        explorerManagerPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if ("ancestor".equals(e.getPropertyName()) && e.getNewValue() != null) {
                    updateComponentsState();
                    if (jRadioCancelAll.isSelected())
                        jRadioCancelAll.requestFocus();
                    else if (jRadioCancelForSecurity.isSelected())
                        jRadioCancelForSecurity.requestFocus();
                }
            }
        });
    }

    /**
     * Returns null if neither button is selected.
     */
    private CancelType getSelectedCancelType() {
        CancelType cancelType = null;
        if (jRadioCancelAll.isSelected())
            cancelType = CancelType.CANCEL_ALL;
        else if (jRadioCancelForSecurity.isSelected())
            cancelType = CancelType.CANCEL_FOR_SECURITY;
        return cancelType;
    }

    /**
     * Selects exactly the button that matches cancelType.
     */
    private void setSelectedCancelType(CancelType cancelType) {
        jRadioCancelAll.setSelected(cancelType == CancelType.CANCEL_ALL);
        jRadioCancelForSecurity.setSelected(cancelType == CancelType.CANCEL_FOR_SECURITY);
    }

    /**
     * Any value other than CANCEL_ALL, including null, maps to CancelForASecurity.
     */
    private QuoteCancelType toQuoteCancelType(CancelType cancelType) {
        QuoteCancelType quoteCancelType;
        if (cancelType == CancelType.CANCEL_ALL)
            quoteCancelType = QuoteCancelType.CancelAllQuotes;
        else
            quoteCancelType = QuoteCancelType.CancelForASecurity;
        return quoteCancelType;
    }

    /**
     * Example: with the channel up, per-security selected and no orderbook on the node,
     * securityEnabled is true but OK stays disabled. With the channel down, both radio buttons,
     * the instrument editor and OK are all disabled. The status text is rebuilt in every case.
     */
    private void updateComponentsState() {
        boolean isConnected = QuoteActionManager.getInstance().isChannelUp();
        boolean securityEnabled = isConnected && jRadioCancelForSecurity.isSelected();
        boolean enableOKButton = isConnected && (jRadioCancelAll.isSelected() || (securityEnabled && getSelectedOrderbook() != null));

        okButton.setEnabled(enableOKButton);
        quoteEditBasic.setEnabled(securityEnabled);
        jRadioCancelForSecurity.setEnabled(isConnected);
        jRadioCancelAll.setEnabled(isConnected);
        String statusText = getStatusText(jRadioCancelAll.isSelected(), getSelectedOrderbook());
        cancelStatus.setText(statusText);
    }

    /**
     * Cancel-all counts every quote in the data model and lists the instruments of their distinct
     * orderbooks. Per-security looks up the selected orderbook's instrument and its quotes, and
     * lists that instrument only when it has at least one quote. An unknown or null orderbook
     * gives zero counts and no instrument suffix. The result is the bundle text formatted with the
     * quote count and the instrument count, plus the instrument list.
     */
    private String getStatusText(boolean cancelAll, String selectedOrderbook) {
        List<PrivateQuoteWrap> quotesList = new ArrayList<PrivateQuoteWrap>();
        Collection<InstrumentWrap> instruments = new ArrayList<InstrumentWrap>();
        DataModel dataModel = TCUtilities.getService().getDataModel();
        if (cancelAll) {
            quotesList = dataModel.getQuotes();
            // The set keeps each orderbook once, so two quotes on the same book give a quote count
            // of 2 and an instrument count of 1.
            Set<String> orederBookIds = new HashSet<String>();
            for (PrivateQuoteWrap quote : quotesList) {
                orederBookIds.add(quote.getOrderBookId());
            }
            instruments = dataModel.getInstruments(orederBookIds);
        } else if (selectedOrderbook != null) {
            InstrumentWrap instrument = dataModel.getInstrument(selectedOrderbook);
            if (instrument != null) {
                quotesList = dataModel.getQuotes(instrument.getId());
                if (!quotesList.isEmpty()) {
                    instruments.add(instrument);
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        // The first instrument is prefixed with ": " and later ones with ", ", giving for example
        // ": A, B". An empty collection leaves the suffix empty.
        for (InstrumentWrap instrument : instruments) {
            if (builder.length() > 0)
                builder.append(", ");
            else
                builder.append(": ");
            builder.append(instrument.toPresentationString());
        }
        return NbBundle.getMessage(TCCancelAllQuotesPanel.class, "TCCancelAllQuotesPanel.cancelStatus.text", quotesList.size(),
                instruments.size()) + builder.toString();
    }

    /**
     * Read from the node on each call, so a change made through the instrument list shows up on
     * the next refresh.
     */
    private String getSelectedOrderbook() {
        return this.node.getOrderbookID();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Every field used by the other methods is created here. The ButtonGroup makes the two
        // radio buttons mutually exclusive.
        ButtonGroup cancelTypeGroup = new ButtonGroup();
        explorerManagerPanel = new ExplorerManagerPanel();
        quoteEditBasic = new TCEditQuoteBasic();
        jRadioCancelAll = new JRadioButton();
        jRadioCancelForSecurity = new JRadioButton();
        cancelStatus = new JLabel();

        // The panel has a fixed minimum and preferred size of 500 by 230.
        setMinimumSize(new java.awt.Dimension(500, 230));
        setPreferredSize(new java.awt.Dimension(500, 230));

        quoteEditBasic.setMinimumSize(new java.awt.Dimension(150, 46));

        cancelTypeGroup.add(jRadioCancelAll);
        jRadioCancelAll.setText(NbBundle.getMessage(TCCancelAllQuotesPanel.class, "TCCancelAllQuotesPanel.jRadioCancelAll.text"));
        jRadioCancelAll.setActionCommand(CancelType.CANCEL_ALL.toString());

        cancelTypeGroup.add(jRadioCancelForSecurity);
        jRadioCancelForSecurity.setText(NbBundle.getMessage(TCCancelAllQuotesPanel.class, "TCCancelAllQuotesPanel.jRadioCancelForSecurity.text"));
        jRadioCancelForSecurity.setActionCommand(CancelType.CANCEL_FOR_SECURITY.toString());

        cancelStatus.setHorizontalAlignment(SwingConstants.LEFT);
        // Placeholder text with no format arguments; updateComponentsState replaces it once the
        // panel is shown.
        cancelStatus.setText(NbBundle.getMessage(TCCancelAllQuotesPanel.class, "TCCancelAllQuotesPanel.cancelStatus.text")); // NOI18N
        cancelStatus.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 14));
        cancelStatus.setMinimumSize(new java.awt.Dimension(50, 14));

        JLabel title = new JLabel();
        title.setText(NbBundle.getMessage(TCCancelAllQuotesPanel.class, "TCCancelAllQuotesPanel.cancelType.text"));
        JLabel warnLabel = new JLabel();
        warnLabel.setHorizontalAlignment(SwingConstants.LEFT);
        warnLabel.setText(NbBundle.getMessage(TCCancelAllQuotesPanel.class, "TCCancelAllQuotesPanel.warnLabel.text"));
        warnLabel.setMinimumSize(new java.awt.Dimension(20, 14));

        // All the widgets sit inside explorerManagerPanel rather than directly on this panel. From
        // top to bottom they are the warning, the title, the two radio buttons, the instrument
        // editor and the status label. The radio buttons are indented 10 px and the editor a
        // further 21 px.
        GroupLayout explorerManagerPanelLayout = new GroupLayout(explorerManagerPanel);
        explorerManagerPanel.setLayout(explorerManagerPanelLayout);
        explorerManagerPanelLayout.setHorizontalGroup(explorerManagerPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(title, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(cancelStatus,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
                explorerManagerPanelLayout
                        .createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(explorerManagerPanelLayout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jRadioCancelAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addComponent(jRadioCancelForSecurity, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE).addGroup(
                                        explorerManagerPanelLayout
                                                .createSequentialGroup()
                                                .addGap(21, 21, 21)
                                                .addComponent(quoteEditBasic, GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)))).addComponent(
                warnLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        explorerManagerPanelLayout.setVerticalGroup(explorerManagerPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                explorerManagerPanelLayout
                        .createSequentialGroup()
                        .addComponent(warnLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(title, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jRadioCancelAll)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jRadioCancelForSecurity)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(quoteEditBasic, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cancelStatus, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));

        // The outer layout only wraps explorerManagerPanel in container gaps, with a 16 px minimum
        // gap at the bottom.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addComponent(explorerManagerPanel, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap()
                        .addComponent(explorerManagerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addContainerGap(16, Short.MAX_VALUE)));
    }
}
