package zenvizo.superviser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.adt.AbstractNavigatorPropPanel;
import zenvizo.jms.MailMessage;
import zenvizo.record.cci.DomData;
import zenvizo.record.cci.DomElement;
import zenvizo.record.cci.DomMappedRecord;
import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.Serialization;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;

/**
 * Provide server-side processing capabilities.
 */
class AdminPanelImpl extends AbstractNavigatorPropPanel {
	/**
	 * Main reference.
	 */
	Superviser superviser;
	/**
	 * Current process-name.
	 */
	String processName;
	/**
	 * Name of the deployment-unit.
	 */
	String name;
	/**
	 * Current JNDI-name.
	 */
	String jndiName;
	/**
	 * Current session id.
	 */
	String sessId;
	/**
	 * True if the Jms panel is opened.
	 */
	boolean isProcess;
	/**
	 * True if admin panel is editable.
	 */
	boolean editable;
	/**
	 * Runnable for assync operations.
	 */
	AdminOperationThread adminop;
	/**
	 * Default constructor.
	 */
	AdminPanelImpl() {
		// empty
	}
	/**
	 * Indirect constructor.
	 * @param superviser link to main-program.
	 */
	AdminPanelImpl(Superviser superviser) {
		this.superviser = superviser;
	}
	/**
	 * Return <code>ExecutionData</code> source file.
	 * @param obj a list that contain [0] version, [1] sequence.
	 * @throws SecurityException security exception.
	 * @return the <code>ExecutionData</code> source file.
	 */
	public String getExecutionData(List obj) throws SecurityException {
		String[] t;
		long time;
		long sequence;
		Admin admin = null;
		try {
			time = Long.parseLong((String)obj.get(0));
			sequence =  Long.parseLong((String)obj.get(1));
			admin = superviser.connectAdmin();
			t = admin.getExecutionData(jndiName, time, sequence);
			if (t == null) {
				t = new String[] {""};
			}
			return StringUtility.ToString(t);
		} catch (RemoteException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SecurityException) {
				throw (SecurityException) cause;
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
				admin = null;
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Update the <code>ExecutionData</code> source file.
	 * @param obj a list that contain [0] version, [1] sequence.
	 * @param dataPanel the update value.
	 * @throws Exception when the data or an attachment cannot be written.
	 */
	public void setExecutionData(List obj, DataPanel dataPanel) throws Exception {
		long time;
		long sequence;
		String[] t;
		Admin admin = null;
		String content = dataPanel.getContent();
		try {
			time = Long.parseLong((String)obj.get(0));
			sequence =  Long.parseLong((String)obj.get(1));
			admin = superviser.connectAdmin();
			t = StringUtility.ToArray(content);
			admin.setExecutionData(jndiName, time, sequence, t);
			ArrayList list = null;
			if (dataPanel.inputAttachements != null) {// manage files
				list = dataPanel.inputAttachements.getTableModel().getDataList();
			}
			if (list != null) {
				Object[] entry;
				byte[] buf = new byte[4096];				
				for (int i = 0; i < list.size(); i++) {
					entry = (Object[]) list.get(i);
					if (entry[6] != null) {
						try (FileInputStream is = new FileInputStream((File)entry[6])) {
							String target = entry[1] + "\f" + entry[2] + "\f"
							+ entry[5];
							int n = admin.startTransfert("attachment",
							2, target);
							while ((n = is.read(buf, 0, buf.length)) > 0) {
								admin.write(buf, 0, n);
							}
						}
						admin.commitTransfert();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
	}
	/**
	 * Return <code>ExecutionData</code> binary file.
	 * @param obj the metadata for file.
	 * @return the <code>ExecutionData</code> binary file.
	 */
	public Object getAttachment(Object[] obj) {
		long time;
		long sequence;
		int idx;
		String name, mime;
		Admin admin = null;
		try {
			time = Long.parseLong((String)obj[1]);
			sequence =  Long.parseLong((String)obj[2]);
			idx = Integer.parseInt((String) obj[5]);
			name = (String)obj[3];
			mime = (String)obj[4];
			admin = superviser.connectAdmin();
			if ("text/plain".equals(mime)) {
				String[] t = admin.getTextAttachmentData(time, sequence, idx);
				return StringUtility.ToString(t);
			} else {
				String target = time + "\f" + sequence + "\f" + idx;
				int n = admin.startTransfert("attachment",
				1, target);
				File file = tmpFile(name);
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				try (FileOutputStream fos = new FileOutputStream(file)) {
					while ((n = admin.available()) > 0) {
						byte[] buff = admin.read();
						fos.write(buff, 0, n);
					}
					admin.commitTransfert();
					fos.flush();
				}
				return file;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Return <code>JmsData/JmsProperties/JmsFile</code> source file.
	 * @param obj incorporate destination and file name.
	 * @return an array that contain source message and the
	 * <code>JmsFile</code> binary file.
	 */
	public Object[] getJmsMessage(Object[] obj) {
		String destination = (String)obj[1];
		String fileName = (String)obj[2];
		String name = (String)obj[3];
		return getJmsMessage(destination, fileName, name);
	}
	/**
	 * Return <code>JmsData/JmsProperties/JmsFile</code> source file.
	 * @param destination destination.
	 * @param fileName file-name.
	 * @param name name.
	 * @return an array that contain source message and the
	 * <code>JmsFile</code> binary file.
	 */
	public Object[] getJmsMessage(String destination, String fileName, String name) {
		Admin admin = null;
		Object[] ret;
		try {
			admin = superviser.connectAdmin();
			ret = new Object[2];
			try {
				if (name != null) {
					String t[] = admin.getMessageProperties(destination, name);
					ret[0] = StringUtility.ToString(t);                                     
				}
				try {
					String target = destination + "\f" + fileName;
					int n = admin.startTransfert("jmsFile", 1, target);
					File file = tmpFile(name);
					File dir = file.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}
					try (FileOutputStream fos = new FileOutputStream(file)) {
						while ((n = admin.available()) > 0) {
							byte[] buff = admin.read();
							fos.write(buff, 0, n);
						}
						admin.commitTransfert();
						fos.flush();
					}
					ret[1] = file;
				} catch (IllegalAccessException iae) { // file-not-found on server
					ret[1] = null;
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				ret[0] = null;
			}
			return ret;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Update <code>JmsData/JmsProperties/JmsFile</code> source file.
	 * @param obj metadata to use.
	 * @param content the update value.
	 * @throws Exception when the message cannot be written.
	 */
	public void setJmsMessage(Object[] obj, Object content) throws Exception {
		setJmsMessage(obj, content, null);
	}
	/**
	 * Update <code>JmsData/JmsProperties/JmsFile</code> source file.
	 * @param obj metadata to use.
	 * @param content the update value.
	 * @param dataPanel the update value.
	 * @throws Exception when the message or an attachment cannot be written.
	 */
	public void setJmsMessage(Object[] obj, Object content, DataPanel dataPanel) throws Exception {
		String destination = (String)obj[1];
		String fileName = (String)obj[2];
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			byte[] buf = new byte[4096];
			int n;
			if (content instanceof String) {
				String[] t = StringUtility.ToArray((String)content);
				admin.setFileContent(destination, fileName, t);
			} else if (content instanceof DomMappedRecord) {
				DomMappedRecord mail = (DomMappedRecord)content;
				// copy professional values onto mail-message recipient fields
				MailMessage mm = (MailMessage) dataPanel.getOriginal();
				mm.setSubject((String)mail.getFirstValue("subject"));
				mm.setText((String)mail.getFirstValue("text"));
				DomElement[] de = (DomElement[])mail.get("from");
				if (de != null) {
					String[] t = new String[de.length];
					for (int i = 0; i < t.length; i++) {
						t[i] = (String)((DomData)de[i]).getValue();
					}
					mm.setFrom(t);
				}
				de = (DomElement[])mail.get("to");
				if (de != null) {
					String[] t = new String[de.length];
					for (int i = 0; i < t.length; i++) {
						t[i] = (String)((DomData)de[i]).getValue();
					}
					mm.setTo(t);
				}
				de = (DomElement[])mail.get("cc");
				if (de != null) {
					String[] t = new String[de.length];
					for (int i = 0; i < t.length; i++) {
						t[i] = (String)((DomData)de[i]).getValue();
					}
					mm.setCc(t);
				}
				de = (DomElement[])mail.get("bcc");
				if (de != null) {
					String[] t = new String[de.length];
					for (int i = 0; i < t.length; i++) {
						t[i] = (String)((DomData)de[i]).getValue();
					}
					mm.setBcc(t);
				}
				byte[] buff = Serialization.getByteBuffer(mm);
				InputStream is = new ByteArrayInputStream(buff);
				String target = destination + "\f" + fileName;
				admin.startTransfert("jmsFile", 2, target);
				while ((n = is.read(buf, 0, buf.length)) > 0) {
					admin.write(buf, 0, n);
				}
				is.close();
				admin.commitTransfert();
				// remove old values
				ArrayList list = null;
				if (dataPanel.inputAttachements != null) {// manage files
					list = dataPanel.inputAttachements.getTableModel().getDataList();
				}
				boolean found;
				if (mm.getAttachmentName() != null && list != null) {
					for (int i = 0; i < mm.getAttachmentName().length; i++) {
						// find old data
						found = false;
						for (int j = 0; j < list.size(); j++) {
							Object[] entry = (Object[]) list.get(j);
							if (mm.getAttachmentName()[i].equals(entry[3])) {
								found = true;
								break;
							}
						}
						if (!found) {
							target = destination + "\f" + fileName + "\f" + mm.getAttachmentName()[i];
							admin.startTransfert("jmsRemoveAttachement", 2, target);
							admin.commitTransfert();
						}
					}
				}
				// replace old values or add them
				Object[] entry;
				if (mm.getAttachmentName() != null && list != null) {
					for (int i = 0; i < mm.getAttachmentName().length; i++) {
						for (int j = 0; j < list.size(); j++) {
							entry = (Object[]) list.get(j);
							if (mm.getAttachmentName()[i].equals(entry[3])) {
								if (entry[6] != null) {
									is = new FileInputStream((File)entry[6]);
									try {
										target = destination + "\f" + entry[5];
										admin.startTransfert("jmsFile", 2, target);
										while ((n = is.read(buf, 0, buf.length)) > 0) {
											admin.write(buf, 0, n);
										}
									} finally {
										is.close();
									}
									admin.commitTransfert();
									entry[6] = null;
								}
								break;
							}
						}
					}
				}
				// add new files
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						entry = (Object[]) list.get(i);
						if (entry[6] != null) {
							is = new FileInputStream((File)entry[6]);
							try {
								target = destination + "\f" + fileName + "\f"
								+ ((File) entry[6]).getName();
								admin.startTransfert("jmsAddAttachement",
									2, target);
								while ((n = is.read(buf, 0, buf.length)) > 0) {
									admin.write(buf, 0, n);
								}
								admin.commitTransfert();
							} finally {
								is.close();
							}
						}
					}
				}
			} else if (content instanceof File) {
				try (FileInputStream fis = (new FileInputStream((File)content))) {
					String target = destination + "\f" + fileName;
					admin.startTransfert("jmsFile", 2, target);
					while ((n = fis.read(buf, 0, buf.length)) > 0) {
						admin.write(buf, 0, n);
					}
				}
				admin.commitTransfert();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
	}
	/**
	 * Push a file to emdia directory.
	 * @param target the targeted destination.
	 * @param file the source file.
	 * @throws IllegalAccessException wrong file permission or unknown target folder.
	 */
	public void sendFile(String target, File file) throws IllegalAccessException {
		try {
			try (FileInputStream fis = (new FileInputStream(file))) {
				sendFile(target, fis);
			}
		} catch (IllegalAccessException e) {// bubble up
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Push a file to emdia directory.
	 * @param target the targeted destination.
	 * @param content the source content.
	 * @throws IllegalAccessException wrong file permission or unknown target folder.
	 */
	public void sendFile(String target, String content) throws IllegalAccessException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes()); 
			sendFile(target, bais);
			bais.close();
		} catch (IllegalAccessException e) {// bubble up
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Push a file to emdia directory.
	 * @param target the targeted destination.
	 * @param fis the source content.
	 * @throws IllegalAccessException wrong file permission or unknown target folder.
	 */
	public void sendFile(String target, InputStream fis) throws IllegalAccessException {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			byte[] buf = new byte[4096];
			int n;
			admin.startTransfert("jmsFile", 2, target);
			while ((n = fis.read(buf, 0, buf.length)) > 0) {
				admin.write(buf, 0, n);
			}
			admin.commitTransfert();
			
		} catch (IllegalAccessException e) {// bubble up
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
	}
	/**
	 * Return all messages associated to one resource.
	 * @param target the targeted resource.
	 * @return the resultant file.
	 * @throws SecurityException security exception.
	 */
	public String readMessages(String target) throws SecurityException {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			admin.checkBusinessPermission();
			int n;
			n = admin.startTransfert("processMsg", 1, target);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((n = admin.available()) > 0) {
				byte[] buff = admin.read();
				baos.write(buff, 0, n);
			}
			admin.commitTransfert();
			return new String(baos.toByteArray());
		} catch (RemoteException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SecurityException) {
				throw (SecurityException) cause;
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Get an empty message.
	 * @param msgName message-name.
	 * @param uri uri for text/xml.
	 * @return a string containing an empty message.
	 */
	public String getEmptyMessage(String msgName, String uri) {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			String target = jndiName + "\f" + processName + "\f" + msgName + "\f" + uri;
			int n = admin.startTransfert("processEmptyMsg", 1, target);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((n = admin.available()) > 0) {
				byte[] buff = admin.read();
				baos.write(buff, 0, n);
			}
			admin.commitTransfert();
			return new String(baos.toByteArray());
		} catch (RemoteException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SecurityException) {
				throw (SecurityException) cause;
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;		
	}
	/**
	 * Download a message's related attachment.
	 * @param obj attachement reference.
	 * @return the attachement's temp file.
	 */
	public Object getProcessAttachment(Object[] obj) {
		if (obj[6] != null) {
			return (File)obj[6];	
		} else {
			String target = obj[1] + "\f" + obj[2] + "\f" + obj[3];
			return getProcessAttachment(target, (String)obj[5]);
		}
	}
	/**
	 * Download a message's related attachment.
	 * @param target the targeted resource.
	 * @param fileName the target's location.
	 * @return the attachement's temp file.
	 */
	public Object getProcessAttachment(String target,String fileName) {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			int n = admin.startTransfert("msgContent",
			1, target);
			OutputStream os = null;
			File file = null;
			if (fileName != null) {
				file = tmpFile(fileName);
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				os = new FileOutputStream(file);
			} else {
				os = new ByteArrayOutputStream();
			}
			try {
				while ((n = admin.available()) > 0) {
					byte[] buff = admin.read();
					os.write(buff, 0, n);
				}
				admin.commitTransfert();
				os.flush();
			} finally {
				os.close();
			}
			if (fileName != null) {
				return file;
			} else {
				return new String(((ByteArrayOutputStream)os).toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Return the stack of the process.
	 * @param jndiName the JNDI name.
	 * @param name the process-name.
	 * @param archive the archive name.
	 * @param sessId the session-id.
	 * @return the associated stack.
	 */
	public ArrayList<Integer> getProcessStack(String jndiName, String name, String archive, String sessId) {
		ArrayList<Integer> ids;
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			StringBuilder sb = new StringBuilder(jndiName);
			sb.append("\f").append(name).append("\f");
			sb.append(archive!=null? archive:"").append("\f").append(sessId);
			int n = admin.startTransfert("getStack",
			1, sb.toString());
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while ((n = admin.available()) > 0) {
				byte[] buff = admin.read();
				os.write(buff, 0, n);
			}
			admin.commitTransfert();
			String stack = new String(os.toByteArray());
			StringParser sp = new StringParser(stack, "\n");
			ids = new ArrayList<Integer>();
			String s;
			while (sp.hasMoreTokens()) {
				s = sp.nextToken().trim();
				if (s.length() == 0) continue;
				ids.add(new Integer(s));
			}
			return ids;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Process: Pause, Resume, Restart, Change step, Terminate.
	 * @param op the operation to perform.
	 * @param jndiName the parent context.
	 * @param sessId the session-id.
	 * @param param the operation parameter.
	 */
	public void processOperation(String op, String jndiName, String sessId, String param) throws IllegalArgumentException{
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			String target = jndiName + "\f" + sessId + "\f" + op + "\f" + param;
			admin.startTransfert("processOperation", 1, target);
			admin.commitTransfert();
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
	}
	/**
	 * Download a message's related attachment.
	 * @param obj attachement reference.
	 * @return the attachement's temp file.
	 */
	public Object getMailAttachment(Object[] obj) {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			String target = obj[1] + "\f" + obj[5];
			int n = admin.startTransfert("jmsFile", 1, target);
			File file = tmpFile(obj[5]);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				while ((n = admin.available()) > 0) {
					byte[] buff = admin.read();
					fos.write(buff, 0, n);
				}
				admin.commitTransfert();
				fos.flush();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Update given messages including messages attachment.
	 * @param metaData metaData to use.
	 * @param data data to use.
	 * @param dataPanel Panel to use.
	 * @throws Exception when a message or an attachment cannot be written.
	 */
	public void setProcessMessage(Object[] metaData, DomMappedRecord data, DataPanel dataPanel) throws Exception {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			byte[] buf = new byte[4096];
			int n;
			DomMappedRecord dmr = null;
			String target;
			if ((dmr  = (DomMappedRecord) data.getFirst("input")) != null) {
				dmr.setAttribute("message-name", data.getAttribute("input-name"));
				dmr.getMetaData().putProperty("generate-all", "true");
				String xml = (String) dmr.assemble();
				ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
				target = jndiName + "\f" + processName + "\f" + sessId + "\f" + "input";
				admin.startTransfert("processMsg", 2, target);
				while ((n = bis.read(buf, 0, buf.length)) > 0) {
					admin.write(buf, 0, n);
				}
				admin.commitTransfert(); 
			}
			if ((dmr = (DomMappedRecord) data.getFirst("output")) != null) {
				dmr.setAttribute("message-name", data.getAttribute("output-name"));
				dmr.getMetaData().putProperty("generate-all", "true");
				String xml = (String) dmr.assemble();
				ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
				target = jndiName + "\f" + processName + "\f" + sessId + "\f" + "output";
				admin.startTransfert("processMsg", 2, target);
				while ((n = bis.read(buf, 0, buf.length)) > 0) {
					admin.write(buf, 0, n);
				}
				admin.commitTransfert();
			}
			ArrayList list;
			Object[] obj;
			boolean found;
			if (dataPanel.inputAttachements != null) {// manage files
				list = dataPanel.inputAttachements.getTableModel().getDataList();
				for (int i = 0; i < list.size(); i++) {
					obj = (Object[])list.get(i);
					if (obj[6] != null) {
						try (FileInputStream is = new FileInputStream((File)obj[6])) {
							target = jndiName + "\f" + processName + "\f" + sessId + "\f" + obj[3] + "\f" + obj[5];
							admin.startTransfert("msgContent", 2, target);
							while ((n = is.read(buf, 0, buf.length)) > 0) {
								admin.write(buf, 0, n);
							}
						}
						admin.commitTransfert();
					}
				}
				dmr = (DomMappedRecord) ((DomMappedRecord)dataPanel.orig).getFirst("input-attachments");
				if (dmr != null) {					
					for (Iterator it = dmr.keySet().iterator(); it.hasNext();) {
						String attachment = (String)it.next();
						if ("#text".equals(attachment)) continue;
						found = false;
						for (int i = 0; i < list.size(); i++) {
							obj = (Object[])list.get(i);
							if (attachment.equals(obj[3])) {
								found = true;
								break;
							}			
						}
						if (!found) {
							target = jndiName + "\f" + processName + "\f" + sessId + "\f" + attachment;
							admin.startTransfert("removeMsg", 2, target);
							admin.commitTransfert();
						}
					}
				}
			}
			if (dataPanel.outputAttachements != null) {// manage files
				list = dataPanel.outputAttachements.getTableModel().getDataList();
				for (int i = 0; i < list.size(); i++) {
					obj = (Object[])list.get(i);
					if (obj[6] != null) {
						try (FileInputStream is = new FileInputStream((File)obj[6])) {
							target = jndiName + "\f" + processName + "\f" + sessId + "\f" + obj[3] + "\f" + obj[5];
							admin.startTransfert("msgContent", 2, target);
							while ((n = is.read(buf, 0, buf.length)) > 0) {
								admin.write(buf, 0, n);
							}
						}
						admin.commitTransfert();
					}
				}
				dmr = (DomMappedRecord) ((DomMappedRecord)dataPanel.orig).getFirst("output-attachments");
				if (dmr != null) {
					for (Iterator it = dmr.keySet().iterator(); it.hasNext();) {
						String attachment = (String)it.next();
						if ("#text".equals(attachment)) continue;
						found = false;
						for (int i = 0; i < list.size(); i++) {
							obj = (Object[])list.get(i);
							if (attachment.equals(obj[3])) {
								found = true;
								break;
							}
						}
						if (!found) {
							target = jndiName + "\f" + processName + "\f" + sessId + "\f" + attachment;
							admin.startTransfert("removeMsg", 2, target);
							admin.commitTransfert();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
	}
	/**
	 * Process message-operation (ex. pause, resume).
	 * @param op the operation to perform.
	 * @param way the implicit transfer-way.
	 * @param jndiName the parent context.
	 * @param sessId the session-id.
	 * @param param the optional parameter.
	 * @return eventual resulting message.
	 */
	public String process(String op, int way, String jndiName, String sessId,
	String param) {
		String ret = null;
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			ret = process(admin, op, way, jndiName, sessId, param);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}
	/**
	 * Process message-operation (ex. pause, resume).
	 * @param admin (factorize reference to <code>Admin</code> objet).
	 * @param op the operation to perform.
	 * @param way the implicit transfer-way.
	 * @param jndiName the parent context.
	 * @param sessId the session-id.
	 * @param param the optional parameter.
	 * @return eventual resulting message.
	 */
	public String process(Admin admin, String op, int way, String jndiName, String sessId,
	String param) {
		String ret = null;
		try {
			String target = jndiName + "\f" + sessId;
			int n = admin.startTransfert(op, way, target);
			if (n != 0 && way == 1) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				while ((n = admin.available()) > 0) {
					byte[] buff = admin.read();
					os.write(buff, 0, n);
				}
				ret = new String(os.toByteArray());
			} else if (way == 2 && param != null) {
				ByteArrayInputStream is = new ByteArrayInputStream(
				param.getBytes());
				byte[] buf = new byte[4096];
				while ((n = is.read(buf, 0, buf.length)) > 0) {
					admin.write(buf, 0, n);
				}
			}
			admin.commitTransfert();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Count log for one given process.
	 * @param processName the name of the process.
	 * @param archive the name of the archive for the given process.
	 * @param state the index of the state filter, 0 for all.
	 * @return log count.
	 */
	int countProcessLog(String processName, String archive, long beginTime, long endTime, int state) {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			String target = processName + "\f" + archive + "\f" + beginTime + "\f" + endTime + "\f" + state;
			int n = admin.startTransfert("countProcessLog", 1, target);
			admin.commitTransfert();
			return n;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return 0;
	}
	/**
	 * List the last 'count'-th process of this process location between start
	 * and end.
	 * @param processName the name of the process.
	 * @param archive the name of the archive for the given process.
	 * @param start start-index.
	 * @param count number of log to list.
	 * @param state the index of the state filter, 0 for all.
	 * @return all data for these processes in the given range.
	 */
	ArrayList<ArrayList<String>> listProcessLog(String processName, String archive, long beginTime, long endTime, int start, int count, int state) {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			String target = processName + "\f" + archive + "\f" + beginTime
			+ "\f" + endTime + "\f" + start + "\f" + count + "\f" + state;
			int n = admin.startTransfert("listProcessLog", 1,	target);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((n = admin.available()) > 0) {
				byte[] buff = admin.read();
				baos.write(buff, 0, n);
			}
			admin.commitTransfert();
			String x = new String(baos.toByteArray());
			StringParser sp = new StringParser(x, "\n");
			String s;
			ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
			while (sp.hasMoreTokens()) {
				s = sp.nextToken();
				if(superviser.client.verbose) {
					System.err.println("--> process ["+s.replace('\f',':')+"]");
				}
				if (s.length() == 0) {
					continue;
				}
				StringParser sp2 = new StringParser(s, "\f");
				ArrayList<String> row = new ArrayList<String>();
				while (sp2.hasMoreTokens()) {
					row.add(sp2.nextToken());
				}
				rows.add(row);
			}
			return rows;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Return log for one given process.
	 * @param processName the name of the process.
	 * @param archive the name of the archive for the given process.
	 * @param sessId the session-id.
	 * @return associated log.
	 */
	ArrayList<ArrayList<String>> getProcessLog(String processName, String archive, String sessId) {
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			String target = processName + "\f" + archive + "\f" + sessId;
			int n = admin.startTransfert("readProcessLog", 1, target);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((n = admin.available()) > 0) {
				byte[] buff = admin.read();
				baos.write(buff, 0, n);
			}
			admin.commitTransfert();
			String x = new String(baos.toByteArray());
			StringParser sp = new StringParser(x, "\u0001");
			String s;
			ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
			while (sp.hasMoreTokens()) {
				s = sp.nextToken();
				if(superviser.client.verbose) {
					System.err.println("--> process ["+s.replace('\f',':')+"]");
				}
				if (s.length() == 0) {
					continue;
				}
				StringParser sp2 = new StringParser(s, "\f");
				ArrayList<String> row = new ArrayList<String>();
				while (sp2.hasMoreTokens()) {
					row.add(sp2.nextToken());
				}
				rows.add(row);
			}
			return rows;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Get validated flux status for one process over the given period.
	 * @param beginTime starting time in ms.
	 * @param endTime ending time in ms.
	 * @param versionFilter the version filter of the process
	 * @return the server result, 0 on failure.
	 */
	int getProcessStateOk(long beginTime, long endTime, String versionFilter) {
		if(versionFilter==null) versionFilter="";
		Admin admin = null;
		try {
			admin = superviser.connectAdmin();
			String target = processName + "\f" + beginTime + "\f" + endTime +"\f"+versionFilter;
			int n = admin.startTransfert("getProcessState",	1, target);
			admin.commitTransfert();
			return n;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return 0;
	}
	/**
	 * Load a trace file from server.
	 * @param process the process we want to trace
	 * @param fileName name of the trace file
	 * @param version the version used for process generation
	 * @return the file-handle if success, else null
	 */
	public File[] getTraceFile(String process, String fileName, String version) {
		Admin admin = null;
		File[] ret = new File[2];
		try {
			admin = superviser.connectAdmin();
			int n = admin.startTransfert("getTraceFile",
			1, fileName);
			File file = tmpFile(fileName);
			file.deleteOnExit();
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				while ((n = admin.available()) > 0) {
					byte[] buff = admin.read();
					fos.write(buff, 0, n);
				}
				admin.commitTransfert();
				fos.flush();
			} finally {
				fos.close();
			}
			long time = admin.getLastModified("traceFile", fileName);
			file.setLastModified(time);
			ret[0] = file;
			// load process file
			String procName = process;
			int ver = 1;
			try {
				ver = Integer.parseInt(version);
			} catch(Exception e1) {
				ver = 1;
			}
			if (ver > 1) {
				int len = version.length();
				String str = process + "_";
				if (len == 1) {
					str = str + "00" + version;
				} else if (len == 2) {
					str = str + "0" + version;
				} else if (len == 3) {
					str = str + version;
				}
				procName = str;
			}
			n = admin.startTransfert("getProcessFile",
			1, procName);
			file = tmpFile("process-" + process + ".xml");
			file.deleteOnExit();
			fos = new FileOutputStream(file);
			try {
				while ((n = admin.available()) > 0) {
					byte[] buff = admin.read();
					fos.write(buff, 0, n);
				}
				admin.commitTransfert();
				fos.flush();
			} finally {
				fos.close();
			}
			time = admin.getLastModified("processFile", process);
			file.setLastModified(time);
			ret[1] = file;
			return ret;
		} catch (IllegalArgumentException iae) { // file-not-found on server
			String[] mess = new String[3];
			mess[0] = Superviser.getResourceString("fileNotFound.1");
			mess[1] = Superviser.getResourceString("fileNotFound.2");
			mess[2] = Superviser.getResourceString("fileNotFound.3");
			UIFactory.AlertBox(superviser.getCenterPanel(), "Attention", mess);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				admin.remove();
			} catch (Exception ignore) {
			}
		}
		return null;
	}
	/**
	 * Build a file-handle under the local tmp folder.
	 * @param name the relative file-name.
	 * @return the file-handle.
	 * @throws IOException if the name leads outside the tmp folder.
	 */
	private static File tmpFile(Object name) throws IOException {
		StringBuilder sb = new StringBuilder(System.getProperty("zenvizo.home", System.getProperty("user.home")));
		sb.append(File.separator).append("tmp");
		File base = new File(sb.toString()).getCanonicalFile();
		sb.append(File.separator).append(name);
		File file = new File(sb.toString());
		if (!file.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("invalid file name: " + name);
		}
		return file;
	}
	/**
	 * Implement parent abstract-method.
	 */
	public void rewind() {
	}
	/**
	 * Implement parent abstract-method.
	 */
	public void fastForward() {
	}
	/**
	 * Implement parent abstract-method.
	 */
	public void fastRewind() {
	}
	/**
	 * Implement parent abstract-method.
	 */
	public void gotoBegining() {
	}
	/**
	 * Implement parent abstract-method.
	 */
	public void gotoEnd() {
	}
	/**
	 * Implement parent abstract-method.
	 */
	public void forward() {
	}
	/**
	 * Implement parent abstract-method.
	 * @return the panel's naming.
	 */
	public String getPanelTitle() {
		return null;
	}
	/**
	 * Implement parent abstract-method.
	 * @return the associated handling model.
	 */
	public ArrayListTableModel createTableModel() {
		return null;
	}
	/**
	 * Implement parent abstract-method.
	 * @param obj related info.
	 * @return a new object.
	 */
	public Object createNewObject(Object obj) {
		return null;
	}
	/**
	 * Implement parent abstract-method.
	 * @param obj the targeted object.
	 * @return the associated warning-message.
	 */
	public String getWarningReplaceMessage(Object obj) {
		return null;
	}
	/**
	 * Implement parent abstract-method.
	 * @param obj the targeted object.
	 * @return the associated dialog.
	 */
	public AbstractEditDialog getEditDialog(Object obj) {
		return null;
	}
	/**
	 * Implement parent abstract-method.
	 * @param obj1 new object to compare.
	 * @param obj2 old object to compare.
	 * @return true if the two object have the same or more similarities.
	 */
	public boolean compare(Object obj1, Object obj2) {
		return false;
	}
	/**
	 * Implement parent abstract-method.
	 * @return the newly created object.
	 */
	public Object getNewObject() {
		return null;
	}
}
