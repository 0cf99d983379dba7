/*
 * Shows a Swing panel that sends a batch of test orders. A single editable buy order node is given
 * defaults and made the root context of an explorer panel, which also holds the order editor, a
 * count field, a send button and a progress bar. Pressing send parses the count and disables the
 * button. A background thread then loops over the count, writing a numbered account onto the
 * shared node and invoking its send action each time. Progress updates and the button's
 * re-enabling are posted back to the event dispatch thread.
 */
package se.fennevik.tradingclient.main.test;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.order.TCEditBasic;
import se.fennevik.tradingclient.main.components.util.ExplorerManagerPanel;
import se.fennevik.tradingclient.main.components.util.SendTestDataPanel;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;

/**
 * Every component is kept in a field, but only noOfOrders, progressBar, sendButton and
 * explorerManagerPanel1 are read after initComponents has run.
 */
public class SendTestOrdersPanel extends JPanel implements SendTestDataPanel {

    private TCEditBasic basicOrderEdit;
    private ExplorerManagerPanel explorerManagerPanel1;
    private JSeparator jSeparator1;
    private JTextField noOfOrders;
    private JLabel noOfOrdersLabel;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton sendButton;
    private JLabel title;

    /**
     * The form is built first, so that explorerManagerPanel1 exists before its explorer manager
     * receives the root node.
     */
    public SendTestOrdersPanel() {
        initComponents();
        // One node serves the panel's whole lifetime: each batch reads it back from the explorer
        // manager instead of creating a new one.
        EditableOrderNode node = EditableOrderNode.createInstance(Side.BUY,null);
        DefaultsOptionsPanelController.setDefaults(node);
        explorerManagerPanel1.getExplorerManager().setRootContext(node);
    }

    @Override
    public void showDialog() {
        // Only wraps the panel in a dialog titled "Test Orders Panel". Unlike the quotes panel, it
        // does not apply the defaults to the node again.
        MessageUtil.show(MessageUtil.getDialogDescriptor(this, "Test Orders Panel"));
    }

