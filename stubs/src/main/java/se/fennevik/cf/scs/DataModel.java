// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.InstrumentSearchCriteria;
import se.fennevik.cf.fms.service.InstrumentSearchResult;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.fms.service.QuoteKey;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.exchange.Msg;
import se.fennevik.marketmodel.Instrument;
import se.fennevik.marketmodel.MarketSegment;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.PrivateQuote;
import se.fennevik.marketmodel.PrivateTrade;

/**
 * The client-side cache of everything the channels received. Methods taking a list add to it.
 * An update of a known order, quote, trade or report changes its wrap in place.
 */
public class DataModel {

    private final Map<MktSegmKey, SegmentWrap> segments = new LinkedHashMap<>();
    private final Map<String, InstrumentWrap> instruments = new LinkedHashMap<>();
    private final Map<String, PrivateOrderWrap> orders = new LinkedHashMap<>();
    private final Map<String, PrivateOrderWrap> deletedOrders = new LinkedHashMap<>();
    private final Map<QuoteKey, PrivateQuoteWrap> quotes = new LinkedHashMap<>();
    private final Map<QuoteKey, PrivateQuoteWrap> deletedQuotes = new LinkedHashMap<>();
    private final Map<String, PrivateTradeWrap> trades = new LinkedHashMap<>();
    private final Map<String, PrivateTradeWrap> inbox = new LinkedHashMap<>();
    private final Map<String, PrivateTradeWrap> outbox = new LinkedHashMap<>();
    /** the last event of every object, for the local cache */
    private final Map<String, Msg> latest = new LinkedHashMap<>();
    private final Set<String> whiteList = new HashSet<>();
    /** false only while a channel replaces its part (clear and snapshot load) */
    private volatile boolean state = true;
    private final DataModelDelegate delegate = list -> {
        synchronized (DataModel.this) {
            whiteList.clear();
            whiteList.addAll(list);
        }
    };

    public DataModelDelegate getDelegate() {
        return delegate;
    }

    boolean hasState() {
        return state;
    }

    // ------------------------------------------------------------------ updates (channels)

    /**
     * Stores what an event carries and returns its wrap; null for an instrument outside the
     * white list.
     */
    synchronized MarketModelWrap apply(Msg e, Channel source) {
        MarketModelWrap w;
        switch (e.what) {
            case SEGMENT: {
                SegmentWrap s = new SegmentWrap((MarketSegment) e.obj, source);
                MktSegmKey k = new MktSegmKey(s.getMarketId(), s.getSegmentId());
                put(segments, k, s, e.update);
                w = s;
                break;
            }
            case INSTRUMENT: {
                Instrument i = (Instrument) e.obj;
                if (!whiteList.isEmpty() && !whiteList.contains(i.getMarketSegmentId())) {
                    return null;
                }
                InstrumentWrap iw = instruments.containsKey(i.getId()) ? instruments.get(i.getId()).update(i) : new InstrumentWrap(i, source);
                SegmentWrap s = segments.get(new MktSegmKey(i.getMarketId(), i.getMarketSegmentId()));
                if (s != null) {
                    iw.updateTradingRuleDefaults(s.getTradingRulesWrapWithDefaults());
                }
                put(instruments, i.getId(), iw, e.update);
                w = iw;
                break;
            }
            case ORDER: {
                PrivateOrder po = (PrivateOrder) e.obj;
                PrivateOrderWrap o = either(orders, deletedOrders, po.getOrderId());
                o = o != null ? o.update(po) : new PrivateOrderWrap(po, source);
                boolean gone = e.update == UpdateOp.DELETE;
                put(gone ? deletedOrders : orders, o.getOrderId(), o, UpdateOp.ADD);
                (gone ? orders : deletedOrders).remove(o.getOrderId());
                w = o;
                break;
            }
            case QUOTE: {
                PrivateQuoteWrap q = either(quotes, deletedQuotes, e.key);
                q = q != null ? q.update((PrivateQuote) e.obj) : new PrivateQuoteWrap((QuoteKey) e.key, (PrivateQuote) e.obj, source);
                boolean gone = e.update == UpdateOp.DELETE;
                put(gone ? deletedQuotes : quotes, q.getQuoteKey(), q, UpdateOp.ADD);
                (gone ? quotes : deletedQuotes).remove(q.getQuoteKey());
                w = q;
                break;
            }
            case TRADE: {
                PrivateTrade t = (PrivateTrade) e.obj;
                PrivateTradeWrap tw = trades.get(t.getTradeId());
                tw = tw != null ? tw.update(t, instruments.get(t.getOrderBookId()))
                        : new PrivateTradeWrap(t, source, instruments.get(t.getOrderBookId()));
                trades.put(t.getTradeId(), tw);
                w = tw;
                break;
            }
            default: {
                PrivateTrade t = (PrivateTrade) e.obj;
                PrivateTradeWrap tw = either(inbox, outbox, t.getTradeReportId());
                tw = tw != null ? tw.update(t, instruments.get(t.getOrderBookId()))
                        : new PrivateTradeWrap(t, source, instruments.get(t.getOrderBookId()));
                put(inbox, t.getTradeReportId(), t.isAcceptorRelated() ? tw : null, e.update);
                put(outbox, t.getTradeReportId(), t.isInitiatorRelated() ? tw : null, e.update);
                w = tw;
            }
        }
        latest.put(e.what + ":" + (e.key != null ? e.key : id(w)), e);
        return w;
    }

