/*
 * Callbacks for a long-running task: a stop flag, a progress value and a scrolling log.
 */
package se.fennevik.tradingclient.common.util;

public interface ImportPanelProgressable {

   boolean isStop();
   void setStop(boolean flag);
   void setProgress(double d);
   void logAndScroll(String s);

}
