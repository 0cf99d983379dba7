/*
 * Lets the user pick the unmanaged-order action, None or Cancel, with two mutually exclusive radio
 * buttons bound to the node's matching actions. Both buttons are enabled only while the node has
 * an orderbook ID other than "-1", when binding and again on each orderbook change. The
 * component's tooltip is the help text for the UNMANAGED_ORDER_ACTION property.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.actions.NodeActionAdapter;

/**
 * Unmanaged order action component
 */
public class TCEditUMOAction extends TCEditOrderComponent {
    private static final Logger log = LoggerFactory.getLogger(TCEditUMOAction.class.getName());
    private JRadioButton        cancelRadio;
    private JRadioButton        noneRadio;

    public TCEditUMOAction() {
        myInitComponents();
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void bindInterfaceToNode() {
        NodeActionAdapter noneAction = new NodeActionAdapter(getNode().getAction(EditableOrderNode.UMO_NONE_ACTION));
        NodeActionAdapter cancelAction = new NodeActionAdapter(getNode().getAction(EditableOrderNode.UMO_CANCEL_ACTION));

        // After this, clicking either radio runs the node action attached to it.
        noneAction.attachToButton(noneRadio);
        cancelAction.attachToButton(cancelRadio);

        String newOrderbookID = getNode().getOrderbookID();
        changeUserInputAccessibility((newOrderbookID != null && !newOrderbookID.equals("-1")));
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
        if( OrderID.ORDERBOOK_ID.is(event) ){
            String newOrderbookID = getNode().getOrderbookID();
            changeUserInputAccessibility((newOrderbookID != null && !newOrderbookID.equals("-1")));
        }
    }

    @Override
    protected void refreshInterface() {
    }

    @Override
    public String getToolTipText() {
        // Computed on each call, so the tooltip follows the help text for the current node.
        return super.getToolTipHelp(OrderID.UNMANAGED_ORDER_ACTION);
    }

    public void changeUserInputAccessibility(boolean enable) {
        noneRadio.setEnabled(enable);
        cancelRadio.setEnabled(enable);
    }

    private void myInitComponents() {
        noneRadio = new JRadioButton();
        cancelRadio = new JRadioButton();

        ButtonGroup bg = new ButtonGroup();
        bg.add(noneRadio);
        bg.add(cancelRadio);

        setName(SheetName.UNMANAGED_ORDER_ACTION.toString());

        noneRadio.setText(NbBundle.getMessage(TCEditUMOAction.class, "TCEditUMOAction.noneRadio.text"));
        noneRadio.setHorizontalAlignment(SwingConstants.LEFT);
        noneRadio.setOpaque(false);

        cancelRadio.setText(NbBundle.getMessage(TCEditUMOAction.class, "TCEditUMOAction.cancelRadio.text"));
        cancelRadio.setOpaque(false);

        FormLayout layout = FormLayoutHelper.createRowLayout(1);
        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();

        pb.add(noneRadio, cw.xy(1, 1));
        // None takes cell (1,1); Cancel starts at column 2 and spans two columns of row 1.
        pb.add(cancelRadio, cw.xywh(2, 1, 2, 1));
    }
}
