package se.fennevik.tradingclient.common.editors;

/**
 * Interface implemented by TC panels entailing a send button. This is used by the
 * PriceSpinner class to be able to handle panels that permit sending.
 * 
 */
public interface SendablePanel {
  /**
   * Enables the Send button to be clicked (or not if set to false)
   * 
   * @param enabled whether the Send button is enabled
   */
  public void enableSendButton(boolean enabled);
}
