/*
 * Shows the parent segment id of the node's segment, or an empty string when the lookup holds no
 * segment; the id itself may be null, which MNChildFactory treats as a top segment.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class ParentSegmentIDProperty extends LookupProperty<String> {
 
    public ParentSegmentIDProperty(PropID id, Lookup l) {
        super(id, String.class, l);
    }

    @Override
    public String getValue() {
        SegmentWrap sWrap = findSegmentWrap();
        if(sWrap != null){
            return sWrap.getParentSegmentId();
        }
        return "";
    }
}
