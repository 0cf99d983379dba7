/*
 * Table of all trades. It listens to the private channel from addNotify until removeNotify and
 * blinks and plays a sound on live trade updates, with an active filter limiting this to matching
 * trades. Selecting rows fills a summary line with turnover, volume, average price and count. The
 * summary appears only when every selected trade shares currency, side and exact node class.
 * Export writes TradeNode rows through TCTradeTableExportHandler.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;
import se.fennevik.tradingclient.main.components.table.TCTable;
import se.fennevik.tradingclient.main.components.table.TableExportHandler;
import se.fennevik.tradingclient.main.components.util.AndFilter;
import se.fennevik.tradingclient.main.components.util.TableFilter;
import se.fennevik.tradingclient.main.settings.SoundPanel;

public class TCTradeTable extends TCTable implements PrivateChannelListener {

    private final static Logger log = LoggerFactory.getLogger(TCTradeTable.class.getName());

    public TCTradeTable() {
        super();
        // The first toolbar button applies the filter for today's own trades.
        setFirstButtonAction(new ShowMyTodaysTradesAction());
        
        //Set minimum width of the first column
        outlineView.getOutline().getColumnModel().getColumn(0).setMinWidth(95);
        
        outlineView.getOutline().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                // Cleared first so that every early return below leaves either an empty summary or
                // a message about differing trades.
                sumInfo.setText("");
                Class nodeClass = null;
                Side nodeSide = null;
                String currency = null;
                int[] selectedRowsIndexes = outlineView.getOutline().getSelectedRows();
                //nothing selected, leave the summary empty
                if (selectedRowsIndexes.length == 0) {
                    sumInfo.setText("");
                    return;
                }
                double turnoverSum = 0;
                double volumeSum = 0;
                int tradesCount = 0;
                for (int i : selectedRowsIndexes) {
                    // getColumnWithModelIndex(0) maps model column 0 to its current view position,
                    // since columns can be moved. Visualizer.findNode then unwraps the cell value
                    // to its node.
                    Node node = Visualizer.findNode(outlineView.getOutline().getValueAt(i, getColumnWithModelIndex(0)));
                    // Rows that are not trade nodes are skipped and add nothing to the sums.
                    if (node instanceof TradeNode) {
                        TradeNode tradeNode = (TradeNode) node;
                        // The first trade sets the currency, side and class; any later trade that
                        // differs ends the summary with a reason.
                        if (currency == null) {
                            currency = tradeNode.getTradedCurrencyOrDefault();
                        } else if (!currency.equals(tradeNode.getTradedCurrencyOrDefault())) {
                            sumInfoSetDifferentValues("different currencies");
                            return;
                        }
                        if (nodeSide == null) {
                            nodeSide = tradeNode.getCounterSide();
                        } else if (!nodeSide.equals(tradeNode.getCounterSide())) {
                            sumInfoSetDifferentValues("different sides");
                            return;
                        }
                        if (nodeClass == null) {
                            // The class is compared exactly, so different TradeNode subclasses
                            // (outbox, inbox, confirmed) cannot be summed together.
                            nodeClass = tradeNode.getClass();
                        } else if (!nodeClass.equals(tradeNode.getClass())) {
                            sumInfoSetDifferentValues("combines outbox/inbox/confirmed");
                            return;
                        }
                        double volume = tradeNode.getVolume().longValue();
                        // The price is an integer in thousandths. Example: volume 200 at price
                        // 12500 gives 200 * 12500 / 1000.0 = 2500.0 turnover.
                        double turnover = volume * tradeNode.getPrice().intValue() / 1000.0;
                        turnoverSum += turnover;
                        volumeSum += volume;
                        tradesCount++;
                    }
                }
                // A zero turnover leaves the summary empty, for example when no trade rows were
                // selected. It also guarantees volumeSum is non-zero for the average price
                // division.
                if (turnoverSum != 0) {
                    String sumInfoString = createSumInfoString(turnoverSum, volumeSum, currency, tradesCount);
                    sumInfo.setText(sumInfoString);
                }

            }
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registered on addNotify and removed in removeNotify, so updates arrive only while the
        // table is in a component hierarchy.
        PrivateChannel pc = TCUtilities.getPrivateChannel();
        if (pc != null) {
            pc.addPrivateChannelListener(this);
        } else {
            log.warn("No Private Channel Found in Table {} table may not update ok", this.toString());
        }

        // Deferred to a later event-thread turn, then expands each direct child of the inherited
        // listNode.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Node top = listNode;
                Children ch = top.getChildren();
                int count = ch.getNodesCount();
                for (int i = 0; i < count; i++) {
                    outlineView.expandNode(ch.getNodeAt(i));
                }
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        PrivateChannel pc = TCUtilities.getPrivateChannel();
        if (pc != null) {
            pc.removePrivateChannelListener(this);
        }
    }

    @Override
    protected boolean filterExportNode(Node node) {
        // Exact class match, so TradeNode subclasses are left out of the export.
        return TradeNode.class == node.getClass();
    }

    @Override
    protected void setExportCell(Node node, HSSFCell cell, PropID propId) {
        // Casts without a check, so any node that is not a TradeNode would throw
        // ClassCastException here.
        TradeNode tradeNode = (TradeNode) node;
        Object value = tradeNode.getPropertyValue(propId);
        propId.getHssfCellWriter().write(cell, value);
    }

    @Override
    protected TableExportHandler createTableExportHandler() {
        return new TCTradeTableExportHandler();
    }

    @Override
    public String toString() {
        return "TCTradeTable";
    }

    @Override
    public void orderReceived(PrivateChannel pc, UpdateOp uo, PrivateOrderWrap pow, EventType eventType) {
    }

    @Override
    public void tradeReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap trade, EventType et) {
        //Trades are handled the same way as trade reports
        tradeReportReceived(pc,uo,trade,et);
    }

    @Override
    public void tradeReportReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap pdw, EventType et) {
        //Only live updates blink and play a sound; with an active filter only matching trades do
        if (!et.isSnapShot()) {
            String filterInputText = getFilterInputText();
            if (pdw != null && filterInputText != null && !filterInputText.isEmpty()) {
                // A throwaway node is built from the incoming trade so that the filter text can be
                // parsed and tested against it, as for a table row.
                TradeNode dummyNode = TradeNode.createInstance(pdw);
                TableFilter searchFilter = AndFilter.parse(filterInputText, dummyNode);
                // If the filter text does not parse to a filter (null), the update neither blinks
                // nor plays a sound.
                if (searchFilter != null && searchFilter.accept(dummyNode)) {
                    blinkTopComponent();
                    playTableSoundEffects(SoundPanel.SoundOption.TRADE);
                }
            } else {
                // With no trade data or no filter text, every live update blinks and plays the
                // sound.
                blinkTopComponent();
                playTableSoundEffects(SoundPanel.SoundOption.TRADE);
            }
        }
    }
    @Override
    public void quoteReceived(PrivateChannel pc, UpdateOp uo, PrivateQuoteWrap pqw, EventType et) {
    }

    @Override
    public void modelCleared(PrivateChannel pc) {
        //blink only, no sound is played when the model is cleared
        blinkTopComponent();
    }
    
    

    @Override
    protected TableTopNode getDefaultTopNode() {
        TopNodeService service = Lookup.getDefault().lookup(TopNodeService.class);
        if (service != null) {
            TableTopNode oln = Lookup.getDefault().lookup(TopNodeService.class).getAllTrades();
            if (oln == null) {
                log.error("No TradeListNode found in global lookup, should have been defined by TopNodeService");
            }
            return oln;
        }
        log.warn("No TopNodeService found in lookup");
        return null;
    }

    @Override
    protected boolean isOfInterest(Node nodeInstance) {
        // The base table claims no node; the outbox subclass overrides this to match its own top
        // node.
        return false;
    }

    private void sumInfoSetDifferentValues(String reason) {
        sumInfo.setText(NbBundle.getMessage(TCTradeTable.class, "TCTradeTable.sumInfoDisparateTrades", reason));
    }

    /**
     * Rounds the turnover to two decimals and divides it by the volume, then rounds that to two
     * decimals. Example: 2500.0 / 200 gives an average price of 12.5. Numbers use the default
     * locale without grouping.
     */
    private String createSumInfoString(double turnoverSum, double volumeSum, String currency, int tradesCount) {
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);

        turnoverSum = Math.round(turnoverSum * 100) / 100.0;
        double averagePrice = turnoverSum / volumeSum;
        averagePrice = Math.round(averagePrice * 100) / 100.0;

        String turnoverSumString = f.format(turnoverSum);
        String volumeSumString = f.format(volumeSum);
        String averagePriceString = f.format(averagePrice);

        return NbBundle.getMessage(TCTradeTable.class, "TCTradeTable.sumInfo", turnoverSumString, volumeSumString, averagePriceString, currency, tradesCount);
    }

    /**
     * Toolbar action that runs the inherited today's-trades filter.
     */
    private class ShowMyTodaysTradesAction extends AbstractAction {

        public ShowMyTodaysTradesAction() {
            putValue(NAME, NbBundle.getMessage(TCTradeTable.class, "TCTradeTable.todaysTradesButton.text"));
            putValue(SHORT_DESCRIPTION, NbBundle.getMessage(TCTradeTable.class, "TCTradeTable.todaysTradesButton.toolTipText"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            filterMyTodaysTrades();
        }
    }
}
