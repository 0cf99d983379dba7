// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.List;

/** The part of the data model that decides which market segments are kept. */
public interface DataModelDelegate {

    /** Segment ids to keep; an empty list keeps all. */
    void setWhiteList(List<String> marketSegments);
}
