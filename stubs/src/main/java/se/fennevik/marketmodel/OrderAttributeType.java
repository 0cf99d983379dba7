// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

/** MiFID order attributes with their FIX OrderAttributeType (2594) values. */
public enum OrderAttributeType {
    LIQUIDITY_PROVISION_ACTIVITY_ORDER("2"), RISK_REDUCTION_ORDER("3"), SYSTEMATIC_INTERNALIZER_ORDER("5");

    private final String fixValue;

    OrderAttributeType(String fixValue) {
        this.fixValue = fixValue;
    }

    public String getFixValue() {
        return fixValue;
    }
}
