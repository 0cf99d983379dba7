/*
 * Builds the form for creating a new trade report around an EditOutboxNode. The centre scroll area
 * stacks reporter side, counter side and transparency flags; the top holds the title, a reset
 * button and the basic trade fields; the send panel sits at the bottom. Adding the panel to a
 * window registers a service listener and, unless an EditOutboxNode is already bound, resets the
 * form with a fresh node; removal unregisters the listener. Preference changes from the service
 * also trigger a reset. Ctrl+Enter is mapped to a key here, and that key receives the node's send
 * action in bindInterfaceToNode.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.adaptors.ServiceListenerAdapter;
import se.fennevik.tradingclient.common.actions.Resetable;
import se.fennevik.tradingclient.common.editors.PriceSpinner;
import se.fennevik.tradingclient.common.editors.SendablePanel;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.main.components.TCComponent;
import se.fennevik.tradingclient.main.components.TCNewPanel;
import se.fennevik.tradingclient.main.components.util.StackedBox;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;

/**
 * Panel with all components used for creating a trade report
 */
public class TCNewTradeReportPanel extends TCNewPanel<EditOutboxNode> implements Resetable, SendablePanel {

    private static final Logger log = LoggerFactory.getLogger(TCNewTradeReportPanel.class.getName());


    /**
     * A single instance, so removeNotify can unregister exactly the listener that addNotify
     * registered.
     */
    private final MyServiceListener serviceListener = new MyServiceListener();

