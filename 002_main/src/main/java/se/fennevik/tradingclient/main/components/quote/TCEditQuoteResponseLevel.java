/*
 * Offers three mutually exclusive radio buttons for the quote's response level: acknowledge all,
 * acknowledge errors only, or no acknowledgement. On each bind, every button is attached to its
 * own node action through a new NodeActionAdapter. refreshInterface and nodePropertyChange are
 * empty, so this component adds no updates of its own when the node changes.
 */
package se.fennevik.tradingclient.main.components.quote;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.actions.NodeActionAdapter;

public class TCEditQuoteResponseLevel extends TCEditQuoteComponent {
  private static final Logger log = LoggerFactory.getLogger(TCEditQuoteResponseLevel.class.getName());

  /**
   * Created in initComponents; bindInterfaceToNode expects them to exist already.
   */
  private JRadioButton levelAcknowledgeAllQuotes;
  private JRadioButton levelNoAcknowledgement;
  private JRadioButton levelAcknowledgeErroneousQuotes;
  
  public TCEditQuoteResponseLevel() {
    initComponents();
  }

  @Override
  protected void bindInterfaceToNode() {
    // Each level gets its own adapter around the node action of the same name, and each adapter is
    // attached to the matching radio button.
    NodeActionAdapter ackAllAction = new NodeActionAdapter(
        getNode().getAction(EditableQuoteNode.QUOTE_RESPONSE_LEVEL_ACK_ALL_ACTION));
    NodeActionAdapter ackErrorOnlyAction = new NodeActionAdapter(
        getNode().getAction(EditableQuoteNode.QUOTE_RESPONSE_LEVEL_ACK_ERRORONLY_ACTION));
    NodeActionAdapter ackNoAction = new NodeActionAdapter(
        getNode().getAction(EditableQuoteNode.QUOTE_RESPONSE_LEVEL_ACK_NO_ACTION));
    
    ackAllAction.attachToButton(levelAcknowledgeAllQuotes);
    ackErrorOnlyAction.attachToButton(levelAcknowledgeErroneousQuotes);
    ackNoAction.attachToButton(levelNoAcknowledgement);
  }

  @Override
  protected void refreshInterface() {
  }

  @Override
  protected void nodePropertyChange(PropertyChangeEvent event) {
  }

  @Override
  protected Logger getLog() {
    return log;
  }

  // <editor-fold defaultstate="collapsed" desc="Generated code">//GEN-BEGIN:initComponents
  private void initComponents() {
    setName(NbBundle.getMessage(TCEditQuoteResponseLevel.class, "TCEditQuoteResponseLevel.name.text")); // NOI18N
    levelAcknowledgeAllQuotes = new javax.swing.JRadioButton();
    levelAcknowledgeErroneousQuotes = new javax.swing.JRadioButton();
    levelNoAcknowledgement = new javax.swing.JRadioButton();

    levelAcknowledgeAllQuotes.setText(org.openide.util.NbBundle.getMessage(TCEditQuoteResponseLevel.class, "TCEditQuoteResponseLevel.ackAll.text")); // NOI18N

    levelAcknowledgeErroneousQuotes.setText(org.openide.util.NbBundle.getMessage(TCEditQuoteResponseLevel.class, "TCEditQuoteResponseLevel.ackErrorOnly.text")); // NOI18N

    levelNoAcknowledgement.setText(org.openide.util.NbBundle.getMessage(TCEditQuoteResponseLevel.class, "TCEditQuoteResponseLevel.ackNone.text")); // NOI18N

    levelAcknowledgeAllQuotes.setOpaque(false);
    levelAcknowledgeErroneousQuotes.setOpaque(false);
    levelNoAcknowledgement.setOpaque(false);

    // The layout is built for two rows. Acknowledge-all and errors-only share the first row, and
    // no-acknowledgement sits alone below.
    FormLayout layout = FormLayoutHelper.createRowLayout(2);
    PanelBuilder pb = setupPanelBuilder(layout);
    CellConstraints cw = new CellConstraints();
    // The group keeps at most one of the three levels selected.
    ButtonGroup bg = new ButtonGroup();
    bg.add(levelAcknowledgeAllQuotes);
    bg.add(levelAcknowledgeErroneousQuotes);
    bg.add(levelNoAcknowledgement);
    // Acknowledge-all spans three columns from column 3, errors-only two columns from column 7,
    // and no-acknowledgement three columns from column 3 in row 3.
    pb.add(levelAcknowledgeAllQuotes,    cw.xyw(3, 1, 3));
    pb.add(levelAcknowledgeErroneousQuotes, cw.xyw(7, 1, 2));
    pb.add(levelNoAcknowledgement,       cw.xyw(3, 3, 3));
  }// </editor-fold>//GEN-END:initComponents


}
