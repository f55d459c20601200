/*
 * Edits or replaces one item chosen in an admin panel (execution data, a JMS message, a process
 * message or input, or an attachment) and applies the change when OK is pressed. The integer type
 * picks the branch at each step. OKPressed first asks for a file for file-based items, then asks
 * for confirmation for data, JMS and process items. It then hands the data panel's content to the
 * matching admin-panel method or stores a file in slot 6 of the item's array. The dialog's width
 * and height are kept per type and admin-panel name in the superviser's dialogSize map; they are
 * saved on OK and Cancel and restored in doInit.
 */
package zenvizo.superviser;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.adt.AbstractPropertiesPanel;
import zenvizo.record.DelegateRec;
import zenvizo.record.cci.DomMappedRecord;
import zenvizo.record.cci.DomRecord;
import zenvizo.ui.MultiFileFilter;
import zenvizo.ui.util.UIFactory;

public class DataDialog extends AbstractEditDialog
{

	AdminPanelImpl adminPanel;
	DataPanel dataPanel;
	int type;
	boolean unlocked;
	Object content;	// Content edited in this dialog -> affect object in the list to realize it
	boolean archive;

	/**
	 * Distinct codes for the kind of item edited; type is compared against them in doInit and
	 * OKPressed.
	 */
	static int DATA = 1;
	static int ATTACHMENT = 2;
	static int TEXT_ATTACHMENT = 3;
	static int XML_ATTACHMENT = 4;
	static int JMS_FILE = 5;
	static int JMS_TEXT_FILE = 6;
	static int JMS_XML_FILE = 7;
	static int JMS_MAIL_MESSAGE = 8;
	static int PROCESS_DATA = 9;
	static int PROCESS_ATTACHMENT = 10;
	static int TEXT_PROCESS_ATTACHMENT = 11;
	static int XML_PROCESS_ATTACHMENT = 12;
	static int MAIL_ATTACHMENT = 13;
	static int TEXT_MAIL_ATTACHMENT = 14;
	static int XML_MAIL_ATTACHMENT = 15;
	static int PROCESS_MSG = 16;
	static int PROCESS_INPUT_MSG = 17;
	static int XML_PROCESS_INPUT_MSG = 18;
	static int TEXT_PROCESS_INPUT_MSG = 19;
	static int PROCESS_EMPTY_MSG = 20;

	DataDialog (AdminPanelImpl app, Frame parent, Object obj, String title)
	{
		super (app, parent, obj, title, false);
		adminPanel = app;
	}


	DataDialog (AdminPanelImpl app, Dialog parent, Object obj, String title)
	{
		super (app, parent, obj, title, false);
		adminPanel = app;
	}


	/**
	 * Writes the class name of obj to standard error, then one line per element for an Object[] or
	 * an ArrayList; array elements that are records print their record name, and a null obj prints
	 * nothing.
	 */
	static void printDebug (String msg, Object obj)
	{
		if (obj == null)
			return;
		System.err.println (msg + " is " + obj.getClass ().getName ());
		if (obj instanceof Object[])
		{
			Object[] o = (Object[]) obj;
			for (int i = 0; i < o.length; i++)
			{
				System.err.print ("\tobj[" + i + "]=");
				if (o[i] == null)
					System.err.print ("null");
				else if (o[i] instanceof DomRecord)
				{
					System.err.print ("Record " + ((DomRecord) o[i]).getRecordName ());
				}
				else
					System.err.print ("[" + o[i] + "]");
				System.err.println ();
			}
		}
		else if (obj instanceof ArrayList)
		{
			ArrayList al = (ArrayList) obj;
			for (int i = 0; i < al.size (); i++)
			{
				if (al.get (i) == null)
					System.err.println ("\tobj(" + i + ")=null");
				else
					System.err.println ("\tobj(" + i + ")=[" + al.get (i) + "]");
			}
		}
	}


	void doInit ()
	{
		UIFactory.SetMinimumSize (this, 540, 500);
		UIFactory.CenterDialog (parent, this);
		// The edit button follows unlocked, which createPanel copies from the data panel.
		getButton (1).setEnabled (unlocked);
		setButtonText (1, Superviser.getResourceString ("modify"));
		if (type == PROCESS_EMPTY_MSG)
			setButtonText (1, Superviser.getResourceString ("choose"));
		// Sizes are keyed "type:name" and stored as "width:height"; a stored "640:480" has its
		// colon at index 3 and restores a 640 by 480 dialog.
		String size = adminPanel.superviser.dialogSize.get ("" + type + ":" + adminPanel.name);
		if (size != null)
		{
			int colon = size.indexOf (':');
			setSize (Integer.parseInt (size.substring (0, colon)), Integer.parseInt (size.substring (colon + 1)));
		}
	}


