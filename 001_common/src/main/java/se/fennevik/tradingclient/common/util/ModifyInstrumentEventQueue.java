/*
 * Throttles instrument node refreshes. While the largest instrument count reported so far stays at
 * or below 4000, add updates each node at once, after draining any backlog. Above that count,
 * nodes collect in a concurrent FIFO queue until run() drains it. The count is a high-water mark,
 * so once queueing starts, every later add keeps queueing.
 */
package se.fennevik.tradingclient.common.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;

/**
 * Queues Instrument update events during big event floods.
 *
 */
public class ModifyInstrumentEventQueue {

    private static ModifyInstrumentEventQueue instance;
    private final Queue<InstrumentNode> queue = new ConcurrentLinkedQueue<InstrumentNode>();
    private final static int MAXIMUM_NUMBER_OF_INSTRUMENTS = 4000;
    private int maxCurrentNumberOfInstruments = 0;
    private final static Logger log = LoggerFactory.getLogger(ModifyInstrumentEventQueue.class);

    protected ModifyInstrumentEventQueue() {
    }

    public static ModifyInstrumentEventQueue getInstance() {
        if (instance == null) {
            instance = new ModifyInstrumentEventQueue();
        }
        return instance;
    }

    public void add(InstrumentNode node) {
        if (tooManyInstruments()) {
            getInstance().queue.add(node);
            log.info("Current size of Instrument modify queue is {}", getInstance().queue.size());
        } else {
            // Some Instrument updates may still be in the queue. If that's the case we need to process
            // those first before updating an instrument directly.
            run();
            node.updateNode();
            log.info("Queue is not used, updating right away!");

        }
    }

    public void run() {
        if (getInstance().queue.size() > 0) {
            while (getInstance().queue.size() > 0) {
                InstrumentNode node = getInstance().queue.poll();
                node.updateNode();
            }
            log.info("Updated all instrument nodes. Current size of Instrument modify queue is {}", getInstance().queue.size());
        }

    }

    private boolean tooManyInstruments() {
        // The test is strictly greater: a count of exactly 4000 still updates directly, while 4001
        // switches to queueing.
        return this.maxCurrentNumberOfInstruments > MAXIMUM_NUMBER_OF_INSTRUMENTS;
    }

    public void updateMaxCurrentNumberOfInstruments(int size) {
        // This only raises the mark. A later size of 10 after 5000 leaves 5000 in place, so the
        // queue stays in use.
        if (size > this.maxCurrentNumberOfInstruments) {
            this.maxCurrentNumberOfInstruments = size;
        }
    }
}
