/*
 * Vertex view for resource and process cells. Each view registers itself with its cell and returns
 * one static renderer, which takes the superviser of the most recently built view.
 */
package zenvizo.superviser;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

public class ProcessView extends VertexView {
  public static transient Renderer renderer = new Renderer();

  public ProcessView() {
  }

  public ProcessView(Object cell, Superviser superviser) {
    super(cell);
    if(cell instanceof ResourceCell) {
      ((ResourceCell)cell).setView(this);
    } else if(cell instanceof ProcessCell) {
      ((ProcessCell)cell).setView(this);
    }
    renderer.setSuperviser(superviser);
  }

  @Override
  public CellViewRenderer getRenderer() {
    return renderer;
  }
}
