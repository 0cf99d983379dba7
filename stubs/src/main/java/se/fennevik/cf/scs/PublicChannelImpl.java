// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.exchange.Msg;

/** A public leaf channel: market segments and instruments. Its events also reach the parent's listeners. */
final class PublicChannelImpl extends LeafChannel implements PublicChannel {

    final List<PublicChannelListener> publicListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger sequence = new AtomicInteger();

    PublicChannelImpl(SCSChannelConfig config, CFConnectionService service) {
        super(config, service);
    }

    @Override
    public boolean isPublic() {
        return true;
    }

    @Override
    public void addPublicChannelListener(PublicChannelListener listener) {
        publicListeners.add(listener);
    }

    @Override
    public void removePublicChannelListener(PublicChannelListener listener) {
        publicListeners.remove(listener);
    }

    @Override
    public Collection<Channel> getChildChannels() {
        return Collections.emptyList();
    }

    @Override
    public boolean isSegmentChannel() {
        return false;
    }

    private List<PublicChannelListener> all() {
        List<PublicChannelListener> l = new ArrayList<>(publicListeners);
        if (parent instanceof PublicParentChannel) {
            l.addAll(((PublicParentChannel) parent).publicListeners);
        }
        return l;
    }

    @Override
    void modelCleared() {
        all().forEach(l -> safe(() -> l.modelCleared(this)));
        service.getEventUnicaster().publicModelCleared(this);
        fire(l -> l.modelCleared(this));
    }

    /** Previous parent segment (segments) or segment (instruments) of the object, else its current one. */
    private static String previousParent(MarketModelWrap before, MarketModelWrap now) {
        MarketModelWrap w = before != null ? before : now;
        return w instanceof SegmentWrap ? ((SegmentWrap) w).getParentSegmentId() : ((InstrumentWrap) w).getMarketSegmentId();
    }

    private void deliver(UpdateOp op, MarketModelWrap before, MarketModelWrap w, EventType type) {
        String prev = previousParent(before, w);
        for (PublicChannelListener l : all()) {
            if (w instanceof SegmentWrap) {
                int seq = sequence.incrementAndGet();
                safe(() -> l.segmentReceived(this, op, (SegmentWrap) w, type, seq, prev));
            } else {
                safe(() -> l.instrumentReceived(this, op, (InstrumentWrap) w, type, prev));
            }
        }
    }

    @Override
    void snapshot(List<Msg> events) {
        service.getDataModel().setState(false);
        boolean had = service.getDataModel().clear(true);
        List<SegmentWrap> segments = new ArrayList<>();
        List<InstrumentWrap> instruments = new ArrayList<>();
        for (Msg e : events) {
            MarketModelWrap w = service.getDataModel().apply(e, this);
            if (w instanceof SegmentWrap) {
                segments.add((SegmentWrap) w);
            } else if (w != null) {
                instruments.add((InstrumentWrap) w);
            }
        }
        service.getDataModel().setState(true);
        if (had) {
            modelCleared();
        }
        for (int i = 0; i < segments.size(); i++) {
            deliver(UpdateOp.ADD, null, segments.get(i), i == segments.size() - 1 ? EventType.LAST_SNAPSHOT : EventType.SNAPSHOT);
        }
        for (int i = 0; i < instruments.size(); i++) {
            deliver(UpdateOp.ADD, null, instruments.get(i), i == instruments.size() - 1 ? EventType.LAST_SNAPSHOT : EventType.SNAPSHOT);
        }
        service.getEventUnicaster().publicSnapshot(segments, instruments);
    }

    @Override
    void event(Msg e) {
        MarketModelWrap before = service.getDataModel().refreshObject(e.what == Msg.What.SEGMENT
                ? new SegmentWrap((se.fennevik.marketmodel.MarketSegment) e.obj) : new InstrumentWrap((se.fennevik.marketmodel.Instrument) e.obj));
        MarketModelWrap w = service.getDataModel().apply(e, this);
        if (w == null) {
            return;
        }
        deliver(e.update, before, w, EventType.SINGLE_RECEIVE);
        if (w instanceof SegmentWrap) {
            service.getEventUnicaster().segmentEvent(e.update, (SegmentWrap) w, EventType.SINGLE_RECEIVE);
        } else {
            service.getEventUnicaster().instrumentEvent(e.update, (InstrumentWrap) w, EventType.SINGLE_RECEIVE);
        }
        fire(l -> l.dataReceived(this, e.what + " " + e.update, w));
    }
}