    /** Creates new form TCNewTradeReportPanel */
    public TCNewTradeReportPanel() {
        initComponents();
        // The matte borders draw one dark line above the send panel and one below the basic
        // fields, separating the three areas.
        tCTradeSendPanel1.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY));
        tCEditTradeBasicFL1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY));

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Ctrl+Enter work wherever focus is inside this
        // panel. The "SendToServer" key has no action until bindInterfaceToNode puts one in the
        // action map.
        InputMap iMap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke stroke = KeyStroke.getKeyStroke("ctrl ENTER");
        iMap.put(stroke, "SendToServer");

        this.setName(NbBundle.getMessage(TCNewTradeReportPanel.class, "TCNewTradeReportPanel.name"));
    }

    /**
     * Delegates to the basic trade editor
     */
    public void resetSearchInstrumentInput(){
        tCEditTradeBasicFL1.resetSearchInstrumentInput();
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {

    }

    @Override
    protected boolean isMyNodeClass(TCAbstractNode node) {
	return node instanceof EditOutboxNode;
    }

    @Override
    protected void refreshInterface() {
    }

    // Inner class to listen for changes in preferences to reset instance
    private class MyServiceListener extends ServiceListenerAdapter {

        public void preferencesChanged() {
            // The reset is queued on the Swing event thread because it replaces the node and
            // updates Swing components, whichever thread delivers the callback.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    log.error("Hey, changed!");
                    reset();
                }
            });
        }
    }

    @Override
    public void reset() {
        // Each reset builds a brand-new node, so nothing typed for the previous report carries
        // over.
        final EditOutboxNode en = EditOutboxNode.createInstance();
        // Defaults are written to the node before setRootNode, so the child editors see them as
        // soon as they bind.
        DefaultsOptionsPanelController.setDefaults(en);
        tCEditTradeBasicFL1.resetSearchInstrumentInput();
        setRootNode(en);
    }

    @Override
    public void addNotify() {
	super.addNotify();

        // With no connection service in the lookup, preference changes simply do not reach this
        // panel.
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (service != null) {
            service.addServiceListener(serviceListener);
        }

        Node node = getNode();
        // The instanceof test already rejects null. A panel that already holds an EditOutboxNode
        // keeps it when it is re-added to a window, so an unfinished report is not wiped.
        if (node != null && node instanceof EditOutboxNode) {
            return;
        }

        reset();
    }

    @Override
    public void removeNotify() {
	super.removeNotify();

	NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (service != null) {
            service.removeServiceListener(serviceListener);
        }
    }

    @Override
    public void bindInterfaceToNode() {
	// The wrapped action, not the node's raw action, is what Ctrl+Enter runs once it is placed
	// under "SendToServer".
	Action a = getNode().getAction("SendToServer");
	Action actionToUse = createRemoveFocusThenExecuteAction(a);
	getActionMap().put("SendToServer", actionToUse);

	// When the counter side's group ID is still empty, focus moves to its group ID field. This is
	// queued so it happens after the current binding work finishes.
	if(getPropertyValue(editCounterSide.getGroupPropID()) == null){
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(editCounterSide);
		    editCounterSide.getGroupIDComponent().requestFocusInWindow();
		}
	    });
	}
    }

    public void enableSendButton(boolean enable) {
	// The send button follows enable only while the price spinner is enabled and holds a non-zero
	// price. For example, a price of 0.0 keeps the button disabled even when enable is true.
	PriceSpinner p = tCEditTradeBasicFL1.getPriceSpinner();
	if(p.isEnabled() && p.getPriceInput() != 0.0)
	    tCTradeSendPanel1.getSendButton().setEnabled(enable);
	else
	    tCTradeSendPanel1.getSendButton().setEnabled(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the layout: a scrollable stack in the centre, title and basic fields in the
        // north, and the send panel in the south.
        centerPanel = new JScrollPane();
        stackedBox1 = new StackedBox();
        editReporterSide = new TCEditReporterSide();
        editCounterSide = new TCEditCounterSide();
        tCEditTransparencyFlags1 = new TCEditTransparencyFlags();
        northPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        jSeparator1 = new JSeparator();
        resetButton = new JButton();
        tCEditTradeBasicFL1 = new TCEditTradeBasic();
        tCTradeSendPanel1 = new TCTradeSendPanel();

        setBackground(TCComponent.DEFAULT_COLOR);
        // A preferred size of 0 by 0 lets the enclosing container decide the panel's size.
        setPreferredSize(new Dimension(0, 0));
        setLayout(new BorderLayout());

        centerPanel.setBackground(TCComponent.DEFAULT_COLOR);
        centerPanel.setBorder(null);
        centerPanel.setOpaque(false);

        stackedBox1.setBackground(TCComponent.DEFAULT_COLOR);
        stackedBox1.setOpaque(true);
        stackedBox1.add(editReporterSide);
        stackedBox1.add(editCounterSide);

        tCEditTransparencyFlags1.setName("Conditions"); // NOI18N
        stackedBox1.add(tCEditTransparencyFlags1);

        centerPanel.setViewportView(stackedBox1);

        add(centerPanel, BorderLayout.CENTER);

        northPanel.setBackground(TCComponent.DEFAULT_COLOR);
        northPanel.setOpaque(false);
        northPanel.setLayout(new BorderLayout(0, 5));

        titlePanel.setOpaque(false);
        titlePanel.setLayout(new BorderLayout(0, 3));

        // The title keeps its current font style, adds bold, and is 5 points larger than the
        // default label font.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD, titleLabel.getFont().getSize()+5));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(NbBundle.getMessage(TCNewTradeReportPanel.class, "TCNewTradeReportPanel.titleLabel.text")); // NOI18N
        titleLabel.setAlignmentX(0.5F);
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        titlePanel.add(jSeparator1, BorderLayout.SOUTH);

        resetButton.setText(NbBundle.getMessage(TCNewTradeReportPanel.class, "TCNewTradeReportPanel.resetButton.text")); // NOI18N
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });
        titlePanel.add(resetButton, BorderLayout.LINE_START);

        northPanel.add(titlePanel, BorderLayout.NORTH);

        tCEditTradeBasicFL1.setBackground(TCComponent.DEFAULT_COLOR);
        tCEditTradeBasicFL1.setOpaque(true);
        northPanel.add(tCEditTradeBasicFL1, BorderLayout.CENTER);

        add(northPanel, BorderLayout.NORTH);

        add(tCTradeSendPanel1, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void resetButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_resetButtonActionPerformed
        // Discards the current report and starts over with a fresh node carrying default values.
        reset();
    }//GEN-LAST:event_resetButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane centerPanel;
    /**
     * Also used by bindInterfaceToNode to find the group field that gets initial focus.
     */
    private TCEditCounterSide editCounterSide;
    private TCEditSide editReporterSide;
    private JSeparator jSeparator1;
    private JPanel northPanel;
    private JButton resetButton;
    private StackedBox stackedBox1;
    /**
     * Its price spinner decides whether the send button can be enabled, and reset clears its
     * instrument search.
     */
    private TCEditTradeBasic tCEditTradeBasicFL1;
    private TCEditTransparencyFlags tCEditTransparencyFlags1;
    private TCTradeSendPanel tCTradeSendPanel1;
    private JLabel titleLabel;
    private JPanel titlePanel;
    // End of variables declaration//GEN-END:variables

}
