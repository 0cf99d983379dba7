package se.fennevik.tradingclient.common.nodes.trade;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.Deletable;
import se.fennevik.tradingclient.common.nodes.actions.AcceptReportAction;
import se.fennevik.tradingclient.common.nodes.actions.RejectReportAction;
import se.fennevik.tradingclient.common.util.ClearCacheLookup;
import se.fennevik.tradingclient.common.util.RequestReplySupport;

/**
 * This is the representation of an order made from just what is needed to know
 * about the trade to <em>Match Manually</em>.
 * 
 * This is just a wrapper around {@code PrivateTrade}.
 * 
 * The {@code PrivateTrade} does not yet contain all the data we need to match
 * manually, that data is added to the properties before this node is fully
 * entered.
 *
 */
public class InboxNode extends TradeNode implements Deletable {

    private static final Logger log = LoggerFactory.getLogger(InboxNode.class.getName());
    private RequestReplySupport rrSupport;

    /**
     * Factory method.
     *
     * @param wrap from which to create a InboxNode
     * @return a InboxNode created from a PrivateTrade
     */
    public static InboxNode createFlatInstance(PrivateTradeWrap wrap) {
        // Null and any match type other than ONE_PARTY_MANUAL are rejected with
        // IllegalArgumentException, so only one-party manual reports become InboxNodes.
        if (wrap == null) {
            throw new IllegalArgumentException("PrivateTradeWrap can't be null in ActiveTradeNode constructor");
        }
        if (wrap.getMatchType() != PrivateTrade.MatchType.ONE_PARTY_MANUAL) {
            throw new IllegalArgumentException(
                    "ActiveTradeNode.createInstance called with PrivateTradeWrap with MatchType not ONE_PARTY_MANUAL");
        }
        // A missing counter side is only logged, and the node is still created.
        if (wrap.getCounterSide() == null) {
            log.warn("CounterSide is null in PrivateTradeWrap {}", wrap.toLogString());
        }
        // The wrap becomes the only content of the lookup that this node and its properties read
        // from.
        Lookup l = ClearCacheLookup.singleton(wrap);
        return new InboxNode(l);
    }

    /**
     * Constructor
     *
     * @param lookup from which this will pick up all the data
     */
    InboxNode(Lookup lookup) {
        super(Children.LEAF, lookup);
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/inbox.png");
        // Name and getID are both the trade report id, so that id must already be set on the wrap.
        setName(getPrivateTradeWrap().getTradeReportId());
    }

    @Override
    public String getID() {
        return getPrivateTradeWrap().getTradeReportId();
    }

    /**
     * Created on first use and shared with addRequestListener, so both always work on the same
     * RequestReplySupport instance.
     */
    public RequestCallback getRequestCallback() {
        if (rrSupport == null) {
            rrSupport = new RequestReplySupport();
        }
        return rrSupport;
    }

    public void addRequestListener(RequestCallback rc) {
        if (rrSupport == null) {
            rrSupport = new RequestReplySupport();
        }
        rrSupport.addRequestListener(rc);
    }

    public void removeRequestListener(RequestCallback rc) {
        rrSupport.removeRequestListener(rc);
    }

    @Override
    public void delete() {
        // Deleting an inbox report runs the reject action, so a delete declines the report. When
        // that action is disabled the user only hears an error beep.
        Action delAction = SystemAction.get(RejectReportAction.class);
        if (delAction.isEnabled()) {
            delAction.actionPerformed(new ActionEvent(this, 20,
                    "DeleteOrder"));
        } else {
            log.trace("DeleteOrderAction is not enabled");
            TCUtilities.errorBeep();
        }
    }

    @Override
    public Action[] getActions(boolean contex) {
        // The context flag is ignored and both actions are always offered. Accept comes from the
        // default lookup and is cast, while reject is the SystemAction singleton.
        AcceptReportAction acceptReport = Lookup.getDefault().lookup(
                AcceptReportAction.class);
        Action acceptAction = acceptReport;
        Action declineAction = SystemAction.get(RejectReportAction.class);
        return new Action[]{acceptAction, declineAction};
    }

    /**
     * Builds a DECLINE report from copy() of the trade and stamps the current user id as sub id on
     * this party's side.
     */
    public PrivateTradeWrap createRejectTradeReport() {
        PrivateTrade del = getPrivateTradeWrap().copy();
        del.setTradeState(PrivateTrade.TradeState.DECLINE);
        Side s = getMySide();
        del.getSide(s).setSubId(TCUtilities.getUserID());
        return new PrivateTradeWrap(del);
    }

    /**
     * Unlike the reject report, the accept report sets no sub id on either side.
     */
    public PrivateTradeWrap createAcceptTradeReport() {
        PrivateTrade del = getPrivateTradeWrap().copy();
        del.setTradeState(PrivateTrade.TradeState.ACCEPT);
        return new PrivateTradeWrap(del);
    }

    public String getCounterPartyString() {
        PrivateTradeWrap ptw = getPrivateTradeWrap();
        Side s = ptw.getCounterSide();
        // A trade related to both initiator and acceptor is shown as "Internal". Otherwise the
        // counter side's participant id is shown.
        if (ptw.isAcceptorRelated() && ptw.isInitiatorRelated()) {
            return "Internal";
        }
        return ptw.getSide(s).getParticipantId();
    }

    public Side getMySide() {
        PrivateTradeWrap ptw = getPrivateTradeWrap();
        // This party's side is the opposite of the counter side, e.g. counter side BUY gives SELL.
        Side s = ptw.getCounterSide();
        return s.opposite();
    }

    /**
     * <EM>ABC-1 reports Nokia 100@1543.00 where you are Seller</em>
     *
     * @return <EM>ABC-1 reports Nokia 100@1543.00 where you are Seller</em>
     */
    @Override
    public String getShortDescription() {
        String volume = getProperty(TradeID.VOLUME).stringValue();
        String price = getProperty(TradeID.PRICE).stringValue();
        // Counter side BUY means the reporting party bought, so you are Seller and the buy side's
        // participant id names them. Any other value, including null, gives placeholder text
        // instead of an exception.
        Side counterSide = getPropertyValue(TradeID.COUNTER_SIDE, Side.class);
        String counterSideGroupID;
        String transaction;
        // FIXME: The connection between counter-side and counter-party is too fragile...
        if (counterSide == Side.BUY) {
            counterSideGroupID = getPropertyValue(TradeSideID.PARTICIPANT_ID_BUY, String.class);
            transaction = "Seller";
        } else if (counterSide == Side.SELL) {
            counterSideGroupID = getPropertyValue(TradeSideID.PARTICIPANT_ID_SELL, String.class);
            transaction = "Buyer";
        } else {
            counterSideGroupID = "???-?";
            transaction = "?????";
        }
        String instrumentName = getOrderbookDisplayName();
        String basic = instrumentName + " " + volume + "@" + price;
        return counterSideGroupID+" reports "+basic+" where you are "+transaction;
    }
}
