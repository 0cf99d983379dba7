// Stand-in for the exchange: state in memory, request handling and matching.
package se.fennevik.exchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.QuoteKey;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.UserSecurityFinancialStatus;
import se.fennevik.fix.messages.enumeration.QuoteCancelType;
import se.fennevik.exchange.Msg.What;
import se.fennevik.marketmodel.FinancialStatus;
import se.fennevik.marketmodel.Instrument;
import se.fennevik.marketmodel.MarketOrderRule;
import se.fennevik.marketmodel.MarketSegment;
import se.fennevik.marketmodel.OrderStatus;
import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.PrivateQuote;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.QuoteStatus;
import se.fennevik.marketmodel.SecurityIdSource;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.marketmodel.TickRuleHelper;
import se.fennevik.marketmodel.TradingPhase;
import se.fennevik.marketmodel.TradingRules;

/** All exchange state; every entry point is synchronized on this object. */
final class Exchange {

    /** Request failure codes sent with REFUSED. */
    static final int UNKNOWN_INSTRUMENT = 101, BAD_PRICE = 102, BAD_VOLUME = 103, NOT_OPEN = 104, NOT_FOUND = 105,
            NOT_OWNER = 106, BAD_STATE = 107, BAD_REQUEST = 108;

    /** user -> {password, participant, trader group} */
    final Map<String, String[]> users = new LinkedHashMap<>();
    final Map<String, MarketSegment> segments = new LinkedHashMap<>();
    final Map<String, Instrument> instruments = new LinkedHashMap<>();
    final Map<String, PrivateOrder> orders = new LinkedHashMap<>();
    final Map<String, PrivateQuote> quotes = new LinkedHashMap<>();
    final Map<String, Object> quoteKeys = new HashMap<>();
    final Map<String, PrivateTrade> trades = new LinkedHashMap<>();
    final Map<String, PrivateTrade> reports = new LinkedHashMap<>();
    /** time priority of resting orders and quotes by id */
    final Map<String, Long> seq = new HashMap<>();
    final List<ExchangeMain.Session> sessions = new CopyOnWriteArrayList<>();
    private long next = 1;

    Exchange() throws IOException {
        for (String[] f : lines("users.txt")) {
            users.put(f[0], new String[]{f[1], f[2], f[3]});
        }
        for (String[] f : lines("refdata.txt")) {
            if (f[0].equals("segment")) {
                MarketSegment s = new MarketSegment();
                s.setMarketId(f[1]);
                s.setSegmentId(f[2]);
                s.setTradingSessionStatus(TradingPhase.valueOf(f[3]));
                s.setDescription(f[4]);
                segments.put(f[2], s);
            } else {
                Instrument i = new Instrument();
                i.setId(f[1]);
                i.setMarketId(f[2]);
                i.setMarketSegmentId(f[3]);
                i.getAltIds().put(SecurityIdSource.ISIN, f[4]);
                i.getAltIds().put(SecurityIdSource.EXCHANGE_SYMBOL, f[1]);
                TradingRules r = i.getTradingRules();
                r.setTradedCurrency(f[5]);
                r.setRoundLotSize(Long.valueOf(f[6]));
                List<TickRule> ticks = new ArrayList<>();
                for (String t : f[7].split(",")) {
                    String[] p = t.split("[-:]", -1);
                    ticks.add(new TickRule(Integer.valueOf(p[0]), p[1].isEmpty() ? null : Integer.valueOf(p[1]), Integer.valueOf(p[2])));
                }
                r.setTickRules(ticks);
                r.setPriceType(PriceType.valueOf(f[8]));
                r.setMinTradeVolume(Integer.valueOf(f[6]));
                r.setMarketOrderRules(EnumSet.of(MarketOrderRule.AllowInBook, MarketOrderRule.AllowInstant));
                i.setSecurityState(TradingPhase.valueOf(f[9]));
                i.setXML("<Instrument><Id>" + f[1] + "</Id><AllowMarketOrder>true</AllowMarketOrder></Instrument>");
                instruments.put(f[1], i);
            }
        }
    }

