/*
 * Builds the formatter pair for port-number text fields. The default formatter accepts only whole
 * numbers from 1 to 65535, with at most five digits. It rejects any keystroke that would make the
 * text invalid, and it commits each valid edit to the field's value at once. The edit formatter
 * behaves the same way, but it shows the field in italic while it is installed and returns it to
 * plain when it is removed, so the user can see the field is being edited.
 */
package se.fennevik.tradingclient.common.editors;

import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A formatter to be used to format port/number number textfields. Has standard- and
 * editformatter.
 * 
 * 
 * 
 */
class PortFormatterFactory extends DefaultFormatterFactory {

  public PortFormatterFactory() {
    // The default formatter is used when the field is not focused, and the edit formatter is used
    // while it is focused.
    DefaultFormatter df = new PortFormatter();
    DefaultFormatter ef = new EditPortFormatter();
    setDefaultFormatter(df);
    setEditFormatter(ef);
  }

  private static class PortFormatter extends NumberFormatter {
    PortFormatter() {
      super(new DecimalFormat("#####"));
      DecimalFormat df = (DecimalFormat) getFormat();
      df.setMinimumIntegerDigits(1);
      // Together with the minimum and maximum below, this limits input to one to five digits
      // within the range 1 to 65535.
      df.setMaximumIntegerDigits(5);
      setMinimum(1);
      setMaximum(65535);
      setCommitsOnValidEdit(true);
      // With invalid text disallowed, a keystroke such as a letter or a sixth digit is refused
      // rather than shown.
      setAllowsInvalid(false);
      // The field's value is produced as an Integer.
      setValueClass(Integer.class);
    }
  }

  private static class EditPortFormatter extends PortFormatter {

    @Override
    public void install(final javax.swing.JFormattedTextField ftf) {
      super.install(ftf);
      if (ftf != null) {
        // The italic font is derived from the current font, so its family and size are kept.
        ftf.setFont(ftf.getFont().deriveFont(Font.ITALIC));
      }
    }

    @Override
    public void uninstall() {
      super.uninstall();
      JFormattedTextField ftf = getFormattedTextField();
      // The plain font reverses the italic set in install when the field stops editing.
      ftf.setFont(ftf.getFont().deriveFont(Font.PLAIN));
    }

  }
}
