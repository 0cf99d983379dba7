/*
 * Edits one quote, either as a new quote or as a change to an existing one, with an
 * EditableQuoteNode as the bound node. A plain QuoteNode handed to setNode is not bound directly;
 * a modify-mode editable copy is made on the event thread and set as the root node. The
 * constructor binds ctrl+Enter to the "SendToServer" key, and bindInterfaceToNode fills that key
 * with the current node's send action. When a connection service is present, a private-channel
 * listener watches quotes: deleting the edited quote resets the panel, and another user's change
 * sets a flag. The next unnamed node property change makes the window blink and, when that flag is
 * set, shows a one-time dialog.
 */
package se.fennevik.tradingclient.main.components.quote;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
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
import se.fennevik.cf.fms.service.QuoteKey;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.QuoteStatus;
import se.fennevik.tradingclient.common.actions.Resetable;
import se.fennevik.tradingclient.common.editors.SendablePanel;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.TCComponent;
import se.fennevik.tradingclient.main.components.TCNewPanel;
import se.fennevik.tradingclient.main.components.util.StackedBox;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.test.SendTestQuotesPanel;

/**
 * Panel for entering new quotes and modifying existing ones.
 *
 */
public class TCEditQuotePanel extends TCNewPanel<EditableQuoteNode> implements Resetable, SendablePanel {
  /**
   * Returned by getLog so the shared panel base class logs under this class's name.
   */
  private static final Logger log = LoggerFactory
      .getLogger(TCEditQuotePanel.class.getName());

  /**
   * Written from the private-channel listener and read on the event thread; volatile makes the
   * write visible across threads, and clearing goes through the synchronized take method.
   */
  private transient volatile boolean modifiedByAnotherUser;

