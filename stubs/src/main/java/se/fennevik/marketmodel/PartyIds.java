// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/** An immutable list of party ids, at most one per role. */
public final class PartyIds<T extends PartyId> implements Iterable<T>, Serializable {

    private static final long serialVersionUID = 1L;
    private final List<T> ids;

    private PartyIds(List<T> ids) {
        this.ids = Collections.unmodifiableList(ids);
    }

    public static ShortCodeBuilder shortCodes() {
        return new ShortCodeBuilder(3);
    }

    public static ShortCodeBuilder shortCodes(int expectedSize) {
        return new ShortCodeBuilder(expectedSize);
    }

    public T get(int index) {
        return ids.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return ids.iterator();
    }

    public Stream<T> stream() {
        return ids.stream();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PartyIds && ids.equals(((PartyIds<?>) o).ids);
    }

    @Override
    public int hashCode() {
        return ids.hashCode();
    }

    @Override
    public String toString() {
        return ids.toString();
    }

    /** Collects short codes; a later id for a role replaces the earlier one. */
    public static final class ShortCodeBuilder {

        private final List<PartyId.ShortCode> ids;

        private ShortCodeBuilder(int expectedSize) {
            ids = new ArrayList<>(expectedSize);
        }

        /** Adds an id that is already a short code; any other kind is rejected. */
        public ShortCodeBuilder add(PartyId id) {
            if (!(id instanceof PartyId.ShortCode)) {
                throw new IllegalArgumentException("Not a short code: " + id);
            }
            ids.removeIf(p -> p.getRole() == id.getRole());
            ids.add((PartyId.ShortCode) id);
            return this;
        }

        /** Adds a short code; IllegalArgumentException when the id is not a valid short code. */
        public ShortCodeBuilder add(PartyRole role, PartyRoleQualifier qualifier, String id, PartyIdSource source) {
            if (source != PartyIdSource.SHORT_CODE_IDENTIFIER) {
                throw new IllegalArgumentException("Not a short code source: " + source);
            }
            return add(new PartyId.ShortCode(role, qualifier, id == null ? null : id.trim(), source));
        }

        public PartyIds<PartyId.ShortCode> build() {
            return new PartyIds<>(new ArrayList<>(ids));
        }
    }
}
