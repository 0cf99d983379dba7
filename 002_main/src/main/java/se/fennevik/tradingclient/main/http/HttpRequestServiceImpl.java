/*
 * Runs the local HTTP server that receives hyperlink requests for the order, trade and quote
 * panels and for help pages. The constructor reads the port preference, falling back to
 * DEFAULT_HTTP_SERVER_PORT (8018), and starts the server at once. setUpHTTPServer can be called
 * again later to replace the running server with one on another port. Binding failures are
 * reported in the log and status bar instead of being thrown.
 */
package se.fennevik.tradingclient.main.http;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.http.HttpRequestServer;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.main.http.listeners.HelpRequestHttpListener;
import se.fennevik.tradingclient.main.http.listeners.OrderRequestHttpListener;
import se.fennevik.tradingclient.main.http.listeners.QuoteRequestHttpListener;
import se.fennevik.tradingclient.main.http.listeners.TradeRequestHttpListener;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

public class HttpRequestServiceImpl implements HttpRequestService{
    private final static Logger log = LoggerFactory.getLogger(HttpRequestServiceImpl.class.getName());

    /**
     * Current server; it is replaced on each setUpHTTPServer call and guarded by that method's
     * lock.
     */
    private HttpRequestServer httpServer;

    /**
     * Creates a new instance of HttpRequestServiceImpl
     */
    public HttpRequestServiceImpl() {
        final Integer port = SettingsUtil.getHTTPServerPref().getInt(HTTP_SERVER_PORT, DEFAULT_HTTP_SERVER_PORT);
        setUpHTTPServer(port);
    }


    /**
     * Sets up the local server that receives hyperlink requests on the given port.
     */
    @Override
    public final synchronized void setUpHTTPServer(int port){
        //If there is an existing server, shut it down.
        if(httpServer != null){
            // Stopping first releases the old server before a new one binds, which matters when
            // the same port is reused.
            httpServer.stop();
        }

        try {
            httpServer = new HttpRequestServer(port);
            // The order, trade and quote listeners require authorization; the help listener does
            // not, so help pages open without a credential.
            httpServer.registerListener(new OrderRequestHttpListener(true));
            httpServer.registerListener(new TradeRequestHttpListener(true));
            httpServer.registerListener(new QuoteRequestHttpListener(true));
            httpServer.registerListener(new HelpRequestHttpListener());
            httpServer.start();

            TCUtilities.showStatusMsg("Starting Hyperlink Server on port " + port);
            log.info("(Re)Started Hyperlink Server on port {}", Integer.valueOf(port));
        } catch (IOException e) {
            log.error("Buy/Sell MDWeb (web browser) integration disabled" +
                    " since binding of TCP port "+port +" failed." +
                    " Please change the port in the File/Options/Miscellaneous/Hyperlink menu" +
                    " and remember to update MDWeb configuration accordingly.",e);
            TCUtilities.showTmpErrorStatusMsg("Failed to create local HTTP Server on port " + port, 10);
        }


    }

}
