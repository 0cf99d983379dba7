/*
 * Keeps the user's own sounds in a Preferences node as numbered pairs of keys, a name under
 * FILE.NAME.n and a path under FILE.PATH.n, numbered contiguously from 1. getSounds lazily builds
 * a name-keyed map of UserDefinedSound objects from those keys. addSound and removeSound edit the
 * keys, rebuild the map and then notify the registered listeners. Scans stop at the first missing
 * name, so the numbering must stay free of gaps.
 */
package se.fennevik.tradingclient.main.sound;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import se.fennevik.tradingclient.main.settings.SoundOptionsPanelController;

/**
 * This class is used to handle the User Defined Sounds. It will read the
 * sounds from the preferences when first requested and set static Map containing all User
 * Defined Sounds. It will also will act on changes on the User Defined Sounds.
 * This class is also responsible for notifying the listeners of changes.
 *
 */
public class UserDefinedSoundsHolder {

    public static Set<UserDefinedSoundsSettingListener> listeners = new HashSet<UserDefinedSoundsSettingListener>();
    public static final String PREFS_PREFIX_FILE_NAME = "FILE.NAME.";
    public static final String PREFS_PREFIX_FILE_PATH = "FILE.PATH.";
    /**
     * Null until the first getSounds call; each rebuild replaces it with a new map of new objects.
     */
    private static Map<String, UserDefinedSound> userDefinedSounds = null;

    public synchronized static Map<String, UserDefinedSound> getSounds() {
        if (userDefinedSounds == null) {
            initUserDefinedSounds();
        }
        return userDefinedSounds;
    }

    /**
     * Example with sounds 1, 2 and 3: removing 2 deletes its keys, then the shift moves sound 3
     * into slot 2 and deletes slot 3, leaving slots 1 and 2 with no gap.
     */
    public synchronized static void removeSound(int number) {

//      1. Remove the sound selected for deletion.
        SoundOptionsPanelController.getSoundPref().remove(PREFS_PREFIX_FILE_NAME + number);
        SoundOptionsPanelController.getSoundPref().remove(PREFS_PREFIX_FILE_PATH + number);

//      2. All consequent sounds needs to have their numbers decreased.
        decrementSoundNumbers(number + 1);

//      3. Re-initUserSounds
        initUserDefinedSounds();

//      4. Send Action
        notifyListeners();

    }

    /**
     * Computes the next free slot first, then writes name and path only if no stored sound has
     * this name; for a duplicate it returns false without writing or notifying.
     */
    public synchronized static boolean addSound(String name, String filePath) {

//      1. Get next free index
        int number = getNextFreeSoundIndex();

//      1b. Make sure sound do not exist
        if (!soundExist(name)) {

//      2. Add sound
            SoundOptionsPanelController.getSoundPref().put(PREFS_PREFIX_FILE_NAME + number, name);
            SoundOptionsPanelController.getSoundPref().put(PREFS_PREFIX_FILE_PATH + number, filePath);

//      3. Re-initUserSounds
            initUserDefinedSounds();

//      4. Send Action
            notifyListeners();

            return true;
        } else {
            return false;
        }
    }

    public static void addListener(UserDefinedSoundsSettingListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(UserDefinedSoundsSettingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls each listener on the calling thread in HashSet order, after the map has been rebuilt
     * and while the synchronized add or remove still holds the class lock.
     */
    private static void notifyListeners() {
        for (UserDefinedSoundsSettingListener listener : listeners) {
            listener.actionUpdateUserSoundsPerformed();
        }
    }

    private synchronized static void initUserDefinedSounds() {
        // Replaces the cached map wholesale; two stored entries with the same name would collapse
        // into one key.
        userDefinedSounds = new HashMap<String, UserDefinedSound>();
        UserDefinedSound userDefinedSound;
        Preferences soundPrefs = SoundOptionsPanelController.getSoundPref();
        boolean indexExists = true;
        int i = 1;
        while (indexExists) {
            String name = soundPrefs.get(PREFS_PREFIX_FILE_NAME + i, "");
            // The first slot without a name ends the scan, so sounds stored after a gap are not
            // read.
            if (name.isEmpty()) {
                indexExists = false;
            } else {
                userDefinedSound = new UserDefinedSound();
                userDefinedSound.setNumber(i);
                userDefinedSound.setName(name);
                userDefinedSound.setFilePath(soundPrefs.get(PREFS_PREFIX_FILE_PATH + i, ""));
                userDefinedSounds.put(name, userDefinedSound);
                i++;
            }
        }
    }

    /**
     * Moves every stored pair from startNumber upward down by one slot, stopping at the first
     * empty name.
     */
    private static void decrementSoundNumbers(int startNumber) {
        boolean indexExists = true;
        String name;
        String filePath;
        Preferences soundPrefs = SoundOptionsPanelController.getSoundPref();
        int i = startNumber;
        while (indexExists) {
            name = soundPrefs.get(PREFS_PREFIX_FILE_NAME + i, "");
            if (name.isEmpty()) {
                return;
            }
            filePath = soundPrefs.get(PREFS_PREFIX_FILE_PATH + i, "");
            // Writes slot i-1 before deleting slot i, so each pair is moved rather than lost.
            soundPrefs.put(PREFS_PREFIX_FILE_NAME + (i - 1), name);
            soundPrefs.put(PREFS_PREFIX_FILE_PATH + (i - 1), filePath);
            soundPrefs.remove(PREFS_PREFIX_FILE_NAME + i);
            soundPrefs.remove(PREFS_PREFIX_FILE_PATH + i);
            i++;
        }
    }

    private static int getNextFreeSoundIndex() {
        Preferences soundPrefs = SoundOptionsPanelController.getSoundPref();
        int i = 1;
        while (true) {
            // Returns the first slot without a name; if slots 1 through 100 are all filled, the
            // loop stops at 101 and returns it.
            if (soundPrefs.get(PREFS_PREFIX_FILE_NAME + i, "").isEmpty()) {
                break;
            } else if (++i > 100) {
                break;
            }
        }
        return i;
    }

    private static boolean soundExist(String name) {
        Preferences soundPrefs = SoundOptionsPanelController.getSoundPref();
        int i = 1;
        String checkedName;
        while (true) {
            checkedName = soundPrefs.get(PREFS_PREFIX_FILE_NAME + i, "");
            if (checkedName.isEmpty()) {
                break;
            } else if (name.equals(checkedName)) {
                return true;
            } else if (i >= 100) {
                break;
            }
            i++;
        }
        return false;
    }
}
