/*
 * Gives a quote node's volumes the VolumeNode interface. Each factory returns an anonymous
 * subclass for one volume: available or total, buy or sell. Each subclass pairs a getter on the
 * quote with the property ID of that volume. All instances pass round lot queries through to the
 * same quote node.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.VolumeNode;

abstract class QuoteVolumeNode implements VolumeNode {

    public static VolumeNode createAvailableBuyVolumeNode(QuoteNode node) {
        // Every factory follows this pattern: the property ID goes to the constructor, and
        // getVolume reads the matching quote value on each call rather than storing it.
        return new QuoteVolumeNode(node, QuoteID.AVAILABLE_BUY_VOLUME) {
            @Override
            public Long getVolume() {
                return getQuoteNode().getAvailableBuyVolume();
            }
        };
    }

    public static VolumeNode createAvailableSellVolumeNode(QuoteNode node) {
        return new QuoteVolumeNode(node, QuoteID.AVAILABLE_SELL_VOLUME) {
            @Override
            public Long getVolume() {
                return getQuoteNode().getAvailableSellVolume();
            }
        };
    }

    public static VolumeNode createTotalBuyVolumeNode(QuoteNode node) {
        return new QuoteVolumeNode(node, QuoteID.TOTAL_BUY_VOLUME) {
            @Override
            public Long getVolume() {
                return getQuoteNode().getTotalBuyVolume();
            }
        };
    }

    public static VolumeNode createTotalSellVolumeNode(QuoteNode node) {
        return new QuoteVolumeNode(node, QuoteID.TOTAL_SELL_VOLUME) {
            @Override
            public Long getVolume() {
                return getQuoteNode().getTotalSellVolume();
            }
        };
    }

    /**
     * Shared by all four volume kinds; volumePropId is the only part that differs between them.
     */
    private final QuoteNode node;
    private final PropID volumePropId;

    /*
     * Package private constructor
     */
    QuoteVolumeNode(QuoteNode node, PropID volumePropId) {
        this.node = node;
        this.volumePropId = volumePropId;
    }

    /**
     * Protected getter to keep some interface methods out of the public api.
     * 
     * @return a reference to the quote this volume node represents.
     */
    protected QuoteNode getQuoteNode() {
        return node;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropID getVolPropID() {
        return volumePropId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getRoundLotSizeOrDefault() {
        // Delegated so that every volume of the quote uses the quote's own round lot settings.
        return node.getRoundLotSizeOrDefault();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getRoundLotSize() {
        return node.getRoundLotSize();
    }

}
