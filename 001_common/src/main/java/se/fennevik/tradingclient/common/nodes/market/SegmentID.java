/*
 * Defines the fixed set of property identifiers for market segments. Each one pairs a string key
 * with the sheet it belongs to and a writer that outputs the value as a string cell. The
 * constructor is private, so only these constants exist and other code can compare them by
 * reference.
 */
package se.fennevik.tradingclient.common.nodes.market;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;

public class SegmentID extends PropID {

    private SegmentID(String id, SheetName sheet, HSSFCellWriter hssfCellWriter) {
        super(id, sheet, hssfCellWriter);
    }
    
    public static final SegmentID ID = new SegmentID("SEGMENT_ID",
            SheetName.BASIC, new HSSFCellWriterString());
    public static final SegmentID MARKET_ID = new SegmentID("MARKET_ID",
            SheetName.BASIC, new HSSFCellWriterString());
    public static final SegmentID TRADING_SESSION_STATUS = new SegmentID(
            "TRADING_SESSION_STATUS", SheetName.BASIC, new HSSFCellWriterString());
    public static final SegmentID TRADING_SESSION = new SegmentID(
            "TRADING_SESSION", SheetName.BASIC, new HSSFCellWriterString());
    /**
     * The parent segment id is the one identifier here placed on the expert sheet; the rest go on
     * the basic sheet.
     */
    public static final SegmentID PARENT_SEGMENT_ID = new SegmentID(
            "PARENT_SEGMENT_ID", SheetName.EXPERT, new HSSFCellWriterString());
    
}
