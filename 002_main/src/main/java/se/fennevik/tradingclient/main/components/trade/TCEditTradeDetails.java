/*
 * Builds a panel of six labelled combo boxes for a trade's type, secondary type, price condition,
 * order category and trade-report publication type and reason, each filled from a PrivateTrade
 * enum and registered with its TradeID through the inherited attachPropID. The constructor fills
 * the boxes and records in defaultValuesMap the index each should return to: the two trade-type
 * boxes default to REGULAR_TRADE, while the other four get a leading empty entry and a default of
 * -1. The inherited callbacks bindInterfaceToNode and nodePropertyChange enable the boxes only
 * while the node's orderbook ID is non-null and not "-1". An orderbook change also resets every
 * box to its recorded default.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;

/**
 * Trade details, e.g. trade type, secondary trade type, price condition, order category and publication presets
 */
public class TCEditTradeDetails extends TCEditTradeComponent {

    private static final Logger log = LoggerFactory.getLogger(TCEditTradeDetails.class.getName());
    // combo box -> index selected when the orderbook changes (-1 for none)
    private Map<JComboBox, Integer> defaultValuesMap;

    /**
     * initComponents must run first so that the combo boxes exist. defaultValuesMap must be
     * created before the first addEnumVals call, because every call stores into it.
     */
    public TCEditTradeDetails() {
        initComponents();
        defaultValuesMap = new HashMap<JComboBox, Integer>();
        // For the two trade-type boxes the default is REGULAR_TRADE, so the stored index is that
        // constant's position in values(). These boxes get no empty entry.
        addEnumVals(PrivateTrade.TradeType.REGULAR_TRADE, Arrays.asList(PrivateTrade.TradeType.values()), trdTypeComboBox);
        attachPropID(TradeID.TRADE_TYPE, trdTypeComboBox);
        addEnumVals(PrivateTrade.SecondaryTradeType.REGULAR_TRADE, Arrays.asList(PrivateTrade.SecondaryTradeType.values()), secondaryTrdTypeComboBox);
        attachPropID(TradeID.SECONDARY_TRADE_TYPE, secondaryTrdTypeComboBox);
        // The other four lists are copied into an ArrayList because the one-argument addEnumVals
        // inserts at index 0. The fixed-size list from Arrays.asList would reject that with
        // UnsupportedOperationException.
        addEnumVals(new ArrayList(Arrays.asList(PrivateTrade.TradePriceCondition.values())), tradePriceConditionComboBox);
        attachPropID(TradeID.TRADE_PRICE_CONDITION, tradePriceConditionComboBox);
        addEnumVals(new ArrayList(Arrays.asList(PrivateTrade.OrderCategory.values())), orderCategoryComboBox);
        attachPropID(TradeID.ORDER_CATEGORY, orderCategoryComboBox);
        addEnumVals(new ArrayList(Arrays.asList(PrivateTrade.TradeRegPublicationType.values())), trdRegPublicationTypeComboBox);
        attachPropID(TradeID.TRADE_REG_PUBLICATION_TYPE, trdRegPublicationTypeComboBox);
        addEnumVals(new ArrayList(Arrays.asList(PrivateTrade.TradeRegPublReason.values())), trdRegPublicationReasonComboBox);
        attachPropID(TradeID.TRADE_REG_PUBLICATION_REASON, trdRegPublicationReasonComboBox);
        setName("Trade Details");
    }

    /**
     * Puts an empty string in front of the values as a blank choice and passes a null default, so
     * the stored default is -1, meaning no selection rather than the blank entry. The list is
     * changed in place and must accept add. On construction these boxes show the blank entry,
     * because adding the first item to an empty box selects it. A later reset clears the selection
     * instead.
     */
    private void addEnumVals(List vals, JComboBox box) {
        vals.add(0, "");
        addEnumVals(null, vals, box);
    }

    /**
     * Adds the values in list order. When a default is given, it selects that item and reads back
     * its index. That index, or -1 when there is no default, is stored for setDefaultTradeDetails.
     * If the default is not among the items, the selection stays on the first item that addItem
     * selected, so 0 is stored.
     */
    private void addEnumVals(Object defaultVal, List vals, JComboBox box) {
        for (Object object : vals) {
            box.addItem(object);
        }

        int position = -1;
        if (defaultVal != null) {
            box.setSelectedItem(defaultVal);
            position = box.getSelectedIndex();
        }
        defaultValuesMap.put(box, position);
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    /**
     * Only sets enablement from the node's current orderbook ID. Unlike an orderbook change event,
     * it leaves the selections untouched.
     */
    @Override
    protected void bindInterfaceToNode() {
        String newOrderbookID = getNode().getOrderbookID();
        changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
    }

    /**
     * Left empty, so nothing from the node is copied into the boxes here.
     */
    @Override
    protected void refreshInterface() {
    }

    /**
     * Reacts only to orderbook ID changes. Events for the six trade-detail properties are not
     * handled by this method.
     */
    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
        if (TradeID.ORDERBOOK_ID.is(event)) {

            String newOrderbookID = getNode().getOrderbookID();
            // On an orderbook change, a null ID or the ID "-1" disables the inputs here.
            changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));

