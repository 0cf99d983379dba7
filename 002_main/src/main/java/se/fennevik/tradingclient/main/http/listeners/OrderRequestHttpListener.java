/*
 * Turns a hyperlink request for /OrderPanel into an editable order node, fills in the configured
 * defaults, and opens the node in the new-order window, replying with a JSONP success body. The
 * window is looked up once on the event thread and cached. The node is shown later on the event
 * thread, so the response is sent before the window updates.
 */
package se.fennevik.tradingclient.main.http.listeners;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.http.HttpHeaderParser;
import se.fennevik.cf.http.HttpServerResponse;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.main.components.util.TCUtil;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.windows.NewOrderPanelTopComponent;

public class OrderRequestHttpListener extends BaseRequestHttpListener {

    private final static Logger log = LoggerFactory.getLogger(OrderRequestHttpListener.class.getName());

    /**
     * Cached window, set under this object's lock by findNewOrderPanelTopComponent.
     */
    private NewOrderPanelTopComponent newOrderPanelTopComponent;

    public OrderRequestHttpListener(boolean authNeeded) {
        super(authNeeded);
    }

    @Override
    public HttpServerResponse inform(HttpHeaderParser.HttpInfo reqData) {
        try {
            EditableOrderNode editNode = TCUtilities.httpRequestToOrderNode(reqData.params);
            DefaultsOptionsPanelController.setDefaults(editNode);

            final NewOrderPanelTopComponent topComponent = findNewOrderPanelTopComponent();

            renderOrderNode(editNode, topComponent);

            // The callback parameter is prepended to the formatted body; for callback cb the reply
            // is cb([{"version":"1.0","code":"200","message":"OK"}]).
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
            return reqData.resource.equalsIgnoreCase("/OrderPanel");
        } else {
            return false;
        }
    }

    /**
     * Synchronized so that concurrent requests perform the lookup once. The lookup runs on the
     * event thread through invokeAndWait. If no window is found it throws NullPointerException and
     * leaves the cache empty, so a later request retries.
     */
    private synchronized NewOrderPanelTopComponent findNewOrderPanelTopComponent() {
        if (newOrderPanelTopComponent == null) {
            invokeAndWait(new Runnable(){

                @Override
                public void run() {
                    newOrderPanelTopComponent = NewOrderPanelTopComponent.findInstance();
                }
            });
            if (newOrderPanelTopComponent == null) {
                throw new NullPointerException("Instance of NewOrderTopComponent was not found.");
            }

        }
        return newOrderPanelTopComponent;
    }

    private void renderOrderNode(final EditableOrderNode editNode, final NewOrderPanelTopComponent topComponent) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                topComponent.openOrderNode(editNode);

                TCUtil.applicationWindowToFront();
                TCUtilities.showStatusMsg("Hyperlink request " + editNode.getShortDescription());
            }
        });
    }
}
