package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

/**
 * Editable total buy volume, stored on the EditableQuoteNode.
 */
class QuoteTotalBuyVolumePropertyW extends QuoteVolumePropertyW {

    /*
     * Package private constructor
     */
    QuoteTotalBuyVolumePropertyW(Lookup lookup, EditableQuoteNode node) {
        super(QuoteID.TOTAL_BUY_VOLUME, lookup, node);
    }

    @Override
    public Long getValue() {
        return getNode().getTotalBuyVolume();
    }

    @Override
    protected void setVol(Long newValue) {
        getNode().setTotalBuyVolume(newValue);
    }

    /*
     * getMinimum is overridden here because you shall at the very least be able to select the traded
     * volume.
     */
    @Override
    public Long getMinimum() {

        Long tradedVolume = getNode().getTradedBuyVolume();
        // Once something has traded, the total cannot go below it. E.g. 300 traded gives a minimum
        // of 300 even when minTradeVolume is 100. Zero traded uses the minimum trade volume rule.
        if (tradedVolume > 0) {

            return tradedVolume;
        }
        // Traded volume not yet set so we calculate from minTradeVolume
        return super.getMinimum();
    }
}
