/*
 * Static helpers for the trading client's UI layers, centred on one connection service that is
 * looked up once from the global Lookup, cached, and then used to reach the data model, channels
 * and server time. Most query helpers pass calls through to that data model, and many of them
 * first require the service to report that it has state. The price and tick helpers combine the
 * shared PriceFormatterFactory with each instrument's tick rules. Further helpers choose icons and
 * short descriptions by object state, show confirm dialogs and status-bar messages, and turn HTTP
 * request parameter maps into editable order, trade-report and quote nodes.
 */
package se.fennevik.tradingclient.common;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.jdesktop.swingx.painter.BusyPainter;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.fms.service.QuoteKey;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.cf.fms.service.ServerTime;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.DataModel;
import se.fennevik.cf.scs.EventUnicaster;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PublicChannel;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.WrapType;
import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.PrivateQuote;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.marketmodel.TickRuleHelper;
import se.fennevik.tradingclient.common.actions.ConfirmDialog;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.editors.DateDisplayCache;
import se.fennevik.tradingclient.common.editors.PriceFormatterFactory;
import se.fennevik.tradingclient.common.nodes.EditMode;
import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.market.EditableInstrumentNode;
import se.fennevik.tradingclient.common.nodes.market.OrderbookIDProperty;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.nodes.order.SideProperty;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.InboxNode;
import se.fennevik.tradingclient.common.nodes.trade.OutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;
import se.fennevik.tradingclient.common.util.SettingsService;
import se.fennevik.util.logging.LevelLogger;

/**
 * Contains several utility methods.
 * 
 */
public abstract class TCUtilities {

    private static final Logger log = LoggerFactory.getLogger(TCUtilities.class.getName());
    /**
     * Filled lazily by getService and never reset afterwards. Most helpers below reach the
     * connection service through this field. getLocalName and getServerTime do not; they query the
     * Lookup on every call.
     */
    private static NGMConnectionService serviceInstance = null;

    /**
     * Returns the cached service, or on first use looks it up in the default Lookup and stores it.
     * When the Lookup has no NGMConnectionService, a RuntimeException is thrown and nothing is
     * cached, so the next call looks it up again. Callers therefore either get a non-null service
     * or an exception.
     */
    public static NGMConnectionService getService() {
        if (serviceInstance == null) {
            serviceInstance = Lookup.getDefault().lookup(NGMConnectionService.class);
            if (serviceInstance == null) {
                throw new RuntimeException("Could not lookup NGM Connection Service");
            }
        }
        return serviceInstance;
    }

