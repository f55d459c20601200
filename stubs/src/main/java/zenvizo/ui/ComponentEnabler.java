/* Stand-in for the maker's zenvizo.ui.ComponentEnabler: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;

/** Enables its components while the button it listens to is selected, and disables them otherwise. */
public class ComponentEnabler implements ActionListener {

  private final ArrayList<Component> comps = new ArrayList<Component>();

  public void add(Component c) {
    comps.add(c);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    boolean on = ((AbstractButton) e.getSource()).isSelected();
    for (Component c : comps) {
      c.setEnabled(on);
    }
  }
}
