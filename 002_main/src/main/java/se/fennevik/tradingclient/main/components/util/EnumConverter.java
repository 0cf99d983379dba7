/*
 * Maps an enum constant to the text shown for it, as EnumListRenderer does for combo box entries.
 */
package se.fennevik.tradingclient.main.components.util;

public interface EnumConverter {
    public String convert(Enum value);
}
