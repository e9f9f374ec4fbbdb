/*
 * Runs a background poll that checks about once a minute whether the replication config file has
 * changed. When it has changed and validates, the poll reloads it, starts the SSL listener once on
 * a managed executor, and on a master reschedules full and incremental backups through
 * ReplicationScheduler. The constructor loads shared singletons into static fields and marks
 * replication running, and the loop started by run() continues until that status reports stopped,
 * a server restart is seen, or the schedule or role is unusable. Static stop methods shut the
 * listener and cancel schedules from other threads, while getInstance and replaceExistingInstance
 * keep one poller in a static field, built by reflection from a class name.
 */
package com.ibm.tklm.server.replication;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.server.replication.scheduler.ReplicationScheduler;
import com.ibm.tklm.server.replication.transport.ReplicationSSLListener;
import com.ibm.tklm.server.replication.transport.ReplicationTransportUndefinedException;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Future;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ReplicationConfigPoller extends Thread  {
	private static final String REPCONFPOLL_CLASS = "com.ibm.tklm.server.replication.ReplicationConfigPoller"; 
	private long replicationConfigPrevLastModified = 0;
	private long replicationConfigCurrLastModified = 0;
	/**
	 * Starts at -1, the value the loop treats as "no backup schedule configured" rather than as an
	 * error.
	 */
	private long timeTillNextBackup= -1;
	/**
	 * Package-visible so that stopReplication can reach the status object of the held instance.
	 */
	ReplicationStatus rstat = null;
	private static KMSDebug debug = KMSDebug.getDebug();
	/**
	 * These collaborators are static, so a replacement poller still sees the listener future
	 * started by the previous instance and can cancel it.
	 */
	private static Thread replicationSSLListenerThread=null;
	private static Future<?> replicationSSLListenerThreadFuture= null;
	private static ReplicationSSLListener  replicationSSLListener=null;
	private static ReplicationConfig rconfig=null;
	private static Config config=null;
	private static ReplicationConfigPoller replicationConfigPollerInstance=null;
	/**
	 * Set from JNDI in the constructor; because the field is static, a failed lookup leaves
	 * whatever value an earlier instance stored.
	 */
	private static ManagedExecutorService executorService;
	
	public ReplicationConfigPoller() {
		debug.entry("replication", REPCONFPOLL_CLASS,"ReplicationConfigPoller()");

		// A KLMException from any call here skips the rest of the block, so later static fields
		// keep their earlier values; ReplicationConfig and Config are each initialised before the
		// listener singleton is fetched.
		try{
			rstat = ReplicationStatus.getInstance();
			rconfig = ReplicationConfig.getInstance();
			if ( rconfig != null ) rconfig.init();
			config =  Config.getInstance();
			if (config != null) config.init();
			replicationSSLListener = ReplicationSSLListener.getInstance();
		}catch(KLMException e){
			debug.trace("replication", REPCONFPOLL_CLASS,"ReplicationConfigPoller()", "Error getting instance of ReplicationStatus.", e);
		}
		 try {
			executorService = (ManagedExecutorService) new InitialContext().lookup("java:comp/DefaultManagedExecutorService");
		 } catch (NamingException e1) {
			debug.trace("replication", REPCONFPOLL_CLASS, "ReplicationConfigPoller()", "Error getting ManagedExecutorService.", e1);
		 }
		 // Marking replication running here is what lets the while condition in
		 // pollReplicationConfigLoop pass on its first check.
		 rstat.setReplicationRunningTrue(); 
		 debug.exit("replication", REPCONFPOLL_CLASS,"ReplicationConfigPoller()");
	}
	
	/**
	 * The polling loop that watches the replication config file for changes. Once a change is detected, the config is validated
	 * and reloaded, and a new backup is scheduled through the ReplicationScheduler.
	 * @throws KLMException
	 */
	public void pollReplicationConfigLoop() throws KLMException{

		debug.entry("replication", REPCONFPOLL_CLASS,"pollRelicationConfigLoop()");
		
		// The validator is initialised before the loop because its checkForChangedConfigFile
		// result decides on each pass whether the file is processed again.
		ReplicationConfigValidator rcv = new ReplicationConfigValidator();
		rcv.init();
		boolean validconfig = false;  // Flag indictates whether config is valid or not.
		// Starting false forces the first pass to process the file even when the validator reports
		// no change, so the listener and schedules get set up once.
		boolean schedularsInitilised=false;
	//  Setup ReplicationScheduler singleton
		ReplicationScheduler rs = ReplicationScheduler.getInstance();
		
		
		/**
		 *  Loop runs for as long as the replication status reports replication as running.
		 */
		while (rstat.isReplicationRunning()){  
			debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Polling if replication config file has changed." );	
			
			// A restart exits at once: schedules are cancelled and the exit flag is set here,
			// because the return skips the shared cleanup after the loop.
			if(RestartWebSphereServer.isServerRestarting()) {
				rs.cancelReplicationBackupSchedule();
				ReplicationStatus.setReplicationExitFinished(true);
				return;
			}
		
			/**
			 *  Test to insure Replication is not currently running.  If replication is running, pause this thread and wait for it to finish running.
			 */
			if(rstat.getReplicatingNow()||rstat.getRestoringNow()){
				debug.trace("replication", REPCONFPOLL_CLASS, "pollReplicationConfigLoop()", "Replication is currently running. Waiting until replication has completed.");
				sleepForAMin();
				continue;
			}
			
			if (!isSSLCertDefined()) {
				debug.trace("replication", REPCONFPOLL_CLASS, "pollReplicationConfigLoop()", "SSL Certificate was not found in config file. Please create one to enable the TKLM replication." );
				sleepForAMin();
				continue;
			}
		
			/**
			 * Test to see if the replication config file exists.  If not, pause this thread for a minute and then
			 * check again for the file condition.
			 */
			if(!ReplicationConfigValidator.existsConfigFile()){
				debug.trace("replication", REPCONFPOLL_CLASS, "pollReplicationConfigLoop()", "Replication config file was not found.");
				sleepForAMin();
				continue;
			}
			
			/**
			 *  Check whether the config file has changed since it was last processed.  If it has not changed, pause this thread for 
			 *  a minute and then check again for file being modified.
			 */
			if (!rcv.checkForChangedConfigFile() && schedularsInitilised)  {
				debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Replication Config file was not modified... continue monitoring...");
				if (ReplicationConfigValidator.isMaster()){
					debug.trace("replication", REPCONFPOLL_CLASS, "pollReplicationConfigLoop()", "Scheduling replication backup." );
					//Adding Backup scheduler if not set already.
					if ((-1 == rstat.getTimeOfNextScheduledEvent())
							&& (!rstat.getReplicatingNow())) {
						long timeTillNextBackupUpdater = rs
								.getBackupTimeUntilNextScheduledEvent();
						if (timeTillNextBackupUpdater > 0) {
							this.rstat.setTimeOfNextFullReplicationEvent(System
									.currentTimeMillis()
									+ timeTillNextBackupUpdater);
							
						}
						
					}
				}
				
				sleepForAMin();
				continue;
			} else {
				debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Replication Config file was modified/read...processing...");
			}
	 
			/**
			 * Here the configuration file has changed since the last time it was read and is ready to parse. 
			 * Use the ReplicationConfigValidator class to check the input values.
			 */
			debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Validating the replication config file." );	
			// An invalid file clears the replicating flag, but the loop does not exit here; it
			// sleeps and begins another pass.
			validconfig = rcv.validateConfigFileValues();
			if ( !validconfig ) {
				debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Replication config file was invalid. Replication loop stopped. Correct the config file and restart TKLM to reenable replication." );	
				rstat.setReplicatingNowFalse();
				sleepForAMin();
				continue;
			} 
			else {
				debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Replication config file is valid." );		
			}
			
			debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Reloading the replication config file to find any changes." );
			// Reload must come before init so that init works on the freshly read values. On
			// failure schedularsInitilised is left unchanged, so if it was still false the next
			// pass processes the file again.
			try {
				rconfig.reload();
				rconfig.init();
			} catch (KLMException e) {
				debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Error reloading or initializing the replication config file." );
				sleepForAMin();
				continue;
			}
			
			// The listener is started at most once while the status reports it running. A failure
			// in init is logged, and the pass is retried a minute later.
			if(!this.rstat.getListenerRunning()){
				try {
					replicationSSLListener.init(config,rconfig,ReplicationConfigValidator.isMaster());
				} catch (ReplicationTransportUndefinedException e) {
					debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "ReplicationTransportUndefinedException when initializing SSLListener", e);
					debug.exit("replication",REPCONFPOLL_CLASS,"pollReplicationConfigLoop()");
					sleepForAMin();
					continue;
				} catch (KLMException e) {
					debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "KLMException when initializing SSLListener", e);
					debug.exit("replication",REPCONFPOLL_CLASS,"pollReplicationConfigLoop()");
					sleepForAMin();
					continue;
				}
				// Cancelling with true interrupts any listener task from an earlier submission
				// before a new one is submitted.
				if(replicationSSLListenerThreadFuture != null){
					replicationSSLListenerThreadFuture.cancel(true);
				}
				// Thread implements Runnable, so the executor calls its run method on a pool
				// thread; this Thread object itself is never started.
				replicationSSLListenerThread = new Thread(replicationSSLListener);
				replicationSSLListenerThreadFuture = executorService.submit(replicationSSLListenerThread);
				// Set only after a successful submit, so later passes skip this block until
				// something clears the flag.
				rstat.setListenerRunning(true);
			}
			
			// Set once the listener step succeeds, so following unchanged passes take the idle
			// path above instead of reprocessing.
			schedularsInitilised = true;
			if (ReplicationConfigValidator.isMaster()){
				debug.trace("replication", REPCONFPOLL_CLASS, "pollReplicationConfigLoop()", "Scheduling replication backup." );
				// A positive delay reschedules, -1 means no schedule and changes nothing, and any
				// other value such as 0 or -5 ends the loop below.
				this.timeTillNextBackup = rs.getBackupTimeUntilNextScheduledEvent();
				if(this.timeTillNextBackup>0){
					
					// The time spent cancelling the old schedule is measured and subtracted, so
					// the new delay still counts from the moment it was computed; for example, a
					// delay of 600,000 ms with a cancel that takes 50 ms schedules 599,950 ms.
					long longtimeWhenDiffCalculated = Calendar.getInstance().getTimeInMillis();
					rs.cancelReplicationBackupSchedule();
					longtimeWhenDiffCalculated = Calendar.getInstance().getTimeInMillis() - longtimeWhenDiffCalculated;
					this.timeTillNextBackup -= longtimeWhenDiffCalculated;
					this.rstat.setTimeOfNextFullReplicationEvent(System.currentTimeMillis()+ this.timeTillNextBackup);
					debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Scheduling next replication at :" + new Date(this.rstat.getTimeOfNextFullReplicationEvent() ));
					rs.scheduleBackup(this.timeTillNextBackup);
					
					// Adding the incremental configuaration setting.
					int incrementalreplicationFrequencyInterval = rs.getIncrementalreplicationFrequencyInterval();
					if (rs.isIncrementalreplicationEnabled() && incrementalreplicationFrequencyInterval >0){
						rs.scheduleIncrementalBackup(incrementalreplicationFrequencyInterval);	
					}
					else{
						debug.trace("replication", REPCONFPOLL_CLASS, "pollReplicationConfigLoop()", "IncrementalreplicationFrequencyInterval not active or Invalid IncrementalreplicationFrequencyInterval specified.");	

					}

					debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "replication Config changes detected" );

				} else if (this.timeTillNextBackup != -1) {
					debug.trace("replication", REPCONFPOLL_CLASS, "pollReplicationConfigLoop()", "Invalid replication backup schedule time or interval specified. "
							+ "Check the value specified in the replication config file. Terminating replication.");	
					break;
				}			
			} else if (!ReplicationConfigValidator.isClone()){
					debug.trace("replication", REPCONFPOLL_CLASS,"pollReplicationConfigLoop()", "Error determining replication role.  Replication loop stopped. " +
							"Correct the config file and restart TKLM to reenable replication." );	
					rstat.setReplicatingNowFalse();
					break;
				}
			// Every pass that completes without a break waits a minute before the status is
			// checked again.
			sleepForAMin();
			}
		
		// Reached when the status reports stopped or after a break; the schedules are cancelled
		// and the exit flag is set so waiting code can see the loop has finished.
		rs.cancelReplicationBackupSchedule();
		ReplicationStatus.setReplicationExitFinished(true);
		debug.exit("replication",REPCONFPOLL_CLASS,"pollReplicationConfigLoop()");
	}
	
	/**
	 * Sleeps for one minute.
	 */
	private void sleepForAMin(){
		debug.entry("replication", REPCONFPOLL_CLASS, "sleepForAMin()");
		try {
			debug.trace("replication",REPCONFPOLL_CLASS, "sleepForAMin()", "Sleep for 1 minute.");
			Thread.sleep(60*1000);
		} catch (InterruptedException e) {
			debug.trace("replication", REPCONFPOLL_CLASS, "sleepForAMin()","ReplicationConfigPoller thread interrupted.", e);
		}
		debug.exit("replication",REPCONFPOLL_CLASS,"sleepForAMin()");
	}

	/**
	 * Start polling the replication configuration file.
	 */
