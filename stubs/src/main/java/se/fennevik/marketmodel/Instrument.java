// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/** An instrument (orderbook) of a market segment, as reference data from the exchange. */
public class Instrument implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String marketId;
    private String marketSegmentId;
    private final EnumMap<SecurityIdSource, String> altIds = new EnumMap<>(SecurityIdSource.class);
    private EnumSet<FinancialStatus> financialStatuses = EnumSet.noneOf(FinancialStatus.class);
    private TradingPhase securityState = TradingPhase.FOLLOW_MARKET_SEGMENT;
    private final TradingRules tradingRules = new TradingRules();
    private String xml;
    private boolean dueToRelated;
    private boolean inViewOfCommon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketSegmentId() {
        return marketSegmentId;
    }

    public void setMarketSegmentId(String marketSegmentId) {
        this.marketSegmentId = marketSegmentId;
    }

    /** Alternative ids (ISIN, exchange symbol); the live map. */
    public Map<SecurityIdSource, String> getAltIds() {
        return altIds;
    }

    public EnumSet<FinancialStatus> getFinancialStatuses() {
        return financialStatuses;
    }

    public void setFinancialStatuses(EnumSet<FinancialStatus> financialStatuses) {
        this.financialStatuses = EnumSet.copyOf(financialStatuses);
    }

    public TradingPhase getSecurityState() {
        return securityState;
    }

    public void setSecurityState(TradingPhase securityState) {
        this.securityState = securityState;
    }

    /** The instrument's own rules; unset fields come from its segment's defaults. */
    public TradingRules getTradingRules() {
        return tradingRules;
    }

    /** The instrument definition as XML (may be null). */
    public String getXML() {
        return xml;
    }

    public void setXML(String xml) {
        this.xml = xml;
    }

    public boolean isDueToRelated() {
        return dueToRelated;
    }

    public boolean isInViewOfCommon() {
        return inViewOfCommon;
    }

    /** A deep copy. */
    public Instrument copy() {
        return Copies.deep(this);
    }
}
