/*
 * Builds the children of one segment node, its sub-segments and instruments, from the market model
 * and keeps them current from segment events. While the children are in use the factory is
 * registered with the EventUnicaster; adds, removals and model clears trigger an asynchronous
 * refresh that re-runs createKeys, segment identity changes update the owning node, and instrument
 * changes are queued per node. myNode must be set after construction for those per-node updates.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.List;

import org.openide.nodes.ChildFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.EventUnicaster;
import se.fennevik.cf.scs.UnicastSegmentListener;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.util.ModifyInstrumentEventQueue;

/**
 *
 * A factory that produces the children of a segment, of two kinds
 *
 * <ul>
 * <li>Segments as {@link SegmentWrap}</li>
 * <li>Instruments as {@link InstrumentWrap}</li>
 * </ul>
 */
public class SNChildFactory extends ChildFactory.Detachable<MarketModelWrap> implements UnicastSegmentListener {

    private static final Logger log = LoggerFactory.getLogger(SNChildFactory.class.getName());

    /**
     * Set from outside right after construction. identityEvent and instrumentModified use it to
     * reach the segment node and its children.
     */
    SegmentNode myNode;

    /**
     * Key of the segment whose children are built; fixed at construction and passed to the model
     * query in createKeys.
     */
    private final MktSegmKey myNodesID;

    SNChildFactory(MktSegmKey key) {
        myNodesID = key;
    }

    /**
     * @param list the list of segments or instruments that should be children of
     * this node
     * @return true if ok or false if no children
     */
    @Override
    protected boolean createKeys(List<MarketModelWrap> list) {
    	// TCUtilities fills the list with this segment's sorted children, and its result becomes
    	// the factory's own return value.
    	boolean ok = TCUtilities.sortedChildrenForSegment(list, getSegmentID());
    	
        if (log.isTraceEnabled()) {
            log.trace("In create Keys for segment {} we have {} children",
            		getSegmentID(), list.size());
        }
        return ok;
    }

    @Override
    protected TCAbstractNode createNodeForKey(MarketModelWrap key) {
        // Instruments get nodes without children and segments get full segment nodes, whose own
        // factory builds the next level; any other key gives null.
        if (key instanceof InstrumentWrap)
            return InstrumentNode.createBarrenInstance((InstrumentWrap) key);
        else if (key instanceof SegmentWrap)
            return SegmentNode.createInstance((SegmentWrap) key);
        else
            return null;
    }

    @Override
    protected void addNotify() {
        // Registering only while attached means a segment whose children are not in use receives
        // no events; with no unicaster the children still build but never update from events.
        super.addNotify();
        EventUnicaster unicaster = TCUtilities.getEventUnicaster();
        if(unicaster != null){
            unicaster.addSegmentListener(this);
        }
    }

    @Override
    protected void removeNotify() {
        super.removeNotify();
        EventUnicaster unicaster = TCUtilities.getEventUnicaster();
        if(unicaster != null){
            unicaster.removeSegmentListener(this);
        }
    }

    //-------------------------------------------------------
    // Implementing UnicastSegmentListener

    public void modelCleared(Channel channel) {
        log.debug("Received modelCleared event on channel {}", channel.getChannelID());
        // false makes the rebuild asynchronous, so the event thread is not held while keys are
        // recreated.
        refresh(false);
    }

    public MktSegmKey getSegmentID() {
        return myNodesID;
    }

    @Override
    public String toString() {
        return "SegmentFactory for segment " + getSegmentID();
    }

    public void identityEvent(UpdateOp operation, SegmentWrap wrap, EventType type) {
        //update the segment node to reflect changes
        if(myNode != null){
            // Segment identity changes are applied to the existing node rather than rebuilding
            // this factory's children.
            myNode.updateNode();
        } else {
            log.error("myNode not set in SNChildFactory segment {} "
                    + "may not update correctly on server events", myNodesID);
        }
    }

    public void instrumentAdded(InstrumentWrap wrap, EventType type) {
        if (log.isDebugEnabled()) {
            log.debug("Segment {} detected add Instrument {}", getSegmentID(),
                    wrap.toLogString());
        }
        // Only the last event of a batch refreshes, so a burst of added instruments gives one
        // rebuild instead of one per instrument.
        if (type.isLast()) {
            if (log.isDebugEnabled()) {
                log.debug("Last instrument event receieved, will call refresh children");
            }
            refresh(false);
            return;
        }
    }

    public void instrumentModified(InstrumentWrap wrap, EventType type) {
        if (log.isDebugEnabled()) {
            log.debug("Segment {} detected modify on child Instrument {}",
                    getSegmentID(), wrap.toLogString());
        }
        // findChild matches by node name, so this relies on instrument nodes being named by
        // instrument id; myNode is used here without a null check.
        InstrumentNode iNode = (InstrumentNode) myNode.
                getChildren().findChild(wrap.getId());

        if(iNode != null){
            // Modified instruments go to the shared queue instead of refreshing the whole child
            // list.
            ModifyInstrumentEventQueue.getInstance().add(iNode);
        } else {
            log.warn("Got update on instrument {} but no " +
                    "node was found in segments {} children", wrap.getId(),
                    getSegmentID());
        }
    }

    public void instrumentRemoved(InstrumentWrap wrap, EventType type) {
        //just re-initialize with the new state instead of matching the
        //update in my children
        if (log.isDebugEnabled()) {
            log.debug("instrumentRemoved event received on instrument {} "
                    + "will call refresh on segment children",
                    wrap.toLogString());
        }
        refresh(false);
    }

    public void segmentAdded(SegmentWrap wrap, EventType type) {
        if(wrap != null){
            if (log.isDebugEnabled()) {
                log.debug("segment {} Added to segment {}",
                        wrap.getSegmentId(), getSegmentID());

            }
        }
        // Snapshot events other than the last are skipped, so the initial load rebuilds once,
        // while each live add refreshes.
        if (type.isLastSnapshot() || !type.isSnapShot()) {
            //in short either its LAST SNAPSHOT or not a snapshot
            if (log.isDebugEnabled()) {
                log.debug("will refresh segment children");
            }
            refresh(false);
            return;
        }
    }

    public void segmentModified(SegmentWrap wrap, EventType type) {
        //segment node will take care of this
    }

    public void segmentRemoved(SegmentWrap wrap, EventType type) {
        // As with instrument removal, a removed sub-segment is handled by rebuilding the whole
        // list.
        refresh(false);
    }
}