            // Every box goes back to its constructor default after any orderbook change, including
            // a change to null or "-1", so choices made earlier in the boxes are replaced.
            setDefaultTradeDetails();
        }


    }

    /**
     * Toggles the six combo boxes together; the labels stay enabled.
     */
    private void changeUserInputAccessibility(boolean enable) {
        trdTypeComboBox.setEnabled(enable);
        secondaryTrdTypeComboBox.setEnabled(enable);
        tradePriceConditionComboBox.setEnabled(enable);
        orderCategoryComboBox.setEnabled(enable);
        trdRegPublicationTypeComboBox.setEnabled(enable);
        trdRegPublicationReasonComboBox.setEnabled(enable);
    }

    /**
     * Walks defaultValuesMap in HashMap order, which is unspecified, so the boxes are reset in no
     * fixed sequence. An index of -1 clears the selection. An index outside the box's range makes
     * setSelectedIndex throw IllegalArgumentException, which is logged and turned into a cleared
     * selection. For example, a stored 3 in a box holding only 2 items gives the warning and then
     * -1.
     */
    private void setDefaultTradeDetails() {
        for (Map.Entry<JComboBox, Integer> entry : defaultValuesMap.entrySet()) {
            try {
                entry.getKey().setSelectedIndex(entry.getValue());
            } catch (IllegalArgumentException ex) {
                log.warn("Selected value {} is not in Combobox. Setting empty value", entry.getValue());
                entry.getKey().setSelectedIndex(-1);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each label is paired with the combo box created right after it. The boxes stay empty
        // until the constructor fills them.
        trdTypLbl = new JLabel();
        trdTypeComboBox = new JComboBox<>();
        secondaryTrdTypeLbl = new JLabel();
        secondaryTrdTypeComboBox = new JComboBox<>();
        tradePriceConditionLbl = new JLabel();
        tradePriceConditionComboBox = new JComboBox<>();
        orderCategoryLbl = new JLabel();
        orderCategoryComboBox = new JComboBox<>();
        tradeRegPublicationReasonLbl = new JLabel();
        trdRegPublicationReasonComboBox = new JComboBox<>();
        tradeRegPublicationTypeLbl = new JLabel();
        trdRegPublicationTypeComboBox = new JComboBox<>();

        // Label texts come from the class's resource bundle. Mnemonics.setLocalizedText also
        // treats an ampersand in the text as the mnemonic marker.
        org.openide.awt.Mnemonics.setLocalizedText(trdTypLbl, NbBundle.getMessage(TCEditTradeDetails.class, "TCEditTradeDetails.trdTypLbl.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(secondaryTrdTypeLbl, NbBundle.getMessage(TCEditTradeDetails.class, "TCEditTradeDetails.secondaryTrdTypeLbl.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(tradePriceConditionLbl, NbBundle.getMessage(TCEditTradeDetails.class, "TCEditTradeDetails.tradePriceConditionLbl.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(orderCategoryLbl, NbBundle.getMessage(TCEditTradeDetails.class, "TCEditTradeDetails.orderCategoryLbl.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(tradeRegPublicationReasonLbl, NbBundle.getMessage(TCEditTradeDetails.class, "TCEditTradeDetails.tradeRegPublicationReasonLbl.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(tradeRegPublicationTypeLbl, NbBundle.getMessage(TCEditTradeDetails.class, "TCEditTradeDetails.tradeRegPublicationTypeLbl.text")); // NOI18N

        // The layout has two columns. Labels share one parallel group, with a preferred width of
        // 150 for the publication-reason label, and combo boxes share another, with a preferred
        // width of 112 for the publication-type box. A stretchable gap separates the columns.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(tradeRegPublicationReasonLbl, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addComponent(tradeRegPublicationTypeLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(orderCategoryLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(tradePriceConditionLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(secondaryTrdTypeLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(trdTypLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(trdRegPublicationTypeComboBox, GroupLayout.Alignment.LEADING, 0, 112, Short.MAX_VALUE)
                .addComponent(orderCategoryComboBox, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(tradePriceConditionComboBox, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(secondaryTrdTypeComboBox, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(trdTypeComboBox, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(trdRegPublicationReasonComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows run top to bottom in the order the labels were created, each label baseline-aligned
        // with its box. The stretchable top gap puts extra height above the first row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(trdTypLbl)
                .addComponent(trdTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(secondaryTrdTypeLbl)
                .addComponent(secondaryTrdTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(tradePriceConditionLbl)
                .addComponent(tradePriceConditionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(orderCategoryLbl)
                .addComponent(orderCategoryComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(tradeRegPublicationTypeLbl)
                .addComponent(trdRegPublicationTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(tradeRegPublicationReasonLbl)
                .addComponent(trdRegPublicationReasonComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents
    /**
     * All twelve widgets are created in initComponents. The six combo boxes are the ones
     * changeUserInputAccessibility toggles and setDefaultTradeDetails resets.
     */
    private JComboBox orderCategoryComboBox;
    private JLabel orderCategoryLbl;
    private JComboBox secondaryTrdTypeComboBox;
    private JLabel secondaryTrdTypeLbl;
    private JComboBox tradePriceConditionComboBox;
    private JLabel tradePriceConditionLbl;
    private JLabel tradeRegPublicationReasonLbl;
    private JLabel tradeRegPublicationTypeLbl;
    private JComboBox trdRegPublicationReasonComboBox;
    private JComboBox trdRegPublicationTypeComboBox;
    private JLabel trdTypLbl;
    private JComboBox trdTypeComboBox;
}
