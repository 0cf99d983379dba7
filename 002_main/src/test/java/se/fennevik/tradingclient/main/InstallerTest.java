package se.fennevik.tradingclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Module start-up: user log levels from {@code <userdir>/var/log/userLog.properties} and the
 * development log beside it.
 */
public class InstallerTest {

    @Test
    public void userLogLevelsAndDevelopmentLog() throws Exception {
        File home = new File("target/installer-home").getAbsoluteFile();
        File logDir = new File(home, "var" + File.separator + "log");
        logDir.mkdirs();
        new File(logDir, "TCDevelopment.log").delete();
        Files.write(new File(logDir, "userLog.properties").toPath(), Arrays.asList(
                "se.fennevik.cf.level=FINE", "se.fennevik.util.level=800", "se.fennevik.fix.level=LOUD"));
        String old = System.getProperty("netbeans.user");
        System.setProperty("netbeans.user", home.getPath());
        try {
            // restored() ends with the window title handler, which needs the main window: the
            // logging set-up it runs first is called on its own.
            Method setup = Installer.class.getDeclaredMethod("setupUserLogging");
            setup.setAccessible(true);
            setup.invoke(new Installer());
            // names up to ".level", levels by name or number; a bad level is skipped
            assertEquals(Level.FINE, Logger.getLogger("se.fennevik.cf").getLevel());
            assertEquals(Level.INFO, Logger.getLogger("se.fennevik.util").getLevel());
            assertNull(Logger.getLogger("se.fennevik.fix").getLevel());

            Logger.getLogger("se.fennevik.cf.scs").fine("into the development log");
            String dev = new String(Files.readAllBytes(new File(logDir, "TCDevelopment.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(dev, dev.contains("FINE") && dev.contains("se.fennevik.cf.scs - into the development log"));
        } finally {
            if (old == null) {
                System.clearProperty("netbeans.user");
            } else {
                System.setProperty("netbeans.user", old);
            }
        }
    }
}
