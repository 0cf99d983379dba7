/*
 * Shows a modal progress dialog while session state is saved through the registered
 * SaveStateAction. The show method opens the dialog, and its windowOpened handler starts a plain
 * thread running SaveTask. SaveTask calls the action, times it and hides the dialog so that show
 * returns. ProgressPanel binds a progress bar to the action's progress model, rewrites the message
 * with each value and creates the busy label that SaveTask toggles.
 */
package se.fennevik.tradingclient.main;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXBusyLabel;
import org.openide.DialogDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.SaveStateAction;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.util.TCUtil;

/**
 * Wrapper class that is responsible to handle the notification about a progressbar
 * for saving session information  */
public class SaveStateDialog {

    private final DialogDescriptor dd;
    private Dialog dialog;
    private final ProgressPanel innerPane;
    private static final Logger log = LoggerFactory.getLogger(SaveStateDialog.class.getName());
    private final SaveStateAction ssa = SystemAction.get(SaveStateAction.class);
    /**
     * Set by the ProgressPanel constructor, so it exists before SaveTask can run.
     */
    JXBusyLabel busyLabel;





    /**
     * Fails at once if SystemAction has no SaveStateAction. The descriptor gets no options, no
     * default and no listener, so the dialog has no buttons and is hidden by SaveTask.
     */
    SaveStateDialog() {

        if (ssa == null) {
            throw new NullPointerException("No SaveStateAction class found in SystemAction");
        }
        innerPane = new ProgressPanel();
        String title = NbBundle.getMessage(getClass(), "SaveStateDialog.title");

        dd = MessageUtil.getDialogDescriptor(innerPane, title, true, new Object[]{}, null, null);
    }

    public void show() {
        dialog = MessageUtil.getDialog(dd);
        // The save thread starts once the dialog has opened, because setVisible(true) blocks on
        // this modal dialog until SaveTask hides it.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                Thread t = new Thread(new SaveTask());
                t.start();
            }
        });
        dialog.setVisible(true);
    }

    private class SaveTask implements Runnable {

        public void run() {
            ActionEvent ae = new ActionEvent(this, 46, "SaveStateBeforeExit");
            TCUtilities.showStatusMsg(NbBundle.getMessage(getClass(), "SaveStateDialog.SaveTask.statusMsg"));

            log.info("Storing session state...");
            busyLabel.setBusy(true);
            long start = System.currentTimeMillis();
            // Blocks this thread until the save returns. The elapsed time is logged; for example,
            // a start of 1000 and an end of 1350 log 350 ms.
            ssa.actionPerformed(ae);
            long end = System.currentTimeMillis();
            busyLabel.setBusy(false);
            log.info("Took {} ms to store session state", (end - start));
            // Hiding the modal dialog lets setVisible in show return.
            dialog.setVisible(false);
        }
    }

    private class ProgressPanel extends JPanel {

        JLabel msgLabel;

        ProgressPanel() {
            // Same four columns as the logout panel: margin, content at least 120dlu wide, a 26px
            // busy-label column and margin.
            String cols = "10dlu," + "max(default;120dlu),26px,10dlu";

            // Rows: <none initially>
            FormLayout layout = new FormLayout(cols, "");
            DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
            builder.setDefaultDialogBorder();
            builder.setLeadingColumnOffset(1);
            builder.setRowGroupingEnabled(true);

            msgLabel = new JLabel(NbBundle.getMessage(getClass(), "SaveStateDialog.ProgressPanel.msgLabel"));
            msgLabel.setFont(msgLabel.getFont().deriveFont(Font.BOLD, (int) (msgLabel.getFont().getSize() * 1.5)));

            builder.nextColumn();
            builder.append(msgLabel);
            builder.nextLine();

            // An extra line-gap row separates the message from the progress bar.
            builder.appendRow(builder.getLineGapSpec());
            builder.nextLine();

            // The bar shares the action's progress model, so it moves as the action updates that
            // model. Each change rewrites the message with the bar's current value.
            final JProgressBar bar = new JProgressBar(ssa.getProgressModel());
            builder.append(bar);
            bar.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    msgLabel.setText(NbBundle.getMessage(ProgressPanel.class,
                            "SaveStateDialog.ProgressPanel.msgLabel.stateChanged", bar.getValue()));
                }
            });


            busyLabel = new JXBusyLabel();
            TCUtil.configureBusyLabel(busyLabel);
            CellConstraints cw = new CellConstraints();
            // The busy label sits in column 3 across rows 1 to 4, beside the message and the bar.
            // It is visible from the start and spins only while SaveTask runs the action.
            builder.add(busyLabel, cw.xywh(3, 1, 1, 4, CellConstraints.LEFT, CellConstraints.TOP));
            busyLabel.setVisible(true);
        }
    }
}
