/*
 * Accepts only text that the whole pattern matches, then leaves the conversion to
 * DefaultFormatter.
 */
package se.fennevik.tradingclient.common.editors;

import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * Formatter that accepts only text matching a regular expression as a whole.
 */
@SuppressWarnings("serial")
public class RegexFormatter extends DefaultFormatter {

    private final Pattern pattern;

    public RegexFormatter(String regex) {
        // The pattern is compiled once, here, so an invalid expression fails when the formatter is
        // built rather than on each edit.
        pattern = Pattern.compile(regex);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        // matches() needs the whole text to fit, so with "\\d+" the text "12a" is rejected even
        // though "12" matches.
        if (!pattern.matcher(text).matches()) {
            throw new ParseException("Text does not match " + pattern.pattern(), 0);
        }
        return super.stringToValue(text);
    }
}
