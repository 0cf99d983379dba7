/*
 * A price spinner bound to a node's price property, with the text field using this spinner's own
 * PriceFormatterFactory. setNode attaches the spinner to a PriceNode: it listens to the node for
 * price and instrument changes, sets the number of decimals from the instrument, and uses the
 * node's price model as the spinner model. On every document change, a listener parses the typed
 * text, scales it to integer thousandths, and asks the node to round it to a valid tick. The field
 * is coloured valid or invalid from that result. The same result enables or disables the node's
 * send action, and the send button of the active window when that window contains this field.
 * Validation reads the node set by setNode.
 */
package se.fennevik.tradingclient.common.editors;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.Action;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.awt.StatusDisplayer;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.PriceNode;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.SpinnerModelProvider;
import se.fennevik.tradingclient.common.nodes.SpinnerNumberModelProvider;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.actions.SendActionDelegate;

/**
 * An extended {@link JSpinner} component especially designed for adding and editing prices in
 * Postrading gui modules. The {@code PriceSpinner} uses a spinner number model
 * designed for this kind of input. It also contains a {@link PriceFormatterFactory}.
 * 
 * <p>
 * Each {@code PriceSpinner} instance is connected to a {@code PriceNode} holding a
 * {@code propID} variable representing the price property of that node. A change to this property
 * by the peripheral market updates the spinner model in this class automatically.
 * </p>
 */
public class PriceSpinner extends JSpinner {
  /**
   * These colours are shared with BasicVerifier, so invalid fields look the same throughout the
   * editors.
   */
  protected static final Color INVALID_COLOR = BasicVerifier.INVALID_COLOR;
  protected static final Color VALID_COLOR = BasicVerifier.VALID_COLOR;

  // Logger
  private static final Logger log = LoggerFactory.getLogger(PriceSpinner.class.getName());

  // The node containing the propID representing the price of the property.
  private PriceNode priceNode;

  /**
   * Each spinner has its own factory instance, so updateFraction for this spinner's instrument
   * changes only this field's formatters.
   */
  private final PriceFormatterFactory formatFactory = new PriceFormatterFactory();

  private final PropID PRICE;
  private final PropID INSTRUMENT_ID;

  private final PropertyChangeListener listener = new MyPropertyListener();

  /**
   * This flag is true only while setNodeByHttpRequest runs. It forces validation to run in cases
   * where validation would otherwise be skipped.
   */
  private boolean wasPutByHttpRequest = false;

  public PriceSpinner(PropID priceID, PropID instrumentID) {
    this.PRICE = priceID;
    this.INSTRUMENT_ID = instrumentID;
    installSpinner();
  }

  final void installSpinner() {
    NumberEditor editor = new JSpinner.NumberEditor(this);

    final JFormattedTextField textField = editor.getTextField();
    EditorFactory.setupSelectAll(textField);
    // The price factory replaces the number editor's own formatter factory, so the text shows
    // decimal prices while the model holds thousandths.
    textField.setFormatterFactory(formatFactory);

    setEditor(editor);

    // The listener is attached to the document of the installed editor's text field, so each
    // insert, removal or attribute change triggers validation.
    textField.getDocument().addDocumentListener(new MyDocumentListener());

  }

  private class MyDocumentListener implements DocumentListener {

    /**
     * This starts false. valid() and invalid() act only when the state changes, so an invalid
     * state is shown only after a valid one has been reached.
     */
    private boolean valid; // Has the value been parseable
    private StatusDisplayer.Message lastError;

    @Override
    public void changedUpdate(DocumentEvent de) {
      validateTextField(de);
    }

    @Override
    public void insertUpdate(DocumentEvent de) {
      validateTextField(de);
    }

