// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

/** Short texts about trades in an instrument. */
public interface StrDescriptionFormatter {

    String shortDescription(PrivateTradeWrap trade);
}
