/*
 * Draws leaf cells of a JGraph diagram as an icon above their label. The icon is picked by the
 * cell's class, its state adds an overlay icon, and a stopped cell is drawn disabled. Views that
 * are not leaves are drawn by the base VertexRenderer. paintSelectionBorder outlines process
 * views, or a selected child inside an expanded process view, according to the superviser graph's
 * selection. It reads superviser, so setSuperviser must be called before any painting.
 */
package zenvizo.superviser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import zenvizo.ui.JBIcon;
import zenvizo.ui.util.UIFactory;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * This class is a renderer used for display picons of design diagram.
 */
public class Renderer extends VertexRenderer {

  /**
   * Superviser
   */
  Superviser superviser;
  /**
   * The overlay icons are static, so all instances share them; each constructor reloads them
   * according to the current smallIcons setting.
   */
  static Icon errorIcon;
  static Icon warningIcon;
  static Icon infoIcon;

  /**
   * Construct a new Renderer.
   */
  public Renderer() {
    // The label sits centered below the icon, 2 pixels away from it.
    setIconTextGap(2);
    setHorizontalAlignment(SwingConstants.CENTER);
    setVerticalTextPosition(SwingConstants.BOTTOM);
    setHorizontalTextPosition(SwingConstants.CENTER);
    if (DomainSuperviser.smallIcons) {
      errorIcon = Superviser.getImageIcon("superviserErrorIcon32");
      warningIcon = Superviser.getImageIcon("superviserWarningIcon32");
      infoIcon = Superviser.getImageIcon("superviserInfoIcon32");
    }
    else {
      errorIcon = Superviser.getImageIcon("superviserErrorIcon");
      warningIcon = Superviser.getImageIcon("superviserWarningIcon");
      infoIcon = Superviser.getImageIcon("superviserInfoIcon");
    }
  }

  void setSuperviser(Superviser m) {
    // This must be set before paintSelectionBorder runs, because that method dereferences it
    // without a check.
    superviser = m;
  }

  /**
   * Return a component that renders the given cell view.
   *
   * @param  graph           JGraph
   * @param  view            CellView
   * @param  sel             boolean
   * @param  focus           boolean
   * @param  preview         boolean
   * @return                 Component
   */
  public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {

    // Leaf views still go through the base renderer first, which applies the view's attributes
    // before the icon and text are replaced below.
    if (!view.isLeaf()) return super.getRendererComponent(graph, view, sel, focus, preview);
    super.getRendererComponent(graph, view, sel, focus, preview);
    // what becomes the key of the icon name; state and stopped choose the overlay and the enabled
    // flag.
    String     what  = "";
    DefaultGraphCell cell = null;
    int        state = 0;
    boolean    stopped = false;

    // The first matching class wins, so the order of these tests decides the icon of a cell that
    // is an instance of more than one of them.
    if (view.getCell() instanceof EjbCell) {
      cell = (DefaultGraphCell) view.getCell();
      if (((EjbCell )cell).isProcess()) {
        what = "process";
      } else if (((EjbCell )cell).getType() == EjbCell.JDBC) {
        what = "ejb-jdbc";
      } else if (((EjbCell )cell).getType() == EjbCell.SCREEN) {
        what = "ejb-screen";
      } else {
        what = "ejb";
      }
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof DestinationCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "jms";
      // A destination with a gateway uses the gateway's type as its icon key, e.g. type "x" looks
      // up "Superviser.x-regularIcon".
      if (((DestinationCell) cell).getGateway() != null && ((DestinationCell) cell).getGateway().getType() != null) {
        what = ((DestinationCell) cell).getGateway().getType();
      }
      state = ((DestinationCell)cell).getState();
      stopped = ((DestinationCell)cell).isStopped();
    }
    else if (view.getCell() instanceof JcaCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "jca";
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof WebCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "web";
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof UserCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "user";
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof SocketCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "socket";
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof TimerCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "timer";
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof ProcessCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "big-process";
      state = ((ProcessCell)cell).getState();
      // For a process cell, the stopped flag comes from its process rather than from the cell.
      stopped = ((ProcessCell)cell).getProcess().isStopped();
    }
    else if (view.getCell() instanceof LogCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "log";
      // Log cells take no state of their own: any activity above 0 shows the info overlay,
      // otherwise no overlay.
      state = ((ResourceCell)cell).getActivity() >  0?ResourceCell.INFO:ResourceCell.RUNNING;
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof ErpCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "ejb-erp";
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof W4Cell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "w4";
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }
    else if (view.getCell() instanceof JavaCell) {
      cell = (DefaultGraphCell) view.getCell();
      what = "java";
      state = ((ResourceCell)cell).getState();
      stopped = ((ResourceCell)cell).isStopped();
    }

    // An empty key, or a gateway type equal to the text "null", falls back to the "unknown" icon.
    if (what == null || "null".equals(what) || what.length() == 0) {
      what = "unknown";
    }
    JBIcon jbIcon = null;
    // E.g. key "jms" with smallIcons set gives "Superviser.jms-regularIcon32".
    String iconeName = "Superviser." + what + "-regularIcon";
    if (DomainSuperviser.smallIcons) {
      iconeName += "32";
    }
    try {
      jbIcon = UIFactory.CreateJBIcon(Superviser.getImageIcon(iconeName));
    } catch (Exception ex) {
      System.err.println("can't load icon " + iconeName);
      try {
        // If the small variant fails to load, the name without the suffix is tried; if that also
        // fails, the first exception is printed and jbIcon stays null.
        jbIcon = UIFactory.CreateJBIcon(Superviser.getImageIcon("Superviser." + what + "-regularIcon"));
      } catch (Exception ignore) {
        ex.printStackTrace();
      }
    }
    setIcon(jbIcon);
    // State 1 overlays the error icon, 2 the warning icon and 8 the info icon, all in modifier
    // slot 4. State 0, or an icon that could not be loaded, has no overlay. A stopped cell is drawn
    // disabled.
    switch (jbIcon == null ? ResourceCell.RUNNING : state) {
      case ResourceCell.ERROR:
        jbIcon.setModifierIcon(4, errorIcon);
        setEnabled(!stopped);
        break;
      case ResourceCell.WARNING:
        jbIcon.setModifierIcon(4, warningIcon);
        setEnabled(!stopped);
        break;
      case ResourceCell.RUNNING:
        setEnabled(!stopped);
        break;
      case ResourceCell.INFO:
        jbIcon.setModifierIcon(4, infoIcon);
        setEnabled(!stopped);
        break;
      default:
    }
    // The label text is the cell's toString().
    setText(cell.toString());
    setForeground(DomainSuperviser.foregroundColor);

    // Only a VertexView gets this component back; other leaf views get null.
    if (view instanceof VertexView) {
      return this;
    }
    return null;
  }

