/*
 * Restricts a formatted text field to characters with codes up to 127 by failing parsing of any
 * other text. The nested Edit variant marks editing by switching the field to italics while it is
 * installed and back to plain afterwards.
 */
package se.fennevik.tradingclient.common.editors;

import java.awt.Font;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

import se.fennevik.util.StringUtil;

public class ASCIIFormatter extends DefaultFormatter {
    
    public ASCIIFormatter() {
        // With invalid edits disallowed, a keystroke whose resulting text fails stringToValue is
        // refused instead of being kept in the field.
        setAllowsInvalid(false);
    }
    
    @Override
    public Object stringToValue(String string) throws ParseException {
        if (StringUtil.isASCII(string)) {
            return string;
        }
        else throw new ParseException("Non ASCII char", getNonASCIICharIndex(string));
    }
    
    @Override
    public String valueToString(Object value) throws ParseException {
        return super.valueToString(value);
    }
    
    /**
     * Gives the position of the first character above code 127 as the parse error offset; for
     * "abé" that is 2, and -1 when there is none.
     */
    private int getNonASCIICharIndex(String string) {
        for(int i=0;i<string.length();i++) {
            int c = (int)string.charAt(i);
            if (c>127) {
                return i;
            }
        }
        return -1;
    }
    
    public static class Edit extends ASCIIFormatter {
        
        @Override
        public void install(JFormattedTextField ftf) {
            super.install(ftf);
            if (ftf!=null) {
                ftf.setFont(ftf.getFont().deriveFont(Font.ITALIC));
            }
        }
        @Override
        public void uninstall() {
            // Restores the plain font that install replaced with italics, so the display formatter
            // shows normal text again.
            super.uninstall();
            JFormattedTextField ftf = getFormattedTextField();
            ftf.setFont(ftf.getFont().deriveFont(Font.PLAIN));
        }
    }
}
