/*
 * Swing form for entering a new order or modifying an existing one, bound to an EditableOrderNode
 * held by the TCNewPanel base. The constructor builds the form, maps Ctrl+Enter to the
 * "SendToServer" action name and registers a private channel listener; bindInterfaceToNode later
 * installs the node's own send action under that name and sets the title. A plain OrderNode given
 * to setNode is converted on the event dispatch thread into a modify-mode node and made the root.
 * The listener and blink() share the modifiedByAnotherUser flag: the listener sets it, and blink()
 * reads and clears it to show at most one info dialog per change.
 */
package se.fennevik.tradingclient.main.components.order;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.actions.Resetable;
import se.fennevik.tradingclient.common.editors.PriceSpinner;
import se.fennevik.tradingclient.common.editors.SendablePanel;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.TCNewPanel;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.test.SendTestOrdersPanel;

public class TCNewOrderPanel extends TCNewPanel<EditableOrderNode> implements Resetable, SendablePanel {

	private static final Logger log = LoggerFactory.getLogger(TCNewOrderPanel.class.getName());
	/**
	 * Set to true by the listener when the order being modified gets a non-delete SINGLE_RECEIVE
	 * update; read and cleared by takeModificationOriginatedByAnotherUser inside blink().
	 */
	private transient volatile boolean modifiedByAnotherUser;
    