  /**
   * Paint the border of the view if it is focused or selected.
   *
   * @param g       Graphics
   */
  protected void paintSelectionBorder(Graphics g) {
    if (view == null) return;
    // Nothing is drawn when the graph has neither a multiple selection nor a single selected cell.
    if (superviser.getGraph().multipleSelect.size() == 0 && superviser.getGraph().selected == null) {
      return;
    }
    ProcessCell pc = null;
    // Only a process view can get a border; for every other view pc stays null and none of the
    // branches below draws anything.
    if (view instanceof ProcessView) pc = (ProcessCell) view.getCell();
    Graphics2D g2 = (Graphics2D) g;
    // The previous stroke is restored at the end, so later painting does not use the selection
    // stroke.
    Stroke previousStroke = g2.getStroke();
    g2.setStroke(GraphConstants.SELECTION_STROKE);
    g.setColor(gridColor);
    // A process that is itself selected is outlined in processSelectedColor; one that is part of a
    // multiple selection is outlined in groupSelectedColor.
    if (pc != null && pc.equals(superviser.getGraph().selected)) {
      Dimension d = getSize();
      g.setColor(DomainSuperviser.processSelectedColor);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
    else if (pc != null && superviser.getGraph().selectionContains(pc)) {
      Dimension d = getSize();
      g.setColor(DomainSuperviser.groupSelectedColor);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
    else if (pc != null && !pc.getView().isLeaf()) {
      Rectangle2D pcb = view.getBounds();
      DefaultGraphCell[] cells = pc.getMyChildren();
      for (int i=0; i<cells.length; i++) {
        if (cells[i].equals(superviser.getGraph().selected)) {
          Rectangle2D   bounds = ((ResourceCell)cells[i]).getView().getBounds();
          int x = (int)(bounds.getX() - pcb.getX());
          int y = (int)(bounds.getY() - pcb.getY());
          int w = (int) bounds.getWidth();
          int h = (int) bounds.getHeight();
          g.setColor(DomainSuperviser.cellSelectedColor);
          g.drawRect(x, y, w - 1,h - 1);
          break;
        }
      }
    }
    g2.setStroke(previousStroke);
  }
}
