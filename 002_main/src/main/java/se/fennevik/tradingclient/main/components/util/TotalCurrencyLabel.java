package se.fennevik.tradingclient.main.components.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;

import javax.swing.JLabel;

import se.fennevik.marketmodel.PriceType;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.PriceNode;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.VolumeNode;

/**
 * A class to handle display of "total sums" for orders and trades
 * <br />
 * Uses the PriceNode and VolumeNode interface to determine the sum of the
 * input node.
 * 
 * Places that needs "sums" should use this class. 
 */
@SuppressWarnings("serial")
public class TotalCurrencyLabel extends JLabel implements PropertyChangeListener {

  private TCAbstractNode node;
  private PriceNode priceNode;
  private VolumeNode volumeNode;

  public TotalCurrencyLabel() {
  }

  /**
   * Set the node to use to display from.
   * Note The node must implement <code>VolumeNode</code> and <code>PriceNode</code> interfaces
   * @param node input parameter
   */
  public void setNode(final TCAbstractNode node) {
    // The same object is passed as node, price node and volume node.
    boolean valid = node instanceof PriceNode && node instanceof VolumeNode;
    if (!valid )
      // Node param must implement _both_ interfaces
      throw new IllegalArgumentException("Node must implement PriceNode and VolumeNode interface. Node is of class " + node.getClass());
    else
      setNode(node, (PriceNode)node, (VolumeNode)node);
}

  
  /**
   * Set the node to use to display from.
   * @param aNode input parameter
   * @param aPriceNode the priceNode interface
   * @param aVolumeNode the volume node interface
   */
  public void setNode(final TCAbstractNode aNode, final PriceNode aPriceNode, final VolumeNode aVolumeNode) {

    // The listener is removed from the previous node before swapping, so that node's later changes
    // no longer repaint this label.
    if (node != null) {
      node.removePropertyChangeListener(this);
    }
    this.node = aNode;
    this.priceNode = aPriceNode;
    this.volumeNode = aVolumeNode;

    node.addPropertyChangeListener(this);

    //
    // Paint
    //

    refresh();
  }

 

  @Override
  public void addNotify() {
    super.addNotify();
    if (node != null) {
      node.removePropertyChangeListener(this);
      node.addPropertyChangeListener(this);
    }
    // The total is recomputed when the label is added to a displayable hierarchy.
    this.refresh();
  }

  @Override
  public void removeNotify() {
    if (node != null) {
      node.removePropertyChangeListener(this);
    }
    super.removeNotify();
  }

  /**
   * Price * Volume should equal Sum
   */
  private void refresh() {
    // Without a node the label shows "0.00".
    if (node != null) {
      // Calculate price * volume:
      Integer price = priceNode.getPrice();
      Long volume = volumeNode.getVolume();
      // BigDecimal keeps the product from overflowing. For example, price 250 × volume 40 gives
      // 10000.
      BigDecimal bd = BigDecimal.valueOf(volume);
      bd = bd.multiply(BigDecimal.valueOf(price));

      // Handle optional Percentage Price Type
      final PropID ptPropID = priceNode.getPriceTypePropID();
      if (ptPropID != null) { // has property
        final PriceType pType = (PriceType) node.getPropertyValue(ptPropID);
        // With PERCENTAGE, the product is divided by 100, so 10000 becomes 100. This division by
        // 100 is always exact.
        if (pType == PriceType.PERCENTAGE) { // is percentage
          // Adjust for percent:
          bd = bd.divide(BigDecimal.valueOf(100));
        }
      }
      String txt = TCUtilities.priceDataToDisplay(bd, priceNode.getOrderbookID());
      this.setText(txt);
    } else {
      this.setText("0.00");
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Only changes to volume, price or price type recompute the total; all other property events
    // are ignored.
    if (this.volumeNode.getVolPropID().is(evt) ||
        this.priceNode.getPricePropID().is(evt) ||
        (this.priceNode.getPriceTypePropID() != null && this.priceNode.getPriceTypePropID().is(evt)) // handles optional PercentageType
        ) {
      this.refresh();
    }
  }
}
