// Stand-in for the maker's library (se.fennevik.cf.util), written from the project's call sites.
package se.fennevik.cf.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class DOMUtil {

    private DOMUtil() {
    }

    /** Parses an XML text into a DOM document. */
    public static Document create(String xml) throws CFException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new CFException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    /** Every node below the document, depth first in document order. */
    public static List<Node> getAllSubnodesRecursively(Document doc) throws CFException {
        List<Node> nodes = new ArrayList<>();
        addChildren(doc, nodes);
        return nodes;
    }

    private static void addChildren(Node n, List<Node> nodes) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            nodes.add(c);
            addChildren(c, nodes);
        }
    }
}
