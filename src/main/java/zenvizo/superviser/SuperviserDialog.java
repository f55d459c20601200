/*
 * A preferences dialog that stops its list component's refresh whenever it is hidden.
 */
package zenvizo.superviser;

import java.awt.Frame;

import zenvizo.ui.JBPrefs;

public class SuperviserDialog
    extends JBPrefs
{

    AbstractList mainComponent;
    boolean firstCall = true;

    public SuperviserDialog(Frame frame, String title, 
                        boolean modal, int buttons) {
        super(frame, title, modal, buttons);
    }
    
    /**
     * setMainComponent must be called before the dialog is hidden, because hiding calls
     * stopRefresh on it.
     */
    public void setVisible(boolean b) {
        if( ! b ) mainComponent.stopRefresh();
        super.setVisible(b);
    }
    
    public void setMainComponent(AbstractList comp) {
        mainComponent = comp;
    }
}
