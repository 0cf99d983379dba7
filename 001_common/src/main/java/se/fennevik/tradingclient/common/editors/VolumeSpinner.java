/*
 * Each spinner starts on the shared DUMMY model, and setNode swaps in the model provided by the
 * node's volume property. Swing rebuilds the default editor on each model change, so createEditor
 * runs again and attaches a fresh formatter factory and document listener to the new text field.
 * Every edit re-reads the whole text, parses it and compares it with the min trade volume of an
 * order, trade or quote node. changeValid acts only when the valid/invalid state flips; it then
 * sets the field colour, posts a status message and enables or disables the node's send action on
 * the EDT.
 */
package se.fennevik.tradingclient.common.editors;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.SpinnerNumberModelProvider;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.nodes.actions.SendActionDelegate;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

/**
 * Spinner that takes its model from the node's volume property once setNode is called. Its text
 * field is checked on each insert, removal or change so the volume stays divisible by the node's min trade
 * volume, and the result drives the field colour and the node's send action.
 */
public class VolumeSpinner extends JSpinner {
    private static final Logger log = LoggerFactory.getLogger(VolumeSpinner.class.getName());
      
    /**
     * Taken from BasicVerifier so this field uses the same valid and invalid colours as the other
     * verified editors.
     */
    protected static final Color INVALID_COLOR = BasicVerifier.INVALID_COLOR;
    protected static final Color VALID_COLOR = BasicVerifier.VALID_COLOR;
    
    /**
     * Shown when the text cannot be read or parsed as a number, for example an empty field after
     * the user deletes everything.
     */
    private static final String UNEXPECTED_ERROR_MESSAGE =
            "Unexpected error during parsing volume value.";
    
    /**
     * Null until setNode is called, so getToolTipText and the min-volume lookup must cope with a
     * missing node.
     */
    TCAbstractNode node;
    /**
     * Key of the node property that supplies both the tooltip text and the spinner model in
     * setNode.
     */
    final PropID volID;
    /**
     * Passed to every VolumeFormatterFactory built in createEditor.
     */
    final boolean autoCommit;
    /**
     * Static and shared by every VolumeSpinner, so it must not be changed through any one spinner.
     * It holds 0 to Long.MAX_VALUE in steps of 100 and stays in use only until setNode installs
     * the real model.
     */
    static final SpinnerNumberModel DUMMY = 
            new SpinnerNumberModel(Long.valueOf(0L), Long.valueOf(0L),
                    Long.valueOf(Long.MAX_VALUE), Long.valueOf(100L));
    
    public VolumeSpinner(PropID volID, boolean autoCommit) {
        // The JSpinner constructor already calls createEditor with DUMMY, so createEditor runs
        // before the fields below are assigned.
        super(DUMMY);
        this.autoCommit = autoCommit;
        this.volID = volID;
    }

    @Override
    public String getToolTipText() {
        if (getNode() != null) {
            return getNode().getProperty(volID).getShortDescription();    
        }
        return "No Node";
    }

    /**
     * The cast relies on JSpinner building a NumberEditor for a SpinnerNumberModel. Each call
     * creates its own VolumeDocumentListener, so the tracked validity state starts over whenever
     * the model, and with it the editor, is replaced.
     */
    @Override
    protected JComponent createEditor(SpinnerModel model) {
        NumberEditor editor = (NumberEditor) super.createEditor(model);
        JFormattedTextField textField = editor.getTextField();
        
        EditorFactory.setupSelectAll(textField);
        
        VolumeFormatterFactory formatFactory = new VolumeFormatterFactory(autoCommit);
        textField.setFormatterFactory(formatFactory);
        
        DocumentListener dl = new VolumeDocumentListener();
        textField.getDocument().addDocumentListener(dl);
        
        return editor;
    }

    public TCAbstractNode getNode() {
        return node;
    }

    /**
     * The node must be non-null because its property is looked up at once. The node field is
     * assigned before the type check, so it stays set even when the IllegalArgumentException is
     * thrown.
     */
    public void setNode(TCAbstractNode node) {
        log.trace("Setting node in VolumeModel to {}", node);
        this.node = node;
        TCAbstractProperty prop = this.node.getProperty(volID);
        if (prop instanceof SpinnerNumberModelProvider) {
            SpinnerNumberModelProvider snmp = (SpinnerNumberModelProvider)prop;
            setModel(snmp.getModel());
        } else {
            throw new IllegalArgumentException("Property " + volID + 
                    " in node " + node + " does not implement the "
                    + "SpinnerNumberModelProvider interface. Spinner will "
                    + "not have correct model");
        }
    }
    
    /**
     * valid remembers the last state pushed to the UI. It starts false, so the first valid result
     * is applied and the first invalid one is not.
     */
    private class VolumeDocumentListener implements DocumentListener {
        private boolean valid;

