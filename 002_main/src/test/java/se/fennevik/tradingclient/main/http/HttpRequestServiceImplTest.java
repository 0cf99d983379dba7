/*
 * Starts the hyperlink server on a free port written to the HTTP server preference, then sends
 * real GETs over loopback and checks status, content type, body and the status-bar text. The
 * ticket tests skip the socket: they parse the link with HttpHeaderParser and run the same node
 * conversion and defaults that the listeners use. The server and port are static and shared by
 * every test. The port-move test therefore ends with the server back on the original port.
 */
package se.fennevik.tradingclient.main.http;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.awt.StatusDisplayer;

import se.fennevik.cf.http.HttpHeaderParser;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.http.listeners.OrderRequestHttpListener;
import se.fennevik.tradingclient.main.http.listeners.QuoteRequestHttpListener;
import se.fennevik.tradingclient.main.http.listeners.TradeRequestHttpListener;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/** The hyperlink server as a browser reaches it: real HTTP requests to the registered listeners. */
public class HttpRequestServiceImplTest {

    /**
     * Created once in startServer and shared by all tests.
     */
    private static HttpRequestServiceImpl service;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        ExchangeFixture.loggedIn();
        // The port is stored in the preference before the service is constructed, so the new
        // service binds it.
        port = freePort();
        SettingsUtil.getHTTPServerPref().putInt(HttpRequestService.HTTP_SERVER_PORT, port);
        service = new HttpRequestServiceImpl();
        SwingUtilities.invokeAndWait(() -> { }); // the help listener collects the windows' help ids on the EDT
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the operating system pick an unused port. The socket closes on
        // return, leaving the port free for the server.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Status, content type and body of a GET. */
    private static String[] get(int p, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + p + path).openConnection();
        int status = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For a status of 400 or more, HttpURLConnection throws from getInputStream, so the error
        // stream is read instead. It may be null when there is no body, which is why the null
        // check follows.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) {
                in.transferTo(out);
            }
        }
        // ISO-8859-1 maps every byte to one char, so binary bodies survive intact; the image check
        // relies on this to see 0xFF at index 0.
        return new String[]{String.valueOf(status), c.getContentType(), out.toString(StandardCharsets.ISO_8859_1)};
    }

    /** The request as the server hands it to the listeners: decoded resource and parameters. */
    private static HttpHeaderParser.HttpInfo request(String target) throws Exception {
        // Gives the resource and decoded parameters without going through a socket.
        return HttpHeaderParser.parse(new URI(target));
    }

    @Test
    public void serverMovesToTheGivenPortAndSurvivesABusyOne() throws Exception {
        int other = freePort();
        // Moving the server releases the old port, so a request there must fail with
        // ConnectException. An unknown path on the new port answers 501.
        service.setUpHTTPServer(other);
        assertEquals("501", get(other, "/nothing")[0]);
        try {
            get(port, "/nothing");
            fail("the old port is still served");
        } catch (ConnectException expected) {
        }
        // While another socket holds the port, setup fails without throwing and reports the
        // failure on the status line.
        try (ServerSocket busy = new ServerSocket(port)) {
            service.setUpHTTPServer(port);
            assertEquals("Failed to create local HTTP Server on port " + port, StatusDisplayer.getDefault().getStatusText());
        }
        // Once the busy socket is closed, rebinding the original port restores the server the
        // other tests use.
        service.setUpHTTPServer(port);
        assertEquals("501", get(port, "/nothing")[0]);
    }

    // The ticket windows cannot be built headless (their panels create a custom cursor), so the
    // ticket tests stop at the node each listener fills and hands to its window.

    @Test
    public void orderTicketIsFilledFromTheLinkAndTheDefaults() throws Exception {
        // The stored account is what setDefaults copies into the new order.
        SettingsUtil.getOrderPref().put(OrderID.ACCOUNT.name(), "HTTPACC");
        // Lower-case "sell" is accepted as Side.SELL. The price 10.5 is held scaled by 1000,
        // giving 10500.
        HttpHeaderParser.HttpInfo r = request("/orderpanel?securityId=ACME&side=sell&price=10.5&volume=200&callback=cb");
        assertTrue(new OrderRequestHttpListener(true).listensTo(r));
        EditableOrderNode n = TCUtilities.httpRequestToOrderNode(r.params);
        DefaultsOptionsPanelController.setDefaults(n);
        assertEquals("ACME", n.getOrderbookID());
        assertEquals(Side.SELL, n.getSide());
        assertEquals(Integer.valueOf(10500), n.getPrice());
        assertEquals(Long.valueOf(200), n.getVolume());
        assertEquals("HTTPACC", n.getPropertyValue(OrderID.ACCOUNT, String.class));
        assertTrue(n.isFilledByHttpRequest());
    }

    @Test
    public void quoteTicketTakesOneLotWhereAVolumeIsMissing() throws Exception {
        SettingsUtil.getQuotePref().put(QuoteID.ACCOUNT.name(), "QACC");
        // No buyVolume is given. After the defaults are applied the buy volume is 10, while the
        // given sellVolume of 30 is kept. Prices scale the same way: 10 becomes 10000 and 10.2
        // becomes 10200.
        HttpHeaderParser.HttpInfo r = request("/QuotePanel?securityId=BOLT&buyPrice=10&sellPrice=10.2&sellVolume=30&callback=cb");
        assertTrue(new QuoteRequestHttpListener(true).listensTo(r));
        EditableQuoteNode n = TCUtilities.httpRequestToQuoteNode(r.params);
        DefaultsOptionsPanelController.setDefaults(n);
        assertEquals(Integer.valueOf(10000), n.getBuyPrice());
        assertEquals(Integer.valueOf(10200), n.getSellPrice());
        assertEquals(Long.valueOf(10), n.getTotalBuyVolume());
        assertEquals(Long.valueOf(30), n.getTotalSellVolume());
        assertEquals("QACC", n.getPropertyValue(QuoteID.ACCOUNT, String.class));
    }

    @Test
    public void tradeReportTicketHasMySideAndTheReporterAccount() throws Exception {
        SettingsUtil.getTradePref().put(TradeSideID.ACCOUNT_REPORTER.name(), "TRACC");
        // The link's side is the reporter's own, so the node's counter side is the opposite: SELL
        // gives BUY.
        HttpHeaderParser.HttpInfo r = request("/TradePanel?securityId=NORD&side=SELL&price=10&volume=50&callback=cb");
        assertTrue(new TradeRequestHttpListener(true).listensTo(r));
        EditOutboxNode n = TCUtilities.httpRequestToTradeNode(r.params);
        DefaultsOptionsPanelController.setDefaults(n);
        assertEquals(Side.BUY, n.getPropertyValue(TradeID.COUNTER_SIDE, Side.class));
        assertEquals(Integer.valueOf(10000), n.getPropertyValue(TradeID.PRICE, Integer.class));
        assertEquals(Long.valueOf(50), n.getPropertyValue(TradeID.VOLUME, Long.class));
        assertEquals("TRACC", n.getPropertyValue(TradeSideID.ACCOUNT_REPORTER, String.class));
    }

    @Test
    public void helpPagesAndImagesAreServed() throws Exception {
        String[] guide = get(port, "/TradingClientHelp/");
        assertEquals("200", guide[0]);
        assertTrue(guide[1].startsWith("text/html"));
        // The guide refers to its images relatively, so the next request resolves them under the
        // help prefix.
        assertTrue(guide[2].contains("<img src=\"resources/toolbar.jpg\""));
        String[] image = get(port, "/TradingClientHelp/resources/toolbar.jpg");
        assertEquals("image/jpeg", image[1]);
        // A JPEG starts with the byte 0xFF.
        assertEquals(0xFF, image[2].charAt(0));
        // A window's class name after the help prefix selects that window's help page. A NetBeans
        // core class gets an HTML page as well, while an unknown name answers 501.
        assertTrue(get(port, "/TradingClientHelp/OrderListTopComponent")[2].contains("<h1>Orders</h1>"));
        assertTrue(get(port, "/TradingClientHelp/org.netbeans.core.windows.view.ui.NbSheet")[2].contains("<html>"));
        assertEquals("501", get(port, "/TradingClientHelp/NoSuchWindow")[0]);
        // The lower-case prefix is served too, so the help prefix matches regardless of case.
        assertEquals("200", get(port, "/tradingclienthelp/")[0]);
    }

    @Test
    public void badLinksAreRefusedWithTheReason() throws Exception {
        // Each case pairs a bad link with the reason expected after the fixed prefix on the status
        // line.
        String[][] cases = {
            {"/OrderPanel?securityId=ACME&side=hold&callback=cb", "HOLD is not a valid side value. Must be BUY or SELL"},
            {"/OrderPanel?side=buy&callback=cb", "No securityId argument found in HTTP request"},
            {"/OrderPanel?securityId=ACME&side=buy&volume=x&callback=cb", "x is not a valid volume number"},
            {"/OrderPanel?securityId=ACME&side=buy&price=abc&callback=cb", "abc is not a valid price"},
            {"/QuotePanel?securityId=BOLT&buyPrice=ten&callback=cb", "ten is not a valid price"},
            {"/QuotePanel?securityId=BOLT&sellVolume=1.5&callback=cb", "1.5 is not a valid volume number"},
            {"/TradePanel?securityId=NORD&price=10&callback=cb", "No side argument found in HTTP request"}};
        for (String[] c : cases) {
            String[] r = get(port, c[0]);
            // The link is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], "400", r[0]);
            assertEquals(c[0], "Received bad HyperlinkRequest: " + c[1], StatusDisplayer.getDefault().getStatusText());
        }
    }
}
