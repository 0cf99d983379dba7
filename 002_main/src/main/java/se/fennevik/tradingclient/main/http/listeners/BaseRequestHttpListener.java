/*
 * Acts as the base of the hyperlink listeners and as a router. inform skips favicon requests,
 * optionally checks authorization through a shared UnauthorizedRequestHttpListener, strips the
 * listener id from the path, and hands the request to the first consumer whose listensTo accepts
 * it. Subclasses either override inform and listensTo or fill consumers with children. It also
 * supplies helpers for running code on the Swing event thread and for reading a stream into bytes.
 */
package se.fennevik.tradingclient.main.http.listeners;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.poi.util.IOUtils;
import org.openide.util.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.http.HttpHeaderParser;
import se.fennevik.cf.http.HttpRequestListener;
import se.fennevik.cf.http.HttpServerResponse;

public class BaseRequestHttpListener implements HttpRequestListener {

    private final static Logger log = LoggerFactory.getLogger(BaseRequestHttpListener.class.getName());

    /** Listener used to check that requests are authorized. */
    private static final UnauthorizedRequestHttpListener unauthListener = new UnauthorizedRequestHttpListener();

    /** Path to help dir. */
    protected static final String HELP_DIR_FILE_PATH = "se.fennevik.tradingclient.main/docs";

    /** Path to help dir html. */
    protected static final String HTML_HELP_DIR_FILE_PATH = HELP_DIR_FILE_PATH + "/html";

    /** Path to help dir resources. */
    protected static final String RESOURCES_HELP_DIR_FILE_PATH = HELP_DIR_FILE_PATH + "/resources";

    /** Default version to return. */
    protected static final double DEFAULT_VERSION = 1.0;

    /** Pattern for responses from this class. */
    protected static final String DEFAULT_RESPONSE_MSG = "([{\"version\":\"%.1f\",\"code\":\"%d\",\"message\":\"%s\"}])";

    protected static final String CALLBACK_PARAM = "callback";

    /**
     * Child listeners for delegateRequest. Because it is a HashSet, duplicates are ignored and
     * iteration does not follow registration order.
     */
    protected Set<HttpRequestListener> consumers = new HashSet<HttpRequestListener>();

    protected String listenerId;

    private boolean authNeeded=false;

    public BaseRequestHttpListener(){
        super();
    }

    public BaseRequestHttpListener(String listenerID){
        super();
        this.listenerId = listenerID;
    }

    public BaseRequestHttpListener(boolean authNeeded){
        super();
        this.authNeeded = authNeeded;
    }

    public BaseRequestHttpListener(String listenerID, boolean authNeeded){
        this(listenerID);
        this.authNeeded = authNeeded;
    }


    @Override
    public HttpServerResponse inform(HttpHeaderParser.HttpInfo reqData) {
        log.debug("Acquired data: " + reqData.resource);

        if("/favicon.ico".equals(reqData.resource)){ //Browsers automatically check for this resource, ignore.
            return null;
        }

        if(authNeeded){
            //If authorization is required - check that user is authorized:
            HttpServerResponse handleRequest = unauthListener.inform(reqData);

            // Only the exact UNAUTHORIZED_RESPONSE instance stops the request; any other result
            // from the check lets processing continue.
            if(handleRequest == HttpServerResponse.UNAUTHORIZED_RESPONSE){
                return handleRequest;
            }
        }

        //Strip resource from url
        reqData.resource = reqData.resource.replaceAll("(?i)" + Pattern.quote(listenerId), "");

        // The id is removed wherever it occurs, ignoring case. For example,
        // /TradingClientHelp/resources/a.png becomes /resources/a.png, which a child listening on
        // /resources can then match.
        return delegateRequest(reqData);
    }

    public HttpServerResponse inform() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean listensTo(HttpHeaderParser.HttpInfo reqData) {
        if(reqData != null){
            // Matches by case-insensitive prefix, so /tradingclienthelp/x also reaches the help
            // listener.
            return reqData.resource.toLowerCase().startsWith(listenerId.toLowerCase());
        }else{
            return false;
        }
    }

    public boolean registerListener(HttpRequestListener listener){
        return consumers.add(listener);
    }

    public boolean unregisterListener(HttpRequestListener listener){
        return consumers.remove(listener);
    }

    /**
     * Passes the request to the first consumer that listens to it.
     * @param reqData
     * @return
     */
    private HttpServerResponse delegateRequest(HttpHeaderParser.HttpInfo reqData) {

        // If several consumers match, the one that wins depends on HashSet iteration order. If
        // none matches, the result is NOT_IMPLEMENTED_RESPONSE.
        for (HttpRequestListener httpRequestListener : consumers) {
            if(httpRequestListener.listensTo(reqData)){
                return httpRequestListener.inform(reqData);
            }
        }

        return HttpServerResponse.NOT_IMPLEMENTED_RESPONSE;
    }

    protected void invokeAndWait(Runnable r) {
        try {
            // Blocks the caller until r has run on the event thread. Interruption or an exception
            // inside r is only printed, and the caller carries on. It must not be called on the
            // event thread itself, where invokeAndWait throws an Error.
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        } catch (InvocationTargetException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    protected byte[] getByteArrayFromStream(InputStream is) {
        // The stream is closed in every case; a read failure is printed and yields null.
        try (InputStream in = is) {
            return IOUtils.toByteArray(in);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        return null;
    }

}
