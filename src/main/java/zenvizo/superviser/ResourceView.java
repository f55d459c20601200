package zenvizo.superviser;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

public class ResourceView extends VertexView {
	
	// Construct an empty View
    public ResourceView() {
        super();
    }

	// Construct a View for a Cell
    public ResourceView(Object cell,Superviser superviser) {
        // Registers this view on the cell. The cell must be a ResourceCell.
        super(cell);
        ((ResourceCell)cell).setView(this);
        // The renderer is shared, so the superviser of the last view built applies to all views.
        renderer.setSuperviser(superviser);
    }

	// Shared Renderer for all views
    public static transient Renderer renderer = new Renderer();

    // Returns the shared Renderer
    public CellViewRenderer getRenderer() {
        return renderer;
    }
	
}
