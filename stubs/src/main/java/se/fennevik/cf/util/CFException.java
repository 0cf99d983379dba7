// Stand-in for the maker's library (se.fennevik.cf.util), written from the project's call sites.
package se.fennevik.cf.util;

public class CFException extends Exception {

    private static final long serialVersionUID = 1L;

    public CFException(String message, Throwable cause) {
        super(message, cause);
    }
}