    @Override
    public void removeUpdate(final DocumentEvent de) {
      // Validation of removals is queued with invokeLater, so it reads the field text after the
      // current event has finished.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          validateTextField(de);
        }
      });

    }

    private void validateTextField(DocumentEvent de) {
      String txt = null;
      try {
        // Test if a valid number is in the input field
        if ((!(((DefaultEditor) getEditor()).getTextField().getFormatter() instanceof EditPriceFormatter))
                && valid
                && !wasPutByHttpRequest) {
          return;
        }
        txt = ((DefaultEditor) getEditor()).getTextField().getText();
        log.debug("Validating text:  {}", txt);

        // Grouping commas are stripped first, so "1,234.5" parses as 1234.5. Any other non-numeric
        // text throws NumberFormatException, which is handled below.
        BigDecimal big = convertTextToBigDecimal(txt);

        if (big.signum() == -1) {
          invalid("< 0", 1000);
          return;
        }
        // This uses the same scaling as PriceFormatter, but ROUND_FLOOR cuts off extra digits
        // instead of failing. For example, "12.3456" gives 12345.
        big = big.scaleByPowerOfTen(3);
        big = big.stripTrailingZeros();
        big = big.setScale(0, BigDecimal.ROUND_FLOOR);
        if (big.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) >= 1) {
          big = BigDecimal.valueOf(Integer.MAX_VALUE);
        }

        int intVal = big.intValueExact();

        if (log.isDebugEnabled()) {
          String instrumentID = getPriceNode().getOrderbookID();
          log.debug("OrderBookID is {} int value is {}", instrumentID, intVal);
        }

        String instrumentID = getPriceNode().getOrderbookID();
        log.debug("OrderBookID is {} int value is {}", instrumentID, intVal);

        // The node rounds the value to its tick rules. A value that is unchanged by rounding is
        // valid. Otherwise the message shows the value it will be rounded to.
        int rounded = getPriceNode().roundPrice(intVal);
        log.debug("{} Rounded value is {}", intVal, rounded);
        if (rounded == intVal) {
          valid();
        } else {
          // Given value will be rounded
          invalid(txt, rounded);
        }
      } catch (ParseException ex) {
        // A null txt means the exception was thrown before the text was read, so the exception
        // message is shown instead.
        if (txt == null) {
          txt = ex.getMessage();
        }
        log.debug(txt + " gave ParseException", ex);
        invalid(txt, null);
      } catch (java.lang.NumberFormatException ex) {
        if (txt == null) {
          txt = ex.getMessage();
        }
        log.debug(txt + " gave NumberFormat", ex);
        invalid(txt, null);

      } catch (ArithmeticException e) {
        log.warn("Nonsupported value passed in to text field", e);
        txt = "unexpected error";
        invalid(txt, null);
      }
    }

    private BigDecimal convertTextToBigDecimal(String txt) throws ParseException {
      txt = txt.replaceAll(",", "");
      return new BigDecimal(txt);
    }

    /**
     * This acts only on a change from valid to invalid, and the changes to the UI are queued on
     * the event thread.
     */
    private void invalid(final String txt, final Integer rounded) {
      if (!valid) {
        // already invalid
        return;
      }

      valid = false;
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          NumberEditor ne = (NumberEditor) getEditor();
          ne.getTextField().setBackground(INVALID_COLOR);
          if (rounded != null) {
            String roundedStr = TCUtilities.priceDataToDisplay(rounded, getPriceNode().getOrderbookID());
            lastError = TCUtilities.showTmpErrorStatusMsg("Price outside tick rule, will be rounded to " + roundedStr, 7);
          } else {
            lastError = TCUtilities.showTmpErrorStatusMsg("Failed to parse price:" + txt, 7);
          }
          setSendActionEnabled(false);

          TopComponent activated = WindowManager.getDefault().getRegistry().getActivated();
          if (activated != null) {
            // The active window is cast to SendablePanel only when it contains this field, so such
            // windows must implement that interface.
            if (activated.isAncestorOf(ne.getTextField())) {
              ((SendablePanel)activated).enableSendButton(false);
            }
          }
        }
      });
    }

    /**
     * This acts only on a change from invalid to valid. Any error message still on the status line
     * is cleared at once, before the UI updates are queued.
     */
    private void valid() {
      if (valid) {
        // still valid
        return;
      }

      valid = true;

      if (lastError != null) {
        lastError.clear(0);
      }
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          NumberEditor ne = (NumberEditor) getEditor();
          ne.getTextField().setBackground(VALID_COLOR);
          setSendActionEnabled(true);

          TopComponent activated = WindowManager.getDefault().getRegistry().getActivated();
          if (activated != null) {
            if (activated.isAncestorOf(ne.getTextField())) {
              ((SendablePanel)activated).enableSendButton(true);
            }
          }
        }
      });
    }

    /**
     * This affects only nodes that are SendNodes, and only when the action's state differs from
     * the requested one. On enabling, a SendActionDelegate is asked to recompute its enabled
     * state.
     */
    private void setSendActionEnabled(boolean enable) {
      TCAbstractNode aNode = getNode();
      if (aNode instanceof SendNode) {
        SendNode sNode = (SendNode) aNode;
        Action sendAction = sNode.getSendAction();
        boolean currentState = sendAction.isEnabled();
        if (currentState != enable) {
          sNode.getSendAction().setEnabled(enable);
          if (sendAction instanceof SendActionDelegate) {
            if (enable) {
              ((SendActionDelegate) sendAction).updateEnabled();
            }
          }
        }
      }
    }
  }

  private PriceNode getPriceNode() {
    return priceNode;
  }

  private TCAbstractNode getNode() {
    return getPriceNode() != null ? getPriceNode().getNode() : null;
  }

  /**
   * The listener is removed from the previous node first, so that node no longer refreshes this
   * spinner. The new priceNode must not be null, because its node is used straight away.
   */
  public void setNode(PriceNode priceNode) {
    TCAbstractNode oldNode = getNode();
    if (oldNode != null) {
      oldNode.removePropertyChangeListener(listener);
    }
    this.priceNode = priceNode;
    TCAbstractNode newNode = getPriceNode().getNode();
    newNode.addPropertyChangeListener(listener);

    String instrumentID = getPriceNode().getOrderbookID();
    InstrumentWrap iWrap = TCUtilities.getInstrument(instrumentID);
    // The decimals follow the instrument looked up by the node's order book ID. A null instrument
    // gives 2 decimals.
    formatFactory.updateFraction(iWrap);

    // The node's PRICE property supplies the shared spinner model, so edits and market updates
    // both go through that one model.
    SpinnerModelProvider modelProvider = (SpinnerNumberModelProvider) newNode.getProperty(PRICE);
    setModel(modelProvider.getModel());
    setToolTipText(getToolTipText());
    fireStateChanged();
  }

  public void setNodeByHttpRequest(PriceNode node) {
    // The flag is set only for the duration of setNode, so validation that runs during the
    // rebinding is not skipped.
    wasPutByHttpRequest = true;
    setNode(node);
    wasPutByHttpRequest = false;
  }

  @Override
  public String getToolTipText() {
    if (getPriceNode() != null) {
      return getPriceNode().getNode().getProperty(PRICE).getShortDescription();
    } else {
      return "No Node";
    }
  }

  class MyPropertyListener implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent event) {
      // An instrument change recalculates the decimals before refreshing the spinner. A price
      // change only fires a state change so the editor redraws from the model.
      if (INSTRUMENT_ID.is(event)) {
        log.debug("We got event from node that INSTRUMENT_ID has changed");
        String instrumentID = priceNode.getOrderbookID();
        InstrumentWrap iWrap = TCUtilities.getInstrument(instrumentID);
        formatFactory.updateFraction(iWrap);
        fireStateChanged();
        return;
      } else if (PRICE.is(event)) {
        log.trace("Detecteded price change will call setValue");
        fireStateChanged();
      }
    }
  }

  @Override
  public String toString() {
    String value;
    if (priceNode != null) {
      value = priceNode.getPrice() + "";
    } else {
      value = "No Node";
    }

    return "PriceSpinnerModel [value=" + value + "]";
  }

  /**
   * Unlike the model value, this result is in display units, not thousandths. For example,
   * "1,234.5" gives 1234.5.
   */
  public double getPriceInput() {
    double priceInput;
    String txt = ((DefaultEditor) getEditor()).getTextField().getText();
    // Empty text gives 0.0. Otherwise the field text, with grouping commas removed, must parse as a double.
    if (txt.equals("")) {
      priceInput = 0.0;
    } else {
      priceInput = Double.parseDouble(txt.replaceAll(",", ""));
    }
    return priceInput;
  }

}
