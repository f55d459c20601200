/*
 * Builds a titled form that edits one ADTServerModel: names, description, address, admin protocol,
 * HTTP port, auto-connect, user, password and default filter. Most controls are wired at build
 * time to a TextFieldAdapter keyed by a property name, so the model sees edits as they happen. The
 * filter combo is handled here instead, writing the chosen filter to the model's ADTServer. The
 * panel also listens for the model's "serverLoaded" property and turns the connection fields
 * read-only while it is true. The constructor, or setADTServerModel, must run before initUI or
 * propertyChange, since both use the fields that createMainPanel assigns.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import zenvizo.adt.ADTServerModel;
import zenvizo.adt.TextFieldAdapter;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBNumberField;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.Cipher;

public class ServerPanel
    extends JPanel
    implements ActionListener, PropertyChangeListener {

    ADTServerModel adtServerModel;
    JBNumberField portNumberFld;
    JBNumberField httpPortNumberFld;
    JTextField addrFld;
    JTextField descFld;
    JTextField nameFld;
    JTextField jbSrvNameFld;
    JTextField usrFld;
    JTextField passFld;
    JRadioButton rmiBtn;
    JRadioButton httpBtn;
    JRadioButton httpsBtn;
    JTextField serverStateFld;
    JBTitledPanel tPane;
    JCheckBox autoConnect;
    JComboBox filterList;
    /**
     * Combo entries in index order: a "none" entry at 0, the localized system filter names at
     * 1..sysFilter.length, then the server's own filter names.
     */
    String[] filters;

    /**
     * A null model is rejected with an IllegalArgumentException whose message comes from the
     * "error001" resource.
     */
    public ServerPanel(ADTServerModel adtServerModel) {
        if( adtServerModel == null ) 
            throw new IllegalArgumentException(ADTServerModel.getResourceString("error001"));
        initialize(adtServerModel);
    }

    /**
     * Shared by the constructor and setADTServerModel. The listener is added before the fields
     * exist, and createMainPanel assigns every field that initUI and propertyChange use apart from
     * portNumberFld.
     */
    void initialize(ADTServerModel adtServerModel) {
        this.adtServerModel = adtServerModel;
        this.adtServerModel.addPropertyChangeListener("serverLoaded", this);
        setLayout(new BorderLayout());
        JComponent mainPanel = createMainPanel();
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * A null model is ignored and the current one kept. The "serverLoaded" listener moves from the
     * old model to the new one, so only one model drives the editable state, and the fields are
     * built anew on it, so that their edits reach it; initUI then refills them.
     */
    public void setADTServerModel(ADTServerModel adtServerModel) {
        if( adtServerModel != null ) {
            if( this.adtServerModel != null )
                this.adtServerModel.removePropertyChangeListener("serverLoaded", this);
            removeAll();
            initialize(adtServerModel);
            initUI();
        }
    }

    /**
     * Copies the model's current values into fields that already exist. Null names and description
     * show as empty text, and a ParseException from a port field is swallowed, so that field keeps
     * its previous value.
     */
    public void initUI() {
        String text = (adtServerModel.getName() == null) ? "" : adtServerModel.getName();
        nameFld.setText(text);
        text = (adtServerModel.getZenvizoServerName() == null) ? "" : adtServerModel.getZenvizoServerName();
        jbSrvNameFld.setText(text);
        text = (adtServerModel.getDescription() == null) ? "" : adtServerModel.getDescription();
        descFld.setText(text);
        // the port field is not built by createMainPanel
        if( portNumberFld != null ) {
            try {
                portNumberFld.setValue(adtServerModel.getPort());
            }
            catch(ParseException pe) {
            }
        }
        try {
            httpPortNumberFld.setValue(adtServerModel.getHttpPort());
        }
        catch(ParseException pe) {
        }
        addrFld.setText(adtServerModel.getAddress());
        // Each radio button is selected only when the model's protocol is exactly "http" or
        // "https".
        httpBtn.setSelected("http".equals(adtServerModel.getProtocol()));
        httpsBtn.setSelected("https".equals(adtServerModel.getProtocol()));
    }

    public void setEditablePanel(boolean b) {
    }


    /**
     * Returns the titled wrapper built by createMainPanel.
     */
    public JBTitledPanel getTitledPanel() {
        return tPane;    
    }
    
    /**
     * Each row follows the same steps: a right-aligned label added with horizontal fill, then the
     * control added with no fill through add(comp,2,1,true), then changeLine to start the next
     * row. pane.terminate closes the grid, and the titled wrapper is returned as the panel's
     * content.
     */
    JComponent createMainPanel() {
        tPane = PanelFactory.CreateTitledPanel(ADTServerModel.getResourceString("title001"));
        tPane.setLabelPosition(2);
        JBGridLayoutPanel pane = new JBGridLayoutPanel();
        pane.setBorder(UIConstant.emptyBorder5);
        JLabel lab = UIFactory.CreateLabel(ADTServerModel.getResourceString("label001"));
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        String text = (adtServerModel.getName() == null) ? "" : adtServerModel.getName();
        nameFld = UIFactory.CreateTextField(text, 25);
        nameFld.setEditable(true);
        // The adapter's second argument names the model property that the document's changes are
        // written to. Each field below gets its own adapter in the same way.
        TextFieldAdapter nameAdapter = new TextFieldAdapter(adtServerModel, "adtServerName");
        nameFld.getDocument().addDocumentListener(nameAdapter);
        pane.setFill(GridBagConstraints.NONE);
        pane.add(nameFld,2,1,true);
        pane.changeLine();

        lab = UIFactory.CreateLabel(ADTServerModel.getResourceString("label017"));
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        text = (adtServerModel.getZenvizoServerName() == null) ? "" : adtServerModel.getZenvizoServerName();
        jbSrvNameFld = UIFactory.CreateTextField(text, 25);
        TextFieldAdapter jbSrvNameAdapter = new TextFieldAdapter(adtServerModel, "adtServerJbSrvName");
        jbSrvNameFld.getDocument().addDocumentListener(jbSrvNameAdapter);
        pane.setFill(GridBagConstraints.NONE);
        pane.add(jbSrvNameFld,2,1,true);
        pane.changeLine();

        lab = UIFactory.CreateLabel(ADTServerModel.getResourceString("label016"));
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        text = (adtServerModel.getDescription() == null) ? "" : adtServerModel.getDescription();
        descFld = UIFactory.CreateTextField(text, 25);
        TextFieldAdapter descAdapter = new TextFieldAdapter(adtServerModel, "adtServerDesc");
        descFld.getDocument().addDocumentListener(descAdapter);
        pane.setFill(GridBagConstraints.NONE);
        pane.add(descFld,2,1,true);
        pane.changeLine();

        lab = UIFactory.CreateLabel(ADTServerModel.getResourceString("label002"));
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        text = (adtServerModel.getAddress() == null) ? "" : adtServerModel.getAddress();
        addrFld = UIFactory.CreateTextField(text, 25);
        TextFieldAdapter addrAdapter = new TextFieldAdapter(adtServerModel, "adtServerAddress");
        addrFld.getDocument().addDocumentListener(addrAdapter);
        pane.setFill(GridBagConstraints.NONE);
        pane.add(addrFld,2,1,true);
        pane.changeLine();

        lab = UIFactory.CreateLabel(Superviser.getResourceString("preferedAdminProtocol"));
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        ButtonGroup bg = new ButtonGroup();
        // One adapter serves both radio buttons, and each button's action command is set to the
        // same protocol string that initUI and this method compare against getProtocol.
        TextFieldAdapter protoAdapter = new TextFieldAdapter(adtServerModel, "serverProtocol");
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        httpBtn = UIFactory.CreateRadioButton(" HTTP ");
        bg.add(httpBtn);
        httpBtn.setActionCommand("http");
        httpBtn.setSelected("http".equals(adtServerModel.getProtocol()));
        httpBtn.addActionListener(protoAdapter);
        p.add(httpBtn);
        p.add(Box.createHorizontalStrut(5));
        httpsBtn = UIFactory.CreateRadioButton(" HTTPS ");
        bg.add(httpsBtn);
        httpsBtn.setActionCommand("https");
        httpsBtn.setSelected("https".equals(adtServerModel.getProtocol()));
        httpsBtn.addActionListener(protoAdapter);
        p.add(httpsBtn);
        p.add(Box.createHorizontalStrut(5));
        pane.add(p,2,1,true);
        pane.changeLine();

        lab = UIFactory.CreateLabel(Superviser.getResourceString("httpPort"));
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        // The HTTP port field accepts 1 to 65534. A model HTTP port of 0 is written back as 8080
        // before the field is built, so building the panel can change the model.
        int max = 65534;
        if( adtServerModel.getHttpPort() == 0 )
            adtServerModel.setHttpPort(8080);
        httpPortNumberFld = UIFactory.CreateNumberField(adtServerModel.getHttpPort(), 5, 1, max);
        TextFieldAdapter httpPortAdapter = new TextFieldAdapter(adtServerModel, "adtServerHttpPort");
        httpPortNumberFld.getDocument().addDocumentListener(httpPortAdapter);
        pane.setFill(GridBagConstraints.NONE);
        pane.add(httpPortNumberFld,2,1,true);
        pane.changeLine();

        lab = UIFactory.CreateLabel(Superviser.getResourceString("autoconnect"));
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        autoConnect = UIFactory.CreateCheckBox("",adtServerModel.isAutoConnect());
        TextFieldAdapter autoConnectAdapter = new TextFieldAdapter(adtServerModel, "serverAutoConnect");
        autoConnect.addActionListener(autoConnectAdapter);
        pane.add(autoConnect,2,1,true);
        pane.changeLine();
    
        lab = UIFactory.CreateLabel(Superviser.getResourceString("user"));
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        usrFld = UIFactory.CreateTextField(adtServerModel.getUser(),20);
        TextFieldAdapter usrAdapter = new TextFieldAdapter(adtServerModel, "adtServerUser");
        usrFld.getDocument().addDocumentListener(usrAdapter);
        pane.setFill(GridBagConstraints.NONE);
        pane.add(usrFld,2,1,true);
        pane.changeLine();
        
        lab = UIFactory.CreateLabel(Superviser.getResourceString("password"));
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        // The model holds the password encrypted, and it is decrypted with Cipher for display. A
        // null password is passed to the field unchanged.
        String pwd = adtServerModel.getEncPassword();
        if( pwd != null ) pwd = Cipher.decrypt("ADT", pwd);
        passFld = UIFactory.CreatePasswordField(pwd,10);
        TextFieldAdapter passAdapter = new TextFieldAdapter(adtServerModel, "adtServerPwd");
        passFld.getDocument().addDocumentListener(passAdapter);
        pane.setFill(GridBagConstraints.NONE);
        pane.add(passFld,2,1,true);
        pane.changeLine();

        pane.addVerticalStrut(10,3,1); 
        pane.changeLine();
    
        lab = UIFactory.CreateLabel(Superviser.getResourceString("defaultFilter"));
        lab.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        lab.setHorizontalAlignment(AbstractButton.RIGHT);
        pane.setFill(GridBagConstraints.HORIZONTAL);
        pane.add(lab);
        // Sizing example: with 3 system filters and 2 server filters, nbEntry is 1 + 3 + 2 = 6,
        // giving index 0 for "none", 1 to 3 for system filters and 4 to 5 for server filters.
        int nbEntry = Superviser.sysFilter.length + 1;
        if( adtServerModel.getADTServer().getFilters() != null )
            nbEntry += adtServerModel.getADTServer().getFilters().length;
        filters = new String[nbEntry];
        filters[0] = "----- " + Superviser.getResourceString("none") + " -----";
        for(int i=0; i<Superviser.sysFilter.length; i++)
            filters[i+1] = Superviser.getResourceString(Superviser.sysFilter[i]+"FilterName");
        if( adtServerModel.getADTServer().getFilters() != null ) {
            for(int i=0; i<adtServerModel.getADTServer().getFilters().length; i++)
                filters[Superviser.sysFilter.length+1+i] = adtServerModel.getADTServer().getFilters()[i].getConfigPropertyName();
        }
        // The default filter is matched first against the sysFilter keys, not their localized
        // names, and a match at i selects i+1. Otherwise it is matched against the server filter
        // names from index sysFilter.length+1 on. With no match, idx stays 0, the "none" entry.
        int idx = 0;
        boolean found = false;
        for (int i = 0; i < Superviser.sysFilter.length; i++) {
            if( Superviser.sysFilter[i].equals(adtServerModel.getADTServer().getDefaultFilter()) ) {
                idx = i+1;
                found = true;
                break;
            }
        }
        if( ! found ) {
            for (int i = Superviser.sysFilter.length+1; i < filters.length; i++) {
                if( filters[i].equals(adtServerModel.getADTServer().getDefaultFilter()) ) {
                    idx = i;
                    found = true;
                    break;
                }
            }
        }
        filterList = UIFactory.CreateComboBox(filters);
        filterList.setActionCommand("filter");
        filterList.addActionListener(this);
        filterList.setSelectedIndex(idx);
        pane.add(filterList,2,1,true);
        pane.changeLine();

        pane.terminate();
        tPane.setMainComponent(pane);
        return tPane;
    }

    /**
     * Maps the combo index back to a default filter using the layout of filters. With 3 system
     * filters, index 2 stores the key sysFilter[1], index 4 stores the server filter name
     * filters[4], and index 0, or -1 with nothing selected, stores null.
     */
    public void actionPerformed(ActionEvent e) {
        if( "filter".equals(e.getActionCommand()) ) {
            int idx = filterList.getSelectedIndex();
            if( idx > Superviser.sysFilter.length ) 
                adtServerModel.getADTServer().setDefaultFilter(filters[idx]);
            else if( idx > 0 && idx <=  Superviser.sysFilter.length)
                adtServerModel.getADTServer().setDefaultFilter(Superviser.sysFilter[idx-1]);
            else
                adtServerModel.getADTServer().setDefaultFilter(null);
        }
    }

    /**
     * The new value must be a Boolean: true means the server is loaded, which makes the port,
     * address, name and user fields read-only and disables both protocol buttons. The description,
     * server-name and password fields, the auto-connect box and the filter combo are not changed
     * here.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String propName = e.getPropertyName();
        if( propName.equals("serverLoaded") ) {
            boolean editable = !(((Boolean)e.getNewValue()).booleanValue());
            // portNumberFld is never built by createMainPanel, so it stays null unless set
            // elsewhere.
            if( this.portNumberFld != null )
                this.portNumberFld.setEditable(editable);
            this.httpPortNumberFld.setEditable(editable);
            this.addrFld.setEditable(editable);
            this.nameFld.setEditable(editable);
            this.usrFld.setEditable(editable);
            this.httpBtn.setEnabled(editable);
            this.httpsBtn.setEnabled(editable);
        }
    }


}
