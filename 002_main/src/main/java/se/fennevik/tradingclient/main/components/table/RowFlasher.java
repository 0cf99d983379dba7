package se.fennevik.tradingclient.main.components.table;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;

import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.Outline;
import org.netbeans.swing.outline.OutlineModel;
import org.openide.explorer.view.OutlineView;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;
import org.openide.util.RequestProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class subscribing to events from a Table Model (via accesing the outline
 * model and adding a table model listener to it directly.)
 *
 * Rows are "marked" as dirty and a scheduler reschedules itself to repaint the
 * rows affected by the changes. The actual rendering of "blink" effects are
 * needed to be done outside this class. A method {@link #getBlinkForViewIndex(int) } is
 * exposed instead.
 */
class RowFlasher implements Runnable, TableModelListener {

    private static final Logger log = LoggerFactory.getLogger(RowFlasher.class.getName());

    // shared between all RowFlasher instances
    private static final RequestProcessor updateThreadPool =
            new RequestProcessor("RowFlasher-Repainter", 2);

    /**
     * There is one task per instance. Scheduling a task that is still pending postpones it, so
     * updates arriving within one interval are handled by a single run.
     */
    private final RequestProcessor.Task UPDATE =
            updateThreadPool.create(this);

    private final OutlineView outline;
    /**
     * In miliseconds
     */
    private final int blinkDuration;
    /**
     * In miliseconds
     */
    private final int blinkInterval;
    // the rows that are currently blinking
    private final Map<TreePath, Blink> rows = Collections.synchronizedMap(new HashMap<TreePath, Blink>(50));
    /**
     * Counts constructed instances. Each instance takes the count before the increment as its own
     * number.
     */
    static int instanceCount = 0;
    final int instanceNo = instanceCount++;

    /**
     * @param blinkUpdateFreqency update frequency in Hz.
     */
    public RowFlasher(OutlineView outline, int blinkDuration, float blinkUpdateFreqency) {
        this.outline = outline;
        this.blinkDuration = blinkDuration;
        // Repaint period in ms, so 25 Hz gives 40 ms. Each run lowers a blink by
        // blinkInterval/blinkDuration. With a 1000 ms duration that is 0.04 per run, and the blink
        // ends after 24 runs, once it reaches 0.05 or below.
        this.blinkInterval = Math.round(1000f / blinkUpdateFreqency);

        // register to listen to all events on the outline model
        this.outline.getOutline().getOutlineModel().addTableModelListener(this);

        UPDATE.setPriority(Thread.NORM_PRIORITY);

    }

    /**
     * Schedules a blink for the rows of inserted and updated events. Rows
     * that are already blinking are not rescheduled.
     */
    @Override
    public void tableChanged(TableModelEvent event) {
        // A last row of Integer.MAX_VALUE means the event covers all rows. Such events never start
        // a blink.
        if (event.getLastRow() >= Integer.MAX_VALUE) {
            log.trace("Ignoring row blink as it is on all rows");
            return;
        }

        if (log.isTraceEnabled()) {
            log.trace("Got TableModelEvent {} on rows {} to {}", event.getType(),
                    event.getFirstRow(), event.getLastRow());
        }

        AbstractLayoutCache treeLayout;
        DefaultOutlineModel model = (DefaultOutlineModel) event.getSource();

        // Only the last event of a pending batch is handled. Rows named only in earlier events of
        // the batch do not blink.
        if (model.areMoreEventsPending()) {
            // there is another table event pending
            return;
        }

        int firstRow;
        int lastRow;
        switch (event.getType()) {
            // Inserted rows always get a fresh blink, even when they are already blinking.
            case TableModelEvent.INSERT:
                // new row arrived, defaults to highlighted
                log.trace("{} got Event INSERT", instanceCount);

                treeLayout = model.getLayout();
                firstRow = event.getFirstRow();
                lastRow = event.getLastRow();

                for (int row = firstRow; row <= lastRow; row++) {
                    TreePath path = treeLayout.getPathForRow(row);
                    if (path != null) {
                        scheduleUpdate(path);
                    }
                }
                break;

            // Deleted rows are not removed from the map here; their entries expire through the
            // normal decay in run().
            case TableModelEvent.DELETE:
                log.trace("{} got Event DELETE", instanceCount);

                break;

            case TableModelEvent.UPDATE:
                if (log.isTraceEnabled()) {
                    log.trace("RowFlasher:{} got Event UPDATE", instanceCount);
                }
                treeLayout = model.getLayout();

                firstRow = event.getFirstRow();
                lastRow = event.getLastRow();

                loop:
                for (int row = firstRow; row <= lastRow; row++) {
                    TreePath path = treeLayout.getPathForRow(row);

                    boolean breaking = path == null;

                    // For deeper paths, the row is shifted by the path depth minus 2 and the path
                    // is read again. For example, a path of count 4 at row 10 is looked up at row
                    // 12.
                    if (!breaking && path.getPathCount() > 2) {
                        // for nested rows the row is shifted by the depth of the path
                        int bugRow = row + (path.getPathCount() - 2);
                        path = treeLayout.getPathForRow(bugRow);
                        breaking = path == null;
                    }

                    // The first row whose path cannot be resolved ends the loop, and the rest of
                    // the event's range is skipped.
                    if (breaking) {
                        break loop;
                    }

                    if (log.isTraceEnabled()) {
                        log.trace("Event corresponds to tree path {} modelIndex:{}", path, row);
                    }

                    // ignore if we're already blinking the row
                    if (rows.get(path) != null) {
                        if (log.isTraceEnabled()) {
                            log.trace("Event on path {} that is already blinking, event will be ignored", path);
                        }
                    } else if (path != null) {
                        scheduleUpdate(path);
                    }
                }
                break;
        }
    }

    String debugNodeInfoForEvent(TableModelEvent event) {
        int rowModelIndex = event.getFirstRow();
        OutlineModel model = outline.getOutline().getOutlineModel();
        Node node = Visualizer.findNode(model.getValueAt(rowModelIndex, 0));
        return node.getDisplayName();
    }

    /**
     * Sets the path's blink to full strength and moves the pending run to blinkInterval from now.
     * A steady stream of calls keeps postponing that run.
     */
    void scheduleUpdate(TreePath path) {
        // register a blink for the update
        if (log.isDebugEnabled()) {
            log.debug("Scheduling update for path {}", path);
        }

        // Holding the map's lock keeps this put from interleaving with run(), which iterates the
        // key set under the same lock.
        synchronized (rows) {
            rows.put(path, new Blink(1.0));
        }
        UPDATE.schedule(blinkInterval);
    }

    @Override
    public void run() {
        /*
         (1) update all active rows. (2) if there are non-completed rows then
         reschedule this task for next interval. else do nothing.
         */
        // The tree layout and row mapping are only read on the event thread; the task re-posts
        // itself there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this);
            return;
        }

        synchronized (rows) {
            if (log.isDebugEnabled()) {
                log.debug("Instance:{} Merging {} update requests into one table repaint",
                        instanceCount, rows.keySet().size());
            }
            // When more than a quarter of the model rows are blinking, one whole-table repaint
            // replaces per-row repaints. With 100 rows, that happens at 26 or more. With no rows,
            // any entry triggers it.
            if (rows.size() > outline.getOutline().getModel().getRowCount() * 0.25) {
                // do a complete repaint of the table
                if (log.isTraceEnabled()) {
                    log.trace("All rows have been updated will make one big repaint on the whole table");
                }

                // Removing through the iterator keeps the walk valid while entries finish.
                Iterator<TreePath> paths = rows.keySet().iterator();
                while (paths.hasNext()) {
                    TreePath path = paths.next();
                    boolean finished = rollUpdate(path);
                    if (finished) {
                        paths.remove();
                    }
                }
                // Asks for a repaint of the whole outline within 1 ms.
                outline.getOutline().repaint(1);
                if (rows.size() > 0) {
                    UPDATE.schedule(blinkInterval);
                }
                return;
            }

            /*
             * Here we're handling the case when ony a few rows are being updated.
             * In that scenario we'd like to repaint those rows only.
             */
            Collection<TreePath> paths = rows.keySet();
            // Snapshot taken so that entries can be removed in the loop below.
            TreePath[] pathArray = paths.toArray(new TreePath[paths.size()]);
            AbstractLayoutCache layout = outline.getOutline().getOutlineModel().getLayout();
            // Paths not currently displayed get -1. Those still decay but are not repainted.
            int[] modelRows = layout.getRowsForPaths(pathArray);
            IntervalManager viewManager = new IntervalManager();
            Outline outline = this.outline.getOutline();
            boolean gotError = false;
            for (int i = 0; i < modelRows.length; i++) {
                TreePath path = pathArray[i];

                // Update blinks for the row.
                // Remove a blink if the time is up.
                if (rollUpdate(path)) {
                    rows.remove(path);
                }

                // Next we must convert the modelrow index to a view row index.
                int modelRow = modelRows[i];
                if (modelRow != -1) {
                    // If the view row cannot be resolved, the remaining rows are still handled.
                    // The next run is then delayed 20 intervals, for example 800 ms at 40 ms.
                    try {
                        int viewRow = outline.convertRowIndexToView(modelRow);
                        viewManager.addInterval(viewRow, viewRow);
                    } catch (NullPointerException exp) {
                        // the view row could not be resolved, retry later
                        gotError = true;
                    }
                }
            }

            // Now we got an intervalmanager consolidating any intervals that were
            // needed to be repainted. Lest go through the intervals and initiate repaint
            // on them.
            List<Interval> viewIntervals = viewManager.getIntervals();
            Rectangle dirtyRegion = null;
            // Each merged interval is repainted as one rectangle, from its first row's first cell
            // to its last row's last cell.
            for (Interval interval : viewIntervals) {
                int firstRow = interval.start;
                int lastRow = interval.end;
                if (log.isTraceEnabled()) {
                    log.trace("Will mark rows between {}:{} as dirty", firstRow, lastRow);
                }

                // Repaint using only the upper left and lower right corner.
                Rectangle firstRowRect = outline.getCellRect(firstRow, 0, false);
                Rectangle lastRowRect = outline.getCellRect(lastRow, outline.getColumnCount() - 1, false);
                dirtyRegion = firstRowRect.union(lastRowRect);

                if (log.isTraceEnabled()) {
                    log.trace("Will repaint {}", dirtyRegion);
                }
                outline.repaint(dirtyRegion);
            }


            // Schedule new update time (if needed).
            if (rows.size() > 0) {
                if (!gotError) {
                    UPDATE.schedule(blinkInterval);
                } else {
                    UPDATE.schedule(blinkInterval * 20);
                }
            }
        }
    }

    /**
     * Rows that are not blinking get the shared NO_BLINK, whose value 0 reports no blink.
     */
    public Blink getBlink(TreePath path) {
        synchronized (rows) {
            Blink blink = rows.get(path);
            if (blink != null) {
                return blink;
            }
        }
        return NO_BLINK;
    }

    public final Blink getBlinkForViewIndex(int rowViewIndex) {
        // The view row goes to a model row and then to a tree path, so the blink follows the node
        // through sorting.
        int modelIndex = outline.getOutline().convertRowIndexToModel(rowViewIndex);
        Node node = Visualizer.findNode(outline.getOutline().getModel().getValueAt(modelIndex, 0));

        if (log.isTraceEnabled()) {
            log.trace("In getBlink. rowViewIndex: {} modelIndex:{} Node:{}", rowViewIndex, modelIndex, node.getDisplayName());
        }

        AbstractLayoutCache layout = outline.getOutline().getOutlineModel().getLayout();
        TreePath path = layout.getPathForRow(modelIndex);
        if (path != null) {
            // This read takes no explicit lock; the synchronized map makes the single get atomic.
            Blink blink = rows.get(path);
            if (blink != null) {
                return blink;
            }
        }

        return NO_BLINK;
    }

    /**
     * @return true if the value has reached end of its active call, will return
     * false if we still need to repaint the row.
     */
    private boolean rollUpdate(TreePath path) {
        // Precondition: the path is a key in rows, or this throws NullPointerException. Callers
        // pass keys taken from the map under its lock.
        Blink blink = rows.get(path);
        blink.decrease((double) blinkInterval / (double) blinkDuration);
        if (!blink.isBlink()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared instance with value 0, returned for non-blinking rows. It must never be decreased.
     */
    private static final Blink NO_BLINK = new Blink(0);

    public static class Blink {

        /**
         * Starts at 1.0 and falls each run. It can end below zero when the step is larger than
         * what remains.
         */
        double value = 1;

        Blink(double dvalue) {
            this.value = dvalue;
        }

        public double getBlink() {
            return value;
        }

        void decrease(double val) {
            this.value -= val;
        }

        public boolean isBlink() {
            final boolean ret;
            // Values at or below 0.05 count as finished, so a fade stops slightly before zero.
            if (value > 0.05) {
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }
    }

    /**
     * A utility class to help with consolidating areas of a table that is being
     * marked as dirty - introduced to ensure that (model) rows that originated
     * from a different tree level but which are now consequetive in the table
     * does not get repainted twice as per the requirement of this class.
     *
     */
    static class IntervalManager {

        /**
         * Kept ordered by start. Each add either inserts or merges according to isBefore and
         * overlap.
         */
        List<Interval> intervals = new ArrayList<Interval>();

        public List<Interval> getIntervals() {
            return intervals;
        }

        public void addInterval(int from, int to) {
            addInterval(new Interval(from, to));
        }

        /**
         * Example: with 1:2 and 5:6 present, adding 3:4 merges with 1:2 into 1:4, then with 5:6
         * into 1:6. A merge keeps scanning because the widened interval may reach later entries.
         */
        public void addInterval(Interval newVal) {
            ListIterator<Interval> li = intervals.listIterator();
            while (li.hasNext()) {
                Interval next = li.next();
                if (newVal.isBefore(next)) {
                    // insert before the following interval
                    li.previous();
                    li.add(newVal);
                    return;
                } else if (newVal.overlap(next)) {
                    Interval merged = newVal.merge(next);
                    // When the merged entry is the last one, it replaces that entry in place and
                    // no further checks are needed.
                    if (!li.hasNext()) {
                        // save some processing
                        li.set(merged);
                        return;
                    } else {
                        li.remove();
                        newVal = merged;
                    }
                }
            }

            // add newVal at the end of the list.
            intervals.add(intervals.size(), newVal);
            if (log.isTraceEnabled()) {
                log.trace("Intervals are now {}", intervals);
            }
        }
    }

    static class Interval {

        final int start;
        final int end;

        Interval(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return start + ":" + end;
        }

        boolean isInside(int row) {
            return row >= start && row <= end;
        }

        private boolean isBefore(Interval other) {
            // "Before" requires a gap of at least one row: 2:3 is before 5:6, but not before 4:6.
            return end + 1 < other.start;
        }

        private boolean overlap(Interval other) {
            // Adjacent intervals count as overlapping, so 3:4 and 5:6 merge into 3:6.
            if (other.end + 1 >= start && other.end <= end) {
                // his end inside my range.
                return true;
            }

            if (other.start - 1 <= end && other.start >= start) {
                // his start inside my range.
                return true;
            }
            return false;
        }

        /**
         *
         * @pre this.overlap(other)
         */
        Interval merge(Interval other) {
            // The merge covers both spans; for example, 1:4 and 5:6 give 1:6.
            int newStart = start <= other.start ? start : other.start;
            int newEnd = end >= other.end ? end : other.end;
            return new Interval(newStart, newEnd);
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof Interval) {
                return start == ((Interval) other).start
                        && end == ((Interval) other).end;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int hash = 3453453;
            // Start goes into the high bits. Equal intervals always hash equally, as equals
            // requires.
            hash ^= start << 16;
            hash ^= end;
            return hash;
        }
    }
}
