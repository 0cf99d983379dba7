/*
 * Shows three order attribute check boxes for one trade side and wires each box to an action of
 * the bound node. The side type chooses whether the reporter set or the counterparty set of
 * actions is used. The boxes are enabled only while the node's orderbook ID is present and not
 * "-1", checked when binding and again on each orderbook ID change. refreshInterface does nothing,
 * so the boxes' text and state come from the connected actions.
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

public class TCEditOrderAttributes extends TCEditTradeComponent
{
    private static final Logger log = LoggerFactory.getLogger(TCEditOrderAttributes.class.getName());

    TradeSideID.SideType type;

    /* User interface component declaration */
    private JCheckBox liquidityProvisionActivityOrder;
    private JCheckBox riskReductionOrder;
    private JCheckBox systematicInternalizerOrder;
    
    public TCEditOrderAttributes(TradeSideID.SideType sideType)
    {
    	type = sideType;
    	
        myInitComponents();
        
        setName( NbBundle.getMessage( getClass(), "TCEditOrderAttributes.name.text" ) );
    }
    
    @Override
    protected Logger getLog() 
    {
        return log;
    }
    
    @Override
    protected void bindInterfaceToNode()
    {
        // If the side's attribute ID matches neither the reporter constant nor the counterparty
        // constant, no action is connected and the boxes stay without actions.
        if( type.getOrderAttributes().equals(TradeSideID.ORDER_ATTRIBUTES_REPORTER))
        {
            connectAction(EditOutboxNode.OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION_REPORTER, liquidityProvisionActivityOrder);
            connectAction(EditOutboxNode.OA_RISK_REDUCTION_ORDER_REPORTER, riskReductionOrder);
            connectAction(EditOutboxNode.OA_SYSTEMATIC_INTERNALIZER_ORDER_ACTION_REPORTER, systematicInternalizerOrder);
        }
        else if( type.getOrderAttributes().equals(TradeSideID.ORDER_ATTRIBUTES_COUNTERPARTY))
        {
            connectAction(EditOutboxNode.OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION_COUNTERPARTY, liquidityProvisionActivityOrder);
            connectAction(EditOutboxNode.OA_RISK_REDUCTION_ORDER_COUNTERPARTY, riskReductionOrder);
            connectAction(EditOutboxNode.OA_SYSTEMATIC_INTERNALIZER_ORDER_COUNTERPARTY, systematicInternalizerOrder);
        }
        
        // Dont send an action if the Orderbook ID was set to -1.
        String newOrderbookID = getNode().getOrderbookID();
        // This call must come after the connectAction calls, because setAction copies each
        // action's enabled state onto its box and this call has to override it. A null or "-1" ID
        // disables all three boxes, and any other value, such as "42", enables them.
        changeUserInputAccessibility( (newOrderbookID != null && (!newOrderbookID.equals( "-1" ))) );
    }
    
    @Override
    protected void refreshInterface() 
    {
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) 
    {
        if( TradeID.ORDERBOOK_ID.is( event ) )		
        {
                String newOrderbookID = getNode().getOrderbookID();
                changeUserInputAccessibility( (newOrderbookID != null && (!newOrderbookID.equals( "-1" ))) );
        }   
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void myInitComponents() 
    {
    	liquidityProvisionActivityOrder = new JCheckBox();
    	riskReductionOrder = new JCheckBox();
    	systematicInternalizerOrder = new JCheckBox();

        // Non-opaque boxes let the panel background show through.
        liquidityProvisionActivityOrder.setOpaque( false );
        riskReductionOrder.setOpaque( false );
        systematicInternalizerOrder.setOpaque( false );
        
        // Two boxes share the first row at columns 3 and 7, and the third sits alone in column 3
        // of row 3.
        FormLayout layout = FormLayoutHelper.createRowLayout( 3 );
        PanelBuilder pb = setupPanelBuilder( layout );
        CellConstraints cw = new CellConstraints();
        
        pb.add( liquidityProvisionActivityOrder, cw.xy( 3, 1 ) );
        pb.add( riskReductionOrder, cw.xy( 7, 1 ) );
        pb.add( systematicInternalizerOrder, cw.xy( 3, 3 ) );
    }
    
    /**
     * A missing action is logged and the box is left unchanged, so binding carries on for the
     * other boxes. When the action is found, setAction lets it supply the box's text and enabled
     * state.
     */
    private void connectAction( String actionIdentifier, JCheckBox box )
    {
        Action a = getNode().getAction( actionIdentifier );
        if( a == null )
        {
            log.warn( "No action " + actionIdentifier + " found in node " + getNode() );
            return;
        }
        box.setAction( a );
    }
    
    private void changeUserInputAccessibility( boolean enable )
    {
        liquidityProvisionActivityOrder.setEnabled( enable );
        riskReductionOrder.setEnabled( enable );
        systematicInternalizerOrder.setEnabled( enable );
    }
    
}
