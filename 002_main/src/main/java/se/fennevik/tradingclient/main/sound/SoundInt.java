/*
 * Describes a playable sound: its file, its origin, and which events trigger it.
 */
package se.fennevik.tradingclient.main.sound;

public interface SoundInt {

    boolean onOrder();

    boolean onTrade();

    boolean onManualTrade();

    boolean isUserDefined();

    String toFile();

    boolean onQuote();
}