    public TCNewOrderPanel() {
        super();
        initComponents();
        tCSendPanelFL1.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY));

        tCEditBasicFL1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY));
        // The basic editor is registered as a listener on the order-type editor's action events.
        tCEditOrderType1.addActionListener(tCEditBasicFL1);
        
        tCSendPanelFL1.setSendTestDataPanel(new SendTestOrdersPanel());
        
        // Bind Ctrl + Enter to send action.
        InputMap iMap = getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Only the key-to-name mapping is made here; the action stored under "SendToServer" is put
        // in the action map by bindInterfaceToNode.
        KeyStroke stroke = KeyStroke.getKeyStroke("ctrl ENTER");
        iMap.put(stroke, "SendToServer");
        
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});

		// private channel listener
		NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
		PrivateChannel privateChannel = service.getPrivateChannel(); 
		// The listener's callbacks read the current node and may call reset(), so deletes and
		// trades of the edited order affect this panel.
		privateChannel.addPrivateChannelListener(new PrivateChannelListenerImpl());

        setName(NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.name"));
    }
    
	@Override
    public void resetSearchInstrumentInput() {
    	tCEditBasicFL1.resetSearchInstrumentInput();
    }
    
	@Override
    protected void bindInterfaceToNode() {
		EditableOrderNode en = getNode();
		// In modify mode the title message is filled with the node's ID; otherwise the plain
		// new-order title is used.
		if (en.isModifyMode()) {
			modeTitleLabel.setText(NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.modeTitleLabel.text.modify", en.getID()));
		}
		else {
			modeTitleLabel.setText(NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.modeTitleLabel.text"));
		}

		
		// The action is looked up on the node each time a node is bound, so Ctrl+Enter runs the
		// current node's action wrapped by createRemoveFocusThenExecuteAction.
		Action a = en.getAction("SendToServer");
		Action removeFocusThenSend = createRemoveFocusThenExecuteAction(a);
		getActionMap().put("SendToServer", removeFocusThenSend);
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void refreshInterface() {}

	@Override
	protected boolean isMyNodeClass(TCAbstractNode node) {
		return node instanceof OrderNode;
	}

	@Override
	protected void nodePropertyChange(PropertyChangeEvent event) {
		// Under the java.beans convention a null property name means an unspecified set of
		// properties changed; only that case triggers blink(), and named property changes are
		// ignored here.
		if (event.getPropertyName() == null) {
			blink();
		}
	}

    /**
     * If no editable order is in the panel when it is shown, the panel is reset to a new order.
     */
    @Override
	public void addNotify() {
		super.addNotify();
		EditableOrderNode node = getNode();
		// The instanceof test already excludes null, so any existing editable node is kept and
		// only an empty panel is reset to a new order.
		if (node != null && node instanceof EditableOrderNode) {
			return;
		}
		reset();
    }
    
    public boolean isModificationOriginatedByAnotherUser() {
		return modifiedByAnotherUser;
	}

	/**
	 * Synchronized together with takeModificationOriginatedByAnotherUser, so a set cannot fall
	 * between that method's read and its clear.
	 */
	public synchronized void setModificationOriginatedByAnotherUser(boolean modifiedByAnotherUser) {
		this.modifiedByAnotherUser = modifiedByAnotherUser;
	}

	private synchronized boolean takeModificationOriginatedByAnotherUser() {
		// Reads and clears in one step; two calls in a row return true at most once.
		boolean modified = modifiedByAnotherUser;
		modifiedByAnotherUser = false;
		return modified;
	}
    
	/**
	 * An EditableOrderNode is shown directly; an OrderNode is transformed
	 * into an EditableOrderNode in modify mode, which then becomes the root node.
	 */
	@Override
	protected void setNode(TCAbstractNode node) {
		// Any node that is neither EditableOrderNode nor OrderNode falls through both branches and
		// is ignored.
		if (node instanceof EditableOrderNode) {
			super.setNode(node);
			// Showing an editable node stops any attention request started by blink().
			cancelBlink();
		}
		else if (node instanceof OrderNode) {
			log.debug("OrderNode detected in TCNewOrderPanel {}", node);
			// The conversion runs later on the event dispatch thread, so this call returns before
			// the modify node is bound; it is bound through setRootNode rather than super.setNode.
			SwingUtilities.invokeLater(new Runnable() {
	            @Override
	            public void run() {
	            	// Order modify node for this NewOrderPanel
	                EditableOrderNode newNode = EditableOrderNode.createModifyInstance((OrderNode) node);
	                TCNewOrderPanel.this.setRootNode(newNode);
	            }
	        });
		}
	}

	/**
	 * By default nothing.
	 */
	@Override
	protected void bindInterfaceToNode(EditableOrderNode editNode) {}

	/**
	 * When Modify Order Node (editable node) then need to stop blinking {@link #blink()} 
	 */
	public void cancelBlink() {
		TopComponent tc = getTopComponent();
		// Does nothing when the panel is not inside a TopComponent.
		if (tc != null) tc.cancelRequestAttention();
	}
	
	private TopComponent getTopComponent() {
		// Walks up the parent chain and returns the nearest enclosing TopComponent, or null when
		// none is found.
		Container comp = getParent();
		while (comp != null) {
			if (comp instanceof TopComponent) {
			      return (TopComponent) comp;
			}
			comp = comp.getParent();
		}
		return null;
	}
	
	/**
	 * When Modify Order Node (editable node) then need to start blinking {@link #cancelBlink()} 
	 */
	public void blink() {
		TopComponent tc = getTopComponent();

		// Asks the window system to draw attention to the enclosing window; cancelBlink undoes
		// this.
		if (tc != null) tc.requestAttention(true);

		// parameter modifiedByAnotherUser set in PrivateChannelListener, cleared as it is read, so
		// each such change shows the dialog at most once
		if (takeModificationOriginatedByAnotherUser()) {
			String modificationInfoMessage = NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.editedOrderModifiedByAnotherUser");
			MessageUtil.showInfoDialog(modificationInfoMessage);
		}
	}
	
	/**
	 * Enable and Disable Send button
	 * @param enabled if price not enabled, disable send button and enabled is ignored.
	 */
	public void enableSendButton(boolean enabled) {
    	PriceSpinner priceInput = tCEditBasicFL1.getPriceInput();
		// A disabled price input wins over the argument: for example enableSendButton(true) still
		// disables the button while the price is disabled.
		if (!priceInput.isEnabled()) {
			tCSendPanelFL1.getSendButton().setEnabled(false);
		}
		else {
			tCSendPanelFL1.getSendButton().setEnabled(enabled);
		}
	}

	@Override
	public void reset() {
        // Builds a fresh BUY order node with "-1" passed as given, fills it from the default
        // options, and clears the instrument search before the node becomes the root.
        EditableOrderNode en = EditableOrderNode.createInstance(Side.BUY, "-1");
        DefaultsOptionsPanelController.setDefaults(en);
        tCEditBasicFL1.resetSearchInstrumentInput();
        setRootNode(en);
	}


	private class PrivateChannelListenerImpl implements PrivateChannelListener {
		
		/**
		 * ID of the edited order once a trade on it has been seen; a later DELETE of that order
		 * then shows no warning, and any update for the order clears this field.
		 */
		private String tradedOrderId;
		
		@Override
		public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {
			EditableOrderNode node = getNode();
			// With no node bound, any private order update resets the panel to a new order,
			// whatever the order is.
			if (node == null) {
				reset();
			}
			else if (order != null && node.isModifyMode()) {
				String nodeOrderID = node.getOrderID();
				// Only updates for the order currently being modified are handled; other orders
				// are ignored.
				if (nodeOrderID.equals(order.getOrderId())) {
					if (UpdateOp.DELETE.equals(operation)) {
						// Worked case: a trade on order "A" sets tradedOrderId to "A"; a later
						// DELETE of "A" skips the warning, resets the panel, then clears
						// tradedOrderId below.
						if (tradedOrderId == null || !tradedOrderId.equals(nodeOrderID)) {
							notifyEditedOrderDeleted(eventType, nodeOrderID);
						}
						reset();
					}				
					else if (eventType == EventType.SINGLE_RECEIVE) {
						setModificationOriginatedByAnotherUser(true);
					}
					// Cleared after any update for the edited order, so an update between the
					// trade and the delete makes the delete warn again.
					if (nodeOrderID.equals(tradedOrderId)) {
						tradedOrderId = null;
					}
				}
			}
		}
		
		@Override
		public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {}
		@Override
		public void quoteReceived(PrivateChannel channel, UpdateOp operation, PrivateQuoteWrap quote, EventType eventType) {}
		@Override
		public void modelCleared(PrivateChannel channel) {}
		@Override
		public void tradeReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {
			// Only added or modified trades are tracked; a trade is matched against the order IDs
			// on both its buy and sell sides.
			if (operation == UpdateOp.ADD || operation == UpdateOp.MODIFY) {
				EditableOrderNode node = getNode();
				if (node != null && node.isModifyMode()) {
					String orderId = node.getOrderID();
					if (orderId.equals(trade.getSellSide().getOrderId()) || orderId.equals(trade.getBuySide().getOrderId())) {
						tradedOrderId = orderId;
					}
				}	
			}
		}
	}
	
	/**
	 * Shows a warning that the order being modified was deleted. A different
	 * message is shown when the deletion came as a single receive event.
	 * @param nodeOrderID modified order id
	 * @param eventType type of event that affected
	 */
	private void notifyEditedOrderDeleted(EventType eventType, String nodeOrderID) {
		String msg;
		// A single receive event selects the deleted-by-another-user message; every other event
		// type uses the generic deleted message. Both take the order ID.
		if (eventType == EventType.SINGLE_RECEIVE) {
			msg = NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.editedOrderDeletedByAnotherUser", nodeOrderID);
		} else {
			msg = NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.editedOrderDeleted", nodeOrderID);
		}

		String title = NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.editedOrderDeleted.title");
		// Both variants share one title and are shown with the warning message type.
		MessageUtil.showLater(msg.toString(), title, JOptionPane.WARNING_MESSAGE);
	}


    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: send panel at the south edge, title row and basic editor at the north,
        // and the stacked order editors in a scroll pane in the center.
        tCSendPanelFL1 = new se.fennevik.tradingclient.main.components.TCSendPanelFL();
        northPanel = new javax.swing.JPanel();
        tCEditBasicFL1 = new se.fennevik.tradingclient.main.components.order.TCEditBasic();
        titlePanel = new javax.swing.JPanel();
        modeTitleLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        resetButton = new javax.swing.JButton();
        centerPanel = new javax.swing.JScrollPane();
        stackedBox1 = new se.fennevik.tradingclient.main.components.util.StackedBox();
        tCEditAccountFL1 = new se.fennevik.tradingclient.main.components.order.TCEditOrderAccount();
        tCEditOrderRestriction1 = new se.fennevik.tradingclient.main.components.order.TCEditOrderRestriction();
        tcEditAuctionType = new se.fennevik.tradingclient.main.components.order.TCEditAuctionType();
        tCEditOrderAttributes1 = new se.fennevik.tradingclient.main.components.order.TCEditOrderAttributes();
        tCEditTIFFL1 = new se.fennevik.tradingclient.main.components.order.TCEditTIF();
        tCEditIcebergFL1 = new se.fennevik.tradingclient.main.components.order.TCEditIceberg();
        tCEditUMOAction1 = new se.fennevik.tradingclient.main.components.order.TCEditUMOAction();
        tCEditOrderType1 = new se.fennevik.tradingclient.main.components.order.TCEditOrderType();
        tCEditPartyID1 = new se.fennevik.tradingclient.main.components.order.TCEditPartyID();
        tCEditOrderCapacity1 = new se.fennevik.tradingclient.main.components.order.TCEditOrderCapacity();
        tCEditOrderOrigination1 = new se.fennevik.tradingclient.main.components.order.TCEditOrderOrigination();

        setBackground(se.fennevik.tradingclient.main.components.TCComponent.DEFAULT_COLOR);
        setMaximumSize(new java.awt.Dimension(3000, 5000));
        setMinimumSize(new java.awt.Dimension(0, 0));
        // A zero preferred and minimum size leaves the panel's size to its container.
        setPreferredSize(new java.awt.Dimension(0, 0));
        setLayout(new java.awt.BorderLayout());

        tCSendPanelFL1.setBackground(se.fennevik.tradingclient.main.components.TCComponent.DEFAULT_COLOR);
        tCSendPanelFL1.setOpaque(true);
        add(tCSendPanelFL1, java.awt.BorderLayout.SOUTH);

        northPanel.setBackground(se.fennevik.tradingclient.main.components.TCComponent.DEFAULT_COLOR);
        northPanel.setOpaque(false);
        northPanel.setLayout(new java.awt.BorderLayout(0, 5));

        tCEditBasicFL1.setBackground(se.fennevik.tradingclient.main.components.TCComponent.DEFAULT_COLOR);
        tCEditBasicFL1.setOpaque(true);
        northPanel.add(tCEditBasicFL1, java.awt.BorderLayout.CENTER);

        titlePanel.setOpaque(false);
        titlePanel.setLayout(new java.awt.BorderLayout(0, 3));

        // Title font is the label's own style made bold and five points larger.
        modeTitleLabel.setFont(modeTitleLabel.getFont().deriveFont(modeTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, modeTitleLabel.getFont().getSize()+5));
        modeTitleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        modeTitleLabel.setText(org.openide.util.NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.modeTitleLabel.text")); // NOI18N
        modeTitleLabel.setAlignmentX(0.5F);
        titlePanel.add(modeTitleLabel, java.awt.BorderLayout.CENTER);
        titlePanel.add(jSeparator1, java.awt.BorderLayout.SOUTH);

        resetButton.setText(org.openide.util.NbBundle.getMessage(TCNewOrderPanel.class, "TCNewOrderPanel.resetButton.text")); // NOI18N
        titlePanel.add(resetButton, java.awt.BorderLayout.WEST);

        northPanel.add(titlePanel, java.awt.BorderLayout.NORTH);

        add(northPanel, java.awt.BorderLayout.NORTH);

        centerPanel.setBackground(se.fennevik.tradingclient.main.components.TCComponent.DEFAULT_COLOR);
        centerPanel.setBorder(null);

        stackedBox1.setBackground(se.fennevik.tradingclient.main.components.TCComponent.DEFAULT_COLOR);
        stackedBox1.setOpaque(true);
        // Editors appear top to bottom in the order they are added to the stacked box.
        stackedBox1.add(tCEditAccountFL1);
        stackedBox1.add(tCEditOrderRestriction1);
        stackedBox1.add(tcEditAuctionType);
        stackedBox1.add(tCEditOrderAttributes1);
        stackedBox1.add(tCEditTIFFL1);
        tCEditIcebergFL1.setAlignmentX(0.0F);
        stackedBox1.add(tCEditIcebergFL1);
        tCEditUMOAction1.setBackground(javax.swing.UIManager.getDefaults().getColor("PropSheet.setBackground"));
        stackedBox1.add(tCEditUMOAction1);
        stackedBox1.add(tCEditOrderType1);
        stackedBox1.add(tCEditPartyID1);
        stackedBox1.add(tCEditOrderCapacity1);
        stackedBox1.add(tCEditOrderOrigination1);

        centerPanel.setViewportView(stackedBox1);

        add(centerPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JScrollPane centerPanel;
    javax.swing.JSeparator jSeparator1;
    javax.swing.JLabel modeTitleLabel;
    javax.swing.JPanel northPanel;
    javax.swing.JButton resetButton;
    se.fennevik.tradingclient.main.components.util.StackedBox stackedBox1;
    se.fennevik.tradingclient.main.components.order.TCEditOrderAccount tCEditAccountFL1;
    /**
     * Basic editor that supplies the price input read by enableSendButton and the instrument
     * search cleared by reset().
     */
    se.fennevik.tradingclient.main.components.order.TCEditBasic tCEditBasicFL1;
    se.fennevik.tradingclient.main.components.order.TCEditIceberg tCEditIcebergFL1;
    se.fennevik.tradingclient.main.components.order.TCEditOrderAttributes tCEditOrderAttributes1;
    se.fennevik.tradingclient.main.components.order.TCEditOrderCapacity tCEditOrderCapacity1;
    se.fennevik.tradingclient.main.components.order.TCEditOrderOrigination tCEditOrderOrigination1;
    se.fennevik.tradingclient.main.components.order.TCEditOrderRestriction tCEditOrderRestriction1;
    se.fennevik.tradingclient.main.components.order.TCEditAuctionType tcEditAuctionType;
    se.fennevik.tradingclient.main.components.order.TCEditOrderType tCEditOrderType1;
    se.fennevik.tradingclient.main.components.order.TCEditPartyID tCEditPartyID1;
    se.fennevik.tradingclient.main.components.order.TCEditTIF tCEditTIFFL1;
    se.fennevik.tradingclient.main.components.order.TCEditUMOAction tCEditUMOAction1;
    /**
     * Send panel whose send button enableSendButton switches on and off.
     */
    se.fennevik.tradingclient.main.components.TCSendPanelFL tCSendPanelFL1;
    javax.swing.JPanel titlePanel;
    // End of variables declaration//GEN-END:variables
}
