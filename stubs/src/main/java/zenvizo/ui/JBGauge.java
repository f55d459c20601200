/* Stand-in for the maker's zenvizo.ui.JBGauge: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A bar gauge from 0 to the maximum: green, orange from the warning level, red from the alert
 * level, with a tick every step and an optional high-water mark. Values are in gauge units;
 * the tooltip shows them multiplied by the scale.
 */
public class JBGauge extends JComponent {
  private int gaugeWidth = 12;
  private int orientation = SwingConstants.HORIZONTAL;
  private boolean use3D;
  private boolean raised;
  private Color borderColor = Color.gray;
  private boolean showMax;
  private int maxReached;
  private int warningLevel = -1;
  private int alertLevel = -1;
  private double scale = 1;
  private int maximum = 100;
  private int step = 10;
  private int value;

  /** Thickness of the bar in pixels. */
  public void setGaugeWidth(int w) {
    gaugeWidth = w;
    revalidate();
  }

  /** SwingConstants.HORIZONTAL or VERTICAL. */
  public void setOrientation(int o) {
    orientation = o;
    revalidate();
  }

  public void setUse3D(boolean b) {
    use3D = b;
  }

  public void setRaised(boolean b) {
    raised = b;
  }

  public void setBorderColor(Color c) {
    borderColor = c;
  }

  /** Shows the highest value reached since the last reset. */
  public void showMaximumReached() {
    showMax = true;
  }

  /** Clears the high-water mark; the current value is kept. */
  public void resetMaximumReached() {
    maxReached = value;
    repaint();
  }

  /** Level from which the bar turns orange; negative for none. */
  public void setWarningLevel(int v) {
    warningLevel = v;
  }

  /** Level from which the bar turns red; negative for none. */
  public void setAlertLevel(int v) {
    alertLevel = v;
  }

  /** Factor from gauge units to displayed units. */
  public void setScale(double s) {
    scale = s;
  }

  public void setMaximum(int m) {
    maximum = m;
  }

  /** Distance between ticks, in gauge units. */
  public void setStep(int s) {
    step = s;
  }

  public void setCurrentValue(int v) {
    value = v;
    maxReached = Math.max(maxReached, v);
    setToolTipText(Math.round(v * scale) + " / " + Math.round(maximum * scale));
    repaint();
  }

  public Dimension getPreferredSize() {
    return orientation == SwingConstants.HORIZONTAL ? new Dimension(100, gaugeWidth + 2)
                                                   : new Dimension(gaugeWidth + 2, 100);
  }

  /** A gauge keeps some length when its panel is narrower than it would like. */
  public Dimension getMinimumSize() {
    return orientation == SwingConstants.HORIZONTAL ? new Dimension(40, gaugeWidth + 2)
                                                   : new Dimension(gaugeWidth + 2, 40);
  }

  protected void paintComponent(Graphics g0) {
    Graphics2D g = (Graphics2D)g0.create();
    int len = getWidth(), th = getHeight();
    if (orientation != SwingConstants.HORIZONTAL) {
      // draw the horizontal gauge turned a quarter, filling from the bottom
      g.translate(0, th);
      g.rotate(-Math.PI / 2);
      len = th;
      th = getWidth();
    }
    len -= 2;
    th -= 2;
    g.setColor(Color.white);
    g.fillRect(1, 1, len, th);
    int max = Math.max(maximum, 1);
    int w = (int)((long)len * Math.min(Math.max(value, 0), max) / max);
    g.setColor(alertLevel >= 0 && value >= alertLevel ? Color.red
             : warningLevel >= 0 && value >= warningLevel ? Color.orange : new Color(0, 170, 0));
    if (use3D)
      g.fill3DRect(1, 1, w, th, raised);
    else
      g.fillRect(1, 1, w, th);
    g.setColor(Color.lightGray);
    for (int t = step; step > 0 && t < max; t += step) {
      int x = 1 + (int)((long)len * t / max);
      g.drawLine(x, th - th / 3, x, th);
    }
    if (showMax && maxReached > 0) {
      int x = 1 + (int)((long)len * Math.min(maxReached, max) / max) - 1;
      g.setColor(Color.darkGray);
      g.fillRect(Math.max(x, 1), 1, 2, th);
    }
    g.setColor(borderColor);
    g.drawRect(0, 0, len + 1, th + 1);
    g.dispose();
  }
}
