/*
 * Shows a data dialog whose only button is relabelled dismiss, with a minimum size of 540x500,
 * centred on its parent. A size saved under type + ":" + panel name is restored, so "600:400"
 * splits at index 3 into 600 by 400.
 */
package zenvizo.superviser;

import java.awt.Dialog;
import java.awt.Frame;

import zenvizo.ui.util.UIFactory;

public class ArchiveDataDialog
    extends DataDialog
{

  ArchiveDataDialog(AdminPanelImpl app, Frame parent, Object obj, String title)
  {
    super(app, parent, obj, title);
  }

  ArchiveDataDialog(AdminPanelImpl app, Dialog parent, Object obj, String title)
  {
    super(app, parent, obj, title);
  }


  void doInit()
  {
    UIFactory.SetMinimumSize(this,540,500);

    UIFactory.CenterDialog(parent, this);

    setButtonText(2,Superviser.getResourceString("dismiss"));
    // restore the size saved as "width:height"
    String size = adminPanel.superviser.dialogSize.get(type + ":" + adminPanel.name);
    if(size != null) {
      int sc=size.indexOf(':');
      setSize(Integer.parseInt(size.substring(0,sc)),Integer.parseInt(size.substring(sc+1)));
    }
  }

  /**
   * Returns 2 whatever useApply is.
   */
  public int getWhatButton(boolean useApply)
  {
    return 2;
  }

}
