/*
 * Calls fireReload on an import panel at a fixed interval from a daemon timer thread, and cancels
 * itself at the first tick that finds the panel stopped. start must run before stop, because the
 * timer is created in start.
 */
package se.fennevik.tradingclient.main.components.util;

import java.util.Timer;
import java.util.TimerTask;

import se.fennevik.tradingclient.main.components.TCImportPanel;

public class ImportReloadTimer {

    TCImportPanel importPanel;
    long seconds;
    Timer timer;

    public ImportReloadTimer(TCImportPanel importPanel, long seconds) {
        this.importPanel = importPanel;
        this.seconds = seconds;
    }

    public void start() {
        timer = new Timer("importReloadTimer", true);
        // The first reload comes one full period after start, so 30 seconds gives a 30000 ms delay
        // and period. Zero or less makes schedule throw IllegalArgumentException.
        timer.schedule(new ReloadTimerTask(), seconds * 1000, seconds * 1000);

    }

    public void stop() {
        timer.cancel();
        timer.purge();
    }
    private class ReloadTimerTask extends TimerTask {

        public void run() {
            if (importPanel.isStop()) {
                stop();
            } else {
                importPanel.fireReload();
            }
        }
    }
}
