// Stand-in for the maker's library (se.fennevik.cf.util), written from the project's call sites.
package se.fennevik.cf.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IOUtil {

    private static final Logger log = LoggerFactory.getLogger(IOUtil.class);

    private IOUtil() {
    }

    /** Copies src with everything below it to dest; false (logged) on failure. */
    public static boolean copyDirectory(File src, File dest) {
        try {
            copy(src, dest);
            return true;
        } catch (IOException e) {
            log.warn("Failed to copy {} to {}", src, dest, e);
            return false;
        }
    }

    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("Cannot create " + dest);
            }
            String[] names = src.list();
            if (names == null) {
                throw new IOException("Cannot list " + src);
            }
            for (String n : names) {
                copy(new File(src, n), new File(dest, n));
            }
        } else {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Deletes dir with everything below it; true when it is gone. */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) {
                    deleteDirectory(c);
                } else {
                    c.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }
}
