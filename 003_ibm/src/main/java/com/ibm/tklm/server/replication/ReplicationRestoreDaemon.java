/*
 * Restores a backup sent by the replication master on this clone server and tells the master how
 * it went. The constructor picks up the shared ReplicationStatus, Config and ReplicationConfig
 * singletons. restoreNow reads the backup file name, identifier, password and replication type
 * from static ReplicationStatus fields. It refuses backups stamped more than an hour ahead of
 * local time, runs RestoreHandler and records the outcome in status, config and the data store. It
 * then calls sendRestoreResponse, which reuses the master's SSL transport if it is still open, or
 * else opens a new connection to send an encoded success or failure message. After a successful
 * restore that needs a restart, it restarts the server and sleeps forever.
 */
package com.ibm.tklm.server.replication;

import com.ibm.sklm.server.migrate.backup.RestoreHandler;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.ReplicationAuditCollector;
import com.ibm.tklm.server.replication.transport.CreateSocket;
import com.ibm.tklm.server.replication.transport.ReplicationSSLTransport;
import com.ibm.tklm.server.replication.transport.ReplicationTransportMessage;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.SSLSocket;

public class ReplicationRestoreDaemon {
	/**
	 * Static, so every instance shares it and the constructor re-fetches and re-initialises it;
	 * sendRestoreResponse reads the master listen port from it.
	 */
	private static ReplicationConfig rconfig = null;
	/**
	 * Shared by all instances; each audit event below is written twice, once through the general
	 * resource-management call and once through the replication-specific call.
	 */
	private static ReplicationAuditCollector auditObject = new ReplicationAuditCollector();
	/**
	 * Stays null if ReplicationStatus.getInstance throws in the constructor; restoreNow and
	 * sendRestoreResponse call it unguarded.
	 */
	ReplicationStatus rstat = null;
    /**
     * Used only to read and set backup.keycert.before.serving after a successful restore.
     */
    private Config config = null;
	private static KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Passed as the class name to every debug entry, exit and trace call.
	 */
	private static final String repRestoreDaemonClass = "com.ibm.tklm.server.replication.ReplicationRestoreDaemon";
	/**
	 * Supplies the text for the CTGKM message codes passed to the audit calls.
	 */
	private PropertyResource  resource = new PropertyResource("com.ibm.tklm.messages.");

	/* 
	 * This constructor will create an instance of ReplicationStatus and ReplicationConfig objects 
	 * and call ReplicationConfig.init method. 
	 */
	public ReplicationRestoreDaemon() {
		debug.entry(
				"replication", 
				repRestoreDaemonClass, 
				"ReplicationRestoreDaemon()");
		// The three lookups run in order, and any KLMException is only traced, so a failure leaves
		// the later fields unassigned (config null, rconfig at whatever static value it had).
		try {
			rstat = ReplicationStatus.getInstance();
			config = Config.getInstance();
			rconfig = ReplicationConfig.getInstance(); 
			// init runs only when a replication config instance was returned.
			if (rconfig != null)
				rconfig.init();
		} catch (KLMException e) {
			debug.trace(
					"replication", 
					repRestoreDaemonClass, 
					"ReplicationRestoreDaemon()", 
					"Error getting instance of ReplicationStatus or ReplicationConfig.", 
					e);
		}
		debug.exit(
				"replication", 
				repRestoreDaemonClass, 
				"ReplicationRestoreDaemon()");
	}
	
