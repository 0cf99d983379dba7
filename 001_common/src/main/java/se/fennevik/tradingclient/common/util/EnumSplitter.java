package se.fennevik.tradingclient.common.util;

/**
 * Turns enum-style names into readable words: "EXECUTING_TRADER" gives "Executing Trader".
 */
public final class EnumSplitter {

    private EnumSplitter() {
    }

    public static String getSplitViewableValue(Enum<?> value) {
        return getSplitValue(value.name());
    }

    /**
     * Splits at underscores and at each lower-to-upper case change and capitalises each word, so
     * "INVESTMENT_DECISION_MAKER" and "InvestmentDecisionMaker" both give "Investment Decision
     * Maker". A value without letters, such as a numeric code, is returned unchanged.
     */
    public static String getSplitValue(String value) {
        StringBuilder sb = new StringBuilder();
        for (String word : value.replaceAll("([a-z0-9])([A-Z])", "$1_$2").split("_+")) {
            if (!word.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : " ").append(word.substring(0, 1).toUpperCase())
                        .append(word.substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }
}
