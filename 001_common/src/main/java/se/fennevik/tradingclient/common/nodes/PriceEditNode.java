package se.fennevik.tradingclient.common.nodes;

/**
 * Interface to enable control of price.
 */
public interface PriceEditNode extends PriceNode {

    /**
     * PricePropertyW.setValue has already clamped and tick-rounded the price before calling this.
     */
    void setPrice(Integer price);
}
