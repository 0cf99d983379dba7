/*
 * Represents one instrument as a node whose InstrumentWrap is held in a ClearCacheLookup; the
 * display name, tooltip, icon, property sheet and order book accessors all read from that wrapper.
 * The icon file is chosen from the trading phase and the financial statuses, and updateNode
 * recomputes it and fires change events so that views pick up a changed wrapper. createInstance
 * attaches InstrumentChildren with order and trade folders, while createBarrenInstance makes a
 * leaf. Construction also passes the market segment's default trading rules to the instrument when
 * the segment is known.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.cf.scs.UserSecurityFinancialStatus;
import se.fennevik.marketmodel.FinancialStatus;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.marketmodel.TradingPhase;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.IsinIDProperty;
import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.actions.InstrumentNodeAction;
import se.fennevik.tradingclient.common.util.ClearCacheLookup;

public class InstrumentNode extends TCAbstractNode implements OrderbookNode {

    /**
     * The icon path is ICON_BASE plus a phase suffix, an optional status suffix and ".png"; for
     * example, an open instrument with BUYBACK status uses instrument_open_BUYBACK.png.
     */
    private static final String ICON_BASE = "se/fennevik/tradingclient/common/resources/instrument";
    private static final String ICON_SUFFIX_OPEN = "_open";
    private static final String ICON_SUFFIX_CLOSED = "_closed";
    private static final String ICON_SUFFIX_POST_OPEN = "_post_open";
    private static final String ICON_SUFFIX_PRE_OPEN = "_pre_open";
    private static final String ICON_SUFFIX_HALTED = "_halted";
    private static final String ICON_SUFFIX_OPENING_AUCTION = "_opening_auction";
    private static final String ICON_SUFFIX_CLOSING_AUCTION = "_closing_auction";
    private static final String ICON_SUFFIX_BLUE = "_blue";

    public static InstrumentNode createBarrenInstance(InstrumentWrap instr) {
        return new InstrumentNode(instr, Children.LEAF);
    }

    public static InstrumentNode createInstance(InstrumentWrap wrap) {
        return new InstrumentNode(wrap, new InstrumentChildren(wrap.getId()));
    }

    /**
     * updateIconBase runs after super so that the lookup holding the wrapper already exists. If no
     * segment is found for the market and segment IDs, the instrument's trading rule defaults are
     * left unchanged.
     */
    protected InstrumentNode(InstrumentWrap instrument, Children children) {
        super(children, ClearCacheLookup.singleton(instrument));
        updateIconBase();
        setName(instrument.getId());

        SegmentWrap segment = TCUtilities.getSegmentWrap(new MktSegmKey(instrument.getMarketId(), instrument.getMarketSegmentId()));
        if (segment != null) {
            instrument.updateTradingRuleDefaults(segment.getTradingRulesWrapWithDefaults().copy());
        }
    }

    final static HashMap<Integer, Image> imageMap = new HashMap<>(4);

    /**
     * A knockout status overrides the trading phase: the halted icon is used without any status
     * suffix. A phase that is not listed gets an empty suffix, giving the plain instrument.png.
     */
    private void updateIconBase() {
        InstrumentWrap iw = getLookup().lookup(InstrumentWrap.class);
        TradingPhase tp = iw.getSecurityState();
        EnumSet<FinancialStatus> financialStatuses = iw.getFinancialStatuses();

        String suffix;
        if (isKnockout(financialStatuses)) {
            suffix = ICON_SUFFIX_HALTED;
        } else {
            switch (tp) {
            case OPEN:
                suffix = addFinancialStatusColorSuffix(financialStatuses, ICON_SUFFIX_OPEN);
                break;
            case CLOSED:
                suffix = addFinancialStatusColorSuffix(financialStatuses, ICON_SUFFIX_CLOSED);
                break;
            case POST_OPEN:
                suffix = addFinancialStatusColorSuffix(financialStatuses, ICON_SUFFIX_POST_OPEN);
                break;
            case PRE_OPEN:
                suffix = addFinancialStatusColorSuffix(financialStatuses, ICON_SUFFIX_PRE_OPEN);
                break;
            case HALTED:
                suffix = addFinancialStatusColorSuffix(financialStatuses, ICON_SUFFIX_HALTED);
                break;
            case OPENING_AUCTION:
                suffix = addFinancialStatusColorSuffix(financialStatuses, ICON_SUFFIX_OPENING_AUCTION);
                break;
            case CLOSING_AUCTION:
                suffix = addFinancialStatusColorSuffix(financialStatuses, ICON_SUFFIX_CLOSING_AUCTION);
                break;
            default:
                suffix = "";
            }
        }
        setIconBaseWithExtension(ICON_BASE + suffix + ".png");
    }

    private static boolean isKnockout(EnumSet<FinancialStatus> financialStatuses) {
        return (financialStatuses.contains(FinancialStatus.KNOCK_OUT_SOFT) ||
                financialStatuses.contains(FinancialStatus.KNOCK_OUT));
    }

    private static boolean isKnockoutBuyback(EnumSet<FinancialStatus> financialStatuses) {
        return (financialStatuses.contains(FinancialStatus.KNOCK_OUT_BUYBACK));
    }

    private static boolean isBuyback(EnumSet<FinancialStatus> financialStatuses) {
        return (financialStatuses.contains(FinancialStatus.BUYBACK));
    }

    private static boolean isDistribution(EnumSet<FinancialStatus> financialStatuses) {
        return (financialStatuses.contains(FinancialStatus.DISTRIBUTION));
    }

    private static boolean isCircuitBreakerAuction(EnumSet<FinancialStatus> financialStatuses) {
        return (financialStatuses.contains(FinancialStatus.CIRCUIT_BREAKER_DYNAMIC) ||
                financialStatuses.contains(FinancialStatus.CIRCUIT_BREAKER_STATIC));
    }

    private static boolean isOrderProtectionAuction(EnumSet<FinancialStatus> financialStatuses) {
        return (financialStatuses.contains(FinancialStatus.ORDER_PROTECTION_AUCTION));
    }

    /**
     * Only one status suffix is appended, checked in priority order: knockout buyback, buyback,
     * distribution, then circuit breaker or order protection auction. Example: CLOSED with both
     * BUYBACK and DISTRIBUTION gives "_closed_BUYBACK".
     */
    private static String addFinancialStatusColorSuffix(EnumSet<FinancialStatus> financialStatuses, String suffix) {
        if (isKnockoutBuyback(financialStatuses)) {
            return suffix + ICON_SUFFIX_BLUE;
        } else if (isBuyback(financialStatuses)) {
            return suffix + "_BUYBACK";
        } else if (isDistribution(financialStatuses)) {
            return suffix + "_DISTRIBUTION";
        } else if (isCircuitBreakerAuction(financialStatuses) ||
                   isOrderProtectionAuction(financialStatuses)) {
            return suffix + "_CIRCUIT_BREAKER";
        }

        return suffix;
    }

    @Override
    public String getDisplayName() {
        return (String) getPropertyValue(InstrID.NAME);
    }

    /**
     * A property change with a null name tells listeners that all properties may have changed. The
     * literal "old" is passed as the previous display name and short description. The icon base is
     * recomputed before fireIconChange so that listeners see the new icon.
     */
    @Override
    public void updateNode() {
        super.firePropertyChange(null, null, null);
        super.fireDisplayNameChange("old", getDisplayName());
        super.fireShortDescriptionChange("old", getShortDescription());
        updateIconBase();
        super.fireIconChange();

        Logger log = LoggerFactory.getLogger(getClass().getName());
        log.debug("instrument {} updated", getOrderbookID());
    }

    public String getOrderbookID() {
        return (String) getPropertyValue(InstrID.ID);
    }

    public String getOrderbookDisplayName() {
        return (String) getPropertyValue(InstrID.NAME);
    }

    public Long getRoundLotSize() {
        return (Long) getPropertyValue(InstrID.ROUND_LOT_SIZE);
    }

    /**
     * Returns the round lot size as is; no default is substituted here.
     */
    @Override
    public Long getRoundLotSizeOrDefault() {
        return getRoundLotSize();
    }

    public String getTradedCurrency() {
        return (String) getPropertyValue(InstrID.TRADED_CURRENCY);
    }

    /**
     * For knocked-out instruments the trading state is left out of the tooltip, matching the
     * halted icon that updateIconBase shows for them.
     */
    @Override
    public String getShortDescription() {
        InstrumentWrap instrument = getLookup().lookup(InstrumentWrap.class);
        if (isKnockout(instrument.getFinancialStatuses())) {
            return "FinancialStatus: " + instrument.getFinancialStatuses();
        } else {
            return "State: " + instrument.getSecurityState() + " FinancialStatus: " + instrument.getFinancialStatuses();
        }
    }

    public InstrumentWrap getInstrumentWrap() {
        return getLookup().lookup(InstrumentWrap.class);
    }

    /**
     * Adds an empty expert set and then each instrument property. All properties share this node's
     * lookup, so they read the same wrapper that updateNode refreshes.
     */
    @Override
    protected Sheet createSheet() {
        Sheet s = super.createSheet();

        Sheet.Set set = new Sheet.Set();
        set.setExpert(true);
        set.setName(SheetName.EXPERT.toString());
        set.setPreferred(false);
        set.setShortDescription("Extras");
        set.setPreferred(false);

        s.put(set);

        OrderbookIDProperty oidp = new OrderbookIDProperty(InstrID.ID, getLookup());
        addProperty(s, oidp);
        addProperty(s, new OrderbookDisplayNameProperty(InstrID.NAME, getLookup()));
        addProperty(s, new IsinIDProperty(InstrID.ISIN, getLookup()));
        addProperty(s, new TradedCurrencyProperty(InstrID.TRADED_CURRENCY, getLookup()));
        addProperty(s, new PriceTypeProperty(InstrID.PRICE_TYPE, getLookup()));
        addProperty(s, new LotSizeProperty(InstrID.ROUND_LOT_SIZE, getLookup()));
        addProperty(s, new MinTradeVolumeProperty(InstrID.MIN_TRADE_VOLUME, getLookup()));
        addProperty(s, new MarketIDProperty(InstrID.MARKET_ID, getLookup()));
        addProperty(s, new SegmentIDProperty(InstrID.MARKET_SEGMENT, getLookup()));
        addProperty(s, new TradingPhaseProperty(InstrID.SECURITY_STATE, getLookup()));
        addProperty(s, new InstrumentFinancialStatusProperty(InstrID.INSTRUMENT_FINANCIAL_STATUS, getLookup()));
        addProperty(s, new IsDueToRelatedProperty(getLookup()));
        addProperty(s, new IsInViewOfCommonProperty(getLookup()));
        addProperty(s, new AllowMarketOrderProperty(getLookup()));
        addProperty(s, new OrderProtectionProperty(getLookup()));
        addProperty(s, new TickRuleStringProperty(InstrID.TICK_RULE_STRING, getLookup()));
        addSystemSet(s);

        return s;
    }

    /**
     * Super actions come first, followed by every InstrumentNodeAction registered in the default
     * lookup, so other modules can contribute entries without changing this class.
     */
    @Override
    public Action[] getActions(boolean context) {
        Action[] superActions = super.getActions(context);
        ArrayList<Action> al = new ArrayList<>(superActions.length);
        al.addAll(Arrays.asList(superActions));
        for (InstrumentNodeAction a : Lookup.getDefault().lookupAll(InstrumentNodeAction.class)) {
            al.add(a);
        }

        return al.toArray(new Action[al.size()]);
    }

    /**
     * UNDER_OBSERVATION is removed first, so an instrument whose only status is UNDER_OBSERVATION
     * is reported as REGULAR.
     */
    public UserSecurityFinancialStatus getUserVisibleFinancialStatus() {
        InstrumentWrap instrument = getLookup().lookup(InstrumentWrap.class);
        EnumSet<FinancialStatus> financialStates = instrument.getFinancialStatuses();
        financialStates.remove(FinancialStatus.UNDER_OBSERVATION);
        if (financialStates.isEmpty()) {
            return UserSecurityFinancialStatus.REGULAR;
        }

        // Only the first remaining status is considered
        FinancialStatus status = financialStates.iterator().next();
        // EnumSet iterates in enum declaration order, so "first" means the remaining status
        // declared earliest in FinancialStatus. Hard and buyback knockouts both map to KNOCK, and
        // unlisted statuses such as circuit breakers map to REGULAR.
        switch(status) {
            case KNOCK_OUT: case KNOCK_OUT_BUYBACK: return UserSecurityFinancialStatus.KNOCK;
            case KNOCK_OUT_SOFT: return UserSecurityFinancialStatus.SOFT_KNOCK;
            case DISTRIBUTION: return UserSecurityFinancialStatus.DISTRIBUTION;
            case BUYBACK: return UserSecurityFinancialStatus.BUYBACK;
            default: return UserSecurityFinancialStatus.REGULAR;
        }
    }
}
