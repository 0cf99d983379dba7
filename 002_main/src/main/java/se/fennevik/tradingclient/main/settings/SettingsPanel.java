/*
 * Base class for settings pages. It listens to the controller's "changed" property and sets the
 * change indicator label to "Changed" or blank. Subclasses supply the preferences node, loading,
 * validation and a logger. flush and sync write to that node, and reload shows "Loading..." while
 * load runs.
 */
package se.fennevik.tradingclient.main.settings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.slf4j.Logger;

/**
 * Base panel for settings pages, showing a change indicator and handling
 * flushing and syncing of the panel's preferences.
 */
abstract class SettingsPanel extends JPanel {

  public final static String COLS =
          "4dlu,right:max(30dlu;pref),4dlu, fill:min(40dlu;pref):grow(0.5),4dlu,right:max(30dlu;pref),4dlu, fill:min(40dlu;pref):grow(0.5),fill:10dlu:grow(0.1)";
  final AbstractPanelController controller;
  final JLabel changeIndicator;

  public SettingsPanel(AbstractPanelController controller) {
    this.controller = controller;
    this.changeIndicator = new JLabel();
    controller.addPropertyChangeListener(new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("changed")) {
          // Reads the state from the controller instead of the event value, so the label always
          // matches isChanged.
          if (SettingsPanel.this.controller.isChanged()) {
            changeIndicator.setText("Changed");
          } else {
            changeIndicator.setText("");
          }
        }
      }
    });
  }

  abstract boolean valid();

  abstract void load();

  abstract void store();

  abstract Preferences getPref();

  abstract Logger getLog();

  AbstractPanelController getController() {
    return controller;
  }

  String getBundleValue(String key) {
    return NbBundle.getMessage(getClass(), key);
  }

  void flush() {
    try {
      // The title is refreshed only after a successful flush. On failure, the exception is
      // reported and logged at debug level.
      getPref().flush();
      TitleServerInfoHandler.getInstance().updateTitle();
    } catch (BackingStoreException ex) {
      Exceptions.printStackTrace(ex);
      getLog().debug("Failed to flush public channel settings to disk", ex);
    }
  }

  void sync() {
    try {
      getPref().sync();
    } catch (BackingStoreException ex) {
      Exceptions.printStackTrace(ex);
    }
  }

  /**
   * The indicator text is cleared after loading, even if the controller is still marked as
   * changed.
   */
  final void reload() {
    this.changeIndicator.setText("Loading...");
    this.load();
    this.changeIndicator.setText("");
  }
}
