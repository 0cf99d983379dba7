package se.fennevik.tradingclient.common.nodes;

import se.fennevik.marketmodel.Side;

/**
 * One import entry with a side, a price and a volume, the parts shared by imported orders and
 * trades. The price is read as a decimal number; the model's integer price is in thousandths.
 */
public abstract class ImportSideDefinition extends ImportDefinition {

    private Side side;
    private double price;
    private long volume;

    protected ImportSideDefinition(String isin, String orderbookId) {
        super(isin, orderbookId);
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The price in thousandths, rounded: 12.345 gives 12345.
     */
    public int getIntegerPrice() {
        return (int) Math.round(price * 1000);
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }
}
