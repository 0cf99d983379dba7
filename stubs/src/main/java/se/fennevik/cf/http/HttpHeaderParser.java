// Stand-in for the maker's library (se.fennevik.cf.http), written from the project's call sites.
package se.fennevik.cf.http;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Parses a request target into resource path and query parameters. */
public final class HttpHeaderParser {

    private HttpHeaderParser() {
    }

    /** A parsed request: path (decoded, no query) and decoded query parameters. */
    public static class HttpInfo {

        public String resource;
        public Map<String, String> params;

        public HttpInfo(String resource, Map<String, String> params) {
            this.resource = resource;
            this.params = params;
        }

        @Override
        public String toString() {
            return resource + " " + params;
        }
    }

    /** The request target of uri; a parameter without '=' gets "", a repeated one keeps its last value. */
    public static HttpInfo parse(URI uri) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(decode(name), decode(value));
                }
            }
        }
        return new HttpInfo(uri.getPath() == null ? "" : uri.getPath(), params);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
