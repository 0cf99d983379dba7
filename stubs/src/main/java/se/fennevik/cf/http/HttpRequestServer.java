// Stand-in for the maker's library (se.fennevik.cf.http), written from the project's call sites.
package se.fennevik.cf.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small HTTP server on a loopback port: each request goes to the first registered listener that
 * listens to it; with none, the answer is 501.
 */
public class HttpRequestServer {

    private static final Logger log = LoggerFactory.getLogger(HttpRequestServer.class);
    private final List<HttpRequestListener> listeners = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;

    /** Binds the port; IOException when it cannot be bound. */
    public HttpRequestServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "HttpRequestServer-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void registerListener(HttpRequestListener listener) {
        listeners.add(listener);
    }

    public void start() {
        server.start();
        log.info("HTTP server listening on port {}", port);
    }

    /** Stops serving and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        log.info("HTTP server on port {} stopped", port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            HttpHeaderParser.HttpInfo info = HttpHeaderParser.parse(ex.getRequestURI());
            log.debug("HTTP request {}", info);
            HttpServerResponse response = HttpServerResponse.NOT_IMPLEMENTED_RESPONSE;
            for (HttpRequestListener l : listeners) {
                if (l.listensTo(info)) {
                    response = l.inform(info);
                    break;
                }
            }
            if (response == null) {
                send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
            } else {
                send(ex, response.getStatusCode(), response.getContentType(), response.getBody());
            }
        } catch (RuntimeException e) {
            log.warn("HTTP request {} failed", ex.getRequestURI(), e);
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
