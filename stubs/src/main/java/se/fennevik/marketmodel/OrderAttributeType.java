// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

/** MiFID order attributes; the fix value is the camel-case code that the client splits into its label. */
public enum OrderAttributeType {
    LIQUIDITY_PROVISION_ACTIVITY_ORDER("LiquidityProvisionActivityOrder"), RISK_REDUCTION_ORDER("RiskReductionOrder"),
    SYSTEMATIC_INTERNALIZER_ORDER("SystematicInternalizerOrder");

    private final String fixValue;

    OrderAttributeType(String fixValue) {
        this.fixValue = fixValue;
    }

    public String getFixValue() {
        return fixValue;
    }
}
