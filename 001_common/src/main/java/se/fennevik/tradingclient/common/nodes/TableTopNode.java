package se.fennevik.tradingclient.common.nodes;

import org.openide.nodes.Children;

/**
 * Used when the ChildSupplier is a TableNode.<br>
 * And is thus used for defining a interface for the Table Top Node so that the
 * ChildSupplier interface that can check this field and make a casr to this interface
 * if it has a templateNode field.<br>
 * The templateNode gives the ChildSupplier templates on supported columns and ACtion menues and default sorting and factory of new nodes as needed.
 */
public interface TableTopNode {

   /**
    * Returns the template node, not a row of the table.
    */
   public TCAbstractNode getTemplateNode();

   /**
    * The table's rows; every implementor is a Node.
    */
   public Children getChildren();
}
