/*
 * Replicates backed-up data to configured clone servers. It chooses between a full and an
 * incremental backup, creates it through BackupHandler, and sends it to each clone over SSL,
 * waiting for the clone's restore verdict. replicationNow drives a pass: it claims
 * ReplicationStatus's replicatingNow flag under a lock on the shared ReplicationConfig, calls
 * createBackup, then calls sendBackupToClone. For incremental runs sendBackupToClone goes through
 * sendMissingBackups for each clone, and otherwise it calls replicateClone directly. Progress
 * lives in ReplicationConfig keys: a backup version counter, the last full backup file with the
 * counter at that moment, and each clone slot's applied version, result and failure reason.
 */
package com.ibm.tklm.server.replication;

import com.ibm.sklm.server.migrate.backup.BackupHandler;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.HSMUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.tklm.server.api.spi.impl.BackupServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ReplicationAuditCollector;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.replication.transport.CreateSocket;
import com.ibm.tklm.server.replication.transport.ReplicationSSLTransport;
import com.ibm.tklm.server.replication.transport.ReplicationTransportMessage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.IntStream;

import javax.net.ssl.SSLSocket;

/**
 * Each instance holds its own config handles and busy-flag source. getInstance keeps one shared
 * instance. The static fields are shared by every instance in the process: the audit collector,
 * the KeyCertManagement client, the CLI target settings and the CLI result list.
 */
public class ReplicationBackupDaemon {
	
	/**
	 * Holds the replicatingNow flag, which marks a pass as busy and which every failure path
	 * clears before returning. It also supplies getMaxclones, the upper bound of every clone slot
	 * loop in this class.
	 */
	ReplicationStatus rstat = null;
	/**
	 * Every replication.*, backup.* and per-clone key read or written here goes through this
	 * object. Its monitor guards the test-and-set of the busy flag in replicationNow and
	 * createFullBackupWithoutReplication, so two callers holding this same lock cannot both see
	 * the flag as false.
	 */
	ReplicationConfig replicationConfig = null;
	
	/**
	 * A single audit collector, shared by all instances, receives a success or failure record for
	 * each configuration check, backup creation and clone transfer step.
	 */
	private static ReplicationAuditCollector auditObject = new
			  ReplicationAuditCollector(); 
	
	/**
	 * Main server config. The key-release checks replace it with TKLMUtil.getConfig(true) before
	 * reading enableKeyRelease and backup.keycert.before.serving.
	 */
	Config config = null;

	private static KMSDebug debug = KMSDebug.getDebug();
	int port = 0;
	ReplicationProtocol rp = new ReplicationProtocol();
	/**
	 * Cached instance returned by getInstance; it stays null until the first successful
	 * getInstance call.
	 */
	private static ReplicationBackupDaemon RBDInstance = null;
	/**
	 * Resolves message ids such as CTGKM2223I into text for audit records and the master failure
	 * reason.
	 */
	private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	
	/**
	 * When set through InitializeReplicationNowCLI, sendBackupToClone sends only to
	 * CLI_ReplicationNowIP and CLI_ReplicationNowPort and ignores the configured clone slots.
	 */
	private static boolean CLI_isSingleReplication = false;
	private static String CLI_ReplicationNowIP = null;
	
	/**
	 * Shared KeyCertManagement handle used to release keys after a backup or after a clone
	 * restore. It is fetched once, by the first constructor that finds it null.
	 */
	protected static KeyCertManagement client;

	private static int CLI_ReplicationNowPort = -1;
	/**
	 * Flat list of per-clone CLI results holding three entries per clone in order: the IP string,
	 * the port as an Integer and the return code as an Integer. It is cleared at the start of each
	 * CLI-triggered replicationNow.
	 */
	private static ArrayList<Object> CLI_ReplicationSuccessStatus = new ArrayList<Object>();
	
	/**
	 * Return-code scheme: 0 is success, positive values mean nothing was sent for a benign reason,
	 * and negative values are failures. REP_INITIALIZEDVALUE is the local starting value of a send
	 * result. It survives when replicateClone throws, so the caller sees it as a failure.
	 */
	private final int REP_INITIALIZEDVALUE = -6;
	public static final int REP_SUCCESS = 0;
	public final int REP_BACKUP_NOT_REQUIRED = 1;
	public static final int REP_BACKUP_ALREADY_RUNNUNG = 2;
	private final int REP_BACKUP_FAILED = -1;
	private final int REP_TRANSPORT_ERROR = -2;
	private final int REP_VALIDATION_ERROR = -3;
	private final int REP_CLONE_RESPONSE_TIMEOUT = -4;
	private final int REP_OTHER_ERROR = -5;
	/**
	 * Failure message for the clone being processed. sendBackupToClone resets it to null before
	 * each slot, and the failure paths of replicateClone set it. The loop can then store the
	 * specific reason, or fall back to CTGKM3454E when nothing set it.
	 */
	private String failureMessageId = null;	
	private static final String REPBKPDAEMONCLASS = "com.ibm.tklm.server.replication.ReplicationBackupDaemon";	
	
	
	/**
	 * Loads ReplicationConfig and Config, calls init on each when present, and then fetches
	 * ReplicationStatus. A KLMException at any of these steps is only traced, leaving the fields
	 * after the failing step null.
	 */
	public ReplicationBackupDaemon() {
		debug.entry("replication", REPBKPDAEMONCLASS, "ReplicationBackupDaemon()");
		
		try {
			this.replicationConfig = ReplicationConfig.getInstance();
			if ( this.replicationConfig != null )
				this.replicationConfig.init();
			
			this.config = Config.getInstance();
			if ( this.config != null )
				this.config.init();
			
			this.rstat = ReplicationStatus.getInstance();
		} catch (KLMException e) {
			debug.trace("replication", REPBKPDAEMONCLASS, "replicationStart()",
					"Could not get instance for config files or ReplicationStatus or ReplicationScheduler.", e);
		}
		
		// Perform initialization.
		if (client == null) {
			try {
				// The client is static, so only the first construction performs this lookup. A
				// failed lookup leaves it null, and a later construction retries.
				client = KeyCertManagement.getInstance();
			} catch (KLMException e) {
				debug.trace("replication", REPBKPDAEMONCLASS, "replicationStart()", "Could not get instance for KeyCertManagement.",e);
			}
			debug.exit("replication",REPBKPDAEMONCLASS, "replicationStart()");
		}	
	}
	
	
	/**
	 * Replication Start
	 * <p>
	 * Start the Replication server thread.
	 * 
	 */	
	public int replicationStart(){
		// Delegates to ReplicationStatus.startReplication and passes its code through unchanged.
		// replicationNow calls this when isReplicationRunning reports false, so a manual pass also
		// brings the service up.
		debug.entry("replication", REPBKPDAEMONCLASS, "replicationStart()");
		debug.trace("replication", REPBKPDAEMONCLASS,
				"replicationStart()", "Replication Service Started.");		 
		int rc = this.rstat.startReplication();
		debug.exit("replication", REPBKPDAEMONCLASS, "replicationStart()");
		return rc;
	}
	
	/**
	 * Replication Stop
	 * <p>
	 * Stop the Replication server. Cleanup.
	 * 
	 */
	public int replicationStop(){
		debug.entry("replication", REPBKPDAEMONCLASS, "replicationStop()");
		// The code from stopReplication is returned unchanged and also traced, since callers get
		// no other detail.
		int rc = this.rstat.stopReplication();
		debug.trace("replication", REPBKPDAEMONCLASS, "replicationStop()", "Replication stop return code is: "+rc+".");
		debug.exit("replication", REPBKPDAEMONCLASS, "replicationStop()");
		return rc;
	}
	
	/**
	 * Replication Now
	 * <p>
	 * Do an immediate replication backup to target clone system.
	 * 
	 */
	public int replicationNow() {
		// Scheduled full pass: not from the CLI, not incremental, and the backup is sent to the
		// clones.
		return replicationNow(false,false,false);
	}
	
	public int replicationIncrementalNow() {
		// Incremental pass. replicationNow still switches to a full backup when either the stored
		// check time or the version counter is missing.
		return replicationNow(false,true,false);
	}
	
	/**
	 * Creates a full backup file and records it in the config without sending it to any clone. It
	 * returns REP_BACKUP_ALREADY_RUNNUNG when another pass holds the busy flag.
	 */
	public int createFullBackupWithoutReplication() {
		// The flag is claimed here, under the same lock that replicationNow uses, because
		// replicationNow with onlyCreateFullReplicationFile set does not refuse when the flag is
		// already taken.
		synchronized (replicationConfig) {
			if (this.rstat.getReplicatingNow()) {
				return REP_BACKUP_ALREADY_RUNNUNG;
			}
			this.rstat.setReplicatingNowTrue();
		}
		// The only-create path returns REP_SUCCESS without clearing the busy flag, so the flag is
		// cleared here after the call, whatever the result.
		int rc = replicationNow(false,false,true);
		this.rstat.setReplicatingNowFalse();
		return rc;
	}
	
	/**
	 * With the CLI flag true, the pass clears the CLI result list, skips the backup-required check
	 * so that a fresh backup is always made, and records each clone's result for
	 * getReplicationNowCLIResults.
	 */
	public int replicationNow(boolean isTKLMReplicationNowCLI){
		return replicationNow(isTKLMReplicationNowCLI,false,false);
	}

	/**
	 * Runs one pass in this order: claim the busy flag, choose full or incremental, decide between
	 * a new backup and resending a stored file, validate the config, start replication if stopped,
	 * read the password unless HSM is enabled, create the backup, release keys if configured, then
	 * send. Anything thrown and not caught inside, including NumberFormatException from
	 * non-numeric stored versions or ports, reaches the final catch. That catch clears the flag
	 * and returns REP_OTHER_ERROR.
	 */
	private int replicationNow(boolean isTKLMReplicationNowCLI,boolean isIncremental,boolean onlyCreateFullReplicationFile){
      try {
		int overallReplicationResult = REP_SUCCESS;
		debug.entry("replication", REPBKPDAEMONCLASS, "replicationNow()");	
				
		debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "ForIncrementalTestOnly Replication requested is incremental=" + isIncremental);
		
		if ( isTKLMReplicationNowCLI ) {
	      debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Clear CLI_ReplicationSuccessStatus");
		    // The list is static and shared, so results from the previous CLI pass are dropped
		    // before this pass appends its own.
		    CLI_ReplicationSuccessStatus.clear();
	    }
	
		boolean backuprunning =false;
		// Test and claim happen under one lock. backuprunning keeps what was seen, so a caller
		// that found the flag already set leaves it untouched and does not clear it on its way
		// out.
		synchronized (replicationConfig) {
			backuprunning = this.rstat.getReplicatingNow();
			if (!backuprunning) {
				this.rstat.setReplicatingNowTrue();
			}
		}
		
		// onlyCreateFullReplicationFile skips the busy check because the incremental path at line
		// 205 calls this method again while the same run already holds replicatingNow; without the
		// bypass that inner call would always return REP_BACKUP_ALREADY_RUNNUNG.
		// createFullBackupWithoutReplication takes the flag itself before calling here.
		if ( backuprunning && !onlyCreateFullReplicationFile ) {
			debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Returning : Replication already running :" +this.rstat.getCurrentlyReplicatingBackupStrategy());
			debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "A replication backup is already in progress. Returning back to main replication loop without replicating again.");
			debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
		    return REP_BACKUP_ALREADY_RUNNUNG;
		}
		    

		debug.trace("replication",REPBKPDAEMONCLASS, "replicationNow()", "Backup Started");	
		boolean areAllClonesUptodate = true;
		