    /**
     * Builds the form. Every visible control is placed inside explorerManagerPanel1, and that
     * panel is the only child of this panel.
     */
    private void initComponents() {

        explorerManagerPanel1 = new ExplorerManagerPanel();
        basicOrderEdit = new TCEditBasic();
        title = new JLabel();
        noOfOrdersLabel = new JLabel();
        jSeparator1 = new JSeparator();
        progressBar = new JProgressBar();
        progressLabel = new JLabel();
        noOfOrders = new JTextField();
        sendButton = new JButton();

        title.setFont(new Font("Tahoma", 1, 12));
        // Label texts come from the resource bundle keyed by this class, so the wording can change
        // without editing code.
        title.setText(NbBundle.getMessage(SendTestOrdersPanel.class, "SendTestOrdersPanel.title.text")); // NOI18N

        noOfOrdersLabel.setText(NbBundle.getMessage(SendTestOrdersPanel.class, "SendTestOrdersPanel.noOfOrdersLabel.text")); // NOI18N

        progressLabel.setText(NbBundle.getMessage(SendTestOrdersPanel.class, "SendTestOrdersPanel.progressLabel.text")); // NOI18N

        noOfOrders.setHorizontalAlignment(SwingConstants.RIGHT);
        noOfOrders.setText(NbBundle.getMessage(SendTestOrdersPanel.class, "SendTestOrdersPanel.noOfOrders.text")); // NOI18N

        sendButton.setText(NbBundle.getMessage(SendTestOrdersPanel.class, "SendTestOrdersPanel.sendButton.text")); // NOI18N
        // The listener only forwards to sendButtonActionPerformed, where all of the batch logic
        // lives.
        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });

        GroupLayout explorerManagerPanel1Layout = new GroupLayout(explorerManagerPanel1);
        explorerManagerPanel1.setLayout(explorerManagerPanel1Layout);
        // Two layers share one horizontal space. The progress row is indented 32 px and its bar
        // starts at 324 px and grows. The form column, with the editor, title, count row and
        // separator, sits between container gaps.
        explorerManagerPanel1Layout.setHorizontalGroup(
            explorerManagerPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(explorerManagerPanel1Layout.createSequentialGroup()
                .addGap(32, 32, 32)
                .addComponent(progressLabel)
                .addGap(18, 18, 18)
                .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE))
            .addGroup(explorerManagerPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(explorerManagerPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(explorerManagerPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(explorerManagerPanel1Layout.createSequentialGroup()
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(explorerManagerPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(basicOrderEdit, GroupLayout.DEFAULT_SIZE, 406, Short.MAX_VALUE)
                                .addComponent(title)
                                .addGroup(explorerManagerPanel1Layout.createSequentialGroup()
                                    .addComponent(noOfOrdersLabel)
                                    .addGap(18, 18, 18)
                                    .addComponent(noOfOrders, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 102, Short.MAX_VALUE)
                                    .addComponent(sendButton, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 406, Short.MAX_VALUE))
                .addContainerGap()))
        );
        // Vertically the same two layers overlap. A container gap of at least 216 px pushes the
        // progress row 16 px above the bottom edge, while the form column runs down from the top.
        explorerManagerPanel1Layout.setVerticalGroup(
            explorerManagerPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, explorerManagerPanel1Layout.createSequentialGroup()
                .addContainerGap(216, Short.MAX_VALUE)
                .addGroup(explorerManagerPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(progressLabel))
                .addGap(16, 16, 16))
            .addGroup(explorerManagerPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(explorerManagerPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(title)
                    .addGap(8, 8, 8)
                    .addComponent(basicOrderEdit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addGap(24, 24, 24)
                    .addGroup(explorerManagerPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(noOfOrdersLabel)
                        .addComponent(noOfOrders, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(sendButton))
                    .addContainerGap(41, Short.MAX_VALUE)))
        );

        // The outer layout keeps explorerManagerPanel1 at its preferred size. Extra height goes to
        // the trailing gap, not to the inner panel.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(explorerManagerPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(explorerManagerPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Runs on the event dispatch thread when send is pressed. It validates the count, prepares the
     * progress bar and button, and hands the loop to a background thread.
     */
    private void sendButtonActionPerformed(ActionEvent evt) {
        int noOfOrdersToSend;
        try {
            // Text that is not an integer, or that lies outside the int range, throws here. For
            // example "abc" gives the status message "abc is not a valid number" and no batch is
            // started.
            noOfOrdersToSend = Integer.parseInt(noOfOrders.getText());
        }
        catch(NumberFormatException e) {
            TCUtilities.showTmpErrorStatusMsg(noOfOrders.getText() + " is not a valid number", 20);
            return;
        }
        // Every order in the batch is sent from this one node, so any edits made in the form at
        // the moment of the click are what the loop sends, apart from the account.
        EditableOrderNode node = (EditableOrderNode)explorerManagerPanel1.getExplorerManager().getRootContext();
        // The same click event is passed to every send action in the loop.
        final ActionEvent ev = evt;
        // A fresh single-thread executor is created on each click and shut down once its batch is
        // queued. The send button stays disabled while a batch is running.
        ExecutorService sender = Executors.newSingleThreadExecutor();
        // The bar is reset and its maximum set before the batch starts.
        progressBar.setValue(0);
        // A count of zero or a negative count reaches the loop, which runs no iterations. The
        // finally block still re-enables the button.
        progressBar.setMaximum(noOfOrdersToSend);
        sendButton.setEnabled(false);
        sender.execute(new Runnable() {

            // Runs on the executor's thread. The send action is called directly from here; the
            // progress bar and button are updated through the event dispatch thread.
            @Override
            public void run() {
                String accountInfo = "TestOrder";
                try {
                    // Example: a count of 3 sends accounts TestOrder0, TestOrder1 and TestOrder2,
                    // and moves the bar to 1, 2 and 3.
                    for( int i = 0; i < noOfOrdersToSend; i++ ) {
                        // The account is changed on the shared node before its send action is
                        // fetched, so each send sees a distinct numbered account.
                        node.setPropertyValue(OrderID.ACCOUNT, accountInfo + i);
                        Action a = node.getSendAction();
                        try {
                            // Pauses about 20 ms before each send. Any exception from the sleep,
                            // including interruption, is ignored and the loop goes on.
                            Thread.sleep(20);
                        }
                        catch (Exception e) { }
                        a.actionPerformed(ev);
                        // A final copy of the completed count, needed because the lambda cannot
                        // capture the changing loop variable i.
                        final int done = i + 1;
                        SwingUtilities.invokeLater(() -> progressBar.setValue(done));
                    }
                }
                finally {
                    // Being in finally, the button comes back even if setting a property or a send
                    // action throws part way through the batch.
                    SwingUtilities.invokeLater(() -> sendButton.setEnabled(true));
                }
            }
        });
        // shutdown only stops new tasks from being accepted. The queued batch still runs to the
        // end, and then the executor's thread can exit.
        sender.shutdown();
    }
}
