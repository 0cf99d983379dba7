package se.fennevik.tradingclient.common.nodes.market;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.MktSegmKeyComparator;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PublicChannel;
import se.fennevik.cf.scs.PublicChannelListener;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * A factory that produces the top segment nodes.
 *
 * <ul>
 * <li>If the {@link PublicChannel} receives a non modify event on a top
 * segment a refresh will be initiated.</li>
 * </ul>
 * 
 * Segments that are still missing are added as keys too, and get a node
 * with no data that can receive events and update itself.
 */
public class MNChildFactory extends ChildFactory.Detachable<MktSegmKey> implements PublicChannelListener {

    /**
     * Channel listener so it can be removed when this node is destroyed
     */
    private final MyChannelListener channelListener = new MyChannelListener();
    private static final Logger log = LoggerFactory.getLogger(MNChildFactory.class.getName());

    MNChildFactory() {
    }

    /**
     * Under the ChildFactory contract, returning false marks the key list as incomplete, so
     * createKeys is called again. That happens when no top segments are known yet.
     */
    @Override
    protected boolean createKeys(List<MktSegmKey> list) {
    	boolean ok = TCUtilities.sortedTopSegmentKeys(list);
    	if(!ok){
    		//if there were no children don't try to add missing engines keys
    		return false;
    	}
        //now add missing engine keys at the end
        NGMConnectionService service = TCUtilities.getService();
        //if we have a service connection
        if(service != null){
            // Segments the data model still lacks are appended so they appear as placeholder nodes
            // that can fill themselves in once events arrive.
            Collection<MktSegmKey> missingKeys = service.getDataModel().
                    getMissingSegmentIDs();
            //add the keys we haven't got events on yet
            list.addAll(missingKeys);
            // Appended keys would otherwise sit at the end. Re-sorting with MktSegmKeyComparator
            // places them among the others, and it is skipped when nothing was added.
            if(!missingKeys.isEmpty()){
                //re-sort the list again
                Collections.sort(list, new MktSegmKeyComparator());
            }
        }
        return true;
    }

    /**
     * In this case we always can create a segment node even if we
     * haven't got any segment model
     * @param key the identity of the segment node to create
     * @return the new node, possibly with no info about the segment yet
     */
    @Override
    protected Node createNodeForKey(MktSegmKey key) {
        if (log.isTraceEnabled()) {
            log.trace("Creating SegmentNode based on key {}", key);
        }
        SegmentWrap sw = TCUtilities.getSegmentWrap(key);
        if(sw != null){
            //if we have segment information create segment node
            return SegmentNode.createInstance(sw);
        }
        log.info("No SegmentWrap object found for {} "
                + "will create a dummy segment node containing no data",
                key);
        //no segment information, create a placeholder node
        return SegmentNode.createStephMotherInstance(key);
    }

    /**
     * Listeners are registered only while the children are attached. If no public channel exists
     * at that moment, no events reach this factory until it is attached again.
     */
    @Override
    protected void addNotify() {
        PublicChannel channel = TCUtilities.getPublicChannel();
        if (channel != null) {
            channel.addPublicChannelListener(this);
            channel.addChannelListener(channelListener);
        }
    }

    /**
     * Mirrors addNotify so the channel stops calling this factory after detach.
     */
    @Override
    protected void removeNotify() {
        PublicChannel channel = TCUtilities.getPublicChannel();
        if (channel != null) {
            channel.removePublicChannelListener(this);
            channel.removeChannelListener(channelListener);
        }
    }

    //-------------------------------------------------------
    // Overrides

    @Override
    public String toString() {
        return "MarketFactory";
    }

    //-------------------------------------------------------
    // Implementing PublicChannelListener

    public void modelCleared(PublicChannel channel) {
        // A cleared model invalidates every key, so the list is rebuilt immediately in the calling
        // thread.
        refresh(true);
    }

    public void instrumentReceived(PublicChannel channel, UpdateOp operation,
            InstrumentWrap order, EventType type, String prevParentSegmID) {
        // Only care about segments
    }

    //-------------------------------------------------------

    public void segmentReceived(PublicChannel channel, UpdateOp operation,
            SegmentWrap segment, EventType type, int msgSequence,
            String prevParentSegmID) {
        if (type.isSnapShot()) {
            //ignore this snapshot all segments should already be here
            return;
        }
        // The event counts as top level when the segment has no parent now or prevParentSegmID is
        // null. So a segment moving into or out of the top level also triggers a rebuild.
        if(segment.getParentSegmentId() == null ||
                prevParentSegmID == null){
            //just care about what happens for top segment
            log.debug("Got event {} in top segment {}", operation, segment);
            switch (operation) {
                case MODIFY:
                    //no need to refresh the top nodes as the segment node will
                    //update themselves on these events
                    log.trace("Got modify event " +
                            "will be ignored as segment node will take care of " +
                            "updating it self");
                    break;
                case REJECT:
                    // A reject on a segment is treated as an error, and the exception propagates
                    // out of this listener.
                    throw new IllegalArgumentException("Got reject on segment this should not happen");
                default:
                    //All non modify updates should refresh the nodes
                    log.debug("Got {} will rebuild child list", operation);
                    // Adds and removes change which top segments exist, so the keys are rebuilt
                    // asynchronously.
                    refresh(false);
                    break;
            }
        }
    }

    /**
     * Rebuilds the keys once the channel is ready, replacing any keys built before it was.
     */
    private class MyChannelListener extends ChannelListenerAdapter {

        public void channelReady(Channel channel) {
            refresh(false);
        }
    }
}
