/*
 * Static builders for the formatted text fields used in editors: time fields, ASCII-only ID and
 * account fields, user ID fields with a verifier, and port fields. Each builder picks formatters
 * and adds a shared focus listener that selects all text on focus. When a list model is given, the
 * field is decorated with SwingX autocompletion, and its document is swapped for one that strips
 * non-ASCII input and caps the length at 1024 characters.
 */
package se.fennevik.tradingclient.common.editors;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import org.jdesktop.swingx.autocomplete.AbstractAutoCompleteAdaptor;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.AutoCompleteDocument;
import org.jdesktop.swingx.autocomplete.TextComponentAdaptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.util.StringUtil;

public abstract class EditorFactory {
    
    private static final Logger log = LoggerFactory.getLogger(EditorFactory.class.getName());
    
    public static JFormattedTextField createTimeTextField() {
        MyHMSFormatter myHMSFormatter = new MyHMSFormatter();
        JFormattedTextField tf = new JFormattedTextField(myHMSFormatter);
        // On focus loss, parseable text is committed and anything else reverts to the last valid
        // value.
        tf.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        setupSelectAll(tf);
        return tf;    
    }

    public static class MyHMSFormatter extends Format {

        private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        private final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        private final SimpleDateFormat sdf3 = new SimpleDateFormat("HH");

        @Override
        public StringBuffer format(Object o, StringBuffer sb, FieldPosition fp) {
            final Date date = (Date)o;
            // Output always uses the full hours:minutes:seconds pattern, whichever shorter form
            // was typed.
            sdf.format(date, sb, fp);
            return sb;
        }

        @Override
        public Object parseObject(String string, ParsePosition pp) {            
            // Tries patterns from most to least precise: "09:30:15" matches the first, "09:30" the
            // second, and "9" the third, giving 09:00:00. A failed parse leaves the index
            // unchanged, so resetting to it gives each fallback the same start; null signals
            // failure to Format.
            Date date = sdf.parse(string, pp);
            int index = pp.getIndex();
            if (date!=null) return date;
            pp.setIndex(index);
            date = sdf2.parse(string, pp);
            if (date!=null) return date;
            pp.setIndex(index);
            date = sdf3.parse(string, pp);
            if (date!=null) return date;
            // Failed
            return null;
        }  
    }

    public static JFormattedTextField createTraderGroupIDTextField(List model) {
        DefaultFormatter display = new ASCIIFormatter();
        display.setOverwriteMode(false);
        ASCIIFormatter ef = new ASCIIFormatter.Edit();
        ef.setOverwriteMode(false);
        // Arguments are default, display and edit formatters, so the plain ASCII formatter is used
        // except while editing, when the italic Edit one applies.
        DefaultFormatterFactory factory = new DefaultFormatterFactory(display, display, ef);
        JFormattedTextField tf = new JFormattedTextField(factory);
        tf.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        setupSelectAll(tf);
        if (model!=null) setupAutocomplete(tf, model, true);
        return tf;
    }
    
    private static void setVerifierForTextField(JFormattedTextField tf, BasicVerifier bv) {
        tf.setInputVerifier(bv);
    }

    public static JFormattedTextField createUserIDTextField(List model) {
        // The account field is built first, including any document swap by setupAutocomplete, so
        // UsernameVerifier's document listener attaches to the field's final document.
        final JFormattedTextField tf = createAccountTextField(model);
        setVerifierForTextField(tf, new UsernameVerifier(tf));
        return tf;
    }

    public static JFormattedTextField createAccountTextField(List model) {
        return createASCIIOnlyTextField(model);
    }

    public static JFormattedTextField createTraderIDTextField(List model) {
        return createASCIIOnlyTextField(model);
    }
    
    public static JFormattedTextField createPortTextField() {
        PortFormatterFactory factory = new PortFormatterFactory();
        JFormattedTextField tf = new JFormattedTextField(factory);
        setupSelectAll(tf);
        tf.setToolTipText("TCP/IP port, value must be between 1 and 65 535");
        return tf;
    }

    public static JFormattedTextField createASCIIOnlyTextField(List model) {
        DefaultFormatter df  = new ASCIIFormatter();
        df.setOverwriteMode(false);
        ASCIIFormatter ef = new ASCIIFormatter.Edit();
        ef.setOverwriteMode(false);
        // Unlike the trader group field, the italic Edit formatter is also the default here, and
        // plain text is shown only by the display slot.
        DefaultFormatterFactory factory = new DefaultFormatterFactory(ef, df, ef);
        JFormattedTextField tf = new JFormattedTextField(factory);
        setupSelectAll(tf);
        if (model!=null) setupAutocomplete(tf, model, true);
        return tf;
    }

    public static void setupSelectAll(JFormattedTextField tf) {
        // Removing before adding keeps a single registration when this is called more than once;
        // one stateless listener serves all fields.
        tf.removeFocusListener(singletonFocusListener);
        tf.addFocusListener(singletonFocusListener);
    }
    
    private static final FocusListener singletonFocusListener = new SelectAllFocusListener();
    
    private static class SelectAllFocusListener extends FocusAdapter {
        @Override public void focusGained(FocusEvent evt) {
            final JTextField tf = (JTextField) evt.getSource();
            // Deferred with invokeLater so the selection is made after the focus handling already
            // queued on the event thread has run.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tf.selectAll();
                }
            });
        }
    }

    public static void setupAutocomplete(final JFormattedTextField tf, List model, boolean onlyASCII) {
        // Non-strict matching lets the user type text that is not in the model.
        AutoCompleteDecorator.decorate(tf, model, false);
        if (onlyASCII) {
            TextComponentAdaptor tca = new TextComponentAdaptor(tf, model);
            // Replaces the document installed by decorate with the ASCII-filtering one, also
            // non-strict, over a fresh adaptor.
            AscIIDoc doc = new AscIIDoc(tca, false);
            tf.setDocument(doc);
        }
    }
    
    @SuppressWarnings("unchecked")//because model is not parametrized.
    private static class AscIIDoc extends AutoCompleteDocument {
        AscIIDoc(AbstractAutoCompleteAdaptor adaptor, boolean strictMatching) {
            super(adaptor,strictMatching);
        }
        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            // A non-ASCII character only warns; the ASCII part is still inserted, so "aéb" inserts
            // "ab".
            if (!StringUtil.isASCII(str)) {
                TCUtilities.errorBeep();
                log.trace("Tried to insert no ASCII {} executed error beep", str);
                TCUtilities.showTmpErrorStatusMsg("Non valid characters :"+str, 5);
            }
            str = StringUtil.removeNonASCII(str);
            if (str.equals("")) {
                log.trace("Converted text to {}", str);
                return;
            }
            
            final int MAX = 1024;
            int totalNewLength = getLength()+str.length();
            // Inserted text is truncated to fit; with 1020 characters present, inserting 10 gives
            // 1030, so only the first 4 are kept.
            if (totalNewLength>MAX) {
                int strMaxLength = MAX-getLength();
                str = str.substring(0, strMaxLength);
                TCUtilities.errorBeep();
                TCUtilities.showTmpErrorStatusMsg("Max length 1024 reached ", 5);
                log.trace("String to long, total was{}:", totalNewLength);
            }
            super.insertString(offs, str, a);
        }
    }
}
