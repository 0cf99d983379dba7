// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * An own trade or manual trade report, as one recipient sees it: counterSide is the side of the
 * other party, so counterSide.opposite() is the recipient's own side. Trade, reporting and execution
 * times are in microseconds. Identified by trade id (executed trades) or
 * trade report id (reports).
 */
public class PrivateTrade implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum MatchType {
        AUTOMATIC, CALL_AUCTION, ONE_PARTY_MANUAL, TWO_PARTY_MANUAL
    }

    public enum TradeState {
        NEW, ALLEGED_NEW, ACCEPT, DECLINE, ALLEGED_CANCEL, CANCELLED
    }

    public enum TradeType {
        REGULAR_TRADE, EXCHANGE_GRANTED_TRADE
    }

    public enum SecondaryTradeType {
        REGULAR_TRADE, BENCHMARK_TRADE, AGENCY_CROSS_TRADE
    }

    public enum OrderCategory {
        ORDER, QUOTE, PRIVATELY_NEGOTIATED_TRADE
    }

    public enum TradePriceCondition {
        NONE, SPECIAL_DIVIDEND_TRADE, NON_PRICE_FORMING_TRADE, TRADE_NOT_CONTRIBUTING_TO_PRICE_DISCOVERY_PROCESS
    }

    public enum TradeCondition {
        BENCHMARK_TRADE, AGENCY_CROSS_TRADE, OUT_OF_MAIN_TRADING_HOURS
    }

    public enum TradeRegPublicationType {
        PRE_TRADE_TRANSPARENCY_WAIVER, POST_TRADE_DEFERRAL
    }

    public enum TradeRegPublReason {
        LARGE_IN_SCALE, REFERENCE_PRICE, NEGOTIATED_TRADE, ORDER_MANAGEMENT_FACILITY, ILLIQUID_INSTRUMENT, SIZE_SPECIFIC
    }

    /** One regulatory publication group; either part may be null. */
    public static class TradeRegPublication implements Serializable {

        private static final long serialVersionUID = 1L;
        public final TradeRegPublicationType type;
        public final TradeRegPublReason reason;

        public TradeRegPublication(TradeRegPublicationType type, TradeRegPublReason reason) {
            this.type = type;
            this.reason = reason;
        }

        /**
         * Parses groups "type,reason" separated by ';' (an empty part is null), e.g. "," is one
         * empty group and "" no group. The list is mutable.
         */
        public static List<TradeRegPublication> parseDbString(String s) {
            List<TradeRegPublication> l = new ArrayList<>();
            if (s != null && !s.isEmpty()) {
                for (String g : s.split(";", -1)) {
                    String[] p = g.split(",", -1);
                    String t = p[0].trim();
                    String r = p.length > 1 ? p[1].trim() : "";
                    l.add(new TradeRegPublication(t.isEmpty() ? null : TradeRegPublicationType.valueOf(t),
                            r.isEmpty() ? null : TradeRegPublReason.valueOf(r)));
                }
            }
            return l;
        }

        @Override
        public String toString() {
            return (type == null ? "" : type.name()) + "," + (reason == null ? "" : reason.name());
        }
    }

    /** The details of one side (buyer or seller) of a trade. */
    public static class TradeSide implements Serializable {

        private static final long serialVersionUID = 1L;
        private String account;
        private String participantId;
        private String traderGroupId;
        private String subId;
        private String quoteId;
        private String orderId;
        private String clientOrderId;
        private String tradeReportId;
        private Long orderPriority;
        private Lot lot;
        private OrderCapacity orderCapacity;
        private OrderOrigination orderOrigination;
        private EnumSet<OrderRestriction> restrictions = EnumSet.noneOf(OrderRestriction.class);
        private EnumMap<OrderAttributeType, String> orderAttributes = new EnumMap<>(OrderAttributeType.class);
        private PartyIds<PartyId.ShortCode> partyIds = PartyIds.shortCodes().build();

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getParticipantId() {
            return participantId;
        }

        public void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        public String getTraderGroupId() {
            return traderGroupId;
        }

        public String getSubId() {
            return subId;
        }

        public void setSubId(String subId) {
            this.subId = subId;
        }

        public String getQuoteId() {
            return quoteId;
        }

        public void setQuoteId(String quoteId) {
            this.quoteId = quoteId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getClientOrderId() {
            return clientOrderId;
        }

        public void setClientOrderId(String clientOrderId) {
            this.clientOrderId = clientOrderId;
        }

        public String getTradeReportId() {
            return tradeReportId;
        }

        public void setTradeReportId(String tradeReportId) {
            this.tradeReportId = tradeReportId;
        }

        public Long getOrderPriority() {
            return orderPriority;
        }

        public Lot getLot() {
            return lot;
        }

        public OrderCapacity getOrderCapacity() {
            return orderCapacity;
        }

        public void setOrderCapacity(OrderCapacity orderCapacity) {
            this.orderCapacity = orderCapacity;
        }

        public OrderOrigination getOrderOrigination() {
            return orderOrigination;
        }

        public void setOrderOrigination(OrderOrigination orderOrigination) {
            this.orderOrigination = orderOrigination;
        }

        /** A trader group belongs to a participant: rejected while the participant is unknown. */
        public void setTraderGroupId(String traderGroupId) {
            if (participantId == null) {
                throw new IllegalArgumentException("Trader group " + traderGroupId + " set before its participant");
            }
            this.traderGroupId = traderGroupId;
        }

        public void setTradeSideIds(String traderGroupId, String participantId) {
            this.participantId = participantId;
            this.traderGroupId = traderGroupId;
        }

        public Set<OrderRestriction> getRestrictions() {
            return restrictions;
        }

        public void setRestrictions(EnumSet<OrderRestriction> restrictions) {
            this.restrictions = restrictions == null ? EnumSet.noneOf(OrderRestriction.class) : EnumSet.copyOf(restrictions);
        }

        public EnumMap<OrderAttributeType, String> getOrderAttributes() {
            return orderAttributes;
        }

        public void setOrderAttributes(EnumMap<OrderAttributeType, String> orderAttributes) {
            this.orderAttributes = orderAttributes == null ? new EnumMap<>(OrderAttributeType.class) : new EnumMap<>(orderAttributes);
        }

        public PartyIds<PartyId.ShortCode> getPartyIds() {
            return partyIds;
        }

        @SuppressWarnings("unchecked")
        public void setPartyIds(PartyIds partyIds) {
            this.partyIds = partyIds == null ? PartyIds.shortCodes().build() : partyIds;
        }

        @Override
        public String toString() {
            return participantId + "/" + traderGroupId + "/" + subId;
        }
    }

    private String tradeId;
    private String tradeReportId;
    private String orderBookId;
    private Integer price;
    private Long volume;
    private MatchType matchType;
    private TradeState tradeState = TradeState.NEW;
    private TradeType tradeType;
    private SecondaryTradeType secondaryTradeType;
    private OrderCategory orderCategory;
    private TradePriceCondition tradePriceCondition;
    private long tradeTime;
    private Long executionTime;
    private long reportingTime;
    private Side activeSide;
    private Side counterSide;
    private boolean initiatorRelated;
    private boolean acceptorRelated;
    private boolean insideSpread;
    private TradeSide buySide = new TradeSide();
    private TradeSide sellSide = new TradeSide();
    private EnumSet<TradeCondition> tradeConditions = EnumSet.noneOf(TradeCondition.class);
    private List<TradeRegPublication> tradeRegPublicationList;

    public PrivateTrade() {
    }

    /** A copy of pt with copies of the given buy and sell sides. */
    public PrivateTrade(TradeSide buySide, TradeSide sellSide, PrivateTrade pt) {
        PrivateTrade c = pt.copy();
        tradeId = c.tradeId; tradeReportId = c.tradeReportId; orderBookId = c.orderBookId; price = c.price;
        volume = c.volume; matchType = c.matchType; tradeState = c.tradeState; tradeType = c.tradeType;
        secondaryTradeType = c.secondaryTradeType; orderCategory = c.orderCategory;
        tradePriceCondition = c.tradePriceCondition; tradeTime = c.tradeTime; executionTime = c.executionTime;
        reportingTime = c.reportingTime; activeSide = c.activeSide; counterSide = c.counterSide;
        initiatorRelated = c.initiatorRelated; acceptorRelated = c.acceptorRelated;
        insideSpread = c.insideSpread; tradeConditions = c.tradeConditions;
        tradeRegPublicationList = c.tradeRegPublicationList;
        this.buySide = Copies.deep(buySide);
        this.sellSide = Copies.deep(sellSide);
    }

    /** A deep copy. */
    public PrivateTrade copy() {
        return Copies.deep(this);
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getTradeReportId() {
        return tradeReportId;
    }

    public void setTradeReportId(String tradeReportId) {
        this.tradeReportId = tradeReportId;
    }

    public String getOrderBookId() {
        return orderBookId;
    }

    public void setOrderBookId(String orderBookId) {
        this.orderBookId = orderBookId;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Long getVolume() {
        return volume;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    public TradeState getTradeState() {
        return tradeState;
    }

    public void setTradeState(TradeState tradeState) {
        this.tradeState = tradeState;
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    public SecondaryTradeType getSecondaryTradeType() {
        return secondaryTradeType;
    }

    public void setSecondaryTradeType(SecondaryTradeType secondaryTradeType) {
        this.secondaryTradeType = secondaryTradeType;
    }

    public OrderCategory getOrderCategory() {
        return orderCategory;
    }

    public void setOrderCategory(OrderCategory orderCategory) {
        this.orderCategory = orderCategory;
    }

    public TradePriceCondition getTradePriceCondition() {
        return tradePriceCondition;
    }

    public void setTradePriceCondition(TradePriceCondition tradePriceCondition) {
        this.tradePriceCondition = tradePriceCondition;
    }

    public long getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(long tradeTime) {
        this.tradeTime = tradeTime;
    }

    public Long getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(Long executionTime) {
        this.executionTime = executionTime;
    }

    public long getReportingTime() {
        return reportingTime;
    }

    public void setReportingTime(long reportingTime) {
        this.reportingTime = reportingTime;
    }

    public Side getActiveSide() {
        return activeSide;
    }

    public void setActiveSide(Side activeSide) {
        this.activeSide = activeSide;
    }

    public Side getCounterSide() {
        return counterSide;
    }

    public void setCounterSide(Side counterSide) {
        this.counterSide = counterSide;
    }

    public boolean isInitiatorRelated() {
        return initiatorRelated;
    }

    public void setInitiatorRelated(boolean initiatorRelated) {
        this.initiatorRelated = initiatorRelated;
    }

    public boolean isAcceptorRelated() {
        return acceptorRelated;
    }

    public void setAcceptorRelated(boolean acceptorRelated) {
        this.acceptorRelated = acceptorRelated;
    }

    public boolean isInsideSpread() {
        return insideSpread;
    }

    public TradeSide getBuySide() {
        return buySide;
    }

    public TradeSide getSellSide() {
        return sellSide;
    }

    /** The side details of BUY or SELL (null for null). */
    public TradeSide getSide(Side side) {
        return side == null ? null : side == Side.BUY ? buySide : sellSide;
    }

    public Set<TradeCondition> getTradeConditions() {
        return tradeConditions;
    }

    public void setTradeConditions(EnumSet<TradeCondition> tradeConditions) {
        this.tradeConditions = EnumSet.copyOf(tradeConditions);
    }

    /** The regulatory publication groups (mutable; null when never set). */
    public List<TradeRegPublication> getTradeRegPublicationList() {
        return tradeRegPublicationList;
    }

    public void setTradeRegPublicationList(List<TradeRegPublication> tradeRegPublicationList) {
        this.tradeRegPublicationList = tradeRegPublicationList;
    }

    @Override
    public String toString() {
        return "PrivateTrade[" + tradeId + "/" + tradeReportId + " " + volume + "@" + price + " " + orderBookId + " "
                + matchType + " " + tradeState + "]";
    }
}
