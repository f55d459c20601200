/*
 * Makes an array of toggle buttons act as a single choice when this object is the action listener
 * of each of them, and reports the index of the chosen button.
 */
package zenvizo.superviser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

import zenvizo.util.ClassVersion;

/**
 * A mutually exclusive state button collection.
 */
@ClassVersion(date = "17/11/2008", reason = "Removing empty entry in statBtn table")
public class FilterButtons implements ActionListener {
    // state names and their respective icons to show
    static final String[][] stateBt = {
            { "all", "blank16Icon" }, { "faulty", "processFaultyIcon" },
            {"terminated", "processTerminatedIcon" },
            {"working", "processWorkingIcon" },
            {"aborted", "processAbortedIcon" }, { "suspended", "processSuspendedIcon" },
            {"input-error", "processInputErrorIcon" },
            {"output-error", "processOutputErrorIcon" }, { "expired", "processExpiredIcon" }, };

    JToggleButton[] grp;

    FilterButtons(JToggleButton[] grp) {
        this.grp = grp;
    }

    public void actionPerformed(ActionEvent e) {
        JToggleButton bt = (JToggleButton) e.getSource();
        for (int i = 0; i < grp.length; ++i) {
            if (!grp[i].equals(bt))
                grp[i].setSelected(false);
        }
        // Selecting the clicked button again keeps it on even if the click toggled it off, so a
        // click can never leave the group empty.
        bt.setSelected(true);
    }
    public int getSelected() {
        for (int i = 0; i < grp.length; ++i) {
            if (grp[i].isSelected())
                return i;
        }
        // When nothing is selected, 0 is returned, the same index as the first button.
        return 0; // default is all
    }
}
