/*
 * Puts one existing node under a new parent that copies its display name and name, uses a fixed
 * market-view icon and has a one-item lookup.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.Arrays;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * A node that uses the wrapped node as its only child.
 *
 */
class TopNodeHolder extends AbstractNode {

   static TopNodeHolder createTopNodeHolder(Node onlyChild) {
      return new TopNodeHolder(new MyChildren(onlyChild), Lookups.singleton("Top"));
   }

   private TopNodeHolder(Children children, Lookup lookup) {
      super(children, lookup);
      // The name and display name are copied from the child only at construction, so later changes
      // to the child are not reflected.
      Node onlyChild = children.getNodeAt(0);
      setDisplayName(onlyChild.getDisplayName());
      setName(onlyChild.getName());
      setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/market_view.png");
   }

   static class MyChildren extends Children.Array {

      MyChildren(Node onlyChild) {
         super(Arrays.asList(new Node[] { onlyChild }));
      }
   }
}
