/*
 * Handles hyperlink requests for /TradePanel. The request parameters become an editable trade
 * outbox node, configured defaults are applied, and the node opens in the new-trade-report window
 * with a JSONP success reply. The window is found once on the event thread and kept. The node is
 * opened afterwards with invokeLater, so the reply can go out before the window changes.
 */
package se.fennevik.tradingclient.main.http.listeners;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.http.HttpHeaderParser;
import se.fennevik.cf.http.HttpServerResponse;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.main.components.util.TCUtil;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.windows.NewTradeReportTopComponent;

public class TradeRequestHttpListener extends BaseRequestHttpListener {

    private final static Logger log = LoggerFactory.getLogger(TradeRequestHttpListener.class.getName());

    /**
     * Cached window, filled on the first request by findNewTradeReportTopComponent.
     */
    private NewTradeReportTopComponent newTradeReportTopComponent;

    public TradeRequestHttpListener(boolean authNeeded) {
        super(authNeeded);
    }

    @Override
    public HttpServerResponse inform(HttpHeaderParser.HttpInfo reqData) {
        try {
            final EditOutboxNode editNode = TCUtilities.httpRequestToTradeNode(reqData.params);
            DefaultsOptionsPanelController.setDefaults(editNode);

            final NewTradeReportTopComponent topComponent = findNewTradeReportTopComponent();

            renderTradeNode(editNode, topComponent);

            // Prepending the callback parameter makes a JSONP call; callback cb yields
            // cb([{"version":"1.0","code":"200","message":"OK"}]).
            final String format = reqData.params.get(CALLBACK_PARAM) + String.format(DEFAULT_RESPONSE_MSG, DEFAULT_VERSION, 200, "OK");
            return new HttpServerResponse(200, format);
        } catch (IllegalArgumentException iae) {
            log.warn("Illegal argument in hyperlink request. {}", iae.getMessage());
            TCUtilities.showTmpErrorStatusMsg("Received bad HyperlinkRequest: " + iae.getMessage(), 5);
            return HttpServerResponse.BAD_REQUEST_RESPONSE;
        }
    }

    @Override
    public boolean listensTo(HttpHeaderParser.HttpInfo reqData) {
        if (reqData != null) {
            // Accepts only the exact path /TradePanel, ignoring case, so /TradePanel/x does not
            // match.
            return "/TradePanel".equalsIgnoreCase(reqData.resource);
        } else {
            return false;
        }
    }

    /**
     * Synchronized so that concurrent requests run findInstance once. A null result throws and
     * leaves the field null for a later retry.
     */
    private synchronized NewTradeReportTopComponent findNewTradeReportTopComponent() {
        if (newTradeReportTopComponent == null) {
            invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    newTradeReportTopComponent = NewTradeReportTopComponent.findInstance();
                }
            });
            if (newTradeReportTopComponent == null) {
                throw new NullPointerException("Instance of NewTradeReportTopComponent was not found.");
            }

        }
        return newTradeReportTopComponent;
    }

    private void renderTradeNode(final EditOutboxNode editNode, final NewTradeReportTopComponent topComponent) {
        // Swing calls must run on the event thread, and invokeLater also keeps the HTTP thread
        // from waiting for the window.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                topComponent.openTradeNode(editNode);

                TCUtil.applicationWindowToFront();
                TCUtilities.showStatusMsg("Hyperlink request " + editNode.getShortDescription());
            }
        });
    }
}
