/*
 * Listens on the private channel and turns certain trade and trade-report updates into desktop
 * notifications. addNotify and removeNotify attach and detach one shared listener, and do nothing
 * when there is no private channel. A deleted one-party-manual trade report produces one
 * notification each: declined at high priority, cancelled at normal priority. Modified trades in
 * the cancelled state are handed to an EventColeaser, which batches them. Every notification goes
 * through the static notify method to the registered RequestNotificationDisplayer.
 */
package se.fennevik.tradingclient.main;

import java.util.Collection;
import java.util.List;

import org.openide.awt.NotificationDisplayer;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.util.EventColeaser;
import se.fennevik.tradingclient.common.util.RequestNotificationDisplayer;

/**
 * 
 * Helper class that shows notifications about declined and cancelled trades
 * received on the private channel.
 */
public class NotifySupervisor {
 static final Logger log = LoggerFactory.getLogger(NotifySupervisor.class.getName());

    
    private static final javax.swing.Icon TRADE_REPORT_DECLINED =
            ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/report_declined.png", true);

    private static final javax.swing.Icon TRADE_REPORT_CANCELLED =
            ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/report_declined.png", true);

    /**
     * One listener instance is shared, so removeNotify detaches the same object that addNotify
     * attached.
     */
    private final PrivateChannelListener listener = new MyPrivateChannelListener();

    /**
     * Cancelled trades go through EventColeaser with 1000, so they reach the top-level
     * CancelledTradesNotifier as one list per batch rather than as one notification each.
     */
    private final EventColeaser<PrivateTradeWrap> cancelledTradesColeaser =
            new EventColeaser<PrivateTradeWrap>(1000, new se.fennevik.tradingclient.main.CancelledTradesNotifier());


    /**
     * Both methods use the private channel current at call time, so they act on the same channel
     * only if it was not replaced between the calls.
     */
    void addNotify() {
        PrivateChannel pc = TCUtilities.getPrivateChannel();
        if (pc != null) {
            pc.addPrivateChannelListener(listener);
        }
    }

    void removeNotify() {
        PrivateChannel pc = TCUtilities.getPrivateChannel();
        if (pc != null) {
            pc.removePrivateChannelListener(listener);
        }
    }

     /**
      * Static so the inner notifier can call it. The displayer is looked up on every call and used
      * without a null check, so a RequestNotificationDisplayer must be registered.
      */
     static void notify(String title, javax.swing.Icon icon, String text,
            java.awt.event.ActionListener action,
            NotificationDisplayer.Priority priority) {

        RequestNotificationDisplayer displayer =
                Lookup.getDefault().lookup(RequestNotificationDisplayer.class);
        displayer.notify(title, icon, text, action, priority);

    }
    /**
     * Names the counterparty: the counter side's trader group id, else its participant id, else
     * the placeholder "???". The placeholder is also returned, with a warning, if reading the side
     * throws. notifyReportCancelled compares against this exact placeholder.
     */
    String getGroupIDStr(PrivateTradeWrap wrap) {
        String groupID;
        try {
            groupID = wrap.getSide(wrap.getCounterSide()).getTraderGroupId();
            if (groupID == null) {
                groupID = wrap.getSide(wrap.getCounterSide()).getParticipantId();
            }
            if (groupID == null) {
                groupID = "???";
            }
        } catch (Exception e) {
            log.warn("No groupID found in " + wrap.toLogString(), e);
            groupID = "???";
        }

        return groupID;
        
    }
    /**
     * High-priority notification with no click action. The title carries the formatted trade time
     * and report id; the text carries the short description and counterparty.
     */
    void notifyCounterPartyDeclined(PrivateTradeWrap wrap) {

        // Integer division drops sub-millisecond digits. For example, 1,500,999 becomes 1500.
        long tradeTime = wrap.getTradeTime() / 1000; // microseconds, shown as milliseconds
        String time = TCUtilities.formatTime(tradeTime);
        String shortDesc = TCUtilities.getShortDescription(wrap);
        String title = NbBundle.getMessage(getClass(), "NotifySupervisor.declinedTitle", time, wrap.getTradeReportId());

        String text = NbBundle.getMessage(getClass(), "NotifySupervisor.declinedText", shortDesc, getGroupIDStr(wrap));

        javax.swing.Icon icon = TRADE_REPORT_DECLINED;
        java.awt.event.ActionListener al = null;


        NotificationDisplayer.Priority priority = NotificationDisplayer.Priority.HIGH;
        notify(title, icon, text, al, priority);

    }

    /**
     * Same layout as the declined notification but at normal priority. When no counterparty id is
     * found, the text names the initiator instead of the placeholder.
     */
    void notifyReportCancelled(PrivateTradeWrap wrap) {

        long tradeTime = wrap.getTradeTime() / 1000; // microseconds, shown as milliseconds
        String time = TCUtilities.formatTime(tradeTime);
        String shortDesc = TCUtilities.getShortDescription(wrap);
        String groupID = getGroupIDStr(wrap);
        if (groupID.equals("???")) {
            groupID = "initiator";
        }

        String title = NbBundle.getMessage(getClass(), "NotifySupervisor.cancelledTitle", time, wrap.getTradeReportId());
        String text = NbBundle.getMessage(getClass(), "NotifySupervisor.cancelledText", shortDesc, groupID);
        java.awt.event.ActionListener al = null;
        NotificationDisplayer.Priority priority = NotificationDisplayer.Priority.NORMAL;

        javax.swing.Icon icon = TRADE_REPORT_CANCELLED;
        notify(title, icon, text, al, priority);

    }

