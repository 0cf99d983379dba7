/*
 * Decides whether a table row node passes a filter built from a market, segment or instrument
 * node. A market filter accepts every node; an instrument filter accepts order book nodes with the
 * same order book id. A segment filter looks up the instrument node for each id and walks up its
 * parents to see whether the segment is an ancestor, caching each answer by id. Nodes that ask to
 * ignore filters always pass.
 */
package se.fennevik.tradingclient.main.components.util;

import java.util.HashMap;

import org.netbeans.swing.etable.QuickFilter;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.common.nodes.market.MarketNode;
import se.fennevik.tradingclient.common.nodes.market.SegmentNode;

/**
 * A quick filter that filters on segment or instrument for an market node
 */
public class MarketQuickFilter implements QuickFilter {

	private static final Logger log = LoggerFactory.getLogger(MarketQuickFilter.class.getName());

	/**
	 * The constructor sets these for exactly one mode: segmentNode for a segment, alwaysTrue for a
	 * market, instrumentID for an instrument.
	 */
	final SegmentNode segmentNode;
	final String instrumentID;
	final boolean alwaysTrue;
	/**
	 * Maps an instrument id to its "under the segment" result for this filter; entries are never
	 * removed, and a null id can be a key.
	 */
	final HashMap<String, Boolean> cache = new HashMap<String, Boolean>(20);
	final TopNodeService topNodeService;

	public MarketQuickFilter(TCAbstractNode node) {
		if (!(node instanceof InstrumentNode) && !(node instanceof MarketNode) && !(node instanceof SegmentNode)) {
			throw new IllegalArgumentException("Node must be Instrument, Segment or Market");

		}
		if (node instanceof SegmentNode) {			
			segmentNode = (SegmentNode) node;
			alwaysTrue = false;
			instrumentID = null;
		} else if (node instanceof MarketNode) {
			segmentNode = null;
			alwaysTrue = true;
			instrumentID = null;
		} else {
			segmentNode = null;
			alwaysTrue = false;
			instrumentID = ((InstrumentNode) node).getOrderbookID();						
		}
		topNodeService = Lookup.getDefault().lookup(TopNodeService.class);
	}

	@Override public boolean accept(Object o) {
		if (alwaysTrue) {
			return true;
		}
		// Anything that is not a TCAbstractNode throws ClassCastException here.
		TCAbstractNode node = (TCAbstractNode) o;
		if (node.ignoreFilters()) {
			return true;
		}
		if (o instanceof OrderbookNode) {
			String iID = ((OrderbookNode) o).getOrderbookID();
			if (instrumentID != null) {
				return instrumentID.equals(iID);
			} else {
				if (iID == null) {
					log.warn("NO INSTRUMENT ID IN  ORDERBOOK NODE IN MARKET QUICK FILTER WHY??");
				}
				// Segment mode: a cached answer avoids walking the tree again for the same
				// instrument.
				Boolean cached = cache.get(iID);
				if (cached != null) {
					return cached;
				} else {
					Node iNode = topNodeService.getInstrumentNode(iID);
					if (iNode == null) {
						log.warn("No Instrument node found for id {}, maybe it has not yet been created (race condition)", iID);
						// An unknown instrument passes and is not cached, so it is checked again
						// once its node exists.
						return true;
					}
					Boolean cacheVal = false;
					// walk up the parents until the filtered segment or the root is reached
					while (true) {

						// Compares parents by identity, starting from the instrument's parent; for
						// example, instrument → sub-segment → filtered segment matches after two
						// steps, and reaching the root gives false.
						Node parent = iNode.getParentNode();
						if (parent != null && parent == segmentNode) {
							cacheVal = true;
							break;
						} else if (parent == null) {
							cacheVal = false;
							break;
						}
						iNode = parent;
					}
					cache.put(iID, cacheVal);
					return cacheVal;
				}
			}
		}
		// Nodes other than order books are rejected unless they ignore filters.
		return false;
	}

	/**
	 * Gives a label for the active mode, checked in the same order the constructor assigns it.
	 */
	public String getFilterString() {
		if (alwaysTrue) {
			return "All Market";
		}
		if (segmentNode != null) {
			return "Segment " + segmentNode.getName();
		}
		if (instrumentID != null) {
			return "Instrument " + instrumentID;
		}
		return "???";
	}
}
