/*
 * Builds the Swing detail panels the supervisor shows for the server, for a process and for each
 * kind of resource a process holds: EJB, JMS destination with its gateway, connector, web service,
 * Java, timer, user interaction and socket. Every builder fills a JBGridLayoutPanel with
 * label/value rows, ending each row with changeLine and the grid with terminate, then often wraps
 * it in a titled border or a scroll pane. Times are shown through DomainSuperviser's date formats,
 * and error, inactive, full and info states get coloured fields, with getCause and getInfo
 * rendering error and info texts. getProcessView, createActivityPanel and timerInfo keep the
 * current process cell, the activity counter labels and the next-fire-time field in instance
 * fields. updateActivity later rewrites those same widgets in place, so it only changes anything
 * after such a view has been built.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import zenvizo.server.log.LogEvent;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBHyperlinkButton;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.MultiDisplayPanel;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.StringParser;

/**
 *
 * contains all the detail panels
 *
 */

public class DetailPanels {

    // strings to display the status of the activity
    static String[] stateLabel = { "Terminated", "Faulty", "Working", "Expired", "Aborted", "Suspended",
            "InputError", "OutputError" };
    /**
     * One value label per entry of stateLabel, at the same index. createActivityPanel fills it and
     * updateActivity rewrites the texts. Entries stay null until a panel has been built, and
     * updateActivity skips null entries.
     */
    JLabel[] stateValue = new JLabel[DetailPanels.stateLabel.length];
    /**
     * Next-fire-time field from the most recent timerInfo call. Each call replaces it, so
     * updateActivity only refreshes the latest timer view.
     */
    JTextField nextFireDate;
    /**
     * Owner used to reach the client's process cells, to build the server error table and to open
     * the process design view.
     */
    Superviser superviser;

    /**
     * Width in columns for description and cause text areas. getCause also passes it to fold as
     * the wrap width.
     */
    int colNum = 30;
    /**
     * Process of the most recent getProcessView call. The hyperlink listener reads this field when
     * it is clicked, not the value it had when the button was built.
     */
    ProcessCell procCell;

    /**
     * Keeps the owning supervisor. Every other field is filled later by the view builders.
     */
    DetailPanels(Superviser superviser) {
        this.superviser = superviser;
    }

    /**
     * Returns a titled panel holding collapsible sections: general server info, then a server
     * error table only when events is non-empty, then lists of process names in error, in warning
     * and with info. A process that is in several of these states is listed in each matching
     * section. Every section starts shrunk except the general info, which is expanded only when no
     * process falls into any of the three lists.
     */
    public JPanel getServerDetail(ArrayList<String[]> srvinfo, ArrayList<LogEvent> events) {
        JBTitledPanel tp = PanelFactory.CreateTitledPanel(" " + Superviser.getResourceString("serverInfo") + " ", false);
        MultiDisplayPanel mdp = new MultiDisplayPanel();
        // Section title bars take the panel's own background colour, and their labels take the
        // colour UIFactory.invert derives from it.
        mdp.setTitleColor(mdp.getBackground());
        mdp.setLabelColor(UIFactory.invert(mdp.getBackground()));
        JPanel jpa = createServerPanel(srvinfo);
        mdp.addComponent(jpa, Superviser.getResourceString("serverGeneralInfo"));
        JBTitledPanel jbtp = mdp.getTitlePanel(jpa);
        jbtp.setShrinked(true);
        // The error table section is only added when at least one log event was passed in.
        if (events.size() > 0) {
            ServerErrorTable ste = new ServerErrorTable(superviser);
            JPanel jp = ste.serverErrorTable(events);
            mdp.addComponent(jp, Superviser.getResourceString("serverErrors"));
            JBTitledPanel mdptp = mdp.getTitlePanel(jp);
            mdptp.setShrinked(true);
        }
        JBGridLayoutPanel errorPanel = new JBGridLayoutPanel();
        JBGridLayoutPanel warningPanel = new JBGridLayoutPanel();
        JBGridLayoutPanel infoPanel = new JBGridLayoutPanel();
        // These flags record whether any process hit each state, so a section with no names is
        // never added.
        boolean error = false;
        boolean warning = false;
        boolean info = false;
        // Each process is tested against all three states separately, not with else-if, so one
        // process can add a row to two or three grids.
        for (int i = 0; i < superviser.client.processCell.length; i++) {
            if (superviser.client.processCell[i].inError()) {
                error = true;
                JLabel lab = UIFactory.CreateLabel(superviser.client.processCell[i].getName());
                errorPanel.add(lab, true);
                errorPanel.changeLine();
            }
            if (superviser.client.processCell[i].inWarning()) {
                warning = true;
                JLabel lab = UIFactory.CreateLabel(superviser.client.processCell[i].getName());
                warningPanel.add(lab, true);
                warningPanel.changeLine();
            }
            if (superviser.client.processCell[i].hasInfo()) {
                info = true;
                JLabel lab = UIFactory.CreateLabel(superviser.client.processCell[i].getName());
                infoPanel.add(lab, true);
                infoPanel.changeLine();
            }
        }
        if (error) {
            // The grid is finished with terminate before it goes into the scroll pane. This is the
            // same order used by every builder in this class.
            errorPanel.terminate();
            JScrollPane jsp = new JScrollPane(errorPanel);
            mdp.addComponent(jsp, Superviser.getResourceString("processInError"));
            JBTitledPanel mdptp = mdp.getTitlePanel(jsp);
            mdptp.setShrinked(true);
        }
        if (warning) {
            warningPanel.terminate();
            JScrollPane jsp = new JScrollPane(warningPanel);
            mdp.addComponent(jsp, Superviser.getResourceString("processInWarning"));
            JBTitledPanel mdptp = mdp.getTitlePanel(jsp);
            mdptp.setShrinked(true);
        }
        if (info) {
            infoPanel.terminate();
            JScrollPane jsp = new JScrollPane(infoPanel);
            mdp.addComponent(jsp, Superviser.getResourceString("processHasInfo"));
            JBTitledPanel mdptp = mdp.getTitlePanel(jsp);
            mdptp.setShrinked(true);
        }
        // The general info is opened only when none of the three process sections was added.
        if (!error && !warning && !info) {
            jbtp.setShrinked(false);
        }

        tp.setMainComponent(mdp);
        return tp;
    }

