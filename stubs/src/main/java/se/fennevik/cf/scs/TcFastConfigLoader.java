// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks that a FAST template file can be read: an XML document whose root element is
 * "templates". (The stand-in does not speak FAST; it only validates the file.)
 */
public class TcFastConfigLoader {

    public enum ErrorType {
        NOT_FOUND, NOT_XML, NOT_FAST_TEMPLATE
    }

    private final String url;
    private ErrorType errorType;
    private String errorMessage;
    private long loadTime;

    public TcFastConfigLoader(String url) {
        this.url = url;
    }

    public void load() {
        long start = System.currentTimeMillis();
        errorType = null;
        errorMessage = null;
        InputStream in;
        try {
            URI uri = new URI(url.trim().replace('\\', '/').replace(" ", "%20"));
            URL u = uri.isAbsolute() ? uri.toURL() : new java.io.File(url.trim()).toURI().toURL();
            in = u.openStream();
        } catch (Exception e) {
            errorType = ErrorType.NOT_FOUND;
            errorMessage = "Cannot read " + url + ": " + e;
            loadTime = System.currentTimeMillis() - start;
            return;
        }
        try (InputStream is = in) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            Element root = b.parse(is).getDocumentElement();
            String name = root.getLocalName() != null ? root.getLocalName() : root.getNodeName();
            if (!"templates".equals(name) || root.getElementsByTagNameNS("*", "template").getLength() == 0) {
                errorType = ErrorType.NOT_FAST_TEMPLATE;
                errorMessage = "Root element <" + name + "> holds no FAST <template>";
            }
        } catch (Exception e) {
            errorType = ErrorType.NOT_XML;
            errorMessage = "Not a readable XML file: " + e.getMessage();
        }
        loadTime = System.currentTimeMillis() - start;
    }

    public boolean gotError() {
        return errorType != null;
    }

    public Object getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getLoadTime() {
        return loadTime;
    }
}