		// An incremental pass needs both the time of the last check and the version counter. If
		// either is missing, the pass is turned into a full backup.
		if ( isIncremental ) {
			String lastIncrementalOrFullBackupTimeStr = null;
			String lastIncrementalVersionStr = null;
			try {
				// A KLMException while reading either value leaves it null, which leads to the
				// full-backup fallback below.
				lastIncrementalOrFullBackupTimeStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupTimeCheck");
				lastIncrementalVersionStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupversion");
			} catch (KLMException e3) {
				debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "ForIncrementalTestOnly Config value for replication.var.lastIncrementalBackupTimeCheck not known.");
			}
			
						
		    if ( null == lastIncrementalOrFullBackupTimeStr || null == lastIncrementalVersionStr ) {
		    	debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "ForIncrementalTestOnlycase1  Full backup required since replication.var.lastIncrementalBackupTimeCheck is null or replication.var.lastIncrementalVersionStr is null.");
		    	isIncremental = false; // mke it full backup.
		    	this.rstat.setCurrentlyReplicatingBackupStrategy("FULL_BACKUP");
		    } else {
		    	if ( !onlyCreateFullReplicationFile ) {
		    		// isFullBackupRequired is true when some clone cannot be caught up from the
		    		// incremental files on disk plus the last full file. For example, at counter
		    		// 12 with limit 10 and a clone at version 1, the nested call records 12 as the
		    		// counter before the new full file. The next incremental backup becomes 13,
		    		// and sendMissingBackups later sends that clone the full file and then version
		    		// 13.
		    		boolean fullBackupRequiredCheck = isFullBackupRequired();
		    		if ( fullBackupRequiredCheck ) {
		    			debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "One of the clone is missing replication Information. Createting full backup.");
		    			int result = replicationNow(false,false,true);
		    			// A failed nested call has already cleared the flag on its failure paths
		    			// inside createBackup. The flag is cleared again here because this outer
		    			// pass holds it, and the nested code is returned.
		    			if ( REP_SUCCESS != result ) {
		    				this.rstat.setReplicatingNowFalse();
		    				return result;
		    			}
		    		}
		    	}
		    	// The strategy label is what a concurrent caller sees in the already-running
		    	// trace, and createBackup sets it again when the backup starts.
		    	this.rstat.setCurrentlyReplicatingBackupStrategy("INCREMENTAL_BACKUP");
		    }
		    // True only when every counted clone has applied exactly the current counter. A single
		    // clone behind makes the not-required path below resend stored files instead of
		    // returning early.
		    areAllClonesUptodate = areAllClonesUpTodateWithIncrementalBackup();
		} else {
			// In full mode a clone counts as current only when its last stored result is the
			// success id CTGKM2236I, which replicateClone and sendBackupToClone write.
			areAllClonesUptodate = areAllClonesUpTodateWithFullBackup();
			this.rstat.setCurrentlyReplicatingBackupStrategy("FULL_BACKUP");
		}
		
		boolean backupNotRequiredButClonedNotUpToDate = false;
		String lastFullBakcupFileName = null;
		boolean backuprequired = true;
		// The CLI path skips this whole check and leaves backuprequired true, so a CLI pass always
		// takes a new backup even when nothing changed.
		if(!isTKLMReplicationNowCLI) {
			try {
				debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Checking if a backup is required.");
				Date backuprequiredCheckTime = new Date();
				// The only-create call never asks whether a backup is needed. Its caller has
				// already decided that a full file is missing or stale, so backuprequired stays
				// true.
				if (!onlyCreateFullReplicationFile) {
					if (isIncremental) 
						backuprequired =  new BackupServiceImpl().isIncrementalBackupRequired();
					else
						backuprequired =  new BackupServiceImpl().replicationExistKeyCertWithNoBackup();
				}
				debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()",
						"Backup required is set to: " + backuprequired);
				if( backuprequired == false) {
					
					// Nothing changed and no clone is behind. The flag is cleared, and the check
					// time is stored using the dd/MM/yyyy HH:mm:ss pattern that createBackup
					// parses. The next incremental backup then receives this time as its starting
					// date.
					if ( areAllClonesUptodate ) {
						// no need to take backup.
						debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "All clones already replicated with upto date. Backup not required.");
						this.rstat.setReplicatingNowFalse();
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						this.replicationConfig.add("replication.var.lastIncrementalBackupTimeCheck",dateFormat.format(backuprequiredCheckTime));
						debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
						return REP_BACKUP_NOT_REQUIRED; 
					}
					
					// backup is not required, but clones are not up to date. So, now check if we have full previous backup and use that backup.
					try {
						// Resending is possible only when the recorded full backup path names an
						// existing regular file. Every other outcome, including a null path or a
						// failed read, forces backuprequired back to true so that a fresh backup
						// is made.
						lastFullBakcupFileName = (String) this.replicationConfig.get("replication.var.fullbackupFilename");
						if ( lastFullBakcupFileName != null ) {
							File fullbackupFile = new File(lastFullBakcupFileName);
							if ( fullbackupFile.exists() && !fullbackupFile.isDirectory() ) {
								// This flag makes the code below pick a stored file instead of a
								// newly created one.
								backupNotRequiredButClonedNotUpToDate = true;
								debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Backup not required but clones are not upto date with latest changes");
							} else {
								backuprequired = true;	
								lastFullBakcupFileName = null;
								debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Backup not required but clones are not upto date with latest changes and full backup file not available so need to take fresh backup");
							}
						} else {
							backuprequired = true;	
						}
					} catch (KLMException e1) {
						backuprequired = true;	
						lastFullBakcupFileName = null;
					}
				}
			} catch (KLMException e2) {
				// A KLMException from the BackupServiceImpl check ends the pass before anything is
				// created, and the busy flag is released first.
				debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", 
						"Exception when checking if any unreplicated keys exist.", e2);
				this.rstat.setReplicatingNowFalse();
				return REP_OTHER_ERROR;
			}
		} else {
			debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", 
					"ReplicationNow() called from CLI, so take a backup regardless if one isn't required.");
		}
		    
		    
		
		debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Validate config file.");
		ReplicationConfigValidator repliConfig = new ReplicationConfigValidator();
		boolean invalidconfigfile = false;
		// Validation failure stops the pass with REP_VALIDATION_ERROR after two failure audits.
		// Success is audited the same two ways with the same message id.
		invalidconfigfile = !repliConfig.validateConfigFileValues();
		if (invalidconfigfile) {
			auditObject.auditFailure_ConfigMng(this, "retrieve", "replicationNow(). ", resource.getFormattedString("CTGKM2223I",null));
			auditObject.auditFailure_Replication_ConfigMng(this, "retrieve", "replicationNow(). ", resource.getFormattedString("CTGKM2223I",null));
			debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Replication config file did not validate.");
			this.rstat.setReplicatingNowFalse();
			debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
			return REP_VALIDATION_ERROR;
		}
		
		debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Replication config file validated successfully.");
		auditObject.auditSuccess_ConfigMng(this, "retrieve", "replicationNow(). ", resource.getFormattedString("CTGKM2223I",null));
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve", "replicationNow(). ", resource.getFormattedString("CTGKM2223I",null));
		
		
		
		// A pass may be requested while replication is stopped, so it is started first. Its return
		// code is not checked, and the pass continues either way.
		if(!this.rstat.isReplicationRunning()) {
			debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Start running replication server from previously non-running state.");
			replicationStart();
		}	    	
		
		    File replicationBkp = null;
		    String password = null;
		    
			if ( !isHSMEnabled() ) {
				try {
					password = (String) this.replicationConfig.get("backup.ObfuscatedEncryptionPassword");
					if ( password == null ) {
						debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Error! backup.ObfuscatedEncryptionPassword in replication config file is null.");
						this.rstat.setReplicatingNowFalse();
						debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
						return REP_OTHER_ERROR;
					}
					// The empty-string check compares ignoring case, which for the empty string is
					// the same as an exact match.
					if ( password.equalsIgnoreCase("") ) {
						debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Error! No backup.ObfuscatedEncryptionPassword found in replication config file.");
						this.rstat.setReplicatingNowFalse();
						debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
						return REP_OTHER_ERROR;
					}
				} catch (KLMException e1) {
					debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Error reading password from replication config file", e1);
					this.rstat.setReplicatingNowFalse();
					debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
					return REP_OTHER_ERROR;
				}
		    }
		
		// Every failure return inside createBackup clears the busy flag itself, so this method
		// does not clear it again when the result is not REP_SUCCESS.
		if ( backuprequired ) {
		    BackupHandler bh = BackupHandler.getInstance();
		    Date startTime = new Date();
		    // The only-create flag is passed through so that createBackup leaves the stored check
		    // time alone for the nested full backup.
		    int result = createBackup(bh,isIncremental,password,onlyCreateFullReplicationFile);
		    debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", (isIncremental ? "Incremental" : "Full" ) +" replication creating backup took "+ (System.currentTimeMillis()-startTime.getTime())+" milli-seconds");

		    debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "result : "+result);
		  
		   // The master failure reason is stored and synced so that the failed backup shows in the
		   // config. A KLMException while doing so is only traced, and the backup's own code is
		   // still returned.
		   if (REP_SUCCESS !=result) {
		        try {
		        	debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "setting master failure reason");
		    		String failureMessage = resource.getFormattedString("CTGKM3459E", new Object[] {});
		    		replicationConfig.add("master.failure.reason", failureMessage);
		    		replicationConfig.sync();
		        }catch (KLMException e) {
		    		debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Error setting master failure reason", e);

		        }
		        
	              
		        return result;
		    }
		    
		    // Even a successful handler result fails the pass when it reports no backup path,
		    // since there would be no file to send.
		    if(bh.getBackupFilePath() == null){
		    	debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Replication backup files could not be found.");
		    	debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
		    	this.rstat.setReplicatingNowFalse();
		    	debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
		    	return REP_BACKUP_FAILED;
		    }
		    // will be using this backup file, to transfer backup data encripted to target machine,
		    // for this we need to read, encrypt and trasfer.
		    replicationBkp = new File(bh.getBackupFilePath());
		    debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Backup created :" +replicationBkp.getName()+ " of Size "+replicationBkp.length()+" bytes");
		}

		// When reusing a stored file, an incremental pass first tries the file numbered with the
		// current counter. It falls back to the last full backup file, which was already checked
		// to exist, when no such file is found.
		if ( backupNotRequiredButClonedNotUpToDate ) {
			if ( isIncremental ) 
			  replicationBkp = getIncrementalBackupFile();
			if ( replicationBkp == null )
				replicationBkp = new File(lastFullBakcupFileName);
			debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", "Backup not required and not created using available backup file :" +replicationBkp.getName());
		}
	    
	    
		//we have created backup, now we have encrypt and send it to target machine.
	    if (!replicationBkp.exists()) {
	        // Both the new-backup and the reuse paths end here. A file that vanished in the
	        // meantime ends the pass with REP_BACKUP_FAILED and clears the flag.
	        debug.trace("replication", REPBKPDAEMONCLASS,
	          "replicationNow()", "Replication backup file does not exist. Missing file is:" +replicationBkp.getAbsolutePath());
	        debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
	        this.rstat.setReplicatingNowFalse();
	        debug.exit("replication", REPBKPDAEMONCLASS, "replicationNow()");
	        return REP_BACKUP_FAILED;
	      } 
	    
	    if (replicationBkp!=null && replicationBkp.exists()) {
	    	  debug.trace("replication", REPBKPDAEMONCLASS,
	    	          "replicationNow()", "Checking if the keys have to be released after backup or not.");
	    	// Releases keys only after a backup file exists, and only when backup.ReleaseKeys is
	    	// 'backup'. The 'restore' setting is handled later, in replicateClone, after a clone
	    	// confirms.
	    	releaseKeys();
	    	  }
	    
	    // The only-create path stops here with the file made but not sent and the busy flag still
	    // set. Its caller, either the incremental pass or createFullBackupWithoutReplication,
	    // decides when to clear it.
	    if ( onlyCreateFullReplicationFile ) {
	    	debug.trace("replication", REPBKPDAEMONCLASS,
		          "replicationNow()", "Full backup created but not sending to any clones");
	    	return REP_SUCCESS;
	    }
	    
	    debug.trace("replication", REPBKPDAEMONCLASS,
		          "replicationNow()", 
      						"Replication backup file exists. Preparing to send backup to clone(s)."); 

	    Date startTime = new Date();

	    // sendBackupToClone clears the busy flag on both of its returns. Its result is the code of
	    // the last clone that failed, or REP_SUCCESS when none failed.
	    int resultSendBackupToClone = sendBackupToClone(isTKLMReplicationNowCLI,replicationBkp,password,isIncremental);
   	    debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()", (isIncremental ? "Incremental" : "Full") +" replication sending backup and getting response from clone took "+ (System.currentTimeMillis()-startTime.getTime())+" milli-seconds");

	    // backup has been sent to the clones, so clear the master failure reason.
	    try {
			// The master failure reason is removed once sending has been attempted, whatever
			// resultSendBackupToClone is. Per-clone failures remain under their own numbered keys.
			replicationConfig.delete("master.failure.reason");
			replicationConfig.sync();

		} catch (KLMException e) {
    		debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "Fail to clean master failure reason");

			}
		return resultSendBackupToClone;
    
	
      } catch (Exception e ) {
    	  // Catches runtime exceptions from nested calls as well, so a parse error anywhere in the
    	  // pass cannot leave the busy flag set.
    	  this.rstat.setReplicatingNowFalse();
    	  debug.warning("replication",
                  "com.ibm.tklm.server.replication.ReplicationBackupDaemon", 
                  "run()", "Should not be here. Exception found during execution of backup.",e);
    	  return REP_OTHER_ERROR;
      }
	}

	/**
	 * Creates one backup through BackupHandler and records the bookkeeping later passes rely on.
	 * It returns REP_OTHER_ERROR when the datastore backup directory or the stored check time
	 * cannot be read. It returns REP_BACKUP_FAILED when the backup call throws, reports failure,
	 * or the config cannot be synced. Each failure return clears the busy flag; the success return
	 * leaves it set for the rest of the pass.
	 */
	private int createBackup(BackupHandler bh,boolean isIncremental, String password,boolean onlyCreateFullReplicationFile) {
		String backupId = "replication"; //$NON-NLS-1$ 
		String description = "Replication Backup"; //$NON-NLS-1$ 
		String backupDir = null; 
		String databaseBackupDirectory = null;
		int backupSuccess = REP_SUCCESS;

		    // getBackupDir never returns null: it falls back to the data folder under the root
		    // path whenever the configured directory is unusable.
		    backupDir = getBackupDir();  //default backupDir

		    debug.trace("replication", REPBKPDAEMONCLASS,
		              "createBackup()", "Validate BackupDestDir.");
		    try {
		    	databaseBackupDirectory = (String) replicationConfig.get("replication.BackupDestDir");
		    } catch (KLMException e3) {
		    	debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "Error reading replication.BackupDestDir from replication config file.",e3);
		    }
		    description = "Replication " + new Date().toString();
		    
		    //Start db2 backup directory as the tklm.backup.db2.dir value in datastore config file
		    try
		    {
		    	
		        // Failure to read the datastore backup-directory key ends this backup with
		        // REP_OTHER_ERROR. A null value falls back to backupDir below.
		        databaseBackupDirectory = (String)(DataStoreConfig.getInstance()).get("tklm.backup.db2.dir");
		        debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "DB2 backup directory set to " + databaseBackupDirectory);
		    }
		    catch ( KLMException e )
		    {
		        debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "Error obtaining DB2 backup directory name", e);
		    	this.rstat.setReplicatingNowFalse();
		    	debug.exit("replication", REPBKPDAEMONCLASS, "createBackup()");
		    	return REP_OTHER_ERROR;
		    }

		    
		    if ( databaseBackupDirectory != null )
		    {
		        debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "DB2 backup directory is not null, testing good directory");
		        File testFile = new File( databaseBackupDirectory );
		        // A value that is not an existing directory is only traced and is still passed to
		        // the backup call unchanged.
		        if ( ( !testFile.isDirectory() ) || ( !testFile.exists() ) ) {
		        	debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "Bad value in tklm.backup.db2.dir");
		        }
		    }
		    else	//default the directory to the backup directory
		    {
		    	databaseBackupDirectory = backupDir;
		        debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "DB2 backup directory is null, default to backupDir");
		    }

		Integer lastIncrementalVersion = null;

		try { // run the replication backup code
		  debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "Invoking replication backup handler code.");  

		  Date pastReplicationDate = null;
		  SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
		  // Current version counter, treated as 0 when unset. A non-numeric value throws
		  // NumberFormatException, which the KLMException catch here does not handle.
		  String lastIncrementalVersionStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupversion");
		  if ( null != lastIncrementalVersionStr ) {
			  lastIncrementalVersion = Integer.parseInt(lastIncrementalVersionStr);
		  } else {
			  lastIncrementalVersion = 0;
		  }
		  
		   // Captured before the backup starts and later stored as the check time. The next
		   // incremental backup's starting date is therefore no later than the moment this one
		   // began.
		   Date backupStartTime = new Date();

		   debug.trace("replication", REPBKPDAEMONCLASS,
		    		   "createBackup()", "Taking backup isIncremental = "+isIncremental);
		   {
		      if (isIncremental) {
		    	  String lastIncrementalOrFullBackupTimeStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupTimeCheck");
		    	  this.rstat.setCurrentlyReplicatingBackupStrategy("INCREMENTAL_BACKUP");

		    	  try {
		    		  // The stored check time is parsed with the same pattern used to write it. An
		    		  // unparsable value ends with REP_OTHER_ERROR before the backup call, and the
		    		  // parsed date becomes that call's starting date.
		    		  pastReplicationDate = dateFormat.parse(lastIncrementalOrFullBackupTimeStr);
		    	  } catch ( ParseException e ) {
		    		  debug.trace("replication",REPBKPDAEMONCLASS, "createBackup()", "Error reading lastIncrementalBackupTimeCheck",e);
		    		  this.rstat.setReplicatingNowFalse();
		    		  debug.exit("replication", REPBKPDAEMONCLASS, "createBackup()");
		    		  return REP_OTHER_ERROR;
		    	  }
		          bh.backup(backupId, description, backupDir, databaseBackupDirectory , password,true,true,pastReplicationDate);
		          
		          
		      }
		      else {
		    	  this.rstat.setCurrentlyReplicatingBackupStrategy("FULL_BACKUP");
	    		  // Full backups use the seven-argument backup call with a null date in place of a
	    		  // starting date.
	    		  bh.backup(backupId, description, backupDir, databaseBackupDirectory, password,true,null);
		      }
	       }
		   
		   debug.trace("replication", REPBKPDAEMONCLASS,
		    		   "createBackup()", "ForIncrementalTestOnly "+((isIncremental)? "Incremental " : "Full ") +"created backup "+new Date());
		   


		   // The handler result is compared with REP_SUCCESS, so the bookkeeping below runs only
		   // when the handler reports 0 for this backup id.
		   backupSuccess = bh.getResult(backupId);
		   debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "backupSuccess : "+backupSuccess);

		   if ( REP_SUCCESS == backupSuccess ) {
				   // incremental backup bumps the version; full backup records the backup file and the version it was taken at.
				   debug.trace("replication", REPBKPDAEMONCLASS, "createBackup()", "ForIncrementalTestOnly backup complete isIncremental= "+isIncremental);
				       if ( isIncremental ) {
				    	   // Each successful incremental backup raises the counter by one, for
				    	   // example from 7 to 8. Later passes look up incremental files on disk
				    	   // by this number.
				    	   this.replicationConfig.add("replication.var.lastIncrementalBackupversion", (""+(lastIncrementalVersion+1)));
				    	   this.replicationConfig.add("replication.var.lastIncrementalBackupTimeCheck",dateFormat.format(backupStartTime));
				       } else {
				    	   	// The nested only-create full backup leaves the check time alone, so
				    	   	// the surrounding incremental pass keeps its previous starting date.
				    	   	// The empty-value check further down still seeds the time on a first
				    	   	// pass.
				    	   	if ( !onlyCreateFullReplicationFile ) {
				    	   		this.replicationConfig.add("replication.var.lastIncrementalBackupTimeCheck",dateFormat.format(backupStartTime));
				    	   	}
				    	   	// The counter key is written only while it is 0, so a first full
				    	   	// backup creates it and a non-zero counter is kept as it is.
				    	   	if (lastIncrementalVersion == 0) {
				    	   		this.replicationConfig.add("replication.var.lastIncrementalBackupversion", "0");
				    	   	}
				    	   	// Storing the full file and the counter at that moment lets
				    	   	// sendMissingBackups rebuild a clone from this file plus the later
				    	   	// versions. For example, a value of 12 here means versions 13 and up
				    	   	// are replayed after the full file.
				    	   	this.replicationConfig.add("replication.var.fullbackupFilename", bh.getBackupFilePath());
				    	   	this.replicationConfig.add("replication.var.lastIncrementalBackupFileBeforeFullbackup", (""+lastIncrementalVersion));
				    	
				    	   	String lastIncrementalOrFullBackupTimeStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupTimeCheck");
				    	   if ( null == lastIncrementalOrFullBackupTimeStr || lastIncrementalOrFullBackupTimeStr.isEmpty() )	
				    		this.replicationConfig.add("replication.var.lastIncrementalBackupTimeCheck",dateFormat.format(backupStartTime));
				       }
		   }
		} catch (KLMException e) {
		    auditObject.auditFailure_ResourceMng(this, "execute", "replicationNow(). ", resource.getFormattedString("CTGKM2224I",null),e);
		    auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicationNow(). ", resource.getFormattedString("CTGKM2224I",null),e);
		    debug.trace("replication", REPBKPDAEMONCLASS,
		              "createBackup()", "Error performing replication backup.",e);
		    this.rstat.setReplicatingNowFalse();
		    debug.exit("replication", REPBKPDAEMONCLASS, "createBackup()");
		    return REP_BACKUP_FAILED;
		}
		    
		// Polls once a second until BackupHandler reports it has stopped. An interrupt is only
		// traced, and the loop keeps waiting.
		while (bh.isRunning()) {
		    try {
		      Thread.sleep(1000L);
		    } catch (InterruptedException e) {
		      debug.trace("replication", REPBKPDAEMONCLASS,
		                "createBackup()", "Error occurred when performing sleep().", e);
		    }		    	  
		}
		
		//Store incremental or full backup metadata
		try {
			// The version, check time and file name set above are synced only after the handler
			// has stopped. A sync failure fails the backup even when the handler itself succeeded.
			this.replicationConfig.sync();
		} catch (KLMException e2) {
			debug.trace("replication", REPBKPDAEMONCLASS,
	                "createBackup()", "Error performing update on replicationConfig.", e2);
			this.rstat.setReplicatingNowFalse();
			debug.exit("replication", REPBKPDAEMONCLASS, "createBackup()");	    
			return REP_BACKUP_FAILED;
		}
		
		// A handler failure is reported only now, after the wait and the sync, with failure audits
		// and REP_BACKUP_FAILED.
		if (backupSuccess != REP_SUCCESS) {
		  auditObject.auditFailure_ResourceMng(this, "execute", "createBackup(). ", resource.getFormattedString("CTGKM2224I",null));
		  auditObject.auditFailure_Replication_ResourceMng(this, "execute", "createBackup(). ", resource.getFormattedString("CTGKM2224I",null));
		  debug.trace("replication",  REPBKPDAEMONCLASS,
	              "createBackup()", "Replication backup failed.");
		  debug.exit("replication", REPBKPDAEMONCLASS, "createBackup()");

		  this.rstat.setReplicatingNowFalse();
		  debug.exit("replication", REPBKPDAEMONCLASS, "createBackup()");
		  return REP_BACKUP_FAILED;
		}

		
		auditObject.auditSuccess_ResourceMng(this, "execute", "createBackup(). ", resource.getFormattedString("CTGKM2224I",null)); 
		auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "createBackup(). ", resource.getFormattedString("CTGKM2224I",null)); 
		
		debug.trace("replication",  REPBKPDAEMONCLASS, "createBackup()","Replication backup succeeded.");
		
		return 0;
	}

	/**
	 * Releases keys through the shared client right after a backup file is ready. All three
	 * settings must hold, compared ignoring case: enableKeyRelease is 'true',
	 * backup.keycert.before.serving is 'true' (null or empty count as 'true'), and
	 * backup.ReleaseKeys is 'backup'. A null enableKeyRelease or backup.ReleaseKeys skips the
	 * release. Read and release errors are logged and never reach the caller.
	 */
	private void releaseKeys() {
		String ReleaseKeysEnable;
		try {
			this.config = TKLMUtil.getConfig(true);
			ReleaseKeysEnable = (String) this.config.get("enableKeyRelease");
		
			String backupKeycertBeforeServing = (String) this.config.get("backup.keycert.before.serving");
			String bkpReleaseKeys = (String) this.replicationConfig.get("backup.ReleaseKeys");
	    	  
			// default to true when not set
			if (backupKeycertBeforeServing == null)backupKeycertBeforeServing = "true";
			if (backupKeycertBeforeServing.equalsIgnoreCase(""))backupKeycertBeforeServing = "true";

			// The null checks come before the equalsIgnoreCase calls so that an unset key skips
			// the release instead of throwing.
			if(ReleaseKeysEnable != null){
				if(bkpReleaseKeys!= null){
					// Backup must be set before release keys in order to backup the keys
					if (backupKeycertBeforeServing.equalsIgnoreCase("true") 
							&& ReleaseKeysEnable.equalsIgnoreCase("true")
							&& bkpReleaseKeys.equalsIgnoreCase("backup")){
						
						// perform a release Keys
						debug.trace("replication", REPBKPDAEMONCLASS, 
								"releaseKeys()", "keys are set to be released after taking backup.");
	
						debug.trace("replication", REPBKPDAEMONCLASS, 
			    				  "releaseKeys()", "Release the keys");
						try{
							this.client.releaseKeys();
							debug.trace("replication", REPBKPDAEMONCLASS, 
				    				  "releaseKeys()", "all the keys have been released.");
						}catch(KLMException ex){
							debug.warning("replication", REPBKPDAEMONCLASS, 
				    				  "releaseKeys()", "Error releasing the keys!.",ex);
						}
					} else {
						debug.trace("replication", REPBKPDAEMONCLASS,
								"releaseKeys()", "Either enableKeyRelase or backup.keycert.before.serving is not set to true or backup.ReleaseKeys was not 'backup'.");
					}
				} else {
					debug.trace("replication", REPBKPDAEMONCLASS, 
					          "releaseKeys()", "backup.ReleaseKeys was null.");
				}
			} else {
				debug.trace("replication", REPBKPDAEMONCLASS, 
  				      "releaseKeys()", "enableKeyRelease was null.");
			}
		} catch (KLMException e) {
			debug.warning("replication", REPBKPDAEMONCLASS, 
				      "releaseKeys()", "Exception when reading backup.ReleaseKeys from replication config file.", e);
		}
	}
	
	/**
	 * Decides, before an incremental pass, whether any clone needs a fresh full backup file. It
	 * uses V, the current counter, B, the counter stored with the last full backup, and M, the
	 * limit from maxIncrementalBackFile. Each counted clone is checked against the incremental
	 * files on disk, and the first clone that cannot be served returns true. Non-numeric stored
	 * values throw NumberFormatException to the caller.
	 */
	public boolean isFullBackupRequired() {
		String lastIncrementalOrFullBackupTimeStr = null;
		try {
			lastIncrementalOrFullBackupTimeStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupTimeCheck");
		} catch (KLMException e3) {
			debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnly Config value for replication.var.lastIncrementalBackupTimeCheck not known.");
		}
		
		// With no check time at all, no incremental history exists, so a full backup is needed.
		if ( null == lastIncrementalOrFullBackupTimeStr ) {
			debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase1  Full backup required since replication.var.lastIncrementalBackupTimeCheck is null.");
			return true;
		}

		int lastIncrementalVersion = 0;
		String lastIncrementalVersionStr = null;
		try {
			lastIncrementalVersionStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupversion");
		} catch(KLMException e2) {
			lastIncrementalVersion = 0;
		}
		if ( null != lastIncrementalVersionStr ) {
			// V, the counter, is 0 when unset or unreadable.
			lastIncrementalVersion = Integer.parseInt(lastIncrementalVersionStr);
		} else {
			lastIncrementalVersion = 0;
		}
		
		// The number of versions a clone may lag and still be caught up from stored files: between
		// 2 and 10, with a default of 10.
		int maxbackupArchieveFileToKeep = maxIncrementalBackFile();
		
		String lastIncrementalBackupFileBeforeFullbackupStr = null;
		int lastIncrementalBackupFileBeforeFullbackup = -1;
		try {
			lastIncrementalBackupFileBeforeFullbackupStr = (String) this.replicationConfig.get("replication.var.lastIncrementalBackupFileBeforeFullbackup");
		} catch (KLMException e2) {
			lastIncrementalBackupFileBeforeFullbackup = 0;
		}
		if(null != lastIncrementalBackupFileBeforeFullbackupStr) {
			// B is the counter value at the last full backup, and it is 0 when the key is missing
			// or unreadable.
			lastIncrementalBackupFileBeforeFullbackup = Integer.parseInt(lastIncrementalBackupFileBeforeFullbackupStr);
		} else {
			lastIncrementalBackupFileBeforeFullbackup = 0;
		}
		
		
		// get rerplication backup files.
		SortedMap<Integer,File> replicationbackupFilesMap = new TreeMap<Integer,File>();
		
		// Maps version number to file for each regular file whose name starts with
		// replicationIncrementalBackup. The number is the text between the last underscore and the
		// last dot, so a name like replicationIncrementalBackup_7.bak is keyed 7. A repeated
		// number keeps the file listed later.
		File folder = new File(getBackupDir()); // to get all the files from a directory
		File[] listOfFiles = folder.listFiles();
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
		    String filename = listOfFiles[i].getName();
			if (filename.startsWith("replicationIncrementalBackup")) {
		    	String backupDate = filename.substring(filename.lastIndexOf("_")+1,filename.lastIndexOf("."));
		    	replicationbackupFilesMap.put(new Integer(backupDate),listOfFiles[i]);
			}
		  }
		}
		
		
		
		String lastFullBackup = null;
		// The full file must still exist as a regular file. Both branches below that plan to
		// replay increments require this flag as well as the files.
		boolean fullBackupFileAvailable = false;
		try {
			lastFullBackup = (String) this.replicationConfig.get("replication.var.fullbackupFilename");
			if(lastFullBackup != null) {
				File fullbackupFile = new File(lastFullBackup);
				if ( fullbackupFile.exists() && !fullbackupFile.isDirectory() ) {
					fullBackupFileAvailable = true;
				} 
			}
		}catch (KLMException e1) {
			lastFullBackup = null;
		}
		
		
		// Checks slots 1 to getMaxclones. A slot is skipped when reading its IP throws, or when
		// its port is null or its read throws. A null IP alone does not skip the slot.
		for(int i=1;i <= this.rstat.getMaxclones();i++){
			String cloneHost = null;
			int clonePort = -1;
			try {
				debug.trace("replication", REPBKPDAEMONCLASS, 
			              "isFullBackupRequired()", "Read backup.ClientIP from config file.");
				cloneHost = (String)this.replicationConfig.get("backup.ClientIP"+String.valueOf(i));
			}catch (KLMException e) {
				debug.trace("replication", REPBKPDAEMONCLASS, 
				          "isFullBackupRequired()", "Exception reading backup.ClientIP"+cloneHost+" from replication config file. Skipping to next clone",e);
				continue;
			}
			
			
			try{
				debug.trace("replication", REPBKPDAEMONCLASS, 
			              	  "isFullBackupRequired()", "Reading in port from config file for backup.ClientPort"+String.valueOf(i));
				String clientport = (String)this.replicationConfig.get("backup.ClientPort"+String.valueOf(i)); 
		 		if(clientport==null){
		 			debug.trace("replication", REPBKPDAEMONCLASS, 
	    				  		"isFullBackupRequired()", "Null value for port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.");
		 			continue;
		 		}
		 		clonePort = Integer.parseInt(clientport);
			}catch(KLMException e) {
				debug.warning("replication", REPBKPDAEMONCLASS, 
	    				  "isFullBackupRequired()", "Exception when reading in port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.",e);
		 		continue;
		 	}

			String lastIncrementalBackStr = null;
			try {
				// Version this clone last applied, written by sendMissingBackups after each file
				// the clone accepted.
				lastIncrementalBackStr = (String) this.replicationConfig.get("replication.var.backup.lastSuccessfulUpdate"+i);
			} catch (KLMException e) {
				debug.warning("replication", REPBKPDAEMONCLASS, 
		  		  				  "isFullBackupRequired()", "Exception when reading in lastSuccessfulUpdate for client"+String.valueOf(i),e);
				lastIncrementalBackStr = null;
			}
			
			debug.trace("replication", REPBKPDAEMONCLASS, 
  				  "isFullBackupRequired()", 
  				  "ForIncrementalTestOnlycase8 Clone No:"+i+" lastSuccessfulUpdate="+lastIncrementalBackStr+" lastIncrementalVersion:"+lastIncrementalVersion+" lastIncrementalBackupFileBeforeFullbackupStr:" +lastIncrementalBackupFileBeforeFullbackupStr+" ");
			
			// A clone with no stored version would get the full file plus versions B+1 to V. For
			// example, V=15, B=3 and M=10 give a gap of 12, which is over the limit, so the result
			// is true. With B=8 the gap is 7, and files 9 to 15 must all be on disk.
			if ( null == lastIncrementalBackStr ) {
				// looks like there are no incremental backs available. So either we have full backup or full not required.as clone info not found.
				
				if (lastIncrementalVersion - lastIncrementalBackupFileBeforeFullbackup > maxbackupArchieveFileToKeep ) {
		    		debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", 
		    				  "ForIncrementalTestOnlycase2.1 backups required from version "+lastIncrementalBackupFileBeforeFullbackup +" but only available are from"+(lastIncrementalVersion-maxbackupArchieveFileToKeep));
		    		debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase2.1  Full backup required. clone info not found. Some of incremental backs deleted due to auto delete. Clone No:"+i);
		    		return true;
				} else {
					boolean missingAnyIncrementalBacksFile = false;
						// Versions B+1 to V inclusive must all be present. The first missing one
						// stops the scan and, through the check below, returns true.
						for ( int j=lastIncrementalBackupFileBeforeFullbackup + 1 ; j < (lastIncrementalVersion+1) ; j++) {
							if(!replicationbackupFilesMap.containsKey(j)){
								missingAnyIncrementalBacksFile = true;
								debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", 
						    				  "ForIncrementalTestOnlycase8 Full backup required.manul delete found for incremental backup file with version:"+j);
								break;
							}
						}
	
					if ( !missingAnyIncrementalBacksFile && fullBackupFileAvailable) {
						// so all files are avilable for making backup same
						debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase2.2 No Full backup required.clone info not found. Have backup and incremental backsups to make this clone up to dateClone No:"+i);
					} else {
						debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase8 Full backup required. clone info not found. Some of incremental backs deleted due manual delete. Clone No:"+i);
						return true;
					}
				}
			} else {
				// A clone at version C, behind V, is served from files C+1 to V. For example,
				// V=12, C=9 and M=10 need files 10, 11 and 12 plus the full file, while C=1 gives
				// a gap of 11 and forces a full backup. A clone already at V needs nothing.
				int lastIncrementalBackRunOnClone = Integer.parseInt(lastIncrementalBackStr);
				if(lastIncrementalVersion!= lastIncrementalBackRunOnClone) {
					// no if we need full back up or not, depends on how many back ups are skipped.
					// incase if any full backup asked it can be for not moe than 10 backups.
					if ( lastIncrementalVersion - lastIncrementalBackRunOnClone > maxbackupArchieveFileToKeep ) {
						debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase3 Full backup required. clone info found. Some of incremental backs deleted due to auto delete.Clone No:"+i);
						return true;
					}
					
					// so there are some files, for which backup as to be take.
					boolean missingAnyIncrementalBacksFile = false;
					// The same scan as for an unknown clone, but it starts after the clone's own
					// version instead of after B.
					for ( int j=lastIncrementalBackRunOnClone + 1 ; j < (lastIncrementalVersion+1) ; j++) {
						if(!replicationbackupFilesMap.containsKey(j)){
							debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", 
					    				  "ForIncrementalTestOnlycase5 Full backup required.manul delete found for backup version :"+j);
							missingAnyIncrementalBacksFile = true;
							break;
						}
					}
					if ( !missingAnyIncrementalBacksFile && fullBackupFileAvailable) {
						// so all files are avilable for making backup same
						debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase4 Full backup not required. clone info found. All backups available.Clone No:"+i);
					} else {
						debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase5 Full backup required. clone info found. Some of incremental backs deleted due to manual delete.Clone No:"+i);
						return true;
					}
				} else {
					debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase6 No full backup required. Normal execution.Clone No:"+i);
				}
			}
		} // end of for loop
			
		// Reached only when every counted clone can be served, which includes the case where no
		// slot counts at all.
		return false;
	}
	
	/**
	 * Returns the file on disk whose number equals the current counter, found with the same name
	 * parsing as isFullBackupRequired. It returns null when no file has that number; with the
	 * counter unset, it looks for number 0.
	 */
	public File getIncrementalBackupFile() {
		int lastIncrementalVersion = 0;
		String lastIncrementalVersionStr = null;
		try {
			lastIncrementalVersionStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupversion");
		} catch(KLMException e2) {
			lastIncrementalVersion = 0;
		}
		
		if ( null != lastIncrementalVersionStr ) {
			lastIncrementalVersion = Integer.parseInt(lastIncrementalVersionStr);
		} else {
			lastIncrementalVersion = 0;
		}
		
		SortedMap<Integer,File> replicationbackupFilesMap = new TreeMap<Integer,File>();
		
		File folder = new File(getBackupDir()); // to get all the files from a directory
		File[] listOfFiles = folder.listFiles();
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
		    String filename = listOfFiles[i].getName();
			if (filename.startsWith("replicationIncrementalBackup")) {
		    	String backupDate = filename.substring(filename.lastIndexOf("_")+1,filename.lastIndexOf("."));
		    	replicationbackupFilesMap.put(new Integer(backupDate),listOfFiles[i]);
			}
         }
       }
		
		return (File) (replicationbackupFilesMap.get(new Integer(lastIncrementalVersion)));
	}
	
	/**
	 * Returns true at the first slot whose IP read does not throw and whose port is non-null. The
	 * port is parsed, so a non-numeric port throws NumberFormatException instead of being skipped.
	 * The IP itself may be null.
	 */
	public boolean areAnyValidClonesAvailable() {
		for(int i=1;i <= this.rstat.getMaxclones();i++){
			String cloneHost = null;
			int clonePort = -1;
			try {
				cloneHost = (String)this.replicationConfig.get("backup.ClientIP"+String.valueOf(i));
			}catch (KLMException e) {
				debug.trace("replication", REPBKPDAEMONCLASS, 
				          "areAnyValidClonesAvailable()", "Exception reading backup.ClientIP"+cloneHost+" from replication config file. Skipping to next clone",e);
				continue;
			}
			
			
			try{
				debug.trace("replication", REPBKPDAEMONCLASS, 
			              	  "areAnyValidClonesAvailable()", "Reading in port from config file for backup.ClientPort"+String.valueOf(i));
				String clientport = (String)this.replicationConfig.get("backup.ClientPort"+String.valueOf(i)); 
		 		if(clientport==null){
		 			debug.trace("replication", REPBKPDAEMONCLASS, 
	    				  		"areAnyValidClonesAvailable()", "Null value for port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.");
		 			continue;
		 		}
		 		clonePort = Integer.parseInt(clientport);
			}catch(KLMException e) {
				debug.warning("replication", REPBKPDAEMONCLASS, 
	    				  "areAnyValidClonesAvailable()", "Exception when reading in port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.",e);
		 		continue;
		 	}
			
			debug.trace("replication", REPBKPDAEMONCLASS, 
   				  "areAnyValidClonesAvailable()", "Entry for clone available for number:"+i);
			return true;
		}
		return false; // no clones availble in file.	
	}
	
	/**
	 * True only when the counter is above 0 and every counted clone has a stored version equal to
	 * it. Any clone with a missing or different version makes it return false at once. With a
	 * non-zero counter and no counted slots, it returns true.
	 */
	public boolean areAllClonesUpTodateWithIncrementalBackup() {
		int lastIncrementalVersion = 0;
		String lastIncrementalVersionStr = null;
		try {
			lastIncrementalVersionStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupversion");
		} catch(KLMException e2) {
			lastIncrementalVersion = 0;
		}
		
		if ( null != lastIncrementalVersionStr ) {
			lastIncrementalVersion = Integer.parseInt(lastIncrementalVersionStr);
		} else {
			lastIncrementalVersion = 0;
		}
		
		// no incremental backup version yet, so clones are not considered up to date.
		if ( lastIncrementalVersion == 0  ) {
			return false;
		}
		
		for(int i=1;i <= this.rstat.getMaxclones();i++){
			String cloneHost = null;
			int clonePort = -1;
			try {
				debug.trace("replication", REPBKPDAEMONCLASS, 
			              "isFullBackupRequired()", "Read backup.ClientIP from config file.");
				cloneHost = (String)this.replicationConfig.get("backup.ClientIP"+String.valueOf(i));
			}catch (KLMException e) {
				debug.trace("replication", REPBKPDAEMONCLASS, 
				          "isFullBackupRequired()", "Exception reading backup.ClientIP"+cloneHost+" from replication config file. Skipping to next clone",e);
				continue;
			}
			
			
			try{
				debug.trace("replication", REPBKPDAEMONCLASS, 
			              	  "isFullBackupRequired()", "Reading in port from config file for backup.ClientPort"+String.valueOf(i));
				String clientport = (String)this.replicationConfig.get("backup.ClientPort"+String.valueOf(i)); 
		 		if(clientport==null){
		 			debug.trace("replication", REPBKPDAEMONCLASS, 
	    				  		"isFullBackupRequired()", "Null value for port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.");
		 			continue;
		 		}
		 		clonePort = Integer.parseInt(clientport);
			}catch(KLMException e) {
				debug.warning("replication", REPBKPDAEMONCLASS, 
	    				  "isFullBackupRequired()", "Exception when reading in port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.",e);
		 		continue;
		 	}

			String lastIncrementalBackStr = null;
			try {
				// This is the same key that sendMissingBackups advances after each file a clone
				// accepts.
				lastIncrementalBackStr = (String) this.replicationConfig.get("replication.var.backup.lastSuccessfulUpdate"+i);
			} catch (KLMException e) {
				debug.warning("replication", REPBKPDAEMONCLASS, 
		  		  				  "isFullBackupRequired()", "Exception when reading in lastSuccessfulUpdate for client"+String.valueOf(i),e);
				lastIncrementalBackStr = null;
			}
			
			debug.trace("replication", REPBKPDAEMONCLASS, 
  				  "isFullBackupRequired()", 
  				  "ForIncrementalTestOnlycase8 Clone No:"+i+" lastSuccessfulUpdate="+lastIncrementalBackStr+" lastIncrementalVersion:"+lastIncrementalVersion);
			
			if ( null == lastIncrementalBackStr ) {
				// looks like there are no incremental backs available. So either we have full backup or full not required.as clone info not found.
				return false;
			}
			
		
				int lastIncrementalBackRunOnClone = Integer.parseInt(lastIncrementalBackStr);
				// An exact match is required. For example, a clone at 7 with counter 8 is not
				// current.
				if(lastIncrementalVersion!= lastIncrementalBackRunOnClone) {
				return false;
				} else {
					debug.trace("replication", REPBKPDAEMONCLASS, "isFullBackupRequired()", "ForIncrementalTestOnlycase6 No full backup required. Normal execution.Clone No:"+i);
				}
			
		} // end of for loop
			
		return true;
	}
	
	/**
	 * True when each counted slot's backup.Client.LastReplication.result is exactly CTGKM2236I,
	 * the value written after a successful transfer. A missing value or the failure value
	 * CTGKM2237E gives false. With no counted slots, it returns true.
	 */
	public boolean areAllClonesUpTodateWithFullBackup() {
		
		for(int i=1;i <= this.rstat.getMaxclones();i++){
			String cloneHost = null;
			int clonePort = -1;
			try {
				debug.trace("replication", REPBKPDAEMONCLASS, 
			              "isFullBackupRequired()", "Read backup.ClientIP from config file.");
				cloneHost = (String)this.replicationConfig.get("backup.ClientIP"+String.valueOf(i));
			}catch (KLMException e) {
				debug.trace("replication", REPBKPDAEMONCLASS, 
				          "isFullBackupRequired()", "Exception reading backup.ClientIP"+cloneHost+" from replication config file. Skipping to next clone",e);
				continue;
			}
			
			
			try{
				debug.trace("replication", REPBKPDAEMONCLASS, 
			              	  "isFullBackupRequired()", "Reading in port from config file for backup.ClientPort"+String.valueOf(i));
				String clientport = (String)this.replicationConfig.get("backup.ClientPort"+String.valueOf(i)); 
		 		if(clientport==null){
		 			debug.trace("replication", REPBKPDAEMONCLASS, 
	    				  		"isFullBackupRequired()", "Null value for port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.");
		 			continue;
		 		}
		 		clonePort = Integer.parseInt(clientport);
			}catch(KLMException e) {
				debug.warning("replication", REPBKPDAEMONCLASS, 
	    				  "isFullBackupRequired()", "Exception when reading in port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.",e);
		 		continue;
		 	}

			String lastIncrementalBackStr = null;
			try {
				lastIncrementalBackStr = (String) this.replicationConfig.get("backup.Client.LastReplication.result"+i);
			} catch (KLMException e) {
				debug.warning("replication", REPBKPDAEMONCLASS, 
		  		  				  "isFullBackupRequired()", "Exception when reading in lastSuccessfulUpdate for client"+String.valueOf(i),e);
				lastIncrementalBackStr = null;
			}
			
			// The constant is written first, so a null stored value compares as unequal instead of
			// throwing.
			if ( ! ("CTGKM2236I").equals(lastIncrementalBackStr) ) {
				debug.trace("replication", REPBKPDAEMONCLASS, 
		  				  "isFullBackupRequired()", "last full backup not successful. Clone No:"+i);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns replication.BackupDestDir when it names an existing, writable directory. A missing,
	 * unreadable, absent, non-directory or non-writable setting falls back to the data folder
	 * under the root path, so callers never get null.
	 */
	private String getBackupDir() {
		String backupDir = null; 
	    // read from the config file replication.BackupDestDir. if not available it will go for default dir
	    try {
	      backupDir = (String) replicationConfig.get("replication.BackupDestDir");
	    } catch (KLMException e) {
	      debug.trace("replication", REPBKPDAEMONCLASS, 
	                  "getBackupDir()", "No value found for replication.BackupDestDir. ");
	    }
	    
	    // check if the backupDir exist and is a directory
	    if (backupDir != null) {
	      // exists is kept from this first test, so the block below runs only for a path that was
	      // absent and not for one already replaced with the default.
	      boolean exists = new File(backupDir).exists();
	      if (exists) {
	    	  File backupDirFile = new File(backupDir);
		      if (backupDirFile.isDirectory()) {
		    	  if ( ! backupDirFile.canWrite() ) {
		    		  debug.trace("replication", REPBKPDAEMONCLASS, 
			                  	"getBackupDir()", "replication.BackupDestDir: " + backupDir + " does not have write permission.");
		    		  backupDir = TKLMUtil.TKLM_ROOT+File.separator+"data";
				      debug.trace("replication", REPBKPDAEMONCLASS, 
					                  "getBackupDir()", "replication.BackupDestDir. Defaulting to: "+backupDir);
		    	  } else {
			          debug.trace("replication", REPBKPDAEMONCLASS, 
			                  "getBackupDir()", "replication.BackupDestDir is : " + backupDir); 
		    	  }
		      } else {
			      backupDir = TKLMUtil.TKLM_ROOT+File.separator+"data";
			      debug.trace("replication", REPBKPDAEMONCLASS, 
		                  		"getBackupDir()", "replication.BackupDestDir. Defaulting to: "+backupDir);
		      }
	      }
	      
	      if (!exists) {
	        debug.trace("replication", REPBKPDAEMONCLASS, 
	                    "getBackupDir()", "replication.BackupDestDir: " + backupDir + " in the config file does not exist.");
	        backupDir = TKLMUtil.TKLM_ROOT+File.separator+"data";
	        debug.trace("replication", REPBKPDAEMONCLASS, 
	                    "getBackupDir()", "Defaulting to backup destination directory to: " + backupDir);
	      }
	    }
	    if (backupDir == null) {
	      backupDir = TKLMUtil.TKLM_ROOT+File.separator+"data";
	      debug.trace("replication", REPBKPDAEMONCLASS, 
	                  "getBackupDir()", "replication.BackupDestDir in the config file is not valid. Defaulting to: " + backupDir);
	    
	    }
	    if (backupDir.equalsIgnoreCase("")) {
	    	backupDir = TKLMUtil.TKLM_ROOT+File.separator+"data";
	    	debug.trace("replication", REPBKPDAEMONCLASS, 
	    			"getBackupDir()", "replication.BackupDestDir in the config file is not valid. Defaulting to: " + backupDir);
	      
	    }
	    return backupDir;
	}
	
	/**
	 * Reads replication.Incremental.MaxBackupNum and accepts values from 2 to 10 inclusive. An
	 * absent value, a failed read, or a value outside that range, such as 1 or 25, yields 10. A
	 * non-numeric value throws NumberFormatException to the caller.
	 */
	private int maxIncrementalBackFile() {
	    // read from the config file replication.Incremental.MaxBackupNum. if not available it will go for default 10
		int backupNum = 10; 
	    String backupMaxNum = null;
	    try {
	    	backupMaxNum = (String) this.replicationConfig.get("replication.Incremental.MaxBackupNum");
	    } catch (KLMException e) {
	    		debug.warning("replication", REPBKPDAEMONCLASS, 
	                  "maxIncrementalBackFile", "Exception when retrieving the replication.MaxBackupNum from the config file", e);
	    }
	    
	    if (backupMaxNum != null) {
	    	backupNum = Integer.parseInt(backupMaxNum);
	      if ((2 <= backupNum) && (backupNum <= 10)) {
	    	  debug.trace("replication", REPBKPDAEMONCLASS, "maxIncrementalBackFile", "replication.MaxBackupNum from the config file is: " + backupNum + ".");
	      } else {
	    	  backupNum = 10;
	    	  debug.trace("replication", REPBKPDAEMONCLASS, "maxIncrementalBackFile", "replication.MaxBackupNum in the config file is not valid. Defaulting to 10");
	    	  debug.trace("replication", REPBKPDAEMONCLASS, "maxIncrementalBackFile", "replication.MaxBackupNum from the config file is: " + backupNum + ".");
	      }
	    } else {
	    	backupNum = 10;
	    	debug.trace("replication", REPBKPDAEMONCLASS, "maxIncrementalBackFile",
	                    "replication.MaxBackupNum doesn't exist in replication config file. Defaulting to: " + backupNum + ".");
	    }
	    return backupNum;
	}
	
	/**
	 * Send Backup to Clone and Replicate Keys and Keystores
	 * <p>
	 * Reads target clone IPs and ports from config file and will send backup to those clones.
	 * 
	 */
	private int sendBackupToClone(boolean isTKLMReplicationNowCLI,File replicationBkp,String password,boolean isIncremental) {
	    // Holds the result in a one-element array because the lambda below cannot assign a local.
	    // It keeps the code of the last clone that failed: clone 1 returning REP_TRANSPORT_ERROR
	    // and then clone 3 returning REP_CLONE_RESPONSE_TIMEOUT ends as the timeout code, and a
	    // later success does not reset it.
	    int[] overallReplicationResult = new int[1];
	    overallReplicationResult[0] = REP_SUCCESS;
		
		debug.trace("replication", REPBKPDAEMONCLASS, 
              "sendBackupToClone()", "Started sending backup to clone");
	    // now read back in the bytes from encrypted back up file.
         debug.trace("replication", REPBKPDAEMONCLASS,
                    "sendBackupToClone()", "Read backup file into a byte array.");
		RandomAccessFile f = null;
        byte[] backupData = null;
        try {
      	  // Reads the whole file into one array sized to its length before encoding. An
      	  // IOException clears the busy flag and ends the pass with REP_OTHER_ERROR.
      	  f = new RandomAccessFile(replicationBkp.getAbsoluteFile(),"r");
      	  backupData = new byte[(int)f.length()];
      	  f.read(backupData);
      	  f.close();
        } catch (IOException e) {
        	debug.trace("replication", REPBKPDAEMONCLASS, 
                    "sendBackupToClone()", "Error reading backup file into a byte array.",e);
        	this.rstat.setReplicatingNowFalse();
        	debug.exit("replication", REPBKPDAEMONCLASS, "sendBackupToClone()");
        	return REP_OTHER_ERROR;
        }
        
        String backupIdent = "";
        // For incremental files the identifier is the text after the prefix and the one character
        // that follows it, up to the last dot, for example 7 from
        // replicationIncrementalBackup_7.bak. For full files it is characters 18 to 45 of the
        // name.
        if ( isIncremental ) 
        	backupIdent = replicationBkp.getName().substring("replicationIncrementalBackup".length()+1,replicationBkp.getName().lastIndexOf("."));
        else
        	backupIdent = replicationBkp.getName().substring(18,46);
        
        String tesmpFile = backupIdent;
        debug.trace("replication", REPBKPDAEMONCLASS, 
                    "sendBackupToClone()", "Successfully read backup file into a byte array.");
    
        debug.trace("replication", REPBKPDAEMONCLASS,
                    "sendBackupToClone()", "Create a valid replication protocol encoded message for clone.");
        
        // to specify if the restores must be serialized.
        final boolean serializeRestores = true;
        
        // The message is encoded once here. It is used for every full-mode clone and for the CLI
        // target, while incremental clones get messages built by sendMissingBackups instead.
        byte[] encodedmessage = rp.encodeBackupMessage(backupData,backupIdent,password,serializeRestores,isIncremental);
        debug.trace("replication", REPBKPDAEMONCLASS,
                    "sendBackupToClone()", "encodedmessage header is: " + 
                    String.format("%02X", encodedmessage[0]) + " " +
                    String.format("%02X", encodedmessage[1]) + " " +
                    String.format("%02X", encodedmessage[2]) + " " +
                    String.format("%02X", encodedmessage[3]) + " " +
                    String.format("%02X", encodedmessage[4]) + ".");
        debug.trace("replication", REPBKPDAEMONCLASS,
                    "sendBackupToClone()", "Successfully created a valid replication protocol encoded message for clone.");
               
        // Single CLI mode ignores the configured slots and the incremental replay. The message
        // encoded above goes to the CLI IP and port, and this method writes no per-slot keys on
        // this path.
        if(CLI_isSingleReplication) {
        	// process only the clone given through the CLI.
        	debug.trace("replication", REPBKPDAEMONCLASS,
                    "sendBackupToClone()", "Process a single specified clone.");
        
            debug.trace("replication", REPBKPDAEMONCLASS,
                "sendBackupToClone()", "Invoke file transfer to clone.");
            int replicationResult = REP_INITIALIZEDVALUE;
              
            //Send the encoded backup to clones
            final String fcloneHost = CLI_ReplicationNowIP;
            final int fclonePort = CLI_ReplicationNowPort;
            
            try {
                // An exception from replicateClone is only logged, so the CLI result then records
                // REP_INITIALIZEDVALUE for this target.
                replicationResult = replicateClone(fcloneHost,fclonePort, isTKLMReplicationNowCLI,encodedmessage);
              	debug.trace("replication", REPBKPDAEMONCLASS,
                           "sendBackupToClone()", "After invoking file transfer to clone.");
            }
             catch (Exception e ) {
             	debug.warning("replication", REPBKPDAEMONCLASS, 
                 "sendMissingBackups()", "unexpected Exception replicateClone.",e);
             }
              
              if (isTKLMReplicationNowCLI) {
            	  debug.trace("replication", REPBKPDAEMONCLASS,
                      "sendBackupToClone()", "Save replication result.");
                  AddReplicationNowCLIResult(fcloneHost, fclonePort, new Integer(replicationResult));
              }
        }
        else {
        	// process all clones the normal way.
        	
        	debug.trace("replication", REPBKPDAEMONCLASS,
                    "sendBackupToClone()", "Process all clones.");
	        debug.trace("replication", REPBKPDAEMONCLASS,
	                    "sendBackupToClone()", "Loop to send backup to all clones.");
	        
	        // Slots run one after another in order 1 to getMaxclones. A return inside the lambda
	        // only moves on to the next slot.
	        IntStream.rangeClosed(1,this.rstat.getMaxclones()).forEach(i ->{
			    Date startTime = new Date();
	        	// Cleared per slot so that a reason set by replicateClone for an earlier clone is
	        	// not stored against this one.
	        	failureMessageId = null;//initialize for every iteration of clone.
	            int replicationResult = REP_INITIALIZEDVALUE;
	            String cloneHost = null;
	    		 int clonePort = -1;
	    		 
	    		 try {
	    			 debug.trace("replication", REPBKPDAEMONCLASS, 
	                           "sendBackupToClone()", "Read backup.ClientIP from config file.");
	    			 // Unlike the checking methods above, a null IP here skips the slot, as do a
	    			 // null port and a failed read.
	    			 cloneHost = (String)this.replicationConfig.get("backup.ClientIP"+String.valueOf(i));
		             if(cloneHost==null){
		            	 debug.trace("replication", REPBKPDAEMONCLASS, 
	          				  		"sendBackupToClone()", "Null value for host from config file for backup.Clienthost"+String.valueOf(i)+". Skipping to next clone.");
		            	 return;
		             }
	    		 }catch (KLMException e) {
	    			 debug.trace("replication", REPBKPDAEMONCLASS, 
	                           "sendBackupToClone()", "Exception reading backup.ClientIP"+cloneHost+" from replication config file. Skipping to next clone",e);
	    			 return;
	    		 }
	    		 
	    		 try{
		        	debug.trace("replication", REPBKPDAEMONCLASS, 
		              	  "sendBackupToClone()", "Reading in port from config file for backup.ClientPort"+String.valueOf(i));
		        	String clientport = (String)this.replicationConfig.get("backup.ClientPort"+String.valueOf(i)); 
		     		if(clientport==null){
		     			debug.trace("replication", REPBKPDAEMONCLASS, 
		    				  		"sendBackupToClone()", "Null value for port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.");
		     			return;
		     		}
		     		// A non-numeric port throws NumberFormatException out of the lambda and ends
		     		// the whole loop. replicationNow's final catch then clears the flag and
		     		// returns REP_OTHER_ERROR.
		     		clonePort = Integer.parseInt(clientport);
				}catch(KLMException e) {
			    	debug.trace("replication", REPBKPDAEMONCLASS, 
			    				"sendBackupToClone()", "Exception when reading in port from config file for backup.ClientPort"+String.valueOf(i)+". Skipping to next clone.",e);
			 		return;
				}
	    		      
	             //Send the encoded backup to clones
	            final String fcloneHost = cloneHost;
	            final int fclonePort = clonePort;
	            
	            debug.trace("replication", REPBKPDAEMONCLASS,
	                        "sendBackupToClone()", "Invoke replication for clone host: "+fcloneHost+" and port: "+fclonePort+".");

	            if ( isIncremental ) {
	            	debug.trace("replication", REPBKPDAEMONCLASS,
			                        "sendMissingBackups()", "Incremental backup full process - Sending full backup to clone:"+cloneHost);
			          // In incremental mode each clone gets exactly the versions it lacks, based
			          // on its stored version, rather than the single message encoded above.
			          replicationResult = sendMissingBackups(i,isTKLMReplicationNowCLI,fcloneHost,fclonePort,password,isIncremental);
			          debug.trace("replication", REPBKPDAEMONCLASS,
			                        "sendMissingBackups()", "Incremental backup full process - complete Sending full backup to clone:"+cloneHost);  
	            } else {
	            	
	            	debug.trace("replication", REPBKPDAEMONCLASS,
			                        "sendMissingBackups()", "Full backup process - Sending full backup to clone:"+cloneHost+" file name "+tesmpFile);
	            		
		            try {
		                // An exception here leaves replicationResult at REP_INITIALIZEDVALUE,
		                // which the code below treats as a failure for this slot.
		                replicationResult = replicateClone(fcloneHost,fclonePort, isTKLMReplicationNowCLI,encodedmessage);
		                debug.trace("replication", REPBKPDAEMONCLASS,
		                        "sendMissingBackups()", "Full backup process - complete Sending full backup to clone:"+cloneHost+" file name "+tesmpFile);

		            }
		             catch (Exception e ) {
		             	debug.warning("replication", REPBKPDAEMONCLASS, 
		                 "sendMissingBackups()", "unexpected Exception replicateClone.",e);
		             }
	            }
	            
	            debug.trace("replication", REPBKPDAEMONCLASS,
	                    "sendBackupToClone()", "After invoking replication to clone.");

	            if (isTKLMReplicationNowCLI) {
	            	  debug.trace("replication", REPBKPDAEMONCLASS,
	                           "sendBackupToClone()", "Save replication result.");
	                  // Recorded for every slot that passed the host and port reads, so CLI
	                  // results include failures as well as successes.
	                  AddReplicationNowCLIResult(fcloneHost, fclonePort, new Integer(replicationResult));
	              }
	             
	              if (replicationResult == REP_SUCCESS) {
	              Date date = new Date();
	    			 // Set after each successful clone, so after the loop it holds the time of the
	    			 // last success in this pass.
	    			 this.rstat.setLastSuccessfulReplication(date.getTime());
	              }
	              
	              if (replicationResult != REP_SUCCESS){
	            	// replicateClone sets the reason on its own failure paths. When it stayed
	            	// null, for example when sendMissingBackups failed before contacting the
	            	// clone, the generic id CTGKM3454E is stored.
	            	if (failureMessageId == null)
	          		{
	                    failureMessageId = "CTGKM3454E";
	          		}
	            	debug.trace("replication", REPBKPDAEMONCLASS,
	                              "sendBackupToClone()", "Replication result is not successful.");
	            	overallReplicationResult[0]= replicationResult;
	            	//update the replication file with failure.
	            	
	      			try {
	    					debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()",
	    								"Update the replication config file with failure information");
	    					
	    					String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
	    					replaceConfigEntries("lastSuccessfulReplicationDate", lastSuccessDate);
	    					replaceConfigEntries("lastReplicationDate", this.rstat.getLastReplication());
	    					// Per-slot keys use the loop index as a suffix, for example
	    					// backup.Client.LastReplication.result2 for slot 2. The failure value
	    					// written here is what makes areAllClonesUpTodateWithFullBackup return
	    					// false on the next pass.
	    					this.replicationConfig.add("backup.Client.LastReplication.result"+i, "CTGKM2237E");
	    					this.replicationConfig.add("backup.Client.replication.failure.reason"+i, failureMessageId);
	    					
	    					debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()", 
	    									"Updated ReplicationConfig.properties with failure message");
	    					this.replicationConfig.sync();
	    				} catch (KLMException e) {
	    					debug.trace("replication", REPBKPDAEMONCLASS, "sendBackupToClone()",
	    								"Exception update ReplicationConfig.properties to config file.", e);
	    				}
	          	

	              } else {
	            	debug.trace("replication", REPBKPDAEMONCLASS,
	      	                     "sendBackupToClone()", "update replication.var.backup.lastSuccessfulUpdate to config file.");
	            	try {
						debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
								"Update the replication config file with the last successful replication date.");
						
						String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
						replaceConfigEntries(
								"lastSuccessfulReplicationDate",lastSuccessDate);
						replaceConfigEntries(
								"lastReplicationDate",this.rstat.getLastReplication());
						// On success the slot's status receives the last success date, and any
						// earlier failure reason for the slot is removed.
						replaceConfigEntries("backup.ClientStatus"+i,lastSuccessDate);
								
						this.replicationConfig.add("backup.Client.LastReplication.result"+i,REP_SUCCESS==REP_SUCCESS?"CTGKM2236I":"CTGKM2237E");
						this.replicationConfig.delete("backup.Client.replication.failure.reason"+i);
						debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
										"Updated ReplicationConfig.properties with failure message");
						this.replicationConfig.sync();
					} catch (KLMException e) {
						debug.trace("replication", REPBKPDAEMONCLASS,
		                                "sendBackupToClone()", 
		                                "Exception update replication.var.backup.lastSuccessfulUpdate to config file.", e);
					}           	
	                debug.trace("replication", REPBKPDAEMONCLASS,
	                                "sendBackupToClone()", "Replication result is a success.");
	              }
	            debug.trace("replication", REPBKPDAEMONCLASS, 
		                    "replicationNow()", (isIncremental ? "Incremental" : "Full" ) +" replication sending backup and getting response from clone "+cloneHost+" took "+ (System.currentTimeMillis()-startTime.getTime())+" milli-seconds");

	         });//end lamba for loop
	       } //else for dealing in Replication Now with one clone ends.
        
  
         // Cleared after all slots, whether they succeeded or not, which ends the busy period of a
         // pass that reached sending.
         this.rstat.setReplicatingNowFalse();
         debug.trace("replication", REPBKPDAEMONCLASS,
                     "sendBackupToClone()", "Replication completed.");
         debug.exit("replication", REPBKPDAEMONCLASS, "sendBackupToClone()");
         return overallReplicationResult[0];
	}
	
	/**
	 * Skips the replace when either argument is null, so a date that ReplicationStatus has not yet
	 * produced leaves the stored entry unchanged.
	 */
	private void replaceConfigEntries(String key, Object Value) throws KLMException{
		if(key != null && Value != null) {
		this.replicationConfig.replace(key, Value);
		}
	}
	
	/**
	 * Brings one slot up to the current counter V by sending stored files in order. After each
	 * accepted file it stores the version reached, so a later pass resumes from there. A clone
	 * with no stored version, or one below B, the counter at the last full backup, first gets the
	 * full file and then B+1 to V. Any other clone at C gets C+1 to V. The first failed send
	 * returns its code.
	 */
	private int sendMissingBackups(int hostNumber,boolean isTKLMReplicationNowCLI,String cloneHost, int clonePort,String password,boolean isIncremental) {
		int lastIncrementalVersion = 0;
		String lastIncrementalVersionStr = null;
		try {
			lastIncrementalVersionStr = (String)this.replicationConfig.get("replication.var.lastIncrementalBackupversion");
		} catch(KLMException e2) {
			lastIncrementalVersion = 0;
		}
		
		if ( null != lastIncrementalVersionStr ) {
			lastIncrementalVersion = Integer.parseInt(lastIncrementalVersionStr);
		} else {
			lastIncrementalVersion = 0;
		}
		
		// M is used below with an inclusive comparison: a gap equal to M is already refused.
		int maxbackupArchieveFileToKeep = maxIncrementalBackFile();
		
		String lastIncrementalBackupFileBeforeFullbackupStr = null;
		int lastIncrementalBackupFileBeforeFullbackup = -1;
		try {
			lastIncrementalBackupFileBeforeFullbackupStr = (String) this.replicationConfig.get("replication.var.lastIncrementalBackupFileBeforeFullbackup");
		} catch (KLMException e2) {
			lastIncrementalBackupFileBeforeFullbackup = 0;
		}
		if(null != lastIncrementalBackupFileBeforeFullbackupStr) {
			lastIncrementalBackupFileBeforeFullbackup = Integer.parseInt(lastIncrementalBackupFileBeforeFullbackupStr);
		} else {
			lastIncrementalBackupFileBeforeFullbackup = 0;
		}
		
		
		// get rerplication backup files.
		SortedMap<Integer,File> replicationbackupFilesMap = new TreeMap<Integer,File>();
		
		// Builds the same number-to-file map as isFullBackupRequired, so file numbers here follow
		// the same name rule.
		File folder = new File(getBackupDir()); // to get all the files from a directory
		File[] listOfFiles = folder.listFiles();
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
		    String filename = listOfFiles[i].getName();
			if (filename.startsWith("replicationIncrementalBackup")) {
		    	String backupDate = filename.substring(filename.lastIndexOf("_")+1,filename.lastIndexOf("."));
		    	replicationbackupFilesMap.put(new Integer(backupDate),listOfFiles[i]);
			}
		  }
		}

		
      int replicationResult = REP_INITIALIZEDVALUE;
      String lastIncrementalBackStr = null;
		try {
			lastIncrementalBackStr = (String) this.replicationConfig.get("replication.var.backup.lastSuccessfulUpdate"+hostNumber);
			
			debug.trace("replication", REPBKPDAEMONCLASS, 
  				  "sendMissingBackups()", 
  				  "ForIncrementalTest Clone No:"+hostNumber+" lastSuccessfulUpdate="+lastIncrementalBackStr+" lastIncrementalVersion:"+lastIncrementalVersion+" lastIncrementalBackupFileBeforeFullbackupStr:" +lastIncrementalBackupFileBeforeFullbackupStr+" ");
		} catch (KLMException e) {
			debug.warning("replication", REPBKPDAEMONCLASS, 
	  				  "sendMissingBackups()", "Exception when reading in lastSuccessfulUpdate for client"+String.valueOf(hostNumber),e);
			lastIncrementalBackStr = null;
		}
		// first case, if last succesful update was not performed on this cline at all. high probability case is while addition of new clone.
			
		// even if last incrementa update was present, if full backup was taken and it is later than lastIncrementalBackStr. get that is reurn
		if(lastIncrementalBackStr != null) {
			// A stored version below B is treated as no version, so the clone is rebuilt from the
			// last full file. For example, B=12 and C=5 sends the full file and then versions 13
			// to V.
			int lastIncrementalBackRunOnClone = Integer.parseInt(lastIncrementalBackStr);
			if ( lastIncrementalBackupFileBeforeFullbackup  > lastIncrementalBackRunOnClone ) {
				lastIncrementalBackStr = null;
			}
		}
		
		byte[] encodedmessage = null;
		if(null == lastIncrementalBackStr) {
			String lastFullBackup = null;
			try {
				lastFullBackup = (String) this.replicationConfig.get("replication.var.fullbackupFilename");
			}catch (KLMException e1) {
				debug.warning("replication",REPBKPDAEMONCLASS, 
		  				  "sendMissingBackups()", "not able to read config file property replication.var.fullbackupFilename",e1);
				return REP_OTHER_ERROR;
			}
			File fullbackupFile = new File(lastFullBackup);
			// A missing full file ends this slot with REP_OTHER_ERROR before contacting the clone.
			// failureMessageId then stays null, and sendBackupToClone stores CTGKM3454E.
			if ( ! fullbackupFile.exists() || fullbackupFile.isDirectory() ) {
				debug.trace("replication",REPBKPDAEMONCLASS, 
		  				  "sendMissingBackups()", "backup file does nto exists:"+lastFullBackup);
				return REP_OTHER_ERROR;
			}
		        	  
			// The full file is encoded as non-incremental even in an incremental pass, so its
			// identifier comes from characters 18 to 45 of its name.
			encodedmessage = createEncodedMessage(fullbackupFile,password,false);
			if ( null ==  encodedmessage ) {
				return REP_OTHER_ERROR;
			}

			//Send the encoded backup to clones
			debug.trace("replication", REPBKPDAEMONCLASS,
		                   "sendMissingBackups()", "Sending missing full backup to clone:"+hostNumber+" file name "+fullbackupFile.getName());	            		
	        try {
	            replicationResult = replicateClone(cloneHost,clonePort, isTKLMReplicationNowCLI,encodedmessage);
	            debug.trace("replication", REPBKPDAEMONCLASS,
                        "sendMissingBackups()", "Sending missing complete full backup to clone:"+hostNumber+" file name "+fullbackupFile.getName());
	        }
	         catch (Exception e ) {
	         	debug.warning("replication", REPBKPDAEMONCLASS, 
	             "sendMissingBackups()", "unexpected Exception replicateClone.",e);
	         }
	        // A failed full transfer returns before any version is stored, so the next pass starts
	        // again from the full file.
	        if(replicationResult != REP_SUCCESS ) {
	        	debug.trace("replication", REPBKPDAEMONCLASS,
	                    "sendMissingBackups()", "Replication result is not successful.");
	        	return replicationResult;
	        }
	        
        	debug.trace("replication", REPBKPDAEMONCLASS,
	                     "sendMissingBackups()", "update replication.var.backup.lastSuccessfulUpdate to config file.");
	        try {
				Date date = new Date();  
				this.rstat.setLastSuccessfulReplication(date.getTime());
				debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
						"Update the replication config file with the last successful replication date.");
				
				String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
				replaceConfigEntries(
						"lastSuccessfulReplicationDate",lastSuccessDate);
				// After the full file the clone is recorded at B. If a later version then fails,
				// the next pass resumes from B+1 instead of resending the full file.
				replaceConfigEntries(
		                            "replication.var.backup.lastSuccessfulUpdate"+hostNumber,""+lastIncrementalBackupFileBeforeFullbackup);
	
	                this.replicationConfig.sync();
			}catch (KLMException e) {
				debug.warning("replication", REPBKPDAEMONCLASS, 
                            "sendMissingBackups()", "Exception update replication.var.backup.lastSuccessfulUpdate to config file.",e);
			}
	        debug.trace("replication", REPBKPDAEMONCLASS,
                        "sendMissingBackups()", "Replication result is a success.");
	        
	    // Versions B+1 to V are sent in order, and each one is recorded on success. A failure
	    // partway leaves the clone at the last version it accepted.
	    for ( int i = lastIncrementalBackupFileBeforeFullbackup + 1 ; i <= lastIncrementalVersion ; i++ ) {
	      replicationResult = REP_INITIALIZEDVALUE;
	      encodedmessage = createEncodedMessage(replicationbackupFilesMap.get(new Integer(i)),password,isIncremental);
	      if ( null ==  encodedmessage ) {
	        	return REP_OTHER_ERROR;
	      }
	        final String fcloneHost = cloneHost;
	        final int fclonePort = clonePort;
	        
	        debug.trace("replication", REPBKPDAEMONCLASS,
	                    "sendMissingBackups()", "Sending backup to clone:"+hostNumber+" version Number"+i);	            		
	        try {
	            replicationResult = replicateClone(fcloneHost,fclonePort, isTKLMReplicationNowCLI,encodedmessage);
	            debug.trace("replication", REPBKPDAEMONCLASS,
                        "sendMissingBackups()", "Send complete of backup to clone:"+hostNumber+" version Number"+i+" file"+replicationbackupFilesMap.get(new Integer(i)).getName());
	        }
	         catch (Exception e ) {
	         	debug.warning("replication", REPBKPDAEMONCLASS, 
	             "sendMissingBackups()", "unexpected Exception replicateClone.",e);
	         }
	        
	        if(replicationResult != REP_SUCCESS ){
	        	debug.trace("replication", REPBKPDAEMONCLASS,
	                    "sendMissingBackups()", "Replication result is not successful.");
	        	return replicationResult;
	        	
	        }
	        	debug.trace("replication", REPBKPDAEMONCLASS,
		                     "sendMissingBackups()", "update replication.var.backup.lastSuccessfulUpdate to config file.");
	        	try {
					Date date = new Date();  
					this.rstat.setLastSuccessfulReplication(date.getTime());
					debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
							"Update the replication config file with the last successful replication date.");
					
					String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
					replaceConfigEntries(
							"lastSuccessfulReplicationDate",lastSuccessDate);
					replaceConfigEntries(
			                            "replication.var.backup.lastSuccessfulUpdate"+hostNumber,""+i);
		
		                this.replicationConfig.sync();
				}catch (KLMException e) {
					debug.warning("replication", REPBKPDAEMONCLASS, 
                            "sendMissingBackups()", "Exception update replication.var.backup.lastSuccessfulUpdate to config file.",e);
				}
	        	
	              debug.trace("replication", REPBKPDAEMONCLASS,
	                                "sendMissingBackups()", "Replication result is a success.");
	        
	        	
	      	}
	    } 
		
		// Here C is at least B, since a lower value was turned into null above, and the full-file
		// branch ended with a return or left the value null.
		if ( null != lastIncrementalBackStr ) {	
			int lastIncrementalBackRunOnClone = Integer.parseInt(lastIncrementalBackStr);
			if ( lastIncrementalBackupFileBeforeFullbackup  > lastIncrementalBackRunOnClone )
				lastIncrementalBackRunOnClone = lastIncrementalBackupFileBeforeFullbackup;

	    	// A clone exactly one version behind, for example C=7 and V=8, gets only file 8. This
	    	// is the usual case after a single incremental backup.
	    	if(lastIncrementalVersion-1 == lastIncrementalBackRunOnClone) {
	    		debug.trace("replication", REPBKPDAEMONCLASS, 
	    				  "sendMissingBackups()", "ForIncrementalTest No full backup required. Normal execution.Clone No:"+hostNumber);
	    		encodedmessage = createEncodedMessage(replicationbackupFilesMap.get(new Integer(lastIncrementalVersion)),password,isIncremental);
	    	        if ( null ==  encodedmessage ) {
	    	        	return REP_OTHER_ERROR;
	    	        }
	    	        
	    	        //Send the encoded backup to clones
	    	        final String fcloneHost = cloneHost;
	    	        final int fclonePort = clonePort;
	    	        
	    	        debug.trace("replication", REPBKPDAEMONCLASS,
	    	                    "sendMissingBackups()", "Send started of backup to clone:"+hostNumber+" file :"+replicationbackupFilesMap.get(new Integer(lastIncrementalVersion)).getName());            		
	    	        try {
	    	            replicationResult = REP_INITIALIZEDVALUE;
	    	            replicationResult = replicateClone(fcloneHost,fclonePort, isTKLMReplicationNowCLI,encodedmessage);
	    	            debug.trace("replication", REPBKPDAEMONCLASS,
		                        "sendMissingBackups()", "Send complete of backup to clone:"+hostNumber+" version Number:"+lastIncrementalVersion+" file :"+replicationbackupFilesMap.get(new Integer(lastIncrementalVersion)).getName());
	    	        }
	    	         catch (Exception e ) {
	    	         	debug.warning("replication", REPBKPDAEMONCLASS, 
	    	             "sendMissingBackups()", "unexpected Exception replicateClone.",e);
	    	         }
	    	        
	    	        if(replicationResult != REP_SUCCESS){
	    	        	debug.trace("replication", REPBKPDAEMONCLASS,
	    	                    "sendMissingBackups()", "Replication result is not successful.");
	    	        	return replicationResult;
	    	        } else {
	    	        	debug.trace("replication", REPBKPDAEMONCLASS,
			                     "sendMissingBackups()", "update replication.var.backup.lastSuccessfulUpdate to config file.");
	    	        	try {
	    					Date date = new Date();  
	    					this.rstat.setLastSuccessfulReplication(date.getTime());
	    					debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
	    							"Update the replication config file with the last successful replication date.");
	    					
	    					String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
	    					replaceConfigEntries(
	    							"lastSuccessfulReplicationDate",lastSuccessDate);
	    					// The clone is now recorded at V, which makes it count as current in
	    					// areAllClonesUpTodateWithIncrementalBackup.
	    					replaceConfigEntries(
	    			                            "replication.var.backup.lastSuccessfulUpdate"+hostNumber,""+lastIncrementalVersion);
	    		
	    		                this.replicationConfig.sync();
	    				}catch (KLMException e) {
	    					debug.warning("replication", REPBKPDAEMONCLASS, 
                                    "sendMissingBackups()", "Exception update replication.var.backup.lastSuccessfulUpdate to config file.",e);
	    				}
	    	        	
	    	              debug.trace("replication", REPBKPDAEMONCLASS,
	    	                                "sendMissingBackups()", "Replication result is a success.");
	    	        	return replicationResult;
	    	        }
	    		
	    	} else {
	    		
	    		// The limit is inclusive here: with M=10, a clone 10 or more versions behind is
	    		// refused with REP_OTHER_ERROR, and no full file is sent from this branch.
	    		if(lastIncrementalVersion-lastIncrementalBackRunOnClone >= maxbackupArchieveFileToKeep) {
	    			debug.trace("replication", REPBKPDAEMONCLASS, 
	    				  "sendMissingBackups()", "ForIncrementalTest Full backup required. clone info found. Some of incremental backs deleted due to auto delete.Clone No:"+hostNumber);
		    		return REP_OTHER_ERROR;
	    		}
	    		
	    		// Replays C+1 to V in order. When C equals V, for example C=8 and V=8, the loop
	    		// does nothing and REP_SUCCESS is returned without contacting the clone.
	    		for ( int i = lastIncrementalBackRunOnClone + 1 ; i <= lastIncrementalVersion ; i++ ) {
	    		encodedmessage = createEncodedMessage(replicationbackupFilesMap.get(new Integer(i)),password,isIncremental);
	    	        if ( null ==  encodedmessage ) {
	    	        	return REP_OTHER_ERROR;
	    	        }
	    	        //Send the encoded backup to clones
	    	        final String fcloneHost = cloneHost;
	    	        final int fclonePort = clonePort;
	    	        try {
	    	        	debug.trace("replication", REPBKPDAEMONCLASS,
	    	                    "sendMissingBackups()", "Send started of backup to clone:"+fcloneHost+" file :"+replicationbackupFilesMap.get(new Integer(i)).getName());
	    	            replicationResult = REP_INITIALIZEDVALUE;
	    	            replicationResult = replicateClone(fcloneHost,fclonePort, isTKLMReplicationNowCLI,encodedmessage);
	    	            debug.trace("replication", REPBKPDAEMONCLASS,
	    	                    "sendMissingBackups()", "Send complete of backup to clone:"+fcloneHost+" file :"+replicationbackupFilesMap.get(new Integer(i)).getName());
	    	        }
	    	         catch (Exception e ) {
	    	         	debug.trace("replication", REPBKPDAEMONCLASS, 
	    	             "sendMissingBackups()", "unexpected Exception replicateClone.",e);
	    	         }
	    	        debug.trace("replication", REPBKPDAEMONCLASS,
	    	 	                    "sendMissingBackups()", "Sendcomplete of backup to clone:"+hostNumber+" version Number"+i+" file"+replicationbackupFilesMap.get(new Integer(i)).getName());
	    	        if(replicationResult != REP_SUCCESS ){
	    	        	debug.trace("replication", REPBKPDAEMONCLASS,
	    	                    "sendMissingBackups()", "Replication result is not successful.");
	    	        	return replicationResult;
	    	        } 
	    	        	debug.trace("replication", REPBKPDAEMONCLASS,
			                     "sendMissingBackups()", "update replication.var.backup.lastSuccessfulUpdate to config file.");
	    	        	try {
	    					Date date = new Date();  
	    					this.rstat.setLastSuccessfulReplication(date.getTime());
	    					debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
	    							"Update the replication config file with the last successful replication date.");
	    					
	    					String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
	    					replaceConfigEntries(
	    							"lastSuccessfulReplicationDate",lastSuccessDate);
	    					// Each accepted version is stored immediately, so an interruption
	    					// loses at most the version in flight.
	    					replaceConfigEntries(
	    			                            "replication.var.backup.lastSuccessfulUpdate"+hostNumber,""+i);
	    		
	    		                this.replicationConfig.sync();
	    				}catch (KLMException e) {
	    					debug.warning("replication", REPBKPDAEMONCLASS, 
                                  "sendMissingBackups()", "Exception update replication.var.backup.lastSuccessfulUpdate to config file.",e);
	    				}
	    	        	
	    	    debug.trace("replication", REPBKPDAEMONCLASS,
	    	                          "sendMissingBackups()", "Replication result is a success.");

	    	   }
	    		
	    	}// else loop every version execite
	    }
		return REP_SUCCESS;
	}
	
	/**
	 * Reads a whole backup file and encodes it for one transfer, using the same identifier rules
	 * as sendBackupToClone. An IOException clears the busy flag and returns null, and each caller
	 * turns null into REP_OTHER_ERROR.
	 */
	private byte[] createEncodedMessage(File replicationBkp, String password, boolean isIncremental) {
		RandomAccessFile f = null;
	    byte[] backupData = null;
	    try {
	  	  f = new RandomAccessFile(replicationBkp.getAbsoluteFile(),"r");
	  	  backupData = new byte[(int)f.length()];
	  	  f.read(backupData);
	  	  f.close();
	    } catch (IOException e) {
	    	debug.trace("replication", REPBKPDAEMONCLASS, 
	                "createEncodedMessage()", "Error reading backup file into a byte array.",e);
	    	this.rstat.setReplicatingNowFalse();
	    	debug.exit("replication", REPBKPDAEMONCLASS, "createEncodedMessage()");
	    	return null;
	    }
	    
	    String backupIdent = "";
	    if ( isIncremental ) 
	    	backupIdent = replicationBkp.getName().substring("replicationIncrementalBackup".length()+1,replicationBkp.getName().lastIndexOf("."));
	    else
	    	backupIdent = replicationBkp.getName().substring(18,46);
	    debug.trace("replication", REPBKPDAEMONCLASS, 
	                        "createEncodedMessage()", "Successfully read backup file into a byte array.");
	    
	    debug.trace("replication", REPBKPDAEMONCLASS,
	                        "createEncodedMessage()", "Create a valid replication protocol encoded message for clone.");
	                
	            // to specify if the restores must be serialized.
	            final boolean serializeRestores = true;
	                
	            byte[] encodedmessage = rp.encodeBackupMessage(backupData,backupIdent,password,serializeRestores,isIncremental);
	            debug.trace("replication", REPBKPDAEMONCLASS,
	                        "createEncodedMessage()", "encodedmessage header is: " + 
	                        String.format("%02X", encodedmessage[0]) + " " +
	                        String.format("%02X", encodedmessage[1]) + " " +
	                        String.format("%02X", encodedmessage[2]) + " " +
	                        String.format("%02X", encodedmessage[3]) + " " +
	                        String.format("%02X", encodedmessage[4]) + ".");
	            debug.trace("replication", REPBKPDAEMONCLASS,
	                        "createEncodedMessage()", "Successfully created a valid replication protocol encoded message for clone.");
	            
	            return encodedmessage;
	}
	/**
	 * Validate whether HSM is enabled
	 * 
	 * @return true if HSM is enabled, false if disabled or not set.
	 */
	private boolean isHSMEnabled() {
		// A KLMException from HSMUtil is traced and counts as disabled, which makes replicationNow
		// require the backup password.
		debug.entry("replication", REPBKPDAEMONCLASS, "isHSMEnabled()");
		boolean isHSMEnabled = false;
		try {
			isHSMEnabled = HSMUtil.isHSMEnabled();
		} catch (KLMException e) {
			debug.trace("replication", REPBKPDAEMONCLASS, "isHSMEnabled()", e.getMessage(), e);
		}

		debug.trace("replication", REPBKPDAEMONCLASS, "isHSMEnabled()", "isHSMEnabled=" + isHSMEnabled);

		return isHSMEnabled;

	}
	
	/**
	 * Replicate Clone
	 * <p>
	 * Will send the backup to the given clone and listen for clone response.
	 */
	private int replicateClone(String cloneHost,int clonePort,boolean isTKLMReplicationNowCLI,byte[] encodedmessage) {
		// Sends one encoded message to one clone over SSL and waits for its restore verdict. It
		// returns REP_TRANSPORT_ERROR for lookup, socket, transport-open, message-build or send
		// failures, and REP_CLONE_RESPONSE_TIMEOUT when no response is read. It returns
		// REP_BACKUP_FAILED when the clone reports a failed restore, and REP_SUCCESS otherwise.
		// Except after a lookup failure, a clone that maps to a slot gets its result and reason
		// keys updated, and failureMessageId is set on failures.
		debug.entry("replication", REPBKPDAEMONCLASS, "replicateClone()");
		
        Date startTime = new Date();
              String cloneInfo = cloneHost + ", port: " + clonePort;

		 InetAddress host = null;
		 debug.trace("replication", REPBKPDAEMONCLASS,
	                    "replicateClone()", "Send the encoded backup to clones");	            		
		 
		 try {
			 // An unresolvable name returns REP_TRANSPORT_ERROR before any config update, because
			 // no slot number has been looked up yet.
			 host = InetAddress.getByName(cloneHost);
		    debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()",
		                      "host is : " + host.getHostName());
		  } catch (UnknownHostException e1) {
			  auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone(). ", resource.getFormattedString("CTGKM2226I",null), e1);
			  auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone(). ", resource.getFormattedString("CTGKM2226I",null), e1);
		      debug.trace("replication", REPBKPDAEMONCLASS, 
		                  "replicateClone()", "Unknown host exception for when validating host backup.ClientIP"+cloneHost+". Skipping to next clone.",e1);
		      debug.exit("replication", REPBKPDAEMONCLASS, "replicateClone()");
		      return REP_TRANSPORT_ERROR;
		  } 
          // The slot is found by matching the configured IP either to the host string passed in or
          // to the resolved host name. A value of -1 means no match, and every slot-key update
          // below is then skipped.
          int cloneNumber = getCloneNumber(this.replicationConfig,cloneHost,host.getHostName());

          debug.trace("replication", REPBKPDAEMONCLASS,
                     "replicateClone()", "Establish connect to clone");
          
         
      	CreateSocket cs = new CreateSocket();
     
  
 
      	debug.trace("replication", REPBKPDAEMONCLASS,
                     "replicateClone()", "Open socket to clone.");
      	
      	
          // A null socket means no connection. The slot is marked failed with the formatted
          // CTGKM3457E text as its reason, unlike the later paths, which store the bare id.
          SSLSocket ssl_sock = cs.openSocket(clonePort, host);
          
          debug.trace("replication", REPBKPDAEMONCLASS,
                        "replicateClone()", "Created connection to clone");
          if (ssl_sock == null){
          	auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone(). ", resource.getFormattedString("CTGKM3457E",null));
          	auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone(). ", resource.getFormattedString("CTGKM3457E",null));
          	debug.trace("replication", REPBKPDAEMONCLASS, 
                  "replicateClone()", "Unable to open socket to clone: "+cloneHost+" backup.ClientPort"+clonePort+" "+port+". Skipping to next clone.");
          
    			try {
    				debug.trace("replication", REPBKPDAEMONCLASS, 
                       "replicateClone()", "Unable to open socket to clone: "+cloneHost+" getting its clone number ");
    				

    				debug.trace("replication", REPBKPDAEMONCLASS, 
    	                  "replicateClone()", "Unable to open socket to clone: "+cloneHost+" cloneNumber : "+cloneNumber);

    				if (cloneNumber !=-1) {
    					Date lastrep = new Date(); // get updated date time
    					lastrep.setTime(this.rstat.getLastReplicationTime());
    					String msg = resource.getFormattedString("CTGKM3457E",null);
    					replaceConfigEntries("lastSuccessfulReplicationDate",
    							this.rstat.getLastSuccessfulReplication());
    					replaceConfigEntries("lastReplicationDate",
    							this.rstat.getLastReplication());
    					this.replicationConfig.add("backup.Client.LastReplication.result"+cloneNumber, "CTGKM2237E");
    					this.replicationConfig.add("backup.Client.replication.failure.reason"+cloneNumber, msg);
    					failureMessageId = msg;
    					debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()", 
    							"Updated ReplicationConfig.properties with failure message :"+failureMessageId);
    				} else
    					// no socket here, so log the resolved host instead
    					debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()", "Unable to find cloneNumber for clone with host address="+host.getHostAddress()+", host name="+host.getHostName());
    				this.replicationConfig.sync();
    			} catch (KLMException ex) {
    				debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()", "Unable to update property in replicationConfig");
    			}
    			
          	
    		
          return REP_TRANSPORT_ERROR;
          }
          
		  ReplicationSSLTransport rst = new ReplicationSSLTransport(ssl_sock);
          try {
        	  rst.init(this.replicationConfig, this.config);
        	  debug.trace("replication", REPBKPDAEMONCLASS,
                          "replicateClone()", "Open connection to clone server.");
			// If transport init or open throws, the slot gets result CTGKM2237E with the id
			// CTGKM3457E as its reason, and the method returns before anything is sent.
			rst.open();
		} catch (KLMException e1) {
			auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone()." , resource.getFormattedString("CTGKM2226I",null)+cloneInfo, e1);
			auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone()." , resource.getFormattedString("CTGKM2226I",null)+cloneInfo, e1);
			debug.trace("replication", REPBKPDAEMONCLASS, 
                    "replicateClone()", "Exception opening socket to clone. Skipping to next clone.", e1);
			debug.exit("replication", REPBKPDAEMONCLASS, "replicateClone()");
			
				try {
					if (cloneNumber != -1) {
						Date lastrep = new Date(); // get updated date time
						lastrep.setTime(this.rstat.getLastReplicationTime());											
						String msg = "CTGKM3457E";
						replaceConfigEntries("lastSuccessfulReplicationDate",
								this.rstat.getLastSuccessfulReplication());
						replaceConfigEntries("lastReplicationDate",
								this.rstat.getLastReplication());
						this.replicationConfig
								.add("backup.Client.LastReplication.result"
										+ cloneNumber, "CTGKM2237E");
						this.replicationConfig
								.add("backup.Client.replication.failure.reason"
										+ cloneNumber, msg);
						failureMessageId = msg;
						debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()",
								"Updated ReplicationConfig.properties with failure message :"
										+ failureMessageId);
					} else
						debug.trace("replication", REPBKPDAEMONCLASS,
								"replicateClone()",
								"Unable to find cloneNumber for clone with host address="
										+ ssl_sock.getInetAddress()
												.getHostAddress()
										+ ", host name="
										+ ssl_sock.getInetAddress()
												.getHostName());
					this.replicationConfig.sync();
				} catch (KLMException ex) {
					debug.trace("replication", REPBKPDAEMONCLASS,
							"replicateClone()",
							"Unable to update property in replicationConfig");
				}

			
				return REP_TRANSPORT_ERROR;
		  }

		  auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone(). "+ resource.getFormattedString("CTGKM2226I",null) , cloneInfo);
		  auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone(). "+ resource.getFormattedString("CTGKM2226I",null) , cloneInfo);

		  debug.trace("replication", REPBKPDAEMONCLASS,
                     "replicateClone()", "Send backup to clone"); 

		  ReplicationTransportMessage tm;
          try {
        	  
              debug.trace("replication", REPBKPDAEMONCLASS,
                      "replicateClone()", "Create a transport message."); 
        	  
        	  // Building the transport message from the encoded bytes can fail before sending. The
        	  // slot is then marked failed in the same way as a failed open.
        	  tm = new ReplicationTransportMessage(encodedmessage);
        	  tm.getMessageHeader().getHeader();
         	  debug.trace("replication", REPBKPDAEMONCLASS,
                      "replicateClone()", "Successfully created a transport message.");

		} catch (KLMException e1) {
          	  debug.trace("replication", REPBKPDAEMONCLASS, 
                  "replicateClone()", "Exception creating a transport message to send to clone. Failing replication.",e1);
          	  debug.exit("replication", REPBKPDAEMONCLASS, "replicateClone()");
          	  
          		try {
    				if (cloneNumber != -1) {
    					Date lastrep = new Date(); // get updated date time
    					lastrep.setTime(this.rstat.getLastReplicationTime());											
    					String msg = "CTGKM3457E";
    					replaceConfigEntries("lastSuccessfulReplicationDate",
    							this.rstat.getLastSuccessfulReplication());
    					replaceConfigEntries("lastReplicationDate",
    							this.rstat.getLastReplication());
    					this.replicationConfig.add("backup.Client.LastReplication.result"+cloneNumber, "CTGKM2237E");
    					this.replicationConfig.add("backup.Client.replication.failure.reason"+cloneNumber, msg);
    					failureMessageId = msg;
						debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()",
								"Updated ReplicationConfig.properties with failure message :"
										+ failureMessageId);
    				} else
    					debug.trace("replication", REPBKPDAEMONCLASS,
    							"replicateClone()",
    							"Unable to find cloneNumber for clone with host address="
    									+ ssl_sock.getInetAddress()
    											.getHostAddress()
    									+ ", host name="
    									+ ssl_sock.getInetAddress().getHostName());
    				this.replicationConfig.sync();
    			} catch (KLMException ex) {
    				debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()", "Unable to update property in replicationConfig");
    			}
              return REP_TRANSPORT_ERROR;
		}
          try {
      			debug.trace("replication", REPBKPDAEMONCLASS, 
                  	  "replicateClone()", "start of send backup to clone:"+cloneHost);
      	  
      	  			// A send IOException records CTGKM3456E as the reason, which sets it apart
      	  			// from the connection failures above.
      	  			rst.send(tm);
           
                    debug.trace("replication",REPBKPDAEMONCLASS,
                        		   "replicateClone()", "Successfully sent transport message to clone.");
  
  
  					auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone(). "+ resource.getFormattedString("CTGKM2225I",null), cloneInfo);
  					auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone(). "+ resource.getFormattedString("CTGKM2225I",null), cloneInfo);
                   
             } catch (IOException e) {
                  auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone(). ", resource.getFormattedString("CTGKM2225I",null) + cloneInfo, e);
                  auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone(). ", resource.getFormattedString("CTGKM2225I",null) + cloneInfo, e);
                  debug.trace("replication", REPBKPDAEMONCLASS, 
                    "replicateClone()", "IOException when sending transport message to clone. Skipping to next clone.", e);
                  debug.exit("replication", REPBKPDAEMONCLASS, "replicateClone()");
                  try {
                		if (cloneNumber !=-1) {
        					Date lastrep = new Date(); // get updated date time
        					lastrep.setTime(this.rstat.getLastReplicationTime());
        					String msg = "CTGKM3456E";
        					replaceConfigEntries("lastSuccessfulReplicationDate",
        							this.rstat.getLastSuccessfulReplication());
        					replaceConfigEntries("lastReplicationDate",
        							this.rstat.getLastReplication());
        					this.replicationConfig.add("backup.Client.LastReplication.result"+cloneNumber, "CTGKM2237E");
        					this.replicationConfig.add("backup.Client.replication.failure.reason"+cloneNumber, msg);
        					failureMessageId = msg;
						debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()",
								"Updated ReplicationConfig.properties with failure message :"
										+ failureMessageId);
        					
        				} else
        					debug.trace("replication", REPBKPDAEMONCLASS,
        							"replicateClone()",
        							"Unable to find cloneNumber for clone with host address="
        									+ ssl_sock.getInetAddress()
        											.getHostAddress()
        									+ ", host name="
        									+ ssl_sock.getInetAddress().getHostName());
        				this.replicationConfig.sync();
        			} catch (KLMException ex) {
        				debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()", "Unable to update property in replicationConfig");
        			}
                    
                    return REP_TRANSPORT_ERROR;
              }
        	  debug.trace("replication",REPBKPDAEMONCLASS, 
        			  "replicationNow()", " replication sending backup to clone "+cloneHost+" took "+ (System.currentTimeMillis()-startTime.getTime())+" milli-seconds");


        	  
        	// The timer restarts so that the final trace measures only the wait for the clone's
        	// response.
        	startTime = new Date();
              debug.trace("replication",REPBKPDAEMONCLASS,
                             "replicateClone()", "Send backup to clone complete");
              
             final boolean serializeRestores = true;
              if ( !serializeRestores ) {
            	  debug.trace("replication",REPBKPDAEMONCLASS,
                             "replicateClone()", "Backup was sent successfully.");
            	  debug.trace("replication",REPBKPDAEMONCLASS,
                          "replicateClone()", "Sleep to allow clone to completely receive the backup.");
            	  
            	  try {
            		  //Future: Something better than hard coded sleep time.
					Thread.sleep(120000); 
				} catch (InterruptedException e) {
	                  debug.trace("replication",REPBKPDAEMONCLASS,
		                         "replicateClone()", "InterruptedException when waiting for backup to be received.",e);
					e.printStackTrace();
				}
            	  
            	  debug.trace("replication",REPBKPDAEMONCLASS, 
            			         "replicateClone()", 
            			         "Replication will be completed at the time specified by"
            			         +"restore.DailyStartReplicationRestoreTime on the clone system:"+cloneInfo);
            		Date date = new Date();  
          			this.rstat.setLastSuccessfulReplication(date.getTime());
                     debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()",
                 			"Update the replication config file with the last successful replication date.");
                     String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
                     
                      try {
	                    	replaceConfigEntries(
	                      			"lastSuccessfulReplicationDate",lastSuccessDate);
	                    	replaceConfigEntries(
                      			"lastReplicationDate",lastSuccessDate);
	                        this.replicationConfig.sync();

                      } catch (KLMException e) {
	                    	 debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
			                          "KLMException updating the replication config file with the lastSuccessfulReplicationDate.",e);
                      }
                    
                     debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
                         "The replication config file updated with the last successful replication date.");
                     try {
                    	 this.config = TKLMUtil.getConfig(true);
          				String ReleaseKeysEnable = (String) this.config.get("enableKeyRelease");
          			
          				String backupKeycertBeforeServing = (String) this.config.get("backup.keycert.before.serving");
          				String bkpReleaseKeys = (String) this.replicationConfig.get("backup.ReleaseKeys");
          		    	  
          				// default to true when not set
          				if (backupKeycertBeforeServing == null)backupKeycertBeforeServing = "true";
          				if (backupKeycertBeforeServing.equalsIgnoreCase(""))backupKeycertBeforeServing = "true";

          				if(ReleaseKeysEnable != null){
          					if(bkpReleaseKeys!= null){
          						// Backup must be set before release keys in order to backup the keys
          						if (backupKeycertBeforeServing.equalsIgnoreCase("true") 
          								&& ReleaseKeysEnable.equalsIgnoreCase("true")
          								&& bkpReleaseKeys.equalsIgnoreCase("restore")){
          							
          							// perform a release Keys
          							debug.trace("replication", REPBKPDAEMONCLASS, 
          									"replicateClone()", "keys are set to be released after restore.");

          							debug.trace("replication", REPBKPDAEMONCLASS, 
          				    				  "replicateClone()", "Release the keys");
          							try{
          								this.client.releaseKeys();
          								debug.trace("replication", REPBKPDAEMONCLASS, 
          					    				  "replicateClone()", "all the keys have been released.");
          							}catch(KLMException ex){
          								debug.trace("replication", REPBKPDAEMONCLASS, 
          					    				  "replicateClone()", "Error releasing the keys!." + ex);
          							}
          						} else {
          							debug.trace("replication", REPBKPDAEMONCLASS,
          									"replicateClone()", "Either enableKeyRelase or backup.keycert.before.serving is not set to true or backup.ReleaseKeys was not 'backup'.");
          						}
          					} else {
          						debug.trace("replication", REPBKPDAEMONCLASS, 
          						          "replicateClone()", "backup.ReleaseKeys was null.");
          					}
          				} else {
          					debug.trace("replication", REPBKPDAEMONCLASS, 
          					          "replicateClone()", "enableKeyRelease was null.");
          				}
          			} catch (KLMException e) {
          				debug.trace("replication", REPBKPDAEMONCLASS, 
          					          "replicateClone()", "Exception when reading backup.ReleaseKeys from replication config file.", e);
          			}
                     
          			

                  	  try {
        				rst.close();
        				debug.trace("replication", REPBKPDAEMONCLASS,
     	                      "replicateClone()",
     	                      "Connection to clone closed.");	
        			} catch (IOException e) {
        				auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone(). "+ resource.getFormattedString("CTGKM2228I",null), cloneInfo, e);
        				auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone(). "+ resource.getFormattedString("CTGKM2228I",null), cloneInfo, e);
        				debug.trace("replication", REPBKPDAEMONCLASS,
        						"replicateClone()",
        						"IOException when closing connection with clone.", e);
        			}
          			debug.trace("replication",
          					REPBKPDAEMONCLASS,
          					"replicateClone()",
          					"Transfer of replication backup to clone system was successful. Not listening for clone response immediately.");
          			debug.exit("replication", REPBKPDAEMONCLASS,
          					"replicateClone()");
          			auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone(). ", resource.getFormattedString("CTGKM2228I",null) + cloneInfo);
          			auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone(). ", resource.getFormattedString("CTGKM2228I",null) + cloneInfo);
          			auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2236I",null),
          					ssl_sock.getInetAddress().getHostAddress());
          			auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2236I",null),
          					ssl_sock.getInetAddress().getHostAddress());
             return REP_SUCCESS;
              }
            
            
            	debug.trace("replication",REPBKPDAEMONCLASS,
                          "replicateClone()", "Backup was sent successfully. Waiting for clone response. Should be immediately after restore has completed.");

            	ReplicationTransportMessage tm2 = null;
                debug.trace("replication",REPBKPDAEMONCLASS,
                             "replicateClone()", "Listen for clone response.");
                
                boolean exceptionWhenReceiving = false;
                try {
                	debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
                			"Checking for response from clone.");
                	// receive may throw or return null. Either way tm2 stays null, the connection
                	// is closed, and the method returns REP_CLONE_RESPONSE_TIMEOUT.
                	// exceptionWhenReceiving only changes which trace is written.
                	tm2 = rst.receive();
                	
                	debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
                			"Successfully read response from clone.");
                	
                	auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone(). " + resource.getFormattedString("CTGKM2229I",null), ssl_sock
          					.getInetAddress().getHostAddress());
                	auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone(). " + resource.getFormattedString("CTGKM2229I",null), ssl_sock
                					.getInetAddress().getHostAddress());

            	 	} catch (KLMException e) {
	                 exceptionWhenReceiving = true;
	                 auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone(). " + resource.getFormattedString("CTGKM2229I",null), ssl_sock.getInetAddress().getHostAddress(), e);
	                 auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone(). " + resource.getFormattedString("CTGKM2229I",null), ssl_sock.getInetAddress().getHostAddress(), e);
	                 debug.trace("replication", REPBKPDAEMONCLASS,
	                               "replicateClone()", "Data format Exception on clone's response to backup. Clone IP: "+ssl_sock.getInetAddress().getHostAddress(), e);

                } catch (IOException e) {
                	exceptionWhenReceiving = true;
                	auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone(). " + resource.getFormattedString("CTGKM2229I",null), ssl_sock
            				.getInetAddress().getHostAddress(), e);
                	auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone(). " + resource.getFormattedString("CTGKM2229I",null), ssl_sock
                    				.getInetAddress().getHostAddress(), e);
                	debug.trace("replication", REPBKPDAEMONCLASS,
                			"replicateClone()", "Error reading data from clone response. Clone IP: "+ssl_sock.getInetAddress().getHostAddress(), e);
                }
                if (tm2 == null) {
                	//if there was a null received instead of time out from the clone.
                	
                	if (exceptionWhenReceiving) {
                		debug.trace("replication", REPBKPDAEMONCLASS,
	                               "replicateClone()", "Problems occurred when receiving response from clone. Clone IP: "+ssl_sock.getInetAddress().getHostAddress());
                	}else {
                		debug.trace("replication",REPBKPDAEMONCLASS,
	                               "replicateClone()", "No response from clone after sending backup. Clone IP: "+ssl_sock.getInetAddress().getHostAddress());
                	}
                    try {
    					rst.close();
    					debug.trace("replication", REPBKPDAEMONCLASS,
 	                           "replicateClone()", "Not received response connection to clone closed");
    				} catch (IOException e) {
    					auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), ssl_sock
                    				.getInetAddress().getHostAddress(), e);
    					auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), ssl_sock
                    					.getInetAddress().getHostAddress(), e);
    					debug.trace("replication", REPBKPDAEMONCLASS,
                                  "replicateClone()", "IOException when closing connection with clone.", e);
    				}
                    
                           
                       
                   auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), ssl_sock.getInetAddress()
              				
              				.getHostAddress());
                   auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), ssl_sock.getInetAddress()
                      				
                      				.getHostAddress());                   
                  debug.exit("replication", REPBKPDAEMONCLASS, "replicateClone()");
                  return REP_CLONE_RESPONSE_TIMEOUT;
                }
                
                	debug.trace("replication",REPBKPDAEMONCLASS,
                                "replicateClone()", "Received response from clone");	                	
                	// The last replication time is set for any decoded response, success or
                	// failure, before the verdict is checked. Both branches then store it as
                	// lastReplicationDate.
                	ReplicationProtocol.CloneResponse cloneResponse = rp.decodeCloneRestoreMessage(tm2.getMessage());
                    Date lastRep = new Date();  
        			this.rstat.setLastReplicationTime(lastRep.getTime());
            if (cloneResponse.success){   
            	auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2236I",null), ssl_sock
             				.getInetAddress().getHostAddress());
            	auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2236I",null), ssl_sock
               				.getInetAddress().getHostAddress());
            	debug.trace("replication",REPBKPDAEMONCLASS,
                               "replicateClone()", "Clone replication response validated. Clone IP: "+ssl_sock.getInetAddress().getHostAddress());
                debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
                        "Update the replication config file with the last successful replication date.");
                // On success the date stored is the replication time just set, and it also becomes
                // the slot's status. The master failure reason is deleted because a clone accepted
                // the backup.
                String lastSuccessDate = this.rstat.getLastReplication();
                try {
					replaceConfigEntries(
							"lastSuccessfulReplicationDate",lastSuccessDate);
					replaceConfigEntries(
							"lastReplicationDate",lastSuccessDate);
					if(cloneNumber != -1) {
					replaceConfigEntries("backup.ClientStatus"+cloneNumber,lastSuccessDate);
					this.replicationConfig.add("backup.Client.LastReplication.result"+cloneNumber,"CTGKM2236I");
					this.replicationConfig.delete("backup.Client.replication.failure.reason"+cloneNumber);
						
						this.replicationConfig.delete("master.failure.reason");
					} else
						debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",""
								+ "Unable to find cloneNumber for clone with host address="+ssl_sock.getInetAddress().getHostAddress()
								+ ", host name="+ssl_sock.getInetAddress().getHostName());
					this.replicationConfig.sync();
				} catch (KLMException e) {
					debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
							"KLMException updating the replication config file with the lastSuccessfulReplicationDate.",e);
				}
                debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()",
                   "The replication config file updated with the last successful replication date.");
                // After a confirmed restore, keys are released only when backup.ReleaseKeys is
                // 'restore' and the other two settings match releaseKeys. This is the counterpart
                // to the 'backup' value checked after the backup is created.
                try {
					this.config = TKLMUtil.getConfig(true);
					String ReleaseKeysEnable = (String) this.config.get("enableKeyRelease");
				
					String backupKeycertBeforeServing = (String) this.config.get("backup.keycert.before.serving");
					String bkpReleaseKeys = (String) this.replicationConfig.get("backup.ReleaseKeys");
			    	  
					// default to true when not set
					if (backupKeycertBeforeServing == null)backupKeycertBeforeServing = "true";
					if (backupKeycertBeforeServing.equalsIgnoreCase(""))backupKeycertBeforeServing = "true";

					if(ReleaseKeysEnable != null){
						if(bkpReleaseKeys!= null){
							// Backup must be set before release keys in order to backup the keys
							if (backupKeycertBeforeServing.equalsIgnoreCase("true") 
									&& ReleaseKeysEnable.equalsIgnoreCase("true")
									&& bkpReleaseKeys.equalsIgnoreCase("restore")){
								
								// perform a release Keys
								debug.trace("replication", REPBKPDAEMONCLASS, 
										"replicateClone()", "keys are set to be released after restore.");

								debug.trace("replication", REPBKPDAEMONCLASS, 
					    				  "replicateClone()", "Release the keys");
								try{
									this.client.releaseKeys();
									debug.trace("replication", REPBKPDAEMONCLASS, 
						    				  "replicateClone()", "all the keys have been released.");
								}catch(KLMException ex){
									debug.trace("replication", REPBKPDAEMONCLASS, 
						    				  "replicateClone()", "Error releasing the keys!." + ex);
								}
							} else {
								debug.trace("replication", REPBKPDAEMONCLASS,
										"replicateClone()", "Either enableKeyRelase or backup.keycert.before.serving is not set to true or backup.ReleaseKeys was not 'backup'.");
							}
						} else {
							debug.trace("replication", REPBKPDAEMONCLASS, 
							          "replicateClone()", "backup.ReleaseKeys was null.");
						}
					} else {
						debug.trace("replication", REPBKPDAEMONCLASS, 
						          "replicateClone()", "enableKeyRelease was null.");
					}
				} catch (KLMException e) {
					debug.trace("replication", REPBKPDAEMONCLASS, 
						          "replicateClone()", "Exception when reading backup.ReleaseKeys from replication config file.", e);
				}
                
			

            	  try {
    				rst.close();
    				debug.trace("replication", REPBKPDAEMONCLASS,
 	                      "replicateClone()",
 	                      "Connection to clone closed.");	
    			} catch (IOException e) {
    				auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), cloneInfo, e);
    				auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), cloneInfo, e);
    				debug.trace("replication", REPBKPDAEMONCLASS,
    						"replicateClone()",
    						"IOException when closing connection with clone.", e);
    			}
    
        debug.trace("replication", REPBKPDAEMONCLASS, "replicationNow()",
			" replication receiving response after restore from clone "+cloneHost+" took "+ (System.currentTimeMillis()-startTime.getTime())+" milli-seconds");

          debug.exit("replication", REPBKPDAEMONCLASS, "replicateClone()");
          auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), cloneInfo);
          auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), cloneInfo);
          return REP_SUCCESS;
             
            	} else {
            	// A failed restore stores the clone's own failure message as the slot reason and
            	// in failureMessageId, so sendBackupToClone does not replace it with the generic
            	// id.
            	auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2237E",null), ssl_sock
          				.getInetAddress().getHostAddress());
            	auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2237E",null), ssl_sock
              				.getInetAddress().getHostAddress());
            	debug.trace("replication",REPBKPDAEMONCLASS,
                    	          "replicateClone()", "Clone replication response failed validation. Clone IP: "+ssl_sock.getInetAddress().getHostAddress());
                
            	try {
					replaceConfigEntries(
							"lastReplicationDate",this.rstat.getLastReplication());
					replaceConfigEntries("lastSuccessfulReplicationDate",this.rstat.getLastSuccessfulReplication());
					
					if(cloneNumber != -1) {
						Date lastrep = new Date(); // get updated date time
						lastrep.setTime(this.rstat.getLastReplicationTime());
						this.replicationConfig.add("backup.Client.LastReplication.result"+cloneNumber,"CTGKM2237E");
						this.replicationConfig.add("backup.Client.replication.failure.reason" + cloneNumber, cloneResponse.failureMessage);
						failureMessageId = cloneResponse.failureMessage;
						debug.trace("replication", REPBKPDAEMONCLASS, "replicateClone()",
								"Updated ReplicationConfig.properties with failure message :"
										+ failureMessageId);
					} else
						debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",""
								+ "Unable to find cloneNumber for clone with host address="+ssl_sock.getInetAddress().getHostAddress()
								+ ", host name="+ssl_sock.getInetAddress().getHostName());
					this.replicationConfig.sync();
				} catch (KLMException e) {
					debug.trace("replication",REPBKPDAEMONCLASS, "replicateClone()",
							"KLMException updating the replication config file with the lastSuccessfulReplicationDate.",e);
				}
               
            	try {
    				rst.close();
    				debug.trace("replication", REPBKPDAEMONCLASS,
 	                      "replicateClone()",
 	                      "Connection to clone closed.");	
    			} catch (IOException e) {
    				auditObject.auditFailure_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), cloneInfo, e);
    				auditObject.auditFailure_Replication_ResourceMng(this, "execute", "replicateClone()." + resource.getFormattedString("CTGKM2228I",null), cloneInfo, e);
    				debug.trace("replication", REPBKPDAEMONCLASS,
    						"replicateClone()",
    						"IOException when closing connection with clone.", e);
    			}
          
            	debug.exit("replication", REPBKPDAEMONCLASS, "replicateClone()");
            	// clone reported that the restore failed.
                 return REP_BACKUP_FAILED;
            	}

}
	
