/*
 * Key for duplicate detection during quote import, made of an order book id and a quote number. It
 * can be built from an import definition, from a private quote whose number TCOMSUtils derives
 * from its account, or directly, and a null order book id is rejected. equals and hashCode use
 * both parts so the key works in hash sets, while equalsIgnoreNumber compares order books alone
 * and matchesQuote compares with a quote.
 */
package se.fennevik.tradingclient.main.components.quote.excelImport;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.quote.ImportQuoteDefinition;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

public class TCOMSQuoteIdentificator {

    private final String orderbookId;
    private final int number;
    
    /**
     * Lazily cached hash where 0 means not yet computed, so a key whose hash is 0 recomputes it on
     * each call, always to the same value.
     */
    private int hashCode;

    public TCOMSQuoteIdentificator(ImportQuoteDefinition definition) {
        this(definition.getOrderbookId(), definition.getNumber());
    }

    public TCOMSQuoteIdentificator(PrivateQuoteWrap quote) {
        this(quote.getOrderBookId(),
                TCOMSUtils.getNumberIdentificatorFromAccount(quote.getAccount()));
    }

    public TCOMSQuoteIdentificator(String orderbookId, int number) {
        this.hashCode = 0;
        this.orderbookId = orderbookId;
        this.number = number;
        if (orderbookId == null) {
            throw new IllegalArgumentException("Invalid Orderbook ID");
        }
    }

    public String getOrderbookId() {
        return orderbookId;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // Exact class comparison, so a subclass instance never equals a base instance.
        if (o.getClass() != this.getClass()) {
            return false;
        }
        TCOMSQuoteIdentificator oi = (TCOMSQuoteIdentificator) o;
        return this.orderbookId.equals(oi.getOrderbookId()) && this.number == oi.getNumber();
    }

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            int hash = 7;
            // Example: for number 5 the hash is 37 * (259 + orderbookId.hashCode()) + 5.
            hash = 37 * hash + orderbookId.hashCode();
            hash = 37 * hash + number;
            hashCode = hash;
        }
        return hashCode;
    }

    public boolean equalsIgnoreNumber(TCOMSQuoteIdentificator oi) {
        if (oi == null) {
            return false;
        }
        if (oi == this) {
            return true;
        }
        return this.orderbookId.equals(oi.getOrderbookId());
    }

    public boolean matchesQuote(PrivateQuoteWrap quote) {
        if (this.orderbookId.equals(quote.getOrderBookId())) {
            int quoteNumber = TCOMSUtils.getNumberIdentificatorFromAccount(quote.getAccount());
            return this.number == quoteNumber;
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("TCOMSQuoteIdentificator[");
        sb.append(" OrderbookId=").append(orderbookId);
        sb.append(" number=").append(number);
        sb.append("]");
        return sb.toString();
    }
}
