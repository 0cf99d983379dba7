/*
 * Abstract base holding an ISIN and an optional orderbook ID. The one-argument constructor leaves
 * the orderbook ID null, and setters can replace either value later.
 */
package se.fennevik.tradingclient.common.nodes;

public abstract class ImportDefinition {

    public static final String NEW_VERSION = "NEW";

    private String isin;
    private String orderbookId;

    protected ImportDefinition(String isin) {
        this.isin = isin;
    }    
    
    protected ImportDefinition(String isin, String orderbookId){
        this.isin = isin;
        this.orderbookId = orderbookId;
    }

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    public String getOrderbookId() {
        return orderbookId;
    }

    public void setOrderbookId(String orderbookId) {
        this.orderbookId = orderbookId;
    }
}
