package com.ibm.tklm.server.replication.scheduler;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.UserContext;
import com.ibm.tklm.server.api.UserContextThreadLocal;
import com.ibm.tklm.server.replication.ReplicationRestoreDaemon;
import com.ibm.tklm.server.replication.ReplicationStatus;

import java.util.TimerTask;

/**
 * Timer task that runs one restore as the System user, only while replication is running. It
 * blocks until the restore finishes.
 */
public class ReplicationRestoreTimer extends TimerTask{

	// Need a Debug object and a String variable holding the Class name.
	private KMSDebug debug = KMSDebug.getDebug();
	private final String REPRESTIMER_CLASS = "com.ibm.tklm.server.replication.scheduler.ReplicationRestoreTimer";

	private ReplicationStatus rstat = null;
	/**
	 * Same -1 marker value as ReplicationBackupTimer.SCHEDULED_TIME_REACHED, kept as a private
	 * copy.
	 */
	private final int SCHEDULED_TIME_REACHED = -1;
	

	// All the work occurs within this method - really just a utility.
	// Always remember to wrap your code with a try-catch block - especially
	// since you are executing this from a timer task.
	@Override
	public void run() {
		try {
			
			UserContext userCtx = new UserContext();
			userCtx.userID = "System";
			UserContextThreadLocal.set(userCtx);
			
			try {
				rstat = ReplicationStatus.getInstance();
			} catch (KLMException e) {

				debug.trace("replication", REPRESTIMER_CLASS, "run()", "Exception getting instace of ReplicationStatus.", e);
				UserContextThreadLocal.unset();
				return;
			}
			
			if (!rstat.isReplicationRunning()){
				debug.trace("replication", REPRESTIMER_CLASS, "run()", "replication is not running, so the restore job is not performing.");
				debug.exit("replication", REPRESTIMER_CLASS, "run()");
				return;
			} else {			
				debug.entry("replication", REPRESTIMER_CLASS, "run()");
			}
			
			// Mark the scheduled time as reached while the job is running.
			rstat.setTimeOfNextScheduledEvent(SCHEDULED_TIME_REACHED);
			debug.trace("replication", REPRESTIMER_CLASS, "run()", "Restore timer reached, performing restore.");
			ReplicationRestoreDaemon repbkp = new ReplicationRestoreDaemon();
			repbkp.restoreNow();
			
			// Polls every second until the restoring flag clears. An interrupt is traced and does
			// not end the wait.
			while (rstat.getRestoringNow()) {
			    try {
			        Thread.sleep(1000); // Sleep for 1 seconds;
			    } catch (InterruptedException e) {
			    	
			        debug.trace("replication", REPRESTIMER_CLASS, "run()", "Exception sleeping thread.", e);
			    }
			}
		}
		catch(Exception e) {
			UserContextThreadLocal.unset();
			// This is the only place in this class that clears the restoring flag.
			if (rstat != null) {
				rstat.setRestoringNowFalse();
			}
			debug.warning("replication", REPRESTIMER_CLASS, "run()", "Should not be here. Exception found during execution of backup.", e);
		}
	}
	
	
}
