/* Stand-in for the maker's zenvizo.adt.structure.SimpleStructureTreeEditor: the members Superviser calls, nothing more. */
package zenvizo.adt.structure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import zenvizo.record.DelegateRec;
import zenvizo.record.cci.DomData;
import zenvizo.record.cci.DomIndexedRecord;
import zenvizo.record.cci.DomMappedRecord;

/**
 * Shows an XML text as a tree of its elements and edits the values of its leaves:
 * the tree on top of a value field for the selected leaf.
 */
public class SimpleStructureTreeEditor extends JPanel implements DocumentListener {
  String xml;
  DomIndexedRecord record;
  StructureTree tree = new StructureTree(null);
  JLabel valueName = new JLabel();
  JTextField valueField = new JTextField();
  JPanel editor = new JPanel(new BorderLayout(4, 0));
  DefaultMutableTreeNode selected;
  boolean editable = true, limited, loading;
  int limit = 100;
  Map<String, Action> actions = new HashMap<String, Action>();

  public SimpleStructureTreeEditor() {
    super(new BorderLayout());
    editor.add(valueName, BorderLayout.WEST);
    editor.add(valueField, BorderLayout.CENTER);
    add(editor, BorderLayout.NORTH);
    add(tree, BorderLayout.CENTER);
    valueField.getDocument().addDocumentListener(this);
    tree.addTreeSelectionListener(e -> select((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()));
    String[] texts = {"hideeditor", "show/hide editor", "limittree", "limit/show all", "setlimit", "set limit",
        "viewsource", "view source"};
    for (int i = 0; i < texts.length; i += 2)
      actions.put(texts[i], new EditorAction(texts[i], texts[i + 1]));
    select(null);
  }

  /** The part of the editor that shows the tree. */
  public class View {
    public StructureTree getTree() {
      return tree;
    }
  }

  /** Shows the given XML text; a text that is not XML is kept as it is and shown as one line. */
  public void openDocument(String xml) {
    this.xml = xml;
    record = new DomIndexedRecord();
    try {
      record.parse(xml);
    } catch (IllegalArgumentException e) {
      record = null;
    }
    rebuild();
  }

  void rebuild() {
    tree.setModel(new DefaultTreeModel(record == null ? new DefaultMutableTreeNode(xml) : node(record)));
    select(null);
  }

  /** @return the node of an element and, unless limited, of all its children. */
  DefaultMutableTreeNode node(Object element) {
    DefaultMutableTreeNode n = new DefaultMutableTreeNode(element);
    if (element instanceof DomIndexedRecord) {
      DomIndexedRecord r = (DomIndexedRecord) element;
      for (int i = 0; i < r.size() && (!limited || i < limit); i++)
        n.add(node(r.get(i)));
    }
    return n;
  }

  /** Shows the value of a selected leaf in the value field. */
  void select(DefaultMutableTreeNode node) {
    selected = node != null && node.getUserObject() instanceof DomData ? node : null;
    loading = true;
    valueName.setText(selected == null ? " " : StructureTree.name(selected));
    Object v = selected == null ? null : ((DomData) selected.getUserObject()).getValue();
    valueField.setText(v == null ? "" : v.toString());
    valueField.setEditable(editable && selected != null);
    loading = false;
  }

  public void setEditable(boolean b) {
    editable = b;
    valueField.setEditable(b && selected != null);
  }

  public boolean isEditable() {
    return editable;
  }

  /** When limited, a record shows at most its first children (100 unless "setlimit" changed it). */
  public void setLimited(boolean b) {
    limited = b;
    if (record != null)
      rebuild();
  }

  /** Shows or hides the value field. */
  public void setShowEditor(boolean b) {
    editor.setVisible(b);
    revalidate();
  }

  /** @return the record being edited; it holds the edited values. Null when the text is not XML. */
  public DomIndexedRecord getDomIndexedRecord() {
    return record;
  }

  public View getStructureTreeView() {
    return new View();
  }

  /** @return the action "hideeditor", "limittree", "setlimit" or "viewsource", null for another name. */
  public Action getAction(String name) {
    return actions.get(name);
  }

  /** @return the edited text, indented by two spaces and without header; the opened text when it is not XML. */
  public String getXmlString() {
    if (record == null)
      return xml;
    DomMappedRecord m = DelegateRec.createMappedRecord();
    m.parse(xml);
    copy(record, m);
    m.getMetaData().putProperty("indent", "true");
    m.getMetaData().putProperty("tab", "2");
    m.getMetaData().putProperty("header", "false");
    return (String) m.assemble();
  }

  /** Copies the values of r into m, parsed from the same text: the k-th child named n is m.get(n)[k]. */
  static void copy(DomIndexedRecord r, DomMappedRecord m) {
    Map<String, Integer> seen = new HashMap<String, Integer>();
    for (int i = 0; i < r.size(); i++) {
      Object c = r.get(i);
      String name = StructureTree.name(c);
      Object twin = ((Object[]) m.get(name))[seen.merge(name, 1, Integer::sum) - 1];
      if (c instanceof DomData)
        ((DomData) twin).setValue(((DomData) c).getValue());
      else
        copy((DomIndexedRecord) c, (DomMappedRecord) twin);
    }
  }

  public void insertUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  public void removeUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  /** Writes the value field into the selected leaf; an empty field clears the value. */
  public void changedUpdate(DocumentEvent e) {
    if (loading || selected == null)
      return;
    String s = valueField.getText();
    ((DomData) selected.getUserObject()).setValue(s.length() == 0 ? null : s);
    ((DefaultTreeModel) tree.getModel()).nodeChanged(selected);
  }

  /** The editor's commands; the link buttons that show them hide texts, so the text is drawn as the icon. */
  class EditorAction extends AbstractAction implements Icon {
    JLabel label;

    EditorAction(String command, String text) {
      super(text);
      putValue(ACTION_COMMAND_KEY, command);
      putValue(SMALL_ICON, this);
      label = new JLabel(text + " ");
      label.setSize(label.getPreferredSize());
    }

    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if ("hideeditor".equals(cmd)) {
        setShowEditor(!editor.isVisible());
      } else if ("limittree".equals(cmd)) {
        setLimited(!limited);
      } else if ("setlimit".equals(cmd)) {
        String s = JOptionPane.showInputDialog(SimpleStructureTreeEditor.this, "Children shown per record", limit);
        if (s != null && s.trim().matches("[1-9][0-9]{0,8}")) {
          limit = Integer.parseInt(s.trim());
          setLimited(true);
        }
      } else {
        JTextArea area = new JTextArea(getXmlString(), 25, 80);
        area.setEditable(false);
        JOptionPane.showMessageDialog(SimpleStructureTreeEditor.this, new JScrollPane(area), "Source", JOptionPane.PLAIN_MESSAGE);
      }
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      label.setForeground(c.getForeground());
      g.translate(x, y);
      label.paint(g);
      g.translate(-x, -y);
    }

    public int getIconWidth() {
      return label.getWidth();
    }

    public int getIconHeight() {
      return label.getHeight();
    }
  }
}
