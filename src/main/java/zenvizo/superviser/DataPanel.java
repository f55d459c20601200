/*
 * Builds the Swing panel a DataDialog shows for one item picked in an admin panel: execution data,
 * process data, JMS messages and files, or message and mail attachments. The constructor looks at
 * the shape of obj, an ArrayList or an Object[] whose first element is a tag string. It fetches
 * the data through AdminPanelImpl, sets dlog.type to the matching DataDialog kind and then chooses
 * a view: an XML tree editor, a text editor, or an image or icon with save and open-with buttons.
 * A locked flag, changed through setLocked and observed by the panel's own property listener,
 * drives updateUI to switch every editor and the dialog's button 1 between read-only and editable.
 * getContent and getOriginal hand the edited text and the untouched original back to the caller.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import zenvizo.adt.ADTTree;
import zenvizo.adt.AbstractPropertiesPanel;
import zenvizo.adt.editor.JBEditorTextArea;
import zenvizo.adt.editor.JBSingleEditor;
import zenvizo.adt.structure.SimpleStructureTreeEditor;
import zenvizo.adt.structure.StructureTree;
import zenvizo.jms.MailMessage;
import zenvizo.record.DelegateRec;
import zenvizo.record.cci.DomData;
import zenvizo.record.cci.DomElement;
import zenvizo.record.cci.DomIndexedRecord;
import zenvizo.record.cci.DomMappedRecord;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBHyperlinkButton;
import zenvizo.ui.JBStatusBar;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.MultiDisplayPanel;
import zenvizo.ui.MultiFileFilter;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.FileContent;
import zenvizo.util.FileUtility;
import zenvizo.util.Serialization;
import zenvizo.util.StringParser;

/**
 * Acts as its own listener for three things: the "locked" property it fires, edits in the text
 * area, and clicks on its save and open-with buttons.
 */
