/*
 * Serves help pages as HTML from the class path. listensTo accepts only exact ids found in
 * supportedIds. inform maps the stripped resource to a file under HTML_HELP_DIR_FILE_PATH and
 * reads it whole. It removes the internal nbdocs prefix from links, then returns status 200, or
 * 404 when no file exists.
 */
package se.fennevik.tradingclient.main.http.listeners;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.poi.util.IOUtils;
import org.openide.util.Lookup;

import se.fennevik.cf.http.HttpHeaderParser;
import se.fennevik.cf.http.HttpServerResponse;
import se.fennevik.tradingclient.main.docs.ContextBasedComponent;

public class HtmlHelpRequestHttpListener extends BaseRequestHttpListener {

    private static final String HTML_FULL_HELP_FILEPATH = HTML_HELP_DIR_FILE_PATH+"/Elasticia_TradingClient_UG_v5.htm";
    private static final String HTML_HELP_PATH_TEMPLATE = "%s%s.html";
    protected static final String DEFAULT_RESOURCE_PREFIX =  "nbdocs://se.fennevik.tradingclient.main/"+ HELP_DIR_FILE_PATH+"/";
    /**
     * Synchronized because ids are added on the event thread while request threads read them in
     * listensTo.
     */
    private Set<String> supportedIds= Collections.synchronizedSet(new HashSet<String>());

    public HtmlHelpRequestHttpListener() {
        super();
        addSupportedIds();
    }

    private void addSupportedIds() {
        supportedIds.add("");
        supportedIds.add("/");
        supportedIds.add("/org.netbeans.core.io.ui.IOWindow");
        supportedIds.add("/org.netbeans.core.windows.view.ui.NbSheet");

        //Add help ids of all registered context based components
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                for (ContextBasedComponent comp : Lookup.getDefault().lookupAll(ContextBasedComponent.class)) {
                    supportedIds.add("/" + comp.getHelpCtx().getHelpID());
                }
            }
        });

    }

    @Override
    public HttpServerResponse inform(HttpHeaderParser.HttpInfo reqData) {
        HttpServerResponse okWithHtml;
        // Default case: resource /foo loads HTML_HELP_DIR_FILE_PATH + /foo.html. The branches
        // below close this stream and open another.
        InputStream inp = getClass().getClassLoader().getResourceAsStream(String.format(HTML_HELP_PATH_TEMPLATE, HTML_HELP_DIR_FILE_PATH, reqData.resource));

        if(reqData.resource.equals("") || reqData.resource.equals("/")){
            IOUtils.closeQuietly(inp);
            inp = getClass().getClassLoader().getResourceAsStream(HTML_FULL_HELP_FILEPATH);
        }
        if(reqData.resource.startsWith("/org.netbeans.core")){
            String[] split = reqData.resource.split("\\.");
            IOUtils.closeQuietly(inp);
            // For /org.netbeans.core.windows.view.ui.NbSheet, only the text after the last dot is
            // kept, which gives /NbSheet.html.
            inp = getClass().getClassLoader().getResourceAsStream(String.format(HTML_HELP_PATH_TEMPLATE, HTML_HELP_DIR_FILE_PATH, "/" + split[split.length - 1]));
        }

        if(inp == null){
            return new HttpServerResponse(404, "Not Found", new byte[0]);
        }

        inp = swapInternalResourcePrefixes(inp);

        okWithHtml = new HttpServerResponse(200,
                                            "OK",
                                            getByteArrayFromStream(inp));
        return okWithHtml;
    }

    private InputStream swapInternalResourcePrefixes(InputStream is) {
        // The \A delimiter returns the whole stream as one token, or empty text when there is
        // none. Closing the scanner closes the stream, and both decoding and getBytes use the
        // platform default charset.
        Scanner s = new Scanner(is).useDelimiter("\\A");

        String resource = s.hasNext() ? s.next() : "";
        s.close();

        // The prefix is applied as a regular expression, so its dots match any character. Removing
        // it leaves link paths relative to the help directory.
        resource = resource.replaceAll(DEFAULT_RESOURCE_PREFIX, "");

        return new ByteArrayInputStream(resource.getBytes());
    }


    @Override
    public boolean listensTo(HttpHeaderParser.HttpInfo reqData) {
        if(reqData != null){
            return supportedIds.contains(reqData.resource);
        }else{
            return false;
        }
    }

    public void setSupportedIds(Set<String> supported){
        this.supportedIds = supported;
    }

    public Set<String> getSupportedIds() {
        return this.supportedIds;
    }
}
