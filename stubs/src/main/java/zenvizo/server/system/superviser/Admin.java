/* Stand-in for the maker's zenvizo.server.system.superviser.Admin: the members Superviser calls, nothing more. */
package zenvizo.server.system.superviser;

import java.rmi.RemoteException;

/**
 * Remote administration facade of a server. Each instance comes from AdminHomeAcpStub.create()
 * and is released with remove(). Every call may throw RemoteException; a refused permission is a
 * RemoteException caused by a SecurityException. Large texts travel as String[] chunks, joined
 * back with StringUtility.ToString.
 */
public interface Admin {

  void setDebug(boolean debug) throws RemoteException;

  /** Releases this instance and any transfer it holds. */
  void remove() throws RemoteException;

  /** Returns normally when the user has the admin rights; throws otherwise. */
  void checkAdminPermission() throws RemoteException;

  void checkSuperviserPermission() throws RemoteException;

  void checkBusinessPermission() throws RemoteException;

  /**
   * Starts a transfer of the given kind: mode 1 reads from the server, mode 2 writes to it. In
   * mode 1 it returns the size of the prepared data (or the result itself for some kinds).
   * IllegalAccessException means a missing file or a refused target.
   */
  int startTransfert(String kind, int mode, String target) throws RemoteException, IllegalAccessException;

  /** Length of the chunk the next read() returns; 0 at the end. */
  int available() throws RemoteException;

  byte[] read() throws RemoteException;

  void write(byte[] buf, int off, int len) throws RemoteException;

  /** Ends the current transfer; upload kinds take effect here. */
  void commitTransfert() throws RemoteException;

  /** cmd "start" or "stop" on a resource of the given kind (gw, jms, ejb, timer, ejbjar, application). */
  void execute(String cmd, String kind, String name) throws RemoteException;

  String[] getExecutionData(String jndiName, long time, long seq) throws RemoteException;

  void setExecutionData(String jndiName, long time, long seq, String[] xml) throws RemoteException;

  String[] getTextAttachmentData(long time, long seq, int index) throws RemoteException;

  String[] getMessageProperties(String destination, String entryName) throws RemoteException;

  void setFileContent(String destination, String fileName, String[] content) throws RemoteException;

  int getActivityCount(boolean isProcess, String name, long begin, long end, String filter,
      int statusFilter, String dataFilter, String archive, boolean alertFilter, int contextFilter)
      throws RemoteException;

  String[] listActivity(boolean isProcess, String name, long begin, long end, String filter,
      int statusFilter, int count, int start, String dataFilter, String archive, boolean withAlert,
      boolean alertFilter, int contextFilter) throws RemoteException;

  String[] getActivity(long t0, long s0, long t1, long s1) throws RemoteException;

  int getMessageCount(String destination) throws RemoteException;

  String getDestinationInfo(String destination) throws RemoteException;

  String[] listDestinationContent(String destination, int count, int start) throws RemoteException;

  void deleteEntry(String destination, String entryId) throws RemoteException;

  int getRecoveryCount(String jndiName, long begin, long end, String methodFilter) throws RemoteException;

  String[] listRecovery(String jndiName, long begin, long end, String methodFilter, int count,
      int start) throws RemoteException;

  void deleteRecovery(long time, long seq) throws RemoteException;

  void recover(long time, long seq) throws RemoteException;

  void deleteProcess(String processName, String sessId, String lastMsg) throws RemoteException;

  String[] getProcessAsString(String applicationName) throws RemoteException;

  long getLastModified(String kind, String name) throws RemoteException;

  void startPurgeHistory(String target) throws RemoteException;

  /** One purge step; "true" while there is more to do. */
  String purgeHistory() throws RemoteException;

  String getCurrentPurgeHistory() throws RemoteException;

  String getCurrentPurgeStatus() throws RemoteException;

  /** The number of purged records. */
  String endPurgeHistory() throws RemoteException;
}
