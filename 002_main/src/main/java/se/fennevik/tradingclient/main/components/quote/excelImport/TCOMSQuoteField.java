/*
 * Column layout of an imported quote row in its two-sided form: indexes run 0 to 9 in declaration
 * order from a shared counter, and first and second side columns share the header names side,
 * price and volume.
 */
package se.fennevik.tradingclient.main.components.quote.excelImport;

public enum TCOMSQuoteField {

    ISIN("isin"),
    FIRST_SIDE("side"),
    FIRST_PRICE("price"),
    FIRST_VOLUME("volume"),
    SECOND_SIDE("side"),
    SECOND_PRICE("price"),
    SECOND_VOLUME("volume"),
    AUTO_ADD_VOLUME("autoAddVolume"),
    REVISION("revision"),
    NUMBER("quoteNumber");

    private final int index;
    private final String headerName;
    private static int globalIndex = 0;

    private int getGlobalIndex() {
        return globalIndex++;
    }

    TCOMSQuoteField(String headerName) {
        this.index = getGlobalIndex();
        this.headerName = headerName;
    }

    public int getIndex() {
        return this.index;
    }

    public String getHeaderName() {
        return this.headerName;
    }
}
