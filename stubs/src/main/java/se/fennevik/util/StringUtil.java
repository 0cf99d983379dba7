// Stand-in for the maker's library (se.fennevik.util), written from the project's call sites.
package se.fennevik.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isASCII(String s) {
        return s.chars().allMatch(c -> c < 128);
    }

    /** s without its non-ASCII characters. */
    public static String removeNonASCII(String s) {
        return s.replaceAll("[^\\x00-\\x7F]", "");
    }
}
