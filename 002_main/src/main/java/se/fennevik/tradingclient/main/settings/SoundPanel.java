/*
 * Options page where the user picks, for each of the new order, trade and quote events, a sound
 * from the internal sounds and the user defined sounds, with a Test button per row. The
 * constructor builds one combo per SoundOption, fills them and registers with
 * UserDefinedSoundsHolder, so any change to the user sounds refills the combos by name. load()
 * reads each choice from the sound preferences node and selects it by name. store() writes the
 * names back and flushes. Any selection change reports to the controller.
 */
package se.fennevik.tradingclient.main.settings;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.main.components.util.UserDefinedSoundSettingsPanel;
import se.fennevik.tradingclient.main.sound.InternalSound;
import se.fennevik.tradingclient.main.sound.SoundInt;
import se.fennevik.tradingclient.main.sound.SoundPlayer;
import se.fennevik.tradingclient.main.sound.UserDefinedSound;
import se.fennevik.tradingclient.main.sound.UserDefinedSoundsHolder;
import se.fennevik.tradingclient.main.sound.UserDefinedSoundsSettingListener;

/**
 * Options page choosing the sound played for new orders, trades and quotes, with the list of the
 * user defined sounds below.
 */
public final class SoundPanel extends SettingsPanel implements ActionListener, UserDefinedSoundsSettingListener {

    private static final Logger log = LoggerFactory.getLogger(SoundPanel.class.getName());

    /**
     * The events a sound is chosen for. The name is the preference key of the choice in the sound
     * node, whose value is the name of an InternalSound or of a user defined sound.
     */
    public enum SoundOption {

        ORDER {
            @Override
            boolean offers(SoundInt sound) {
                return sound.onOrder();
            }
        },
        TRADE {
            @Override
            boolean offers(SoundInt sound) {
                return sound.onTrade();
            }
        },
        QUOTE {
            @Override
            boolean offers(SoundInt sound) {
                return sound.onQuote();
            }
        };

        abstract boolean offers(SoundInt sound);
    }

    /**
     * One combo per event. Items are SoundInt values, either an InternalSound or a
     * UserDefinedSound.
     */
    private final EnumMap<SoundOption, JComboBox> combos = new EnumMap<>(SoundOption.class);
    private final UserDefinedSoundSettingsPanel userSoundsPanel = new UserDefinedSoundSettingsPanel();

    SoundPanel(SoundOptionsPanelController controller) {
        super(controller);
        myInitComponents();
        UserDefinedSoundsHolder.addListener(this);
    }

    private void myInitComponents() {
        // Columns are a 10dlu margin, the right aligned label, a gap, the combo (at least 100dlu
        // and taking the spare width), a gap, the Test button and another 10dlu margin. The
        // leading offset of 1 makes each row start at the label column.
        FormLayout layout = new FormLayout("10dlu,right:pref,4dlu,fill:100dlu:grow,4dlu,pref,10dlu", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
        builder.setLeadingColumnOffset(1);
        builder.appendSeparator("Sound on new");
        for (final SoundOption so : SoundOption.values()) {
            final JComboBox combo = new JComboBox();
            combos.put(so, combo);
            JButton test = new JButton("Test");
            test.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Plays whatever the combo currently shows, so a sound can be tried before the
                    // settings are stored.
                    SoundPlayer.playSound((SoundInt) combo.getSelectedItem());
                }
            });
            // The label comes from the enum name, for example ORDER becomes "Order".
            builder.append(so.name().charAt(0) + so.name().substring(1).toLowerCase(), combo, test);
            builder.nextLine();
        }
        builder.appendSeparator("User defined sounds");
        // Spans 5 columns, from the label column through the button column.
        builder.append(userSoundsPanel, 5);
        fillCombos();
        // The listeners are attached only after the first fill, so building the page does not mark
        // the settings as changed.
        for (JComboBox combo : combos.values()) {
            combo.addActionListener(this);
        }
    }

    /**
     * Internal sounds first, then the user defined ones by name; each combo lists the sounds
     * offered for its event. The selections are kept by name.
     */
    private void fillCombos() {
        List<SoundInt> sounds = new ArrayList<SoundInt>();
        for (InternalSound s : InternalSound.values()) {
            sounds.add(s);
        }
        List<UserDefinedSound> userSounds = new ArrayList<UserDefinedSound>(UserDefinedSoundsHolder.getSounds().values());
        Collections.sort(userSounds);
        sounds.addAll(userSounds);
        for (SoundOption so : SoundOption.values()) {
            JComboBox combo = combos.get(so);
            // The old selection is read before the model is replaced. Its name is then looked up
            // in the new list. On the first fill nothing is selected, so NO_SOUND is used.
            Object selected = combo.getSelectedItem();
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            for (SoundInt s : sounds) {
                // Each event lists only the sounds whose onOrder, onTrade or onQuote flag says
                // they may play for it.
                if (so.offers(s)) {
                    model.addElement(s);
                }
            }
            combo.setModel(model);
            select(combo, selected == null ? InternalSound.NO_SOUND.toString() : selected.toString());
        }
    }

    /**
     * A name not in the list, e.g. of a removed user sound, selects NO_SOUND.
     */
    private void select(JComboBox combo, String name) {
        // NO_SOUND is set first as the fallback. If no item's string equals the name, for example
        // a user sound that was removed, that fallback stays.
        combo.setSelectedItem(InternalSound.NO_SOUND);
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).toString().equals(name)) {
                combo.setSelectedIndex(i);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any combo selection reports the page as changed, so the options dialog can enable
        // saving.
        controller.changed();
    }

    @Override
    public void actionUpdateUserSoundsPerformed() {
        // Called when the user sounds change. The combos are refilled and keep their selections
        // where the names still exist.
        fillCombos();
    }

    @Override
    void load() {
        // The user sound list is refreshed before the combos are rebuilt, so stored names of user
        // sounds can be found in them.
        userSoundsPanel.actionUpdateUserSoundsPerformed();
        fillCombos();
        for (SoundOption so : SoundOption.values()) {
            // The key is the enum name, for example "ORDER". A missing key selects NO_SOUND.
            select(combos.get(so), getPref().get(so.toString(), InternalSound.NO_SOUND.toString()));
        }
    }

    @Override
    void store() {
        for (SoundOption so : SoundOption.values()) {
            // The string of the selected sound is stored, which is the same string that load() and
            // select() compare against.
            getPref().put(so.toString(), combos.get(so).getSelectedItem().toString());
        }
        flush();
    }

    @Override
    boolean valid() {
        // Every listed choice is acceptable, so the page never blocks saving.
        return true;
    }

    @Override
    Preferences getPref() {
        return SoundOptionsPanelController.getSoundPref();
    }

    @Override
    Logger getLog() {
        return log;
    }
}
