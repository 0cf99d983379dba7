// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import java.util.Objects;

/**
 * One band of a tick table: prices from start (inclusive) up to end (exclusive, null = no upper
 * bound) are valid at start + n * increment. Prices are in integer price units.
 */
public final class TickRule implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Integer start;
    private final Integer end;
    private final Integer increment;

    public TickRule(Integer start, Integer end, Integer increment) {
        if (start == null || increment == null || increment <= 0 || (end != null && end <= start)) {
            throw new IllegalArgumentException("Bad tick rule " + start + "-" + end + ":" + increment);
        }
        this.start = start;
        this.end = end;
        this.increment = increment;
    }

    public Integer getStart() {
        return start;
    }

    public Integer getEnd() {
        return end;
    }

    public Integer getIncrement() {
        return increment;
    }

    boolean contains(int price) {
        return price >= start && (end == null || price < end);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TickRule && start.equals(((TickRule) o).start)
                && Objects.equals(end, ((TickRule) o).end) && increment.equals(((TickRule) o).increment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end, increment);
    }

    @Override
    public String toString() {
        return start + "-" + (end == null ? "" : end) + ":" + increment;
    }
}
