/*
 * Children that hold one placeholder leaf under the key "dummy", showing the given text. add
 * ignores the nodes passed to it and just re-puts a fresh placeholder under that key, always
 * returning true.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.HashMap;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class ChildrenDummy extends Children.Map<String> {

	String displayName;
	public ChildrenDummy(String displayName, HashMap<String, Node> map) {
		super(map);
		this.displayName = displayName;
	}
	
 @Override
public boolean add(Node[] nodes) {
	AbstractNode node = new AbstractNode(Children.LEAF);
	node.setDisplayName(displayName);
		put("dummy", node);
		return true;
	}
 
 public static ChildrenDummy createInstance(String display){
	 HashMap<String,Node> map = new HashMap<String, Node>();
	 AbstractNode node = new AbstractNode(Children.LEAF);
	 node.setDisplayName(display);
	 map.put("dummy", node);
	 return new ChildrenDummy(display, map);
	 
 }
}