    private static <K, V> void put(Map<K, V> map, K key, V value, UpdateOp op) {
        if (op == UpdateOp.DELETE || value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    /** The value under the key in first, else the one in second (null when in neither). */
    private static <V> V either(Map<?, V> first, Map<?, V> second, Object key) {
        return first.containsKey(key) ? first.get(key) : second.get(key);
    }

    private static String id(MarketModelWrap w) {
        if (w instanceof PrivateOrderWrap) {
            return ((PrivateOrderWrap) w).getOrderId();
        } else if (w instanceof PrivateTradeWrap) {
            PrivateTradeWrap t = (PrivateTradeWrap) w;
            return t.getTradeId() != null ? t.getTradeId() : t.getTradeReportId();
        } else if (w instanceof InstrumentWrap) {
            return ((InstrumentWrap) w).getId();
        } else if (w instanceof SegmentWrap) {
            return ((SegmentWrap) w).getMarketId() + "/" + ((SegmentWrap) w).getSegmentId();
        }
        return String.valueOf(w);
    }

    /** Marks the start (false) and the end (true) of a snapshot load. */
    void setState(boolean state) {
        this.state = state;
    }

    /** Drops the private (orders, quotes, trades, reports) or the public (segments, instruments) part. */
    synchronized boolean clear(boolean publicPart) {
        boolean had;
        if (publicPart) {
            had = !segments.isEmpty() || !instruments.isEmpty();
            segments.clear();
            instruments.clear();
        } else {
            had = !orders.isEmpty() || !deletedOrders.isEmpty() || !quotes.isEmpty() || !deletedQuotes.isEmpty()
                    || !trades.isEmpty() || !inbox.isEmpty() || !outbox.isEmpty();
            orders.clear();
            deletedOrders.clear();
            quotes.clear();
            deletedQuotes.clear();
            trades.clear();
            inbox.clear();
            outbox.clear();
        }
        boolean pub = publicPart;
        latest.values().removeIf(m -> (m.what == Msg.What.SEGMENT || m.what == Msg.What.INSTRUMENT) == pub);
        return had;
    }

    /** The last event of every object (what the local cache stores). */
    synchronized List<Msg> events() {
        return new ArrayList<>(latest.values());
    }

    // ------------------------------------------------------------------ instruments and segments

    public synchronized InstrumentWrap getInstrument(String instrumentId) {
        return instrumentId == null ? null : instruments.get(instrumentId);
    }

    public synchronized InstrumentWrap getInstrumentByISIN(String isin) {
        List<InstrumentWrap> l = getInstrumentsByISIN(isin);
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized List<InstrumentWrap> getInstrumentsByISIN(String isin) {
        List<InstrumentWrap> l = new ArrayList<>();
        for (InstrumentWrap i : instruments.values()) {
            if (isin != null && isin.equals(i.getAltIds().get(se.fennevik.marketmodel.SecurityIdSource.ISIN))) {
                l.add(i);
            }
        }
        return l;
    }

    public synchronized Collection<InstrumentWrap> getInstruments(Set<String> instrumentIds) {
        List<InstrumentWrap> l = new ArrayList<>();
        for (String id : instrumentIds) {
            if (instruments.containsKey(id)) {
                l.add(instruments.get(id));
            }
        }
        return l;
    }

    /** Null when the search was cancelled. */
    public InstrumentSearchResult getInstrumentsBySearchCriteria(InstrumentSearchCriteria criteria) {
        List<InstrumentWrap> all;
        synchronized (this) {
            all = new ArrayList<>(instruments.values());
        }
        return criteria.search(all);
    }

    public synchronized SegmentWrap getSegment(MktSegmKey key) {
        return segments.get(key);
    }

    public synchronized Collection<SegmentWrap> getSegments() {
        return new ArrayList<>(segments.values());
    }

    /** Segments that instruments or child segments refer to but that were not received. */
    public synchronized Collection<MktSegmKey> getMissingSegmentIDs() {
        Set<MktSegmKey> missing = new LinkedHashSet<>();
        for (InstrumentWrap i : instruments.values()) {
            missing.add(new MktSegmKey(i.getMarketId(), i.getMarketSegmentId()));
        }
        for (SegmentWrap s : segments.values()) {
            if (s.getParentSegmentId() != null) {
                missing.add(new MktSegmKey(s.getMarketId(), s.getParentSegmentId()));
            }
        }
        missing.removeAll(segments.keySet());
        return missing;
    }

    public synchronized void sortedTopSegmentKeys(List<MktSegmKey> toPopulate) {
        List<MktSegmKey> l = new ArrayList<>();
        for (Map.Entry<MktSegmKey, SegmentWrap> e : segments.entrySet()) {
            if (e.getValue().getParentSegmentId() == null) {
                l.add(e.getKey());
            }
        }
        l.sort(new MktSegmKeyComparator());
        toPopulate.addAll(l);
    }

    /** Child segments, then instruments of the segment, each sorted. */
    public synchronized void sortedChildrenForSegment(List<MarketModelWrap> toPopulate, MktSegmKey parent) {
        List<SegmentWrap> segs = new ArrayList<>();
        for (SegmentWrap s : segments.values()) {
            if (parent.getSegmentId().equals(s.getParentSegmentId()) && parent.getMarketId().equals(s.getMarketId())) {
                segs.add(s);
            }
        }
        segs.sort(Comparator.comparing(SegmentWrap::getSegmentId));
        List<InstrumentWrap> ins = new ArrayList<>();
        for (InstrumentWrap i : instruments.values()) {
            if (parent.getSegmentId().equals(i.getMarketSegmentId()) && parent.getMarketId().equals(i.getMarketId())) {
                ins.add(i);
            }
        }
        ins.sort(Comparator.comparing(InstrumentWrap::getId));
        toPopulate.addAll(segs);
        toPopulate.addAll(ins);
    }

    // ------------------------------------------------------------------ orders and quotes

    public synchronized PrivateOrderWrap getOrder(String orderId) {
        return orderId == null ? null : orders.get(orderId);
    }

    public synchronized PrivateOrderWrap getDeletedOrder(String orderId) {
        return orderId == null ? null : deletedOrders.get(orderId);
    }

    public synchronized List<PrivateOrderWrap> getOrders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized void getOrderIDs(List<String> toPopulate) {
        toPopulate.addAll(orders.keySet());
    }

    public synchronized Set<String> getOrderIDs(String instrumentId) {
        Set<String> s = new LinkedHashSet<>();
        for (PrivateOrderWrap o : orders.values()) {
            if (o.getOrderBookId().equals(instrumentId)) {
                s.add(o.getOrderId());
            }
        }
        return s;
    }

    public synchronized void getDeletedOrderIDs(List<String> toPopulate) {
        toPopulate.addAll(deletedOrders.keySet());
    }

    public synchronized PrivateQuoteWrap getQuote(QuoteKey key) {
        return key == null ? null : quotes.get(key);
    }

    public synchronized PrivateQuoteWrap getDeletedQuote(QuoteKey key) {
        return key == null ? null : deletedQuotes.get(key);
    }

    public synchronized List<PrivateQuoteWrap> getQuotes() {
        return new ArrayList<>(quotes.values());
    }

    public synchronized List<PrivateQuoteWrap> getQuotes(String instrumentId) {
        List<PrivateQuoteWrap> l = new ArrayList<>();
        for (PrivateQuoteWrap q : quotes.values()) {
            if (q.getOrderBookId().equals(instrumentId)) {
                l.add(q);
            }
        }
        return l;
    }

    public synchronized void getQuoteIDs(List<QuoteKey> toPopulate) {
        toPopulate.addAll(quotes.keySet());
    }

    public synchronized void getDeletedQuoteIDs(List<QuoteKey> toPopulate) {
        toPopulate.addAll(deletedQuotes.keySet());
    }

    // ------------------------------------------------------------------ trades and reports

    public synchronized PrivateTradeWrap getTrade(String tradeId) {
        return tradeId == null ? null : trades.get(tradeId);
    }

    public synchronized Set<String> getTradeIDs(String instrumentId) {
        Set<String> s = new LinkedHashSet<>();
        for (PrivateTradeWrap t : trades.values()) {
            if (t.getOrderBookId().equals(instrumentId)) {
                s.add(t.getTradeId());
            }
        }
        return s;
    }

    /** Executed trades (not reports), cancelled ones included: the cancelled-trades list filters them. */
    public synchronized void getConfirmedTradeIDs(List<String> toPopulate) {
        toPopulate.addAll(trades.keySet());
    }

    public synchronized PrivateTradeWrap getInboxTrade(String tradeReportId) {
        return tradeReportId == null ? null : inbox.get(tradeReportId);
    }

    public synchronized Set<String> getInboxTradeIDs() {
        return new LinkedHashSet<>(inbox.keySet());
    }

    public synchronized PrivateTradeWrap getOutboxTrade(String tradeReportId) {
        return tradeReportId == null ? null : outbox.get(tradeReportId);
    }

    public synchronized Set<String> getOutboxTradeIDs() {
        return new LinkedHashSet<>(outbox.keySet());
    }

    public synchronized List<PrivateTradeWrap> getOutboxTrades() {
        return new ArrayList<>(outbox.values());
    }

    /** The current instance for the same object: the same one, a newer one, or null when gone. */
    public synchronized MarketModelWrap refreshObject(MarketModelWrap wrap) {
        if (wrap instanceof PrivateOrderWrap) {
            String id = ((PrivateOrderWrap) wrap).getOrderId();
            return either(orders, deletedOrders, id);
        } else if (wrap instanceof PrivateQuoteWrap) {
            QuoteKey k = ((PrivateQuoteWrap) wrap).getQuoteKey();
            return either(quotes, deletedQuotes, k);
        } else if (wrap instanceof PrivateTradeWrap) {
            PrivateTradeWrap t = (PrivateTradeWrap) wrap;
            if (t.getTradeId() != null && trades.containsKey(t.getTradeId())) {
                return trades.get(t.getTradeId());
            }
            return t.isAcceptorRelated() ? inbox.get(t.getTradeReportId()) : outbox.get(t.getTradeReportId());
        } else if (wrap instanceof InstrumentWrap) {
            return instruments.get(((InstrumentWrap) wrap).getId());
        } else if (wrap instanceof SegmentWrap) {
            SegmentWrap s = (SegmentWrap) wrap;
            return segments.get(new MktSegmKey(s.getMarketId(), s.getSegmentId()));
        }
        return null;
    }
}
