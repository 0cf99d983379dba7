package se.fennevik.tradingclient.common.nodes.order;

import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.tradingclient.common.nodes.AbstractOrderRestrictionProperty;

/**
 * This PropertyRestriction is used for node implementation were there is a
 * a  <code> PrivateOrderWrap</code> in the lookup.
 */
public class OrderRestrictionProperty extends AbstractOrderRestrictionProperty<PrivateOrderWrap> {

    /**
     * Declares the wrap class as the type of the object these restrictions belong to.
     */
    public OrderRestrictionProperty(Lookup lkl) {
        super(OrderID.RESTRICTIONS, PrivateOrderWrap.class, lkl);
    }

    @Override
    public Set<OrderRestriction> getValue() {
        // Reads from the wrap, not from the raw PrivateOrder that OrderRestrictionPropertyW writes
        // to.
        return getWrap().getRestrictions();
    }
    
}