public class DataPanel extends JPanel
                       implements PropertyChangeListener, DocumentListener,
                       ActionListener
{
   /**
    * Lower-case file extensions whose content is read into a String and shown as text rather than
    * as a binary file; lookups compare the lower-cased part after the last dot, e.g. "Report.LOG"
    * gives "log", which matches.
    */
   final static String[] textExt = {"txt","xml","hpr","sql","hpk","hl7","properties","java","jsp","conf","ldif","c","bat","sh","log","php"};
   /**
    * Largest image file, in bytes (3000 × 1024), that is read and decoded into an ImageIcon; the
    * check is a strict less-than, so files of this size or more are not decoded.
    */
   static long MAX_IMAGE_SIZE = 3072000L;
   /**
    * Largest file, in bytes (100 × 1024), loaded as text when the mime says text/plain or
    * text/xml; the extension fallback further down reads matching files without this limit.
    */
   static long MAX_TEXT_SIZE = 102400L;
   /**
    * XML tree editor; non-null only for the XML display kinds when content is non-null, and its
    * presence decides the main layout and what getContent returns.
    */
   SimpleStructureTreeEditor xmlEditor;
   AttachmentListPanel inputAttachements;
   AttachmentListPanel outputAttachements;
   /**
    * Shallow copies of the attachment lists as first built, taken before the lists are handed to
    * AttachmentListPanel, so later changes to those lists leave these snapshots as they were.
    */
   ArrayList origInputAtta;
   ArrayList origOutputAtta;
   /**
    * Component placed in the title of the data section when the XML editor is shown: the row of
    * editor action links, or the lock button when there is no XML editor.
    */
   JComponent titleComp;
   JBEditorTextArea textArea;
   JLabel image;
   /**
    * lockButton toggles locked; locked true means every editor is read-only, and it starts false
    * so a final setLocked(true) in the constructor really fires a change.
    */
   protected JButton lockButton;
   protected boolean locked;

   AdminPanelImpl adminPanel;
   /**
    * Current text of the shown data; set while loading, kept in sync by the document listener for
    * the text editor, and rebuilt from the XML editor in getContent.
    */
   String content;
   /**
    * Selector passed in by the caller: an ArrayList for execution data, or an Object[] whose
    * element 0 is a tag such as "PROC", "JMS" or "DATT".
    */
   Object obj;
   DataDialog dlog;
   boolean editable;
   /**
    * Untouched original handed out by getOriginal: a freshly parsed copy of the process data
    * record, or the deserialized MailMessage; null for other kinds.
    */
   Object orig = null;
   /**
    * Loaded payload before it is turned into a view: a String of text or XML, or a File that is
    * shown as an image or an icon.
    */
   Object atta = null;
   /**
    * Shared by every panel: maps a lower-case file extension to the absolute path of the program
    * last chosen with open-with for it.
    */
   static HashMap dataViewer = new HashMap();
   /**
    * True when the panel starts editable; only set when editable holds and dlog.type is one of the
    * attachment or empty-message kinds checked below.
    */
   boolean unlocked = false;
   /**
    * Cleared when an error status replaces the data, so the image and button fallback panel is not
    * built.
    */
   boolean otherComponent = true;

   /**
    * Works in three stages: load the data by the shape of obj, promote the type to a text or XML
    * variant from the loaded value, mime or file extension, then build the matching editor, title
    * and lock state. The order matters because each later stage switches only on the dlog.type and
    * content left by the earlier ones.
    */
   public DataPanel(DataDialog dlog,
                    AbstractPropertiesPanel caller,
                    Object obj)
   {
      super(new BorderLayout());
      if (DomainSuperviser.debug)
      {
         DataDialog.printDebug("DATA_PANEL",obj);
      }
      adminPanel = (AdminPanelImpl)caller;
      this.obj = obj;
      this.dlog = dlog;
      // A per-panel copy: the EMPMSG branch turns it on and the no-view path turns it off without
      // changing adminPanel.
      editable = adminPanel.editable;
      String docName = null;

      // Execution data: the list's first two elements identify the data and are reused in each
      // attachment entry and in the attachment list key.
      if (obj instanceof ArrayList)
      {
         dlog.type = DataDialog.DATA;
         try
         {
            // Fetched as XML text, then parsed into a record so the attachments can be read out
            // and the text re-serialized in a fixed layout.
            content = adminPanel.getExecutionData((List)obj);
            System.err.println("content=["+content+"]");
            DomMappedRecord dataRecord = DelegateRec.createMappedRecord();
            dataRecord.parse(content);
            DomElement dome = (DomElement)dataRecord.getFirst("input");
            if (dome != null && dome instanceof DomMappedRecord)
            {
               DomMappedRecord dmr = (DomMappedRecord)dataRecord.getFirst("input");
               // Attachments sit under input/attachments/attachment, each with name, mime and
               // index attributes; with none found the list stays empty but the list panel is
               // still created.
               DomElement att[] = (DomElement[])dmr.get("attachments");
               ArrayList l = new ArrayList();
               if (att != null && att.length > 0)
               {
                  DomElement[] de = (DomElement[])((DomMappedRecord)att[0]).get("attachment");
                  for (int i=0; de != null && i<de.length; i++)
                  {
                     String attachment = de[i].getAttribute("name");
                     String mime = de[i].getAttribute("mime");
                     String index = de[i].getAttribute("index");
                     // Entry layout used by all attachment lists: tag at 0, two identifiers at 1
                     // and 2, name at 3, mime at 4, an extra value at 5, and 6 left null; the tags
                     // and the name and mime indexes match what the Object[] branch below reads.
                     Object entry[] = new Object[7];
                     entry[0] = "DATT";
                     entry[1] = ((ArrayList)obj).get(0);
                     entry[2] = ((ArrayList)obj).get(1);
                     entry[3] = attachment;
                     entry[4] = mime;
                     entry[5] = index;
                     l.add(entry);
                  }
               }
               origInputAtta = (ArrayList)l.clone();
               // The key joins the two identifiers with a form feed, e.g. identifiers A and 7 give
               // "A\f7"; execution-data attachments are not modifiable.
               inputAttachements = new AttachmentListPanel(DataDialog.DATA,((ArrayList)obj).get(0)+"\f"+((ArrayList)obj).get(1),l,adminPanel.superviser);
               inputAttachements.setModifiable(false);
               dataRecord.remove("attachments");
            }
            // Metadata is set just before assemble, asking for indented output with a tab of 2,
            // cdata encoding, every element generated, and the header and xmlns output turned off.
            dataRecord.createMetaData();
            dataRecord.getMetaData().putProperty("indent","true");
            dataRecord.getMetaData().putProperty("tab","2");
            dataRecord.getMetaData().putProperty("xmlns","false");
            dataRecord.getMetaData().putProperty("header","false");
            dataRecord.getMetaData().putProperty("cdata-encoding","true");
            dataRecord.getMetaData().putProperty("generate-all","true");
            content = (String)dataRecord.assemble();
            atta = content;
         }
         catch (SecurityException e)
         {
            atta = null;
            content = null;
            JBStatusBar stat = new JBStatusBar();
            stat.setStatusColor(Color.red);
            String mess = Superviser.getResourceString("history.notAllowed");
            mess = mess.replaceAll("%s",adminPanel.name);
            mess = mess.replaceAll("%u",adminPanel.superviser.client.user);
            stat.setStatus(mess);
            add(stat,BorderLayout.SOUTH);
            otherComponent = false;
         }
         catch (Exception e)
         {
            e.printStackTrace();
            content = null;
            JBStatusBar stat = new JBStatusBar();
            stat.setStatusColor(Color.red);
            stat.setStatus(e.toString());
            add(stat,BorderLayout.SOUTH);
            otherComponent = false;
         }
      }
      else if (obj instanceof Object[])
      {
         // Process data: element 3 holds the record itself, and element 1 or 2 names it in the
         // title.
         if ("PROC".equals(((Object[])obj)[0]))
         {
            dlog.type = DataDialog.PROCESS_DATA;
            DomMappedRecord procData = (DomMappedRecord)((Object[])obj)[3];
            procData.createMetaData();
            procData.getMetaData().putProperty("generate-all","true");
            procData.getMetaData().putProperty("indent","true");
            // orig is re-parsed from the assembled text before any of the clean-ups below, so
            // getOriginal returns a separate record with executionId, blob fields and the raw
            // start time still in place.
            orig = DelegateRec.createMappedRecord();
            ((DomMappedRecord)orig).createMetaData();
            ((DomMappedRecord)orig).parse((String)procData.assemble());
            // start-time is stored as epoch milliseconds and is shown as a formatted date; a
            // missing or non-numeric value is left as it was.
            try
            {
               procData.setAttribute("start-time",DomainSuperviser.millisSdf.format(new Date(Long.parseLong(procData.getAttribute("start-time")))));
            }
            catch (Exception ignore) {}
            // Pass 0 handles the input side and pass 1 the output side; the index decides which
            // attachment list the entries go to.
            String[] op = new String[]{"input","output"};

            for (int i=0; i<op.length; i++)
            {
               // The input or output attribute names the child element holding that message; its
               // executionId attribute is removed from the shown record.
               String msg = procData.getAttribute(op[i]);
               if (msg != null && msg.length() > 0)
               {
                  DomMappedRecord dmr = (DomMappedRecord)procData.getFirst(msg);
                  if (dmr != null)
                  {
                     DomMappedRecord attr = (DomMappedRecord)dmr.getFirst("attributes");
                     if (attr != null)
                        attr.remove("executionId");
                  }
               }
               // Each key of the "<op>-attachments" record is an attachment name, e.g.
               // "input-attachments" on pass 0.
               DomMappedRecord dmr = (DomMappedRecord)procData.getFirst(op[i]+"-attachments");
               if (dmr != null)
               {
                  ArrayList l = new ArrayList();
                  Iterator it = dmr.keySet().iterator();
   
                  while (it.hasNext())
                  {
                     String attachment = (String)it.next();
                     Object entry[] = new Object[7];
                     entry[0] = "PATT";
                     entry[1] = adminPanel.processName;
                     entry[2] = adminPanel.sessId;
                     entry[3] = attachment;
                     DomElement de = (DomElement)dmr.getFirst(attachment);
                     // A key with no element is skipped and its entry dropped; an element that is
                     // not a mapped record still yields an entry, with null mime and file.
                     if (de == null) continue;
   
                     if (de instanceof DomMappedRecord)
                     {
                        DomMappedRecord dd = (DomMappedRecord)de;
                        DomElement dome = (DomElement)dd.getFirst("attributes");
                        DomMappedRecord attr = null;
                        if (dome instanceof DomMappedRecord)
                           attr = (DomMappedRecord)dome;
                        if (attr != null)
                           attr.remove("executionId");
                        // The file name comes from blob-container/remote-file and falls back to
                        // the fileName attribute when that is empty or missing.
                        String fileName = (String)dd.getFirstValue("blob-container/remote-file");
                        if (attr != null && (fileName == null || fileName.length()==0))
                           fileName = (String)attr.getFirstValue("fileName");
                        String mime = (String)dd.getFirstValue("blob-container/type");
                        DomMappedRecord bc = (DomMappedRecord)dd.getFirst("blob-container");
   
                        if (bc != null)
                        {
                           // Strips the process, user, name, file and stream fields from the blob
                           // container so the shown XML keeps only the rest.
                           bc.remove("process-id");
                           bc.remove("process-name");
                           bc.remove("user");
                           bc.remove("name");
                           bc.remove("file");
                           bc.remove("input-stream");
                           // modified-time is also epoch milliseconds, shown with the short date
                           // format; bad values are left alone.
                           try
                           {
                              DomData mt = (DomData)bc.getFirst("modified-time");
                              mt.setValue(DomainSuperviser.shortSdf.format(new Date(Long.parseLong((String)mt.getValue()))));
                           }
                           catch (Exception ignore) {}
                        }
                        entry[4] = mime;
                        entry[5] = fileName;
                     }
                     l.add(entry);
                  }
                  // Process attachment lists are modifiable, unlike the execution-data and mail
                  // lists, and use an empty key.
                  if (i==0)
                  {
                     origInputAtta = (ArrayList)l.clone();
                     inputAttachements = new AttachmentListPanel(DataDialog.PROCESS_DATA,"",l,adminPanel.superviser);
                     inputAttachements.setModifiable(true);
                  }
                  else
                  {
                     origOutputAtta = (ArrayList)l.clone();
                     outputAttachements = new AttachmentListPanel(DataDialog.PROCESS_DATA,"",l,adminPanel.superviser);
                     outputAttachements.setModifiable(true);
                  }
               }
            }
            // Re-assembled after the clean-ups, so the editor shows the trimmed record while orig
            // keeps the full one.
            content = (String)procData.assemble();
            atta = content;
         }
         else if ("JMS".equals(((Object[])obj)[0]))
         {
            // JMS item: element 1 is the destination and element 3 the message name; getJmsMessage
            // returns the properties text at 0 and the stored file at 1.
            dlog.type = DataDialog.JMS_FILE;
            String destination = (String)((Object[])obj)[1];
            String name = (String)((Object[])obj)[3];
            Object[] msg = adminPanel.getJmsMessage((Object[])obj);

            // A null properties entry means the message was not found; the value "output-only"
            // skips the properties box but still loads the file.
            if (msg[0] != null)
            {
               if (!"output-only".equals(msg[0]))
               {
                  JBGridLayoutPanel p = new JBGridLayoutPanel();
                  p.setFill(GridBagConstraints.NONE);
                  p.setBorder(new TitledBorder(UIConstant.invertedCompBorder," "+Superviser.getResourceString("properties")+" "));
                  p.setAnchor(GridBagConstraints.NORTHWEST);
                  // Properties come as lines of label and value joined by a form feed; the label's
                  // first letter is lower-cased to build the resource key, e.g. "Priority\f4"
                  // shows the jms.priority label with value 4. Blank lines are skipped.
                  StringParser sp = new StringParser((String)msg[0],"\n");
                  while (sp.hasMoreTokens())
                  {
                     String s = sp.nextToken();
                     if (s.length()==0) continue;
                     StringParser sp2 = new StringParser(s,"\f");
                     String label = sp2.nextToken();
                     String value = sp2.nextToken();
                     label = Character.toLowerCase(label.charAt(0)) + label.substring(1);
                     p.add(UIFactory.CreateLabel(Superviser.getResourceString("jms."+label)));
                     p.add(UIFactory.CreateTextZone(value),true);
                     p.changeLine();
                  }
                  add(p,BorderLayout.NORTH);
               }

               atta = msg[1];
               // A null file means the user may not read this destination, so a red status with
               // destination (%d) and user (%u) replaces the view.
               if (atta == null)
               {
                  JBStatusBar stat = new JBStatusBar();
                  stat.setStatusColor(Color.red);
                  String mess = Superviser.getResourceString("jms.notAllowed");
                  mess = mess.replaceAll("%d",destination);
                  mess = mess.replaceAll("%u",adminPanel.superviser.client.user);
                  stat.setStatus(mess);
                  add(stat,BorderLayout.SOUTH);
                  otherComponent = false;
               }
               else
               {
                  File f = (File)atta;
                  int dot = f.getName().lastIndexOf('.');
                  // A file with an extension listed in textExt is read as text; any other
                  // extension keeps the File, which later gets an image or icon.
                  if (dot != -1)
                  {
                     String ext = f.getName().substring(dot+1).toLowerCase();
                     for (int ii=0; ii<textExt.length; ii++)
                     {
                        if (textExt[ii].equals(ext))
                        {
                           try
                           {
                              atta = new String(FileContent.getContent(f));
                           }
                           catch (IOException ioe) { ioe.printStackTrace(); }
                           break;
                        }
                     }
                  }
                  else
                  {
                     // A file with no extension is tried as a serialized MailMessage; its XML form
                     // is parsed to build the attachment list, then re-assembled without the name
                     // and attachment elements for display.
                     boolean found = false;
                     try
                     {
                        MailMessage mm = (MailMessage)Serialization.getBufferedObject(FileContent.getContent(f));
                        orig = mm;
                        atta = mm.toString();
                        dlog.type = DataDialog.JMS_MAIL_MESSAGE;
                        DomMappedRecord mail = DelegateRec.createMappedRecord();
                        mail.parse((String)atta);
                        ArrayList l = new ArrayList();
                        DomElement[] de = (DomElement[])mail.get("attachment");
                        if (de != null)
                        {
                           for (int i=0; i<de.length; i++)
                           {
                              String an = (String)((DomMappedRecord)de[i]).getFirstValue("name");
                              String af = (String)((DomMappedRecord)de[i]).getFirstValue("file");
                              String mime = (String)((DomMappedRecord)de[i]).getFirstValue("mime");
                              // A missing mime becomes an empty string so index 4 always holds a
                              // String.
                              if (mime == null) mime = "";
                              Object entry[] = new Object[7];
                              entry[0] = "MATT";
                              entry[1] = destination;
                              entry[2] = name;
                              entry[3] = an;
                              entry[4] = mime;
                              entry[5] = af;
                              l.add(entry);
                           }
                        }
                        origInputAtta = (ArrayList)l.clone();
                        inputAttachements = new AttachmentListPanel(DataDialog.JMS_MAIL_MESSAGE,destination+"\f"+name,l,adminPanel.superviser);
                        inputAttachements.setModifiable(false);
                        mail.remove("name");
                        mail.remove("attachment");
                        atta = mail.assemble();
                        found = true;
                     }
                     catch (Throwable t)
                     {
                        t.printStackTrace();
                     }
                     // When the file is not a MailMessage, its raw bytes are shown as text.
                     if (!found)
                     {
                        try
                        {
                           atta = new String(FileContent.getContent(f));
                        }
                        catch (IOException ioe) { ioe.printStackTrace(); }
                     }
                  }
               }
            }
            else
            {
               // Not found: the status names the destination (%d) and the message (%n).
               JBStatusBar stat = new JBStatusBar();
               stat.setStatusColor(Color.red);
               String mess = Superviser.getResourceString("jms.notExists");
               mess = mess.replaceAll("%d",destination);
               mess = mess.replaceAll("%n",name);
               stat.setStatus(mess);
               add(stat,BorderLayout.SOUTH);
            }
         }
         else if ("PATT".equals(((Object[])obj)[0]))
         {
            // Process attachment, fetched as a String or a File; element 3 is its name and element
            // 1 the activity named in the title.
            atta = adminPanel.getProcessAttachment((Object[])obj);
            dlog.type = DataDialog.PROCESS_ATTACHMENT;
         }
         else if ("PMSG".equals(((Object[])obj)[0]))
         {
            // Process message: the payload is already in element 4.
            atta = ((Object[])obj)[4];
            dlog.type = DataDialog.PROCESS_MSG;
         }
         else if ("EMPMSG".equals(((Object[])obj)[0]))
         {
            atta = ((Object[])obj)[4];
            dlog.type = DataDialog.PROCESS_EMPTY_MSG;
            // An empty message to fill in is always editable, whatever the admin panel allows.
            editable = true;
         }
         else if ("PLMG".equals(((Object[])obj)[0]))
         {
            dlog.type = DataDialog.PROCESS_INPUT_MSG;
            Object[] o = (Object[])obj;
            // Element 2 is a path; backslashes become slashes and only the last segment is kept as
            // the message name, e.g. "in\a\m.xml" gives "m.xml".
            String name = ((String)o[2]).replace('\\','/');
            int slash = name.lastIndexOf('/');
            if (slash != -1)
               name = name.substring(slash+1);
            Object[] msg = adminPanel.getJmsMessage((String)o[3],(String)o[2],name);
            if (msg == null)
            {
               JBStatusBar stat = new JBStatusBar();
               stat.setStatusColor(Color.red);
               String mess = Superviser.getResourceString("jms.notExists");
               mess = mess.replaceAll("%d",(String)o[3]);
               mess = mess.replaceAll("%n",(String)o[2]);
               stat.setStatus(mess);
               add(stat,BorderLayout.SOUTH);
            }
            else
            {
               atta = msg[1];
               File f = (File)atta;
               int dot = f.getName().lastIndexOf('.');
               if (dot != -1)
               {
                  String ext = f.getName().substring(dot+1).toLowerCase();
                  for (int ii=0; ii<textExt.length; ii++)
                  {
                     if (textExt[ii].equals(ext))
                     {
                        try
                        {
                           atta = new String(FileContent.getContent(f));
                        }
                        catch (IOException ioe) { ioe.printStackTrace(); }
                        break;
                     }
                  }
               }

            }
            System.err.println("ATTA IS "+(atta == null ? "null" : atta.getClass().getName()));
         }
         else if ("MATT".equals(((Object[])obj)[0]))
         {
            atta = adminPanel.getMailAttachment((Object[])obj);
            dlog.type = DataDialog.MAIL_ATTACHMENT;
         }
         else if ("DATT".equals(((Object[])obj)[0]))
         {
            atta = adminPanel.getAttachment((Object[])obj);
            dlog.type = DataDialog.ATTACHMENT;
         }
         // Second stage: a String payload moves the generic kind to its text variant, and a name
         // in element 3 ending in .xml moves it on to the XML variant, e.g. DATT with "order.xml"
         // goes ATTACHMENT, TEXT_ATTACHMENT, XML_ATTACHMENT. Kinds with no text variant, such as
         // PROCESS_DATA, keep their type.
         if (atta instanceof String)
         {
            content = (String)atta;
            if (dlog.type == DataDialog.ATTACHMENT)
               dlog.type = DataDialog.TEXT_ATTACHMENT;
            else if (dlog.type == DataDialog.JMS_FILE)
               dlog.type = DataDialog.JMS_TEXT_FILE;
            else if (dlog.type == DataDialog.PROCESS_ATTACHMENT)
               dlog.type = DataDialog.TEXT_PROCESS_ATTACHMENT;
            else if (dlog.type == DataDialog.MAIL_ATTACHMENT)
               dlog.type = DataDialog.TEXT_MAIL_ATTACHMENT;
            else if (dlog.type == DataDialog.PROCESS_INPUT_MSG)
               dlog.type = DataDialog.TEXT_PROCESS_INPUT_MSG;
            // docName is kept to choose the text editor's document type from its extension later
            // on.
            if (((Object[])obj)[3] instanceof String)
            {
               docName = (String)((Object[])obj)[3];
               int dot = docName.lastIndexOf('.');
               if (dot != -1)
               {
                  String ext = docName.substring(dot+1).toLowerCase();
                  if ("xml".equals(ext))
                  {
                     if (dlog.type == DataDialog.TEXT_ATTACHMENT)
                        dlog.type = DataDialog.XML_ATTACHMENT;
                     else if (dlog.type == DataDialog.JMS_TEXT_FILE)
                        dlog.type = DataDialog.JMS_XML_FILE;
                     else if (dlog.type == DataDialog.TEXT_PROCESS_ATTACHMENT)
                        dlog.type = DataDialog.XML_PROCESS_ATTACHMENT;
                     else if (dlog.type == DataDialog.TEXT_MAIL_ATTACHMENT)
                        dlog.type = DataDialog.XML_MAIL_ATTACHMENT;
                     else if (dlog.type == DataDialog.TEXT_PROCESS_INPUT_MSG)
                        dlog.type = DataDialog.XML_PROCESS_INPUT_MSG;
                  }
               }
            }
         }
         else if (atta instanceof File)
         {
            // File payload: the mime in element 4 is tried first, then the extension, then a fixed
            // icon chosen by extension.
            String name = ((File)atta).getName().toLowerCase();
            System.err.println("name=["+name+"]");
            boolean found = false;
            if (((Object[])obj).length > 4 && ((Object[])obj)[4] != null)
            {
               String mime = (String)((Object[])obj)[4];
               System.err.println("mime=["+mime+"]");
               if (mime.startsWith("image/") && ((File)atta).length() < MAX_IMAGE_SIZE)
               {
                  try
                  {
                     byte buff[] = FileContent.getContent((File)atta);
                     image = new JLabel(new ImageIcon(buff));
                     found = true;
                  }
                  catch (Exception e) { e.printStackTrace(); }
               }
               else if (mime.equals("text/plain") && ((File)atta).length() < MAX_TEXT_SIZE)
               {
                  try
                  {
                     content = new String(FileContent.getContent((File)atta));
                     if (dlog.type == DataDialog.ATTACHMENT)
                        dlog.type = DataDialog.TEXT_ATTACHMENT;
                     else if (dlog.type == DataDialog.JMS_FILE)
                        dlog.type = DataDialog.JMS_TEXT_FILE;
                     else if (dlog.type == DataDialog.PROCESS_INPUT_MSG)
                        dlog.type = DataDialog.TEXT_PROCESS_INPUT_MSG;
                     else if (dlog.type == DataDialog.PROCESS_ATTACHMENT)
                        dlog.type = DataDialog.TEXT_PROCESS_ATTACHMENT;
                     else if (dlog.type == DataDialog.MAIL_ATTACHMENT)
                        dlog.type = DataDialog.TEXT_MAIL_ATTACHMENT;
                     found = true;
                  }
                  catch (Exception e) { e.printStackTrace(); }
               }
               else if (mime.equals("text/xml") && ((File)atta).length() < MAX_TEXT_SIZE)
               {
                  try
                  {
                     content = new String(FileContent.getContent((File)atta));
                     if (dlog.type == DataDialog.ATTACHMENT)
                        dlog.type = DataDialog.XML_ATTACHMENT;
                     else if (dlog.type == DataDialog.JMS_FILE)
                        dlog.type = DataDialog.JMS_XML_FILE;
                     else if (dlog.type == DataDialog.PROCESS_INPUT_MSG)
                        dlog.type = DataDialog.XML_PROCESS_INPUT_MSG;
                     else if (dlog.type == DataDialog.PROCESS_ATTACHMENT)
                        dlog.type = DataDialog.XML_PROCESS_ATTACHMENT;
                     else if (dlog.type == DataDialog.MAIL_ATTACHMENT)
                        dlog.type = DataDialog.XML_MAIL_ATTACHMENT;
                     found = true;
                  }
                  catch (Exception e) { e.printStackTrace(); }
               }
            }
            // Extension fallback with no size limit; name is already lower-case, so a ".LOG" file
            // matches "log".
            if (!found)
            {
               int dot = name.lastIndexOf('.');
               if (dot != -1)
               {
                  String ext = name.substring(dot+1);
                  for (int ii=0; ii<textExt.length; ii++)
                  {
                     if (textExt[ii].equals(ext))
                     {
                        try
                        {
                           content = new String(FileContent.getContent((File)atta));
                           if ("xml".equals(ext))
                           {
                              if (dlog.type == DataDialog.ATTACHMENT)
                                 dlog.type = DataDialog.XML_ATTACHMENT;
                              else if (dlog.type == DataDialog.JMS_FILE)
                                 dlog.type = DataDialog.JMS_XML_FILE;
                              else if (dlog.type == DataDialog.PROCESS_ATTACHMENT)
                                 dlog.type = DataDialog.XML_PROCESS_ATTACHMENT;
                              else if (dlog.type == DataDialog.MAIL_ATTACHMENT)
                                 dlog.type = DataDialog.XML_MAIL_ATTACHMENT;
                              else if (dlog.type == DataDialog.PROCESS_INPUT_MSG)
                                 dlog.type = DataDialog.XML_PROCESS_INPUT_MSG;
                           }
                           else if (dlog.type == DataDialog.ATTACHMENT)
                              dlog.type = DataDialog.TEXT_ATTACHMENT;
                           else if (dlog.type == DataDialog.JMS_FILE)
                              dlog.type = DataDialog.JMS_TEXT_FILE;
                           else if (dlog.type == DataDialog.PROCESS_ATTACHMENT)
                              dlog.type = DataDialog.TEXT_PROCESS_ATTACHMENT;
                           else if (dlog.type == DataDialog.MAIL_ATTACHMENT)
                              dlog.type = DataDialog.TEXT_MAIL_ATTACHMENT;
                           else if (dlog.type == DataDialog.PROCESS_INPUT_MSG)
                              dlog.type = DataDialog.TEXT_PROCESS_INPUT_MSG;
                           found = true;
                        }
                        catch (IOException ioe) { ioe.printStackTrace(); }
                        break;
                     }
                  }
               }
            }
            // Nothing readable: an icon is picked by extension; jpg, gif and jpeg files under the
            // image limit are decoded instead, and a decoding failure or any other extension gets
            // the generic binary icon.
            if (image == null && !found)
            {
               if (name.endsWith(".pdf"))
                  image = new JLabel(Superviser.getImageIcon("mime-pdf-128"));
               else if (name.endsWith(".doc"))
                  image = new JLabel(Superviser.getImageIcon("mime-doc-128"));
               else if (name.endsWith(".zip") || name.endsWith(".tar") || name.endsWith(".tgz"))
                  image = new JLabel(Superviser.getImageIcon("mime-tar-128"));
               else if (name.endsWith(".jpg") || name.endsWith(".gif") || name.endsWith(".jpeg"))
               {
                  if (((File)atta).length() < MAX_IMAGE_SIZE)
                  {
                     try
                     {
                        byte buff[] = FileContent.getContent((File)atta);
                        image = new JLabel(new ImageIcon(buff));
                     }
                     catch (Exception e) { image = new JLabel(Superviser.getImageIcon("mime-bin-128")); }
                  }
                  else
                     image = new JLabel(Superviser.getImageIcon("mime-bin-128"));
               }
               else
                  image = new JLabel(Superviser.getImageIcon("mime-bin-128"));
            }
         }
      }

      // Third stage: only the attachment kinds and the empty message start unlocked, and only when
      // editing is allowed; every other kind starts locked.
      if (editable && (dlog.type == DataDialog.ATTACHMENT
                    || dlog.type == DataDialog.MAIL_ATTACHMENT
                    || dlog.type == DataDialog.XML_ATTACHMENT
                    || dlog.type == DataDialog.XML_PROCESS_ATTACHMENT
                    || dlog.type == DataDialog.XML_MAIL_ATTACHMENT
                    || dlog.type == DataDialog.TEXT_ATTACHMENT
                    || dlog.type == DataDialog.TEXT_PROCESS_ATTACHMENT
                    || dlog.type == DataDialog.PROCESS_EMPTY_MSG
                    || dlog.type == DataDialog.TEXT_MAIL_ATTACHMENT))
         unlocked = true;

      // XML display kinds get the tree editor, opened on content with its edit pane hidden and
      // editable only when unlocked.
      if (dlog.type == DataDialog.DATA
       || dlog.type == DataDialog.PROCESS_DATA
       || dlog.type == DataDialog.PROCESS_MSG
       || dlog.type == DataDialog.XML_PROCESS_INPUT_MSG
       || dlog.type == DataDialog.XML_ATTACHMENT
       || dlog.type == DataDialog.XML_PROCESS_ATTACHMENT
       || dlog.type == DataDialog.XML_MAIL_ATTACHMENT
       || dlog.type == DataDialog.JMS_MAIL_MESSAGE
       || dlog.type == DataDialog.PROCESS_EMPTY_MSG
       || dlog.type == DataDialog.JMS_XML_FILE)
      {
         if (content != null)
         {
            xmlEditor = new SimpleStructureTreeEditor();
            xmlEditor.openDocument(content);
            xmlEditor.setEditable(unlocked);
            xmlEditor.setLimited(false);
            xmlEditor.setShowEditor(false);
         }
         
         // For an empty message the edit pane is shown and the tree is expanded at each path
         // ProcessListPanel.getNoNull collects as a map key, with the key appended to the root
         // record name to form the node path.
         if (dlog.type == DataDialog.PROCESS_EMPTY_MSG)
         {
            xmlEditor.setShowEditor(true);
            DomIndexedRecord dir = xmlEditor.getDomIndexedRecord();
            HashMap map = new HashMap();
            ProcessListPanel.getNoNull(dir,"",map);
            StructureTree st = xmlEditor.getStructureTreeView().getTree();
            Iterator it = map.keySet().iterator();
            while (it.hasNext())
            {
               String xpath = dir.getRecordName() + ((String)it.next());
               DefaultMutableTreeNode tn = st.getNode(xpath);
               TreePath path = ADTTree.getTreePath(tn);
               st.setExpandedState(path,true);
            }
         }

      }
      else if ((dlog.type == DataDialog.TEXT_ATTACHMENT
             || dlog.type == DataDialog.TEXT_PROCESS_INPUT_MSG
             || dlog.type == DataDialog.TEXT_PROCESS_ATTACHMENT
             || dlog.type == DataDialog.TEXT_MAIL_ATTACHMENT
             || dlog.type == DataDialog.JMS_TEXT_FILE)
               && content != null)
      {
         // Text kinds get a single text editor; the caret starts at the top and the document
         // listener keeps content in sync with edits.
         JBSingleEditor javaEditor = new JBSingleEditor(adminPanel.superviser,null);
         textArea = javaEditor.getCurrentChild();
         textArea.setText(content);
         textArea.setCaretPosition(0);
         textArea.setEditable(unlocked);
         
         // The extension of docName picks the editor document type, e.g. "Main.java" gives
         // "java."; other extensions keep the default.
         if (docName != null)
         {
            int dot = docName.lastIndexOf('.');
            if (dot != -1)
            {
               String ext = docName.substring(dot+1).toLowerCase();
               if ("java".equals(ext))
                  textArea.setDocumentType("java.");
               else if ("html".equals(ext))
                  textArea.setDocumentType("html.");
               else if ("c".equals(ext))
                  textArea.setDocumentType("c.");
            }
         }
         textArea.getDocument().addDocumentListener(this);
      }

      // createLockComponent creates its own button and stores it in lockButton, so the field ends
      // up holding that second button; the listener on "locked" routes every later lock change to
      // updateUI.
      lockButton = createLockButton();
      titleComp = createLockComponent(xmlEditor);
      addPropertyChangeListener("locked",this);

      String title = null;
      
      // The title template is chosen by kind, and its placeholders such as %s and %a are filled
      // from elements of obj.
      if (dlog.type == DataDialog.JMS_FILE
       || dlog.type == DataDialog.JMS_TEXT_FILE
       || dlog.type == DataDialog.JMS_XML_FILE
       || dlog.type == DataDialog.JMS_MAIL_MESSAGE)
      {
         title = Superviser.getResourceString("jms.content");
      }
      else if (dlog.type == DataDialog.ATTACHMENT
       || dlog.type == DataDialog.TEXT_ATTACHMENT
       || dlog.type == DataDialog.XML_ATTACHMENT
       || dlog.type == DataDialog.MAIL_ATTACHMENT
       || dlog.type == DataDialog.TEXT_MAIL_ATTACHMENT
       || dlog.type == DataDialog.XML_MAIL_ATTACHMENT)
      {
         title = Superviser.getResourceString("atta.content");
         title = title.replace("%s",(String)((Object[])obj)[3]);
      }
      else if (dlog.type == DataDialog.PROCESS_DATA)
      {
         // The process data title uses element 1, else element 2, else an empty string.
         title = Superviser.getResourceString("activityMessages");
         String msgName = (String)((Object[])obj)[1];
         if (msgName == null)
            msgName = (String)((Object[])obj)[2];
         if (msgName == null)
            msgName = "";
         title = title.replaceAll("%s",msgName);
      }
      else if (dlog.type == DataDialog.PROCESS_ATTACHMENT
            || dlog.type == DataDialog.TEXT_PROCESS_ATTACHMENT
            || dlog.type == DataDialog.XML_PROCESS_ATTACHMENT)
      {
         title = Superviser.getResourceString("activityAttachment");
         String msgName = (String)((Object[])obj)[3];
         title = title.replaceAll("%s",msgName);
         msgName = (String)((Object[])obj)[1];
         title = title.replaceAll("%a",msgName);
      }
      else if (dlog.type == DataDialog.PROCESS_MSG
            || dlog.type == DataDialog.PROCESS_EMPTY_MSG)
      {
         title = Superviser.getResourceString("processMessage");
         String msgName = (String)((Object[])obj)[3];
         title = title.replaceAll("%s",msgName);
         msgName = (String)((Object[])obj)[1];
      }
      else
         title = Superviser.getResourceString("paramData");
         
      // Main view, in order of preference: the XML editor with attachment lists as collapsed
      // sections above it, the text editor, or the image with buttons.
      JBTitledPanel tp = PanelFactory.CreateTitledPanel(" "+title+" ",false);
      if (xmlEditor != null)
      {
         MultiDisplayPanel mdp = new MultiDisplayPanel();
         mdp.setTitleColor(mdp.getBackground());
         mdp.setLabelColor(UIFactory.invert(mdp.getBackground()));
         if (inputAttachements != null)
         {
            mdp.addComponent(inputAttachements,Superviser.getResourceString("inputAttachments"));
            JBTitledPanel j = mdp.getTitlePanel(inputAttachements);
            j.setShrinked(true);
         }
         if (outputAttachements != null)
         {
            mdp.addComponent(outputAttachements,Superviser.getResourceString("outputAttachments"));
            JBTitledPanel j = mdp.getTitlePanel(outputAttachements);
            j.setShrinked(true);
         }

         JScrollPane jsp = new JScrollPane(xmlEditor);
         mdp.addComponent(jsp,Superviser.getResourceString("data"));
         JBTitledPanel mdptp = mdp.getTitlePanel(jsp);
         // The data section's title holds the editor action links.
         mdptp.setTitleComponent(titleComp);
         tp.setMainComponent(mdp);
      }
      else if (textArea != null)
         tp.setMainComponent(new JScrollPane(textArea));
      else if (otherComponent)
      {
         JPanel pane = new JPanel(new BorderLayout());
         if (image != null) pane.add(image,BorderLayout.CENTER);
         JBGridLayoutPanel p = new JBGridLayoutPanel();
         p.setFill(GridBagConstraints.HORIZONTAL);
         // Both buttons share this panel as listener, so their names "save" and "openWith" are
         // what actionPerformed uses to tell them apart.
         String btSave = "saveAttachment";
         if (dlog.type == DataDialog.JMS_FILE
          || dlog.type == DataDialog.JMS_TEXT_FILE
          || dlog.type == DataDialog.JMS_XML_FILE)
            btSave = "saveMessage";
         JButton bt = new JButton(Superviser.getResourceString(btSave));
         bt.setName("save");
         bt.addActionListener(this);
         p.add(bt,true);
         p.changeLine();
         bt = new JButton(Superviser.getResourceString("openWith"));
         bt.setName("openWith");
         bt.addActionListener(this);
         p.add(bt,true);
         p.changeLine();
         p.terminate();
         pane.add(p,BorderLayout.EAST);
         tp.setMainComponent(new JScrollPane(pane));
      }
      else
         editable = false;

      // The lock button is shown only when the panel starts locked; panels that start unlocked
      // show none.
      if (!unlocked)
         tp.setTitleComponent(lockButton);

      add(tp,BorderLayout.CENTER);
      // Starting locked fires "locked" and updateUI makes everything read-only; starting unlocked
      // is a no-op because locked is already false, so updateUI does not run then.
      setLocked(!unlocked);
   }

   /**
    * Creates a flat, borderless, icon-only button that flips the lock on click, but only while
    * editable is true; its icon is set by updateUI.
    */
   JButton createLockButton() 
   {
      JButton btn = UIFactory.CreateButton((Icon)null);
      btn.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent e) 
         {
            if (editable)
               setLocked(!isLocked());
         }
      });
      btn.setOpaque(false);
      btn.setFocusPainted(false);
      btn.setContentAreaFilled(false);
      btn.setBorder(null);
      return btn;
   }

   /**
    * Replaces lockButton with a new button, then returns either a row of hyperlink buttons for the
    * XML editor's hideeditor, limittree, setlimit and viewsource actions, or that lock button when
    * there is no XML editor. Actions the editor does not provide are skipped.
    */
   public JComponent createLockComponent(SimpleStructureTreeEditor xmlEditor) 
   {
      lockButton = createLockButton();

      if (xmlEditor != null)
      {
         JPanel pane = new JPanel();
         pane.setOpaque(false);
         pane.setLayout(new BoxLayout(pane,BoxLayout.X_AXIS));
         String[] desc = new String[]{"hideeditor", "limittree", "setlimit",  "viewsource"};
   
         for (int i=0; i<desc.length; i++)
         {
            AbstractAction act = (AbstractAction)xmlEditor.getAction(desc[i]);
            if (act != null)
            {
               JBHyperlinkButton btn = new JBHyperlinkButton(act) 
               {
                 // setText is emptied so the button shows no text, including the text an action
                 // would set on it.
                 public void setText(String t) {}
               };
               pane.add(btn);
            }
         }
         return pane;
      }
      else
         return lockButton;
   }

   /**
    * Does nothing when the value is unchanged; otherwise stores it before firing "locked", so
    * listeners that call isLocked see the new value.
    */
   void setLocked(boolean b) 
   {
      if (b == locked)
         return;

      boolean old = isLocked();

      locked = b;

      firePropertyChange("locked", old, locked);
   }

   boolean isLocked() 
   {
      return locked;
   }

   /**
    * Applies a lock state: b true makes the XML editor, text area and attachment lists read-only
    * and disables the dialog's button 1; b false enables them and opens the XML edit pane. The
    * lock icon follows b.
    */
   void updateUI(boolean b) 
   {
      if (xmlEditor != null)
      {
         xmlEditor.setEditable(!b);
         if (xmlEditor.isEditable())
            xmlEditor.setShowEditor(true);
      }
      if (inputAttachements != null)
         inputAttachements.setModifiable(!b);
      if (outputAttachements != null)
         outputAttachements.setModifiable(!b);
      if (textArea != null)
      {
         textArea.setEditable(!b);
         // The text area is drawn transparent while locked.
         textArea.setOpaque(!b);
      }
      if (dlog != null && dlog.getButton(1) != null)
         dlog.getButton(1).setEnabled(!b);
      if (lockButton != null) 
         lockButton.setIcon(b ? UIConstant.lockedIcon : UIConstant.unlockedIcon);
   }

   /**
    * Reacts to "locked" and "stEditable" changes; either must carry a Boolean new value, which is
    * taken as the locked state.
    */
   public void propertyChange(PropertyChangeEvent e) 
   {
      String prop = e.getPropertyName();

      if ("locked".equals(prop) || "stEditable".equals(prop)) 
         updateUI(((Boolean)e.getNewValue()).booleanValue());
   }

   /**
    * Attribute-only changes leave the text as it was, so nothing is copied here.
    */
   public void changedUpdate(DocumentEvent e)
   {
   }

   public void insertUpdate(DocumentEvent e)
   {
      update(e);
   }

   public void removeUpdate(DocumentEvent e)
   {
      update(e);
   }

   /**
    * Copies the whole document text into content after each insert or removal; if reading fails,
    * the previous content is kept.
    */
   void update(DocumentEvent e)
   {
      try
      {
         Document doc = e.getDocument();
         content = doc.getText(0,doc.getLength());
      }
      catch (Exception ex)
      {
      }
   }

   /**
    * With the XML editor the text is regenerated from the tree on each call, so edits made there
    * are included; otherwise the last text seen by the loader or the document listener is
    * returned, or null if nothing was loaded.
    */
   public String getContent()
   {
      if (xmlEditor != null)
         content = xmlEditor.getXmlString();
      return content;
   }

   /**
    * Returns the untouched process data record or MailMessage kept by the constructor, or null for
    * other kinds.
    */
   public Object getOriginal()
   {
      return orig;
   }

   /**
    * Handles the save and open-with buttons; it acts only for the kinds that keep a File payload,
    * telling the buttons apart by their component names.
    */
   public void actionPerformed(ActionEvent e)
   {
      JButton bt = (JButton)e.getSource();
      if (dlog.type == DataDialog.ATTACHMENT
       || dlog.type == DataDialog.PROCESS_ATTACHMENT
       || dlog.type == DataDialog.PROCESS_INPUT_MSG
       || dlog.type == DataDialog.MAIL_ATTACHMENT
       || dlog.type == DataDialog.JMS_FILE)
         if (atta != null && atta instanceof File)
         {
            if ("save".equals(bt.getName()))
            {
               // The shared save chooser gets a filter for the file's own extension, e.g.
               // "scan.pdf" gives a "pdf file" filter, and the filters are reset after the dialog
               // so the next use does not inherit it.
               JFileChooser chooser = DomainSuperviser.saveDocChooser;
               String name = ((File)atta).getName();
               int dot = name.lastIndexOf('.');
               if (dot != -1)
               {
                  String[] extension = new String[]{name.substring(dot+1)};
                  MultiFileFilter ff = new MultiFileFilter(extension,name.substring(dot+1)+" file");
                  chooser.setFileFilter(ff);
               }
               int ret = chooser.showSaveDialog(this);
               chooser.resetChoosableFileFilters();
               if (ret == JFileChooser.APPROVE_OPTION)
               {
                  try
                  {
                     // Copy errors are shown in a warning box rather than thrown.
                     FileUtility.CopyFile((File)atta,chooser.getSelectedFile());
                  }
                  catch (IOException ioe)
                  {
                     String[] m = new String[]{ioe.toString()};
                     UIFactory.WarningBox(this,Superviser.getResourceString("error"),m);
                  }
               }
            }
            else if ("openWith".equals(bt.getName()))
            {
               JFileChooser chooser = DomainSuperviser.prgChooser;
               int ret = chooser.showOpenDialog(this);
               if (ret ==  JFileChooser.APPROVE_OPTION)
               {
                  int dot = ((File)atta).getName().lastIndexOf('.');
                  if (dot != -1)
                  {
                     String ext = ((File)atta).getName().substring(dot+1).toLowerCase();
                     // Remembers the chosen program for this extension in the shared dataViewer
                     // map.
                     dataViewer.put(ext,chooser.getSelectedFile().getAbsolutePath());
                  }
                  // The program runs on its own thread, so waitFor blocks that thread rather than
                  // the one handling the click.
                  Thread viewer = new RunViewer(this,chooser.getSelectedFile().getAbsolutePath(),((File)atta).getAbsolutePath());
                  viewer.start();
               }
            }
         }

   }

   /**
    * Thread that starts an external program on one document and waits for it to exit, showing any
    * failure in a warning box placed relative to comp.
    */
   class RunViewer extends Thread
   {
      JComponent comp;
      String prg;
      String doc;

      RunViewer(JComponent comp, String p, String d)
      {
         this.comp = comp;
         prg = p;
         doc = d;
      }

      public void run()
      {
         try
         {
            // An argument array passes the program path and document path as two separate
            // arguments with no shell parsing, so paths with spaces stay whole.
            String[] argv = new String[2];
            argv[0] = prg;
            argv[1] = doc;
            Process p = Runtime.getRuntime().exec(argv);
            p.waitFor();
         }
         catch (Throwable t)
         {
            String[] m = new String[]{t.toString()};
            UIFactory.WarningBox(comp,Superviser.getResourceString("error"),m);
         }
      }
   }
}
