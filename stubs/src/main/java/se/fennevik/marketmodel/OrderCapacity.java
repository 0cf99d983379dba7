// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

/** MiFID trading capacity; the FIX value is the capacity code sent on the wire. */
public enum OrderCapacity {
    DEALING_ON_OWN_ACCOUNT("DEAL"), MATCHED_PRINCIPAL_TRADING("MTCH"), OTHER("AOTC");

    private final String fixValue;

    OrderCapacity(String fixValue) {
        this.fixValue = fixValue;
    }

    public String getFixValue() {
        return fixValue;
    }
}
