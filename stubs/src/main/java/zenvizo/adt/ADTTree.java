/* Stand-in for the maker's zenvizo.adt.ADTTree: the members Superviser calls, nothing more. */
package zenvizo.adt;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** A tree with a path helper. */
public class ADTTree extends JTree {

  /** @return the path from the root to node, or null for a null node */
  public static TreePath getTreePath(DefaultMutableTreeNode node) {
    return node == null ? null : new TreePath(node.getPath());
  }
}
