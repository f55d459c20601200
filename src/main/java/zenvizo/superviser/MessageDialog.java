/*
 * Displays a String array as read-only lines, one label per entry, in a dialog with a single
 * dismiss button. Both constructors pass false to the base dialog and then set the minimum size,
 * centring and button text. Pressing the button hides and disposes the dialog, and getObjectDialog
 * returns the original array unchanged.
 */
package zenvizo.superviser;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.adt.AbstractPropertiesPanel;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.util.UIFactory;

public class MessageDialog
    extends AbstractEditDialog
{

    MessageDialog(AdminPanelImpl app, Frame parent, Object obj, String title)
    {
        super(app,parent,obj,title,false);
        doInit();
    }

    MessageDialog(AdminPanelImpl app, Dialog parent, Object obj, String title)
    {
        super(app,parent,obj,title,false);
        doInit();
    }

    private void doInit()
    {
        UIFactory.SetMinimumSize(this,200,100);
        UIFactory.CenterDialog(parent,this);
        setButtonText(1,Superviser.getResourceString("dismiss"));
    }

    public JPanel createPanel(AbstractPropertiesPanel caller)
    {
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setFill(GridBagConstraints.HORIZONTAL);
        p.setAnchor(GridBagConstraints.NORTHWEST);
        // The initial object must be a String[]; any other type fails this cast.
        String[] txt = (String[])getInitialObject();
        for(int i=0;i<txt.length;i++)
        {
            p.add(new JLabel(txt[i]),true);
            p.changeLine();
        }
        p.terminate();
        return p;
    }

    public Object getObjectDialog()
    {
        return getInitialObject();

    }


    public int getWhatButton(boolean useApply)
    {
       // Always button 1 only, the one labelled as dismiss.
       return 1;
    }
    public void OKPressed()
    {
        setVisible(false);
        dispose();
    }
}