  public TCEditQuotePanel() {
    initComponents();
    
    // Attaches a panel for sending test quotes to the send panel.
    sendPanel.setSendTestDataPanel(new SendTestQuotesPanel());
    
    // Ctrl+Enter fires while any descendant has focus, but it only maps to the "SendToServer" key;
    // the action under that key is put in the action map by bindInterfaceToNode.
    InputMap iMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    KeyStroke stroke = KeyStroke.getKeyStroke("ctrl ENTER");
    iMap.put(stroke, "SendToServer");
    
    resetButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        reset();
      }
    });
    // If no NGMConnectionService is registered in the default lookup, no listener is added and
    // remote deletes or changes of the edited quote go unnoticed.
    NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
    if (service != null) {
      PrivateChannel privateChannel = service.getPrivateChannel();
      privateChannel.addPrivateChannelListener(new PrivateChannelListenerImpl());
    }
    
    setName(NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.name"));
  }
  
  public void resetSearchInstrumentInput() {
    basicEditPanel.resetSearchInstrumentInput();
  }
  
  @Override
  protected void bindInterfaceToNode() {
    final EditableQuoteNode en = getNode();
    
    // In modify mode the title is the modify text followed by the quote's ID; otherwise it is the
    // plain new-quote text.
    if(en.isModifyMode()) {
      modeTitleLabel.setText(
          NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.modeTitleLabel.text.modify")+en.getID());
    }
    else {
      modeTitleLabel.setText(
          NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.modeTitleLabel.text"));
    }
    
    // Each bind replaces the action under "SendToServer" with a wrapped copy of the new node's
    // send action, so ctrl+Enter always targets the node currently shown.
    Action a = en.getAction("SendToServer");
    Action removeFocusThenSend = createRemoveFocusThenExecuteAction(a);
    getActionMap().put("SendToServer", removeFocusThenSend);
  }
  
  /**
   * Both entered prices at zero disable the button whatever the caller passes. For example, buy 0
   * and sell 0 gives disabled, while buy 0 and sell 10.5 lets the enabled argument decide.
   */
  public void enableSendButton(boolean enabled) {
    double buyPrice = quoteBuySide.getInputPrice();
    double sellPrice = quoteSellSide.getInputPrice();
    
    if (buyPrice == 0 && sellPrice == 0) {
      sendPanel.getSendButton().setEnabled(false);
    } else {
      sendPanel.getSendButton().setEnabled(enabled);
    }
  }
  
  @Override
  protected Logger getLog() {
    return log;
  }

  @Override
  protected void refreshInterface() {
  }

  @Override
  protected boolean isMyNodeClass(TCAbstractNode node) {
    // Any QuoteNode is accepted here; setNode then separates editable nodes from plain ones.
    return node instanceof QuoteNode;
  }

  @Override
  protected void nodePropertyChange(PropertyChangeEvent event) {
    // Only a change event with no property name triggers blink; every named property change is
    // ignored by this panel.
    if (event.getPropertyName() == null) {
      // blinka!
      blink();
    }
  }

  @Override
  public void addNotify() {
    super.addNotify();
    
    // Once added to a container with no node bound, the panel resets so it always has a fresh
    // new-mode node to show.
    EditableQuoteNode node = getNode();
    if (node == null) {
      reset();
    }
  }
  
  /**
   * Reads the flag without clearing it, unlike takeModificationOriginatedByAnotherUser.
   */
  public boolean isModificationOriginatedByAnotherUser() {
    return modifiedByAnotherUser;
  }

  public synchronized void setModificationOriginatedByAnotherUser(
      boolean modifiedByAnotherUser) {
    this.modifiedByAnotherUser = modifiedByAnotherUser;
  }

  /**
   * The read and the clear happen under the same lock as the setter, so a flag set by the listener
   * cannot slip in between them and be lost.
   */
  private synchronized boolean takeModificationOriginatedByAnotherUser() {
    boolean modified = modifiedByAnotherUser;
    modifiedByAnotherUser = false;
    return modified;
  }

  @Override
  protected void setNode(TCAbstractNode n) {
    // An editable node is bound directly, and any pending attention request on the window is
    // cancelled.
    if (n instanceof EditableQuoteNode) {
      super.setNode(n);
      cancelBlink();
    } else if (n instanceof QuoteNode) {
      log.debug("QuoteNode detected in TCEditQuotePanel {}", n);
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          EditableQuoteNode newNode = EditableQuoteNode.createModifyInstance((QuoteNode)n);
          setRootNode(newNode);
        }
      });
    }
  }
  
  protected void bindInterfaceToNode(EditableQuoteNode editNode) {}

  public void cancelBlink() {
    TopComponent tc = getTopComponent();
    if (tc != null) {
      tc.cancelRequestAttention();
    }
  }
  
  /**
   * Walks up the parent chain to the nearest TopComponent; returns null when the panel has none,
   * and then blink and cancelBlink skip the attention request.
   */
  private TopComponent getTopComponent() {
    for (Container comp = this.getParent(); comp != null; comp = comp.getParent()) {
      if (comp instanceof TopComponent)
        return (TopComponent) comp;
    }
    return null;
  }

  /**
   * Always asks the window for attention. The dialog appears only if another user changed the
   * edited quote. The flag is cleared as it is read, so each such change shows the dialog at most
   * once.
   */
  public void blink() {
    TopComponent tc = getTopComponent();
    if (tc != null) {
      tc.requestAttention(true);
    }
    
    if (takeModificationOriginatedByAnotherUser()) {
      String  modificationInfoMessage = NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.editedQuoteModifiedByAnotherUser");
      MessageUtil.showInfoDialog(modificationInfoMessage);
    }
  }

  @Override
  public void reset() {
    // On the event thread, reset builds a new editable node, applies the configured defaults,
    // clears the instrument search input and sets the node as root. From any other thread it posts
    // the same call to the event thread instead.
    if (SwingUtilities.isEventDispatchThread()) {
      EditableQuoteNode en = EditableQuoteNode.createNewEditableInstance();
      DefaultsOptionsPanelController.setDefaults(en);
      
      basicEditPanel.resetSearchInstrumentInput();
      
      setRootNode(en);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          reset();
        }
      });
    }
  }
  
  /**
   * SINGLE_RECEIVE events get the "deleted by another user" text and every other event type the
   * plain deleted text; both include the quote key. The warning goes through
   * MessageUtil.showLater.
   */
  private void notifyEditedQuoteDeleted(EventType eventType, QuoteKey quoteID) {
    String msg;
    if(eventType == EventType.SINGLE_RECEIVE) { //- message originated by another user
      msg = NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.editedQuoteDeletedByAnotherUser", quoteID);
    } else {
      msg = NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.editedQuoteDeleted", quoteID);
    }
    String title = NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.editedQuoteDeleted.title");
    MessageUtil.showLater(msg.toString(), title, JOptionPane.WARNING_MESSAGE);
  }
  
  
  /**
   * Only quote events are handled; clear, order, trade and trade report callbacks do nothing.
   */
  private class PrivateChannelListenerImpl implements PrivateChannelListener {
    @Override
    public void modelCleared(PrivateChannel channel) {}
    
    @Override
    public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {}
    
    @Override
    public void tradeReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {}
    
    @Override
    public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {}
    
    @Override
    public void quoteReceived(PrivateChannel chanell, UpdateOp operation, PrivateQuoteWrap quote, EventType eventType) {
      EditableQuoteNode node = getNode();
      
      // With no node bound, any quote event resets the panel to a fresh new-mode node.
      if(node == null) {
        
        reset();
        
      } else if (quote != null) {
        
        // Only a panel in modify mode reacts, and only to updates whose quote key equals the
        // edited quote's key.
        if (node.isModifyMode()) { 
          QuoteKey quoteID = node.getQuoteKey();
          
          if (quoteID.equals(quote.getQuoteKey())) {
            // On delete the panel always resets. The warning is skipped only for a FILLED quote
            // arriving as SINGLE_REPLY. A filled quote in a reply resets quietly, while a delete
            // received as SINGLE_RECEIVE shows the "by another user" warning and then resets.
            if (UpdateOp.DELETE.equals(operation)) {

              if (!(quote.getStatus() == QuoteStatus.FILLED && eventType == EventType.SINGLE_REPLY)) {
                notifyEditedQuoteDeleted(eventType, quoteID);
              }
              reset();
            } else if (eventType == EventType.SINGLE_RECEIVE) {
              setModificationOriginatedByAnotherUser(true);
            }
          }
        }
      }
    }

  }

  // <editor-fold defaultstate="collapsed" desc="Generated code">//GEN-BEGIN:initComponents
  private void initComponents() {

    javax.swing.JPanel northPanel = new javax.swing.JPanel();
    javax.swing.JPanel titlePanel = new javax.swing.JPanel();
    modeTitleLabel = new javax.swing.JLabel();
    javax.swing.JSeparator modeTitleSeparator = new javax.swing.JSeparator();
    resetButton = new javax.swing.JButton();
    basicEditPanel = new TCEditQuoteBasic();
    quoteBuySide = new TCEditQuoteBuySide();
    quoteSellSide = new TCEditQuoteSellSide();
    javax.swing.JScrollPane centerPanel = new javax.swing.JScrollPane();
    // The stacked box in the scroll pane holds validation, response level and party ID inputs, so
    // they can scroll while the north section stays in place.
    StackedBox centerBox = new StackedBox();
    TCEditQuoteValidationSupport validationSupport = new TCEditQuoteValidationSupport();
    TCEditQuoteResponseLevel quoteResponseLevelComponent = new TCEditQuoteResponseLevel();
    tCEditQuotePartyID1 = new TCEditQuotePartyID();
    sendPanel = new se.fennevik.tradingclient.main.components.TCSendPanelFL();

    setBackground(TCComponent.DEFAULT_COLOR);
    setMaximumSize(new java.awt.Dimension(3000, 5000));
    setMinimumSize(new java.awt.Dimension(0, 0));
    // A zero minimum and preferred size leave the final size to the enclosing window's layout.
    setPreferredSize(new java.awt.Dimension(0, 0));
    setLayout(new java.awt.BorderLayout());

    northPanel.setBackground(TCComponent.DEFAULT_COLOR);
    northPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.darkGray));
    northPanel.setOpaque(false);
    northPanel.setLayout(new javax.swing.BoxLayout(northPanel, javax.swing.BoxLayout.Y_AXIS));

    titlePanel.setOpaque(false);
    titlePanel.setLayout(new java.awt.BorderLayout(0, 3));

    // The title uses the label's own font, made bold and 5 points larger.
    modeTitleLabel.setFont(modeTitleLabel.getFont().deriveFont(modeTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, modeTitleLabel.getFont().getSize()+5));
    modeTitleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    modeTitleLabel.setText(org.openide.util.NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.modeTitleLabel.text")); // NOI18N
    modeTitleLabel.setAlignmentX(0.5F);
    titlePanel.add(modeTitleLabel, java.awt.BorderLayout.CENTER);
    titlePanel.add(modeTitleSeparator, java.awt.BorderLayout.SOUTH);

    resetButton.setText(org.openide.util.NbBundle.getMessage(TCEditQuotePanel.class, "TCEditQuotePanel.resetButton.text")); // NOI18N
    titlePanel.add(resetButton, java.awt.BorderLayout.WEST);

    northPanel.add(titlePanel);

    basicEditPanel.setBackground(se.fennevik.tradingclient.main.components.TCComponent.DEFAULT_COLOR);
    basicEditPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 12, 0, 0));
    basicEditPanel.setOpaque(true);
    northPanel.add(basicEditPanel);
    northPanel.add(quoteBuySide);
    northPanel.add(quoteSellSide);

    // The north section stacks the title row, the basic fields and the buy and sell sides
    // vertically above the scrollable center, with the send panel at the bottom.
    add(northPanel, java.awt.BorderLayout.NORTH);

    centerPanel.setBackground(TCComponent.DEFAULT_COLOR);
    centerPanel.setBorder(null);

    centerBox.setBackground(TCComponent.DEFAULT_COLOR);
    centerBox.setOpaque(true);
    centerBox.add(validationSupport);
    centerBox.add(quoteResponseLevelComponent);
    centerBox.add(tCEditQuotePartyID1);

    centerPanel.setViewportView(centerBox);

    add(centerPanel, java.awt.BorderLayout.CENTER);

    sendPanel.setBackground(se.fennevik.tradingclient.main.components.TCComponent.DEFAULT_COLOR);
    sendPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.darkGray));
    sendPanel.setOpaque(true);
    add(sendPanel, java.awt.BorderLayout.SOUTH);
  }// </editor-fold>//GEN-END:initComponents
    
    
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private se.fennevik.tradingclient.main.components.quote.TCEditQuoteBasic basicEditPanel;
  private javax.swing.JLabel modeTitleLabel;
  private se.fennevik.tradingclient.main.components.quote.TCEditQuoteBuySide quoteBuySide;
  private se.fennevik.tradingclient.main.components.quote.TCEditQuoteSellSide quoteSellSide;
  private javax.swing.JButton resetButton;
  private se.fennevik.tradingclient.main.components.TCSendPanelFL sendPanel;
  /**
   * Package-private, unlike the other generated fields.
   */
  TCEditQuotePartyID tCEditQuotePartyID1;

  // End of variables declaration//GEN-END:variables

  
}
