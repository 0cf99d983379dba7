package se.fennevik.tradingclient.main.settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Base of the Options pages. The page's panel reports edits through changed(); by default the
 * panel is reloaded on update and stored on apply.
 */
public abstract class AbstractPanelController extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    protected boolean changed;

    abstract SettingsPanel getPanel();

    /**
     * Called by the panel on every edit.
     */
    void changed() {
        changed = true;
        pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }

    void setUnchanged() {
        changed = false;
        pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, true, false);
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public void update() {
        getPanel().reload();
        setUnchanged();
    }

    @Override
    public void applyChanges() {
        getPanel().store();
        setUnchanged();
    }

    @Override
    public void cancel() {
        // The next update reloads the stored settings.
    }

    @Override
    public boolean isValid() {
        return getPanel().valid();
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }
}