    /**
     * Delegates to the service's private channel. A failed service lookup surfaces as the
     * RuntimeException from getService.
     */
    public static PrivateChannel getPrivateChannel() {
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getPrivateChannel();
        }
        return null;
    }

    /**
     * Delegates to the service for its event unicaster.
     */
    public static EventUnicaster getEventUnicaster() {
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getEventUnicaster();
        }
        return null;
    }

    /**
     * Delegates to the service for the logged-in user's ID.
     */
    public static String getUserID() {
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getUserID();
        } else {
            return "Trader1-1-1";
        }
    }

    /**
     * Queries the Lookup directly instead of going through getService. A missing service therefore
     * yields the literal group name rather than an exception, and the result is not cached in
     * serviceInstance.
     */
    public static String getLocalName() {
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (service != null) {
            return service.getTraderGroupID();
        } else {
            return "TraderGroup1-1";
        }
    }

    /**
     * The settings service is looked up on each call. The result is null when no SettingsService
     * is registered or when it returns no node.
     */
    public static Preferences getDefaultQuotePref() {
        Preferences prefs = null;
        SettingsService settingsServiceInstance = Lookup.getDefault().lookup(SettingsService.class);
        if (settingsServiceInstance != null) {
            prefs = settingsServiceInstance.getDefaultQuotePref();
        }
        return prefs;
    }

    /**
     * Reads the stored response-level name under the key QuoteID.RESPONSE_LEVEL.toString() and
     * converts it with valueOf. The result is null when there are no preferences or no stored
     * value. A stored string that matches no QuoteResponseLevel constant makes valueOf throw
     * IllegalArgumentException.
     */
    public static QuoteResponseLevel getDefaultQuoteResponseLevel() {
        QuoteResponseLevel level = null;
        Preferences prefs = getDefaultQuotePref();
        if (prefs != null) {
            String value = prefs.get(QuoteID.RESPONSE_LEVEL.toString(), null);
            if (value != null) {
                level = QuoteResponseLevel.valueOf(value);
            }
        }
        return level;
    }

    /**
     * Delegates to the service for the participant ID.
     */
    public static String getParticipantID() {
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getParticipantID();
        } else {
            return "ORG1";
        }
    }

    /**
     * Delegates to the service for the public channel, which isNotValidInstrumentID uses to check
     * synchronization.
     */
    public static PublicChannel getPublicChannel() {
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getPublicChannel();
        }
        return null;
    }

    /**
     * A null ID is always reported as invalid. If there is no public channel, or the channel is
     * not yet synchronized, the ID is reported as valid, because the data model cannot yet be used
     * to reject it. Only after synchronization does an ID with no instrument in the data model
     * count as invalid.
     */
    public static boolean isNotValidInstrumentID(String id) {
        if (id == null) {
            return true;
        }

        PublicChannel mChannel = getPublicChannel();
        if (mChannel == null) {
            return false;
        }
        boolean inSync = mChannel.isSynchronized(true);
        if (!inSync) {
            return false;
        }
        InstrumentWrap wrap = getInstrument(id);
        if (wrap == null) {
            return true;
        }
        return false;
    }

    /**
     * The exact negation of isNotValidInstrumentID. A null ID is invalid, and any ID passes while
     * the public channel is missing or not synchronized.
     */
    public static boolean isValidInstrumentID(String id) {
        return !isNotValidInstrumentID(id);
    }

    /**
     * Finds the channel associated with a channel ID
     * 
     * @param channelID The channel ID
     * @return The channel, can be null if no channel exists.
     */
    public static Channel getChannel(String channelID) {
        // Delegates to the service. Aggregate and leaf channels are both resolved by the same ID.
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getChannel(channelID);
        }
        return null;
    }

    /**
     * Logs the IDs of all available channels at the given level.
     * 
     * @param log The logger to use, the root logger if null
     * @param l The level to log at
     */
    public static void logAllChannels(Logger log, LevelLogger.Level l) {
        if (log == null) {
            // A null logger is replaced by the logger named ROOT, so callers may pass null.
            log = LoggerFactory.getLogger("ROOT");
        }
        NGMConnectionService service = getService();
        StringBuilder sb = new StringBuilder();
        sb.append("Available Channels are:");
        if (service != null) {

            Collection<String> allIDs = service.getAllChannelIDs();
            // IDs are appended directly after the header and each other without a space. A comma
            // follows only IDs that resolve to a Channel object, so the message usually ends with
            // a trailing comma. An ID with no Channel gets its marker text but no separator.
            for (String id : allIDs) {
                sb.append(id);
                Channel ch = service.getChannel(id);
                if (ch == null) {
                    sb.append(" (only id exist no Channel object bug???)");
                } else {
                    // Each resolved channel is tagged as Leaf or aggregate, according to
                    // isLeafChannel.
                    if (ch.isLeafChannel()) {
                        sb.append(" (Leaf)");
                    } else {
                        sb.append(" (aggregate)");
                    }
                    sb.append(",");
                }
            }
        } else {
            sb.append("Failed to find service");
        }
        LevelLogger.log(log, l, sb.toString());
    }

    /**
     * Helper for finding an Instrument by instrumentID. Will only return data if there exists a
     * NGMConnectionService, registered in the Lookup. Allows usage without manually looking up the
     * NGMConnectionService in the lookup.
     * 
     * @param instrumentID The instrument ID for the Instrument.
     * @return The InstrumentWrap or <b>null</b> if one could not be found or if no NGMConnectionService
     * existed in the Lookup.
     */
    public static InstrumentWrap getInstrument(String instrumentID) {
        // Resolves the instrument through the service's data model. This is also the lookup that
        // isNotValidInstrumentID and the price formatting helpers rely on.
        NGMConnectionService service = getService();
        if (service != null) {
            DataModel model = service.getDataModel();
            return model.getInstrument(instrumentID);
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return null;
        }
    }

    /**
     * Checks the isin number and returns a new number with calculated control digit. Requires an
     * uppercase isin with one character per digit (both alpha and numeric) and control digit as
     * last number
     * 
     * @param isin
     * @return new isin with the calculated control digit, or "n/a" if the isin is malformed
     */
    public static String calcValidIsin(final String isin) {
        // The whole string must be exactly twelve uppercase letters or digits, otherwise the
        // marker "n/a" is returned. A null argument throws NullPointerException here.
        if (!isin.matches("[A-Z0-9]{12}")) {
            return "n/a";
        }
        String num = "0123456789";
        String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        List<Integer> list = new ArrayList<>();
        // Only the first eleven characters are used; the existing twelfth character is ignored and
        // replaced by the recomputed one.
        for (int isinIndex = 0; isinIndex < isin.length() - 1; isinIndex++) {
            int ch = isin.charAt(isinIndex);
            int numIndex = num.indexOf(ch);
            int alphaIndex = alpha.indexOf(ch);
            // A letter is valued at its alphabet index plus 10, so A is 10 and Z is 35, and its
            // two decimal digits are added separately. A digit is added as itself.
            if (alphaIndex != -1) {
                list.add((alphaIndex + 10) / 10);
                list.add((alphaIndex + 10) % 10);
            } else {
                list.add(numIndex);
            }
        }
        // Doubles every second digit, starting from the rightmost one and moving left. For
        // "AB1234567890" the digit list is [1,0,1,1,1,2,3,4,5,6,7,8,9], and the values at indices
        // 12, 10, 8, 6, 4, 2 and 0 are doubled.
        for (int i = list.size() - 1; i >= 0; i -= 2) {
            list.set(i, list.get(i) * 2);
        }
        int sum = 0;
        // Two-digit products are folded into their digit sum. No doubled value exceeds 18, so
        // splitting into tens and units is enough. In the example the doubled list sums to 48.
        for (int n : list) {
            if (n >= 10) {
                sum += n % 10;
                sum += n / 10;
            } else {
                sum += n;
            }
        }
        // The outer modulo turns a sum already divisible by ten into check digit 0 instead of 10.
        // In the example, 48 gives (10 - 8) % 10 = 2, so the result is "AB1234567892".
        int check = (10 - (sum % 10)) % 10;
        return isin.substring(0, 11) + check;
    }

    /**
     * Helper for finding an Instrument by ISIN. Will only return data if there exists a
     * NGMConnectionService, registered in the Lookup. Allows usage without manually looking up the
     * NGMConnectionService in the lookup.
     * 
     * @param isin The International Securities Identification Number used as internal lookup key.
     * @return The InstrumentWrap or <b>null</b> if one could not be found or if no NGMConnectionService
     * existed in the Lookup.
     */
    public static InstrumentWrap getInstrumentByISIN(String isin) {
        // Returns a single instrument for the ISIN. Which one is chosen when several share an ISIN
        // is decided by the data model; getInstrumentsByISIN returns all of them.
        NGMConnectionService service = getService();
        if (service != null) {
            DataModel model = service.getDataModel();
            return model.getInstrumentByISIN(isin);
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return null;
        }
    }

    /**
     * Returns the data model's list of every instrument registered under this ISIN.
     */
    public static List<InstrumentWrap> getInstrumentsByISIN(String isin) {
        NGMConnectionService service = getService();
        if (service != null) {
            DataModel model = service.getDataModel();
            return model.getInstrumentsByISIN(isin);
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return null;
        }
    }

    /**
     * Helper for finding all top segment keys.
     * 
     * @param toPopulate The list to populate.
     * @return <b>false</b> if a connection service was not found.
     */
    public static boolean sortedTopSegmentKeys(final List<MktSegmKey> toPopulate) {
        // Unlike sortedChildrenForSegment, this does not check hasState before asking the data
        // model to fill the caller's list.
        NGMConnectionService service = getService();
        if (service != null) {
            service.getDataModel().sortedTopSegmentKeys(toPopulate);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Helper for finding children for a Segment by mktSegmKey. Will only return data if there
     * exists a NGMConnectionService with state, registered in the Lookup. This helper allows usage
     * without manually looking up the NGMConnectionService in the lookup.
     * 
     * @param parentKey
     * @param toPopulate The list to populate.
     * @return <b>false</b> if a connection service with state was not found.
     */
    public static boolean sortedChildrenForSegment(List<MarketModelWrap> toPopulate, MktSegmKey parentKey) {
        // The caller's list is filled only when the service reports state. A false return means
        // nothing was added.
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            service.getDataModel().sortedChildrenForSegment(toPopulate, parentKey);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Helper for finding a Segment by MktSegmKey. Will only return data if there exists a
     * NGMConnectionService, registered in the Lookup. Allows usage without manually looking up the
     * NGMConnectionService in the lookup.
     * 
     * @param key A unique key to identify the SegmentWrap
     * @return The SegmentWrap or <b>null</b> if one could not be found or if no NGMConnectionService
     * existed in the Lookup.
     */
    public static SegmentWrap getSegmentWrap(MktSegmKey key) {
        // Delegates to the data model's segment lookup by key.
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getDataModel().getSegment(key);
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return null;
        }
    }

    /**
     * Getter for a combined string link between segmentID@marketID.
     * 
     * @param segmentWrap
     * @return
     */
    public static String segmentStringId(SegmentWrap segmentWrap) {
        // Joins the segment ID and market ID with "@": segment "S1" in market "M1" gives "S1@M1".
        // A null argument throws NullPointerException.
        return segmentWrap.getSegmentId() + "@" + segmentWrap.getMarketId();
    }

    /**
     * Helper for finding an order by orderID. Will only return data if there exists a
     * NGMConnectionService, registered in the Lookup. Allows usage without manually looking up the
     * NGMConnectionService in the lookup. Checks both normal orders and deleted orders
     * 
     * @param orderID The order ID used as internal lookup key.
     * @return The PrivateOrderWrap or <b>null</b> if one could not be found or if no
     * NGMConnectionService existed in the Lookup.
     */
    public static PrivateOrderWrap getPrivateOrderWrap(final String orderID) {
        // Active orders are searched first, so a deleted order is returned only when no active
        // order has the same ID.
        NGMConnectionService service = getService();
        if (service != null) {
            PrivateOrderWrap wrap = service.getDataModel().getOrder(orderID);
            if (wrap == null) {
                wrap = service.getDataModel().getDeletedOrder(orderID);
            }
            return wrap;
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return null;
        }
    }

    /**
     * Helper for finding a deleted order by orderID. Will only return data if there exists a
     * NGMConnectionService, registered in the Lookup. Allows usage without manually looking up the
     * NGMConnectionService in the lookup. Checks only deleted orders
     * 
     * @param orderID The order ID used as internal lookup key.
     * @return The PrivateOrderWrap or <b>null</b> if one could not be found or if no
     * NGMConnectionService existed in the Lookup.
     */
    public static PrivateOrderWrap getDeletedOrderWrap(final String orderID) {
        // Searches deleted orders only, so an order that is still active yields null here.
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getDataModel().getDeletedOrder(orderID);
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return null;
        }
    }


    /**
     * Helper for finding a deleted quote by quote key. Will only return data if there exists a
     * NGMConnectionService, registered in the Lookup. Allows usage without manually looking up the
     * NGMConnectionService in the lookup. Checks only deleted quotes
     * 
     * @param quoteKey The quote key used as internal lookup key.
     * @return The PrivateQuoteWrap or <b>null</b> if one could not be found or if no
     * NGMConnectionService existed in the Lookup.
     */
    public static PrivateQuoteWrap getDeletedQuoteWrap(QuoteKey quoteKey) {
        // Searches deleted quotes only, unlike getPrivateQuoteWrap, which also checks active
        // quotes.
        NGMConnectionService service = getService();
        if (service != null) {
            return service.getDataModel().getDeletedQuote(quoteKey);
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return null;
        }
    }

    /**
     * Fills the list only while the service has state. A false return means nothing was added.
     */
    public static boolean getOrderIDs(final List<String> toPopulate) {
        NGMConnectionService service = getService();
        if (service == null) {
            log.debug("No NGMConnectionService Found in lookup");
            return false;
        }
        if (service.hasState()) {
            service.getDataModel().getOrderIDs(toPopulate);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike getOrderIDs, deleted IDs are requested without a hasState check.
     */
    public static boolean getDeletedOrderIDs(final List<String> toPopulate) {
        NGMConnectionService service = getService();
        if (service == null) {
            log.debug("No NGMConnectionService Found in lookup");
            return false;
        }
        service.getDataModel().getDeletedOrderIDs(toPopulate);
        return true;
    }

    /**
     * Returns false if no data model is found.
     * 
     * @param toPopulate
     * @return
     */
    public static boolean getDeletedQuoteIDs(/* out */final List<QuoteKey> toPopulate) {
        // Like getDeletedOrderIDs, this fills the list without checking hasState.
        NGMConnectionService service = getService();
        if (service == null) {
            log.debug("No NGMConnectionService Found in lookup");
            return false;
        }
        service.getDataModel().getDeletedQuoteIDs(toPopulate);
        return true;
    }

    /**
     * Returns false if no data model is found.
     *
     * @param keys
     * @return
     */
    public static boolean getConfirmedTradeIDs(final List<String> keys) {
        // Confirmed trade IDs are appended to the caller's list without a hasState check.
        NGMConnectionService service = getService();
        if (service != null) {
            service.getDataModel().getConfirmedTradeIDs(keys);
            return true;
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return false;
        }
    }

    /**
     * Returns null when the service has no state. The debug message is logged only in the case
     * where the service itself is absent.
     */
    public static PrivateTradeWrap getPrivateTradeWrap(String tradeID) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            return service.getDataModel().getTrade(tradeID);
        } else {
            if (service == null) {
                log.debug("No NGMConnectionService Found in lookup, returning null");
            }
            return null;
        }
    }

    /**
     * Same two-step lookup as orders: active quotes first, then deleted quotes with the same key.
     */
    public static PrivateQuoteWrap getPrivateQuoteWrap(final QuoteKey quoteKey) {
        NGMConnectionService service = getService();
        if (service != null) {
            PrivateQuoteWrap wrap = service.getDataModel().getQuote(quoteKey);
            if (wrap == null) {
                wrap = service.getDataModel().getDeletedQuote(quoteKey);
            }
            return wrap;
        } else {
            log.debug("No NGMConnectionService Found in lookup");
            return null;
        }
    }

    /**
     * Fills the list only while the service has state.
     */
    public static boolean getQuoteIDs(final List<QuoteKey> toPopulate) {
        NGMConnectionService service = getService();
        if (service == null) {
            log.debug("No NGMConnectionService Found in lookup");
            return false;
        }
        if (service.hasState()) {
            service.getDataModel().getQuoteIDs(toPopulate);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up an outbox trade report by its report ID, gated on service state.
     */
    public static PrivateTradeWrap getOutboxManualTradeWrap(String tradeReportID) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            return service.getDataModel().getOutboxTrade(tradeReportID);
        } else {
            if (service == null) {
                log.debug("No NGMConnectionService Found in lookup");
            }
            return null;
        }
    }

    /**
     * Looks up an inbox trade report by its report ID, gated on service state.
     */
    public static PrivateTradeWrap getInboxManualTradeWrap(String tradeReportID) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            return service.getDataModel().getInboxTrade(tradeReportID);
        } else {
            if (service == null) {
                log.debug("No NGMConnectionService Found in lookup, returning null");
            }
            return null;
        }
    }

    /**
     * True when the data model holds at least one trade ID for the instrument. When the service
     * has no state, the answer is false, not unknown.
     */
    public static boolean hasTrades(String instrumentID) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            Set<String> pows = service.getDataModel().getTradeIDs(instrumentID);
            return pows.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Same check as hasTrades, applied to order IDs for the instrument.
     */
    public static boolean hasOrders(String instrumentID) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            Set<String> pows = service.getDataModel().getOrderIDs(instrumentID);
            return pows.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Appends the instrument's trade IDs without clearing the list first, so IDs already in the
     * list stay there and may appear twice.
     */
    public static void populatePrivateTrades(List<String> tradeIDs, String instrumentID) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            Set<String> pows = service.getDataModel().getTradeIDs(instrumentID);
            tradeIDs.addAll(pows);
        }
    }

    /**
     * Appends every inbox report ID and reports whether the service had state to supply them.
     */
    public static boolean getInboxTradeIDs(List<String> tradeReportIDs) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            Set<String> pows = service.getDataModel().getInboxTradeIDs();
            tradeReportIDs.addAll(pows);
            return true;
        }
        return false;
    }

    /**
     * Appends every outbox report ID. As with the inbox variant, the list is left untouched when
     * the service has no state.
     */
    public static boolean getOutboxTradeIDs(List<String> tradeReportIDs) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            Set<String> pows = service.getDataModel().getOutboxTradeIDs();
            tradeReportIDs.addAll(pows);
            return true;
        }
        return false;
    }

    /**
     * Create a new order.
     * 
     * @return
     */
    public static PrivateOrderWrap createOrder(String orderbookID, Side side, PrivateOrder t) {
        // Builds the order through PrivateOrder.createOrder, passing t as its third argument, and
        // wraps the result for the client's data layer.
        PrivateOrder order = PrivateOrder.createOrder(orderbookID, side, t);
        return new PrivateOrderWrap(order);
    }

    /**
     * Finds the tick rule for the price among the instrument's tick rules, with defaults applied.
     * The result is null when the service has no state or the instrument is unknown.
     */
    public static TickRule getMatchingRule(String orderbookID, int price) {
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            InstrumentWrap instrument = service.getDataModel().getInstrument(orderbookID);
            if (instrument != null) {
                return TickRuleHelper.findMatchingRule(instrument.getTradingRulesWrapWithDefaults().
                        getTickRules(),
                        price);
            }
        }
        return null;
    }

    /**
     * Returns the increment of the tick rule that matches the price, or null when getMatchingRule
     * finds none.
     */
    public static Integer getMatchingTick(String orderbookID, int price) {
        TickRule tr = getMatchingRule(orderbookID, price);
        if (tr != null) {
            return tr.getIncrement();
        }
        return null;
    }

    /**
     * Returns the step up to the next valid price as a difference, not as the price itself. If the
     * next price for 1000 is 1005, the result is 5. The value -1 marks "no result", so a missing
     * instrument, a stateless service or a -1 from nextPrice all give null.
     */
    public static Integer getNextTick(String orderbookID, int price) {
        int newPrice = -1;
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            InstrumentWrap instrument = service.getDataModel().getInstrument(orderbookID);
            if (instrument != null) {
                newPrice = TickRuleHelper.nextPrice(instrument.getTradingRulesWrapWithDefaults().
                        getTickRules(),
                        price);
            }
        }
        if (newPrice == -1) {
            return null;
        } else {
            return newPrice - price;
        }
    }

    /**
     * Mirrors getNextTick downwards and keeps the result positive. If the previous price for 1000
     * is 995, the result is 1000 - 995 = 5.
     */
    public static Integer getPrevTick(String orderbookID, int price) {
        int newPrice = -1;
        NGMConnectionService service = getService();
        if (service != null && service.hasState()) {
            InstrumentWrap instrument = service.getDataModel().getInstrument(orderbookID);
            if (instrument != null) {
                newPrice = TickRuleHelper.previousPrice(instrument.getTradingRulesWrapWithDefaults().
                        getTickRules(),
                        price);
            }
        }
        if (newPrice == -1) {
            return null;
        } else {
            return price - newPrice;
        }
    }

    /**
     * Formats a price BigDecimal to the default string format the System is using according to the
     * PriceFormatterFactory @see
     * se.fennevik.tradingclient.common.editors.PriceFormatterFactory
     *
     * @param bd
     * @param instrumentID
     * @return The formatted price display string valid to use in form components
     */
    public static String priceDataToDisplay(BigDecimal bd, String instrumentID) {
        // The formatter factory is shared, so its fraction is updated for this instrument before
        // the default formatter is requested. That order matters, and the setting remains in
        // effect for later callers. A formatting failure is logged and the placeholder "???" is
        // returned instead.
        PriceFormatterFactory pff = PriceFormatterFactory.getInstance();
        InstrumentWrap iWrap = TCUtilities.getInstrument(instrumentID);
        pff.updateFraction(iWrap);
        try {
            return pff.getDefaultFormatter().valueToString(bd);
        } catch (ParseException e) {
            log.warn("Failed to format a display price for Price BigDecimal {}", bd);
            return "???";
        }
    }

    /**
     * Parses the display representation to the internal data format. Note don't use this when
     * handling prices for components with instrument specifc rules such as JSpinner
     *
     * @param displayValue
     * @param instrumentID
     * @return
     */
    public static Integer priceDisplayToData(String displayValue, String instrumentID)
            throws ParseException {
        // Sets the instrument's fraction on the shared factory, then parses. The parsed value is
        // cast to Integer, and a ParseException from the formatter reaches the caller.
        PriceFormatterFactory pff = PriceFormatterFactory.getInstance();
        InstrumentWrap iWrap = TCUtilities.getInstrument(instrumentID);
        pff.updateFraction(iWrap);
        return (Integer) pff.getDefaultFormatter().stringToValue(displayValue);
    }

    /**
     * Parses the display representation to the internal data format. Note don't use this when
     * handling prices for components with instrument specifc rules such as JSpinner
     *
     * @param displayValue
     * @return
     */
    public static Integer priceDisplayToData(String displayValue) throws ParseException {
        // Does not call updateFraction, so the string is parsed with whatever fraction the shared
        // factory currently holds from its last update.
        PriceFormatterFactory pff = PriceFormatterFactory.getInstance();
        return (Integer) pff.getDefaultFormatter().stringToValue(displayValue);
    }

    /**
     * Formats a price data Integer to the default string format the System is using according to
     * the PriceFormatterFactory @see
     * se.fennevik.tradingclient.common.editors.PriceFormatterFactory
     *
     * @param price
     * @param instrumentID
     * @return The formatted price display string valid to use in form components
     */
    public static String priceDataToDisplay(Integer price, String instrumentID) {
        // Resolves the instrument by ID and hands off to the InstrumentWrap overload.
        InstrumentWrap iWrap = TCUtilities.getInstrument(instrumentID);
        return priceDataToDisplay(price, iWrap);
    }

    /**
     * Updates the shared factory's fraction from the given instrument, then formats. A failure
     * returns "???" after a warning is logged.
     */
    public static String priceDataToDisplay(Integer data, InstrumentWrap instrument) {
        PriceFormatterFactory pff = PriceFormatterFactory.getInstance();
        pff.updateFraction(instrument);
        try {
            return pff.getDefaultFormatter().valueToString(data);
        } catch (ParseException e) {
            log.warn("Failed to format a display price for Price Integer {}", data);
            return "???";
        }
    }

    /**
     * Snaps the price to the instrument's tick grid with the tick rule helper. When the instrument
     * is unknown, or the helper returns -1, the input price is returned unchanged. Unlike the
     * tick-size helpers, this does not require the service to have state.
     */
    public static Integer roundPrice(String orderbookID, int price) {
        int newPrice = -1;
        NGMConnectionService service = getService();
        if (service != null) {
            InstrumentWrap instrument = service.getDataModel().getInstrument(orderbookID);
            if (instrument != null) {
                newPrice = TickRuleHelper.roundPrice(instrument.getTradingRulesWrapWithDefaults().
                        getTickRules(),
                        price);
            }
        }
        if (newPrice == -1) {
            return price;
        } else {
            return newPrice;
        }
    }

    /**
     * Rounds only when validatePriceInsideRange rejects the price. A price the helper accepts is
     * returned exactly as given. The -1 fallback works as in roundPrice.
     */
    public static Integer roundTradePrice(String orderbookID, int price) {
        int newPrice = -1;
        NGMConnectionService service = getService();
        if (service != null) {
            InstrumentWrap instrument = service.getDataModel().getInstrument(orderbookID);
            if (instrument != null && !TickRuleHelper.validatePriceInsideRange(instrument.
                    getTradingRulesWrapWithDefaults().
                    getTickRules(),
                    price)) {
                newPrice = TickRuleHelper.roundPrice(instrument.getTradingRulesWrapWithDefaults().
                        getTickRules(),
                        price);
            }
        }
        if (newPrice == -1) {
            return price;
        } else {
            return newPrice;
        }
    }

    /**
     * Any value below one round lot, including zero and negatives, becomes exactly one lot. Other
     * values go to the nearest lot multiple: with lot 100, 30 gives 100 and 149 gives 100. A null
     * value throws NullPointerException when it is unboxed.
     */
    public static Long snapToLot(OrderbookNode node, Long value) {
        long roundLot = node.getRoundLotSizeOrDefault();
        long val = value.longValue();
        if (val < roundLot) {
            //no zero orders
            return roundLot;
        } else {
            return snapLong(val, roundLot);
        }
    }

    /**
     * Rounds to the nearest multiple, with halves going up. With roundLot 100, 250 gives 300 and
     * 249 gives 200. Integer division makes the halfway point 2 for an odd lot of 5, so 7 rounds
     * to 10. A zero roundLot throws ArithmeticException. A negative value has a negative
     * remainder, so -150 truncates towards zero to -100.
     */
    public static Long snapLong(long val, long roundLot) {
        long rest = val % roundLot;
        if (rest == 0) {
            return val;
        }
        long timesIn = val / roundLot;
        if (rest >= roundLot / 2) {
            return (timesIn + 1) * roundLot;
        } else {
            return timesIn * roundLot;
        }
    }

    /**
     * The int counterpart of snapLong, with the same rounding rules. With step 5, 12 has remainder
     * 2, which meets step / 2 = 2, so the result is 15.
     */
    public static int snapInt(int val, int step) {
        int rest = val % step;
        if (rest == 0) {
            return val;
        }
        int timesIn = val / step;
        if (rest >= step / 2) {
            return (timesIn + 1) * step;
        } else {
            return timesIn * step;
        }
    }

    /**
     * Truncates towards zero rather than rounding. With lot 100, 249 gives 200 and -249 gives
     * -200.
     */
    public static long snapDown(long val, long roundLot) {
        long timesIn = val / roundLot;
        return timesIn * roundLot;
    }

    /**
     * Picks a description source by runtime type. Orders, plain trades and quotes use their
     * per-thread renderer. A trade is first tested for TWO_PARTY_MANUAL, then for the initiator
     * side, then for the acceptor side, so a trade that is both initiator- and acceptor-related is
     * described as an outbox entry. Other wraps fall back to toLogString, and a null argument
     * throws NullPointerException there.
     */
    public static String getShortDescription(MarketModelWrap obj) {
        if (obj instanceof PrivateOrderWrap) {
            OrderRenderer renderer = OrderRenderer.getInstance();
            renderer.setOrderInstance((PrivateOrderWrap) obj);
            return renderer.getShortDescription();
        } else if (obj instanceof PrivateTradeWrap) {
            PrivateTradeWrap ptw = (PrivateTradeWrap) obj;
            if (ptw.getMatchType() == PrivateTrade.MatchType.TWO_PARTY_MANUAL) {
                return getInternalTradeShortDescription(ptw);
            } else if (ptw.isInitiatorRelated()) {
                return getOutboxShortDescription(ptw);
            } else if (ptw.isAcceptorRelated()) {
                return getInboxShortDescription(ptw);
            } else {
                // Trades that match none of the manual-report cases are described by a reusable
                // trade node owned by the calling thread.
                TradeRenderer renderer = TradeRenderer.getInstance();
                renderer.setTradeInstance((PrivateTradeWrap) obj);
                return renderer.getShortDescription();
            }
        } else if (obj instanceof PrivateQuoteWrap) {
            QuoteRenderer renderer = QuoteRenderer.getInstance();
            renderer.setQuoteInstance((PrivateQuoteWrap) obj);
            return renderer.getShortDescription();
        }

        return obj.toLogString();
    }

    /**
     * Extract the short description without using the renderers.
     * 
     * @param ptw
     * @return
     */
    private static String getInboxShortDescription(PrivateTradeWrap ptw) {
        if (!ptw.isAcceptorRelated()) {
            throw new IllegalArgumentException(ptw.toLogString()
                    + " is not an inbox manual trade isAcceptorRelated returned false");
        }
        InboxNode in = InboxNode.createFlatInstance(ptw);
        return in.getShortDescription();
    }

    /**
     * Outbox counterpart of getInboxShortDescription. It requires an initiator-related trade and
     * throws IllegalArgumentException otherwise.
     */
    private static String getOutboxShortDescription(PrivateTradeWrap ptw) {
        if (!ptw.isInitiatorRelated()) {
            throw new IllegalArgumentException(ptw.toLogString()
                    + " is not an outbox manual trade isInitiatorRelated returned false");
        }
        OutboxNode out = OutboxNode.createFlatInstance(ptw);
        return out.getShortDescription();
    }

    /**
     * Internal two-party manual trades describe themselves through the wrap's own
     * getShortDescription, with no node involved.
     */
    private static String getInternalTradeShortDescription(PrivateTradeWrap ptw) {
        if (ptw.getMatchType() != PrivateTrade.MatchType.TWO_PARTY_MANUAL) {
            throw new IllegalArgumentException(ptw.toLogString()
                    + " does not have MatchType == TWO_PARTY_MANUAL");
        }
        return ptw.getShortDescription();
    }

    /**
     * Maps each displayed state to an image file under the resources folder, e.g.
     * INSTRUMENT_HALTED -> se/fennevik/tradingclient/common/resources/instrument_halted.png.
     */
    private enum IconID {

        ORDER_NORMAL {

            @Override
            String fileName() {
                return "order";
            }
        },
        ORDER_DELETED {

            @Override
            String fileName() {
                return "order_deleted";
            }
        },
        /**
         * Suspended orders reuse the deleted-order image rather than having their own file.
         */
        ORDER_SUSPENDED {

            @Override
            String fileName() {
                return "order_deleted";
            }
        },
        INSTRUMENT_NORMAL {

            @Override
            String fileName() {
                return "instrument";
            }
        },
        INSTRUMENT_HALTED {

            @Override
            String fileName() {
                return "instrument_halted";
            }
        },
        INSTRUMENT_CLOSED {

            @Override
            String fileName() {
                return "instrument_closed";
            }
        },
        INSTRUMENT_POST_OPEN {

            @Override
            String fileName() {
                return "instrument_post_open";
            }
        },
        INSTRUMENT_PRE_OPEN {

            @Override
            String fileName() {
                return "instrument_pre_open";
            }
        },
        SEGMENT_NORMAL {

            @Override
            String fileName() {
                return "market_segment";
            }
        },
        /**
         * A closed segment shares the normal segment image, so the two states look the same in the
         * UI.
         */
        SEGMENT_CLOSED {

            @Override
            String fileName() {
                return "market_segment";
            }
        },
        INBOX_NORMAL {

            @Override
            String fileName() {
                return "inbox";
            }
        },
        OUTBOX_NORMAL {

            @Override
            String fileName() {
                return "outbox";
            }
        },
        TRADE_NORMAL {

            @Override
            String fileName() {
                return "trade";
            }
        },
        /**
         * Cancelled trades reuse the normal trade image.
         */
        TRADE_DELETED {

            @Override
            String fileName() {
                return "trade";
            }
        },
        QUOTE_NORMAL {

            @Override
            String fileName() {
                return "quote";
            }
        },
        QUOTE_DELETED {

            @Override
            String fileName() {

                return "quote_deleted";
            }
        };
        /**
         * Lazily loaded image for this constant. Each enum constant exists once, so the cached
         * icon is shared by every caller.
         */
        private ImageIcon smallIcon;

        abstract String fileName();

        /**
         * Builds a classpath-relative resource path from fileName(), in the form shown in the
         * enum's doc comment.
         */
        final String getIconBase() {
            return "se/fennevik/tradingclient/common/resources/" + fileName() + ".png";
        }

        /**
         * Loads the image on first use and reuses it afterwards. A missing image throws
         * MissingResourceException, with the enum class name and the file name as the resource
         * key. Because the field stays null in that case, the next call tries to load it again.
         */
        final ImageIcon getSmallIcon() {
            if (smallIcon == null) {
                smallIcon = ImageUtilities.loadImageIcon(getIconBase(), false);
                if (smallIcon == null) {
                    throw new MissingResourceException("Failed to load icon "
                            + getIconBase(),
                            IconID.class.getName(), fileName());
                }
            }
            return smallIcon;
        }
    }

    /**
     * Returns the state-specific icon. Unsupported wrap types throw UnsupportedOperationException,
     * and a missing image throws MissingResourceException.
     */
    public static Icon getSmallIcon(MarketModelWrap wrap) {
        IconID id = getIconID(wrap);

        return id.getSmallIcon();
    }

    /**
     * Returns the resource path rather than the loaded image, so callers that load icons
     * themselves get the same state mapping.
     */
    public static String getIconBase(MarketModelWrap wrap) {
        IconID id = getIconID(wrap);

        return id.getIconBase();
    }

    /**
     * Maps a wrap to an icon constant by its WrapType and then by its current state. Each state
     * switch has a default branch, so unlisted states fall back to the normal icon for that type,
     * or to SEGMENT_CLOSED for segments. Only a WrapType outside the listed cases throws.
     */
    private static IconID getIconID(MarketModelWrap wrap) {
        WrapType wt = WrapType.typeForClass(wrap);

        switch (wt) {
            case ORDER:
                PrivateOrderWrap oWrap = (PrivateOrderWrap) wrap;
                // Rejected, cancelled and expired orders share the deleted icon, and suspended
                // orders get their own constant.
                switch (oWrap.getStatus()) {
                    case SUSPENDED:
                        return IconID.ORDER_SUSPENDED;
                    case REJECTED:
                    case CANCELED:
                    case EXPIRED:
                        return IconID.ORDER_DELETED;
                    default:
                        return IconID.ORDER_NORMAL;
                }
            case TRADE:
                PrivateTradeWrap tWrap = (PrivateTradeWrap) wrap;
                switch (tWrap.getTradeState()) {
                    case CANCELLED:
                        return IconID.TRADE_DELETED;
                    default:
                        return IconID.TRADE_NORMAL;
                }
            case TRADE_REPORT:
                PrivateTradeWrap mtWrap = (PrivateTradeWrap) wrap;
                // A trade report is shown as inbox only when it is acceptor-related. Every other
                // report, whatever its side, gets the outbox icon.
                if (mtWrap.isAcceptorRelated()) {
                    return IconID.INBOX_NORMAL;
                } else {
                    return IconID.OUTBOX_NORMAL;
                }
            case INSTRUMENT:
                InstrumentWrap iWrap = (InstrumentWrap) wrap;
                switch (iWrap.getSecurityState()) {
                    case OPEN:
                        return IconID.INSTRUMENT_NORMAL;
                    case CLOSED:
                        return IconID.INSTRUMENT_CLOSED;
                    case POST_OPEN:
                        return IconID.INSTRUMENT_POST_OPEN;
                    case PRE_OPEN:
                        return IconID.INSTRUMENT_PRE_OPEN;
                    case HALTED:
                        return IconID.INSTRUMENT_HALTED;
                    default:
                        return IconID.INSTRUMENT_NORMAL;
                }
            case SEGMENT:
                SegmentWrap sWrap = (SegmentWrap) wrap;
                // Open, pre-open and post-open sessions count as normal, and any other session
                // status gets the closed constant.
                switch (sWrap.getTradingSessionStatus()) {
                    case OPEN:
                    case POST_OPEN:
                    case PRE_OPEN:
                        return IconID.SEGMENT_NORMAL;
                    default:
                        return IconID.SEGMENT_CLOSED;
                }
            case QUOTE:
                PrivateQuoteWrap qWrap = (PrivateQuoteWrap) wrap;
                switch (qWrap.getStatus()) {
                    case REJECTED:
                    case EXPIRED:
                    case CANCELED:
                        return IconID.QUOTE_DELETED;
                    default:
                        return IconID.QUOTE_NORMAL;
                }
            default:
                throw new UnsupportedOperationException("WrapType "
                        + wt
                        + " not supported");
        }
    }

    /**
     * Shorthand for getShortDescription with the request-type prefix shown.
     */
    public static String getShortDecription(Requester req) {
        return getShortDescription(req, true);
    }

    /**
     * Prefers the response object over the original request object whenever a response exists. A
     * MODIFY request with an object gives "Modify -- " followed by that object's description. With
     * showPrefix false, only the description remains. With no object, only "Modify" remains.
     * REJECT is labelled "Decline", and unknown request types are labelled "???".
     */
    public static String getShortDescription(Requester req, boolean showPrefix) {
        if (req == null) {
            return "NULL";
        }
        MarketModelWrap obj = req.getObject();
        if (req.getResponseObject() != null) {
            obj = req.getResponseObject();
        }

        RequestType rt = req.getRequestType();
        String rtS;
        switch (rt) {
            case NEW:
                rtS = "New";
                break;
            case DELETE:
                rtS = "Delete";
                break;
            case MODIFY:
                rtS = "Modify";
                break;
            case ACCEPT:
                rtS = "Accept";
                break;
            case REJECT:
                rtS = "Decline";
                break;
            default:
                rtS = "???";
                break;
        }
        StringBuilder sb = new StringBuilder();
        if (showPrefix) {
            sb.append(rtS);
        }
        // The separator is written only when both a prefix and an object are present, so neither
        // end of the result has a dangling " -- ".
        if (showPrefix
                && obj != null) {
            sb.append(" -- ");
        }
        if (obj != null) {
            sb.append(TCUtilities.getShortDescription(obj));
        }
        return sb.toString();
    }

    /**
     * Joins with newline characters, with none after the last element.
     */
    public static String arrayToNewline(String[] s) {
        return arrayToX(s, "\n");
    }

    /**
     * Puts the separator only between elements: {"a","b"} with "," gives "a,b". An empty array
     * gives "". A null element is appended as the text "null", and a null array throws
     * NullPointerException.
     */
    public static String arrayToX(String[] s, String sep) {
        StringBuilder sb = new StringBuilder(s.length * 5);
        for (int i = 0; i < s.length; i++) {
            sb.append(s[i]);
            if (i != s.length - 1) {
                sb.append(sep);
            }
        }
        return sb.toString();
    }

    /**
     * Comma variant of arrayToX, with no spaces added.
     */
    public static String arrayToComma(String[] s) {
        return arrayToX(s, ",");
    }

    /**
     * Shows a confirm dialog unless the user has chosen not to show it for this key.
     *
     * @param key
     * @param sendTask
     * @param config
     * @return true if the dialog was shown.
     */
    public static boolean showConfirmDialog(ConfirmManager.ConfirmKey key,
            Runnable sendTask,
            List<Requester> reqs,
            ConfirmDialog.Config config) {
        // The confirm manager comes from the Lookup on every call. When it says this key should
        // not be shown, the method returns false without creating a dialog or running sendTask.
        ConfirmManager cm = Lookup.getDefault().lookup(ConfirmManager.class);
        if (!cm.showDialog(key)) {
            return false;
        }
        ConfirmDialog dialog = new ConfirmDialog(config,
                reqs,
                sendTask);
        dialog.show();
        // The checkbox is read as soon as show() returns. A ticked box stores false for this key,
        // which suppresses the dialog on later calls.
        boolean showDialogInFuture = !dialog.isCheckBoxSelected();
        cm.setConfirmKey(key, showDialogInFuture);

        return true;
    }

    public static boolean showConfirmDialog(Runnable sendTask,
            List<Requester> requests,
            String title,
            ConfirmManager.ConfirmKey key,
            Icon icon) {
        // A mismatch between the requests and the key is only reported through
        // Exceptions.printStackTrace. The dialog is still built and shown afterwards.
        boolean sameType = sameRequestType(requests, key);
        try {
            if (!sameType) {
                throw new Exception("Requests are not of a same type as key.");
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }

        // The object name is "Order" when key.isOrder() is true and "Trade" for every other key,
        // with "s" appended for more than one request. One order gives "Order" and three give
        // "Orders". An empty list counts as singular.
        boolean pluralis = (requests.size() > 1);
        String objectName;
        if (key.isOrder()) {
            objectName = "Order";
        } else {
            objectName = "Trade";
        }
        if (pluralis) {
            objectName += "s";
        }

        // The title string serves as the header, the send button text and the tail of the checkbox
        // text. The window title is always the fixed question.
        ConfirmDialog.Config config = new ConfirmDialog.Config();
        config.setCancelText("Cancel");
        config.setHeaderMessage(title);
        config.setSendText(title);
        config.setTitle("Are you sure?");
        config.setCheckboxText("Don't show confirm dialog for " + title);
        config.setObjectName(objectName);
        config.setIcon(icon);

        return TCUtilities.showConfirmDialog(key,
                sendTask,
                requests,
                config);
    }

    /**
     * True for an empty list. Each request type is compared with equals, so a request with a null
     * type throws NullPointerException.
     */
    private static boolean sameRequestType(List<Requester> requests,
            ConfirmManager.ConfirmKey key) {
        for (Requester requester : requests) {
            if (!requester.getRequestType().equals(key.getType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the confirm key from the node's concrete type, and for orders and quotes from
     * whether the node is new or being edited. Any other node type, and a null node, gives null.
     */
    public static ConfirmManager.ConfirmKey determineConfirmKey(SendNode node) {
        ConfirmManager.ConfirmKey key = null;
        if (node instanceof EditableOrderNode) {
            EditableOrderNode eo = (EditableOrderNode) node;
            if (eo.getEditMode() == EditMode.NEW) {
                key = ConfirmManager.ConfirmKey.ORDER_NEW;
            } else {
                key = ConfirmManager.ConfirmKey.ORDER_MODIFY;
            }
        } else if (node instanceof EditOutboxNode) {
            key = ConfirmManager.ConfirmKey.TRADE_REPORT_NEW;
        } else if (node instanceof EditableInstrumentNode) {
            key = ConfirmManager.ConfirmKey.INSTRUMENT_MODIFY;
        } else if (node instanceof EditableQuoteNode) {
            EditableQuoteNode editableNode = (EditableQuoteNode) node;
            if (editableNode.isNewMode()) {
                key = ConfirmManager.ConfirmKey.QUOTE_NEW;
            } else {
                key = ConfirmManager.ConfirmKey.QUOTE_MODIFY;
            }
        }
        return key;
    }

    /**
     * Plays the current look-and-feel's error feedback, without tying it to a component.
     */
    public static void errorBeep() {
        UIManager.getLookAndFeel().provideErrorFeedback(null);
    }

    /**
     * Produces order descriptions by reusing a single OrderNode that reads its order from a
     * mutable InstanceContent, so no new node is built for each description. Each thread gets its
     * own renderer, because swapping the order into the content would otherwise interfere with
     * other threads.
     */
    private static class OrderRenderer {

        private final OrderNode dummyN;
        private final InstanceContent content;
        PrivateOrderWrap lastInstance;
        /**
         * One renderer per calling thread. The constructor arguments give initial capacity 2, load
         * factor 0.75 and concurrency level 2.
         */
        final static Map<Thread, OrderRenderer> instanceMap = new ConcurrentHashMap<>(2, 0.75f, 2);

        private OrderRenderer() {
            // The content field is assigned inside the AbstractLookup constructor call, so the
            // node and this renderer share the same content.
            Lookup lookup = new AbstractLookup(content = new InstanceContent());
            // This runs before dummyN is assigned, so the null check in setOrderInstance skips
            // cache clearing here. The node is then created over a lookup that already holds an
            // order.
            setOrderInstance(new PrivateOrderWrap(new PrivateOrder("Dummy", Side.BUY)));
            dummyN = OrderNode.createInstance(lookup);
        }

        private void setOrderInstance(PrivateOrderWrap order) {
            // The previous order is removed before the new one is added, so the lookup holds
            // exactly one order at a time.
            if (lastInstance != null) {
                content.remove(lastInstance);
            }
            content.add(order);
            lastInstance = order;
            if (dummyN != null) {
                OrderbookIDProperty orderIDProp = (OrderbookIDProperty) dummyN.getProperty(
                        OrderID.ORDERBOOK_ID);
                // The orderbook-ID and side properties keep cached values, so both are cleared
                // after every swap; otherwise the node would show data from the previous order.
                orderIDProp.clearCache();//need to clear cache for node to see new order instance
                SideProperty sideIDProp = (SideProperty) dummyN.getProperty(OrderID.SIDE);
                sideIDProp.clearCache();//need to clear cache for node to see new order instance
            }
        }

        private String getShortDescription() {
            return dummyN.getShortDescription();
        }

        private static OrderRenderer getInstance() {
            // The get followed by put is not atomic, but the key is the current thread, so only
            // this thread ever creates its own entry.
            OrderRenderer or = instanceMap.get(Thread.currentThread());
            if (or == null) {
                or = new OrderRenderer();
                instanceMap.put(Thread.currentThread(), or);
            }
            return or;
        }
    }

    /**
     * Same per-thread, reusable-node scheme as OrderRenderer, applied to trades.
     */
    private static class TradeRenderer {

        final TradeNode dummyN;
        final InstanceContent content;
        PrivateTradeWrap lastInstance;
        final static Map<Thread, TradeRenderer> instanceMap = new ConcurrentHashMap<>(2, 0.75f, 2);

        private TradeRenderer() {
            Lookup lookup = new AbstractLookup(content = new InstanceContent());
            // Seeds the content with an empty trade before the node exists, and dummyN is still
            // null during this call.
            setTradeInstance(new PrivateTradeWrap(new PrivateTrade()));
            dummyN = TradeNode.createInstance(lookup, true);
        }

        private void setTradeInstance(PrivateTradeWrap trade) {
            if (lastInstance != null) {
                content.remove(lastInstance);
            }
            content.add(trade);
            lastInstance = trade;
            if (dummyN != null) {
                OrderbookIDProperty orderIDProp = (OrderbookIDProperty) dummyN.getProperty(
                        TradeID.ORDERBOOK_ID);
                // Only the orderbook-ID property is cleared for trades; the side property is not
                // cleared here.
                orderIDProp.clearCache();//need to clear cache for node to see new trade instance
            }
        }

        private String getShortDescription() {
            return dummyN.getShortDescription();
        }

        private static TradeRenderer getInstance() {
            // Each thread gets its own renderer, created on its first use.
            TradeRenderer or = instanceMap.get(Thread.currentThread());
            if (or == null) {
                or = new TradeRenderer();
                instanceMap.put(Thread.currentThread(), or);
            }
            return or;
        }
    }

    /**
     * Per-thread reusable quote node, following the same pattern as the order and trade renderers.
     */
    private static class QuoteRenderer {

        private final QuoteNode dummyN;
        private final InstanceContent content;
        private PrivateQuoteWrap lastInstance = null;
        private final static Map<Thread, QuoteRenderer> instanceMap = new ConcurrentHashMap<>(2,
                0.75f,
                2);

        private QuoteRenderer() {
            Lookup lookup = new AbstractLookup(content = new InstanceContent());
            // Seeds the content with a dummy quote under QuoteKey.DUMMY_QUOTE_KYE before the node
            // is created.
            setQuoteInstance(new PrivateQuoteWrap(QuoteKey.DUMMY_QUOTE_KYE, new PrivateQuote("Dummy")));
            dummyN = QuoteNode.createInstance(lookup);
        }

        private void setQuoteInstance(PrivateQuoteWrap quote) {
            if (lastInstance != null) {
                content.remove(lastInstance);
            }
            // Exactly one quote is kept in the content, replacing the previous one.
            content.add(quote);
            lastInstance = quote;
            if (dummyN != null) {
                OrderbookIDProperty orderIDProp = (OrderbookIDProperty) dummyN.getProperty(
                        QuoteID.ORDERBOOK_ID);
                orderIDProp.clearCache();//need to clear cache for node to see new quote instance
            }
        }

        private String getShortDescription() {
            return dummyN.getShortDescription();
        }

        private static QuoteRenderer getInstance() {
            // Each thread gets its own lazily created renderer, which later calls from that thread
            // reuse.
            QuoteRenderer or = instanceMap.get(Thread.currentThread());
            if (or == null) {
                or = new QuoteRenderer();
                instanceMap.put(Thread.currentThread(), or);
            }
            return or;
        }
    }

    /**
     * Show a status message in the Status Bar
     *
     * @param s
     */
    public static void showStatusMsg(String s) {
        // Sets the status text with the displayer's default importance, with no automatic
        // clearing.
        StatusDisplayer.getDefault().setStatusText(s);
    }

    /**
     * Show an important status message in the Status Bar for 7 seconds
     *
     * @param s
     */
    public static void showImportantStatusMsg(String s) {
        // The message has importance IMPORTANT, which is 1000, and is cleared after 7 * 1000 =
        // 7000 milliseconds.
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(s, IMPORTANT);
        m.clear(7 * 1000);
    }

    /**
     * Formats a time for display.
     *
     */
    public static String formatTime(long time) {
        // Formatting is delegated to DateDisplayCache, with the time passed as a long.
        return DateDisplayCache.format(time);
    }

    /**
     * Importance levels for status-bar messages, each 100 above the previous one: 1000, 1100 and
     * 1200. TMP_ERROR and CONTINIOUS_ERROR are computed once at class initialization, so
     * reassigning IMPORTANT later does not move them.
     */
    public static int IMPORTANT = 1000;
    public static int TMP_ERROR = IMPORTANT + 100;
    /**
     * For continuously showing an error is to be updated such as connection errors.
     */
    public static int CONTINIOUS_ERROR = TMP_ERROR + 100;

    /**
     * Shows a temporary error status message which will be removed after the
     * removeAfterXSeconds have passed.
     *
     * @param s The message to show.
     * @param removeAfterXSeconds Time before clearing the status.
     * @return The displayed message.
     */
    public static StatusDisplayer.Message showTmpErrorStatusMsg(String s, int removeAfterXSeconds) {
        // The delay is given in seconds and converted to milliseconds: 5 gives 5000. The message
        // is returned so that the caller keeps a handle to it.
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(s, TMP_ERROR);
        m.clear(removeAfterXSeconds * 1000);
        return m;
    }
    /**
     * Parameter names read from the HTTP request map by the httpRequestTo* methods.
     */
    private static final String INSTRUMENT_ID = "securityId";
    private static final String PRICE = "price";
    private static final String VOLUME = "volume";
    private static final String CREDENTIAL = "auth";
    private static final String SIDE = "side";
    private static final String BUY_PRICE = "buyPrice";
    private static final String BUY_VOLUME = "buyVolume";
    private static final String SELL_PRICE = "sellPrice";
    private static final String SELL_VOLUME = "sellVolume";

    /**
     * Reuses the order parser, so the outbox node gets the same validation, defaults and error
     * messages as an order request. The parsed orderbook, side, price and volume are then copied
     * into a new report node. Any IllegalArgumentException from the parser reaches the caller.
     */
    public static EditOutboxNode httpRequestToTradeNode(
            Map<String, String> requestMap)
            throws IllegalArgumentException {
        EditableOrderNode dummy = httpRequestToOrderNode(requestMap);
        EditOutboxNode reportNode = EditOutboxNode.createInstance(dummy.getOrderbookID());
        reportNode.setMySide(dummy.getSide());
        reportNode.setPropertyValue(TradeID.PRICE, dummy.getPrice());
        reportNode.setPropertyValue(TradeID.VOLUME, dummy.getVolume());
        reportNode.setFilledByHttpRequest(true);
        return reportNode;
    }

    public static EditableOrderNode httpRequestToOrderNode(
            Map<String, String> requestMap)
            throws IllegalArgumentException {
        String instrumentID = getMandatoryArg(INSTRUMENT_ID, requestMap);
        // Upper-casing makes the side case-insensitive, so "sell" becomes SELL. Any other value is
        // rethrown with a message listing both valid sides.
        String sideS = getMandatoryArg(SIDE, requestMap).toUpperCase();
        Side side;
        try {
            side = Side.valueOf(sideS);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(sideS + " is not a valid side value. Must be " + Side.BUY + " or " + Side.SELL);
        }
        Long volume;
        try {
            // Volume is optional. A value that is present but not numeric is rethrown with a
            // message quoting the raw text.
            volume = getArgAsLong(VOLUME, requestMap);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(requestMap.get(VOLUME) + " is not a valid volume number");
        }
        String priceS = requestMap.get(PRICE);
        // A missing price defaults to "0.0", which is then parsed with the instrument's price
        // fraction.
        if (priceS == null) {
            priceS = "0.0";
        }
        // The node is created before the volume default is applied, because that default is the
        // node's round lot size.
        EditableOrderNode editNode = EditableOrderNode.createInstance(side, instrumentID);

        Integer price;
        try {
            // Parsing goes through priceDisplayToData, so the shared formatter's fraction is set
            // for this instrument first.
            price = priceDisplayToData(priceS, instrumentID);
        } catch (ParseException pe) {
            throw new IllegalArgumentException(priceS + " is not a valid price");
        }
        if (volume == null) {
            // An absent volume becomes one round lot. For example, {securityId, side=buy} with a
            // round lot of 100 gives a BUY order for 100 at price "0.0".
            volume = editNode.getRoundLotSizeOrDefault();
        }

        editNode.setPropertyValue(OrderID.PRICE, price);
        editNode.setPropertyValue(OrderID.ORDER_VOLUME, volume);
        editNode.setFilledByHttpRequest(true);
        return editNode;
    }

    /**
     * Parses a two-sided quote. Only the instrument is mandatory. Each missing buy or sell price
     * defaults to "0.0", and each missing volume defaults to one round lot of the new node. A
     * malformed value throws IllegalArgumentException.
     */
    public static EditableQuoteNode httpRequestToQuoteNode(
            Map<String, String> requestMap) {
        String instrumentID = getMandatoryArg(INSTRUMENT_ID, requestMap);
        EditableQuoteNode editNode = EditableQuoteNode.createNewEditableInstance(instrumentID);

        Integer price = getPriceArg(requestMap, BUY_PRICE, instrumentID);
        editNode.setBuyPrice(price);
        Long volume = getVolumeArg(requestMap, BUY_VOLUME, editNode.getRoundLotSizeOrDefault());
        editNode.setTotalBuyVolume(volume);

        price = getPriceArg(requestMap, SELL_PRICE, instrumentID);
        editNode.setSellPrice(price);
        volume = getVolumeArg(requestMap, SELL_VOLUME, editNode.getRoundLotSizeOrDefault());
        editNode.setTotalSellVolume(volume);

        editNode.setFilledByHttpRequest(true);
        return editNode;
    }

    /**
     * Returns the parsed volume, or the round lot size when the argument is absent. Malformed text
     * is rethrown with a message that quotes it.
     */
    private static Long getVolumeArg(Map<String, String> requestMap, String argName, long roundLotSize) {
        Long volume;
        try {
            volume = getArgAsLong(argName, requestMap);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(requestMap.get(argName) + " is not a valid volume number");
        }
        if (volume == null) {
            volume = roundLotSize;
        }
        return volume;
    }

    /**
     * Missing prices become "0.0", and unparseable text is turned into an IllegalArgumentException
     * that names it.
     */
    private static Integer getPriceArg(Map<String, String> requestMap, String argName, String instrumentID) {
        String priceS = requestMap.get(argName);
        if (priceS == null) {
            priceS = "0.0";
        }

        try {
            Integer price = priceDisplayToData(priceS, instrumentID);
            return price;
        } catch (ParseException pe) {
            throw new IllegalArgumentException(priceS + " is not a valid price");
        }
    }

    /**
     * Only a missing key is rejected; an empty string counts as present and is returned unchanged.
     */
    private static String getMandatoryArg(String key, Map<String, String> args) {
        String val = args.get(key);
        if (val == null) {
            throw new IllegalArgumentException("No " + key + " argument found in HTTP request");
        }
        return val;
    }

    /**
     * Returns null for an absent key, so callers can apply their own defaults. Both callers in
     * this class replace the IllegalArgumentException thrown here with their own message.
     */
    private static Long getArgAsLong(String key, Map<String, String> args) {
        String valS = args.get(key);
        if (valS == null) {
            return null;
        }
        try {
            return Long.parseLong(valS);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(valS + " is not a valid ");
        }
    }

    /**
     * True when every element is null or whitespace only, which includes an empty list. The first
     * element with visible text returns false.
     */
    public static boolean checkStringsAreEmpty(List<String> strings) {
        for (String s : strings) {
            if (s != null && !"".equals(s.trim())) {
                return false;
            }
        }
        return true;
    }

    public static ServerTime getServerTime() {
        // Looks the service up directly, so a missing service returns null instead of throwing as
        // getService does.
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        return service != null ?
            service.getServerTime() : null;
    }

    /**
     * Builds a new BusyPainter on every call, so callers can change it independently. Its points
     * are 9 by 3.2 rounded rectangles arranged on an 18-unit circle offset by 4, with 6 points, a
     * trail length of 4, frame 5 and a blue highlight.
     */
    public static BusyPainter getPainter() {
        BusyPainter painter = new BusyPainter(
                new RoundRectangle2D.Float(0.0f, 0.0f, 9.0f, 3.2f, 10.0f, 10.0f),
                new Ellipse2D.Float(4.0f, 4.0f, 18.0f, 18.0f));
        painter.setTrailLength(4);
        painter.setPoints(6);
        painter.setFrame(5);
        painter.setHighlightColor(Color.BLUE);
        return painter;
    }
}
