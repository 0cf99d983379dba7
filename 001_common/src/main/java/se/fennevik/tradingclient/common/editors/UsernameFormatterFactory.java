package se.fennevik.tradingclient.common.editors;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * This class is responsible for validating input in the {@link AddUserDialog} and the
 * {@link EditUserDialog} User-field. It uses a rather loose regular expression such that it will
 * only force users to type at least three words with a hyphen in between.
 * 
 * 
 */
class UsernameFormatterFactory extends DefaultFormatterFactory {

  UsernameFormatterFactory() {
    // Requires three non-empty parts without hyphens, joined by two hyphens. "a-b-c" matches,
    // while "a-b" and "a--b-c" do not.
    DefaultFormatter df = new RegexFormatter("[^-]+-[^-]+-[^-]+");
    df.setAllowsInvalid(true);
    df.setCommitsOnValidEdit(true);
    df.setOverwriteMode(false);

    setDefaultFormatter(df);
  }
}
