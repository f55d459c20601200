package zenvizo.superviser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphModel;

/**
 * The graph of the supervised processes. Cells can be moved but not edited, resized or connected.
 * The cell under the last press is kept in selected, the main vertex of a process standing for its
 * ProcessCell, and the processes of a multiple selection (modifier click or marquee) in
 * multipleSelect; Renderer draws the selection borders from both. A right click opens the popup of
 * the clicked cell.
 */
public class MonitorGraph extends JGraph {
  Superviser superviser;
  /**
   * The process or resource cell under the last press, or null for empty space or an edge.
   */
  DefaultGraphCell selected;
  /**
   * The processes of the graph selection when it holds more than one cell, else empty.
   */
  List<Object> multipleSelect = new ArrayList<Object>();

  public MonitorGraph(GraphModel model, ProcessGraphLayoutCache cache, Superviser superviser) {
    super(model, cache);
    this.superviser = superviser;
    cache.graph = this;
    setEditable(false);
    setSizeable(false);
    setConnectable(false);
    setDisconnectable(false);

    addGraphSelectionListener(new GraphSelectionListener() {
      public void valueChanged(GraphSelectionEvent e) {
        multipleSelect.clear();
        Object cells[] = getSelectionCells();
        for (int i = 0; cells.length > 1 && i < cells.length; i++) {
          Object o = toProcessOrResource(cells[i]);
          if (o instanceof ProcessCell && !multipleSelect.contains(o)) {
            multipleSelect.add(o);
          }
        }
        repaint();
      }
    });

    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Inside an expanded process this is the vertex under the pointer, not the process group.
        CellView v = getLeafViewAt(e.getX(), e.getY());
        selected = v == null ? null : toProcessOrResource(v.getCell());
        repaint();
        if (SwingUtilities.isRightMouseButton(e) && selected != null) {
          MonitorGraph.this.superviser.showPopup(MonitorGraph.this, e.getPoint(), selected);
        }
      }
    });
  }

  /**
   * The main vertex of a process gives its ProcessCell; edges and ports give null.
   */
  static DefaultGraphCell toProcessOrResource(Object cell) {
    if (cell instanceof EjbCell && ((EjbCell) cell).isProcess()) {
      return ((EjbCell) cell).getProcessCell();
    }
    if (cell instanceof ProcessCell || cell instanceof ResourceCell) {
      return (DefaultGraphCell) cell;
    }
    return null;
  }

  /**
   * Pressing the main vertex of a process selects the whole process, so dragging it moves the
   * process with its resources.
   */
  public CellView getNextSelectableViewAt(CellView current, double x, double y) {
    CellView v = super.getNextSelectableViewAt(current, x, y);
    if (v != null && v.getParentView() != null && v.getCell() instanceof EjbCell && ((EjbCell) v.getCell()).isProcess()) {
      return v.getParentView();
    }
    return v;
  }

  public ProcessGraphLayoutCache getGraphLayoutCache() {
    return (ProcessGraphLayoutCache) super.getGraphLayoutCache();
  }

  /**
   * True when the cell is one of the processes of the multiple selection.
   */
  boolean selectionContains(Object cell) {
    return multipleSelect.contains(cell);
  }
}