    /**
     * Each entry is an array whose first element is a resource key, translated for the row label,
     * and whose second element is the value. A startTime value must be epoch milliseconds and is
     * formatted with shortSdf; a non-numeric value makes Long.parseLong throw
     * NumberFormatException. A license value is expanded into a nested panel by getLicensePanel.
     * Any other value is shown as plain text.
     */
    public static JPanel createServerPanel(ArrayList<String[]> infoList) {
        JPanel pane = new JPanel(new BorderLayout());
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setFill(GridBagConstraints.HORIZONTAL);
        p.setAnchor(GridBagConstraints.NORTHWEST);
        for (int i = 0; i < infoList.size(); i++) {
            String info[] = infoList.get(i);
            p.add(UIFactory.CreateLabel(Superviser.getResourceString(info[0])));
            // Compares with the key constant first, so a null key goes to the plain text branch
            // instead of throwing here.
            if ("startTime".equals(info[0])) {
                long t = Long.parseLong(info[1]);
                String date = DomainSuperviser.shortSdf.format(new Date(t));
                p.add(UIFactory.CreateTextZone(date), true);
            } else if (!"license".equals(info[0])) {
                p.add(UIFactory.CreateTextZone(info[1]), true);
            } else {
                p.add(getLicensePanel(info[1]), true);
            }
            p.changeLine();
        }
        p.terminate();
        JScrollPane jsp = new JScrollPane(p);
        // Sets the step scrolled by one arrow click or wheel notch to 15 for both bars.
        // createLogPanel and getLicensePanel use the same step.
        jsp.getHorizontalScrollBar().setUnitIncrement(15);
        jsp.getVerticalScrollBar().setUnitIncrement(15);
        pane.add(jsp, BorderLayout.CENTER);

        return pane;
    }

