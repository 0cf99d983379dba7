package se.fennevik.tradingclient.common.editors;

import javax.swing.JFormattedTextField;

/**
 * This class is responsible for verifying username field. Allows every input.
 * 
 */
class UsernameVerifier extends BasicVerifier {

  public UsernameVerifier(JFormattedTextField tf) {
    // The pattern matches any single-line text, including empty text, so every input is accepted.
    super(tf, ".*");
  }

  /**
   * Each verifier chooses an appropriate invalid message.
   * 
   */
  @Override
  protected String getInvalidMsg() {
    return "Invalid User Name.";
  }

}
