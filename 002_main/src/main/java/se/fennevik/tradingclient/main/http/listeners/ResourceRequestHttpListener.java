/*
 * Serves help resources such as images from RESOURCES_HELP_DIR_FILE_PATH for paths under
 * /resources, answering 404 when no file is found.
 */
package se.fennevik.tradingclient.main.http.listeners;

import java.io.InputStream;
import java.util.regex.Pattern;

import se.fennevik.cf.http.HttpHeaderParser;
import se.fennevik.cf.http.HttpServerResponse;

public class ResourceRequestHttpListener extends BaseRequestHttpListener {

    public ResourceRequestHttpListener() {
        super();
        this.listenerId = "/resources";
    }

    @Override
    public HttpServerResponse inform(HttpHeaderParser.HttpInfo reqData) {
        HttpServerResponse okWithHtml;

        // Only the first occurrence of /resources is removed, ignoring case, so
        // /resources/img/a.jpg loads RESOURCES_HELP_DIR_FILE_PATH + /img/a.jpg.
        reqData.resource = reqData.resource.replaceFirst("(?i)" + Pattern.quote(listenerId), "");
        InputStream inp = getClass().getClassLoader().getResourceAsStream(RESOURCES_HELP_DIR_FILE_PATH + reqData.resource);
        if (inp == null) {
            return new HttpServerResponse(404, "Not Found", new byte[0]);
        }

        okWithHtml = new HttpServerResponse(200, "OK");
        // Every resource found is labeled image/jpeg.
        okWithHtml.setContentType("image/jpeg");
        okWithHtml.setHttpBody(getByteArrayFromStream(inp));

        return okWithHtml;
    }
}
