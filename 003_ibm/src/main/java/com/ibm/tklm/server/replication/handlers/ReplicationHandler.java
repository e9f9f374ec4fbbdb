/*
 * Serves as the single entry point for replication commands: starting and stopping replication,
 * reporting status, and running an immediate replication to one clone or to all of them. Each
 * command except the plain status getter writes two success audit records and then delegates to
 * the shared ReplicationBackupDaemon, passing back its integer code or result list. The status
 * command instead gathers flags from ReplicationStatus and ReplicationConfigValidator and
 * timestamps from the replication config into a positional list. The synchronized commands run one
 * at a time on the single instance.
 */
package com.ibm.tklm.server.replication.handlers;

import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.spi.impl.ReplicationAuditCollector;
import com.ibm.tklm.server.replication.ReplicationBackupDaemon;
import com.ibm.tklm.server.replication.ReplicationStatus;
import com.ibm.tklm.server.replication.scheduler.ReplicationBackupTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReplicationHandler {

	/**
	 * Shared across calls and reassigned by each status request; if ReplicationConfig.getInstance
	 * throws, it keeps whatever an earlier call stored.
	 */
	private static ReplicationConfig rconfig = null;
	private static KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Passed as the class name to every entry and exit trace in this class.
	 */
	private static String className = "com.ibm.tklm.server.replication.handlers.ReplicationHandler";
	/**
	 * Static, so every call writes its audit records through the same collector.
	 */
	private static ReplicationAuditCollector auditObject = new ReplicationAuditCollector();
	/**
	 * Resolves the message keys, such as CTGKM2239I, whose text is stored in the audit records.
	 */
	private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	private static ReplicationHandler theInstance = null;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static ReplicationHandler getInstance() {
		if (theInstance == null) {
			theInstance = new ReplicationHandler();
		}
		return theInstance;
	}

	/**
	 * Audits under both the config-management and the replication config-management categories
	 * before starting, then returns the daemon's start code unchanged.
	 */
	public synchronized int startReplication() throws KLMException {

		debug.entry("replication", className, "startReplication");

		// Add audit records.
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "startReplication(). ", 
			    resource.getFormattedString("CTGKM2239I", null));
		// Add audit records.
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve", "startReplication(). ", 
			    resource.getFormattedString("CTGKM2239I", null));

		ReplicationBackupDaemon rbd = ReplicationBackupDaemon.getInstance();

		int result = rbd.replicationStart();
		
		debug.exit("replication", className, "startReplication");
		return result;
	}

	/**
	 * Mirrors startReplication with its own message key, returning the daemon's stop code
	 * unchanged.
	 */
	public synchronized int stopReplication() throws KLMException {

		debug.entry("replication", className, "stopReplication");

		// Add audit records.
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "stopReplication(). ", 
			    resource.getFormattedString("CTGKM2240I", null));
		// Add audit records.
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve", "stopReplication(). ", 
			    resource.getFormattedString("CTGKM2240I", null));

		ReplicationBackupDaemon rbd = ReplicationBackupDaemon.getInstance();

		int result = rbd.replicationStop();

		debug.exit("replication", className, "stopReplication");
		return result;
	}

	/**
	 * Returns a nine-entry list whose positions callers depend on, with null entries kept. Config
	 * read and parse failures are traced rather than thrown, so the entries after a failure fall
	 * back to their defaults.
	 */
	public synchronized ArrayList statusReplication() throws KLMException {

		debug.entry("replication", className, "statusReplication");
		// Add audit records.
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "statusReplication(). ", 
			    resource.getFormattedString("CTGKM2241I", null));
		// Add audit records.
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve", "statusReplication(). ", 
			    resource.getFormattedString("CTGKM2241I", null));

		try {
			// Re-initialises the config so that the values read below reflect the current file and
			// not an earlier load.
			rconfig = ReplicationConfig.getInstance();
			if (rconfig != null) {
				// Init the config object before processing.
				rconfig.init();
			}
		} catch (KLMException e) {
			debug.trace("replication", getClass().getName(), "statusReplication()", "Error getting instance of ReplicationStatus or ReplicationConfig.", e);
		}

		ReplicationStatus rs = ReplicationStatus.getInstance();

		// 1st - determine if replication is running.
		Boolean repRunning = rs.isReplicationRunning();

		// 2nd - determine if replication listener is running.
		Boolean repListenerRunning = rs.getListenerRunning();

		// 3rd - determine if I am the master.
		Boolean repRoleIsMaster = ReplicationConfigValidator.isMaster();

		// These defaults, false and null, are what the list carries for any value that is absent
		// or that a failure stops from being read.
		Boolean isIncrementalReplicationActive = false;
		// 4th - lastSuccesfulBackupTime.
		String lastReplication = null;

		String masterFailureReason = null;

		String lastReplicationCycle = null;
		String lastIncrementalReplicationCycle = null;

		// 5th - Read the replication.Incremental.Enable from the config file and convert into Boolean.
		try {
			debug.trace("replication", getClass().getName(), "statusReplication()", "Reading the replication.Incremental.Enable from the config file.");
			String incrementalReplicationStr = null;
			incrementalReplicationStr = (String) rconfig.get("replication.Incremental.Enable");
			// Calling equalsIgnoreCase on the constant means a missing key (null) gives false
			// instead of throwing.
			isIncrementalReplicationActive = "true".equalsIgnoreCase(incrementalReplicationStr);

			// Read the last successful and the last replication dates and convert them to UTC.
			String temp = null;
			temp = (String) rconfig.get("lastSuccessfulReplicationDate");
			debug.trace("replication", getClass().getName(), "statusReplication()", "temp : " + temp + " millisecs.");
			if (temp != null && (!temp.isEmpty())) {
				// The stored text is parsed in the JVM's default time zone before the UTC
				// conversion. A parse failure jumps straight to the ParseException handler. For
				// example, a bad lastSuccessfulReplicationDate leaves the last cycle, the last
				// incremental time and the failure reason null, while the incremental flag has
				// already been set.
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(temp);
				debug.trace("replication", getClass().getName(), "statusReplication()", "Parsed date d: " + d + " millisecs.");
				lastReplication = TKLMUtil.formatDateToUTC(d).toString();
				debug.trace("replication", getClass().getName(), "statusReplication()", "lastReplication : " + lastReplication + " millisecs.");
			}

			temp = (String) rconfig.get("lastReplicationDate");
			debug.trace("replication", getClass().getName(), "statusReplication()", "temp : " + temp + " millisecs.");
			if (temp != null && (!temp.isEmpty())) {
				Date lastRepCycleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(temp);
				debug.trace("replication", getClass().getName(), "statusReplication()", "Parsed date d: " + lastRepCycleDate + " millisecs.");
				lastReplicationCycle = TKLMUtil.formatDateToUTC(lastRepCycleDate).toString();
				debug.trace("replication", getClass().getName(), "statusReplication()", "lastReplication : " + lastReplicationCycle + " millisecs.");
			}


			// Read the time of the last incremental backup.
			temp = (String) rconfig.get("replication.var.lastIncrementalBackupTime");
			debug.trace("replication", getClass().getName(), "statusReplication()", "temp : " + temp + " millisecs.");
			if (temp != null && (!temp.isEmpty())) {
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(temp);
				debug.trace("replication", getClass().getName(), "statusReplication()", "Parsed date d: " + d + " millisecs.");
				lastIncrementalReplicationCycle = TKLMUtil.formatDateToUTC(d).toString();
				debug.trace("replication", getClass().getName(), "statusReplication()", "lastIncrementalBackupTime : " + lastIncrementalReplicationCycle + " millisecs.");
			}

			// Read last, so a failure in any of the date reads above leaves this null.
			masterFailureReason = (String) rconfig.get("master.failure.reason");
			debug.trace("replication", getClass().getName(), "statusReplication()", "masterFailureReason: " + masterFailureReason);
		} catch (KLMException e) {
			debug.trace("replication", getClass().getName(), "statusReplication()", "KLMException updating the replication config file with the lastSuccessfulReplicationDate.", e);
		} catch (ParseException e) {
			debug.trace("replication", getClass().getName(), "statusReplication()", "KLMException updating the replication config file with the lastSuccessfulReplicationDate.", e);
		}

		long nextRep = 0;
		nextRep = rs.getTimeOfNextFullReplicationEvent();
		// Logs the general next-scheduled time, while the value used below is the next
		// full-replication time.
		debug.trace("replication", getClass().getName(), "statusReplication()", "Scheduled time in millisecs is: " + rs.getTimeOfNextScheduledEvent() + " millisecs.");
		String nextReplication = null;
		// Three cases apply. SCHEDULED_TIME_REACHED (-1), which ReplicationBackupTimer sets while
		// a full run is underway, becomes the marker string scheduledtimereached. A value of 0
		// leaves the entry null. Any other millisecond value is formatted as UTC.
		if (nextRep != ReplicationBackupTimer.SCHEDULED_TIME_REACHED) {
			Calendar mydate = Calendar.getInstance();
			mydate.setTimeInMillis(nextRep);

			// Format date to display for next date of backup.
			Date d = new Date(nextRep);
			if (nextRep != 0) {
				nextReplication = TKLMUtil.formatDateToUTC(d).toString();
			}
		} else {
			nextReplication = "scheduledtimereached";
		}
		// Now build the command completed array - do not seperate out the null object in this point, they are wanted.
		ArrayList<Object> statusArray = new ArrayList<Object>();

		// Positions are fixed: 0 running, 1 master role, 2 last successful replication, 3 next
		// replication, 4 listener running, 5 master failure reason, 6 last cycle, 7 incremental
		// enabled, 8 last incremental time.
		statusArray.add(repRunning); // False if replication is not running.
		statusArray.add(repRoleIsMaster);
		statusArray.add(lastReplication);
		statusArray.add(nextReplication);
		// Internal object only. False if replication listener is not running.
		statusArray.add(repListenerRunning);
		// Internal object only.
		statusArray.add(masterFailureReason);
		statusArray.add(lastReplicationCycle);
		statusArray.add(isIncrementalReplicationActive);
		statusArray.add(lastIncrementalReplicationCycle);

		debug.exit("replication", className, "statusReplication");

		return statusArray;

	}
	
	/**
	 * Targets the single clone at hostname and port. The daemon is set up for a one-clone CLI run,
	 * replicationNow(true) waits for the job to finish, and the daemon's collected per-clone
	 * results are then returned.
	 */
	public synchronized ArrayList replicateOne(String hostname, int port) throws KLMException {		

		debug.entry("replication", className, "replicateOne");

		// Add audit records.
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "replicateOne(). ", 
			    resource.getFormattedString("CTGKM2242I", null));

		// Add audit records.
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve", "replicateOne(). ", 
			    resource.getFormattedString("CTGKM2242I", null));

		debug.trace("replication", className, "replicateOne()", "Enter replicateOne().");
		ReplicationBackupDaemon rbd = ReplicationBackupDaemon.getInstance();
		debug.trace("replication", className, "replicateOne()", "Initialize replicationNowCLI().");
		// Must precede replicationNow, because it sets the daemon's CLI mode and the target that
		// the run and its result list use.
		rbd.InitializeReplicationNowCLI(true, hostname, port);
		debug.trace("replication", className, "replicateOne()", "Kick-off replicationNow().");
		// Run the replication and wait for the job to end.
		int result = rbd.replicationNow(true);

		debug.trace("replication", className, "replicateOne()", "Result from Replication Now() " + result);
		ArrayList resultArray = rbd.getReplicationNowCLIResults();

		// If the replication failed without reporting results, return the result code.
		boolean success = (new Integer(result)).equals(0);
		// A null result list is not treated as empty, so a null from the daemon is returned as
		// null.
		boolean resultsAreEmpty = ((resultArray != null) && (resultArray.isEmpty()));
		// For example, a run returning 3 with an empty result list yields a one-element list
		// holding 3, so the caller still sees why it failed.
		if (!(success) && resultsAreEmpty) {
			resultArray = new ArrayList();
			resultArray.add(new Integer(result));
		}

		debug.trace("replication", className, "replicateOne()", "Back from " + "resultReplication()");
		debug.exit("replication", className, "replicateOne");
		return resultArray; // This refers to ReplicationBackupDaemon.getReplicationNowCLIResults()
	}

	// Note no argument. This will replicate everything.
	public synchronized ArrayList replicateAll() throws KLMException {

		// Replicates to every clone by passing the daemon no target, and returns the daemon's
		// result list.
		debug.entry("replication", className, "replicateAll");
		// Add audit records.
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "replicateAll(). ", 
			    resource.getFormattedString("CTGKM2242I", null));

		// Add audit records.
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve", "replicateAll(). ", 
			    resource.getFormattedString("CTGKM2242I", null));

		ReplicationBackupDaemon rbd = ReplicationBackupDaemon.getInstance();
		debug.trace("replication", className, "replicateAll()", "Initialize replicationNowCLI().");
		// The arguments false, null and 0 select the all-clones mode instead of a single host.
		rbd.InitializeReplicationNowCLI(false, null, 0);

		// Run the replication and wait for the job to end.
		int result = rbd.replicationNow(true);

		ArrayList resultArray = rbd.getReplicationNowCLIResults();

		// If the replication failed without reporting results while clones are available, return the result code.
		boolean success = (new Integer(result)).equals(0);
		boolean resultsAreEmpty = ((resultArray != null) && (resultArray.isEmpty()));
		// Unlike replicateOne, this also requires valid clones; when none are available, the empty
		// list is returned as it is rather than the error code.
		if (!(success) && resultsAreEmpty && rbd.areAnyValidClonesAvailable()) {
			resultArray = new ArrayList();
			resultArray.add(result);
		}

		debug.exit("replication", className, "replicateAll");
		return resultArray; // This refers to ReplicationBackupDaemon.getReplicationNowCLIResults()

	}
	
	/**
	 * Not synchronized, so it reads the running flag even while another command holds the instance
	 * lock.
	 */
	public Boolean getReplicationStatus() throws KLMException {
		ReplicationStatus rs = ReplicationStatus.getInstance();
		return rs.isReplicationRunning();
	}

}
