/*
 * Builds a tree node for one market segment whose lookup holds a single SegmentWrap, and whose
 * children come from a child factory that either lists the segment's instruments or keeps only
 * those from a given list. The static factories create the child factory first, then the node,
 * then hand the node back to the factory, so children can refer to their parent. Name, display
 * name, tooltip, icon and property sheet are all read from the wrapped segment. The icon turns
 * grey outside open trading phases, and a node update re-fires the icon so the change shows.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.awt.Image;
import java.util.HashMap;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.MarketSegment;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.marketmodel.TradingPhase;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.util.ClearCacheLookup;

public class SegmentNode extends TCAbstractNode {

    private static final Logger log = LoggerFactory.getLogger(SegmentNode.class
            .getName());
    public static final String PROP_TRADED_CURRENCY = "TradedCurrency";
    public static final String PROP_REVISION = "Revision";
    public static final String PROP_PARENT_SEGMENT_ID = "ParentSegmentID";
    public static final String PROP_DESCRIPTION = "Description";

    private final MktSegmKey key;

    /**
     * The key is built here only to seed the child factory; the constructor rebuilds an equal key
     * from the same wrapper for the node itself.
     */
    public static SegmentNode createInstance(SegmentWrap segment) {
        MktSegmKey key = new MktSegmKey(segment.getMarketId(), segment
                .getSegmentId());
        SNChildFactory fact = new SNChildFactory(key);
        SegmentNode segmNode = new SegmentNode(Children.create(fact, true),
                segment);
        // The factory is created before the node exists, so its back reference to the node can
        // only be set after construction.
        fact.myNode = segmNode;
        return segmNode;
    }

    /**
     * Same wiring as the single-argument version, but the filtered factory is given the instrument
     * list that limits which children appear.
     */
    public static SegmentNode createInstance(SegmentWrap segment,
            List<InstrumentWrap> instrumentsList) {
        MktSegmKey key = new MktSegmKey(segment.getMarketId(), segment
                .getSegmentId());
        SNChildFactoryFiltered fact = new SNChildFactoryFiltered(key,
                instrumentsList);
        SegmentNode segmNode = new SegmentNode(Children.create(fact, true),
                segment);
        fact.myNode = segmNode;
        return segmNode;
    }

    /*
     * Creates a node for the given key; when no segment data is known, a
     * placeholder segment is used.
     */
    static SegmentNode createStephMotherInstance(MktSegmKey key) {
        // The placeholder segment has the key's market and segment ids, and a description such as
        // "ABC Data Missing" for segment ABC. It is used only when no known wrapper is found for
        // the key.
        MarketSegment sm = new MarketSegment();
        sm.setDescription(key.getSegmentId() + " Data Missing");
        sm.setSegmentId(key.getSegmentId());
        sm.setMarketId(key.getMarketId());
        sm.setParentSegmentId(null); // only one level: no parent-daugther
                                        // relation
        SegmentWrap sw = TCUtilities.getSegmentWrap(key);
        // A known segment always wins over the placeholder, so the placeholder built above is
        // discarded whenever a real wrapper exists.
        if (sw == null) {
            sw = new SegmentWrap(sm);
        }
        return createInstance(sw);
    }

    private SegmentNode(Children children, SegmentWrap wrap) {
        // The lookup contains only the wrapper, which is why every getter below can fetch
        // SegmentWrap from it.
        super(children, ClearCacheLookup.singleton(wrap));
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/market_segment.png");
        SegmentWrap segment = getDataObject();
        setName(TCUtilities.segmentStringId(segment));
        // The key is fixed at construction, while the name and labels are recomputed from the
        // wrapper on each call.
        key = new MktSegmKey(segment.getMarketId(), segment.getSegmentId());
    }

    private SegmentWrap getDataObject() {
        return getLookup().lookup(SegmentWrap.class);
    }

    public MktSegmKey getMktSegmKey() {
        return key;
    }

    /**
     * Shared by every SegmentNode and keyed only by the icon type constant, so each disabled image
     * is built once and reused for all segments.
     */
    final static HashMap<Integer, Image> imageMap = new HashMap<Integer, Image>(4); 
    
    public Image getIcon(int i){
        Image im = super.getIcon(i);
          /* normal icon while the segment is in an open phase, disabled icon otherwise */
          TradingPhase tp = getLookup().lookup(SegmentWrap.class).getTradingSessionStatus();
          // Any other phase, including a null status, takes the greyed branch.
          if (tp == TradingPhase.OPEN || tp == TradingPhase.POST_OPEN || tp == TradingPhase.PRE_OPEN){
              return im;
          }
          else {
              // For example, the first call for type 1 with a closed segment creates the greyed
              // image and stores it; later calls for type 1 return the stored image.
              Image disabledImage  = imageMap.get(i);
              if(disabledImage == null){
                  disabledImage = ImageUtilities.createDisabledImage(im);
                  imageMap.put(i, disabledImage);
              }
              return disabledImage;
          }
    }

    
    @Override
    public void updateNode() {
        super.updateNode();
        // The trading phase may have changed with the update, and the icon depends on it, so
        // listeners are told to fetch it again.
        fireIconChange();
    }
    

    @Override
    public String getName() {
        return TCUtilities.segmentStringId(getDataObject());
    }

    public String getDisplayName() {
        SegmentWrap myObj = getDataObject();
        return myObj.toPresentationString();
    }

    @Override
    public String getShortDescription() {
        SegmentWrap myObj = getDataObject();
        return myObj.getDescription();
    }

    /**
     * The identifier-based properties are added through addProperty, which places them by their
     * sheet. The reflection-based ones are put straight into the expert set created here.
     */
    protected Sheet createSheet() {
        Sheet s = super.createSheet();
        Sheet.Set set = new Sheet.Set();
        set.setExpert(true);
        set.setName(SheetName.EXPERT.toString());
        set.setPreferred(false);
        set.setShortDescription("Extras");
        set.setPreferred(false);
        s.put(set);

        SegmentWrap obj = getDataObject();
        try {
            addProperty(s, new SegmentIDProperty(
                    SegmentID.ID, getLookup()));
            addProperty(s, new MarketIDProperty(
                    SegmentID.MARKET_ID, getLookup()));
            // The null setter makes these reflection properties read-only, and they are bound to
            // the wrapper instance present at sheet creation.
            Property tradedCurrencyProp = new PropertySupport.Reflection(obj,
                    String.class, "getTradedCurrency", null);
            tradedCurrencyProp.setName(PROP_TRADED_CURRENCY);
            set.put(tradedCurrencyProp);
            addProperty(s, new TradingPhaseProperty(
                    SegmentID.TRADING_SESSION_STATUS, getLookup()));
            Property revisionProp = new PropertySupport.Reflection(obj,
                    Integer.class, "getRevision", null);
            revisionProp.setName(PROP_REVISION);
            set.put(revisionProp);
            addProperty(s, new ParentSegmentIDProperty(
                    SegmentID.PARENT_SEGMENT_ID, getLookup()));

            Property descriptionProp = new PropertySupport.Reflection(obj,
                    String.class, "getDescription", null);
            descriptionProp.setName(PROP_DESCRIPTION);
            set.put(descriptionProp);

            addSystemSet(s);

        } catch (NoSuchMethodException ex) {
            // If a reflected getter is missing, the sheet is still returned, but without the
            // properties from that point on and without the system set.
            log
                    .warn("Failed to create Node Property maybe SegmentWrap class has changed");
        }

        return s;
    }

}
