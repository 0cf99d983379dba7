package se.fennevik.tradingclient.main.http.listeners;

import java.io.InputStream;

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

        reqData.resource = reqData.resource.replaceFirst(listenerId, "");
        InputStream inp = getClass().getClassLoader().getResourceAsStream(RESOURCES_HELP_DIR_FILE_PATH + reqData.resource);

        okWithHtml = new HttpServerResponse(200, "OK");
        okWithHtml.setContentType("image/jpeg");
        okWithHtml.setHttpBody(getByteArrayFromStream(inp));

        return okWithHtml;
    }
}
