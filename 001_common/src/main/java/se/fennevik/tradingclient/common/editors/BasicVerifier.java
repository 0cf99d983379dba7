/*
 * Base for input verifiers that check the whole text of one formatted text field against a regular
 * expression given by a subclass. A document listener re-runs the check after every edit, tints
 * the background red or restores the normal colour, and posts or clears a status message.
 * shouldYieldFocus commits the edit and then keeps focus on the field while the text fails the
 * check.
 */
package se.fennevik.tradingclient.common.editors;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.Exceptions;

import se.fennevik.tradingclient.common.TCUtilities;

abstract class BasicVerifier extends InputVerifier {
    
    protected static final Color INVALID_COLOR = new Color(246,133,133);
    protected static final Color VALID_COLOR = UIManager.getColor("TextField.background");
    
    private final String expression;
    private final JFormattedTextField tfField;
    
    public BasicVerifier(JFormattedTextField textField, String expression) {
        this.expression = expression;
        this.tfField = textField;
        // The listener is bound to the document the field has at this moment, so the field's
        // document must already be final when the verifier is built.
        textField.getDocument().addDocumentListener(new VerifierListener());
    }
    
    protected void setInvalid(JFormattedTextField tf) {
        tf.setBackground(INVALID_COLOR);
        // The message combines the subclass text with the current field text and is shown with 5;
        // setValid clears it with an empty message and 0.
        TCUtilities.showTmpErrorStatusMsg(getInvalidMsg()+" Value: "+tf.getText(), 5);
    }
    
    protected void setValid(JFormattedTextField tf) {
        tf.setBackground(VALID_COLOR);
        TCUtilities.showTmpErrorStatusMsg("", 0);
    }
    
    protected abstract String getInvalidMsg();
    
    class VerifierListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            update();
        }
        
        public void insertUpdate(DocumentEvent e) {
            update();
        }
        
        public void removeUpdate(DocumentEvent e) {
            update();
        }
        
        private void update() {
            boolean ok = verify(tfField);
            if (ok) {
                setValid(tfField);
            }
            else {
                setInvalid(tfField);
            }
        }
    }
    
    // Implementation of InputVerifier
    public boolean verify(JComponent jc) {
        JFormattedTextField tf = (JFormattedTextField) jc;
        // Each verifier instance is meant for the single field it was built with.
        assert tf == tfField: "Wrong state in BasicVerifier";    
        final String txt = tf.getText();
        // String.matches requires the entire text to match; for example "[a-z]+" accepts "abc" but
        // not "abc1".
        return txt.matches(expression);
    }

    public boolean shouldYieldFocus(JComponent input) {
        try {
            tfField.commitEdit();
        }
        catch(ParseException e) {Exceptions.printStackTrace(e);}
        boolean isValid = verify(input);
        if (isValid) return true;
        return false;
    }
}
