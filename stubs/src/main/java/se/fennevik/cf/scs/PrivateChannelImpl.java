// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.exchange.Msg;

/** The trading session: own orders, quotes, trades and trade reports; requests go out here. */
final class PrivateChannelImpl extends LeafChannel implements PrivateChannel {

    private final List<PrivateChannelListener> privateListeners = new CopyOnWriteArrayList<>();
    final Map<Long, RequesterImpl> pending = new ConcurrentHashMap<>();
    private final AtomicLong requestIds = new AtomicLong();

    PrivateChannelImpl(SCSChannelConfig config, CFConnectionService service) {
        super(config, service);
    }

    @Override
    public boolean isPublic() {
        return false;
    }

    @Override
    public void addPrivateChannelListener(PrivateChannelListener listener) {
        privateListeners.add(listener);
    }

    @Override
    public void removePrivateChannelListener(PrivateChannelListener listener) {
        privateListeners.remove(listener);
    }

    @Override
    public Requester createRequester(MarketModelWrap object, RequestType type, RequestCallback callback) {
        return new RequesterImpl(this, object, type, callback, requestIds.incrementAndGet());
    }

    @Override
    void loggedIn(Msg m) {
        service.participant = m.participant;
        service.traderGroup = m.traderGroup;
    }

    static void deliver(PrivateChannelListener l, PrivateChannel ch, UpdateOp op, MarketModelWrap w, EventType type, boolean report) {
        safe(() -> {
            if (w instanceof PrivateOrderWrap) {
                l.orderReceived(ch, op, (PrivateOrderWrap) w, type);
            } else if (w instanceof PrivateQuoteWrap) {
                l.quoteReceived(ch, op, (PrivateQuoteWrap) w, type);
            } else if (report) {
                l.tradeReportReceived(ch, op, (PrivateTradeWrap) w, type);
            } else {
                l.tradeReceived(ch, op, (PrivateTradeWrap) w, type);
            }
        });
    }

    private void deliver(UpdateOp op, MarketModelWrap w, EventType type, boolean report) {
        for (PrivateChannelListener l : privateListeners) {
            deliver(l, this, op, w, type, report);
        }
        service.getEventUnicaster().privateEvent(this, op, w, type, report);
    }

    @Override
    void modelCleared() {
        privateListeners.forEach(l -> safe(() -> l.modelCleared(this)));
        service.getEventUnicaster().privateModelCleared(this);
        fire(l -> l.modelCleared(this));
    }

    @Override
    void snapshot(List<Msg> events) {
        service.getDataModel().setState(false);
        boolean had = service.getDataModel().clear(false);
        List<MarketModelWrap> wraps = new ArrayList<>();
        for (Msg e : events) {
            wraps.add(service.getDataModel().apply(e, this));
        }
        service.getDataModel().setState(true);
        if (had) {
            modelCleared();
        }
        for (Msg.What what : new Msg.What[]{Msg.What.ORDER, Msg.What.QUOTE, Msg.What.TRADE, Msg.What.REPORT}) {
            int last = -1;
            for (int i = 0; i < events.size(); i++) {
                last = events.get(i).what == what ? i : last;
            }
            for (int i = 0; i <= last; i++) {
                if (events.get(i).what == what) {
                    deliver(events.get(i).update, wraps.get(i), i == last ? EventType.LAST_SNAPSHOT : EventType.SNAPSHOT,
                            what == Msg.What.REPORT);
                }
            }
        }
    }

    @Override
    void event(Msg e) {
        MarketModelWrap w = service.getDataModel().apply(e, this);
        RequesterImpl r = e.reqId == 0 ? null : pending.get(e.reqId);
        if (r != null) {
            r.response = w;
        }
        if (w == null || e.what == Msg.What.INSTRUMENT) {
            return;
        }
        deliver(e.update, w, r != null ? EventType.SINGLE_REPLY : EventType.SINGLE_RECEIVE, e.what == Msg.What.REPORT);
        fire(l -> l.dataReceived(this, e.what + " " + e.update, w));
    }

    @Override
    void answer(Msg m) {
        RequesterImpl r = pending.remove(m.reqId);
        if (r != null) {
            r.answered(m);
        }
    }

    @Override
    void ended() {
        for (Long k : new ArrayList<>(pending.keySet())) {
            RequesterImpl r = pending.remove(k);
            if (r != null) {
                r.lost();
            }
        }
    }
}
