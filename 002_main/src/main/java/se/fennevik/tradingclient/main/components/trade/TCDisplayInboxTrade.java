/*
 * Shows a read-only summary of one inbox trade as a form of labels. The constructor builds and
 * lays out the labels. When the component gets an InboxNode, setNode stores it and
 * bindInterfaceToNode fills the labels through refreshInterface. The summary sentence comes from a
 * localized pattern filled with the side, instrument, counterparty and a direction word, while
 * price, volume and report time are copied as strings from node properties. Property change events
 * are ignored, so the labels change only when refreshInterface runs again.
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.nodes.trade.InboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.TCComponent;

/**
 * Component displaying the information of an inbox trade.
 *
 */
public class TCDisplayInboxTrade extends TCComponent 
{
    private static final Logger log = LoggerFactory.getLogger(TCDisplayInboxTrade.class.getName());
    
    /** Holds value of property node. */
    private InboxNode inboxNode;

    JLabel operation;
    JLabel instrument;
    JLabel volume;
    JLabel price;
    JLabel toOrFrom;
    JLabel reportTime;
    JLabel acceptText;
    
    /** Creates new TCDisplayInboxTrade */
    public TCDisplayInboxTrade() 
    {
    	initComponent();
    }
    
    @Override
    protected void bindInterfaceToNode() 
    {
    	refreshInterface();
    }
        
    @Override
    protected Logger getLog()
    {
        return log;
    }
    
    @Override
    public InboxNode getNode()
    {
    	return inboxNode;
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) 
    {
    	
    }
    
    @Override
    protected boolean isMyNodeClass(TCAbstractNode node) 
    {
        // Only InboxNode is accepted, which lets setNode cast without a further check.
        return node instanceof InboxNode;
    }

    @Override
    protected void setNode(TCAbstractNode node) 
    {
    	this.inboxNode = (InboxNode)node;	
    }
        
    /**
     * Refresh the interface by setting values for all the components
     */
    @Override
    protected void refreshInterface()
    {
    	if( getNode() != null )
    	{
    		String instrumentV = getNode().getOrderbookDisplayName();
    		String counterV = getNode().getCounterPartyString();
    		Side mySide = getNode().getMySide();
    		
            instrument.setText( instrumentV );

            String currency = getNode().getProperty( TradeID.TRADED_CURRENCY ).stringValue();
            
            TCAbstractProperty priceProp = getNode().getProperty( TradeID.PRICE );
    		// Price and currency are joined with a space, so "101.5" and "EUR" give "101.5 EUR".
    		price.setText( priceProp.stringValue() + " " + currency );
    		
    		TCAbstractProperty volProp = getNode().getProperty( TradeID.VOLUME );
    		volume.setText( volProp.stringValue() );

    		// SELL gives "sell" and "to"; every other side, null included, takes the else branch
    		// and gives "buy" and "from".
    		String buyOrSell;
    		String toOrFromS;
    		if( mySide == Side.SELL )
    		{
    			buyOrSell = "sell";
    			toOrFromS = "to";
    		}
    		else // BUY
    		{
    			buyOrSell = "buy";
    			toOrFromS = "from";
    		}
    		
    		operation.setText( "" );
    		
    		// The pattern gets four arguments in this order, so {0} is the side word, {1} the
    		// instrument, {2} the counterparty and {3} the direction word; reordering them changes
    		// the sentence.
    		String str = NbBundle.getMessage( getClass(), 
											 "TCDisplayInboxTrade.acceptText",
											 buyOrSell,  // [0]
											 instrumentV,
											 counterV,
											 toOrFromS );
    		acceptText.setText(str);
    		
    		reportTime.setText( getNode().getProperty(TradeID.TRADE_TIME).stringValue() );
    	} 
    	else
    	{
    		// Without a node, the other labels keep whatever they showed before.
    		instrument.setText( "No Node in context" );
    	}
    }
    
    /**
     * Creates the labels and lays them out in the panel.
     */
    protected void initComponent()
    {
    	operation = new JLabel();
    	instrument = new JLabel();
    	price = new JLabel();
    	volume = new JLabel();
    	acceptText = new JLabel();
    	reportTime = new JLabel();
    	
    	// Bold is derived from the default label font, so sizes follow the look and feel. The
    	// accept text is 20% larger, so a 12 pt font becomes 14.4 pt.
    	Font bold = operation.getFont().deriveFont(Font.BOLD);
    	operation.setFont( bold );
    	instrument.setFont( bold );
    	acceptText.setFont( bold.deriveFont(bold.getSize2D()*1.2f) );
    	
    	FormLayout layout = FormLayoutHelper.createRowLayout( 3 );
    	// Rows 2 and 3 form a row group, so the layout gives them equal heights.
    	int[][] group =
    		{{ 2, 3 }};
    	layout.setRowGroups(group);
    	
    	PanelBuilder pb = setupPanelBuilder( layout );

    	CellConstraints cw = new CellConstraints();
    	int col = 1;
    	int row = 1;
    	
    	// The accept sentence spans every column of the first row.
    	pb.add( acceptText, cw.xyw(1, 1, layout.getColumnCount()) );

    	row += 2;
    	
    	col = 1;
		// Each caption and value pair moves col on by 2, which puts price at columns 1 and 3 and
		// volume at columns 5 and 7 of row 3. Report time starts a new row two further down.
		pb.addLabel( NbBundle.getMessage(TCDisplayInboxTrade.class, "TCDisplayInboxTrade.priceLbl"), cw.xy( col, row ) );
		col += 2;
    	pb.add( price, cw.xy( col, row ) );
		col += 2;
		
		pb.addLabel( NbBundle.getMessage(TCDisplayInboxTrade.class, "TCDisplayInboxTrade.volumeLbl"), cw.xy( col, row ) );
		col += 2;
    	pb.add( volume, cw.xy( col, row ) );
    	
		row += 2;
    	
    	col = 1;
		pb.addLabel( NbBundle.getMessage(TCDisplayInboxTrade.class, "TCDisplayInboxTrade.reportTimeLbl"), cw.xy( col, row ) );
		col += 2;
    	pb.add( reportTime, cw.xy( col, row ) );
    }
}