        @Override
        public void changedUpdate(DocumentEvent de) {
            validateTextField(de);
        }

        @Override
        public void insertUpdate(DocumentEvent de) {
            validateTextField(de);
        }

        @Override
        public void removeUpdate(final DocumentEvent de) {
            // Deferred, so the removal half of a replace (setValue rewrites the whole text) is
            // checked on the final text, not on the empty field.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    validateTextField(de);
                }
            });
        }

        /**
         * The whole document is parsed, not just the changed part. For example, typing a 5 after
         * "1,20" validates "1,205". Every parse or read failure goes to the same error path.
         */
        private void validateTextField(DocumentEvent de) {
            String txt = null;
            try {
                txt = de.getDocument().getText(0, de.getDocument().getLength());
                log.trace("Validating text:  {}", txt);
                Long volumeLong = convertTextToLong(txt);
                validateDivisibleVolume(volumeLong);
            } catch (BadLocationException ex) {
                showUnexpectedErrorDuringConvertion(ex, txt);
            } catch (NumberFormatException ex) {
                showUnexpectedErrorDuringConvertion(ex, txt);
            } catch (ParseException ex) {
                showUnexpectedErrorDuringConvertion(ex, txt);
            }
        }

        /**
         * Can be called from non-EDT thread but will do 
         * the real work on the EDT as UI updates are done.
         */
        private void validateDivisibleVolume(long volume) {
            // Stays 0 for any node that is not an OrderNode, TradeNode or QuoteNode, and such
            // nodes are always treated as valid.
            int minTradeVolume = 0;
            if (getNode() instanceof OrderNode) {
                minTradeVolume = ((OrderNode) getNode()).getMinTradeVolume();
            }
            if (getNode() instanceof TradeNode) {
                minTradeVolume = ((TradeNode) getNode()).getMinTradeVolume();
            }
            if (getNode() instanceof QuoteNode) {
                minTradeVolume = ((QuoteNode) getNode()).getMinTradeVolume();
            }
            
            // minTradeVolume not yet set
            if (minTradeVolume == 0) {
                changeValid(true, 0);
                return;
            }
            
            // With a min trade volume of 100, the volume 1250 leaves 50 and is invalid, while 1200
            // leaves 0 and is valid.
            if (volume % minTradeVolume != 0) {
                changeValid(false, minTradeVolume);
            } else {
                changeValid(true, 0);
            }
        }

        /**
         * Only commas are removed, so "1,250" becomes 1250. Any other separator or an empty string
         * makes Long.parseLong throw NumberFormatException.
         */
        private Long convertTextToLong(String txt) throws ParseException {
            txt = txt.replaceAll(",", "");
            return Long.parseLong(txt);
        }
        
        /**
         * Can be called from non-EDT thread.
         * 
         * Uses SwingUtilities.invokeLater for the UI updates.
         * @param valid
         * @param minTradeVolume will be displayed in error message
         */
        private void changeValid(final boolean valid, final long minTradeVolume) {
            // Returning when the state has not changed keeps the error message from repeating on
            // every keystroke. The flag is updated at once on the calling thread, while the UI
            // work runs later on the EDT.
            if ( valid == this.valid ) {
                return;
            }
            this.valid = valid;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The editor is fetched when the task runs, so the change reaches whatever
                    // editor is current at that time.
                    NumberEditor ne = (NumberEditor) getEditor();
                    ne.getTextField().setBackground(valid ? VALID_COLOR : INVALID_COLOR);
                    if (!valid) {
                        TCUtilities.showTmpErrorStatusMsg(
                                "Volume should be divisible by " + minTradeVolume, 7);
                    }
                    setSendActionEnabled(valid);
                }
            });
        }
        
        /**
         * Must be called from EDT
         */
        private void setSendActionEnabled(boolean enable) {
            // Only SendNode nodes have an action to toggle. setEnabled is called only when the
            // requested state differs from the action's current state.
            if (getNode() instanceof SendNode) {
                SendNode sNode = (SendNode) getNode();
                Action sendAction = sNode.getSendAction();
                boolean currentState = sendAction.isEnabled();
                if (currentState != enable) {
                    sNode.getSendAction().setEnabled(enable);
                    
                    // Update value if state is changed to enabled.
                    if (sendAction instanceof SendActionDelegate && enable) {
                        ((SendActionDelegate) sendAction).updateEnabled();
                    }
                }
            }
        }
        
        /**
         * Marks the field invalid through changeValid and then shows the generic parse-error
         * message.
         */
        private void showUnexpectedErrorDuringConvertion(Exception e, String text) {
            log.info(text + " gave Exception", e);
            changeValid(false, 0);
            TCUtilities.showTmpErrorStatusMsg(UNEXPECTED_ERROR_MESSAGE, 10);
        }
    }
}
