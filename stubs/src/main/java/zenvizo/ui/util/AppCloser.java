/* Stand-in for the maker's zenvizo.ui.util.AppCloser: the members Superviser calls, nothing more. */
package zenvizo.ui.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import zenvizo.ui.JBApplication;

/** Closing the window exits the application. */
public class AppCloser extends WindowAdapter {

  private final JBApplication app;

  public AppCloser(JBApplication app) {
    this.app = app;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    app.exit();
  }
}
