package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

/**
 * Editable total sell volume, stored on the EditableQuoteNode.
 */
class QuoteTotalSellVolumePropertyW extends QuoteVolumePropertyW {

    /*
     * Package private constructor
     */
    QuoteTotalSellVolumePropertyW(Lookup lookup, EditableQuoteNode node) {
        super(QuoteID.TOTAL_SELL_VOLUME, lookup, node);
    }

    @Override
    public Long getValue() {
        return getNode().getTotalSellVolume();
    }

    @Override
    protected void setVol(Long newValue) {
        getNode().setTotalSellVolume(newValue);
    }

    /*
     * getMinimum is overridden here because you shall at the very least be able to select the traded
     * volume.
     */
    @Override
    public Long getMinimum() {

        Long tradedVolume = getNode().getTradedSellVolume();
        // Once something has traded, the total cannot go below it. E.g. 300 traded gives a minimum
        // of 300 even when minTradeVolume is 100. Zero traded uses the minimum trade volume rule.
        if (tradedVolume > 0) {

            return tradedVolume;
        }
        // Traded volume not yet set so we calculate from minTradeVolume
        return super.getMinimum();
    }
}
