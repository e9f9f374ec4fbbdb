/*
 * Runs one scheduled replication backup, full or incremental as chosen at construction, when its
 * Timer fires. Each run sets a System user context, skips all work unless ReplicationStatus
 * reports replication running, marks the schedule as reached, and, for full runs, advances the
 * planned next full date stored in the replication config. It then starts a new
 * ReplicationBackupDaemon job and polls ReplicationStatus every second until the replicating-now
 * flag clears. Exceptions are caught and the flag is reset in finally, so a failed run does not
 * end the timer thread.
 */
package com.ibm.tklm.server.replication.scheduler;

import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.UserContext;
import com.ibm.tklm.server.api.UserContextThreadLocal;
import com.ibm.tklm.server.replication.ReplicationBackupDaemon;
import com.ibm.tklm.server.replication.ReplicationStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

public class ReplicationBackupTimer extends TimerTask{

	// Need a Debug object and a String variable holding the Class name.
	private static KMSDebug debug = KMSDebug.getDebug();
	private final static String REPBKPTIMER_CLASS = "com.ibm.tklm.server.replication.scheduler.ReplicationBackupTimer";

	/**
	 * Set on each run; it stays null if getInstance fails, which is why the catch and finally
	 * blocks check it.
	 */
	private ReplicationStatus rstat = null;
	private final int success = 0;
	/**
	 * Public so that ReplicationHandler can recognise this value and report "scheduledtimereached"
	 * as the next replication.
	 */
	public final static int SCHEDULED_TIME_REACHED = -1;
	
	/**
	 * Defaults to false, so the no-argument constructor schedules a full backup.
	 */
	boolean isIncremental = false;

	public ReplicationBackupTimer() {}
	
	public ReplicationBackupTimer(boolean isIncremental) {
		this.isIncremental = isIncremental;
	}

