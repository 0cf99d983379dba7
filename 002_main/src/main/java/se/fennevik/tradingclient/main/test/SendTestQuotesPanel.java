/*
 * Shows a Swing panel that sends a batch of test quotes from one editable quote node. The node is
 * given defaults when the panel is built, and again each time showDialog opens it. It is the root
 * context of an explorer panel that also holds the basic, buy-side and sell-side quote editors. A
 * click parses the count, disables the clicked button and queues two tasks on a single-thread
 * executor. The first task loops, writing a numbered account onto the node and posting each send
 * action to the event dispatch thread together with a progress update. The second task then posts
 * the button's re-enabling behind those sends.
 */
package se.fennevik.tradingclient.main.test;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.quote.TCEditQuoteBasic;
import se.fennevik.tradingclient.main.components.quote.TCEditQuoteBuySide;
import se.fennevik.tradingclient.main.components.quote.TCEditQuoteSellSide;
import se.fennevik.tradingclient.main.components.util.ExplorerManagerPanel;
import se.fennevik.tradingclient.main.components.util.SendTestDataPanel;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;

/**
 * Only the explorer panel, the count field and the progress bar are fields. The remaining widgets
 * are locals in initComponents, and the send button is reached later through the click event's
 * source.
 */
public class SendTestQuotesPanel extends JPanel implements SendTestDataPanel {

    private ExplorerManagerPanel explorerManagerPanel;
    private JTextField noOfQuotesJText;
    private JProgressBar progressBar;

    /**
     * The form must exist before the node can become the explorer manager's root context.
     */
    public SendTestQuotesPanel() {
        initComponents();
        EditableQuoteNode node = EditableQuoteNode.createNewEditableInstance();
        DefaultsOptionsPanelController.setDefaults(node);
        explorerManagerPanel.getExplorerManager().setRootContext(node);
    }

    @Override
    public void showDialog() {
        // Reads back the node that the constructor set as root context.
        EditableQuoteNode node = (EditableQuoteNode)explorerManagerPanel.getExplorerManager().getRootContext();
        // Applies the defaults again on every opening, not only at construction.
        DefaultsOptionsPanelController.setDefaults(node);
        // The dialog offers CLOSED_OPTION as its only option.
        MessageUtil.show(MessageUtil.getDialogDescriptor(this, "Test Quotes Panel", new Object[]{ DialogDescriptor.CLOSED_OPTION }));
    }

