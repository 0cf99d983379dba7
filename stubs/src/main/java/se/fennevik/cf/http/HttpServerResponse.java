// Stand-in for the maker's library (se.fennevik.cf.http), written from the project's call sites.
package se.fennevik.cf.http;

import java.nio.charset.StandardCharsets;

/** A response of the local HTTP server: status, content type and body. */
public class HttpServerResponse {

    public static final HttpServerResponse OK_RESPONSE = plain(200, "OK");
    public static final HttpServerResponse BAD_REQUEST_RESPONSE = plain(400, "Bad Request");
    public static final HttpServerResponse UNAUTHORIZED_RESPONSE = plain(401, "Unauthorized");
    public static final HttpServerResponse NOT_IMPLEMENTED_RESPONSE = plain(501, "Not Implemented");

    private final int statusCode;
    private final String statusText;
    private String contentType;
    private byte[] body;

    /** Status and text; the text is the (JavaScript, e.g. JSONP) body unless a body is set. */
    public HttpServerResponse(int statusCode, String text) {
        this(statusCode, text, null, "application/javascript; charset=UTF-8");
    }

    /** Status, reason text and an HTML body. */
    public HttpServerResponse(int statusCode, String statusText, byte[] body) {
        this(statusCode, statusText, body, "text/html; charset=UTF-8");
    }

    private HttpServerResponse(int statusCode, String statusText, byte[] body, String contentType) {
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.body = body;
        this.contentType = contentType;
    }

    private static HttpServerResponse plain(int status, String text) {
        return new HttpServerResponse(status, text, null, "text/plain; charset=UTF-8");
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHttpBody(byte[] body) {
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContentType() {
        return contentType;
    }

    /** The body: the one set, else the text. */
    public byte[] getBody() {
        if (body != null) {
            return body;
        }
        return statusText == null ? new byte[0] : statusText.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return statusCode + " " + statusText;
    }
}
