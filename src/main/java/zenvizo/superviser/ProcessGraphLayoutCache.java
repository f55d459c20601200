package zenvizo.superviser;

import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellViewFactory;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

/**
 * Layout cache of the process graph. It is partial, since JGraph hides cells (setVisible, collapse)
 * only in a partial cache.
 */
public class ProcessGraphLayoutCache extends GraphLayoutCache {
  /**
   * The graph that displays this cache, set by MonitorGraph.
   */
  JGraph graph;

  public ProcessGraphLayoutCache(GraphModel model, CellViewFactory factory) {
    super(model, factory, true);
  }

  /**
   * Marks a region of the displaying graph's offscreen buffer to be redrawn.
   */
  public void addOffscreenDirty(Rectangle2D r) {
    if (graph != null) {
      graph.addOffscreenDirty(r);
    }
  }
}
