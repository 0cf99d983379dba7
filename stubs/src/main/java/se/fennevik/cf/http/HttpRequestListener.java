// Stand-in for the maker's library (se.fennevik.cf.http), written from the project's call sites.
package se.fennevik.cf.http;

/** Handles requests to the local HTTP server. */
public interface HttpRequestListener {

    /** True if this listener handles the request. */
    boolean listensTo(HttpHeaderParser.HttpInfo request);

    /** The answer to the request; null for "nothing here" (404). */
    HttpServerResponse inform(HttpHeaderParser.HttpInfo request);
}
