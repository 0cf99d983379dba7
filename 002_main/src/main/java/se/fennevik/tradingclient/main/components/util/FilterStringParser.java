package se.fennevik.tradingclient.main.components.util;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FilterStringParser {

    private static final Logger log = LoggerFactory.getLogger(FilterStringParser.class.getName());

    /**
     * Splits on whitespace and keeps quoted values as one token without the quotes. Digits and '.'
     * are made word characters so "1.5" stays text instead of a parsed number.
     */
    public static List<String> parse(String expression) {
        StreamTokenizer st = new StreamTokenizer(new StringReader(expression));
        st.quoteChar('"');
        st.quoteChar('\'');
        st.wordChars('(', '}');
        st.ordinaryChars('.', '9');
        st.wordChars('.', '9');
        ArrayList<String> al = new ArrayList<String>();
        try {
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                String s = st.sval;
                if (st.ttype == '"' || st.ttype == '\'') {
                    // replace any ":" inside quoted values with a placeholder so that values like Ref="LARK:1"
                    // are not split up by the joining steps below.
                    s = s.replaceAll(":", "@colon@");
                }
                // Ordinary characters such as '!' have a null sval and are dropped, as are empty
                // quoted values. Any "@colon@" placeholders remain in the returned tokens.
                if (s != null && !s.equals("")) {
                    al.add(s);
                }
            }
        } catch (IOException e) {
            log.error("IOException inFilterStringParser", e);
        }
        //Some tokens are actually two, such as "something : something" and those
        //need to be rejoined.
        for (int i = 0; i < al.size(); i++) {
            // Merges a ":" token into the previous one, so "a", ":", "b" becomes "a:", "b"; a
            // leading ":" stays alone.
            if (al.get(i).startsWith(":") && i >= 1) {
                al.set(i - 1, al.get(i - 1) + al.get(i));
                al.remove(i);
            }
        }
        //Others like "something:" and "something<" etc
        for (int i = 0; i < al.size(); i++) {
            // A token ending in an operator takes the next token, so "price>", "10" becomes
            // "price>10" and "a:", "b" becomes "a:b".
            if (al.get(i).matches(".*[:<>=]") && (i + 1) < al.size()) {
                al.set(i, al.get(i) + al.get(i + 1));
                al.remove(i + 1);
            }
        }
        return al;
    }
}
