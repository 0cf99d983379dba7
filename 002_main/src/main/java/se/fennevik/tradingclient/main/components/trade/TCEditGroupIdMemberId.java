/*
 * Edits or shows the trader group ID of one trade side, chosen by the SideType given to the
 * constructor. When editable, the input is a formatted text field fed by the trader group model
 * and bound to the group property; otherwise it is a plain label. refreshInterface picks the
 * caption and the source property, and a read-only component with no group ID shows the member ID
 * instead. Whether the input is enabled follows the node's orderbook ID, checked on binding and
 * whenever that ID or a side ID changes.
 */
package se.fennevik.tradingclient.main.components.trade;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.editors.EditorFactory;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.settings.TraderGroupIDModel;

/**
 * Component for the trader group ID of a trade side. When not editable and no group
 * is set, the member ID is shown instead.
 *
 */
public class TCEditGroupIdMemberId extends TCEditTradeComponent
{
    private static final Logger log = LoggerFactory.getLogger(TCEditGroupIdMemberId.class.getName());
    
    /*
     * Data variables
     */
	protected final PropID GROUP_ID;
	protected final PropID MEMBER_ID;
	
	/**
	 * Fixed at construction, this flag decides which kind of input is created and whether a side
	 * ID change may enable it.
	 */
	boolean editable;
	
    /* User interface component declaration */
    private JComponent groupIdInput;
    private JLabel groupOrMemberLabel;

	/**
	 * The property IDs and the editable flag must be set before myInitComponents runs, because
	 * createGroupIDComponent reads editable and binds GROUP_ID.
	 */
	public TCEditGroupIdMemberId(TradeSideID.SideType type, boolean editable) 
    {
 		GROUP_ID = type.getTradeGroupID();
 		MEMBER_ID = type.getParticipantID();
 		
 		this.editable = editable;
    
        myInitComponents();
        
        setName( NbBundle.getMessage( getClass(), "TCEditGroupIdMemberId.groupLbl" ) );
    }
	

    @Override
    protected Logger getLog()
    {
        return log;
    }
    
    @Override
    protected void refreshInterface()
    {
    	Object groupID = getNode().getPropertyValue(GROUP_ID);
    	// A read-only component whose node has no group ID shows the member caption and the member
    	// value. An editable one always shows the group, even when the group is empty.
    	if( groupID == null && ! editable )
    	{
            groupOrMemberLabel.setText( NbBundle.getMessage( TCEditGroupIdMemberId.class, "TCEditGroupIdMemberId.memberLbl" ) );
    		setText( groupIdInput , MEMBER_ID );
    	}
    	else
    	{
            groupOrMemberLabel.setText( NbBundle.getMessage( TCEditGroupIdMemberId.class, "TCEditGroupIdMemberId.groupLbl" ) );
    		setText( groupIdInput , GROUP_ID );
    	}	
    }
    
    
    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) 
    {
        if( GROUP_ID.is( event ) || MEMBER_ID.is( event ))
        {
        	// Only the editable variant holds a JFormattedTextField, so a read-only label skips
        	// this step and is updated by refreshInterface alone.
        	if( groupIdInput instanceof JFormattedTextField )
        	{
        		((JFormattedTextField)groupIdInput).setValue(event.getNewValue());
        		// The field follows the editable flag, and stays disabled while the node has no
        		// orderbook ID.
        		changeUserInputAccessibility( editable && getNode().getOrderbookID() != null );
        	}
            refreshInterface();
        }
        if( TradeID.ORDERBOOK_ID.is( event ) )		
        {
                String newOrderbookID = getNode().getOrderbookID();
                // Here, enabling depends only on whether the orderbook ID is present.
                changeUserInputAccessibility( (newOrderbookID != null) );
        }
    }
        
    private void changeUserInputAccessibility( boolean enable )
    {
    	groupIdInput.setEnabled( enable );
    }
    

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void myInitComponents() 
    {
        groupOrMemberLabel = new JLabel();
        groupIdInput = createGroupIDComponent();

        groupOrMemberLabel.setLabelFor(groupIdInput);
        // refreshInterface replaces this initial caption with the group or member caption whenever
        // it runs.
        groupOrMemberLabel.setText(NbBundle.getMessage(TCEditGroupIdMemberId.class, "TCEditGroupId.orderIdLabel.text")); // NOI18N

        FormLayout layout = FormLayoutHelper.createRowLayout( 1 );
        PanelBuilder pb = setupPanelBuilder( layout );
        CellConstraints cw = new CellConstraints();

        pb.add(groupOrMemberLabel, cw.xy(1, 1));
        pb.add(groupIdInput, cw.xy(3, 1));
    }

    protected JComponent createGroupIDComponent()
	{
    	JComponent input;

    	if( editable )
    	{
    		JFormattedTextField f = EditorFactory.createTraderGroupIDTextField( 
																			TraderGroupIDModel.getInstance().getModel() );
    		// COMMIT commits the typed value when focus leaves the field, so tabbing away does not
    		// lose an edit.
    		f.setFocusLostBehavior(JFormattedTextField.COMMIT);
    		input = f;
    		attachPropID(GROUP_ID, f);
    	}
    	else
    	{
    		input = new JLabel();
    	}
		
		return input;
	}


    @Override
    protected void bindInterfaceToNode()
    {
            String newOrderbookID = getNode().getOrderbookID();
            changeUserInputAccessibility( (newOrderbookID != null) );
    }
    
}
