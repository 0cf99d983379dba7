package se.fennevik.tradingclient.common.util;

/**
 * forward an Error message to the user
 *
 */
public interface BalloonErrorNotifier {


  /**
   * Notify the user that an error has occurred.
   *
   * @param title        The messages title
   * @param message      Used then user press notification  button
   * @param shortMessage Used in the balloon
   * @param logPath      The path to the log file.
   */
  void showError(String title, String message, String shortMessage, String logPath);

  /**
   * Whether any shown notification is still held by this notifier.
   */
  boolean isNotificationsEmpty();

  /**
   * Removes every held notification from the display and forgets it.
   */
  void clearNotifications();  
}