    /**
     * Runs on the event dispatch thread from the button listener. The event is kept so that each
     * send action receives it and so that its source, the button, can be re-enabled later.
     */
    private void sendQuotes(final ActionEvent evt) {
        final int noOfQuotesToSend = getNumberOfQuotes();
        // A count of zero, a negative count or invalid text (which getNumberOfQuotes turns into 0)
        // starts nothing and leaves the button enabled.
        if( noOfQuotesToSend > 0 ) {
            final EditableQuoteNode node = (EditableQuoteNode)explorerManagerPanel.getExplorerManager().getRootContext();
            final Component sendButton = (Component) evt.getSource();
            sendButton.setEnabled(false);
            // The maximum is set before the value, so for a count of 5 the bar runs 0 to 5 and
            // updateProgress moves it through 1 to 5.
            progressBar.setMaximum(noOfQuotesToSend);
            progressBar.setValue(0);
            // A new single-thread executor per call. The send button stays disabled until the
            // batch has been handed to the event dispatch thread.
            ExecutorService sender = Executors.newSingleThreadExecutor();
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor's thread. Only the property change and the fetching of
                    // the action happen here; the sends themselves are queued to the event
                    // dispatch thread.
                    for( int i = 0; i < noOfQuotesToSend; i++ ) {
                        // Example: a count of 3 writes accounts TestQuote0, TestQuote1 and
                        // TestQuote2 onto the same node, one per iteration.
                        node.setPropertyValue(QuoteID.ACCOUNT,"TestQuote" + i);
                        final Action a = node.getSendAction();
                        try {
                            // Pauses about 20 ms between quotes. Any exception from the sleep,
                            // including interruption, is ignored.
                            Thread.sleep(20);
                        }
                        catch (Exception e) { }
                        // Passes the zero-based index. updateProgress adds one, so the bar shows
                        // the number of quotes completed.
                        updateProgress(a, evt, i);
                    }
                }
            });
            // Queued second on the same single-thread executor, so it runs only after the loop
            // task has ended. Because invokeLater keeps order, the re-enable then runs on the
            // event dispatch thread after every send posted by the loop.
            sender.execute(() -> SwingUtilities.invokeLater(() -> sendButton.setEnabled(true)));
            // shutdown accepts no new tasks but lets both queued tasks finish.
            sender.shutdown();
        }
    }

    /**
     * Turns the field text into a count, returning 0 after showing a status message when the text
     * is not a valid int. For example, "12x" gives the message "12x is not a valid number" and
     * returns 0.
     */
    private int getNumberOfQuotes() {
        int count = 0;
        try {
            count = Integer.parseInt(noOfQuotesJText.getText());
        }
        catch(NumberFormatException e) {
            TCUtilities.showTmpErrorStatusMsg(noOfQuotesJText.getText() + " is not a valid number", 20);
        }
        return count;
    }

    /**
     * Runs the send action and the matching progress update together on the event dispatch thread.
     * They run at once if the caller is already on that thread and are queued otherwise; the loop
     * in sendQuotes always takes the queued path.
     */
    private void updateProgress(final Action a, final ActionEvent evt, final int progress) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                a.actionPerformed(evt);
                // The index is zero-based, so index 0 sets the bar to 1 after the first send.
                progressBar.setValue(progress+1);
            }
        };

        if( SwingUtilities.isEventDispatchThread() ) {
            r.run();
        }
        else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        explorerManagerPanel = new ExplorerManagerPanel();
        // The three quote editors are local and are kept alive only by being added to
        // explorerManagerPanel through its layout.
        final TCEditQuoteBasic quoteEditBasic = new TCEditQuoteBasic();
        final TCEditQuoteBuySide quoteBuySide = new TCEditQuoteBuySide();
        final TCEditQuoteSellSide quoteSellSide = new TCEditQuoteSellSide();
        final javax.swing.JLabel title = new javax.swing.JLabel();
        // The send button is not kept in a field; sendQuotes reaches it through the event's
        // source.
        final javax.swing.JButton sendButton = new javax.swing.JButton();
        final javax.swing.JSeparator jSendSeparator = new javax.swing.JSeparator();
        final javax.swing.JLabel noOfQuotesLabel = new javax.swing.JLabel();
        noOfQuotesJText = new javax.swing.JTextField();
        final javax.swing.JLabel progressLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        title.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        title.setText(org.openide.util.NbBundle.getMessage(SendTestQuotesPanel.class, "SendTestQuotesPanel.title.text")); // NOI18N

        sendButton.setText(org.openide.util.NbBundle.getMessage(SendTestQuotesPanel.class, "SendTestQuotesPanel.sendButton.text")); // NOI18N
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });

        noOfQuotesLabel.setText(org.openide.util.NbBundle.getMessage(SendTestQuotesPanel.class, "SendTestQuotesPanel.noOfQuotesLabel.text")); // NOI18N

        noOfQuotesJText.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        noOfQuotesJText.setText(org.openide.util.NbBundle.getMessage(SendTestQuotesPanel.class, "SendTestQuotesPanel.noOfQuotesJText.text")); // NOI18N

        progressLabel.setText(org.openide.util.NbBundle.getMessage(SendTestQuotesPanel.class, "SendTestQuotesPanel.progressLabel.text")); // NOI18N

        final GroupLayout explorerManagerPanelLayout = new GroupLayout(explorerManagerPanel);
        explorerManagerPanel.setLayout(explorerManagerPanelLayout);
        // The three editors are fixed at 428 px and aligned to the trailing edge. The count row
        // pushes the 162 px send button to the right through a stretchable gap. The title, in its
        // own parallel group, keeps a 324 px gap on its right.
        explorerManagerPanelLayout.setHorizontalGroup(
            explorerManagerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(quoteBuySide, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 428, GroupLayout.PREFERRED_SIZE)
            .addComponent(quoteSellSide, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 428, GroupLayout.PREFERRED_SIZE)
            .addComponent(jSendSeparator)
            .addGroup(explorerManagerPanelLayout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(progressLabel)
                .addGap(18, 18, 18)
                .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, explorerManagerPanelLayout.createSequentialGroup()
                .addComponent(noOfQuotesLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(noOfQuotesJText, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(sendButton, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))
            .addComponent(quoteEditBasic, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 428, GroupLayout.PREFERRED_SIZE)
            .addGroup(explorerManagerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(explorerManagerPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(324, 324, 324))
            )
        );
        // Links the three editors horizontally so they always share one width.
        explorerManagerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {quoteBuySide, quoteEditBasic, quoteSellSide});

        // The main column starts 31 px down and stacks the basic, buy-side and sell-side editors
        // with no gaps between them, followed by the separator, the count row and the progress
        // row. The title sits in a separate overlapping group at the top.
        explorerManagerPanelLayout.setVerticalGroup(
            explorerManagerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(explorerManagerPanelLayout.createSequentialGroup()
                .addGap(31, 31, 31)
                .addComponent(quoteEditBasic, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(quoteBuySide, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(quoteSellSide, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSendSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(explorerManagerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(noOfQuotesLabel)
                    .addComponent(noOfQuotesJText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sendButton))
                .addGap(18, 18, 18)
                .addGroup(explorerManagerPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(progressLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(explorerManagerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(explorerManagerPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(title)
                    .addContainerGap())
            )
        );

        // The outer layout keeps explorerManagerPanel at its preferred size, with container gaps
        // at its sides and spare height below it.
        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(explorerManagerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(explorerManagerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Only forwards the click and its event to sendQuotes.
     */
    private void sendButtonActionPerformed(final java.awt.event.ActionEvent evt)
    {
        sendQuotes(evt);
    }

}
