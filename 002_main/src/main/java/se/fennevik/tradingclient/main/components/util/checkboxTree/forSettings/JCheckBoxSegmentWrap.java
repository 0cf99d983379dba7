/*
 * Value object describing a segment for the checkbox tree through its market id, segment id and
 * parent segment id. Equality and hashing use all three fields, while toString shows only market
 * and segment.
 */
package se.fennevik.tradingclient.main.components.util.checkboxTree.forSettings;

import java.util.Objects;

public class JCheckBoxSegmentWrap {
    
    private String marketId;
    private String segmentId;
    /**
     * JCheckBoxTreeUtils treats a null parent as a top-level segment and hangs it directly under
     * its market node.
     */
    private String parentSegmentId;
    
    public JCheckBoxSegmentWrap(String marketID, String segmentID, String parentSegmentId){
        this.marketId = marketID;
        this.segmentId = segmentID;
        this.parentSegmentId = parentSegmentId;
    }
    
    public JCheckBoxSegmentWrap(final String marketId, final String segmentId, final String parentSegmentId, final boolean root){
        this.marketId = marketId;
        this.segmentId = segmentId;
        this.parentSegmentId = parentSegmentId;
    }
    
    public String getMarketId(){
        return marketId;
    }
    
    public String getSegmentId(){
        return segmentId;
    }

    public String getParentSegmentId() {
        return parentSegmentId;
    }

    /**
     * Hashes the same three fields that equals compares, so equal wraps get equal hashes; a null
     * field adds 0 through Objects.hashCode.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.marketId);
        hash = 67 * hash + Objects.hashCode(this.segmentId);
        hash = 67 * hash + Objects.hashCode(this.parentSegmentId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JCheckBoxSegmentWrap other = (JCheckBoxSegmentWrap) obj;
        if (!Objects.equals(this.marketId, other.marketId)) {
            return false;
        }
        if (!Objects.equals(this.segmentId, other.segmentId)) {
            return false;
        }
        if (!Objects.equals(this.parentSegmentId, other.parentSegmentId)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString(){
        // The parent is left out, so two wraps that differ only in their parent both print as, for
        // example, "M1:S1" while still being unequal.
        return marketId+":"+segmentId;
    }
    

}
