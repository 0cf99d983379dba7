/*
 * Enumerates the sounds bundled with the application. Each constant returns a wav file name, which
 * SoundPlayer loads from the jar's sound resource folder because isUserDefined is false. The
 * enum-level methods supply defaults, so every constant reports true for order, trade,
 * manual-trade and quote events unless its body overrides them. Each speech constant switches off
 * two of the order, trade and manual-trade flags, tying it to one event kind while onQuote stays
 * true. getEnums exposes the constant names, which are the values kept in the sound preferences.
 */
package se.fennevik.tradingclient.main.sound;

import java.util.HashSet;

/**
 * Define sounds in the application.
 */
public enum InternalSound implements SoundInt {

    /**
     * SoundPlayer returns before loading anything for this constant, and its name is the default
     * preference value, so its file name is never opened.
     */
    NO_SOUND {
        @Override
        public String toFile() {
            return "DUMMY";
        }
    },
    CHIMES {
        @Override
        public String toFile() {
            return "chimes.wav";
        }
    },
    DING {
        @Override
        public String toFile() {
            return "ding.wav";
        }
    },
    NOTIFY {
        @Override
        public String toFile() {
            return "notify.wav";
        }
    },
    GECKO {
        @Override
        public String toFile() {
            return "greed.wav";
        }
    },
    METAL {
        @Override
        public String toFile() {
            return "metal_clang.wav";
        }
    },
    /**
     * Of the order, trade and manual-trade flags, only onTrade stays true here; the ORDER and
     * MANUAL variants below follow the same pattern for their own event.
     */
    TRADE_SPEACH {
        @Override
        public String toFile() {
            return "new_trade_grace.wav";
        }

        @Override
        public boolean onOrder() {
            return false;
        }

        @Override
        public boolean onManualTrade() {
            return false;
        }
    },
    ORDER_SPEACH {
        @Override
        public String toFile() {
            return "new_order_grace.wav";
        }

        @Override
        public boolean onManualTrade() {
            return false;
        }

        @Override
        public boolean onTrade() {
            return false;
        }
    },
    MANUAL_SPEACH {
        @Override
        public String toFile() {
            return "new_manual_grace.wav";
        }

        @Override
        public boolean onTrade() {
            return false;
        }

        @Override
        public boolean onOrder() {
            return false;
        }
    },
    TRADE_SPEACH_SVEN {
        @Override
        public String toFile() {
            return "new_trade_sven.wav";
        }

        @Override
        public boolean onOrder() {
            return false;
        }

        @Override
        public boolean onManualTrade() {
            return false;
        }
    },
    ORDER_SPEACH_SVEN {
        @Override
        public String toFile() {
            return "new_order_sven.wav";
        }

        @Override
        public boolean onManualTrade() {
            return false;
        }

        @Override
        public boolean onTrade() {
            return false;
        }
    },
    MANUAL_SPEACH_SVEN {
        @Override
        public String toFile() {
            return "new_manual_sven.wav";
        }

        @Override
        public boolean onTrade() {
            return false;
        }

        @Override
        public boolean onOrder() {
            return false;
        }
    },
    BEEP {
        @Override
        public String toFile() {
            return "beep.wav";
        }
    };

    /**
     * Defaults inherited by every constant that does not override them.
     */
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
        return false;
    }

    /**
     * Builds a set of every constant's name(), the same strings getSound passes to Enum.valueOf;
     * the HashSet gives no iteration order.
     */
    public static HashSet<String> getEnums() {
        HashSet<String> values = new HashSet();
        for (InternalSound c : InternalSound.values()) {
            values.add(c.name());
        }
        return values;
    }
}
