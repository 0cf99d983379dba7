package se.fennevik.tradingclient.common.nodes;

/**
 * Nodes holding a volume (order, quote and such) that can be
 * checked against round lot size
 */
public interface VolumeNode {

    Long getRoundLotSizeOrDefault();
    Long getRoundLotSize();
    Long getVolume();
    /**
     * Identifies which property carries the volume returned by getVolume.
     */
    PropID getVolPropID();
}
