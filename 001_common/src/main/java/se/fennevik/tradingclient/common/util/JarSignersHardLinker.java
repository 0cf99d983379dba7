package se.fennevik.tradingclient.common.util;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java Web Start workaround: Web Start caches the signed jars weakly, and once a cached JarFile is
 * collected the signer information of its classes is lost. Holding every jar of the class path here
 * keeps it. Outside Web Start there is nothing to do.
 */
public final class JarSignersHardLinker {

    private static final Logger log = LoggerFactory.getLogger(JarSignersHardLinker.class.getName());
    private static final List<JarFile> jars = new ArrayList<JarFile>();

    private JarSignersHardLinker() {
    }

    public static synchronized void go() {
        if (System.getProperty("javawebstart.version") == null) {
            log.debug("Not started by Java Web Start, no jar signers to link");
            return;
        }
        try {
            Enumeration<URL> manifests = Thread.currentThread().getContextClassLoader().getResources(JarFile.MANIFEST_NAME);
            while (manifests.hasMoreElements()) {
                URLConnection connection = manifests.nextElement().openConnection();
                if (connection instanceof JarURLConnection) {
                    jars.add(((JarURLConnection) connection).getJarFile());
                }
            }
            log.info("Holding {} jar files for their signers", jars.size());
        } catch (IOException e) {
            log.warn("Failed to link the jar signers", e);
        }
    }
}
