/*
 * Serves as the single entry point for replication commands. Each public operation is synchronized
 * on the shared instance and writes two success audit records with a localized message. It then
 * either delegates to the ReplicationBackupDaemon singleton or, for status, reads
 * ReplicationStatus and the replication config. statusReplication returns a fixed-order list of
 * nine values that callers read by position. replicateOne and replicateAll set up the daemon's
 * on-demand run, start it and return the daemon's collected results. When the daemon reports a
 * failure but supplies no result entries, they return the bare error code instead.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReplicationHandler {

	/**
	 * Shared by all instances and reassigned on each statusReplication call. If getInstance throws
	 * there, the previous value is kept.
	 */
	private static ReplicationConfig rconfig = null;
	private static KMSDebug debug = KMSDebug.getDebug();
	private static String className = "com.ibm.tklm.server.replication.handlers.ReplicationHandler";
	/**
	 * A single audit collector shared by every instance.
	 */
	private static ReplicationAuditCollector auditObject = new ReplicationAuditCollector();
	private PropertyResource resource = new PropertyResource(
	"com.ibm.tklm.messages."); //$NON-NLS-1$
	private static ReplicationHandler theInstance = null;
	
	/**
	 * Creates the shared instance on first call. The synchronized operations lock on whichever
	 * instance this returns.
	 */
	public static ReplicationHandler getInstance(){
		if(theInstance == null){
			theInstance = new ReplicationHandler();
		}
		return theInstance;
	}
	
	/**
	 * Records the request under both audit categories with message CTGKM2239I before asking the
	 * daemon to start. The audit is written as a success even if replicationStart later fails or
	 * throws.
	 */
	public synchronized int startReplication() throws KLMException {
		debug.entry("replication", className, "startReplication");
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "startReplication(). ",
				resource.getFormattedString("CTGKM2239I", (Object[]) null));
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve",
				"startReplication(). ", resource.getFormattedString(
						"CTGKM2239I", (Object[]) null));
		ReplicationBackupDaemon rbd = ReplicationBackupDaemon.getInstance();
		// The daemon's status code is passed back unchanged.
		int result = rbd.replicationStart();
		debug.exit("replication", className, "startReplication");
		return result;

	}

	/**
	 * Mirrors startReplication, but uses message CTGKM2240I and the daemon's replicationStop.
	 */
	public synchronized int stopReplication() throws KLMException {
		debug.entry("replication", className, "stopReplication");
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "stopReplication(). ",
				resource.getFormattedString("CTGKM2240I", (Object[]) null));
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve",
				"stopReplication(). ", resource.getFormattedString(
						"CTGKM2240I", (Object[]) null));
		ReplicationBackupDaemon rbd = ReplicationBackupDaemon.getInstance();
		int result = rbd.replicationStop();
		debug.exit("replication", className, "stopReplication");
		return result;
	}

	public synchronized ArrayList statusReplication() throws KLMException {		
		debug.entry("replication", className, "statusReplication");
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "statusReplication(). ",
				resource.getFormattedString("CTGKM2241I", (Object[]) null));
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve",
				"statusReplication(). ", resource.getFormattedString(
						"CTGKM2241I", (Object[]) null));		
		
		// The config is reinitialized on every call before any value is read. A KLMException here
		// is only traced, and the reads below then use whatever rconfig already holds.
		try {
			rconfig = ReplicationConfig.getInstance();
			if (rconfig != null) {
				rconfig.init();
			}
		} catch (KLMException e) {
			debug.trace("replication", this.getClass().getName(),
					"statusReplication()",
					"Error getting instance of ReplicationStatus or ReplicationConfig.", e);
		}

		ReplicationStatus rs = ReplicationStatus.getInstance();
		
		// These values come from in-memory status and ReplicationConfigValidator, not from
		// rconfig, so they are filled even when the config reads below fail.
		Boolean repRunning = rs.isReplicationRunning();
		Boolean repListenerRunning = rs.getListenerRunning();
		Boolean repRoleIsMaster = ReplicationConfigValidator.isMaster();
		
		Boolean isIncrementalReplicationActive = false;

		String lastReplication = null;
		String masterFailureReason = null;
		String lastReplicationCycle = null; 
		String lastIncrementalReplicationCycle = null;
		
		
		// All config reads share one try block, so a KLMException or ParseException on any of them
		// abandons the rest and leaves those results null. Example: an unparsable
		// lastReplicationDate leaves lastReplicationCycle, lastIncrementalReplicationCycle and
		// masterFailureReason null, while lastReplication stays filled.
		try {
			debug.trace("replication", this.getClass().getName(),
					"statusReplication()", "Reading the replication.Incremental.Enable from the config file.");
			String incrementalReplicationStr = null;
			incrementalReplicationStr = (String) rconfig.get("replication.Incremental.Enable");
			// Only "true", in any letter case, enables it; null or any other text gives false.
			isIncrementalReplicationActive = ("true".equalsIgnoreCase(incrementalReplicationStr)) ? true : false;

			String temp = null;
			temp = (String) rconfig.get("lastSuccessfulReplicationDate");
			debug.trace("replication", this.getClass().getName(),
					"statusReplication()", "temp : " + temp + " millisecs.");
			// Stored timestamps use the pattern yyyy-MM-dd HH:mm:ss and are parsed in the JVM
			// default time zone, then rendered through TKLMUtil.formatDateToUTC. An empty string
			// is skipped and leaves the result null.
			if (temp != null && !(temp.isEmpty())) {
				// parse the date
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(temp);
				debug.trace("replication", this.getClass().getName(),
						"statusReplication()", "Parsed date d: " + d + " millisecs.");
				lastReplication = TKLMUtil.formatDateToUTC(d).toString();
				debug.trace("replication", this.getClass().getName(),
						"statusReplication()", "lastReplication : " + lastReplication + " millisecs.");
			}
			
			temp = (String) rconfig.get("lastReplicationDate");
			debug.trace("replication", this.getClass().getName(),
					"statusReplication()", "temp : " + temp + " millisecs.");
			if (temp != null && !(temp.isEmpty())) {
				// parse the date
				Date lastRepCycleDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").parse(temp);
				debug.trace("replication", this.getClass().getName(),
						"statusReplication()", "Parsed date d: " + lastRepCycleDate + " millisecs.");
				lastReplicationCycle = TKLMUtil.formatDateToUTC(lastRepCycleDate).toString();
				debug.trace("replication", this.getClass().getName(),
						"statusReplication()", "lastReplication : " + lastReplicationCycle + " millisecs.");
			}
			
			temp = (String) rconfig.get("replication.var.lastIncrementalBackupTime");
			debug.trace("replication", this.getClass().getName(),
					"statusReplication()", "temp : " + temp + " millisecs.");
			if (temp != null && !(temp.isEmpty())) {
				// parse the date
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(temp);
				debug.trace("replication", this.getClass().getName(),
						"statusReplication()", "Parsed date d: " + d + " millisecs.");
				lastIncrementalReplicationCycle = TKLMUtil.formatDateToUTC(d).toString();
				debug.trace("replication", this.getClass().getName(),
						"statusReplication()", "lastIncrementalBackupTime : " + lastIncrementalReplicationCycle + " millisecs.");
			}
			
			masterFailureReason = (String) rconfig.get("master.failure.reason");
			debug.trace("replication", this.getClass().getName(),
					"statusReplication()", "masterFailureReason: " + masterFailureReason);
			
		} catch (KLMException e) {
			debug.trace("replication", this.getClass().getName(),
					"statusReplication()", "KLMException updating the replication config "
							+ "file with the lastSuccessfulReplicationDate.", e);
		} catch (ParseException e) {
			debug.trace("replication", this.getClass().getName(),
					"statusReplication()", "KLMException updating the replication config "
							+ "file with the lastSuccessfulReplicationDate.", e);
		}


		String nextReplication = null;
		long nextRep = 0;

		// A value of -1 from ReplicationStatus becomes the marker string scheduledtimereached, and
		// 0 leaves nextReplication null. Any other value is treated as epoch milliseconds and
		// formatted in UTC.
		nextRep = rs.getTimeOfNextFullReplicationEvent();
		debug.trace("replication",
				this.getClass().getName(),"statusReplication()",
				"Scheduled time in millisecs is: " + rs.getTimeOfNextScheduledEvent() + " millisecs.");

		if (nextRep != -1) {
			Calendar mydate = Calendar.getInstance();
			mydate.setTimeInMillis(nextRep);

			Date d = new Date(nextRep);

			if (nextRep != 0) {
				nextReplication = TKLMUtil.formatDateToUTC(d).toString();
			}
		} else {
			nextReplication = "scheduledtimereached";
		}

		// The positions are fixed: 0 running, 1 master role, 2 last successful replication, 3 next
		// full replication, 4 listener running, 5 master failure reason, 6 last replication cycle,
		// 7 incremental enabled, 8 last incremental backup time. Inserting or reordering entries
		// shifts the index every caller reads.
		ArrayList<Object> statusArray = new ArrayList<Object>();

		statusArray.add((Boolean)repRunning);
		statusArray.add((Boolean)repRoleIsMaster);
		statusArray.add((String)lastReplication);
		statusArray.add((String)nextReplication);
		statusArray.add((Boolean)repListenerRunning);
		statusArray.add((String)masterFailureReason);
		statusArray.add((String)lastReplicationCycle);
		statusArray.add((Boolean)isIncrementalReplicationActive);
		statusArray.add((String)lastIncrementalReplicationCycle);
		
		debug.exit("replication", className, "statusReplication");
		return statusArray;
	}

	/**
	 * Runs an immediate replication to one clone given by host name and port. The daemon is told
	 * the target before replicationNow runs, and the result list is read afterwards from the same
	 * daemon instance, all while holding this object's lock.
	 */
	public synchronized ArrayList replicateOne(String hostname, int port) throws KLMException {
		debug.entry("replication", className, "replicateOne");
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "replicateOne(). ",
				resource.getFormattedString("CTGKM2242I", (Object[]) null));
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve",
				"replicateOne(). ", resource.getFormattedString(
						"CTGKM2242I", (Object[]) null));		
		debug.trace("replication", className, "replicateOne()",
				"Enter replicateOne().");
		ReplicationBackupDaemon rbd = ReplicationBackupDaemon.getInstance();

		debug.trace("replication", className, "replicateOne()",
				"Initialize replicationNowCLI().");
		rbd.InitializeReplicationNowCLI(true, hostname, port);

		debug.trace("replication", className, "replicateOne()",
				"Kick-off replicationNow().");
		int result = rbd.replicationNow(true);
		debug.trace("replication", className, "replicateOne()",
				"Result from Replication Now() " + result);

		ArrayList resultArray = rbd.getReplicationNowCLIResults();
		// Only an empty, non-null list is replaced; for example, result 2 with no entries returns
		// [2]. A null list is returned as null, and a non-empty list is kept even when the result
		// is nonzero.
		if (result != 0 && (resultArray != null && resultArray.isEmpty())) {
			resultArray = new ArrayList();
			resultArray.add(new Integer(result));
		}

		debug.trace("replication", className, "replicateOne()",
				"Back from resultReplication()");
		debug.exit("replication", className, "replicateOne");

		return resultArray;
	}

	/**
	 * Follows the same flow as replicateOne but with no single target (false, null, 0), and audits
	 * with the same message, CTGKM2242I.
	 */
	public synchronized ArrayList replicateAll() throws KLMException {
		debug.entry("replication", className, "replicateAll");
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "replicateAll(). ",
				resource.getFormattedString("CTGKM2242I", (Object[]) null));
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve",
				"replicateAll(). ", resource.getFormattedString(
						"CTGKM2242I", (Object[]) null));
		ReplicationBackupDaemon rbd = ReplicationBackupDaemon.getInstance();

		debug.trace("replication", className, "replicateAll()",
				"Initialize replicationNowCLI().");
		rbd.InitializeReplicationNowCLI(false, null, 0);

		int result = rbd.replicationNow(true);
		ArrayList resultArray = rbd.getReplicationNowCLIResults();
		// The error code is substituted only when at least one valid clone exists. With none, a
		// nonzero result and an empty list come back as that empty list.
		if (result != 0 && (resultArray != null && resultArray.isEmpty())
				&& rbd.areAnyValidClonesAvailable()) {
			resultArray = new ArrayList();
			resultArray.add(Integer.valueOf(result));
		}

		debug.exit("replication", className, "replicateAll");
		return resultArray;
	}
}
