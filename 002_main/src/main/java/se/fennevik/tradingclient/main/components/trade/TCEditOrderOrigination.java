/*
 * Shows the DEA order origination flag of one trade side as a single check box. The box is wired
 * to the reporter or counterparty DEA action of the bound node, depending on the side's
 * origination property. It is enabled only while the orderbook ID is present and not "-1", checked
 * on binding and on each orderbook ID change. Each refresh labels it "DEA" and clears any
 * selection.
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

public class TCEditOrderOrigination extends TCEditTradeComponent
{
    private static final Logger log = LoggerFactory.getLogger(TCEditOrderOrigination.class.getName());

    private TradeSideID.SideType sType;
    private TradeSideID propId;

    /* User interface component declaration */
    private JLabel nameLabel;
    private JCheckBox jDea; 
    
    
    public TCEditOrderOrigination(TradeSideID.SideType type)
    {
    	sType = type;
    	propId = sType.getOrderOrigination();
    	
        myInitComponents();
        
        setName( NbBundle.getMessage( getClass(), "TCEditOrderOrigination.name.text" ) );
    }
       
    @Override
    protected Logger getLog() 
    {
        return log;
    }
    
    @Override
    protected void bindInterfaceToNode()
    {
    	// A property that matches neither constant leaves the box without an action.
    	if( propId.equals( TradeSideID.ORDER_ORIGINATION_REPORTER ))
    	{
            connectAction(EditOutboxNode.OO_DEA_ACTION_REPORTER, jDea);      		
    	} 
    	else if( propId.equals( TradeSideID.ORDER_ORIGINATION_COUNTERPARTY ))
    	{
            connectAction(EditOutboxNode.OO_DEA_ACTION_COUNTERPARTY, jDea);      		
    	} 
    	
        // Dont send an action if the Orderbook ID was set to -1.
        String newOrderbookID = getNode().getOrderbookID();
        // This call must follow connectAction, because setAction copies the action's enabled state
        // and this call overrides it. A null or "-1" ID disables the box.
        changeUserInputAccessibility( (newOrderbookID != null && (!newOrderbookID.equals( "-1" ))) );
    }
    
    @Override
    protected void refreshInterface() 
    {
    	// This fixed text replaces any name the connected action set.
    	jDea.setText("DEA" );
    	
        // Deselecting through setSelected changes only the button model and performs no action, so
        // a refresh resets the display without notifying the node.
        if( jDea.isSelected() )
        {
        	jDea.setSelected( false );
        }
        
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
     * A missing action is only logged, and the box is left without one.
     */
    private void connectAction( String actionIdentifier, JCheckBox component )
    {
        Action a = getNode().getAction( actionIdentifier );
        if( a == null )
        {
            log.warn( "No action " + actionIdentifier + " found in node " + getNode() );
            return;
        }
        component.setAction( a );
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void myInitComponents() 
    {
    	nameLabel = new JLabel();
    	jDea = new JCheckBox();
    	
	    jDea.setOpaque(false);

        FormLayout layout = FormLayoutHelper.createRowLayout( 3 );
        PanelBuilder pb = setupPanelBuilder( layout );
        CellConstraints cw = new CellConstraints();

        pb.add( nameLabel, cw.xy( 1, 1 ) );
        pb.add( jDea, cw.xy( 3, 1 ) );
    }

    private void changeUserInputAccessibility( boolean value )
    {
        jDea.setEnabled( value );
    }
    
    /**
     * Select the check box matching the value.
     * 
     * @param stringValueOfEnum name of an {@link OrderOrigination} constant
     */
	private void setValue(String stringValueOfEnum )
	{
		// valueOf rejects a name that is not an OrderOrigination constant with
		// IllegalArgumentException, and constants other than DEA leave the box unchanged.
		switch( OrderOrigination.valueOf( stringValueOfEnum ))
		{
			case DEA : jDea.setSelected( true ); break;
			default : break;
		}
	}

}
