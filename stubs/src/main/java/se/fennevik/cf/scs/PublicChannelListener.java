// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.SegmentWrap;

/** Updates of market segments and instruments. */
public interface PublicChannelListener {

    void segmentReceived(PublicChannel channel, UpdateOp op, SegmentWrap segment, EventType type, int msgSequence, String prevParentSegmID);

    void instrumentReceived(PublicChannel channel, UpdateOp op, InstrumentWrap instrument, EventType type, String prevParentSegmID);

    void modelCleared(PublicChannel channel);
}
