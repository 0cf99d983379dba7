// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.util.List;

/** Price stepping over a tick table (rules sorted by start, bands not overlapping); -1 means "no price". */
public final class TickRuleHelper {

    private TickRuleHelper() {
    }

    /** The rule whose band holds the price, or null. */
    public static TickRule findMatchingRule(List<TickRule> rules, int price) {
        if (rules != null) {
            for (TickRule r : rules) {
                if (r.contains(price)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The lowest valid price above price, or -1. */
    public static int nextPrice(List<TickRule> rules, int price) {
        if (rules == null) {
            return -1;
        }
        for (TickRule r : rules) {
            if (price < r.getStart()) {
                return r.getStart();
            }
            if (r.contains(price)) {
                int next = r.getStart() + ((price - r.getStart()) / r.getIncrement() + 1) * r.getIncrement();
                if (r.contains(next)) {
                    return next;
                }
            }
        }
        return -1;
    }

    /** The highest valid price below price, or -1. */
    public static int previousPrice(List<TickRule> rules, int price) {
        if (rules == null) {
            return -1;
        }
        for (int i = rules.size() - 1; i >= 0; i--) {
            TickRule r = rules.get(i);
            if (price > r.getStart()) {
                int below = (r.getEnd() == null || price <= r.getEnd()) ? price - 1 : r.getEnd() - 1;
                return r.getStart() + ((below - r.getStart()) / r.getIncrement()) * r.getIncrement();
            }
        }
        return -1;
    }

    /** The valid price nearest to price (halfway rounds up), or -1 when the price is outside the table. */
    public static int roundPrice(List<TickRule> rules, int price) {
        TickRule r = findMatchingRule(rules, price);
        if (r == null) {
            return -1;
        }
        int down = r.getStart() + ((price - r.getStart()) / r.getIncrement()) * r.getIncrement();
        if (down == price) {
            return price;
        }
        int up = nextPrice(rules, down);
        return (up != -1 && up - price <= price - down) ? up : down;
    }

    /** True if price lies inside the table and on a tick. */
    public static boolean validatePriceInsideRange(List<TickRule> rules, int price) {
        TickRule r = findMatchingRule(rules, price);
        return r != null && (price - r.getStart()) % r.getIncrement() == 0;
    }

    /** The smallest increment of the table, 1 for an empty table. */
    public static int findMinTick(List<TickRule> rules) {
        int min = Integer.MAX_VALUE;
        if (rules != null) {
            for (TickRule r : rules) {
                min = Math.min(min, r.getIncrement());
            }
        }
        return min == Integer.MAX_VALUE ? 1 : min;
    }
}
