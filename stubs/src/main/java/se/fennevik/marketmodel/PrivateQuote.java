// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import se.fennevik.fix.messages.enumeration.QuoteCancelType;
import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;

/**
 * An own two-sided quote on one orderbook. The client sets prices and volumes; the exchange sets
 * the quote id, status, available/traded volumes and time. Identified by its quote id.
 */
public class PrivateQuote implements Serializable {

    private static final long serialVersionUID = 1L;
    private String quoteId;
    private String orderBookId;
    private QuoteStatus status = QuoteStatus.ACCEPTED;
    private Integer buyPrice;
    private Integer sellPrice;
    private Long totalBuyVolume;
    private Long totalSellVolume;
    private Long availBuyVolume;
    private Long availSellVolume;
    private Long tradedBuyVolume = 0L;
    private Long tradedSellVolume = 0L;
    private Long timestamp = 0L;
    private String account;
    private String participantId;
    private String ownerTraderGroupId;
    private String ownerSubId;
    private QuoteCancelType quoteCancelType;
    private QuoteResponseLevel quoteResponseLevel;
    private boolean newQuote;
    private boolean quoteValidation;
    private PartyIds<PartyId.ShortCode> partyIds = PartyIds.shortCodes().build();

    public PrivateQuote(String orderBookId) {
        this.orderBookId = orderBookId;
    }

    /** A deep copy. */
    public PrivateQuote copy() {
        return Copies.deep(this);
    }

    public String getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    public String getOrderBookId() {
        return orderBookId;
    }

    public void setOrderBookId(String orderBookId) {
        this.orderBookId = orderBookId;
    }

    public QuoteStatus getStatus() {
        return status;
    }

    public void setStatus(QuoteStatus status) {
        this.status = status;
    }

    public Integer getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Integer buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Integer getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Integer sellPrice) {
        this.sellPrice = sellPrice;
    }

    public Long getTotalBuyVolume() {
        return totalBuyVolume;
    }

    public void setTotalBuyVolume(Long totalBuyVolume) {
        this.totalBuyVolume = totalBuyVolume;
    }

    public Long getTotalSellVolume() {
        return totalSellVolume;
    }

    public void setTotalSellVolume(Long totalSellVolume) {
        this.totalSellVolume = totalSellVolume;
    }

    public Long getAvailBuyVolume() {
        return availBuyVolume;
    }

    public void setAvailBuyVolume(Long availBuyVolume) {
        this.availBuyVolume = availBuyVolume;
    }

    public Long getAvailSellVolume() {
        return availSellVolume;
    }

    public void setAvailSellVolume(Long availSellVolume) {
        this.availSellVolume = availSellVolume;
    }

    public Long getTradedBuyVolume() {
        return tradedBuyVolume;
    }

    public void setTradedBuyVolume(Long tradedBuyVolume) {
        this.tradedBuyVolume = tradedBuyVolume;
    }

    public Long getTradedSellVolume() {
        return tradedSellVolume;
    }

    public void setTradedSellVolume(Long tradedSellVolume) {
        this.tradedSellVolume = tradedSellVolume;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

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

    public String getOwnerTraderGroupId() {
        return ownerTraderGroupId;
    }

    public void setOwnerTraderGroupId(String ownerTraderGroupId) {
        this.ownerTraderGroupId = ownerTraderGroupId;
    }

    public String getOwnerSubId() {
        return ownerSubId;
    }

    public void setOwnerSubId(String ownerSubId) {
        this.ownerSubId = ownerSubId;
    }

    public QuoteCancelType getQuoteCancelType() {
        return quoteCancelType;
    }

    public void setQuoteCancelType(QuoteCancelType quoteCancelType) {
        this.quoteCancelType = quoteCancelType;
    }

    public QuoteResponseLevel getQuoteResponseLevel() {
        return quoteResponseLevel;
    }

    public void setQuoteResponseLevel(QuoteResponseLevel quoteResponseLevel) {
        this.quoteResponseLevel = quoteResponseLevel;
    }

    public boolean isNewQuote() {
        return newQuote;
    }

    public void setNewQuote(boolean newQuote) {
        this.newQuote = newQuote;
    }

    public boolean isQuoteValidation() {
        return quoteValidation;
    }

    public void setQuoteValidation(boolean quoteValidation) {
        this.quoteValidation = quoteValidation;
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
        return "PrivateQuote[" + quoteId + " " + orderBookId + " " + totalBuyVolume + "@" + buyPrice + "/"
                + totalSellVolume + "@" + sellPrice + " " + status + "]";
    }
}