    /** Non-comment lines of a data file beside this class, split on blanks (the last field keeps its blanks). */
    private static List<String[]> lines(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        InputStream in = Exchange.class.getResourceAsStream(name);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null;) {
                l = l.trim();
                if (!l.isEmpty() && !l.startsWith("#")) {
                    out.add(l.split("\\s+", l.startsWith("segment") ? 5 : 0));
                }
            }
        }
        return out;
    }

    private String id(String prefix) {
        return prefix + "-" + next++;
    }

    /** Participant of a trader group, or null. */
    private String participantOf(String group) {
        for (String[] u : users.values()) {
            if (u[2].equals(group)) {
                return u[1];
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ sessions

    /** Answers a login: refusal, or LOGGED_IN, the snapshot and SNAPSHOT_DONE; then the session gets events. */
    synchronized boolean login(ExchangeMain.Session s, Msg m) {
        String[] u = users.get(m.text);
        if (u == null || !u[0].equals(m.password)) {
            Msg f = new Msg(Msg.Kind.LOGIN_FAILED);
            f.text = "INVALID_CREDENTIAL";
            f.detail = "Unknown user or wrong password";
            s.send(f);
            return false;
        }
        s.user = m.text;
        s.participant = u[1];
        s.traderGroup = u[2];
        s.publicSession = m.publicSession;
        Msg ok = new Msg(Msg.Kind.LOGGED_IN);
        ok.participant = u[1];
        ok.traderGroup = u[2];
        s.send(ok);
        if (s.publicSession) {
            for (MarketSegment seg : segments.values()) {
                s.send(event(What.SEGMENT, UpdateOp.ADD, seg.copy()));
            }
            for (Instrument i : instruments.values()) {
                s.send(event(What.INSTRUMENT, UpdateOp.ADD, i.copy()));
            }
        } else {
            for (PrivateOrder o : orders.values()) {
                if (o.getParticipantId().equals(s.participant)) {
                    s.send(event(What.ORDER, live(o) ? UpdateOp.ADD : UpdateOp.DELETE, o.copy()));
                }
            }
            for (PrivateQuote q : quotes.values()) {
                if (q.getParticipantId().equals(s.participant)) {
                    Msg e = event(What.QUOTE, live(q) ? UpdateOp.ADD : UpdateOp.DELETE, q.copy());
                    e.key = quoteKeys.get(q.getQuoteId());
                    s.send(e);
                }
            }
            for (PrivateTrade t : trades.values()) {
                if (side(t, s.participant) != null) {
                    s.send(event(What.TRADE, UpdateOp.ADD, forParticipant(t, s.participant, false)));
                }
            }
            for (PrivateTrade t : reports.values()) {
                if (t.getTradeState() == PrivateTrade.TradeState.ALLEGED_NEW && side(t, s.participant) != null) {
                    s.send(event(What.REPORT, UpdateOp.ADD, forParticipant(t, s.participant, true)));
                }
            }
        }
        s.send(new Msg(Msg.Kind.SNAPSHOT_DONE));
        sessions.add(s);
        return true;
    }

    private static Msg event(What what, UpdateOp op, Object obj) {
        if (obj instanceof PrivateOrder && ((PrivateOrder) obj).getRefreshMethod() == null) {
            // a plain order shows its whole open volume; an iceberg order keeps its display slice
            ((PrivateOrder) obj).setDisplayVolume(((PrivateOrder) obj).getAvailVolume());
        }
        Msg e = new Msg(Msg.Kind.EVENT);
        e.what = what;
        e.update = op;
        e.obj = obj;
        return e;
    }

    void logout(ExchangeMain.Session s) {
        sessions.remove(s);
    }

    /** Sends an event to every private session of the participant; the requesting session's copy carries reqId. */
    private void toParticipant(String participant, Msg e, ExchangeMain.Session requester, long reqId) {
        for (ExchangeMain.Session s : sessions) {
            if (!s.publicSession && s.participant.equals(participant)) {
                Msg c = event(e.what, e.update, e.what == What.TRADE || e.what == What.REPORT
                        ? forParticipant((PrivateTrade) e.obj, participant, e.what == What.REPORT) : e.obj);
                c.key = e.key;
                c.reqId = s == requester ? reqId : 0;
                s.send(c);
            }
        }
    }

    /** Sends the event to both participants, once when they are the same. */
    private void toParties(String first, String second, Msg e, ExchangeMain.Session requester, long reqId) {
        toParticipant(first, e, requester, reqId);
        if (!second.equals(first)) {
            toParticipant(second, e, requester, reqId);
        }
    }

    private void toPublic(Msg e) {
        for (ExchangeMain.Session s : sessions) {
            if (s.publicSession) {
                s.send(e);
            }
        }
    }

    /**
     * The trade as a participant sees it: the counter side is the other party's side (unless the
     * participant is on both sides); for a manual report, whether it reported it or is asked to accept it.
     */
    private PrivateTrade forParticipant(PrivateTrade t, String participant, boolean report) {
        PrivateTrade c = t.copy();
        Side own = side(t, participant);
        if (own != null && !participant.equals(t.getSide(own.opposite()).getParticipantId())) {
            c.setCounterSide(own.opposite());
        }
        if (report) {
            String reporter = t.getSide(t.getCounterSide().opposite()).getParticipantId();
            c.setInitiatorRelated(participant.equals(reporter));
            c.setAcceptorRelated(participant.equals(t.getSide(t.getCounterSide()).getParticipantId()));
        }
        return c;
    }

    /** The side of a trade the participant is on (the aggressor's if both), or null. */
    private static Side side(PrivateTrade t, String participant) {
        if (t.getActiveSide() != null && participant.equals(t.getSide(t.getActiveSide()).getParticipantId())) {
            return t.getActiveSide();
        }
        return participant.equals(t.getBuySide().getParticipantId()) ? Side.BUY
                : participant.equals(t.getSellSide().getParticipantId()) ? Side.SELL : null;
    }

    // ------------------------------------------------------------------ requests

    /** Thrown to refuse a request. */
    static final class Refused extends Exception {

        final int code;

        Refused(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    synchronized Msg request(ExchangeMain.Session s, Msg m) {
        Msg r;
        try {
            switch (m.what) {
                case ORDER:
                    order(s, m);
                    break;
                case QUOTE:
                    quote(s, m);
                    break;
                case REPORT:
                    report(s, m);
                    break;
                case INSTRUMENT:
                    instrument(s, m);
                    break;
                default:
                    throw new Refused(BAD_REQUEST, "Requests on " + m.what + " are not supported");
            }
            r = new Msg(Msg.Kind.ACCEPTED);
        } catch (Refused e) {
            r = new Msg(Msg.Kind.REFUSED);
            r.code = e.code;
            r.text = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Msg(Msg.Kind.REFUSED);
            r.code = BAD_REQUEST;
            r.text = "Bad request: " + e;
        }
        r.reqId = m.reqId;
        return r;
    }

    private Instrument instrument(String id) throws Refused {
        Instrument i = id == null ? null : instruments.get(id);
        if (i == null) {
            throw new Refused(UNKNOWN_INSTRUMENT, "Unknown instrument " + id);
        }
        return i;
    }

    private TradingPhase phase(Instrument i) {
        TradingPhase p = i.getSecurityState();
        MarketSegment seg = segments.get(i.getMarketSegmentId());
        return p == TradingPhase.FOLLOW_MARKET_SEGMENT && seg != null ? seg.getTradingSessionStatus() : p;
    }

    private Instrument tradable(String id) throws Refused {
        Instrument i = instrument(id);
        TradingPhase p = phase(i);
        if (p == TradingPhase.CLOSED || p == TradingPhase.HALTED) {
            throw new Refused(NOT_OPEN, "Instrument " + id + " is " + p);
        }
        return i;
    }

    private static void checkPrice(Instrument i, Integer price) throws Refused {
        if (price == null || !TickRuleHelper.validatePriceInsideRange(i.getTradingRules().getTickRules(), price)) {
            throw new Refused(BAD_PRICE, "Price " + price + " is off the tick table " + i.getTradingRules().getTickRules()
                    + " of " + i.getId());
        }
    }

    private static void checkVolume(Instrument i, Long volume, boolean zeroOk) throws Refused {
        long lot = i.getTradingRules().getRoundLotSize();
        if (volume == null || volume < 0 || (volume == 0 && !zeroOk) || volume % lot != 0) {
            throw new Refused(BAD_VOLUME, "Volume " + volume + " is not a positive multiple of the lot size " + lot + " of " + i.getId());
        }
    }

    private static boolean live(PrivateOrder o) {
        return o.getStatus() == OrderStatus.NEW || o.getStatus() == OrderStatus.PARTIALLY_FILLED || o.getStatus() == OrderStatus.SUSPENDED;
    }

    private static boolean live(PrivateQuote q) {
        return q.getStatus() == QuoteStatus.ACCEPTED || q.getStatus() == QuoteStatus.PARTIALLY_FILLED;
    }

    private static long nz(Long v) {
        return v == null ? 0 : v;
    }

    // ------------------------------------------------------------------ orders

    private void order(ExchangeMain.Session s, Msg m) throws Refused {
        PrivateOrder req = (PrivateOrder) m.obj;
        if (m.request == RequestType.NEW) {
            Instrument i = tradable(req.getOrderBookId());
            if (req.getSide() == null) {
                throw new Refused(BAD_REQUEST, "Order without side");
            }
            if (req.getOrderType() != PrivateOrder.OrderType.MARKET) {
                checkPrice(i, req.getPrice());
            }
            checkVolume(i, req.getOrderVolume(), false);
            PrivateOrder o = req.copy();
            o.setOrderId(id("O"));
            o.setPublicId(o.getOrderId());
            o.setParticipantId(s.participant);
            o.setOwnerTraderGroupId(s.traderGroup);
            o.setOwnerSubId(s.user);
            o.setStatus(OrderStatus.NEW);
            o.setAvailVolume(o.getOrderVolume());
            o.setTradedVolume(0L);
            o.setAveragePrice(0);
            o.setTimestamp(System.currentTimeMillis() * 1000);
            orders.put(o.getOrderId(), o);
            seq.put(o.getOrderId(), next++);
            toParticipant(s.participant, event(What.ORDER, UpdateOp.ADD, o.copy()), s, m.reqId);
            match(i, o, null, o.getSide());
            return;
        }
        PrivateOrder o = req.getOrderId() == null ? null : orders.get(req.getOrderId());
        if (o == null) {
            throw new Refused(NOT_FOUND, "Unknown order " + req.getOrderId());
        }
        if (!o.getParticipantId().equals(s.participant)) {
            throw new Refused(NOT_OWNER, "Order " + o.getOrderId() + " belongs to " + o.getParticipantId());
        }
        if (!live(o)) {
            throw new Refused(BAD_STATE, "Order " + o.getOrderId() + " is " + o.getStatus());
        }
        if (m.request == RequestType.DELETE) {
            o.setStatus(OrderStatus.CANCELED);
            o.setAvailVolume(0L);
            o.setTimestamp(System.currentTimeMillis() * 1000);
            toParticipant(s.participant, event(What.ORDER, UpdateOp.DELETE, o.copy()), s, m.reqId);
            return;
        }
        if (m.request != RequestType.MODIFY) {
            throw new Refused(BAD_REQUEST, m.request + " is not a request on orders");
        }
        Instrument i = tradable(o.getOrderBookId());
        if (req.getOrderType() != PrivateOrder.OrderType.MARKET) {
            checkPrice(i, req.getPrice());
        }
        checkVolume(i, req.getOrderVolume(), false);
        long traded = nz(o.getTradedVolume());
        if (req.getOrderVolume() <= traded) {
            throw new Refused(BAD_VOLUME, "Volume " + req.getOrderVolume() + " is not above the traded volume " + traded);
        }
        PrivateOrder n = req.copy();
        n.setOrderId(o.getOrderId());
        n.setPublicId(o.getPublicId());
        n.setOrderBookId(o.getOrderBookId());
        n.setSide(o.getSide());
        n.setParticipantId(o.getParticipantId());
        n.setOwnerTraderGroupId(o.getOwnerTraderGroupId());
        n.setOwnerSubId(o.getOwnerSubId());
        n.setTradedVolume(traded);
        n.setAveragePrice(o.getAveragePrice());
        n.setAvailVolume(n.getOrderVolume() - traded);
        n.setStatus(req.getStatus() == OrderStatus.SUSPENDED ? OrderStatus.SUSPENDED
                : traded > 0 ? OrderStatus.PARTIALLY_FILLED : OrderStatus.NEW);
        n.setTimestamp(System.currentTimeMillis() * 1000);
        orders.put(n.getOrderId(), n);
        seq.put(n.getOrderId(), next++);
        toParticipant(s.participant, event(What.ORDER, UpdateOp.MODIFY, n.copy()), s, m.reqId);
        if (n.getStatus() != OrderStatus.SUSPENDED) {
            match(i, n, null, n.getSide());
        }
    }

    // ------------------------------------------------------------------ quotes

    private void quote(ExchangeMain.Session s, Msg m) throws Refused {
        PrivateQuote req = (PrivateQuote) m.obj;
        PrivateQuote q = req.getQuoteId() == null ? null : quotes.get(req.getQuoteId());
        if (m.request == RequestType.DELETE && req.getQuoteCancelType() != null) {
            // cancel all own quotes, or all own quotes of one security
            boolean all = req.getQuoteCancelType() == QuoteCancelType.CancelAllQuotes;
            if (!all) {
                instrument(req.getOrderBookId());
            }
            for (PrivateQuote c : new ArrayList<>(quotes.values())) {
                if (c.getParticipantId().equals(s.participant) && live(c) && (all || c.getOrderBookId().equals(req.getOrderBookId()))) {
                    cancelQuote(c, s, m.reqId);
                }
            }
            return;
        }
        if (m.request == RequestType.NEW && q == null && m.key != null) {
            // a new quote under the key of an own live quote replaces it: the client keeps one quote per key
            for (PrivateQuote c : quotes.values()) {
                if (m.key.equals(quoteKeys.get(c.getQuoteId())) && c.getParticipantId().equals(s.participant) && live(c)) {
                    q = c;
                    break;
                }
            }
        }
        if (m.request == RequestType.NEW && q == null) {
            Instrument i = tradable(req.getOrderBookId());
            checkQuote(i, req);
            q = req.copy();
            q.setQuoteId(id("Q"));
            q.setParticipantId(s.participant);
            q.setOwnerTraderGroupId(s.traderGroup);
            q.setOwnerSubId(s.user);
            q.setNewQuote(false);
            q.setStatus(QuoteStatus.ACCEPTED);
            q.setAvailBuyVolume(nz(q.getTotalBuyVolume()));
            q.setAvailSellVolume(nz(q.getTotalSellVolume()));
            q.setTradedBuyVolume(0L);
            q.setTradedSellVolume(0L);
            q.setTimestamp(System.currentTimeMillis() * 1000);
            quotes.put(q.getQuoteId(), q);
            quoteKeys.put(q.getQuoteId(), m.key != null ? m.key : new QuoteKey(q.getQuoteId()));
            seq.put(q.getQuoteId(), next++);
            sendQuote(q, UpdateOp.ADD, s, m.reqId);
            match(i, null, q, Side.BUY);
            match(i, null, q, Side.SELL);
            return;
        }
        if (q == null) {
            throw new Refused(NOT_FOUND, "Unknown quote " + req.getQuoteId());
        }
        if (!q.getParticipantId().equals(s.participant)) {
            throw new Refused(NOT_OWNER, "Quote " + q.getQuoteId() + " belongs to " + q.getParticipantId());
        }
        if (!live(q)) {
            throw new Refused(BAD_STATE, "Quote " + q.getQuoteId() + " is " + q.getStatus());
        }
        if (m.request == RequestType.DELETE) {
            cancelQuote(q, s, m.reqId);
            return;
        }
        Instrument i = tradable(q.getOrderBookId());
        checkQuote(i, req);
        PrivateQuote n = req.copy();
        n.setQuoteId(q.getQuoteId());
        n.setOrderBookId(q.getOrderBookId());
        n.setParticipantId(q.getParticipantId());
        n.setOwnerTraderGroupId(q.getOwnerTraderGroupId());
        n.setOwnerSubId(q.getOwnerSubId());
        n.setNewQuote(false);
        n.setTradedBuyVolume(q.getTradedBuyVolume());
        n.setTradedSellVolume(q.getTradedSellVolume());
        n.setAvailBuyVolume(Math.max(0, nz(n.getTotalBuyVolume()) - nz(q.getTradedBuyVolume())));
        n.setAvailSellVolume(Math.max(0, nz(n.getTotalSellVolume()) - nz(q.getTradedSellVolume())));
        n.setStatus(q.getStatus());
        n.setTimestamp(System.currentTimeMillis() * 1000);
        quotes.put(n.getQuoteId(), n);
        seq.put(n.getQuoteId(), next++);
        sendQuote(n, UpdateOp.MODIFY, s, m.reqId);
        match(i, null, n, Side.BUY);
        match(i, null, n, Side.SELL);
    }

    private void cancelQuote(PrivateQuote q, ExchangeMain.Session s, long reqId) {
        q.setStatus(QuoteStatus.CANCELED);
        q.setAvailBuyVolume(0L);
        q.setAvailSellVolume(0L);
        q.setTimestamp(System.currentTimeMillis() * 1000);
        sendQuote(q, UpdateOp.DELETE, s, reqId);
    }

    private static void checkQuote(Instrument i, PrivateQuote q) throws Refused {
        checkVolume(i, nz(q.getTotalBuyVolume()), true);
        checkVolume(i, nz(q.getTotalSellVolume()), true);
        if (nz(q.getTotalBuyVolume()) == 0 && nz(q.getTotalSellVolume()) == 0) {
            throw new Refused(BAD_VOLUME, "Quote without volume");
        }
        if (nz(q.getTotalBuyVolume()) > 0) {
            checkPrice(i, q.getBuyPrice());
        }
        if (nz(q.getTotalSellVolume()) > 0) {
            checkPrice(i, q.getSellPrice());
        }
        if (nz(q.getTotalBuyVolume()) > 0 && nz(q.getTotalSellVolume()) > 0 && q.getBuyPrice() >= q.getSellPrice()) {
            throw new Refused(BAD_PRICE, "Quote buy price " + q.getBuyPrice() + " is not below its sell price " + q.getSellPrice());
        }
    }

    private void sendQuote(PrivateQuote q, UpdateOp op, ExchangeMain.Session requester, long reqId) {
        Msg e = event(What.QUOTE, op, q.copy());
        e.key = quoteKeys.get(q.getQuoteId());
        toParticipant(q.getParticipantId(), e, requester, reqId);
    }

    // ------------------------------------------------------------------ matching

    /** Resting volume on one side of the book: an order or one side of a quote. */
    private final class Rest {

        final PrivateOrder o;
        final PrivateQuote q;
        final Side side;

        Rest(PrivateOrder o, PrivateQuote q, Side side) {
            this.o = o;
            this.q = q;
            this.side = side;
        }

        String id() {
            return o != null ? o.getOrderId() : q.getQuoteId();
        }

        Integer price() {
            return o != null ? (o.getOrderType() == PrivateOrder.OrderType.MARKET ? null : o.getPrice())
                    : side == Side.BUY ? q.getBuyPrice() : q.getSellPrice();
        }

        long avail() {
            return o != null ? nz(o.getAvailVolume()) : nz(side == Side.BUY ? q.getAvailBuyVolume() : q.getAvailSellVolume());
        }

        String participant() {
            return o != null ? o.getParticipantId() : q.getParticipantId();
        }

        void fill(long v, int px) {
            if (o != null) {
                long traded = nz(o.getTradedVolume());
                long avg = o.getAveragePrice() == null ? 0 : o.getAveragePrice();
                o.setAveragePrice((int) ((avg * traded + (long) px * v) / (traded + v)));
                o.setTradedVolume(traded + v);
                o.setAvailVolume(nz(o.getAvailVolume()) - v);
                o.setStatus(o.getAvailVolume() == 0 ? OrderStatus.FILLED : OrderStatus.PARTIALLY_FILLED);
                o.setTimestamp(System.currentTimeMillis() * 1000);
            } else {
                if (side == Side.BUY) {
                    q.setTradedBuyVolume(nz(q.getTradedBuyVolume()) + v);
                    q.setAvailBuyVolume(nz(q.getAvailBuyVolume()) - v);
                } else {
                    q.setTradedSellVolume(nz(q.getTradedSellVolume()) + v);
                    q.setAvailSellVolume(nz(q.getAvailSellVolume()) - v);
                }
                q.setStatus(nz(q.getAvailBuyVolume()) + nz(q.getAvailSellVolume()) == 0 ? QuoteStatus.FILLED : QuoteStatus.PARTIALLY_FILLED);
                q.setTimestamp(System.currentTimeMillis() * 1000);
            }
        }

        void tradeSide(PrivateTrade.TradeSide t) {
            t.setTradeSideIds(o != null ? o.getOwnerTraderGroupId() : q.getOwnerTraderGroupId(), participant());
            t.setSubId(o != null ? o.getOwnerSubId() : q.getOwnerSubId());
            t.setAccount(o != null ? o.getAccount() : q.getAccount());
            if (o != null) {
                t.setOrderId(o.getOrderId());
                t.setClientOrderId(o.getClientOrderId());
            } else {
                t.setQuoteId(q.getQuoteId());
            }
        }

        void publish() {
            if (o != null) {
                toParticipant(o.getParticipantId(), event(What.ORDER, live(o) ? UpdateOp.MODIFY : UpdateOp.DELETE, o.copy()), null, 0);
            } else {
                sendQuote(q, live(q) ? UpdateOp.MODIFY : UpdateOp.DELETE, null, 0);
            }
        }
    }

    /** Resting interest on one side of an instrument's book, best price first, then time. */
    private List<Rest> book(Instrument i, Side side, String exceptId) {
        List<Rest> l = new ArrayList<>();
        for (PrivateOrder o : orders.values()) {
            if (o.getOrderBookId().equals(i.getId()) && o.getSide() == side && live(o) && o.getStatus() != OrderStatus.SUSPENDED
                    && nz(o.getAvailVolume()) > 0 && o.getOrderType() != PrivateOrder.OrderType.MARKET && !o.getOrderId().equals(exceptId)) {
                l.add(new Rest(o, null, side));
            }
        }
        for (PrivateQuote q : quotes.values()) {
            Rest r = new Rest(null, q, side);
            if (q.getOrderBookId().equals(i.getId()) && live(q) && r.avail() > 0 && !q.getQuoteId().equals(exceptId)) {
                l.add(r);
            }
        }
        l.sort((a, b) -> a.price().equals(b.price()) ? Long.compare(seq.get(a.id()), seq.get(b.id()))
                : side == Side.BUY ? b.price().compareTo(a.price()) : a.price().compareTo(b.price()));
        return l;
    }

    /** Trades an incoming order or quote side against the opposite side of its book at the resting prices. */
    private void match(Instrument i, PrivateOrder o, PrivateQuote q, Side side) {
        Rest in = new Rest(o, q, side);
        boolean open = phase(i) == TradingPhase.OPEN;
        List<Rest> changed = new ArrayList<>();
        List<Rest> opposite = open ? book(i, side.opposite(), in.id()) : new ArrayList<Rest>();
        PrivateOrder.TimeInForce tif = o == null ? null : o.getTimeInForce();
        if (tif == PrivateOrder.TimeInForce.FILL_OR_KILL) {
            long can = 0;
            for (Rest r : opposite) {
                can += crosses(in, r) ? r.avail() : 0;
            }
            if (can < in.avail()) {
                opposite.clear();
            }
        }
        for (Rest r : opposite) {
            if (in.avail() == 0 || !crosses(in, r)) {
                break;
            }
            long v = Math.min(in.avail(), r.avail());
            int px = r.price();
            in.fill(v, px);
            r.fill(v, px);
            changed.add(r);
            trade(i, in, r, v, px);
        }
        boolean cancelRest = o != null && in.avail() > 0 && (o.getOrderType() == PrivateOrder.OrderType.MARKET
                || tif == PrivateOrder.TimeInForce.IMMEDIATE_OR_CANCEL || tif == PrivateOrder.TimeInForce.FILL_OR_KILL);
        if (cancelRest) {
            o.setStatus(OrderStatus.CANCELED);
            o.setAvailVolume(0L);
        }
        for (Rest r : changed) {
            r.publish();
        }
        if (!changed.isEmpty() || cancelRest) {
            in.publish();
        }
    }

    private static boolean crosses(Rest in, Rest r) {
        Integer limit = in.price();
        return limit == null || (in.side == Side.BUY ? r.price() <= limit : r.price() >= limit);
    }

    private void trade(Instrument i, Rest in, Rest r, long v, int px) {
        PrivateTrade t = new PrivateTrade();
        t.setTradeId(id("T"));
        t.setOrderBookId(i.getId());
        t.setPrice(px);
        t.setVolume(v);
        t.setMatchType(PrivateTrade.MatchType.AUTOMATIC);
        t.setTradeState(PrivateTrade.TradeState.NEW);
        t.setTradeType(PrivateTrade.TradeType.REGULAR_TRADE);
        t.setOrderCategory(in.o != null ? PrivateTrade.OrderCategory.ORDER : PrivateTrade.OrderCategory.QUOTE);
        long now = System.currentTimeMillis();
        t.setTradeTime(now * 1000);
        t.setExecutionTime(now * 1000);
        t.setReportingTime(now * 1000);
        t.setActiveSide(in.side);
        in.tradeSide(t.getSide(in.side));
        r.tradeSide(t.getSide(r.side));
        newTrade(t, null, 0);
    }

    private void newTrade(PrivateTrade t, ExchangeMain.Session requester, long reqId) {
        trades.put(t.getTradeId(), t);
        System.out.println("Trade " + t.getTradeId() + " " + t.getOrderBookId() + " " + t.getVolume() + "@" + t.getPrice()
                + " buyer " + t.getBuySide().getParticipantId() + " seller " + t.getSellSide().getParticipantId());
        toParties(t.getBuySide().getParticipantId(), t.getSellSide().getParticipantId(), event(What.TRADE, UpdateOp.ADD, t),
                requester, reqId);
    }

    // ------------------------------------------------------------------ manual trade reports

    private void report(ExchangeMain.Session s, Msg m) throws Refused {
        PrivateTrade req = (PrivateTrade) m.obj;
        if (m.request == RequestType.NEW) {
            Instrument i = instrument(req.getOrderBookId());
            checkPrice(i, req.getPrice());
            checkVolume(i, req.getVolume(), false);
            Side counter = req.getCounterSide();
            if (counter == null) {
                throw new Refused(BAD_REQUEST, "Trade report without counter side");
            }
            PrivateTrade t = req.copy();
            PrivateTrade.TradeSide mine = t.getSide(counter.opposite());
            PrivateTrade.TradeSide other = t.getSide(counter);
            mine.setTradeSideIds(s.traderGroup, s.participant);
            mine.setSubId(s.user);
            String otherGroup = other.getTraderGroupId() == null ? s.traderGroup : other.getTraderGroupId();
            String otherParticipant = participantOf(otherGroup);
            if (otherParticipant == null) {
                throw new Refused(NOT_FOUND, "Unknown counterparty trader group " + otherGroup);
            }
            other.setTradeSideIds(otherGroup, otherParticipant);
            t.setTradeReportId(id("TR"));
            t.setActiveSide(counter.opposite());
            long now = System.currentTimeMillis() * 1000;
            if (t.getTradeTime() == 0) {
                t.setTradeTime(now);
            }
            t.setTradeId(id("T"));
            t.setExecutionTime(now);
            // a one-party report waits in the other participant's inbox; an internal (two-party) report trades at once
            if (t.getMatchType() != PrivateTrade.MatchType.ONE_PARTY_MANUAL || otherParticipant.equals(s.participant)) {
                t.setTradeState(PrivateTrade.TradeState.NEW);
                newTrade(t, s, m.reqId);
                return;
            }
            t.setTradeState(PrivateTrade.TradeState.ALLEGED_NEW);
            reports.put(t.getTradeReportId(), t);
            sendReport(t, UpdateOp.ADD, s, m.reqId);
            return;
        }
        PrivateTrade t = req.getTradeReportId() == null ? null : reports.get(req.getTradeReportId());
        if (t == null) {
            throw new Refused(NOT_FOUND, "Unknown trade report " + req.getTradeReportId());
        }
        if (t.getTradeState() != PrivateTrade.TradeState.ALLEGED_NEW) {
            throw new Refused(BAD_STATE, "Trade report " + t.getTradeReportId() + " is " + t.getTradeState());
        }
        Side counter = t.getCounterSide();
        boolean reporter = s.participant.equals(t.getSide(counter.opposite()).getParticipantId());
        boolean acceptor = s.participant.equals(t.getSide(counter).getParticipantId());
        if (m.request == RequestType.DELETE && reporter) {
            t.setTradeState(PrivateTrade.TradeState.ALLEGED_CANCEL);
            sendReport(t, UpdateOp.DELETE, s, m.reqId);
        } else if (m.request == RequestType.REJECT && acceptor) {
            t.setTradeState(PrivateTrade.TradeState.DECLINE);
            sendReport(t, UpdateOp.DELETE, s, m.reqId);
        } else if (m.request == RequestType.ACCEPT && acceptor) {
            PrivateTrade.TradeSide theirs = req.getSide(counter);
            PrivateTrade.TradeSide own = t.getSide(counter);
            own.setAccount(theirs.getAccount());
            own.setSubId(s.user);
            t.setTradeState(PrivateTrade.TradeState.ACCEPT);
            sendReport(t, UpdateOp.DELETE, s, m.reqId);
            PrivateTrade done = t.copy();
            done.setTradeId(id("T"));
            done.setTradeState(PrivateTrade.TradeState.NEW);
            done.setExecutionTime(System.currentTimeMillis() * 1000);
            newTrade(done, null, 0);
        } else {
            throw new Refused(NOT_OWNER, m.request + " on trade report " + t.getTradeReportId() + " is not allowed for " + s.participant);
        }
    }

    private void sendReport(PrivateTrade t, UpdateOp op, ExchangeMain.Session requester, long reqId) {
        String reporter = t.getSide(t.getCounterSide().opposite()).getParticipantId();
        String counter = t.getSide(t.getCounterSide()).getParticipantId();
        toParties(reporter, counter, event(What.REPORT, op, t), requester, reqId);
    }

    // ------------------------------------------------------------------ instruments

    private void instrument(ExchangeMain.Session s, Msg m) throws Refused {
        Instrument i = instrument((String) m.obj);
        EnumSet<FinancialStatus> st = i.getFinancialStatuses().clone();
        st.removeAll(EnumSet.of(FinancialStatus.KNOCK_OUT, FinancialStatus.KNOCK_OUT_BUYBACK, FinancialStatus.KNOCK_OUT_SOFT,
                FinancialStatus.DISTRIBUTION, FinancialStatus.BUYBACK));
        UserSecurityFinancialStatus u = (UserSecurityFinancialStatus) m.key;
        if (u == null) {
            throw new Refused(BAD_REQUEST, "No financial status given");
        }
        switch (u) {
            case KNOCK:
                st.add(FinancialStatus.KNOCK_OUT);
                break;
            case SOFT_KNOCK:
                st.add(FinancialStatus.KNOCK_OUT_SOFT);
                break;
            case DISTRIBUTION:
                st.add(FinancialStatus.DISTRIBUTION);
                break;
            case BUYBACK:
                st.add(FinancialStatus.BUYBACK);
                break;
            default:
                break;
        }
        i.setFinancialStatuses(st);
        publishInstrument(i);
        Msg e = event(What.INSTRUMENT, UpdateOp.MODIFY, i.copy());
        e.reqId = m.reqId;
        s.send(e);
    }

    private void publishInstrument(Instrument i) {
        toPublic(event(What.INSTRUMENT, UpdateOp.MODIFY, i.copy()));
    }

    // ------------------------------------------------------------------ operator

    synchronized String cancelTrade(String tradeId) {
        PrivateTrade t = trades.get(tradeId);
        if (t == null) {
            return "No trade " + tradeId;
        }
        if (t.getTradeState() == PrivateTrade.TradeState.CANCELLED) {
            return "Trade " + tradeId + " is already cancelled";
        }
        t.setTradeState(PrivateTrade.TradeState.CANCELLED);
        toParties(t.getBuySide().getParticipantId(), t.getSellSide().getParticipantId(), event(What.TRADE, UpdateOp.MODIFY, t),
                null, 0);
        return "Trade " + tradeId + " cancelled";
    }

    synchronized String phase(String instrumentId, String phase) {
        Instrument i = instruments.get(instrumentId);
        if (i == null) {
            return "No instrument " + instrumentId;
        }
        i.setSecurityState(TradingPhase.valueOf(phase.toUpperCase()));
        publishInstrument(i);
        return "Instrument " + instrumentId + " is now " + i.getSecurityState();
    }
}
