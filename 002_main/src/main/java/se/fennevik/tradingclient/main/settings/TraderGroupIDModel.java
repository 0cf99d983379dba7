package se.fennevik.tradingclient.main.settings;

import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;

/**
 * This class keeps record of the traderGroupID used for the last "succesful" manual trade.
 */
public class TraderGroupIDModel extends StringStorageModel {
    private static TraderGroupIDModel myInstance;

    /**
     * Created lazily; synchronized so concurrent callers get one instance.
     */
    public static synchronized TraderGroupIDModel getInstance() {
        if (myInstance == null) {
            myInstance = new TraderGroupIDModel();
        }
        return myInstance;
    }

    private TraderGroupIDModel() {
        super("TraderGroupIDModel");
    }

    /**
     * The counterside of the PrivateTradeWrap contains the "OWN" side.
     * Use the counterSide in order to extract the traderGroupID.
     * 
     */
    @Override
    String exctractString(MarketModelWrap wrap) {
        // Returns null for anything but a PrivateTradeWrap. Any exception while reading the
        // counter side is logged and also returns null.
        try {
            if (!(wrap instanceof PrivateTradeWrap)) {
                return null;
            }
            PrivateTradeWrap ptw = (PrivateTradeWrap) wrap;
            Side side = ptw.getCounterSide();
            PrivateTrade.TradeSide ts = ptw.getSide(side);
            return ts.getTraderGroupId();
        } catch (Exception e) {
            getLog().warn("Failed to extract traderGroupID from succesful manual trade request", e);
            return null;
        }
    }

    @Override
    Logger getLog() {
        // The logger is looked up on each call, named by the runtime class.
        return LoggerFactory.getLogger(this.getClass().getName());
    }

    @Override
    Preferences getPrefNode() {
        return SettingsUtil.getTraderGroupIDPref();
    }
}
