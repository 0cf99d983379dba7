/*
 * Edit-time formatter for price fields that holds values as BigDecimal parsed with US symbols and
 * shows the field in italics while installed. Its document filter checks each replace against what
 * the whole text would become, and refuses the change with a beep and a status message if any
 * price rule fails. Inserts and removals reaching the filter's other two methods go straight to
 * the wrapped filter unchecked.
 */
package se.fennevik.tradingclient.common.editors;

import java.awt.Font;
import java.math.BigDecimal;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.StringCharacterIterator;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;

class EditPriceFormatter extends PriceFormatter {

    private static final Logger log = LoggerFactory.getLogger(EditPriceFormatter.class.getName());
    private static final int MAX_LENGTH_ALLOWED = 8;

    EditPriceFormatter() {
        // US symbols make the dot the decimal separator in every locale, which matches the filter
        // turning commas into dots.
        df = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.US));
        df.setParseBigDecimal(true);
        setValueClass(BigDecimal.class);
        setFormat(df);

        // Values are committed only on an explicit commit, and incomplete text such as "12." is
        // kept while typing.
        setCommitsOnValidEdit(false);
        setAllowsInvalid(true);
    }

    public void updateFraction(int noOfDecimals) {
        // Max is dropped to 0 first; raising the minimum above it lifts the max too, so both end
        // at noOfDecimals; with 2, 1.5 shows as "1.50" and 0.5 as "0.50".
        df.setMaximumFractionDigits(0);
        df.setMinimumIntegerDigits(1);
        df.setMinimumFractionDigits(noOfDecimals);
    }

    @Override
    public void install(JFormattedTextField ftf) {
        super.install(ftf);
        if (ftf!=null) {
            ftf.setFont(ftf.getFont().deriveFont(Font.ITALIC));
        }
    }

    @Override
    public void uninstall() {
        super.uninstall();
        JFormattedTextField ftf = getFormattedTextField();
        ftf.setFont(ftf.getFont().deriveFont(Font.PLAIN));
    }
    
    @Override
    public DocumentFilter getDocumentFilter() {
        // Wraps the superclass filter so accepted edits still pass through its own logic.
        return new MyDocumentFilter(super.getDocumentFilter());
    }

    private static class MyDocumentFilter extends DocumentFilter {
        private final DocumentFilter original;
        MyDocumentFilter(DocumentFilter original) {
            this.original = original;
        }

        @Override
        public void replace(FilterBypass fb, int from, int length, String string, AttributeSet as) throws BadLocationException {
            try {
                // Null means the text held something other than digits, dots or commas; commas are
                // turned into dots, so "1,5" becomes "1.5".
                string = checkString(string);
                if (string==null) {
                    TCUtilities.errorBeep();
                    return;
                }

                // Text before and after the replaced range is joined around the new text to give
                // the field's would-be content; inserting "45" at offset 4 of "12.3" gives
                // "12.345".
                String pre = fb.getDocument().getText(0, from);
                String post = "";
                if(from + length >= fb.getDocument().getLength()) {
                    // Nothing;
                } else {
                    post = fb.getDocument().getText(from + length, fb.getDocument().getLength() - from - length);
                }
                String merged = pre + string + post;
                if(toLong(merged) || toManyDots(merged) || !isDigitFirst(merged) || toManyDecimals(merged)) {
                    String reason = "";
                    // Reasons are tested in the same order as the rejection condition, so the
                    // first rule broken is the one reported.
                    if(toLong(merged)) {
                        reason = "too many characters";
                    } else if(toManyDots(merged)) {
                        reason = "too many decimal symbols";
                    } else if(!isDigitFirst(merged)) {
                        reason = "doesn't start with digit";
                    } else if(toManyDecimals(merged)) {
                        reason = "too many decimals";
                    }

                    TCUtilities.showStatusMsg("Not valid price input: " + merged + "  " + reason);
                    TCUtilities.errorBeep();
                } else {
                    // The converted string is passed on, so stored text never contains commas.
                    original.replace(fb, from, length, string, as);
                }
            } catch(BadLocationException e) {
                log.warn("Error in EditPriceFormatter at location " + e.offsetRequested(), e);
            }
        }

        @Override
        public void remove(FilterBypass fb, int from, int length) throws BadLocationException {
            original.remove(fb, from, length);
        }

        @Override
        public void insertString(FilterBypass fb, int from, String string, AttributeSet as) throws BadLocationException {
            original.insertString(fb, from, string, as);
        }

        private boolean isDigitFirst(String s) {
            // Empty text counts as not starting with a digit, so a replace that would empty the
            // field is refused.
            if(s.length() > 0) {
                return Character.isDigit(s.charAt(0));
            }
            return false;
        }

        private boolean toManyDots(String s) {
            int dotCount = 0;
            StringCharacterIterator iter = new StringCharacterIterator(s);
            for(char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
                if(c == '.') {
                    dotCount++;
                }
            }
            return dotCount > 1;
        }
        
        private boolean toLong(String s) {
            // The dot counts toward the eight characters; "12345.678" has nine and is refused.
            return s.length()>MAX_LENGTH_ALLOWED;
        }

        private boolean toManyDecimals(String s) {
            int index = s.indexOf('.');
            if(index == -1) {
                return false;
            }
            String sub = s.substring(index);
            // The substring includes the dot, hence the minus one; "1.2345" has four digits after
            // it and is refused, and this limit of three does not follow updateFraction.
            if(sub.length() - 1 > 3) {
                return true;
            }
            return false;
        }

        private String checkString(String s) {
            StringCharacterIterator iter = new StringCharacterIterator(s);
            for(char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
                if(!Character.isDigit(c) && c!='.' && c!=',') {
                    return null;
                }
            }
           return s.replace(',', '.');
        }
    }
}
