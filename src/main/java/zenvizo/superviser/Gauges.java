/*
 * Builds a Swing panel of nine horizontal gauges, split between a system panel and a zenvizo
 * panel, and refreshes them from monitor snapshots. The constructor sets each gauge's scale, step
 * and thresholds once. updateGauges copies snapshot values into the gauges, and reset clears the
 * maximum-reached marks that the gauges were told to show. The index constants tie each gauge to
 * its label and its unit in the parallel arrays.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import zenvizo.server.monitor.Snapshot;
import zenvizo.ui.JBGauge;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.util.PanelFactory;

/**
 * 
 * <p>Titre : Gauges</p>
 * <p>Description : gestion des jauges.</p>
 */

public class Gauges extends JPanel {
  // creation des jauges
  // position de chaque jauge et méthode
  static int CPU=0;
  static int SWAP=1;
  static int MEM=2;
  static int ACTIVITY=3;
  static int JVM_CPU=4;
  static int JVM_MEM=5;
  static int JVM_MEM_SIZE=6;
  static int FILES=7;
  static int THREADS=8;
  /**
   * labels and what are indexed by the constants above, so both must keep that order with nine
   * entries; what holds the unit text shown after each gauge, % for ratios and # for counts.
   */
  static String[] labels={"Cpu","Swap","Mem","Activity","Cpu","Mem","MemSize","Files","Threads"};
  static String[] what={"%","%","%","#","%","%","#","#","#"};
  JBGauge[] gauges;
  /**
   * This is the base step for the percent gauges; the scaled gauges multiply it by their factor.
   */
  int step=5;
  boolean use3d=false;
  int width=12;

  Gauges() {
    setLayout(new BorderLayout());
    // creation des jaugent du systeme
    JBGridLayoutPanel jp=new JBGridLayoutPanel();
    jp.setFill(GridBagConstraints.BOTH);
    jp.setAnchor(GridBagConstraints.NORTHWEST);
    JBTitledPanel tp;
    tp=PanelFactory.CreateTitledPanel(Superviser.getResourceString("system"));
    JBGridLayoutPanel sysPanel=new JBGridLayoutPanel();
    sysPanel.setFill(GridBagConstraints.NONE);
    sysPanel.setAnchor(GridBagConstraints.NORTHWEST);
    tp.setMainComponent(sysPanel);
    jp.add(tp,true);
    jp.changeLine();
    // creation des jaugent du JVM
    tp=PanelFactory.CreateTitledPanel(Superviser.getResourceString("zenvizo"));
    JBGridLayoutPanel jbPanel=new JBGridLayoutPanel();
    jbPanel.setFill(GridBagConstraints.NONE);
    jbPanel.setAnchor(GridBagConstraints.NORTHWEST);
    tp.setMainComponent(jbPanel);
    jp.add(tp,true);
    jp.changeLine();
    gauges=new JBGauge[9];
    for (int i=0;i<gauges.length;i++) {
      gauges[i]=new JBGauge();
      gauges[i].setGaugeWidth(width);
      gauges[i].setOrientation(SwingConstants.HORIZONTAL);
      gauges[i].setUse3D(use3d);
      gauges[i].setRaised(true);
      gauges[i].setBorderColor(jp.getBackground().darker());
      gauges[i].showMaximumReached();
      // SWAP gets low thresholds (warning 10, alert 20) and keeps the gauge's default step.
      if (i==SWAP){
        gauges[i].setWarningLevel(10);
        gauges[i].setAlertLevel(20);
      } else if (i==JVM_MEM_SIZE){
        int mul=4;
        gauges[i].setScale(1.0/mul);
        gauges[i].setMaximum(100*mul);
        gauges[i].setStep(step*mul);
        gauges[i].setWarningLevel(75*mul);
        gauges[i].setAlertLevel(90*mul);
      } else if (i==FILES) {
        int mul=3;
        // On Windows the factor is 40, giving maximum 4000 and step 200 instead of 300 and 15;
        // files and threads get no thresholds.
        if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
          mul=40;
        }
        gauges[i].setScale(1.0/mul);
        gauges[i].setMaximum(100*mul);
        gauges[i].setStep(step*mul);
      } else if (i==THREADS) {
        int mul=3;
        gauges[i].setScale(1.0/mul);
        gauges[i].setMaximum(100*mul);
        gauges[i].setStep(step*mul);
      }else {
        // CPU, MEM, ACTIVITY, JVM_CPU and JVM_MEM land here, with step 5, warning 75 and alert 90.
        gauges[i].setStep(step);
        gauges[i].setWarningLevel(75);
        gauges[i].setAlertLevel(90);
      }
      // Only CPU, SWAP and MEM go in the system panel. ACTIVITY and the JVM gauges go in the
      // zenvizo panel.
      if (i==CPU || i==SWAP || i==MEM) {
        sysPanel.add(new JLabel(labels[i]));
        sysPanel.add(gauges[i]);
        sysPanel.add(new JLabel(what[i]));
        sysPanel.changeLine();
      }else {
        jbPanel.add(new JLabel(labels[i]));
        jbPanel.add(gauges[i]);
        jbPanel.add(new JLabel(what[i]));
        jbPanel.changeLine();
      }
    }
    // normalement on a de la place pour l'activity
    sysPanel.addHorizontalStrut(40);
    sysPanel.addHorizontalStrut(1);
    sysPanel.changeLine();
    jbPanel.addHorizontalStrut(40);
    jbPanel.addHorizontalStrut(1);
    jbPanel.changeLine();
    jp.terminate();
    add(jp);
  }

  void updateGauges(Snapshot s) {
    // A null snapshot leaves every gauge unchanged.
    if (s==null)
      return;
    gauges[CPU].setCurrentValue(s.getCpuUsage());
    gauges[SWAP].setCurrentValue(s.getSwapUsage());
    gauges[MEM].setCurrentValue(s.getMemUsage());
    gauges[JVM_CPU].setCurrentValue(s.getJvmCpuUsage());
    gauges[JVM_MEM].setCurrentValue(s.getJvmMemUsage());
    // The size is converted to int and then divided by 1000, so 512000 is shown as 512.
    gauges[JVM_MEM_SIZE].setCurrentValue((int)s.getJvmMemSize()/1000);
    gauges[FILES].setCurrentValue(s.getJvmOpenedFiles());
    gauges[THREADS].setCurrentValue(s.getThreads());
    gauges[ACTIVITY].setCurrentValue(s.getActivity());
    repaint();
  }

  void reset() {
    for (int i=0;i<gauges.length;i++) {
      // This clears the peak marks enabled by showMaximumReached in the constructor.
      gauges[i].resetMaximumReached();
    }
  }
}