/**
 * Returns the first slot, from 1 to getMaxclones, whose backup.ClientIP equals either argument,
 * ignoring case. It returns -1 when no slot matches. Null or unreadable entries simply fail to
 * match, and the scan continues.
 */
private int getCloneNumber(ReplicationConfig repConfig, String hostAddress, String hostName) {
	
	
	// get clone number from clone ip and host no.
	for ( int i = 1 ; i < ((ReplicationStatus.getMaxclones())+1) ; i++ ) {
		String cloneHost = null;
		try{
			debug.trace("replication", REPBKPDAEMONCLASS, 
			          "getCloneNumber", "Read backup.ClientIP from config file.");
			    // The first argument is compared first; replicateClone passes the host string as
			    // configured, so a slot with the same text matches before any name resolution is
			    // considered.
			    cloneHost = (String) repConfig.get("backup.ClientIP"+i);
			    if (hostAddress.equalsIgnoreCase(cloneHost))
						return i;
			    if (hostName.equalsIgnoreCase(cloneHost))
					return i;
		}
		catch (KLMException e) {
			debug.trace("replication", REPBKPDAEMONCLASS, "getCloneNumber",
                     "Exception reading backup.ClientIP"+i+" from replication config file. Skipping to next clone",e);
		}
	}
	return -1;
}
	