	/* 
	 *   This method will perform TKLM restore of the file specified in ReplicationStatus. 
	 *   A failure or success message is then composed and sent back to the master server.
	 *   If the restore requires it, the server is restarted after a successful restore. 
	*/
	public void restoreNow() {
		debug.entry(
				"replication", 
				repRestoreDaemonClass, 
				"restoreNow()");
		// Marks the restore as in progress before anything else; every return path below clears
		// this flag again, either directly or through sendRestoreResponse.
		rstat.setRestoringNowTrue();
		boolean skipRestore = false;
		boolean responded = false; 
		RestoreHandler rh = RestoreHandler.getInstance();
		// Never assigned, so null is the identifier passed to both rh.restore and rh.getResult.
		String restoreId = null;
		Date backuptimestamp = null;
		boolean restoreresult = false;
		boolean sendresult = false;
		// The trace takes the part of the name from "restore" onward, so the file name must be
		// non-null and contain "restore"; if it did not, indexOf would return -1 and substring
		// would throw.
		String filename = ReplicationStatus.getBackupFilename();
		debug.trace(
				"replication", 
				repRestoreDaemonClass, 
				"ReplicationRestoreDaemon()", 
				"Backup received and started restoring file " + 
				filename.substring(filename.indexOf("restore")));
		// The identifier must contain "restore_" and "_sklm_", because the clock check below cuts
		// the timestamp out from between them.
		String backupIdent = ReplicationStatus.getBackupIdent(); 
		String password = ReplicationStatus.getBackupPW();
		boolean isIncrementalReplication = ReplicationStatus.getIsIncrementalReplication();
		debug.trace(
				"replication", 
				repRestoreDaemonClass, 
				"ReplicationRestoreDaemon()", 
				"Backup type is: " + 
				(isIncrementalReplication ? "Incremental replication" : "Full replication"));
		
		debug.trace(
				"replication", 
				repRestoreDaemonClass, 
				"ReplicationRestoreDaemon()", 
				"Checking backup and current date.");
		// Don't allow restore to run, if the master backup date is more than 1 hr ahead of clone current date.
				String repBkUpStr = "restore_";
				// Takes the characters between "restore_" and "_sklm_"; for an identifier shaped
				// restore_<digits>_sklm_<rest>, only <digits> is kept and later compared as a
				// number with local time.
				String backupDate = 
					backupIdent.substring(
							backupIdent.indexOf(
									repBkUpStr) +
									repBkUpStr.length(), 
									backupIdent.indexOf("_sklm_"));
				// Stays 0 if the identifier part is not numeric; a zero backup date can never
				// exceed the current date, so a bad identifier skips the clock check instead of
				// failing it.
				long backupDateLong = 0l;
				try{
					backupDateLong = Long.parseLong(backupDate);
				}
				catch (NumberFormatException e){
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"ReplicationRestoreDaemon()", 
							"Number format exception when parsing backup date from backupIdent. String is: " +
							backupIdent, 
							e);
				}
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"ReplicationRestoreDaemon()", 
						"Backup date is: " + backupDateLong);

				// The yyyyMMddHHmmss pattern gives fixed-width digits with the most significant
				// field first, so comparing the parsed longs gives the same order as comparing the
				// times.
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat formatter= new SimpleDateFormat("yyyyMMddHHmmss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT:00"));
				String strCurrentDate = formatter.format(calendar.getTime());
				// The leeway bound is now plus one hour; with a current time of 12:30:00, a backup
				// stamped 13:00:00 is accepted and one stamped 13:31:00 is rejected.
				calendar.add(Calendar.HOUR, 1);
				String strLeewayCurrentDate = formatter.format(calendar.getTime());
				long currentDateLong = 0l;
				long currentLeewayDateLong = 0l;
				// If the first parse throws, the second is skipped and both bounds stay 0, so any
				// positive backup date would then be rejected as too far ahead.
				try{
					currentDateLong = Long.parseLong(strCurrentDate);
					currentLeewayDateLong = Long.parseLong(strLeewayCurrentDate);
				}
				catch (NumberFormatException e){
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"ReplicationRestoreDaemon()", 
							"Number format exception when parsing current date. String is: " +
							strCurrentDate, 
							e);
				}
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"ReplicationRestoreDaemon()", 
						"Current date is: " + currentDateLong);
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"ReplicationRestoreDaemon()", 
						"Current leeway date is: " + currentLeewayDateLong);

				// Only backups later than both bounds are refused; equal values are accepted.
				if (backupDateLong > currentLeewayDateLong && backupDateLong > currentDateLong){
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"ReplicationRestoreDaemon()", 
							"Backup date on master server is more than 1 hr ahead of the current date on clone server. Please sync the clocks of the servers. Failing restore.");
					auditObject.auditSuccess_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM0906I", null));
					auditObject.auditSuccess_Replication_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM0906I", null));
					// This rejection path clears the in-progress flag and records the attempt time
					// before the response is sent, because the failure message carries
					// getLastReplicationTime.
					rstat.setRestoringNowFalse();
					skipRestore = true;
					Date date = new Date();
					rstat.setLastReplicationTime(date.getTime());
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							"Sending failureMessage to Master : CTGKM3458E");
					// restoreresult is still false here, so a failure message with code CTGKM3458E
					// is sent once, without the retry loop used later, and the method returns.
					sendresult = sendRestoreResponse(
							restoreresult, 
							ReplicationStatus.getMasterAddress(),
							ReplicationStatus.getMasterSSLTransport(), 
							"CTGKM3458E");
					// Stops the clone listener on this path as well, the same as after a restore
					// exception or a failed result.
					rstat.setListenerRunning(false);
					debug.exit(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()");
					return;
				}
			if (!skipRestore) {
				try {
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"ReplicationRestoreDaemon()", 
							"Backup received Replication restore is starting.:" + 
							backupIdent);
					// The restore may still be running after this call returns; completion is
					// detected by the isRunning poll below.
					rh.restore(restoreId, filename, password,isIncrementalReplication);
					// Kept for the updateLastBackupDate call that follows a successful restore.
					backuptimestamp = rh.getBackupTimeStamp();
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"ReplicationRestoreDaemon()", 
							"backuptimestamp=" + 
							backuptimestamp);
				} catch (KLMException e) {
					// A restore exception is audited, reported to the master once with failure
					// code CTGKM3454E, and ends the method after the flags are cleared.
					auditObject.auditFailure_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2230I", null), e);
					auditObject.auditFailure_Replication_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2230I", null), e);
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							"KLMException when performing TKLM Replication Restore.", 
							e);
					rstat.setRestoringNowFalse();
					Date date = new Date();
					rstat.setLastReplicationTime(date.getTime());
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							"Sending failureMessage to Master : CTGKM3454E");
					sendresult = sendRestoreResponse(
							restoreresult, 
							ReplicationStatus.getMasterAddress(), 
							ReplicationStatus.getMasterSSLTransport(), 
							"CTGKM3454E");
					rstat.setListenerRunning(false);
					debug.exit(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()");
					return;
				}
				auditObject.auditSuccess_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2230I", null));
				auditObject.auditSuccess_Replication_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2230I", null));
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"ReplicationRestoreDaemon()", 
						"Restore completed :" + 
						backupIdent);
				// Polls once a second until the handler reports it is no longer running; an
				// interrupt is only traced and polling continues.
				while (rh.isRunning()) {
					try {
						Thread.sleep(1000L);
					} catch(InterruptedException e) {
						debug.trace(
								"replication", 
								repRestoreDaemonClass, 
								"ReplicationRestoreDaemon()", 
								"InterruptedException when sleeping waiting for restore to finish.", 
								e);
					}
				}
				// A result code of 0 counts as success; any other value makes the restore count as
				// failed.
				int result = rh.getResult(restoreId);
				restoreresult = ( result == 0 );
			} else {
				restoreresult = false;
			}
				
			// The last replication time is updated whether or not the restore succeeded; the last
			// successful time is updated only on success.
			Date date = new Date();
			rstat.setLastReplicationTime(date.getTime());
			if (restoreresult) {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"restoreNow()", 
						"Update the replication config file with the last successful replication date.");
				// The time is stored as a number and then read back in its string form, which is
				// what gets written under lastSuccessfulReplicationDate.
				rstat.setLastSuccessfulReplication(date.getTime());
				String lastSuccessDate = rstat.getLastSuccessfulReplication(); 
				// sync follows replace so the new date is saved; a KLMException here is only
				// traced and the restore still counts as successful.
				try {
					rconfig.replace(
							"lastSuccessfulReplicationDate", 
							lastSuccessDate);
					rconfig.sync();
				} catch (KLMException e) {
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							"KLMException updating the replication config file with the lastSuccessfulReplicationDate.", 
							e);
				}
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"restoreNow()", 
						"The replication config file updated with the last successful replication date.");
				
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"restoreNow()", 
						"RestoringNow now set to false.");
				// Cleared before the response is sent and before any restart, so the restart path,
				// which never returns, does not leave the flag set.
				rstat.setRestoringNowFalse();
				auditObject.auditSuccess_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2231I", null));
				auditObject.auditSuccess_Replication_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2231I", null));
				
                        /* now remove the backup file */
				debug.trace(
                                                "replication", 
                                                repRestoreDaemonClass, 
                                                "restoreNow()", 
                                                "Restore was successful. Deleting backup file: " + 
                                                filename);
                                // The backup file is deleted only after a successful restore;
                                // deletesuccess stays false when the file is already gone or
                                // delete fails.
                                File bkpfile = new File(filename);
                                boolean deletesuccess = false;
                                if (bkpfile.exists()) {
                                        deletesuccess = bkpfile.delete();
                                }
                                if (deletesuccess) {
					debug.trace(
                                                        "replication", 
                                                        repRestoreDaemonClass, 
							"restoreNow()", 
                                                        "Backup file was successfully removed.");
                                        // The stored password, identifier and file name are
                                        // cleared only when the file was actually removed;
                                        // otherwise they keep their values.
                                        ReplicationStatus.clearBackupPW();
                                        ReplicationStatus.setBackupIdent("");
                                        ReplicationStatus.setBackupFilename(""); 
                                } else {
                                        debug.trace(
                                                        "replication", 
                                                        repRestoreDaemonClass, 
                                                        "restoreNow()", 
                                                        "Backup file was not removed as restore failed.");
                                }
                try {
                    // On a clone the property is forced to "false" when it is missing, empty or
                    // "true" in any case; any other value is left as it is, and a KLMException is
                    // only traced.
                    String backupKeycertBeforeServing = (String) config.get("backup.keycert.before.serving");
                    if ((backupKeycertBeforeServing == null) || backupKeycertBeforeServing.equalsIgnoreCase("true") || backupKeycertBeforeServing.equalsIgnoreCase("")) {
                        config.add("backup.keycert.before.serving", "false"); //since on clone server.
                        debug.trace("replication", repRestoreDaemonClass, "restoreNow()", "Since this is Clone server..Putting backup.keycert.before.serving=false. ");
                    }
                }catch (KLMException e) {
                    debug.trace("replication", repRestoreDaemonClass, "restoreNow()", e.getMessage(), e);
                }
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"restoreNow()", 
						"Update KMT_BACKUP table data");
				try{
					// Records the timestamp that the restore handler took from the backup; a
					// failure is only traced and does not change the restore result.
					APIUtil.getDataStore().updateLastBackupDate(backuptimestamp);
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							"updated timestamp to " + backuptimestamp);
				}catch (KLMException e) {
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							e.getMessage());
				}

			} else {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"restoreNow()", 
						"restore file failed");
			}
			// The master is sent the outcome here only when the clone restores immediately; when
			// this is false, no response is sent by this method on the normal success or failure
			// paths.
			if (ReplicationStatus.getCloneRestoreImmediately()) { // The clone is set to restore immediately.
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"restoreNow()", 
						"Sending replication response to master " + 
						backupIdent);
				
				// Allows three send attempts, at counts 0, 1 and 2. After three failures the
				// fourth pass finds count 3 with sendresult false, audits the failure and breaks.
				// The worst case is about three times 63 seconds of sleeping, plus the send times.
				int responsecount = 0;
				while (!responded ) {
					// A null failure message is passed, so a failed restore is reported with only
					// the last replication time and no error code.
					if (sendresult || responsecount<=2) // try to send response thrice.
						sendresult = sendRestoreResponse(
								restoreresult, 
								ReplicationStatus.getMasterAddress(), 
								ReplicationStatus.getMasterSSLTransport(), 
								null);
					else {
						auditObject.auditFailure_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2232I", null));
						auditObject.auditFailure_Replication_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2232I", null));
						debug.trace(
								"replication", 
								repRestoreDaemonClass, 
								"restoreNow()", 
								"Error sending clone response to master.");
						break;
					}
	
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							"Sleep to allow master to completely receive the restore.");
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							"Send complete for replication response to master " + 
							backupIdent);
					try {
						// Waits 3 seconds after every attempt, successful or not, before checking
						// the result.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						debug.trace(
								"replication", 
								repRestoreDaemonClass, 
								"restoreNow()", 
								"InterruptedException when waiting for restore to be received.", 
								e);
						e.printStackTrace();
					}
					// Success stops the loop through responded; a failure adds a further 60-second
					// wait before the next attempt.
					if (sendresult) {
						auditObject.auditSuccess_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2232I", null));
						auditObject.auditSuccess_Replication_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2232I", null));
						debug.trace(
								"replication", 
								repRestoreDaemonClass, 
								"restoreNow()", 
								"Successfully sent clone response to master.");
						responded = true;
					} else {
						debug.trace(
								"replication", 
								repRestoreDaemonClass, 
								"restoreNow()", 
								"Error sending clone response to master. Trying again.");
						try{
							// Sleeping 1 minute in between tries.
							Thread.sleep(60000);
						}catch (InterruptedException e){
							debug.trace(
									"replication", 
									repRestoreDaemonClass, 
									"restoreNow()", 
									"Interrupted Exception when sleeping for a minute.", 
									e);
						}
					}
					responsecount++;
				}
			}
		
			// A failed restore is audited and clears both flags, then returns before the restart
			// check, so only a successful restore can lead to a restart.
			if (!restoreresult){
				// This is the case when there was some problem with restore.
				 auditObject.auditFailure_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2231I", null));
				 auditObject.auditFailure_Replication_ResourceMng(this, "execute","restoreNow(). ",resource.getFormattedString("CTGKM2231I", null));
				 rstat.setRestoringNowFalse();
				 rstat.setListenerRunning(false);
				 debug.exit(
						 "replication", 
						 repRestoreDaemonClass, 
						 "restoreNow()");
				 return;
			}
			// Stops the listener ahead of the restart; the same isRestartrequired call decides
			// whether the restart itself happens below.
			if (rh.isRestartrequired()){
				// Restart can only happen if the restore result was true.
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"restoreNow()", 
						"Stop clone listener since TKLM will be restarting.");
				rstat.setListenerRunning(false);
			}
			
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"restoreNow()", 
						"Send complete for replication response to master " + 
						backupIdent);
				// The restart is requested and audited as a success, or audited as a failure if it
				// throws; either way the thread then sleeps forever and restoreNow never returns
				// on this path.
				if (rh.isRestartrequired()) {
					try{
						debug.trace(
								"replication", 
								repRestoreDaemonClass, 
								"restoreNow()", 
								"Server restarting for restore of file: " + 
								filename);
						debug.trace(
								"replication", 
								repRestoreDaemonClass, 
								"ReplicationRestoreDaemon()", 
								"Manadetory restart after successful full replication.");
						
						debug.trace(
								"replication", 
								repRestoreDaemonClass, 
								"restoreNow()", 
								"Restarting Websphere server after successful restore.");
						debug.exit(
								"replication", 
								repRestoreDaemonClass, 
								"restoreNow()");
						RestartWebSphereServer.restart();
						auditObject.auditSuccess_ResourceMng(repRestoreDaemonClass, "retrieve","RestartWebSphereServer. ",resource.getFormattedString("CTGKM2235I", null));
						auditObject.auditSuccess_Replication_ResourceMng(repRestoreDaemonClass, "retrieve","RestartWebSphereServer. ",resource.getFormattedString("CTGKM2235I", null));					
					}catch (KLMException e){
						auditObject.auditFailure_ResourceMng(repRestoreDaemonClass, "execute","RestartWebSphereServer. ",resource.getFormattedString("CTGKM2235I", null), e);
						auditObject.auditFailure_Replication_ResourceMng(repRestoreDaemonClass, "execute","RestartWebSphereServer. ",resource.getFormattedString("CTGKM2235I", null), e);
						debug.trace(
								"klmcli", 
								repRestoreDaemonClass, 
								"restoreNow()", 
								"Error restrating server. " + 
								e.getMessage());
					}
					// Wait forever while the server restarts.
					while (true) {
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							debug.trace(
									"replication", 
									repRestoreDaemonClass, 
									"restoreNow()", 
									"Interrupted exception for sleep.", 
									e);
						}
					}
				} else {
					// With no restart needed, both flags are cleared and the method returns
					// normally.
					rstat.setRestoringNowFalse();
					rstat.setListenerRunning(false);
					debug.trace(
							"replication", 
							repRestoreDaemonClass, 
							"restoreNow()", 
							"Server not restarting for restore of file: " + 
							filename);
				}
	}

	/*
	 * This method creates the socket to send the clone response to the master server.
	 * This method composes and sends a success or failure message to replication master.
	 */
	private boolean sendRestoreResponse(boolean restoreresult,
			String masterAddress,
			ReplicationSSLTransport replicationssltransport,
			String failureMessage) {
		debug.entry(
				"replication", 
				repRestoreDaemonClass, 
				"sendRestoreResponse()");
		debug.trace(
				"replication", 
				repRestoreDaemonClass, 
				"sendRestoreResponse()", 
				"Check that socket is still valid.");
		// The master's stored transport is reused only when it is non-null and not closed;
		// otherwise a new connection is opened below, and that transport lives only in this call.
		boolean isSocketValid = false;
		if (replicationssltransport != null) {
			debug.trace(
					"replication", 
					repRestoreDaemonClass, 
					"sendRestoreResponse()", 
					"replicationssltransport is not null.");
			isSocketValid = !replicationssltransport.isClosed();
		} else
			debug.trace(
					"replication", 
					repRestoreDaemonClass, 
					"sendRestoreResponse()", 
					"replicationssltransport is null.");
		
		debug.trace(
				"replication", 
				repRestoreDaemonClass, 
				"sendRestoreResponse()", 
				"isSocketValid is: " + isSocketValid);
		debug.trace(
				"replication", 
				repRestoreDaemonClass, 
				"sendRestoreResponse()", 
				"getCloneRestoreImmediately is: " + 
				ReplicationStatus.getCloneRestoreImmediately());
		
		if (!isSocketValid) {
			// get replicationssltransport & sock
			debug.trace(
					"replication", 
					repRestoreDaemonClass, 
					"sendRestoreResponse()", 
					"Socket is not valid or clone was set to not restore immediately. Establishing a new connection to master replication server.");

			// read the master port number from the replication config file
            debug.trace(
            		"replication", 
            		repRestoreDaemonClass, 
            		"sendRestoreResponse()", 
            		"Read replication master port from replication config file.");
            
            int port = 0;
            try {
            	// The port must be a non-empty string of digits within 0 to 65535. "12a" fails the
            	// pattern, "70000" passes it but fails the range check, and digit strings too long
            	// for an int throw NumberFormatException; each case returns false.
            	String replicationMasterPort = (String) rconfig.get("replication.MasterListenPort");
        		if (replicationMasterPort == null || replicationMasterPort.equalsIgnoreCase("")){
        			debug.trace(
        					"replication", 
        					repRestoreDaemonClass, 
        					"sendRestoreResponse()", 
        					"Error! The value for the replication.MasterListenPort in the replication config file is not valid.");
        			return false;
        		}
        		else if (!replicationMasterPort.matches("[0-9]*")  || replicationMasterPort == null || replicationMasterPort.equalsIgnoreCase("")){
            			debug.trace(
            					"replication", 
            					repRestoreDaemonClass, 
            					"sendRestoreResponse()", 
            					"Error! The value for the replication.MasterListenPort from Replication config file is not valid!");
            			return false;
            		}
            		port = Integer.valueOf(replicationMasterPort);
            		if (port < 0 || port > 65535){
            			debug.trace(
            					"replication", 
            					repRestoreDaemonClass, 
            					"sendRestoreResponse()", 
            					"Error! The value for the replication.MasterListenPort from Replication config file is not valid! A valid value should be a digit number between 0 and 65535.");
            			return false;
            		}
            } catch (NumberFormatException e) {
            	debug.trace(
            			"replication", 
            			repRestoreDaemonClass, 
            			"sendRestoreResponse()", 
            			"NumberFormatException when reading replication.MasterListenPort from Replication config file.", 
            			e);
            	return false;
            } catch (KLMException e) {
            	debug.trace(
            			"replication", 
            			repRestoreDaemonClass, 
            			"sendRestoreResponse()", 
            			"KLMException when reading replication.MasterListenPort from Replication config file.", 
            			e);
            	return false;
            }
			// read the keystore and create a socket
			debug.trace(
					"replication", 
					repRestoreDaemonClass, 
					"sendRestoreResponse()", 
					"Read the keystore and create a server socket.");
			// A null socket from openSocket is treated as a failed connection, as is an unknown
			// master host name from InetAddress.getByName.
			CreateSocket cs = new CreateSocket();
			SSLSocket ssl_sock = null;
			try {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()", 
						"Open socket to replication master server: " + 
								masterAddress + " on port: " + port);
				ssl_sock = cs.openSocket(port,
						InetAddress.getByName(masterAddress));
			} catch (UnknownHostException e) {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()", 
						"Unknown host exception: Host: " + 
								masterAddress + " Port: " + port + ".", 
								e);
				// Each failure return in this method clears the in-progress flag first and returns
				// false, which lets restoreNow's loop retry.
				rstat.setRestoringNowFalse();
				return false;
			}
			
			if (ssl_sock == null) {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()", 
						"Unable to open socket to master: Host: " + 
								masterAddress + " Port: " + port + ".");
				rstat.setRestoringNowFalse();
				return false;
			}
			
			debug.trace(
					"replication", 
					repRestoreDaemonClass, 
					"sendRestoreResponse()", 
					"Create a new replication transport.");
			// The new transport must be initialised with both configs and then opened before send;
			// a KLMException from either step is audited as a connection failure and returns
			// false.
			replicationssltransport = new ReplicationSSLTransport(ssl_sock);

			try {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()", 
						"Open transport connection to replication master server.");
				replicationssltransport.init(rconfig, Config.getInstance());
				replicationssltransport.open();
			} catch (KLMException e) {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()", 
						"Exception opening socket to replication master server.", 
						e);
				rstat.setRestoringNowFalse();
				auditObject.auditFailure_ResourceMng(this, "execute","sendRestoreResponse() ",resource.getFormattedString("CTGKM2233I", null), e);
				auditObject.auditFailure_Replication_ResourceMng(this, "execute","sendRestoreResponse() ",resource.getFormattedString("CTGKM2233I", null), e);
				return false;
			}
			auditObject.auditSuccess_ResourceMng(this, "execute","sendRestoreResponse() ",resource.getFormattedString("CTGKM2233I", null));
			auditObject.auditSuccess_Replication_ResourceMng(this, "execute","sendRestoreResponse() ",resource.getFormattedString("CTGKM2233I", null));
		}
		
		debug.trace(
				"replication", 
				repRestoreDaemonClass, 
				"sendRestoreResponse()", 
				"Create a clone response replication protocol encoded message.");
		// A success message carries the last successful replication time set by restoreNow. A
		// failure message carries the last replication time and the given failure code, which is
		// null for ordinary retries.
		ReplicationProtocol rp = new ReplicationProtocol();
		ReplicationTransportMessage tm = null;
		try {
			if (restoreresult) {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()", 
						"Encoding successful restore message.");
				tm = new ReplicationTransportMessage(
						rp.encodeSuccessfulRestoreMessage(
								rstat.getLastSuccessfulReplicationTime().longValue()));
			} else {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()", 
						"Encoding unsuccessful restore message with failure messages : " + 
						failureMessage );
				tm = new ReplicationTransportMessage(
						rp.encodeUnsuccessfulRestoreMessage(
								rstat.getLastReplicationTime(), 
								failureMessage));
			}
		} catch (KLMException e) {
			debug.trace(
					"replication", 
					repRestoreDaemonClass, 
					"sendRestoreResponse()", 
					"Exception creating a transport message to send to master.", 
					e);
			rstat.setRestoringNowFalse();
			return false;
		}
		try {
			debug.trace(
					"replication", 
					repRestoreDaemonClass, 
					"sendRestoreResponse()", 
					"Send restore response to replication master server.");
			// An IOException whose message contains "reset", "timeout" or "Broken" is only traced,
			// and the method falls through to report success. Any other IOException is audited and
			// returns false.
			replicationssltransport.send(tm);
		} catch (IOException e) { 
			// Sending the response to the master failed
			if(e.getMessage().indexOf("reset") != -1) {
				// ignore the exception since connection to master server was reset by the master
				debug.trace(
						"transport", 
						repRestoreDaemonClass, 
						"sendRestoreResponse", 
						"Connection reset as it was closed by replication master TKLM server.");
			} else if(e.getMessage().indexOf("timeout") != -1) {
				//ignore the exception although the connection timed out
				debug.trace(
						"transport", 
						repRestoreDaemonClass, 
						"sendRestoreResponse", 
						"Existing connection with replication master TKLM server timed out.");
			} else if (e.getMessage().indexOf("Broken") != -1){
				//Broken pipe should be ignored since the connection to the master server was closed by the server.
				debug.trace(
						"transport", 
						repRestoreDaemonClass, 
						"sendRestoreResponse", 
						"Connection broken pipe as it was closed by replication master TKLM server.");
			} else {
				debug.trace(
						"replication", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()", 
						"IOException when sending transport message to master.", 
						e);
				rstat.setRestoringNowFalse();
				auditObject.auditFailure_ResourceMng(this, "execute","sendRestoreResponse() ",resource.getFormattedString("CTGKM2232I", null), e);
				auditObject.auditFailure_Replication_ResourceMng(this, "execute","sendRestoreResponse() ",resource.getFormattedString("CTGKM2232I", null), e);
				debug.exit(
						"transport", 
						repRestoreDaemonClass, 
						"sendRestoreResponse()");
				return false;
			}
		}
		// Reached after a send that did not throw or whose exception was one of those traced
		// above; clears the in-progress flag, audits delivery and returns true.
		rstat.setRestoringNowFalse();
		auditObject.auditSuccess_ResourceMng(this, "execute","sendRestoreResponse() ",resource.getFormattedString("CTGKM2232I", null));
		auditObject.auditSuccess_Replication_ResourceMng(this, "execute","sendRestoreResponse() ",resource.getFormattedString("CTGKM2232I", null));
		debug.exit(
				"replication", 
				repRestoreDaemonClass, 
				"sendRestoreResponse()");
		return true;
	}
}
