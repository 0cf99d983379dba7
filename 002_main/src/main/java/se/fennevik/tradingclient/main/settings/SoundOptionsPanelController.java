/*
 * Builds the sound settings panel lazily, once per controller, and gives static access to the
 * sound preferences node through SettingsUtil.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.prefs.Preferences;

public final class SoundOptionsPanelController extends AbstractPanelController {

  private SoundPanel panel;

  @Override
  SoundPanel getPanel() {
    if (panel == null) {
      panel = new SoundPanel(this);
    }
    return panel;
  }

  public static Preferences getSoundPref() {
    return SettingsUtil.getSoundPref();
  }
}