/**
 * The settings are static and stay in effect for every later pass until this is called again,
 * since nothing else in this class resets them.
 */
public void InitializeReplicationNowCLI(
		boolean isSingleReplication,
		String ip,
		int port) {
	CLI_isSingleReplication = isSingleReplication;
	CLI_ReplicationNowIP = ip;
	CLI_ReplicationNowPort = port;	
}

/**
 * Appends three entries per clone, so for the k-th recorded clone, entry 3k is the IP, 3k+1 the
 * port and 3k+2 the return code.
 */
private void AddReplicationNowCLIResult(
		String ip,
	    Integer port,
	    Integer returncode) {
		debug.trace("replication", REPBKPDAEMONCLASS,
    			 "replicationNow()", "Write to CLI_ReplicationSuccessStatus"); 

    	CLI_ReplicationSuccessStatus.add(ip);
    	CLI_ReplicationSuccessStatus.add(port);
    	CLI_ReplicationSuccessStatus.add(returncode);
}

/**
 * Returns the static list itself rather than a copy, so its contents change when the next CLI pass
 * clears and refills it.
 */
public ArrayList<Object> getReplicationNowCLIResults() {
	return CLI_ReplicationSuccessStatus;
}
	
/**
 * On the first call, creates the instance by reflection from configClass, so a subclass can be
 * supplied by name. Later calls return the cached instance and ignore configClass. Lookup,
 * instantiation and access failures are wrapped in KLMException.
 */
public static ReplicationBackupDaemon getInstance(String configClass) throws KLMException {
	if (RBDInstance == null)
    {
		try {
			
			Class c = Class.forName(configClass);
			RBDInstance = (ReplicationBackupDaemon) c.newInstance();
		}     
		catch (ClassNotFoundException e) {
			throw new KLMException(e);
		} catch (InstantiationException e2) {
			throw new KLMException(e2);
		} catch (IllegalAccessException e3) {
			throw new KLMException(e3);
		}
	}
	return RBDInstance;
}

public static ReplicationBackupDaemon getInstance() throws KLMException {
	// Uses this class's own name, so the default instance is a plain ReplicationBackupDaemon
	// unless an earlier call supplied another class.
	return getInstance("com.ibm.tklm.server.replication.ReplicationBackupDaemon");
}		
	
}
