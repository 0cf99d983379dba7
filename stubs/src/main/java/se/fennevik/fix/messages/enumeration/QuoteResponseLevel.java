// Stand-in for the maker's library (se.fennevik.fix.messages.enumeration), written from the project's call sites.
package se.fennevik.fix.messages.enumeration;

/** FIX QuoteResponseLevel (301). */
public enum QuoteResponseLevel {
    NoAcknowledgement, AcknowledgeErroneousQuotes, AcknowledgeAllQuotes
}