public void run(){
	debug.entry("replication", REPCONFPOLL_CLASS, "run()");
	try {
		
		this.pollReplicationConfigLoop();
	} catch (Exception e) {
		debug.warning("replication",REPCONFPOLL_CLASS,"stopListeningReplicationPort()", "Exception while stoping replication server listen port.", e);
	}

	debug.exit("replication",REPCONFPOLL_CLASS,"run()");
	
}
/**
 * Shuts down the shared listener if one exists; exceptions are logged, not thrown to the caller.
 */
public static void stopListeningReplicationPort(){

	debug.entry("replication",REPCONFPOLL_CLASS,"stopListeningReplicationPort()");

	try{	
		if (replicationSSLListener != null){
			replicationSSLListener.shutdown();
		}
	}catch (Exception e) {
		debug.warning("replication",REPCONFPOLL_CLASS,"stopListeningReplicationPort()", "Exception while stoping replication server listen port.", e);
	}

	debug.exit("replication", REPCONFPOLL_CLASS, "stopListeningReplicationPort()");
}

	/**
	 * Stops the replication listener and cancels the replication scheduled tasks.
	 */
public static void stopReplication(){

		debug.entry("replication",REPCONFPOLL_CLASS,"stopReplication()");

	try{
			
		stopListeningReplicationPort();
		
		if(replicationSSLListener!=null){
			replicationSSLListener.shutdown();
		}
		 
		if(replicationConfigPollerInstance != null){
		     replicationConfigPollerInstance.rstat.stopReplication();
		   
		}
		ReplicationScheduler rs = ReplicationScheduler.getInstance();
		rs.cancelReplicationBackupSchedule();
	}catch(KLMException e){
		debug.warning("replication",REPCONFPOLL_CLASS,"stopListeningReplicationPort()", "Exception while stopingReplicationScheduler", e);
	}
	
	debug.exit("replication",REPCONFPOLL_CLASS,"stopReplication()");

}
/**
 * Lazily builds the single poller with its no-argument constructor. The argument matters only on
 * the first call; later calls return the stored instance whatever name is passed. A class that is
 * not a ReplicationConfigPoller fails the cast with an unwrapped ClassCastException.
 */
