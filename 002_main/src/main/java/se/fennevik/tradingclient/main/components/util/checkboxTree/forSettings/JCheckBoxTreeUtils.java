package se.fennevik.tradingclient.main.components.util.checkboxTree.forSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * This class basically provides a top level node for each market and then
 * puts segments under these, building the model for a JCheckBoxTree.
 */
public class JCheckBoxTreeUtils {

    private static Logger log = LoggerFactory.getLogger(JCheckBoxTreeUtils.class);

    /**
     * Runs when the object is created, so construction already needs the service's data model.
     */
    private List<JCheckBoxSegmentWrap> unsortedSegments = getSegments();
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("ALL");
    private DefaultTreeModel model = new DefaultTreeModel(rootNode);
    private Map<JCheckBoxSegmentWrap, DefaultMutableTreeNode> segmentMap = new HashMap<>();
    private Map<JCheckBoxSegmentWrap, DefaultMutableTreeNode> visibleSegmentMap = new HashMap<>();
    private Map<String, DefaultMutableTreeNode> marketMap = new HashMap<>();

    /**
     * Build model for the JCheckBoxTree.
     */
    public TreeModel defineMarketSegmentModel() {

        // This must run first: it fills marketMap, so every segment's market has a node before
        // segments are attached.
        organizeUnsortedSegments();
        for (DefaultMutableTreeNode object : marketMap.values()) {
            rootNode.add(object);
        }
 
        addParentSegments();

        log.debug("Unsorted segment map has " + segmentMap.size());
        log.debug("Visible segment map has: " + visibleSegmentMap.size());

        addOtherSegments();

        return model;
    }

    /**
     * Groups segments and markets into separate maps
     */
    private void organizeUnsortedSegments() {

        for (JCheckBoxSegmentWrap unsortedSegment : unsortedSegments) {
            segmentMap.put(unsortedSegment, new DefaultMutableTreeNode(unsortedSegment));

            // putIfAbsent keeps one node per market id, however many segments share it.
            marketMap.putIfAbsent(unsortedSegment.getMarketId(), new DefaultMutableTreeNode(unsortedSegment.getMarketId()));
        }
    }

    /**
     * Attach segments with no parents to their respective market
     */
    private void addParentSegments() {

        // Top-level segments are removed from segmentMap here, so addOtherSegments only sees
        // segments with a parent id.
        for (Iterator<Map.Entry<JCheckBoxSegmentWrap, DefaultMutableTreeNode>> it = segmentMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<JCheckBoxSegmentWrap, DefaultMutableTreeNode> entry = it.next();
            if (entry.getKey().getParentSegmentId() == null) {
                // Children are appended in map iteration order, so the order among siblings is not
                // fixed.
                model.insertNodeInto(entry.getValue(), marketMap.get(entry.getKey().getMarketId()), marketMap.get(entry.getKey().getMarketId()).getChildCount());

                visibleSegmentMap.put(entry.getKey(), entry.getValue());

                it.remove();
            }
        }
    }

    /**
     * Attach segments with parents, as some segments may be children of children of segments.
     * This method therefore repeats its pass until no more segments can be placed.
     */
    private void addOtherSegments() {
        // A segment is placed once a segment whose id equals its parent id is already visible, in
        // any market. A pass that places nothing ends the loop, and any segments still left stay
        // out of the tree. If no segments remain, the first pass places nothing and the loop stops
        // there.
        do {
            int sizeBefore = segmentMap.size();
            for (Iterator<Map.Entry<JCheckBoxSegmentWrap, DefaultMutableTreeNode>> it = segmentMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<JCheckBoxSegmentWrap, DefaultMutableTreeNode> entry = it.next();
                JCheckBoxSegmentWrap key = entry.getKey();
                for (Map.Entry<JCheckBoxSegmentWrap, DefaultMutableTreeNode> visibleEntry : visibleSegmentMap.entrySet()) {
                    if (visibleEntry.getKey().getSegmentId().equals(key.getParentSegmentId())) {
                        DefaultMutableTreeNode newChild = entry.getValue();
                        DefaultMutableTreeNode parent = visibleEntry.getValue();
                        model.insertNodeInto(newChild, parent, parent.getChildCount());

                        // The break must follow this put at once: continuing to iterate
                        // visibleSegmentMap after changing it would throw
                        // ConcurrentModificationException.
                        visibleSegmentMap.put(entry.getKey(), entry.getValue());

                        it.remove();
                        break;
                    }
                }
            }
            if (segmentMap.size() == sizeBefore) {
                // the remaining segments have no reachable parent
                break;
            }
        } while (segmentMap.size() > 0);
    }

    /**
     * Fetches segments and converts them to a simplified object
     * with needed properties. 
     */
    private List<JCheckBoxSegmentWrap> getSegments() {
        List<JCheckBoxSegmentWrap> list = new ArrayList<>();
        for (SegmentWrap segment : TCUtilities.getService().getDataModel().getSegments()) {
            list.add(new JCheckBoxSegmentWrap(segment.getMarketId(), segment.getSegmentId(), segment.getParentSegmentId()));
        }
        return list;
    }
}