    /**
     * Parses a license string in this layout: an optional server address ending in a tab, then
     * '|'-separated groups of the form group=modules. Modules are '^'-separated, each written as
     * name:used-x-max-expiry. For example "srv\tA=m1:3-0-10-9223372036854775807" gives an address
     * row "srv", a group row "A" and a module row "m1" showing "3/10" and "permanent". Each
     * non-empty group needs an '=' and each module needs a ':'. Without them indexOf returns -1
     * and substring throws.
     */
    public static JPanel getLicensePanel(String info) {
        JPanel pane = new JPanel(new BorderLayout());
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setFill(GridBagConstraints.HORIZONTAL);
        p.setAnchor(GridBagConstraints.NORTHWEST);

        // The first tab, if there is one, separates the license server address from the group
        // list. Without a tab the whole string is treated as groups and no address row is added.
        int tab = info.indexOf('\t');
        if (tab != -1) {
            String addr = info.substring(0, tab);
            info = info.substring(tab + 1);
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("licenseServerAddress")));
            p.add(UIFactory.CreateTextZone(addr), true);
            p.changeLine();
        }

        StringParser sp = new StringParser(info, "|");
        while (sp.hasMoreTokens()) {
            String l = sp.nextToken();
            // Empty group tokens, such as those around a doubled or trailing '|', are skipped.
            if (l.length() == 0) {
                continue;
            }
            int eq = l.indexOf('=');
            String grp = l.substring(0, eq);
            // A group written as "=..." with nothing before '=' is displayed as "Default".
            if (grp.length() == 0) {
                grp = "Default";
            }
            String lic = l.substring(eq + 1);
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("licenseGroup")));
            p.add(UIFactory.CreateTextZone(grp), true);
            p.changeLine();
            // The text after '=' holds the modules of this group, split on '^'.
            StringParser moduleParser = new StringParser(lic, "^");
            boolean first = true;
            while (moduleParser.hasMoreTokens()) {
                l = moduleParser.nextToken();
                int sc = l.indexOf(':');
                String mod = l.substring(0, sc);
                String inf = l.substring(sc + 1);
                // Usage has four '-'-separated fields: used count, a second field that is read and
                // skipped, maximum count, and expiry in epoch milliseconds. Fewer than four
                // fields, or a non-numeric expiry, makes the parsing fail.
                StringParser usageParser = new StringParser(inf, "-");
                String used = usageParser.nextToken();
                usageParser.nextToken();
                String max = usageParser.nextToken();
                long t = Long.parseLong(usageParser.nextToken());
                String date;
                // An expiry equal to Long.MAX_VALUE is shown as the "permanent" text. Any other
                // value is formatted as a day with daySdf.
                if (t == Long.MAX_VALUE) {
                    date = Superviser.getResourceString("permanent");
                } else {
                    date = DomainSuperviser.daySdf.format(new Date(t));
                }
                // Only the first module row of each group carries the "licenseModules" label.
                // Later rows put a horizontal strut in the label column instead, so their cells
                // fall under the first row's.
                if (first) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("licenseModules")));
                    first = false;
                } else {
                    p.addHorizontalStrut();
                }
                p.add(UIFactory.CreateLabel(mod));
                JTextField tf = UIFactory.CreateTextZone(used + "/" + max);
                // The used/max count is right-aligned in its field, for example "3/10".
                tf.setHorizontalAlignment(JTextField.RIGHT);
                p.add(tf, true);
                p.add(UIFactory.CreateTextZone(date), true);
                p.changeLine();
            }
        }
        p.terminate();
        JScrollPane jsp = new JScrollPane(p);
        jsp.getHorizontalScrollBar().setUnitIncrement(15);
        jsp.getVerticalScrollBar().setUnitIncrement(15);
        pane.add(jsp, BorderLayout.CENTER);
        return pane;
    }

    /**
     * Each event is a list of at least four strings: epoch milliseconds, alert name, message and a
     * packed list of causes. Events are stacked one after another in one grid, which is wrapped in
     * a scroll pane.
     */
    public static JPanel createLogPanel(ArrayList<ArrayList<String>> eventList) {
        JPanel pane = new JPanel(new BorderLayout());
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setFill(GridBagConstraints.HORIZONTAL);
        p.setAnchor(GridBagConstraints.NORTHWEST);
        for (int i = 0; i < eventList.size(); i++) {
            // A vertical spacer row separates consecutive events. Nothing is added before the
            // first event.
            if (i > 0) {
                p.addVerticalStrut(5, 2, 1);
                p.changeLine();
            }
            ArrayList<String> event = eventList.get(i);

            // Date
            String s = event.get(0);
            // The stored milliseconds are parsed and formatted with reverseSdf. A non-numeric
            // value throws NumberFormatException.
            s = DomainSuperviser.reverseSdf.format(new Date(Long.parseLong(s)));
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("date")));
            p.add(UIFactory.CreateTextZone(s), true);
            p.changeLine();
            // Alert
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("alertName")));
            p.add(UIFactory.CreateTextZone(event.get(1)), true);
            p.changeLine();
            // Alert message
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("message")));
            // The message is shown as a label rather than as a text field like the other values.
            p.add(UIFactory.CreateLabel(event.get(2)));
            p.changeLine();
            String x = event.get(3);
            // Causes are separated by the control character \02. Inside each cause, the first
            // character with code 3 splits the name from the value. Tokens without that character
            // add no rows.
            StringParser sp = new StringParser(x, "\02");
            while (sp.hasMoreTokens()) { // causes
                String str = sp.nextToken();
                int sep = str.indexOf(3);
                if (sep != -1) {
                    String cn = str.substring(0, sep);
                    String cv = str.substring(sep + 1);
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("causeName")));
                    p.add(UIFactory.CreateLabel(cn));
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("causeValue")));
                    p.add(UIFactory.CreateTextZone(cv), true);
                    p.changeLine();
                }
            }
            // The extra changeLine closes the event's last row before the spacer for the next
            // event.
            p.changeLine();
        }
        p.terminate();
        JScrollPane jsp = new JScrollPane(p);
        jsp.getHorizontalScrollBar().setUnitIncrement(15);
        jsp.getVerticalScrollBar().setUnitIncrement(15);
        pane.add(jsp, BorderLayout.CENTER);
        return pane;
    }

    /**
     * Picks a view by the cell's runtime class. The first matching instanceof test wins, and an
     * unmatched cell gets an empty JPanel. For timer, EJB, connector, web, user and socket cells,
     * the parent is cast to ProcessCell without a check, so another parent type throws
     * ClassCastException. EJB, connector and web views are filtered by the cell's name, so only
     * that one resource's box is shown.
     */
    public JPanel getResourceDetail(ResourceCell rc) {
        if (rc instanceof DestinationCell) {
            // A destination is rendered directly by buildDestinationPanel, without the titled
            // "jms" box that getDestinationView adds.
            return buildDestinationPanel((DestinationCell) rc);
        }
        if (rc instanceof TimerCell) {
            ProcessCell pc = (ProcessCell) rc.getParent();
            JBGridLayoutPanel p = new JBGridLayoutPanel();
            p.setFill(GridBagConstraints.HORIZONTAL);
            p.setBorder(new TitledBorder(UIConstant.compBorder, " " + Superviser.getResourceString("timer") + " "));
            p.setAnchor(GridBagConstraints.NORTHWEST);
            // timerInfo also replaces the nextFireDate field, so updateActivity will refresh this
            // panel's field from now on.
            timerInfo(p, pc);
            p.terminate();
            return p;
        }
        if (rc instanceof EjbCell) {
            ProcessCell pc = (ProcessCell) rc.getParent();
            JBGridLayoutPanel p = new JBGridLayoutPanel();
            p.setFill(GridBagConstraints.HORIZONTAL);
            p.setAnchor(GridBagConstraints.NORTHWEST);
            // Passing the resource name makes getEjbView skip every other EJB of the same process.
            p.add(getEjbView(pc, rc.getName()), true);
            p.terminate();
            return p;
        }
        if (rc instanceof JcaCell) {
            ProcessCell pc = (ProcessCell) rc.getParent();
            JBGridLayoutPanel p = new JBGridLayoutPanel();
            p.setFill(GridBagConstraints.HORIZONTAL);
            p.setAnchor(GridBagConstraints.NORTHWEST);
            p.add(getConnectorView(pc, rc.getName()), true);
            p.terminate();
            return p;
        }
        if (rc instanceof WebCell) {
            ProcessCell pc = (ProcessCell) rc.getParent();
            JBGridLayoutPanel p = new JBGridLayoutPanel();
            p.setFill(GridBagConstraints.HORIZONTAL);
            p.setAnchor(GridBagConstraints.NORTHWEST);
            p.add(getWebServiceView(pc, rc.getName()), true);
            p.terminate();
            return p;
        }
        if (rc instanceof UserCell) {
            ProcessCell pc = (ProcessCell) rc.getParent();
            JBGridLayoutPanel p = new JBGridLayoutPanel();
            p.setFill(GridBagConstraints.HORIZONTAL);
            p.setAnchor(GridBagConstraints.NORTHWEST);
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("userInteraction")));
            // The user interaction label is always added, but the value only when an operation is
            // set. The user object itself is expected to be non-null here.
            if (pc.getUser().getOperation() != null) {
                p.add(UIFactory.CreateTextZone(pc.getUser().getOperationList()), true);
            }
            p.terminate();
            return p;
        }
        if (rc instanceof SocketCell) {
            ProcessCell pc = (ProcessCell) rc.getParent();
            JBGridLayoutPanel p = new JBGridLayoutPanel();
            p.setFill(GridBagConstraints.HORIZONTAL);
            p.setAnchor(GridBagConstraints.NORTHWEST);
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("portNumber")));
            // The port number is turned into text by concatenating it with an empty string.
            p.add(UIFactory.CreateTextZone("" + pc.getSocket().getPort()), true);
            p.terminate();
            return p;
        }
        return new JPanel();
    }

    /**
     * Stacks the process detail in one scrolling grid. An optional HTML description comes first,
     * then the process view, then one section for each resource kind the process actually has:
     * EJB, JMS, connector, web service and Java. Each section is added full width and ends its own
     * row.
     */
    public JPanel getProcessDetail(ProcessCell pc) {
        JPanel pane = new JPanel(new BorderLayout(0, 10));
        JBGridLayoutPanel jp = new JBGridLayoutPanel();
        jp.setFill(GridBagConstraints.HORIZONTAL);
        jp.setAnchor(GridBagConstraints.NORTHWEST);
        if (pc.getApplicationDescription() != null && pc.getApplicationDescription().length() > 0) {
            JLabel lab = UIFactory.CreateLabel(Superviser.getResourceString("description"));
            jp.add(lab);
            JEditorPane htmlPane = new JEditorPane();
            htmlPane.setBackground(lab.getBackground());
            htmlPane.setContentType("text/html");
            htmlPane.setEditable(false);
            // The description is inserted into the HTML as is. Newlines become <br> so that its
            // line breaks survive HTML rendering, and any markup it contains is rendered.
            htmlPane.setText("<font face=\"courrier\" size=2>"
                    + pc.getApplicationDescription().replaceAll("\n", "<br>") + "</font>");
            jp.add(htmlPane, true);
            jp.changeLine();
        }
        jp.add(getProcessView(pc), GridBagConstraints.HORIZONTAL, 1, true);
        jp.changeLine();
        // The EJB section is decided by getEjbSize, while the other sections test for a non-null,
        // non-empty array.
        if (pc.getEjbSize() > 0) {
            jp.add(getEjbView(pc, null), GridBagConstraints.HORIZONTAL, 1, true);
            jp.changeLine();
        }
        if (pc.getDestination() != null && pc.getDestination().length > 0) {
            jp.add(getDestinationView(pc), GridBagConstraints.HORIZONTAL, 1, true);
            jp.changeLine();
        }
        if (pc.getConnector() != null && pc.getConnector().length > 0) {
            jp.add(getConnectorView(pc, null), GridBagConstraints.HORIZONTAL, 1, true);
            jp.changeLine();
        }
        if (pc.getWebService() != null && pc.getWebService().length > 0) {
            jp.add(getWebServiceView(pc, null), GridBagConstraints.HORIZONTAL, 1, true);
            jp.changeLine();
        }
        if (pc.getJava() != null && pc.getJava().length > 0) {
            jp.add(getJavaView(pc, null), GridBagConstraints.HORIZONTAL, 1, true);
            jp.changeLine();
        }
        JScrollPane jsp = new JScrollPane(jp);
        // This pane scrolls in steps of 25, while the server and log panels use 15.
        jsp.getHorizontalScrollBar().setUnitIncrement(25);
        jsp.getVerticalScrollBar().setUnitIncrement(25);

        pane.add(jsp, BorderLayout.CENTER);
        return pane;
    }

    /**
     * Records pc in procCell, then builds the titled process grid. A named process gets a
     * hyperlink that opens its design; an unnamed one shows the process object's toString. The
     * same name test later decides the activity display. Named processes get the per-state counter
     * panel from createActivityPanel, which refills stateValue. Unnamed ones get a single activity
     * number plus first and last use times.
     */
    JPanel getProcessView(ProcessCell pc) {
        procCell = pc;
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setFill(GridBagConstraints.HORIZONTAL);
        p.setBorder(new TitledBorder(UIConstant.compBorder, " " + Superviser.getResourceString("process") + " "));
        p.setAnchor(GridBagConstraints.NORTHWEST);
        p.add(UIFactory.CreateLabel(Superviser.getResourceString("name")));
        if (pc.getProcessName() != null && pc.getProcessName().length() > 0) {
            JButton btn = new JBHyperlinkButton(pc.getProcessName(), Superviser.getImageIcon("procdes24Icon"));
            btn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The dialog is found from the clicked button. procCell is read at click time,
                    // so the click opens the process most recently passed to getProcessView.
                    superviser.viewProcessDesign(UIFactory.GetDialog((AbstractButton) e.getSource()), procCell);
                }
            });
            p.add(btn, true);
        } else {
            p.add(UIFactory.CreateTextZone(pc.getProcess().toString()), true);
        }
        p.changeLine();
        if (pc.getProcess().getOperation() != null) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("operation")));
            p.add(UIFactory.CreateTextZone(pc.getProcess().getOperationList()), true);
            p.changeLine();
        }
        if (pc.getProcess().getEis() != null && pc.getProcess().getEis().length() > 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("eis")));
            p.add(UIFactory.CreateTextZone(pc.getProcess().getEis()), true);
            p.changeLine();
        }
        if (pc.getProcess().getDescription() != null && pc.getProcess().getDescription().length() > 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("description")));
            // The text area's height is the number of lines in the description. Its width is
            // colNum unless the text is one line shorter than colNum. For example, an 11-character
            // single line gives 1 line by 11 columns, and any two-line text gives 2 lines by 30
            // columns.
            int lines = getNbLines(pc.getProcess().getDescription());
            int cols = colNum;
            if (lines == 1 && pc.getProcess().getDescription().length() < colNum)
             {
                cols = pc.getProcess().getDescription().length();
            }
            p.add(UIFactory.CreateTextZoneArea(pc.getProcess().getDescription(), lines, cols), true);
            p.changeLine();
        }
        if (pc.getUser() != null) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("userInteraction")));
            if (pc.getUser().getOperation() != null) {
                p.add(UIFactory.CreateTextZone(pc.getUser().getOperationList()), true);
            }
            p.changeLine();
        }
        if (pc.getSocket() != null) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("portNumber")));
            p.add(UIFactory.CreateTextZone("" + pc.getSocket().getPort()), true);
            p.changeLine();
        }
        if (pc.getWebServiceCall() != null) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("serviceLocation")));
            p.add(UIFactory.CreateTextZone(pc.getWebServiceCall().getServiceLocation()), true);
            p.changeLine();
        }
        if (pc.getTimer() != null) {
            timerInfo(p, pc);
        }
        // A start time of zero or below is treated as not set, and no row is shown.
        if (pc.getProcess().getStartTime() > 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("startTime")));
            p.add(UIFactory.CreateTextZone(DomainSuperviser.shortSdf.format(new Date(pc.getProcess().getStartTime()))),
                    true);
            p.changeLine();
        }

        // Repeats the name test from the top of this method, so a hyperlinked process always gets
        // the per-state counters.
        if (pc.getProcessName() != null && pc.getProcessName().length() > 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("activity")));
            p.add(createActivityPanel(pc.getProcess().getProcActivity()), true);
            p.changeLine();
        } else {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("activity")));
            p.add(UIFactory.CreateTextZone("" + pc.getProcess().getActivity()), true);
            p.changeLine();
            // First and last use are only shown when they are non-zero, and are formatted to
            // milliseconds with millisSdf.
            if (pc.getProcess().getFirstUse() != 0) {
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("firstUse")));
                p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(pc.getProcess().getFirstUse()))),
                        true);
                p.changeLine();
            }
            if (pc.getProcess().getLastUse() != 0) {
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("lastUse")));
                p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(pc.getProcess().getLastUse()))),
                        true);
                p.changeLine();
            }
        }
        // The error time and cause are joined as "time :\ncause" and shown with error colours
        // through getCause with code 1.
        if (pc.getProcess().isInError()) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("error")));
            p.add(getCause(DomainSuperviser.millisSdf.format(new Date(pc.getProcess().getErrorTime())) + " :\n"
                    + pc.getProcess().getErrorCause(), 1), true);
            p.changeLine();
        }
        // Inactive and full states are shown as white text on warningDetailColor, each with the
        // time the state began.
        if (pc.getProcess().isInactive()) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("inactive")));
            JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                    + DomainSuperviser.millisSdf.format(new Date(pc.getProcess().getInactiveTime())));
            jtf.setForeground(Color.WHITE);
            jtf.setBackground(DomainSuperviser.warningDetailColor);
            p.add(jtf, true);
            p.changeLine();
        }
        if (pc.getProcess().isFull()) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("full")));
            JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                    + DomainSuperviser.millisSdf.format(new Date(pc.getProcess().getFullTime())));
            jtf.setForeground(Color.WHITE);
            jtf.setBackground(DomainSuperviser.warningDetailColor);
            p.add(jtf, true);
            p.changeLine();
        }
        // The info block starts with its own changeLine. Its row is not closed before terminate,
        // because nothing follows it.
        if (pc.getProcess().getInfoSize() > 0) {
            p.changeLine();
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("info")));
            p.add(getInfo(pc.getProcess().getInfo()), true);
        }
        p.terminate();
        return p;
    }

    /**
     * Appends timer rows to the caller's grid without calling terminate, so the caller must finish
     * the grid. pc must have a non-null timer. Each call replaces the nextFireDate field with the
     * newly created field.
     */
    void timerInfo(JBGridLayoutPanel p, ProcessCell pc) {
        p.add(UIFactory.CreateLabel(Superviser.getResourceString("timer")));
        if (pc.getTimer().getOperation() != null) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("operation")));
            p.add(UIFactory.CreateTextZone(pc.getTimer().getOperationList()), true);
            p.changeLine();
        }
        // A CRON timer is shown as such; every other type is shown as a simple timer.
        if (pc.getTimer().getType() == TimerCell.CRON) {
            p.add(UIFactory.CreateTextZone(Superviser.getResourceString("cron")), true);
            p.changeLine();
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("cronExpression")));
            p.add(UIFactory.CreateTextZone(pc.getTimer().getCronExpression()), true);
            p.changeLine();
        } else {
            p.add(UIFactory.CreateTextZone(Superviser.getResourceString("simple")), true);
            p.changeLine();
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("repeatCount")));
            // A repeat count of -1 is shown as the "infinite" label. Any other count is shown as a
            // number.
            if (pc.getTimer().getRepeatCount() == -1) {
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("infinite")));
            } else {
                p.add(UIFactory.CreateTextZone("" + pc.getTimer().getRepeatCount()), true);
            }
            p.changeLine();
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("repeatInterval")));
            // The repeat interval is shown as the raw number, without any unit conversion.
            p.add(UIFactory.CreateTextZone("" + pc.getTimer().getRepeatInterval()), true);
            p.changeLine();
        }
        p.add(UIFactory.CreateLabel(Superviser.getResourceString("nextFireTime")));
        // The field is kept in nextFireDate so that updateActivity can rewrite its text in place.
        nextFireDate = UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(pc.getTimer()
                .getNextFireDate())));
        p.add(nextFireDate, true);
        p.changeLine();
        p.add(UIFactory.CreateLabel(Superviser.getResourceString("startTime")));
        p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(pc.getTimer().getFirstUse()))), true);
        p.changeLine();
    }

    /**
     * Reads act as ':'-separated counters in stateLabel order and pairs the i-th token with the
     * i-th state. For example "5:0:2" gives Terminated 5, Faulty 0 and Working 2. Rows stop at the
     * shorter of the token list and the eight states. Entries of stateValue past the last token
     * are not touched by this call. Each label uses the lowercased state name as its resource key
     * and "process" + state + "Icon" as its image key, so Working uses processWorkingIcon.
     */
    JPanel createActivityPanel(String act) {
        System.err.println("act=[" + act + "]");
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setFill(GridBagConstraints.HORIZONTAL);
        p.setAnchor(GridBagConstraints.NORTHWEST);
        StringParser sp = new StringParser(act, ":");
        // Both bounds are checked, so extra tokens are ignored and missing ones simply produce
        // fewer rows.
        for (int i = 0; i < stateLabel.length && sp.hasMoreTokens(); i++) {
            String s = sp.nextToken();
            JLabel lab = new JLabel(Superviser.getResourceString(stateLabel[i].toLowerCase()));
            lab.setIcon(Superviser.getImageIcon("process" +stateLabel[i]+ "Icon"));
            p.add(lab);
            stateValue[i] = new JLabel(s);
            p.add(stateValue[i], true);
            p.changeLine();
        }
        return p;
    }

    // update the activity counters and the next fire date
    void updateActivity(ProcessCell pc) {
        // Re-parses the process's activity string, using the same order as createActivityPanel,
        // and rewrites the existing value labels. No rows are added or removed, so if the token
        // count changes, the row count does not. The next fire time is refreshed only when the
        // process has a timer and a timer field has already been built.
        String act = pc.getProcess().getProcActivity();
        StringParser sp = new StringParser(act, ":");
        for (int i = 0; i < stateLabel.length && sp.hasMoreTokens(); i++) {
            String s = sp.nextToken();
            if (stateValue[i] != null) {
                stateValue[i].setText(s);
                stateValue[i].repaint();
            }
        }
        if (pc.getTimer() != null) {
            String s = DomainSuperviser.millisSdf.format(new Date(pc.getTimer().getNextFireDate()));
            if (nextFireDate != null) {
                nextFireDate.setText(s);
                nextFireDate.repaint();
            }
        }
    }

    /**
     * Builds a vertical box with one titled grid per EJB. A null name shows every EJB, otherwise
     * only the EJB with that exact name. EJBs marked invisible are skipped in both cases, and a
     * null EJB array yields an empty box. Rows appear only for values that are set, in this order:
     * operations, description, EIS, activity, use times, error, inactive, full, info, start time.
     */
    JPanel getEjbView(ProcessCell pc, String name) {
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.setBorder(new TitledBorder(UIConstant.compBorder, " " + Superviser.getResourceString("ejb") + " "));
        for (int i = 0; pc.getEjb() != null && i < pc.getEjb().length; i++) {
            if (!pc.getEjb()[i].isInvisible() && (name == null || pc.getEjb()[i].getName().equals(name))) {
                JBGridLayoutPanel p = new JBGridLayoutPanel();
                p.setBorder(new TitledBorder(UIConstant.compBorder, " " + pc.getEjb()[i].getName() + " "));
                p.setFill(GridBagConstraints.HORIZONTAL);
                p.setAnchor(GridBagConstraints.NORTHWEST);
                if (pc.getEjb()[i].getOperation() != null) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("operation")));
                    String s = pc.getEjb()[i].getOperationList();
                    // A comma-separated operation list is shown one operation per line. The line
                    // count is the number of commas plus one, so "a,b,c" gives a 3-line area, 40
                    // columns wide. A list without commas is shown in a single text field.
                    if (s.indexOf(',') != -1) {
                        int lines = 1;
                        for (int j = 0; j < s.length(); j++) {
                            if (s.charAt(j) == ',')
                             {
                                lines++;
                            }
                        }
                        JTextArea jta = UIFactory.CreateTextZoneArea(s.replace(',', '\n'), lines, 40);
                        p.add(jta, true);
                    } else {
                        p.add(UIFactory.CreateTextZone(s), true);
                    }
                    p.changeLine();
                }
                if (pc.getEjb()[i].getDescription() != null) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("description")));
                    // Uses the same sizing rule as the process description: one line per newline,
                    // and a narrower width only for a single line shorter than colNum.
                    int lines = getNbLines(pc.getEjb()[i].getDescription());
                    int cols = colNum;
                    if (lines == 1 && pc.getEjb()[i].getDescription().length() < colNum)
                     {
                        cols = pc.getEjb()[i].getDescription().length();
                    }
                    JTextArea jta = UIFactory.CreateTextZoneArea(pc.getEjb()[i].getDescription(), lines, cols);
                    p.add(jta, true);
                    p.changeLine();
                }
                if (pc.getEjb()[i].getEis() != null && pc.getEjb()[i].getEis().length() > 0) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("eis")));
                    p.add(UIFactory.CreateTextZone(pc.getEjb()[i].getEis()), true);
                    p.changeLine();
                }
                // Activity, first use and last use rows are skipped when their value is zero.
                if (pc.getEjb()[i].getActivity() != 0) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("activity")));
                    p.add(UIFactory.CreateTextZone("" + pc.getEjb()[i].getActivity()), true);
                    p.changeLine();
                }
                if (pc.getEjb()[i].getFirstUse() != 0) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("firstUse")));
                    p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(pc.getEjb()[i]
                            .getFirstUse()))), true);
                    p.changeLine();
                }
                if (pc.getEjb()[i].getLastUse() != 0) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("lastUse")));
                    p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(pc.getEjb()[i]
                            .getLastUse()))), true);
                    p.changeLine();
                }
                if (pc.getEjb()[i].isInError()) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("error")));
                    p.add(getCause(DomainSuperviser.millisSdf.format(new Date(pc.getEjb()[i].getErrorTime())) + " :\n"
                            + pc.getEjb()[i].getErrorCause(), 1), true);
                    p.changeLine();
                }
                // The inactive row is not closed here. The full and info blocks that follow each
                // begin with changeLine.
                if (pc.getEjb()[i].isInactive()) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("inactive")));
                    JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                            + DomainSuperviser.millisSdf.format(new Date(pc.getEjb()[i].getInactiveTime())));
                    jtf.setForeground(Color.WHITE);
                    jtf.setBackground(DomainSuperviser.warningDetailColor);
                    p.add(jtf, true);
                }
                if (pc.getEjb()[i].isFull()) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("full")));
                    JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                            + DomainSuperviser.millisSdf.format(new Date(pc.getEjb()[i].getFullTime())));
                    jtf.setForeground(Color.WHITE);
                    jtf.setBackground(DomainSuperviser.warningDetailColor);
                    p.add(jtf, true);
                    p.changeLine();
                }
                if (pc.getEjb()[i].getInfoSize() > 0) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("info")));
                    p.add(getInfo(pc.getEjb()[i].getInfo()), true);
                    p.changeLine();
                }
                if (pc.getEjb()[i].getStartTime() > 0) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("startTime")));
                    p.add(UIFactory.CreateTextZone(DomainSuperviser.shortSdf.format(new Date(pc.getEjb()[i]
                            .getStartTime()))), true);
                    p.changeLine();
                }
                p.terminate();
                jp.add(p);
            }
        }
        return jp;
    }

    /**
     * Wraps every destination of the process in the titled "jms" box. There is no name filter
     * here; getResourceDetail builds a single destination directly through buildDestinationPanel.
     */
    JPanel getDestinationView(ProcessCell pc) {
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.setBorder(new TitledBorder(UIConstant.compBorder, " " + Superviser.getResourceString("jms") + " "));
        for (int i = 0; pc.getDestination() != null && i < pc.getDestination().length; i++) {
            jp.add(buildDestinationPanel(pc.getDestination()[i]));
        }
        return jp;
    }

    /**
     * Builds one titled grid for a destination and, when it has one, its gateway. The destination
     * and path rows are always present, and so is the message count taken from getActivity. The
     * other rows appear only when their value is set or their state is active.
     */
    private JPanel buildDestinationPanel(DestinationCell dc) {
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setBorder(new TitledBorder(UIConstant.compBorder, " " + dc.getName() + " "));
        p.setFill(GridBagConstraints.HORIZONTAL);
        p.setAnchor(GridBagConstraints.NORTHWEST);
        if (dc.getOperation() != null) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("operation")));
            p.add(UIFactory.CreateTextZone(dc.getOperationList()), true);
            p.changeLine();
        }
        if (dc.getEis() != null && dc.getEis().length() > 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("eis")));
            p.add(UIFactory.CreateTextZone(dc.getEis()), true);
            // The gateway's EIS, when non-empty, is placed in the same row after the destination's
            // EIS.
            if (dc.getGateway() != null && dc.getGateway().getEis() != null && dc.getGateway().getEis().length() > 0) {
                p.add(UIFactory.CreateTextZone(dc.getGateway().getEis()), true);
            }
            p.changeLine();
        }
        p.add(UIFactory.CreateLabel(Superviser.getResourceString("destination")));
        p.add(UIFactory.CreateTextZone(dc.getDestination()), true);
        p.changeLine();
        p.add(UIFactory.CreateLabel(Superviser.getResourceString("path")));
        p.add(UIFactory.CreateTextZone(dc.getDestinationPath()), true);
        p.changeLine();
        if (dc.getFirstUse() != 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("firstUse")));
            p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(dc.getFirstUse()))), true);
            p.changeLine();
        }
        if (dc.getLastUse() != 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("lastUse")));
            p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(dc.getLastUse()))), true);
            p.changeLine();
        }
        if (dc.isInError()) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("error")));
            p.add(getCause(DomainSuperviser.millisSdf.format(new Date(dc.getErrorTime())) + " :\n"
                    + dc.getErrorCause(), 1), true);
            p.changeLine();
        }
        if (dc.isInactive()) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("inactive")));
            JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                    + DomainSuperviser.millisSdf.format(new Date(dc.getInactiveTime())));
            jtf.setForeground(Color.WHITE);
            jtf.setBackground(DomainSuperviser.warningDetailColor);
            p.add(jtf, true);
            p.changeLine();
        }
        if (dc.isFull()) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("full")));
            JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                    + DomainSuperviser.millisSdf.format(new Date(dc.getFullTime())));
            jtf.setForeground(Color.WHITE);
            jtf.setBackground(DomainSuperviser.warningDetailColor);
            p.add(jtf, true);
            p.changeLine();
        }
        if (dc.getInfoSize() > 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("info")));
            p.add(getInfo(dc.getInfo()), true);
            p.changeLine();
        }
        if (dc.getStartTime() > 0) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("startTime")));
            p.add(UIFactory.CreateTextZone(DomainSuperviser.shortSdf.format(new Date(dc.getStartTime()))), true);
            p.changeLine();
        }
        p.add(UIFactory.CreateLabel(Superviser.getResourceString("messages")));
        p.add(UIFactory.CreateTextZone("" + dc.getActivity()), true);
        p.changeLine();

        // The gateway type is upper-cased and followed by its direction text.
        if (dc.getGateway() != null) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("gatewayName")));
            p.add(UIFactory.CreateTextZone(dc.getGateway().getName()), true);
            p.changeLine();
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("gatewayType")));
            // READ_FROM reads from the gateway; any other value is shown as writing to it.
            p.add(UIFactory.CreateTextZone(dc.getGateway().getType().toUpperCase()
                    + " "
                    + (dc.getGateway().getWay() == GatewayCell.READ_FROM ? Superviser.getResourceString("readFrom") : Superviser
                            .getResourceString("writeTo"))), true);
            p.changeLine();
            // The JNDI name is expected to be non-null, since its length is read directly. An
            // empty name hides the URL row.
            if (dc.getGateway().getJndiName().length() > 0) {
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("gatewayUrl")));
                p.add(UIFactory.CreateTextZone(dc.getGateway().getJndiName()), true);
                p.changeLine();
            }
            if (dc.getGateway().isInError()) {
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("error")));
                p.add(getCause(DomainSuperviser.millisSdf.format(new Date(dc.getGateway().getErrorTime())) + " :\n"
                        + dc.getGateway().getErrorCause(), 1), true);
                p.changeLine();
            }
            if (dc.getGateway().isInactive()) {
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("inactive")));
                JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                        + DomainSuperviser.millisSdf.format(new Date(dc.getGateway().getInactiveTime())));
                jtf.setForeground(Color.WHITE);
                jtf.setBackground(DomainSuperviser.warningDetailColor);
                p.add(jtf, true);
                p.changeLine();
            }
            if (dc.getGateway().getInfoSize() > 0) {
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("info")));
                p.add(getInfo(dc.getGateway().getInfo()), true);
                p.changeLine();
            }
            if (dc.getGateway().getStartTime() > 0) {
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("startTime")));
                p.add(UIFactory.CreateTextZone(DomainSuperviser.shortSdf.format(new Date(dc.getGateway().getStartTime()))),
                        true);
                p.changeLine();
            }
        }
        p.terminate();
        return p;
    }

    /**
     * Builds one titled grid per connector, filtered by exact name when name is non-null. The
     * activity row is always first. Most later rows begin with changeLine instead of ending with
     * one, and the EIS row is the exception.
     */
    JPanel getConnectorView(ProcessCell pc, String name) {
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.setBorder(new TitledBorder(UIConstant.compBorder, " " + Superviser.getResourceString("jca") + " "));
        for (int i = 0; pc.getConnector() != null && i < pc.getConnector().length; i++) {
            if (name == null || pc.getConnector()[i].getName().equals(name)) {
                JBGridLayoutPanel p = new JBGridLayoutPanel();
                p.setBorder(new TitledBorder(UIConstant.compBorder, " " + pc.getConnector()[i].getName() + " "));
                p.setFill(GridBagConstraints.HORIZONTAL);
                p.setAnchor(GridBagConstraints.NORTHWEST);
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("activity")));
                p.add(UIFactory.CreateTextZone("" + pc.getConnector()[i].getActivity()), true);
                if (pc.getConnector()[i].getOperation() != null) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("operation")));
                    p.add(UIFactory.CreateTextZone(pc.getConnector()[i].getOperationList()), true);
                }
                if (pc.getConnector()[i].getEis() != null && pc.getConnector()[i].getEis().length() > 0) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("eis")));
                    p.add(UIFactory.CreateTextZone(pc.getConnector()[i].getEis()), true);
                    p.changeLine();
                }
                if (pc.getConnector()[i].getFirstUse() != 0) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("firstUse")));
                    p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(pc.getConnector()[i]
                            .getFirstUse()))), true);
                }
                if (pc.getConnector()[i].getLastUse() != 0) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("lastUse")));
                    p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf.format(new Date(pc.getConnector()[i]
                            .getLastUse()))), true);
                }
                if (pc.getConnector()[i].isInError()) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("error")));
                    p.add(
                            getCause(
                                    DomainSuperviser.millisSdf.format(new Date(pc.getConnector()[i].getErrorTime()))
                                            + " :\n" + pc.getConnector()[i].getErrorCause(),
                                    1), true);
                }
                if (pc.getConnector()[i].isInactive()) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("inactive")));
                    JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                            + DomainSuperviser.millisSdf.format(new Date(pc.getConnector()[i].getInactiveTime())));
                    jtf.setForeground(Color.WHITE);
                    jtf.setBackground(DomainSuperviser.warningDetailColor);
                    p.add(jtf, true);
                }
                if (pc.getConnector()[i].isFull()) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("full")));
                    JTextField jtf = UIFactory.CreateTextZone(Superviser.getResourceString("since") + " "
                            + DomainSuperviser.millisSdf.format(new Date(pc.getConnector()[i].getFullTime())));
                    jtf.setForeground(Color.WHITE);
                    jtf.setBackground(DomainSuperviser.warningDetailColor);
                    p.add(jtf, true);
                }
                if (pc.getConnector()[i].getInfoSize() > 0) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("info")));
                    p.add(getInfo(pc.getConnector()[i].getInfo()), true);
                }
                p.terminate();
                jp.add(p);
            }
        }
        return jp;
    }

    /**
     * Shows the process's declared web services and, when present, its web service call in one
     * list, with the call last. Because of this, the name filter can also pick out the call.
     */
    JPanel getWebServiceView(ProcessCell pc, String name) {
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.setBorder(new TitledBorder(UIConstant.compBorder, " " + Superviser.getResourceString("web") + " "));
        // A null service array is replaced by an empty one, so the merge below and the loop need
        // no null checks.
        WebCell ws[] = pc.getWebService() != null ? pc.getWebService() : new WebCell[0];
        if (pc.getWebServiceCall() != null) {
            // Arrays.copyOf makes a new array one slot longer, so the process's own array is left
            // unchanged when the call is appended.
            ws = Arrays.copyOf(ws, ws.length + 1);
            ws[ws.length - 1] = pc.getWebServiceCall();
        }
        for (int i = 0; i < ws.length; i++) {
            if (name == null || ws[i].getName().equals(name)) {
                JBGridLayoutPanel p = new JBGridLayoutPanel();
                p.setBorder(new TitledBorder(UIConstant.compBorder, " " + ws[i].getName() + " "));
                p.setFill(GridBagConstraints.HORIZONTAL);
                p.setAnchor(GridBagConstraints.NORTHWEST);
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("jndiName")));
                p.add(UIFactory.CreateTextZone(ws[i].getJndiName()), true);
                if (ws[i].getServiceLocation() != null && ws[i].getServiceLocation().length() > 0) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("serviceLocation")));
                    p.add(UIFactory.CreateTextZone(ws[i].getServiceLocation()), true);
                }
                if (ws[i].getOperation() != null) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("operation")));
                    p.add(UIFactory.CreateTextZone(ws[i].getOperationList()), true);
                }
                if (ws[i].getEis() != null && ws[i].getEis().length() > 0) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("eis")));
                    p.add(UIFactory.CreateTextZone(ws[i].getEis()), true);
                    p.changeLine();
                }
                if (ws[i].isInError()) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("error")));
                    p.add(getCause(DomainSuperviser.millisSdf.format(new Date(ws[i].getErrorTime()))
                            + " :\n" + ws[i].getErrorCause(), 1), true);
                }
                if (ws[i].getInfoSize() > 0) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("info")));
                    p.add(getInfo(ws[i].getInfo()), true);
                }
                p.terminate();
                jp.add(p);
            }
        }
        return jp;
    }

    /**
     * Builds one titled grid per Java resource, filtered by exact name when name is non-null. It
     * shows the class name, then operations and EIS when they are set.
     */
    JPanel getJavaView(ProcessCell pc, String name) {
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.setBorder(new TitledBorder(UIConstant.compBorder, " " + Superviser.getResourceString("java") + " "));
        for (int i = 0; pc.getJava() != null && i < pc.getJava().length; i++) {
            if (name == null || pc.getJava()[i].getName().equals(name)) {
                JBGridLayoutPanel p = new JBGridLayoutPanel();
                p.setBorder(new TitledBorder(UIConstant.compBorder, " " + pc.getJava()[i].getName() + " "));
                p.setFill(GridBagConstraints.HORIZONTAL);
                p.setAnchor(GridBagConstraints.NORTHWEST);
                p.add(UIFactory.CreateLabel(Superviser.getResourceString("class")));
                p.add(UIFactory.CreateTextZone(pc.getJava()[i].getClassName()), true);
                if (pc.getJava()[i].getOperation() != null) {
                    p.changeLine();
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("operation")));
                    p.add(UIFactory.CreateTextZone(pc.getJava()[i].getOperationList()), true);
                }
                if (pc.getJava()[i].getEis() != null && pc.getJava()[i].getEis().length() > 0) {
                    p.add(UIFactory.CreateLabel(Superviser.getResourceString("eis")));
                    p.add(UIFactory.CreateTextZone(pc.getJava()[i].getEis()), true);
                    p.changeLine();
                }
                p.terminate();
                jp.add(p);
            }
        }
        return jp;
    }

    // what: 1 shows the text as an error, 8 as an info
    private JComponent getCause(String s, int what) {
        // Wraps the text at spaces through fold, then sizes the area from the resulting line
        // count. The width is colNum unless the text is a single line shorter than that. A what
        // code other than 1 or 8 keeps the default colours.
        s = fold(s, colNum);
        int lines = getNbLines(s);
        int cols = colNum;
        if (lines == 1 && s.length() < colNum) {
            cols = s.length();
        }
        System.err.println("lines=" + lines + " cols=" + cols + " s=" + s.length());
        JTextArea jta = UIFactory.CreateTextZoneArea(s, lines, cols);
        // The area is made opaque so that the background colour set below is painted.
        jta.setOpaque(true);
        if (what == 1) {
            jta.setForeground(Color.WHITE);
            jta.setBackground(DomainSuperviser.errorDetailColor);
        } else if (what == 8) {
            jta.setForeground(Color.WHITE);
            jta.setBackground(DomainSuperviser.infoDetailColor);
        }
        return jta;
    }

    /**
     * Each entry must have the form "millis#text". It is split at the first '#' and its time is
     * formatted with millisSdf. For example "12345#disk low" gives a row with the formatted time,
     * ":", a line break and "disk low", in info colours. An entry without '#' makes substring
     * throw, and a non-numeric prefix makes parseLong throw.
     */
    private JComponent getInfo(ArrayList<String> list) {
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setFill(GridBagConstraints.HORIZONTAL);
        p.setAnchor(GridBagConstraints.NORTHWEST);
        for (int i = 0; i < list.size(); i++) {
            String x = list.get(i);
            int hash = x.indexOf('#');
            long l = Long.parseLong(x.substring(0, hash));
            x = x.substring(hash + 1);
            p.add(getCause(DomainSuperviser.millisSdf.format(new Date(l)) + " :\n" + x, 8),
                    true);
            p.changeLine();
        }
        p.terminate();
        return p;
    }

    /**
     * Returns the number of '\n' characters plus one. An empty string counts as 1 line, and
     * "a\nb\n" counts as 3, since the trailing newline counts.
     */
    private int getNbLines(String s) {
        int line = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n')
             {
                line++;
            }
        }
        return line;
    }

    /**
     * Splits on spaces and starts a new line when the buffered line is already longer than cols
     * before the next word is added, so a line can exceed cols by up to one word. With cols 10,
     * "aaaa bbbb cccc dddd" gives "aaaa bbbb cccc\ndddd": the buffer is at 10 before "cccc", which
     * is not above 10, and at 15 before "dddd". Newlines already inside words are left where they
     * are, and each line is trimmed.
     */
    private String fold(String str, int cols) {
        StringBuilder res = new StringBuilder();
        StringParser sp = new StringParser(str, " ");
        StringBuilder sb = new StringBuilder();
        while (sp.hasMoreTokens()) {
            String s = sp.nextToken();
            if (sb.length() > cols) {
                res.append(sb.toString().trim()).append('\n');
                sb = new StringBuilder();
            }
            sb.append(s).append(' ');
        }
        // Flushes the last partial line. An input without tokens returns an empty string.
        if (sb.length() > 0) {
            res.append(sb.toString().trim());
        }
        return res.toString();
    }
}