public static ReplicationConfigPoller getInstance(String replicationConfigPollerClass) throws KLMException{
		debug.entry("replication",REPCONFPOLL_CLASS,"getInstance()", new Object[]{"receiving parameter: " + replicationConfigPollerClass});
		
		if (replicationConfigPollerInstance == null) {
			try {
				Class pollerClass= Class.forName(replicationConfigPollerClass);
				replicationConfigPollerInstance =(ReplicationConfigPoller) pollerClass.newInstance();
				
			}
			catch (ClassNotFoundException e) {
				throw new KLMException(e);
			}
			catch (InstantiationException e) {
			throw new KLMException(e);
			}
			catch (IllegalAccessException e) {
				throw new KLMException(e);
			}
		}
		
		debug.exit("replication",REPCONFPOLL_CLASS,"getInstance()");
				
		return replicationConfigPollerInstance;

		
	}
/**
 * Always builds a new poller, whose constructor reloads the shared singletons and marks
 * replication running again; the old listener task is cancelled first only when an earlier
 * instance exists.
 */
public static ReplicationConfigPoller replaceExistingInstance() throws KLMException{
	    
		debug.entry("replication",REPCONFPOLL_CLASS,"replaceExistingInstance()");
		
			try {
				Class pollerClass= Class.forName(REPCONFPOLL_CLASS);
				if (replicationConfigPollerInstance != null){
				   if (replicationSSLListenerThreadFuture != null){replicationSSLListenerThreadFuture.cancel(true);}
				}
				replicationConfigPollerInstance =(ReplicationConfigPoller) pollerClass.newInstance();
				
			}
			catch (ClassNotFoundException e) {
				throw new KLMException(e);
			}
			catch (InstantiationException e) {
			throw new KLMException(e);
			}
			catch (IllegalAccessException e) {
				throw new KLMException(e);
			}
		
		
		debug.exit("replication",REPCONFPOLL_CLASS,"replaceExistingInstance()");
				
		return replicationConfigPollerInstance;

		
	}
	
	/**
	 * Delegates with this class's own name, so the default instance is a plain
	 * ReplicationConfigPoller.
	 */
	public static ReplicationConfigPoller getInstance() throws KLMException{
		debug.entry("replication",REPCONFPOLL_CLASS,"getInstance()");
		debug.exit("replication",REPCONFPOLL_CLASS,"getInstance()");
		return getInstance(REPCONFPOLL_CLASS);
		
	}
	
	public long getReplicationConfigPrevLastModified() {
		debug.entry("replication",REPCONFPOLL_CLASS,"getReplicationConfigPrevLastModified()");
		debug.exit("replication",REPCONFPOLL_CLASS,"getReplicationConfigPrevLastModified()");
		return replicationConfigPrevLastModified;
	}

	public void setReplicationConfigPrevLastModified(long replicationConfigPrevLastModified) {
		debug.entry("replication",REPCONFPOLL_CLASS,"setReplicationConfigPrevLastModified()", new Object[]{"receiving parameter: " + replicationConfigPrevLastModified});
		debug.exit("replication",REPCONFPOLL_CLASS,"setReplicationConfigPrevLastModified()");
		this.replicationConfigPrevLastModified = replicationConfigPrevLastModified;
	}

	public long getReplicationConfigCurrLastModified() {
		debug.entry("replication",REPCONFPOLL_CLASS,"getReplicationConfigCurrLastModified()");
		debug.exit("replication",REPCONFPOLL_CLASS,"getReplicationConfigCurrLastModified()");
		return replicationConfigCurrLastModified;
	}

	public void setReplicationConfigCurrLastModified(long replicationConfigCurrLastModified) {
		debug.entry("replication",REPCONFPOLL_CLASS,"setReplicationConfigCurrLastModified()", new Object[]{"receiving parameter: " + replicationConfigCurrLastModified});
		debug.exit("replication",REPCONFPOLL_CLASS,"setReplicationConfigCurrLastModified()");
		this.replicationConfigCurrLastModified = replicationConfigCurrLastModified;
	}

	/**
	 * Returns true exactly when the config yields a non-null value for the certificate alias key;
	 * a KLMException while reading it is treated the same as a missing value.
	 */
	private boolean isSSLCertDefined() {
		debug.entry("replication", REPCONFPOLL_CLASS, "isSSLCertDefined()");
		final String SSL_CERT_ALIAS = "config.keystore.ssl.certalias";
		String certAlias = null;
		try {
			certAlias = (String) config.get(SSL_CERT_ALIAS);
		} catch (KLMException e) {
			debug.trace("replication",REPCONFPOLL_CLASS, "isSSLCertDefined()", "Error retreiving SSL_CERT_ALIAS from config file", e);
		}
		if (certAlias == null) {
			debug.exit("replication", REPCONFPOLL_CLASS, "isSSLCertDefined()");
			return false;
		}
		debug.exit("replication", REPCONFPOLL_CLASS, "isSSLCertDefined()");
		return true;
	}


}
