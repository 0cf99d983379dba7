// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import java.util.Objects;

/** A party identifier of an order, quote or trade side: an id in a role. */
public abstract class PartyId implements Serializable {

    private static final long serialVersionUID = 1L;
    private final PartyRole role;
    private final PartyRoleQualifier roleQualifier;
    private final String id;
    private final PartyIdSource source;

    PartyId(PartyRole role, PartyRoleQualifier roleQualifier, String id, PartyIdSource source) {
        if (role == null || id == null) {
            throw new IllegalArgumentException("Party id needs a role and an id");
        }
        this.role = role;
        this.roleQualifier = roleQualifier;
        this.id = id;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public PartyRole getRole() {
        return role;
    }

    public PartyRoleQualifier getRoleQualifier() {
        return roleQualifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PartyId && getClass() == o.getClass() && role == ((PartyId) o).role
                && roleQualifier == ((PartyId) o).roleQualifier && id.equals(((PartyId) o).id)
                && source == ((PartyId) o).source;
    }

    @Override
    public int hashCode() {
        return Objects.hash(role, roleQualifier, id, source);
    }

    @Override
    public String toString() {
        return role + (roleQualifier == null ? "" : "(" + roleQualifier + ")") + "=" + id + " ";
    }

    /** A MiFID short code: a number of at most 10 digits (empty while not yet entered). */
    public static final class ShortCode extends PartyId {

        private static final long serialVersionUID = 1L;

        ShortCode(PartyRole role, PartyRoleQualifier roleQualifier, String id, PartyIdSource source) {
            super(role, roleQualifier, id, source);
            if (!id.matches("\\d{0,10}") || (!id.isEmpty() && Long.parseLong(id) > 0xFFFFFFFFL)) {
                throw new IllegalArgumentException("Short code must be a number from 0 to 4294967295: " + id);
            }
        }
    }
}
