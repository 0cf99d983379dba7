/*
 * Plays sound clips for trading events through javax.sound, opening each clip once and caching it
 * for reuse. playSound and test first create the lazily built singleton through init. play then
 * resolves a SoundInt to a Clip through getClip, which checks the cache before calling initSound
 * to read the audio from the jar or from a file path. getSound maps a settings option to a sound
 * by reading the stored name and checking user-defined sounds before the InternalSound constants.
 */
package se.fennevik.tradingclient.main.sound;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.main.settings.SettingsUtil;
import se.fennevik.tradingclient.main.settings.SoundPanel;

public class SoundPlayer {

    private final static Logger log = LoggerFactory.getLogger(SoundPlayer.class.getName());
    private static SoundPlayer singleton;
    private static boolean hasInit = false;
    /**
     * Cache of opened clips; UserDefinedSound has no equals or hashCode of its own, so its entries
     * match by object identity only.
     */
    private HashMap<SoundInt, Clip> sounds = new HashMap<SoundInt, Clip>();

    public synchronized static void init() {
        if (hasInit) {
            return;
        }
        if (singleton == null) {
            singleton = new SoundPlayer();
        }
        hasInit = true;
    }

    private SoundPlayer() {
    }

    private Clip getClip(SoundInt s) {
        Clip c = sounds.get(s);
        // On a miss, look for a cached clip with the same origin and file path. A rebuilt user
        // sound list creates new UserDefinedSound objects, and this step rekeys the existing clip
        // to the new object instead of opening the file again.
        if (c == null) {
            for (Map.Entry<SoundInt, Clip> e : sounds.entrySet()) {
                SoundInt k = e.getKey();
                if (k.isUserDefined() == s.isUserDefined() && k.toFile().equals(s.toFile())) {
                    c = e.getValue();
                    sounds.remove(k);
                    sounds.put(s, c);
                    return c;
                }
            }
            c = initSound(s);
            if (c != null) {
                sounds.put(s, c);
            }
        }
        return c;
    }

    public static SoundInt getSound(SoundPanel.SoundOption so) {
        // The stored value is a sound name, defaulting to NO_SOUND's name; a user-defined sound
        // with that name takes precedence over an enum constant.
        String sValue = SettingsUtil.getSoundPref().get(so.toString(), InternalSound.NO_SOUND.toString());
        SoundInt sound = UserDefinedSoundsHolder.getSounds().get(sValue);
        if (sound == null) {
            sound = Enum.valueOf(InternalSound.class, sValue);
        }
        return sound;
    }

    private Clip initSound(SoundInt sound) {
        AudioInputStream ais = null;
        try {
            //playing the sound from the jar
            if (!sound.isUserDefined()) {
                ais = AudioSystem.getAudioInputStream(SoundPlayer.class.
                        getResource("/se/fennevik/tradingclient/main/resources/sound/" + sound.toFile()));
            } else {
                ais = AudioSystem.getAudioInputStream(new File(sound.toFile()));
            }
            AudioFormat format = ais.getFormat();
            javax.sound.sampled.DataLine.Info info = new DataLine.Info(Clip.class, format);
            // If no Clip line accepts the file's format, convert to signed 16-bit little-endian
            // PCM at the same sample rate and channel count, then build the line info from the
            // converted stream.
            if (!AudioSystem.isLineSupported(info)) {
                log.warn("System will try to transcode to supported PCM format.");
                javax.sound.sampled.AudioFormat pcm = new javax.sound.sampled.AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false);
                ais = AudioSystem.getAudioInputStream(pcm, ais);
                format = ais.getFormat();
                info = new DataLine.Info(Clip.class, format);
            }
            Clip line = (Clip) AudioSystem.getLine(info);
            // open reads the stream's data into the clip, so closing the stream in the finally
            // block afterwards leaves the clip playable.
            line.open(ais);
            return line;
        } catch (LineUnavailableException | IllegalArgumentException ex) {
            log.warn("Failed to init sound ", ex);
        } catch (UnsupportedAudioFileException ee) {
            log.warn("Failed to init sound. Format not supported", ee);
        } catch (IOException e) {
            log.warn("Failed to init sound ", e);
        } finally {
            if (ais != null) {
                try {
                    ais.close();
                } catch (IOException e) {
                    log.warn("Failed to close sound stream ", e);
                }
            }
        }
        // Reached only after a logged failure; getClip then caches nothing, so the next play tries
        // to load the file again.
        return null;
    }

    @Override
    public String toString() {
        return "SoundPlayer";
    }

    public static void playSound(SoundInt so) {
        init();
        singleton.play(so);
    }

    private void play(SoundPanel.SoundOption so) {
        SoundInt s = getSound(so);
        if (s != InternalSound.NO_SOUND) {
            play(s);
        }
    }

    private void play(SoundInt s) {
        if (s == InternalSound.NO_SOUND) {
            return;
        }
        Clip c = getClip(s);
        if (c == null) {
            return;
        } else if (!c.isRunning()) {
            c.setFramePosition(0);
            c.start();
        }
    }

    public static void test() {
        init();
        singleton.play(SoundPanel.SoundOption.ORDER);
    }
}
