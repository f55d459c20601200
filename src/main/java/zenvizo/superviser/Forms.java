package zenvizo.superviser;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.StringParser;

public class Forms {

    /**
     * Create a panel as a table of period/date chooser components.
     * 
     * @param s a list of lines separated by character 1, each line made of \f
     * separated fields: period as long, until as long, end date as long (0 when
     * relative), state as int (2 is aborted), label to display
     * @param p the panel to fill in.
     * @return an array list of two-panel arrays: a possibly null PeriodChooser
     * and a non null DateChooser.
     */
    public static ArrayList CreateTimerPanel(String s, JBGridLayoutPanel p) {
        // create panels according to timers chains
        p.setFill(GridBagConstraints.HORIZONTAL);
        StringParser sp = new StringParser(s, "\u0001");
        ArrayList<JPanel[]> list = new ArrayList<JPanel[]>();
        while (sp.hasMoreTokens()) {
            String line = sp.nextToken();
            if (line.length() == 0)
                continue;
            StringParser sp2 = new StringParser(line, "\f");
            long period = Long.parseLong(sp2.nextToken());
            long until = Long.parseLong(sp2.nextToken());
            long end = Long.parseLong(sp2.nextToken());
            int state = Integer.parseInt(sp2.nextToken());
            String descr = sp2.nextToken();
            JLabel lab = UIFactory.CreateLabel(descr);
            p.add(lab);
            // set a status icon
            lab = new JLabel();
            if (state == 2)
                lab.setIcon(Superviser.getImageIcon("processAbortedIcon"));
            else
                // terminated or working
                lab.setIcon(Superviser.getImageIcon("processTerminatedIcon"));
            p.add(lab, true);
            p.changeLine();

            // create a timer panel : 2 or 3 lines
            JPanel[] dc = new JPanel[2];
            if (end != 0L) {
                // date is an absolute date
                dc[1] = new DateChooser(end);
                p.add(dc[1], 2, 1, true);
            } else {
                // date is relative
                dc[0] = new PeriodChooser(period);
                p.add(dc[0], 2, 1, true);
                p.changeLine();
                dc[1] = new DateChooser(until);
                p.add(dc[1], 2, 1, true);
            }
            p.changeLine();
            list.add(dc);
        }
        p.terminate();
        return list;
    }

    // returns 1 (all), 2 (from sequence), 3 (choose), or 0 if dialog is cancelled.
    static int chooseReplay(int state, JBPrefs parent, boolean all) {
        JBGridLayoutPanel pane = new JBGridLayoutPanel();
        pane.setBorder(UIConstant.emptyBorder5);
        JLabel lab = UIFactory.CreateLabel(Superviser
                .getResourceString(all ? "youreAboutToReplayAll" : "youreAboutToReplay"));
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        lab.setAlignmentX(1.0f);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        pane.changeLine();
        pane.addVerticalStrut();
        pane.changeLine();
        ButtonGroup bg = new ButtonGroup();
        JRadioButton allBtn = UIFactory.CreateRadioButton(Superviser.getResourceString("replayAllActivities"));
        allBtn.setSelected(true);
        bg.add(allBtn);
        pane.add(allBtn);
        pane.changeLine();
        JRadioButton seqBtn = UIFactory.CreateRadioButton(Superviser.getResourceString("replayFromSequence"));
        if (state != 2) {
            bg.add(seqBtn);
            pane.add(seqBtn);
            pane.changeLine();
        }
        JRadioButton chooseBtn = UIFactory.CreateRadioButton(Superviser.getResourceString("chooseActivities"));
        bg.add(chooseBtn);
        pane.add(chooseBtn);
        pane.terminate();
        JBPrefs dialog = JBPrefs.CreateJBPrefs(parent, Superviser.getResourceString("processReplay"), pane, 314, 180,
                3);
        dialog.setSize(350, 180); // just to compute screen position
        UIFactory.CenterDialog(null, dialog);

        boolean modality = parent.isModal();
        parent.setModal(true);
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setVisible(true);
        parent.setModal(modality);
        if (dialog.isValidated()) {
            if (allBtn.isSelected())
                return 1;
            else if (seqBtn.isSelected())
                return 2;
            else if (chooseBtn.isSelected())
                return 3;
        }
        return 0;
    }

    /**
     * Get a user card editable for some bindings.
     * @return a pane with a title line, user name field and password field.
     */
    public JPanel getUserCard(PrefsModel pm) {
        JBGridLayoutPanel jp = new JBGridLayoutPanel();
        jp.setBorder(UIConstant.emptyBorder5);
        JLabel lab = UIFactory.CreateLabel(Superviser.getResourceString("authenticate"));
        lab.setAlignmentX(0.5f);
        lab.setHorizontalAlignment(SwingConstants.CENTER);
        jp.add(lab, 2, 1, true);
        jp.changeLine();
        jp.addVerticalStrut(10, 2, 1); // 2 columns, 1 line
        jp.changeLine();

        lab = UIFactory.CreateLabel(Superviser.getResourceString("user"));
        lab.setAlignmentX(1.0f);
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        jp.setFill(GridBagConstraints.HORIZONTAL);
        jp.add(lab);
        JTextField usrFld = UIFactory.CreateTextField(pm.getProperty("user"), 20);
        usrFld.getDocument().addDocumentListener(new PropertyAdapter("user", pm));
        jp.setFill(GridBagConstraints.NONE);
        jp.add(usrFld, true);
        jp.changeLine();

        lab = UIFactory.CreateLabel(Superviser.getResourceString("password"));
        lab.setAlignmentX(1.0f);
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        jp.setFill(GridBagConstraints.HORIZONTAL);
        jp.add(lab);
        JTextField passFld = UIFactory.CreatePasswordField(pm.getProperty("password"), 10);
        passFld.getDocument().addDocumentListener(new PropertyAdapter("password", pm));
        jp.setFill(GridBagConstraints.NONE);
        jp.add(passFld, true);
        jp.terminate();
        return jp;
    }

    /**
     * property management listeners
     */
    class PropertyAdapter implements DocumentListener, ActionListener {
        PrefsModel model;
        String key;

        PropertyAdapter(String key, PrefsModel model) {
            this.model = model;
            this.key = key;
        }

        public void changedUpdate(DocumentEvent e) {}
        public void insertUpdate(DocumentEvent e) {
            update(e);
        }
        public void removeUpdate(DocumentEvent e) {
            update(e);
        }
        void update(DocumentEvent e) {
            try {
                Document doc = e.getDocument();
                this.model.setProperty(key, doc.getText(0, doc.getLength()));
            } catch (Exception ex) {}
        }

        public void actionPerformed(ActionEvent e) {// for button
            try {
                model.setProperty(key, "" + ((AbstractButton) e.getSource()).isSelected());
            } catch (NullPointerException ex) {
            }
        }
    }
}
