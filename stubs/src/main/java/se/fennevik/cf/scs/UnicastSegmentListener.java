// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.MktSegmKey;

/** Events of one market segment: the segment itself and its child segments and instruments. */
public interface UnicastSegmentListener {

    MktSegmKey getSegmentID();

    void identityEvent(UpdateOp op, SegmentWrap segment, EventType type);

    void segmentAdded(SegmentWrap segment, EventType type);

    void segmentModified(SegmentWrap segment, EventType type);

    void segmentRemoved(SegmentWrap segment, EventType type);

    void instrumentAdded(InstrumentWrap instrument, EventType type);

    void instrumentModified(InstrumentWrap instrument, EventType type);

    void instrumentRemoved(InstrumentWrap instrument, EventType type);

    void modelCleared(Channel channel);
}
