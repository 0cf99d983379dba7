// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.MktSegmKey;

/**
 * Routes events to listeners of one order/quote/trade (held weakly: the client never removes
 * them) or of one market segment.
 */
public class EventUnicaster {

    private final Map<Object, List<WeakReference<PrivateChannelListener>>> privates = new HashMap<>();
    private final List<UnicastSegmentListener> segmentListeners = new CopyOnWriteArrayList<>();

    public void addPrivateListener(MarketModelWrap object, PrivateChannelListener listener) {
        Object k = key(object);
        if (k != null) {
            synchronized (privates) {
                privates.computeIfAbsent(k, x -> new ArrayList<>()).add(new WeakReference<>(listener));
            }
        }
    }

    public void addSegmentListener(UnicastSegmentListener listener) {
        segmentListeners.add(listener);
    }

    public void removeSegmentListener(UnicastSegmentListener listener) {
        segmentListeners.remove(listener);
    }

    private static Object key(MarketModelWrap w) {
        if (w instanceof PrivateOrderWrap) {
            String id = ((PrivateOrderWrap) w).getOrderId();
            return id == null ? null : "O:" + id;
        } else if (w instanceof PrivateQuoteWrap) {
            return ((PrivateQuoteWrap) w).getQuoteKey();
        } else if (w instanceof PrivateTradeWrap) {
            PrivateTradeWrap t = (PrivateTradeWrap) w;
            return t.getTradeId() != null ? "T:" + t.getTradeId() : t.getTradeReportId() != null ? "R:" + t.getTradeReportId() : null;
        }
        return null;
    }

    /** Live listeners of the object, dropping collected ones. */
    private List<PrivateChannelListener> listeners(MarketModelWrap w) {
        List<PrivateChannelListener> l = new ArrayList<>();
        Object k = key(w);
        synchronized (privates) {
            List<WeakReference<PrivateChannelListener>> refs = k == null ? null : privates.get(k);
            if (refs != null) {
                refs.removeIf(r -> r.get() == null);
                refs.forEach(r -> l.add(r.get()));
                if (refs.isEmpty()) {
                    privates.remove(k);
                }
            }
        }
        l.remove(null);
        return l;
    }

    void privateEvent(PrivateChannel ch, UpdateOp op, MarketModelWrap w, EventType type, boolean report) {
        for (PrivateChannelListener l : listeners(w)) {
            PrivateChannelImpl.deliver(l, ch, op, w, type, report);
        }
    }

    void privateModelCleared(PrivateChannel ch) {
        List<PrivateChannelListener> all = new ArrayList<>();
        synchronized (privates) {
            privates.values().forEach(refs -> refs.forEach(r -> all.add(r.get())));
        }
        all.remove(null);
        all.forEach(l -> AbstractChannel.safe(() -> l.modelCleared(ch)));
    }

    private static boolean is(UnicastSegmentListener l, String market, String segment) {
        MktSegmKey k = l.getSegmentID();
        return k != null && segment != null && segment.equals(k.getSegmentId()) && market != null && market.equals(k.getMarketId());
    }

    /** A segment event goes to the segment's own listeners (identity) and to its parent's. */
    void segmentEvent(UpdateOp op, SegmentWrap s, EventType type) {
        for (UnicastSegmentListener l : segmentListeners) {
            if (is(l, s.getMarketId(), s.getSegmentId())) {
                AbstractChannel.safe(() -> l.identityEvent(op, s, type));
            }
            if (is(l, s.getMarketId(), s.getParentSegmentId())) {
                if (op == UpdateOp.ADD) {
                    AbstractChannel.safe(() -> l.segmentAdded(s, type));
                } else if (op == UpdateOp.DELETE) {
                    AbstractChannel.safe(() -> l.segmentRemoved(s, type));
                } else {
                    AbstractChannel.safe(() -> l.segmentModified(s, type));
                }
            }
        }
    }

    void instrumentEvent(UpdateOp op, InstrumentWrap i, EventType type) {
        for (UnicastSegmentListener l : segmentListeners) {
            if (is(l, i.getMarketId(), i.getMarketSegmentId())) {
                if (op == UpdateOp.ADD) {
                    AbstractChannel.safe(() -> l.instrumentAdded(i, type));
                } else if (op == UpdateOp.DELETE) {
                    AbstractChannel.safe(() -> l.instrumentRemoved(i, type));
                } else {
                    AbstractChannel.safe(() -> l.instrumentModified(i, type));
                }
            }
        }
    }

    /** A public snapshot: each listener gets its segment, child segments and instruments, each kind ending with LAST_SNAPSHOT. */
    void publicSnapshot(List<SegmentWrap> segments, List<InstrumentWrap> instruments) {
        for (UnicastSegmentListener l : segmentListeners) {
            List<SegmentWrap> children = new ArrayList<>();
            for (SegmentWrap s : segments) {
                if (is(l, s.getMarketId(), s.getSegmentId())) {
                    AbstractChannel.safe(() -> l.identityEvent(UpdateOp.ADD, s, EventType.LAST_SNAPSHOT));
                }
                if (is(l, s.getMarketId(), s.getParentSegmentId())) {
                    children.add(s);
                }
            }
            List<InstrumentWrap> ins = new ArrayList<>();
            for (InstrumentWrap i : instruments) {
                if (is(l, i.getMarketId(), i.getMarketSegmentId())) {
                    ins.add(i);
                }
            }
            for (int n = 0; n < children.size(); n++) {
                SegmentWrap s = children.get(n);
                EventType t = n == children.size() - 1 ? EventType.LAST_SNAPSHOT : EventType.SNAPSHOT;
                AbstractChannel.safe(() -> l.segmentAdded(s, t));
            }
            for (int n = 0; n < ins.size(); n++) {
                InstrumentWrap i = ins.get(n);
                EventType t = n == ins.size() - 1 ? EventType.LAST_SNAPSHOT : EventType.SNAPSHOT;
                AbstractChannel.safe(() -> l.instrumentAdded(i, t));
            }
        }
    }

    void publicModelCleared(Channel ch) {
        segmentListeners.forEach(l -> AbstractChannel.safe(() -> l.modelCleared(ch)));
    }
}