	public JPanel createPanel (AbstractPropertiesPanel caller)
	{
		dataPanel = new DataPanel (this, caller, getInitialObject ());
		unlocked = dataPanel.unlocked;
		return dataPanel;
	}


	public int getWhatButton (boolean useApply)
	{
		if (archive)
			return (2);
		return (3);
	} // getWhatButton



	public Object getObjectDialog ()
	{
		return (getInitialObject ());
	}


	public void OKPressed ()
	{
		if (DomainSuperviser.debug)
		{
			printDebug ("DATADIALOG.OKPressed: type=" + type, getInitialObject ());
		}

		// Saved before any branch, so the size is kept even when the chooser is cancelled or
		// applying fails.
		adminPanel.superviser.dialogSize.put ("" + type + ":" + adminPanel.name, "" + this.getWidth () + ":" + this.getHeight ());

		Object attachment = null;
		// File-based types take a file from the shared chooser; PROCESS_INPUT_MSG later sends it,
		// and the attachment types store it in slot 6.
		if (type == ATTACHMENT || type == JMS_FILE || type == PROCESS_ATTACHMENT || type == MAIL_ATTACHMENT || type == PROCESS_INPUT_MSG)
		{
			// Choose file
			JFileChooser fileChooser = DomainSuperviser.openDocChooser;
			String fileName = ((File) dataPanel.atta).getName ();
			// The filter comes from the current attachment's extension: for "report.xml" the dot
			// is at index 6, so the chooser lists "xml" files; with no dot, setFileFilter is not
			// called here.
			int dot = fileName.lastIndexOf ('.');
			if (dot != -1)
			{
				String[] t = { fileName.substring (dot + 1) };
				MultiFileFilter ff = new MultiFileFilter (t, fileName.substring (dot + 1) + " file");
				fileChooser.setFileFilter (ff);
			}
			int retVal = fileChooser.showOpenDialog (this);
			// The chooser is shared, so its filters are reset as soon as it closes, before this
			// extension can linger for the next use.
			fileChooser.resetChoosableFileFilters ();
			// Cancelling the chooser closes the whole dialog without applying anything.
			if (retVal != JFileChooser.APPROVE_OPTION)
			{
				setVisible (false);
				dispose ();
				return;
			}
			attachment = fileChooser.getSelectedFile ();
		}
		else if (type == PROCESS_EMPTY_MSG)
		{
			// Choose process
			content = dataPanel.xmlEditor.getDomIndexedRecord ();
			// For the empty-message type, the record from the XML editor is only kept in content,
			// and the dialog closes without confirming or sending.
			setVisible (false);
			dispose ();
			return;
		}

		// Confirm if editing data
		boolean isConfirmed = false;
		String[] confirm = null;
		// JMS types take the destination from slot 1 and the message name from slot 3 of the item
		// array to fill the confirmation text.
		if (type == JMS_FILE || type == JMS_TEXT_FILE || type == JMS_XML_FILE || type == JMS_MAIL_MESSAGE)
		{
			// Confirm
			String queue = (String) ((Object[]) getInitialObject ())[1];
			String name = (String) ((Object[]) getInitialObject ())[3];
			confirm = new String[4];
			confirm[0] = Superviser.getResourceString ("yourAbout");
			confirm[1] = Superviser.getResourceString ("jms.toModify").replace ("%s", name);
			confirm[2] = Superviser.getResourceString ("jms.inDestination").replace ("%s", queue);
			confirm[3] = Superviser.getResourceString ("areYouShure");
			isConfirmed = true;
		}
		else if (type == DATA)
		{
			// Confirm
			confirm = new String[3];
			confirm[0] = Superviser.getResourceString ("yourAbout");
			confirm[1] = Superviser.getResourceString ("toModify");
			// The %s placeholder is filled only when a name is known; otherwise the text is shown
			// as it is.
			if (adminPanel.getName () != null)
				confirm[1] = confirm[1].replaceAll ("%s", adminPanel.getName ());
			confirm[2] = Superviser.getResourceString ("areYouShure");
			isConfirmed = true;
		}
		else if (type == PROCESS_DATA || type == PROCESS_MSG || type == PROCESS_INPUT_MSG || type == XML_PROCESS_INPUT_MSG || type == TEXT_PROCESS_INPUT_MSG)
		{
			// Confirm
			confirm = new String[3];
			confirm[0] = Superviser.getResourceString ("yourAbout");
			confirm[1] = Superviser.getResourceString ("toModify");
			if (adminPanel.processName != null)
				confirm[1] = confirm[1].replaceAll ("%s", adminPanel.processName);
			confirm[2] = Superviser.getResourceString ("areYouShure");
			isConfirmed = true;
		}
		// Types without a confirmation are applied at once; for the others nothing is applied
		// unless the user answers OK.
		if (!isConfirmed || UIFactory.OkCancelDialog (this, confirm, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION)
		{
			try
			{
				if (type == DATA)
				{
					adminPanel.setExecutionData ((List) getInitialObject (), dataPanel);
				}
				else if (type == JMS_FILE)
				{
					adminPanel.setJmsMessage ((Object[]) getInitialObject (), attachment);
				}
				else if (type == JMS_TEXT_FILE || type == JMS_XML_FILE)
				{
					adminPanel.setJmsMessage ((Object[]) getInitialObject (), dataPanel.getContent ());
				}
				else if (type == JMS_MAIL_MESSAGE)
				{
					// The mail text is parsed into a mapped record before it is handed to the
					// admin panel.
					DomMappedRecord mail = DelegateRec.createMappedRecord ();
					mail.parse (dataPanel.getContent ());
					adminPanel.setJmsMessage ((Object[]) getInitialObject (), mail, dataPanel);
				}
				else if (type == PROCESS_INPUT_MSG)
				{
					Object[] obj = (Object[]) getInitialObject ();
					// The send target is slot 3 and slot 2 of the item joined by a form-feed
					// character.
					String target = obj[3] + "\f" + obj[2];
					adminPanel.sendFile (target, (File) attachment);
				}
				else if (type == XML_PROCESS_INPUT_MSG || type == TEXT_PROCESS_INPUT_MSG)
				{
					Object[] obj = (Object[]) getInitialObject ();
					String target = obj[3] + "\f" + obj[2];
					adminPanel.sendFile (target, dataPanel.getContent ());
				}
				else if (type == PROCESS_DATA)
				{
					// A new mapped record gets meta data with generate-all set to true before the
					// edited text is parsed into it; PROCESS_MSG below does the same.
					DomMappedRecord msg = DelegateRec.createMappedRecord ();
					msg.createMetaData ();
					msg.getMetaData ().putProperty ("generate-all", "true");
					msg.parse (dataPanel.getContent ());
					adminPanel.setProcessMessage ((Object[]) getInitialObject (), msg, dataPanel);
				}
				else if (type == PROCESS_MSG)
				{
					DomMappedRecord msg = DelegateRec.createMappedRecord ();
					msg.createMetaData ();
					msg.getMetaData ().putProperty ("generate-all", "true");
					msg.parse (dataPanel.getContent ());
					adminPanel.setProcessMessage ((Object[]) getInitialObject (), msg, dataPanel);
				}
				else if (type == TEXT_ATTACHMENT || type == XML_ATTACHMENT ||	type == TEXT_PROCESS_ATTACHMENT || type == XML_PROCESS_ATTACHMENT || type == TEXT_MAIL_ATTACHMENT || type == XML_MAIL_ATTACHMENT)
				{	// affect new temp file
					// Text and XML attachments are written, as bytes in the platform default
					// charset, to a new temp file with prefix "att", and that file replaces slot 6
					// of the item.
					File f = File.createTempFile ("att", null);
					FileOutputStream fos = new FileOutputStream (f);
					fos.write (dataPanel.getContent ().getBytes ());
					fos.flush ();
					fos.close ();
					((Object[]) getInitialObject ())[6] = f;	// File
				}
				else if (type == ATTACHMENT || type == PROCESS_ATTACHMENT || type == MAIL_ATTACHMENT)
				{
					((Object[]) getInitialObject ())[6] = attachment;	// File
				}
			}
			catch (IllegalAccessException iae)
			{
				// An IllegalAccessException shows only its message; any other exception has its
				// stack trace printed and is shown through its toString.
				String[] m =
				{
					iae.getMessage ()
				};
				UIFactory.WarningBox (this, Superviser.getResourceString ("error"), m);
			}
			catch (Exception se)
			{
				se.printStackTrace ();
				String[] m =
				{
					se.toString ()
				};
				UIFactory.WarningBox (this, Superviser.getResourceString ("error"), m);
			}
		}
		// Every path that gets here closes the dialog, whether the change was applied, refused or
		// failed.
		setVisible (false);
		dispose ();
	}

	public void CancelPressed ()
	{
		super.CancelPressed ();
		// The size is remembered on Cancel as well as on OK.
		adminPanel.superviser.dialogSize.put ("" + type + ":" + adminPanel.name, "" + this.getWidth () + ":" + this.getHeight ());
	}

}
