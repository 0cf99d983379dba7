/*
 * Root node of the market tree; one constructor builds children from the live market model through
 * MNChildFactory, the other from a map of segment keys to instruments through
 * MNChildFactoryFiltered, with the same name, display name and icon.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.List;
import java.util.Map;

import org.openide.nodes.Children;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class MarketNode extends TCAbstractNode {

    public MarketNode() {
        // true asks Children.create to build the keys asynchronously.
        super(Children.create(new MNChildFactory(), true),
                Lookups.singleton("NGM"));
        setName("Markets");
        setDisplayName("All Markets");
        setIconBaseWithExtension(
                "se/fennevik/tradingclient/common/resources/market_view.png");
    }
    
    public MarketNode( Map<MktSegmKey, List<InstrumentWrap>> map){
        super(Children.create(new MNChildFactoryFiltered(map), true),
                Lookups.singleton("NGM"));
        setName("Markets");
        setDisplayName("All Markets");
        setIconBaseWithExtension(
                "se/fennevik/tradingclient/common/resources/market_view.png");
    }
    
}
