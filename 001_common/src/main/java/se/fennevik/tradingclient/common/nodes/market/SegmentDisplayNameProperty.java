/*
 * Shows the description of the segment found through the node's lookup, or an empty string when
 * the lookup holds no segment.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class SegmentDisplayNameProperty extends LookupProperty<String> {
 
    public SegmentDisplayNameProperty(PropID id, Lookup l) {
        super(id, String.class, l);
    }

    @Override
    public String getValue() {
        SegmentWrap sWrap = findSegmentWrap();
        if(sWrap != null){
            return sWrap.getDescription();
        }
        return "";
    }
}