    /**
     * Folds a batch of collected trade lists into one high-priority notification with no icon and
     * no click action.
     */
    private class CancelledTradesNotifier {

        public void notify(final Collection<List<PrivateTradeWrap>> collectedEvents) {

            // The logged size counts inner lists, not individual trades.
            log.debug("Got notified to notify about {} events in batch", collectedEvents.size());
            StringBuilder idsSb = new StringBuilder();
            StringBuilder shortDescSb = new StringBuilder();
            for (List<PrivateTradeWrap> ptwList : collectedEvents) {
                for (PrivateTradeWrap ptw : ptwList) {
                    // Every order id is appended with a trailing space, duplicates included. For
                    // example, ids 7 and 9 give "7 9 ".
                    idsSb.append(ptw.getOrderId() + " ");
                    String shortDesc =
                            ptw.getOtherInstrument().getStrDescriptionFormatter().shortDescription(ptw);
                    // Descriptions are deduplicated by substring search, so one contained in an
                    // earlier description is skipped too. For example, after "ABC " the
                    // description "AB" is not added.
                    if (shortDescSb.indexOf(shortDesc) == -1) {
                        shortDescSb.append(shortDesc);
                        shortDescSb.append(" ");
                    }
                }
            }

            String title = NbBundle.getMessage(getClass(), "NotifySupervisor.responsesCancelledTitle");
            String text = NbBundle.getMessage(getClass(), "NotifySupervisor.responsesCancelledText", shortDescSb.toString(),
                    idsSb.toString());
            java.awt.event.ActionListener al = null;
            NotificationDisplayer.Priority priority = NotificationDisplayer.Priority.HIGH;
            javax.swing.Icon icon = null;
            NotifySupervisor.notify(title, icon, text, al, priority);

        }
    }

    /**
     * Only tradeReceived and tradeReportReceived act; the other callbacks are empty.
     */
    private class MyPrivateChannelListener implements PrivateChannelListener {

        public void modelCleared(PrivateChannel pc) {
        }

        public void orderReceived(PrivateChannel pc, UpdateOp uo, PrivateOrderWrap pow, EventType et) {
        }

        public void tradeReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap ptw, EventType et) {


            if (ptw != null) {
                // Only MODIFY updates of trades that have an id and are in the CANCELLED state are
                // batched. Snapshot and reply flags are not checked here.
                if (uo == UpdateOp.MODIFY) {
                    String id = ptw.getTradeId();
                    PrivateTrade.TradeState state = ptw.getTradeState();
                    if (id != null && state == PrivateTrade.TradeState.CANCELLED) {
                        cancelledTradesColeaser.eventReceived(ptw);
                    }

                }
            }
        }

        public void tradeReportReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap ptw, EventType et) {

            // Replies return early. After that, null trades and snapshots are also ignored.
            if (et.isReply()) {
                log.debug("Notify Supervisor will ignore event as it is a reply");
                return;
            }
            if (ptw != null && et.isReply() == false && et.isSnapShot() == false) {
                // Only DELETE updates of ONE_PARTY_MANUAL reports with a trade id notify. DECLINE
                // means the counterparty declined, and CANCELLED is reported as a cancelled
                // report. Any other state is only logged.
                if (uo == UpdateOp.DELETE) {
                    // The guard avoids building the log strings, including dbgDump, when debug is
                    // off. The trace lines sit inside it as well, so they need debug enabled.
                    if (log.isDebugEnabled()) {
                        log.debug("Got DELETE on PrivateTrade {}", ptw.toLogString());
                        log.debug("Got DELETE on PrivateTrade {}", ptw.toPresentationString());
                        log.trace("NS: DELETE on ReportReceived{}", ptw.toLogString());
                        log.trace("NS: isAcceptorRelated {}", ptw.isAcceptorRelated());
                        log.trace("NS: isInitiator Related {}", ptw.isInitiatorRelated());
                        log.trace(ptw.dbgDump());
                    }
                    if (ptw.getMatchType() == PrivateTrade.MatchType.ONE_PARTY_MANUAL) {
                        if (ptw.getTradeId() != null && ptw.getTradeState() == PrivateTrade.TradeState.DECLINE) {
                            notifyCounterPartyDeclined(ptw);
                        } else if (ptw.getTradeId() != null && ptw.getTradeState() == PrivateTrade.TradeState.CANCELLED) {
                            log.trace("TradeID not null and TradeState Cancelled will be interpreted as a Timeout");
                            // Timeout of our tradereport
                            notifyReportCancelled(ptw);
                        } else {
                            log.warn("Non supported TradeState {}", ptw.getTradeState());
                        }
                    }
                }
            }
        }

        public void quoteReceived(PrivateChannel pc, UpdateOp uo, PrivateQuoteWrap pqw, EventType et) {
        }

        public String toString() {
            return NotifySupervisor.class.getSimpleName();
        }
    }

}
