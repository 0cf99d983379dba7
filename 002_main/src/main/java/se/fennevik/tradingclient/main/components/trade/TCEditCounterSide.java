package se.fennevik.tradingclient.main.components.trade;

import java.beans.PropertyChangeEvent;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;

/**
 * Class used for creating a Counter Party component for a trade. Here you can do most of the settings and limitations for a trade.
 *
 */
public class TCEditCounterSide extends TCEditSide
{    
    /** Creates new TCEditCounterSide */
    public TCEditCounterSide() 
    {
    	// Counterparty side of a trade. Its editable panels depend on the match type.
    	super( false, TradeSideID.SideType.COUNTERPARTY, true, true );
    }

	
    @Override
    public void nodePropertyChange(PropertyChangeEvent event) 
    {
    	super.nodePropertyChange( event );
    	
        if( TradeID.MATCH_TYPE.is( event ) )
        {
            PrivateTrade.MatchType mt = (PrivateTrade.MatchType)getPropertyValue(TradeID.MATCH_TYPE);
            // Editable panels show only for TWO_PARTY_MANUAL. Any other match type, or null, hides
            // them.
            setShowEditablePanels( mt == PrivateTrade.MatchType.TWO_PARTY_MANUAL );
        }
    }    		
    
    @Override
    protected void refreshInterface()
    {
    	// The superclass refreshes first, and then the panel visibility is applied again from the
    	// current match type.
    	super.refreshInterface();

        PrivateTrade.MatchType mt = (PrivateTrade.MatchType)getPropertyValue(TradeID.MATCH_TYPE);
        setShowEditablePanels( mt == PrivateTrade.MatchType.TWO_PARTY_MANUAL );
    }

}
