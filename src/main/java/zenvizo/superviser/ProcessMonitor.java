package zenvizo.superviser;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import zenvizo.adt.procdes.MonitorProcessDesigner;
import zenvizo.process.bpel.Activity;
import zenvizo.process.bpel.Operation;
import zenvizo.record.DelegateRec;
import zenvizo.record.cci.DomMappedRecord;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.StringUtility;

public class ProcessMonitor extends MonitorProcessDesigner {
  ProcessListPanel admin;
  ArrayList replayedSeq = new ArrayList();
  boolean operationEnable;
  boolean valid;
  String archive;

  ProcessMonitor(zenvizo.process.bpel.Process process) {
    super(process);
  }

  ProcessMonitor(zenvizo.process.bpel.Process process, ProcessListPanel plp, String sessId) {
    super(process);
    admin = plp;
    admin.sessId = sessId;
    operationEnable = true;
  }

  void setSessionId(String id) {
    admin.sessId = id;
  }

  void setArchive(String archiveName) {
    archive = archiveName;
  }

  void setPMValid(boolean valid) {
    this.valid = valid;
  }

  boolean isPMValid() {
    return valid;
  }

  public boolean needSaving() {
    return false;
  }

  void setOperationEnable(boolean enable) {
    operationEnable = enable;
  }

  public void getOperation(Operation op) {
    if (!isEnableReplay() && operationEnable) {
      String xml = null;
      try {
        StringBuilder sb = new StringBuilder(admin.jndiName); sb.append('\f').append(admin.processName); 
        sb.append('\f').append(archive==null ? "" : archive); 
        sb.append('\f').append(admin.sessId);
        if (op.getTypedInput() != null) {
          sb.append('\f').append(op.getTypedInput());
        } else {
          sb.append('\f').append(op.getInput() != null ? op.getInput() : "");
        }
        sb.append('\f');
        if (op.getInputAttachment() != null) {
          for (int i = 0; i < op.getInputAttachment().length; i++) {
            if (i > 0) {
              sb.append('\u0001');
            }
            sb.append(op.getInputAttachment()[i].getMessageName());
          }
        }
        if (op.getTypedOutput() != null) {
          sb.append('\f').append(op.getTypedOutput());
        } else {
          sb.append('\f').append(op.getOutput() != null ? op.getOutput() : "");
        }
        sb.append('\f');
        if (op.getOutputAttachment() != null) {
          for (int i = 0; i < op.getOutputAttachment().length; i++) {
            if (i > 0) {
              sb.append('\u0001');
            }
            sb.append(op.getOutputAttachment()[i].getMessageName());
          }
        }
        xml = admin.readMessages(sb.toString());
        DomMappedRecord dataRecord = DelegateRec.createMappedRecord();
        dataRecord.createMetaData();
        dataRecord.getMetaData().putProperty("generate-all", "true");
        dataRecord.parse(xml);
        Object[] data = new Object[4];
        data[0] = "PROC";
        if (op.getInput() != null) {
          data[1] = op.getInput();
        }
        if (op.getOutput() != null) {
          data[2] = op.getOutput();
        }
        data[3] = dataRecord;
        String txt = Superviser.getResourceString("activityMessageTitle");
        Window parent = UIFactory.getParentWindow(this);
        DataDialog dlog;
        boolean isArchive = (archive != null && archive.length() > 0);
        if(isArchive) {
          if (parent instanceof Dialog) {
            dlog = new ArchiveDataDialog(admin, (Dialog) parent, data, txt);
          } else {
            dlog = new ArchiveDataDialog(admin, (Frame) parent, data, txt);
          }
          dlog.doInit();
        } else {
          if (parent instanceof Dialog) {
            dlog = new DataDialog(admin, (Dialog) parent, data, txt);
          } else {
            dlog = new DataDialog(admin, (Frame) parent, data, txt);
          }
          dlog.doInit();
        }
        dlog.setVisible(true);
      } catch (SecurityException e) {
        String[] m = new String[2];
        m[0] = Superviser.getResourceString("processNotAllowed-1");
        m[0] = m[0].replace("%u", admin.superviser.client.user);
        m[1] = Superviser.getResourceString("processNotAllowed-2");
        UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
      } catch (Exception e) {
        System.err.println("PM: XML=[" + xml + "]");
        if (xml != null && xml.length() > 0) {
          StringUtility.SimpleThrowable(e).printStackTrace();
        }
        String[] m = {e.toString()};
        UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
      }
    }
  }

  public void isStartSelected() {
      // display process environment to admin
    if (!isEnableReplay() && operationEnable) {
      String xml = null;
      try {
        StringBuilder sb = new StringBuilder(admin.jndiName); sb.append('\f').append(admin.processName); 
        sb.append('\f').append('\f').append(admin.sessId);
        sb.append("\fEnvironment\f\f\f\f\f");
        xml = admin.readMessages(sb.toString());
        Object[] data = new Object[5];
        data[0] = "PMSG";
        data[1] = admin.processName;
        data[2] = admin.sessId;
        data[3] = "environment";
        data[4] = xml;
        String txt = Superviser.getResourceString("activityMessageTitle");
        Window parent = UIFactory.getParentWindow(this);
        DataDialog dlog;
        if (parent instanceof Dialog) {
          dlog = new DataDialog(admin, (Dialog) parent, data, txt);
        } else {
          dlog = new DataDialog(admin, (Frame) parent, data, txt);
        }
        dlog.doInit();
        dlog.setVisible(true);
      } catch (SecurityException e) {
        String[] m = new String[2];
        m[0] = Superviser.getResourceString("processNotAllowed-1");
        m[0] = m[0].replace("%u", admin.superviser.client.user);
        m[1] = Superviser.getResourceString("processNotAllowed-2");
        UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
      } catch (Exception e) {
        System.err.println("PM: XML=[" + xml + "]");
        if (xml != null && xml.length() > 0) {
          StringUtility.SimpleThrowable(e).printStackTrace();
        }
        String[] m = {e.toString()};
        UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public void replaySequences(ArrayList activities) {
    System.err.println("Replay seq : ");
    replayedSeq = new ArrayList();
    for (int i = 0; i < activities.size(); i++) {
      Activity act = (Activity) activities.get(i);
      if (act.getSequenceNumber() >= 0) {
        System.err.println("\t--> activity " + act.getSequenceNumber() + " = " + act.getClass().getName());
        replayedSeq.add(act);
      }
    }
  }

  ArrayList getSequenceToBeReplay() {
    return replayedSeq;
  }
}
