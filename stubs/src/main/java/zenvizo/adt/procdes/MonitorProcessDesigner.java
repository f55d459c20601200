/* Stand-in for the maker's zenvizo.adt.procdes.MonitorProcessDesigner: the members Superviser calls, nothing more. */
package zenvizo.adt.procdes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;

import zenvizo.process.bpel.Activity;
import zenvizo.process.bpel.Operation;
import zenvizo.ui.JBStatusBar;

/**
 * A read-only diagram of a process: a start node, then its activities from top to bottom in sequence order,
 * each one linked to the next. A click on an operation calls getOperation, on the start node isStartSelected;
 * in replay mode every selection change is handed to replaySequences.
 */
public class MonitorProcessDesigner extends JPanel {
  static final int W = 160, H = 30, GAP = 30, TOP = 20;
  static final Color VERTEX = Color.WHITE, START = Color.LIGHT_GRAY, LINE = Color.BLACK;
  JGraph graph = new JGraph(new DefaultGraphModel());
  JBStatusBar statusBar = new JBStatusBar();
  /** The start node then the activity nodes, in sequence order. */
  List<DefaultGraphCell> chain = new ArrayList<DefaultGraphCell>();
  /** chain.get(i) to chain.get(i + 1). */
  List<DefaultEdge> links = new ArrayList<DefaultEdge>();
  Map<Integer, DefaultGraphCell> bySequence = new HashMap<Integer, DefaultGraphCell>();
  boolean replay;

  /** @throws IllegalArgumentException when process is null */
  public MonitorProcessDesigner(zenvizo.process.bpel.Process process) {
    super(new BorderLayout());
    if (process == null)
      throw new IllegalArgumentException("no process definition");
    List<Object> cells = new ArrayList<Object>();
    chain.add(vertex("start", START));
    for (Activity a : process.getActivities()) {
      bySequence.put(a.getSequenceNumber(), vertex(a, VERTEX));
      chain.add(bySequence.get(a.getSequenceNumber()));
      DefaultEdge e = new DefaultEdge();
      e.setSource(chain.get(chain.size() - 2).getChildAt(0));
      e.setTarget(chain.get(chain.size() - 1).getChildAt(0));
      GraphConstants.setLineEnd(e.getAttributes(), GraphConstants.ARROW_CLASSIC);
      GraphConstants.setEndFill(e.getAttributes(), true);
      GraphConstants.setLineColor(e.getAttributes(), LINE);
      links.add(e);
    }
    cells.addAll(chain);
    cells.addAll(links);
    graph.getGraphLayoutCache().insert(cells.toArray());
    graph.setEditable(false);
    graph.setMoveable(false);
    graph.setSizeable(false);
    graph.setConnectable(false);
    graph.setDisconnectable(false);
    graph.addGraphSelectionListener(e -> {
      if (replay)
        replaySequences(selectedActivities());
    });
    graph.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        Object c = graph.getFirstCellForLocation(e.getX(), e.getY());
        Object o = c instanceof DefaultGraphCell ? ((DefaultGraphCell) c).getUserObject() : null;
        if (c == chain.get(0))
          isStartSelected();
        else if (o instanceof Operation)
          getOperation((Operation) o);
      }
    });
    add(new JScrollPane(graph), BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);
  }

  DefaultGraphCell vertex(Object userObject, Color background) {
    DefaultGraphCell v = new DefaultGraphCell(userObject);
    GraphConstants.setBounds(v.getAttributes(), bounds(chain.size(), TOP));
    GraphConstants.setOpaque(v.getAttributes(), true);
    GraphConstants.setBackground(v.getAttributes(), background);
    GraphConstants.setBorderColor(v.getAttributes(), LINE);
    v.addPort();
    return v;
  }

  /** @return the activities of the selected nodes. */
  ArrayList<Activity> selectedActivities() {
    ArrayList<Activity> l = new ArrayList<Activity>();
    for (Object c : graph.getSelectionCells())
      if (c instanceof DefaultGraphCell && ((DefaultGraphCell) c).getUserObject() instanceof Activity)
        l.add((Activity) ((DefaultGraphCell) c).getUserObject());
    return l;
  }

  /** Called when an operation is clicked. Does nothing here. */
  public void getOperation(Operation op) {
  }

  /** Called when the start node is clicked. Does nothing here. */
  public void isStartSelected() {
  }

  /** Called in replay mode with the activities selected, after every change of the selection. Does nothing here. */
  public void replaySequences(ArrayList activities) {
  }

  /** @return whether the diagram was changed; a monitor changes nothing. */
  public boolean needSaving() {
    return false;
  }

  public boolean isEnableReplay() {
    return replay;
  }

  /** Switches between inspection and replay (activity choice); the selection is cleared. */
  public void setEnableReplay(boolean b) {
    replay = b;
    graph.clearSelection();
  }

  public JBStatusBar getStatusBar() {
    return statusBar;
  }

  public void setPortVisible(boolean b) {
    graph.setPortsVisible(b);
  }

  /** Collapses the composite activities; the diagram has none. */
  public void collapseAll() {
  }

  /**
   * Colours the executed path: the start node and each listed activity with activityColor, the last one with
   * lastColor, and each link between two activities that follow each other in the list with edgeColor.
   * @param sequenceNumbers the sequence numbers of the executed activities, in execution order
   * @throws IllegalArgumentException when a number is not one of this process, nothing is coloured then
   */
  public void paintActivities(List<Integer> sequenceNumbers, Color activityColor, Color edgeColor, Color lastColor) {
    List<DefaultGraphCell> path = new ArrayList<DefaultGraphCell>();
    path.add(chain.get(0));
    for (Integer n : sequenceNumbers) {
      if (!bySequence.containsKey(n))
        throw new IllegalArgumentException("no activity " + n + " in the process");
      path.add(bySequence.get(n));
    }
    Map<Object, Map<Object, Object>> nested = new HashMap<Object, Map<Object, Object>>();
    for (int i = 0; i < chain.size(); i++) {
      int at = path.lastIndexOf(chain.get(i));
      Color c = at < 0 ? (i == 0 ? START : VERTEX) : at == path.size() - 1 ? lastColor : activityColor;
      GraphConstants.setBackground(attributes(nested, chain.get(i)), c);
    }
    for (int i = 0; i < links.size(); i++) {
      boolean done = false;
      for (int p = 1; p < path.size() && !done; p++)
        done = path.get(p - 1) == chain.get(i) && path.get(p) == chain.get(i + 1);
      GraphConstants.setLineColor(attributes(nested, links.get(i)), done ? edgeColor : LINE);
      GraphConstants.setLineWidth(attributes(nested, links.get(i)), done ? 2 : 1);
    }
    graph.getGraphLayoutCache().edit(nested);
  }

  static Map<Object, Object> attributes(Map<Object, Map<Object, Object>> nested, Object cell) {
    return nested.computeIfAbsent(cell, c -> new HashMap<Object, Object>());
  }

  /** @return the place of the i-th node of the column, its left side at x. */
  static Rectangle2D bounds(int i, int x) {
    return new Rectangle2D.Double(x, TOP + i * (H + GAP), W, H);
  }

  /** Places the column of nodes in the middle of a view width pixels wide (less a scroll bar and borders). */
  public void centerGraph(int width) {
    int x = Math.max(TOP, (width - W - 40) / 2);
    Map<Object, Map<Object, Object>> nested = new HashMap<Object, Map<Object, Object>>();
    for (int i = 0; i < chain.size(); i++)
      GraphConstants.setBounds(attributes(nested, chain.get(i)), bounds(i, x));
    graph.getGraphLayoutCache().edit(nested);
  }
}