	// All the work occurs within this method - really just a utility.
	// Always remember to wrap your code with a try-catch block - especially
	// since you are executing this from a timer task.
	@Override
	public void run() {
		try {
		
			UserContext userCtx = new UserContext();
			userCtx.userID = "System";
			// Lets the code run by the job see System as the acting user; only the catch block
			// clears it.
			UserContextThreadLocal.set(userCtx);
		
			Date startTime = new Date();
			debug.entry("replication", REPBKPTIMER_CLASS, "run()");
			debug.trace("replication", REPBKPTIMER_CLASS, "run()", (isIncremental?"Incremental":"Full") + " Replication timer reached "+startTime);

			try {
				rstat = ReplicationStatus.getInstance();
			} catch (KLMException e) {

				debug.trace("replication", REPBKPTIMER_CLASS, "run()", "Exception getting instace of ReplicationStatus.", e);
				debug.exit("replication", REPBKPTIMER_CLASS, "run()");
				// Returning inside the outer try still runs finally, but rstat is null here, so
				// nothing is reset.
				return;
			}

			if (!rstat.isReplicationRunning()) {
				debug.trace("replication", REPBKPTIMER_CLASS, "run()", "replication is not running, so the backup job is not performing.");
				debug.exit("replication", REPBKPTIMER_CLASS, "run()");
				return;
			} 
			// Mark the scheduled time as reached while the job is running.
			rstat.setTimeOfNextScheduledEvent(SCHEDULED_TIME_REACHED);

			if(!isIncremental){
				//
				//Updating full backup schedule date time
				//
				debug.trace("replication", REPBKPTIMER_CLASS, "run()", "Running full replication: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				rstat.setTimeOfNextFullReplicationEvent(SCHEDULED_TIME_REACHED); //Scheduled time reached
				try{
					ReplicationConfig replicationConfig = ReplicationConfig.getInstance();
					String backupFrequency = null;
					try {
						backupFrequency = (String) replicationConfig.get("backup.CheckFrequency");
					} catch (KLMException e) {
						debug.trace("replication", REPBKPTIMER_CLASS, "run()", "Error opening the Replication config file.", e);
					}
					// If the frequency is missing or unreadable, the stored planned date is left
					// unchanged.
					if(backupFrequency!=null){
						debug.trace("replication", REPBKPTIMER_CLASS, "run()", " Updating planned next schedule time");
						// A non-numeric value throws NumberFormatException, which only the outer
						// catch handles, so that tick performs no backup.
						int backupCheckFrequency = Integer.parseInt(backupFrequency);
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String plannedFullReplicationDatestr = (String) replicationConfig.get("replication.plannedFullReplicationDate");
						// Falls back to now when no planned date is stored, which makes the next
						// planned date now plus one interval.
						Date plannedFullReplicationDate = new Date();
						if(plannedFullReplicationDatestr!=null){
							plannedFullReplicationDate = dateFormat.parse(plannedFullReplicationDatestr);
							debug.trace("replication", REPBKPTIMER_CLASS, "run()", "Last planned schedure full replication was:" + dateFormat.format(plannedFullReplicationDate.getTime()));						
						}
						long current = System.currentTimeMillis();
						long planned = plannedFullReplicationDate.getTime();
						int interval = backupCheckFrequency *60*1000;
						// Rounds up to the next whole interval after current, counted from the
						// planned date. For example, with planned at 10:00, a frequency of 60
						// minutes and current at 12:15, the elapsed 135 minutes leave a remainder
						// of 15, so next = 45 minutes ahead = 13:00.
						long next = interval - ((current - planned)%interval) + current;
						plannedFullReplicationDate = new Date(next);
						replicationConfig.add("replication.plannedFullReplicationDate",dateFormat.format(plannedFullReplicationDate.getTime()));
						// Writes the new planned date to the config file so that it persists
						// beyond this object.
						replicationConfig.sync();
						debug.trace("replication", REPBKPTIMER_CLASS, "run()", "new planned schedure full replication is: " + dateFormat.format(plannedFullReplicationDate.getTime()));						
					}
				} catch (ParseException e) {
					debug.warning("replication", REPBKPTIMER_CLASS, "run()", "Error updaing next scheduled replication.", e);
				} catch (KLMException e) {
					debug.warning("replication", REPBKPTIMER_CLASS, "run()", "Error updaing next scheduled replication.", e);
				}
			}
			
			debug.trace("replication", REPBKPTIMER_CLASS, "run()", "Backup timer reached, performing backup.");
			// Creates a new daemon object for each run, unlike ReplicationHandler, which uses the
			// shared getInstance.
			ReplicationBackupDaemon repbkp = new ReplicationBackupDaemon();
			int result = 0;
			if(!isIncremental)
			{
				debug.trace("replication", REPBKPTIMER_CLASS, "run()", hashCode()+"Starting full backup");
				result = repbkp.replicationNow();
				// A full backup returning 2 is retried only while an incremental backup is the
				// strategy currently replicating.
				while (result == 2)
				{
					ReplicationStatus rstat = this.rstat;
					if ("INCREMENTAL_BACKUP".equals(ReplicationStatus.getCurrentlyReplicatingBackupStrategy()))
					{
						debug.trace("replication", REPBKPTIMER_CLASS, "run()", "A incremental replication backup is already in progress. Wait current backup to finish and run Fullbackup");
						debug.trace("replication", REPBKPTIMER_CLASS, "run() ", "Scheduled next full backup");
						// Waits for the incremental job to clear the flag before retrying. An
						// interrupt is only logged, and the loop keeps polling.
						while (this.rstat.getReplicatingNow() == true) {
							try {
								Thread.sleep(1000); // Sleep for 1 seconds;
							} catch (InterruptedException e) {
								debug.trace("replication", REPBKPTIMER_CLASS, "replicationNow()", "Error occurred when performing sleep().", e);
							}
						} // end while;		
						result = repbkp.replicationNow();					
					}else
					{
						// For any other strategy, code 2 stands and is later logged as
						// unsuccessful.
						break;
					}
				}
			}else{
				debug.trace("replication", REPBKPTIMER_CLASS, "run() ", hashCode()+"Starting incremental backup");
				result = repbkp.replicationIncrementalNow();					
			}
			// Blocks this timer thread until the started job clears the replicating-now flag, so
			// the duration logged below covers the whole job.
			while (this.rstat.getReplicatingNow() == true) {
				try {
					Thread.sleep(1000); // Sleep for 1 seconds;
				} catch (InterruptedException e) {
					
					debug.trace("replication", REPBKPTIMER_CLASS, "run()", "Exception sleeping thread.", e);
				}
			}

			debug.trace("replication", REPBKPTIMER_CLASS, "run()", (isIncremental?"Incremental":"Full") + " Replication started at " + startTime+" took "+(System.currentTimeMillis() - startTime.getTime())+" milli-seconds");

			// 0 means success, 1 means replication was not needed.
			if (result != 0) {
				// Any code other than 0 and 1 is logged as not successful.
				if (result == 1) 
				{
					debug.trace("replication", REPBKPTIMER_CLASS, "run()", "Replication was not required.");
				} else {
					debug.trace("replication", REPBKPTIMER_CLASS, "run()", "Replication was not successful.");
				}
			}

			debug.trace("replication", REPBKPTIMER_CLASS, "run()", (isIncremental?"Incremental":"Full") + " Replication completed ");

		} catch (Exception e) {

			// Catch everything so that the timer task does not die; reset the state of the job.
			UserContextThreadLocal.unset();
			if (rstat != null) {
				rstat.setReplicatingNowFalse();
			}
			debug.warning("replication", REPBKPTIMER_CLASS, "run()", "Should not be here. Exception found during execution of backup.", e);

		} finally {

			// Please reset flags which should be reset regardless of where the code exits the run() method.
			if (rstat != null) {
				// Clears the flag on every exit, including the early return when replication is
				// not running.
				rstat.setReplicatingNowFalse();
			}
		}
	}
}
