package se.fennevik.tradingclient.common.nodes.trade;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.util.actions.SystemAction;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.Deletable;
import se.fennevik.tradingclient.common.nodes.actions.DeleteReportAction;
import se.fennevik.tradingclient.common.util.ClearCacheLookup;
import se.fennevik.tradingclient.common.util.RequestReplySupport;

/**
 * Node for a one party manual trade report made by you.
 * 
 */
public class OutboxNode extends TradeNode implements Deletable {

    private RequestReplySupport rrSupport;

    /**
     * Note that public function params may not be null.
    *
     * @param wrap to keep data off
     * @return instance
     */
    public static OutboxNode createFlatInstance (PrivateTradeWrap wrap) {
        // Null throws NullPointerException here, unlike InboxNode. Any match type other than
        // ONE_PARTY_MANUAL is rejected.
        if (wrap==null) {
            throw new NullPointerException("PrivateTradeWrap cant be null in PassiveTradeNode constructor");
        }
        if (wrap.getMatchType() != PrivateTrade.MatchType.ONE_PARTY_MANUAL) {
            throw new IllegalArgumentException("PrivateTradeWrap is not a valid one party manual trade");
        }
        return new OutboxNode(wrap);
    }

    OutboxNode (PrivateTradeWrap wrap) {
        // The wrap is the only content of the lookup. Display name and name are both the trade
        // report id.
        super(Children.LEAF, ClearCacheLookup.singleton(wrap));
        setDisplayName(getPrivateTradeWrap().getTradeReportId());
        setName(getPrivateTradeWrap().getTradeReportId());
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/outbox.png");
    }

    @Override
    public void delete() {
        // Delete runs the delete report action. When that action is disabled the user gets an
        // error beep instead.
        Action delAction = SystemAction.get(DeleteReportAction.class);
        if (delAction.isEnabled()) {
            delAction.actionPerformed(new ActionEvent(this,
                                                      20,
                                                      "DeleteManualOutbox"));
        }
        else {
            TCUtilities.errorBeep();
        }
    }

    @Override
    public String getID() {
        return getPrivateTradeWrap().getTradeReportId();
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

    /**
     * Created on first use and shared with addRequestListener, so both refer to one
     * RequestReplySupport.
     */
    public RequestCallback getRequestCallback() {
        if (rrSupport == null) {
            rrSupport = new RequestReplySupport();
        }
        return rrSupport;
    }

    /**
     * Returns actions for this node.
     * 
     * @param   contex true if and only if the Actions should be context sensitive
     * @return An array of {@link Action}
     */
    @Override
    public Action[] getActions(boolean contex) {
        // Only the delete action is offered, whatever the context flag.
        Action delAction = SystemAction.get(DeleteReportAction.class);
        return new Action[] { delAction };
    }

    /**
     * Builds an ALLEGED_CANCEL report from copy() of the trade. The current user id is stamped as
     * sub id on this party's side, which is the opposite of the counter side.
     */
    public PrivateTradeWrap createDeleteTradeReport() {
        PrivateTrade del = getPrivateTradeWrap().copy();
        del.setTradeState(PrivateTrade.TradeState.ALLEGED_CANCEL);
        Side mySide = del.getCounterSide().opposite();
        del.getSide(mySide).setSubId(TCUtilities.getUserID());
        return new PrivateTradeWrap(del);
    }

    /**
     * <EM>You report Nokia 100@1543.00 where ABC-1 is Buyer</EM>
     * 
     * @return <em>You report Nokia 100@1543.00 where ABC-1 is Buyer</em>
     */
    @Override
    public String getShortDescription() {
        String volume = getProperty(TradeID.VOLUME).stringValue();
        String price = getProperty(TradeID.PRICE).stringValue();
        Side counterSide = getPropertyValue(TradeID.COUNTER_SIDE, Side.class);
        String counterSideGroupID;
        String transaction;
        String transactionTypePrePos;
        // Counter side BUY means you sold to them, so the buy side's participant id is shown as
        // Buyer. Any other value, including null, throws IllegalStateException, whereas InboxNode
        // falls back to placeholders.
        if (counterSide == Side.BUY) {
            counterSideGroupID = getPropertyValue(TradeSideID.PARTICIPANT_ID_BUY, String.class);
            transactionTypePrePos = " to ";
            transaction = "Buyer";
        } else if (counterSide == Side.SELL) {
            counterSideGroupID = getPropertyValue(TradeSideID.PARTICIPANT_ID_SELL, String.class);
            transactionTypePrePos = " from ";
            transaction = "Seller";
        } else {
            throw new IllegalStateException("Unknown counterSide " + counterSide +
                                            " this should never happen");
        }
        String instrumentName = getOrderbookDisplayName();
        String basic = instrumentName + " " + volume + "@" + price;
        return "You report " + basic +
                " where " + counterSideGroupID + " is " + transaction;
    }

}
