/* Stand-in for the maker's zenvizo.adt.structure.StructureTree: the members Superviser calls, nothing more. */
package zenvizo.adt.structure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import zenvizo.record.cci.DomData;
import zenvizo.record.cci.DomIndexedRecord;

/** The tree of a record: one node per element, its user object the DomIndexedRecord or DomData. */
public class StructureTree extends JTree {
  public StructureTree(DefaultMutableTreeNode root) {
    super(root);
  }

  /** @return the name of an element, or of the element a node shows; a node holding a text shows that text. */
  static String name(Object o) {
    if (o instanceof DefaultMutableTreeNode)
      o = ((DefaultMutableTreeNode) o).getUserObject();
    return o instanceof DomData ? ((DomData) o).getName()
        : o instanceof DomIndexedRecord ? ((DomIndexedRecord) o).getRecordName() : String.valueOf(o);
  }

  /** Shows a record by its name and a leaf as name = value. */
  public String convertValueToText(Object node, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
    Object o = ((DefaultMutableTreeNode) node).getUserObject();
    Object v = o instanceof DomData ? ((DomData) o).getValue() : null;
    return v == null ? name(node) : name(node) + " = " + v;
  }

  /**
   * @param xpath element names from the root down, like "root/child/leaf"
   * @return the first node on that path, null when there is none
   */
  public DefaultMutableTreeNode getNode(String xpath) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) getModel().getRoot();
    String[] names = xpath.split("/");
    if (!names[0].equals(name(node)))
      return null;
    for (int i = 1; i < names.length && node != null; i++) {
      DefaultMutableTreeNode found = null;
      for (int c = 0; c < node.getChildCount() && found == null; c++)
        if (names[i].equals(name(node.getChildAt(c))))
          found = (DefaultMutableTreeNode) node.getChildAt(c);
      node = found;
    }
    return node;
  }

  /** Expands or collapses a path, opening its parents; a null path is ignored. */
  public void setExpandedState(TreePath path, boolean state) {
    if (path != null)
      super.setExpandedState(path, state);
  }
}
