/*
 * Turns a hyperlink request for /QuotePanel into an editable quote node, applies the configured
 * defaults, and shows the node in the new-quote window, replying with a JSONP success body.
 * Parsing and defaults run on the request thread. The window lookup happens once, synchronously on
 * the event thread, and is cached. The node is opened later with invokeLater, so the reply does
 * not wait for the window.
 */
package se.fennevik.tradingclient.main.http.listeners;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.http.HttpHeaderParser;
import se.fennevik.cf.http.HttpServerResponse;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.main.components.util.TCUtil;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.windows.NewQuotePanelTopComponent;

public class QuoteRequestHttpListener extends BaseRequestHttpListener {

    private final static Logger log = LoggerFactory.getLogger(QuoteRequestHttpListener.class.getName());

    /**
     * Cached quote window; null until the first successful lookup.
     */
    private NewQuotePanelTopComponent newQuotePanelTopComponent;

    public QuoteRequestHttpListener(boolean authNeeded) {
        super(authNeeded);
    }

    @Override
    public HttpServerResponse inform(HttpHeaderParser.HttpInfo reqData) {

        try {
            final EditableQuoteNode editNode = TCUtilities.httpRequestToQuoteNode(reqData.params);
            DefaultsOptionsPanelController.setDefaults(editNode);

            final NewQuotePanelTopComponent topComponent = findNewQuotePanelTopComponent();

            renderQuoteNode(editNode, topComponent);

            // The callback parameter value comes first, then the formatted body: callback f gives
            // f([{"version":"1.0","code":"200","message":"OK"}]), with the version formatted in
            // the default locale.
            final String format = reqData.params.get(CALLBACK_PARAM) + String.format(DEFAULT_RESPONSE_MSG, DEFAULT_VERSION, 200, "OK");
            return new HttpServerResponse(200, format);

        } catch (IllegalArgumentException ae) {
            log.warn("Illegal argument in hyperlink request. {}", ae.getMessage());
            TCUtilities.showTmpErrorStatusMsg("Received bad HyperlinkRequest: " + ae.getMessage(), 5);

            return HttpServerResponse.BAD_REQUEST_RESPONSE;
        }

    }

    @Override
    public boolean listensTo(HttpHeaderParser.HttpInfo reqData) {
        if (reqData != null) {
            return "/QuotePanel".equalsIgnoreCase(reqData.resource);
        } else {
            return false;
        }
    }

    /**
     * Holding the lock makes concurrent requests wait for a single lookup. If findInstance returns
     * null the field stays null and this call throws, so the next request tries again.
     */
    private synchronized NewQuotePanelTopComponent findNewQuotePanelTopComponent() {
        if (newQuotePanelTopComponent == null) {
            invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    newQuotePanelTopComponent = NewQuotePanelTopComponent.findInstance();
                }
            });
            if (newQuotePanelTopComponent == null) {
                throw new NullPointerException("Instance of NewQuoteTopComponent was not found.");
            }

        }
        return newQuotePanelTopComponent;
    }

    private void renderQuoteNode(final EditableQuoteNode editNode, final NewQuotePanelTopComponent topComponent) {
        // Opening the node, raising the application window and updating the status bar all touch
        // Swing, so they run together on the event thread.
        final Runnable openWindowRunnable = new Runnable() {

            @Override
            public void run() {
                topComponent.openQuoteNode(editNode);
                TCUtil.applicationWindowToFront();
                TCUtilities.showStatusMsg("Hyperlink request " + editNode.getShortDescription());
            }
        };
        SwingUtilities.invokeLater(openWindowRunnable);
    }
}
