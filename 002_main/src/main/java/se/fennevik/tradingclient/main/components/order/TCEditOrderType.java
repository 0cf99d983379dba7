/*
 * Lets the user choose between a limit and a market order on the bound order node, using a pair of
 * mutually exclusive radio buttons wired to the node's order-type actions. When a node is bound,
 * and again on each node property event, the code recomputes which buttons are enabled. The inputs
 * are whether market orders are allowed, whether the node is in new mode, whether an orderbook ID
 * other than "-1" is set and what market order rules the instrument has. The Market label text
 * comes from the instrument's order protection rule. After each such update, every registered
 * ActionListener gets an event naming the current choice. A change listener on both buttons also
 * rewrites the node's time in force while Market is the order type.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.MarketOrderRule;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;
import se.fennevik.tradingclient.main.components.actions.NodeActionAdapter;

/**
 * Order Type Component 
 */
public class TCEditOrderType extends TCEditOrderComponent {
    private static final Logger log = LoggerFactory.getLogger(TCEditOrderType.class.getName());
    /**
     * Placed in one ButtonGroup by initComponents, so at most one of the two is selected.
     */
    JRadioButton                radioButtonLimit;
    JRadioButton                radioButtonMarket;
    /**
     * Listeners told of the current choice by fireItemStateChanged; kept in registration order,
     * and one added twice is called twice.
     */
    List<ActionListener>        actionListeners = new ArrayList<ActionListener>();

