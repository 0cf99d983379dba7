package se.fennevik.tradingclient.common.editors;

import javax.swing.JFormattedTextField;

/**
 * This class is responsible for verifying TRADER_GR_ID field
 * 
 */
class TraderGroupVerifier extends BasicVerifier {

  public TraderGroupVerifier(JFormattedTextField tf) {
    // The pattern requires at least one character, so an empty field does not match it.
    super(tf, ".+");
  }

  /**
   * Each verifier chooses an approriate invalid message.
   * 
   */
  @Override
  protected String getInvalidMsg() {
    return "Invalid/missing TraderGroupID.";
  }

}
