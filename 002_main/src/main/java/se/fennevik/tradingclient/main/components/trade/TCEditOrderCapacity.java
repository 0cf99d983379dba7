/*
 * Offers the order capacity of one trade side as three mutually exclusive radio buttons, each
 * wired to a node action for the reporter or the counterparty side. Binding connects the actions,
 * preselects matched principal trading and enables the buttons only while the orderbook ID is
 * present and not "-1". refreshInterface replaces the button texts with the FIX values of the
 * three OrderCapacity constants. Every node property change runs it again, after first re-checking
 * the orderbook ID when that property is the one that changed.
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

public class TCEditOrderCapacity extends TCEditTradeComponent
{
    private static final Logger log = LoggerFactory.getLogger(TCEditOrderCapacity.class.getName());

    private TradeSideID.SideType sType;
    /**
     * The side's order capacity property is compared with the reporter and counterparty constants
     * to pick which actions to connect.
     */
    private TradeSideID propId;

    /* User interface component declaration */
    private JLabel nameLabel;
    private JRadioButton jDeal; 
    private JRadioButton jMatched;
    private JRadioButton jAny;
    private ButtonGroup  group;
    
    
    public TCEditOrderCapacity(TradeSideID.SideType type)
    {
    	sType = type;
    	propId = type.getOrderCapacity();
    	
        myInitComponents();
        
        setName( NbBundle.getMessage( getClass(), "TCEditOrderCapacity.name.text" ) );
    }
       
    @Override
    protected Logger getLog() 
    {
        return log;
    }
    
    @Override
    protected void bindInterfaceToNode()
    {
    	// An ID that matches neither constant leaves the buttons without actions.
    	if( propId.equals( TradeSideID.ORDER_CAPACITY_REPORTER ) )
    	{
            connectAction(EditOutboxNode.OC_DEALING_ON_OWN_ACCOUNT_ACTION_REPORTER, jDeal);
            connectAction(EditOutboxNode.OC_MATCHED_PRINCIPAL_TRADING_ACTION_REPORTER, jMatched);    		
            connectAction(EditOutboxNode.OC_OTHER_ACTION_REPORTER, jAny);    		
    	}
    	else if( propId.equals( TradeSideID.ORDER_CAPACITY_COUNTERPARTY ) )
    	{
            connectAction(EditOutboxNode.OC_DEALING_ON_OWN_ACCOUNT_ACTION_COUNTERPARTY, jDeal);
            connectAction(EditOutboxNode.OC_MATCHED_PRINCIPAL_TRADING_ACTION_COUNTERPARTY, jMatched);    		
            connectAction(EditOutboxNode.OC_OTHER_ACTION_COUNTERPARTY, jAny);    		
    	}
    	
    	// The default goes through name() and back through valueOf in setValue. Selecting through
    	// the button model fires no ActionEvent, so the matched principal action is not performed
    	// here.
    	setValue( OrderCapacity.MATCHED_PRINCIPAL_TRADING.name() );
    	
        // Dont send an action if the Orderbook ID was set to -1.
        String newOrderbookID = getNode().getOrderbookID();
        // setAction copies each action's enabled state onto its button, so this call must come
        // after the connections to have the final say.
        changeUserInputAccessibility( (newOrderbookID != null && (!newOrderbookID.equals( "-1" ))) );
    }
    
    @Override
    protected void refreshInterface() 
    {
        // These texts overwrite any name the connected actions set, so the buttons show the FIX
        // codes.
        jDeal.setText( OrderCapacity.DEALING_ON_OWN_ACCOUNT.getFixValue().toString() );
        jMatched.setText( OrderCapacity.MATCHED_PRINCIPAL_TRADING.getFixValue().toString() );
        jAny.setText( OrderCapacity.OTHER.getFixValue().toString() );
    }

    @Override
    protected void nodePropertyChange( PropertyChangeEvent event )
    {
        if( TradeID.ORDERBOOK_ID.is( event ) )
        {
                String newOrderbookID = getNode().getOrderbookID();
                changeUserInputAccessibility( (newOrderbookID != null && (!newOrderbookID.equals( "-1" ))) );
        }
        refreshInterface();
    }
    

    private void connectAction( String actionIdentifier, JRadioButton component )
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
    	jMatched = new JRadioButton();
    	jDeal = new JRadioButton();
    	jAny = new JRadioButton();
    	
        jMatched.setOpaque(false);
        jDeal.setOpaque(false);
        jAny.setOpaque(false);

        // The group keeps at most one of the three buttons selected at a time.
        group = new ButtonGroup();
       	group.add(jAny);
       	group.add(jMatched);
       	group.add(jDeal);

        FormLayout layout = FormLayoutHelper.createRowLayout( 3 );
        PanelBuilder pb = setupPanelBuilder( layout );
        CellConstraints cw = new CellConstraints();

        pb.add( nameLabel, cw.xy( 1, 1 ) );
        // Deal and matched share row 1 at columns 3 and 7, and other sits below deal in row 3.
        pb.add( jDeal, cw.xy( 3, 1 ) );
        pb.add( jMatched, cw.xy( 7, 1 ) );
        pb.add( jAny, cw.xy( 3, 3 )  );
    }

    private void changeUserInputAccessibility( boolean value )
    {
        jMatched.setEnabled( value );
        jDeal.setEnabled( value );
        jAny.setEnabled( value );
    }
    
    /**
     * Set the current radio button specified using the value.
     * 
     * @param stringValueOfEnum name of an {@link OrderCapacity} constant
     */
	private void setValue(String stringValueOfEnum )
	{
		// valueOf throws IllegalArgumentException for a name that is not an OrderCapacity
		// constant, and constants without a case fall to default and change nothing.
		switch( OrderCapacity.valueOf( stringValueOfEnum ))
		{
			case DEALING_ON_OWN_ACCOUNT : jDeal.setSelected( true ); break;
			case MATCHED_PRINCIPAL_TRADING : jMatched.setSelected( true ); break;
			case OTHER : jAny.setSelected( true ); break;
			default : break;
		}
	}

}