    public TCEditOrderType() {
        initComponents();
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void bindInterfaceToNode() {
        // Node actions are fetched by their identifiers and attached to the buttons, so a click on
        // either button runs the matching node action.
        NodeActionAdapter limitAction = new NodeActionAdapter(getNode().getAction(EditableOrderNode.ORDER_TYPE_LIMIT_ACTION));
        NodeActionAdapter marketAction = new NodeActionAdapter(getNode().getAction(EditableOrderNode.ORDER_TYPE_MARKET_ACTION));
        limitAction.attachToButton(radioButtonLimit);
        marketAction.attachToButton(radioButtonMarket);

        // Market is offered only in new mode; with market orders disallowed, for example, both
        // buttons are first disabled.
        boolean marketOrderAllowed = getNode() != null && getNode().isMarketOrderAllowed() && getNode().isNewMode();
        setButtonsEnabled(marketOrderAllowed);
        // Passing the same flag means the generic "market" label is used whenever market orders
        // are not allowed.
        updateMarketOrderTypeButton(marketOrderAllowed);

        String newOrderbookID = getNode().getOrderbookID();
        // This runs after setButtonsEnabled, so Limit's final enabled state depends only on whether
        // there is an orderbook; Market also needs market orders to be allowed. An orderbook ID of
        // "-1" counts as none.
        changeUserInputAccessibility((newOrderbookID != null && !newOrderbookID.equals("-1")));
        // Keeps Market disabled when market orders are not allowed, even though the line above may
        // have re-enabled it.
        radioButtonMarket.setEnabled(radioButtonMarket.isEnabled() && marketOrderAllowed);
        // Listeners hear the starting choice as soon as the node is bound.
        fireItemStateChanged();
    }

    @Override
    protected void refreshInterface() {
    }

    /**
     * Can only disable Market, never enable it: it acts when the instrument's rules contain
     * neither AllowInstant nor AllowInBook, and returns quietly when no node, orderbook ID or
     * instrument is found.
     */
    private void disableMarketIfNotAllowed(){
        if( getNode() != null && getNode().getOrderbookID() != null){
            InstrumentWrap instrumentWrap = TCUtilities.getInstrument(getNode().getOrderbookID());
            if (instrumentWrap == null) {
                return;
            }
            EnumSet<MarketOrderRule> marketOrderRules = instrumentWrap.getTradingRulesWrapWithDefaults().getMarketOrderRules();
            boolean moInstant = marketOrderRules.contains(MarketOrderRule.AllowInstant);
            boolean moBook = marketOrderRules.contains(MarketOrderRule.AllowInBook);
            if(!moInstant && !moBook){
                radioButtonMarket.setEnabled(false);
            }
        }
    }

    /**
     * Swing notifies ChangeListeners on any button model change, including arming and rollover, so
     * this can run many times per click. While the order type is MARKET it sets time in force to
     * IMMEDIATE_OR_CANCEL for AllowInstant and to SESSION for AllowInBook; when both are present
     * the SESSION write comes last and stays.
     */
    class TIFChangeListener implements ChangeListener{
        @Override
        public void stateChanged(ChangeEvent e) {
            if( getNode() != null && getNode().getOrderbookID() != null){
                if(TCUtilities.getInstrument(getNode().getOrderbookID()) != null){
                    InstrumentWrap instrumentWrap = TCUtilities.getInstrument(getNode().getOrderbookID());
                    EnumSet<MarketOrderRule> marketOrderRules = instrumentWrap.getTradingRulesWrapWithDefaults().getMarketOrderRules();
                    boolean moInstant = marketOrderRules.contains(MarketOrderRule.AllowInstant);
                    boolean moBook = marketOrderRules.contains(MarketOrderRule.AllowInBook);
                    refreshInterface();
                    if(getNode().getOrderType() == PrivateOrder.OrderType.MARKET){
                        if(moInstant){
                            getNode().setPropertyValue(OrderID.TIME_IN_FORCE, PrivateOrder.TimeInForce.IMMEDIATE_OR_CANCEL);
                        }
                        if(moBook){
                            getNode().setPropertyValue(OrderID.TIME_IN_FORCE, PrivateOrder.TimeInForce.SESSION);
                        }
                    }
                }
            }
        }
        
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
        // Runs on every property event, not only on orderbook changes.
        disableMarketIfNotAllowed();
        if (OrderID.ORDERBOOK_ID.is(event)) {
            String newOrderbookID = getNode().getOrderbookID();
            if (newOrderbookID != null && !newOrderbookID.equals("-1")) {
                // reset the button to 'Limit' if needed
                radioButtonLimit.setSelected(true);
                // setSelected fires no ActionEvent, so the Limit button's action is invoked
                // directly to move the node's order type back to limit.
                radioButtonLimit.getAction().actionPerformed(new ActionEvent(radioButtonLimit, 1, EditableOrderNode.ORDER_TYPE_LIMIT_ACTION));

                boolean marketOrderAllowed = getNode() != null && getNode().isMarketOrderAllowed() && getNode().isNewMode();
                // Here both buttons take the market-allowed flag as their enabled state.
                setButtonsEnabled(marketOrderAllowed);
                updateMarketOrderTypeButton(marketOrderAllowed);
            }
            else{
                // No orderbook, or the "-1" placeholder, disables both buttons.
                changeUserInputAccessibility(false);
            }
        }
        fireItemStateChanged();
    }


    /**
     * The key becomes "marketProtected" or "marketUnprotected" only when market orders are allowed
     * and the instrument is found; otherwise it stays "market". For example, an instrument whose
     * rules contain OrderProtection gives the bundle key "TCEditOrderType.marketProtected.text".
     */
    private void updateMarketOrderTypeButton(boolean marketOrderAllowed) {
        String marketOrderTranslationKey = "market";
        if (marketOrderAllowed && getNode().getOrderbookID() != null) {
            InstrumentWrap instrumentWrap = TCUtilities.getInstrument(getNode().getOrderbookID());
            if (instrumentWrap != null) {
                marketOrderTranslationKey = instrumentWrap.getTradingRulesWrapWithDefaults().getMarketOrderRules()
                        .contains(MarketOrderRule.OrderProtection) ? "marketProtected" : "marketUnprotected";
            }
        }

        String marketOrderTranslation = NbBundle.getMessage(TCEditOrderType.class, "TCEditOrderType." + marketOrderTranslationKey + ".text");
        radioButtonMarket.setText(marketOrderTranslation);
    }

    private void initComponents() {
        setName(SheetName.ORDER_TYPE.toString());

        radioButtonLimit = new JRadioButton();
        radioButtonMarket = new JRadioButton();

        radioButtonLimit.setText(NbBundle.getMessage(TCEditOrderType.class, "TCEditOrderType.limit.text"));
        radioButtonMarket.setText(NbBundle.getMessage(TCEditOrderType.class, "TCEditOrderType.market.text"));

        radioButtonLimit.setOpaque(false);
        radioButtonMarket.setOpaque(false);

        // One listener instance serves both buttons, since it reads the node rather than the event
        // source.
        ChangeListener tifChangeListener = new TIFChangeListener();
        radioButtonLimit.addChangeListener( tifChangeListener );
        radioButtonMarket.addChangeListener( tifChangeListener );

        FormLayout layout = FormLayoutHelper.createRowLayout(1);
        PanelBuilder pb = setupPanelBuilder(layout);
        CellConstraints cw = new CellConstraints();

        ButtonGroup bg = new ButtonGroup();
        bg.add(radioButtonLimit);
        bg.add(radioButtonMarket);

        pb.add(radioButtonLimit, cw.xy(1, 1));
        // Limit takes cell (1,1); Market starts at column 3 and spans three columns of row 1.
        pb.add(radioButtonMarket, cw.xywh(3, 1, 3, 1));
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    /**
     * Sends the market action command when Market is selected and the limit command otherwise, so
     * it also reports limit when neither button is selected; the event source is this component
     * and the id is 1.
     */
    private void fireItemStateChanged() {
        ActionEvent event;
        if (radioButtonMarket.isSelected()) {
            event = new ActionEvent(this, 1, EditableOrderNode.ORDER_TYPE_MARKET_ACTION);
        }
        else {
            event = new ActionEvent(this, 1, EditableOrderNode.ORDER_TYPE_LIMIT_ACTION);
        }

        for (ActionListener listener : actionListeners) {
            listener.actionPerformed(event);
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        radioButtonLimit.setEnabled(enabled);
        radioButtonMarket.setEnabled(enabled);
    }

    /**
     * Public entry point that sets both buttons to the same enabled state, with no check of
     * market-order rules.
     */
    public void changeUserInputAccessibility(boolean enable) {
        setButtonsEnabled(enable);
    }
}
