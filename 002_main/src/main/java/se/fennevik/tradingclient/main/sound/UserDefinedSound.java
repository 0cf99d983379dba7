/*
 * Holds a sound file chosen by the user, identified by a name and a slot number, and implements
 * SoundInt so SoundPlayer can load it from filePath on disk. The event methods from SoundInt
 * return true whatever the stored flags hold, and toString returns the name. Sorting compares
 * names.
 */
package se.fennevik.tradingclient.main.sound;

/**
 * Wrapper to hold information about a sound file that are not included from
 * source.
 */
public class UserDefinedSound implements SoundInt, Comparable {

    private int number;
    private String name;
    /**
     * toFile returns this path, so an instance whose path was never set reports DUMMY.
     */
    private String filePath = "DUMMY";
    private boolean onOrder;
    private boolean onTrade;
    private boolean onManualTrade;
    private boolean onQuote;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isOnOrder() {
        return onOrder;
    }

    public void setOnOrder(boolean onOrder) {
        this.onOrder = onOrder;
    }

    public boolean isOnTrade() {
        return onTrade;
    }

    public void setOnTrade(boolean onTrade) {
        this.onTrade = onTrade;
    }

    public boolean isOnManualTrade() {
        return onManualTrade;
    }

    public void setOnManualTrade(boolean onManualTrade) {
        this.onManualTrade = onManualTrade;
    }

    public boolean isOnQuote() {
        return onQuote;
    }

    public void setOnQuote(boolean onQuote) {
        this.onQuote = onQuote;
    }

    @Override
    public boolean onOrder() {
        return true;
    }

    @Override
    public boolean onTrade() {
        return true;
    }

    @Override
    public boolean onManualTrade() {
        return true;
    }

    @Override
    public boolean onQuote() {
        return true;
    }

    @Override
    public boolean isUserDefined() {
        return true;
    }

    @Override
    public String toFile() {
        return filePath;
    }

    @Override
    public String toString() {
        return name;
    }


    /**
     * Overload chosen only when the argument's static type is UserDefinedSound; sorting through
     * the raw Comparable uses compareTo(Object) below.
     */
    public int compareTo(UserDefinedSound comparedSound) {
        if (this == comparedSound) {
            return 0;
        } else {
            return this.name.compareTo(comparedSound.getName());
        }
    }

    /**
     * Orders two sounds by name with String ordering, so "Bell" precedes "bell"; a null argument
     * yields -1 and an object of another type yields 1.
     */
    @Override
    public int compareTo(Object o) {
        if (null == o) {
            return -1;
        }
        if (o instanceof UserDefinedSound) {
            if (this == o) {
                return 0;
            } else {
                return this.name.compareTo(((UserDefinedSound) o).getName());
            }
        } else {
            return 1;
        }
    }
}
