/*
 * Schedules replication backup and restore tasks on java.util.Timer threads, and works out from
 * replication config values how many seconds remain until the next run. The getters read the daily
 * HH:MM times, check frequencies and the incremental switch, and return seconds, or -1 when no
 * valid setting exists. The schedule methods take such a seconds value, start fixed-rate timers,
 * and record the next event times in the shared ReplicationStatus. One instance is shared through
 * getInstance, and its two held backup timers are stopped by cancelReplicationBackupSchedule.
 */
package com.ibm.tklm.server.replication.scheduler;

import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.replication.ReplicationStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplicationScheduler {

	/**
	 * Logger handle used for the entry, exit and trace calls of these methods.
	 */
	private KMSDebug debug 	=KMSDebug.getDebug();
	/**
	 * Fully qualified name of this class, used both as the logging class tag and as the default
	 * class that getInstance() loads by reflection.
	 */
	private static final String REPSHEDULE_CLASS = "com.ibm.tklm.server.replication.scheduler.ReplicationScheduler";
	/**
	 * Shared instance created lazily by getInstance(String); it stays null until a call succeeds.
	 */
	private static ReplicationScheduler RSInstance = null;
	/**
	 * Config store read by every getter and written back with add then sync when a planned full
	 * replication date is computed; it stays null if ReplicationConfig.getInstance returns null or
	 * throws.
	 */
	ReplicationConfig replicationConfig=null;
	/**
	 * Shared status object that scheduleBackup and scheduleRestore update with the next event
	 * times.
	 */
	ReplicationStatus rs=null;
	/**
	 * Timer for full backups, held so that cancelReplicationBackupSchedule can stop it.
	 */
	Timer replicationBackupTimer = null;
	/**
	 * Timer for incremental backups, also stopped by cancelReplicationBackupSchedule.
	 */
	Timer replicationIncrementalBackupTimer = null;

	/**
	 * Loads the config singleton, runs its init, then fetches the ReplicationStatus singleton. A
	 * KLMException from any of these steps is only traced, so the object is still built and any
	 * field not yet reached keeps its null value.
	 */
	public ReplicationScheduler(){
		debug.entry("replication", REPSHEDULE_CLASS, "ReplicationScheduler()");
		try {
			replicationConfig = ReplicationConfig.getInstance();
			if (replicationConfig != null) {
				replicationConfig.init();
			}
			rs = ReplicationStatus.getInstance();
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "ReplicationScheduler()", "Error getting instance of ReplicationConfig",e);
		}
		debug.exit("replication", REPSHEDULE_CLASS , "ReplicationScheduler()");
	}

	/**
	 * Cancels both held backup timers and nulls their fields, so a second call does nothing. A
	 * cancelled java.util.Timer refuses new tasks, which is why the schedule methods always create
	 * a new Timer. Restore timers are local to their methods and are not reached here.
	 */
	public void cancelReplicationBackupSchedule(){
		if (replicationBackupTimer != null) {
			debug.trace("replication", REPSHEDULE_CLASS, "cancelReplicationBackupSchedule()", "Cancelling the existing replication backup schedule/timer");
			replicationBackupTimer.cancel();
			replicationBackupTimer= null;
		}
		if (replicationIncrementalBackupTimer != null) {
			debug.trace("replication", REPSHEDULE_CLASS, "cancelIncrementalReplicationBackupSchedule()", "Cancelling the existing replication backup schedule/timer");
			replicationIncrementalBackupTimer.cancel();
			replicationIncrementalBackupTimer= null;
		}
	}

	/**
	 * Starts a full-backup task that first runs secs seconds from now and then every secs seconds;
	 * for example, secs 3600 gives a delay and a period of 3,600,000 ms. secs must be at least 1,
	 * because Timer rejects a zero period, and it must stay below 2,147,484, because secs*1000 is
	 * int arithmetic.
	 */
	public void scheduleBackup(int secs){
		debug.entry("replication", REPSHEDULE_CLASS, "scheduleBackup()", new Object[]{"receiving parameter: "+secs});
		ReplicationBackupTimer	backuptimertask = new ReplicationBackupTimer();
		// The field is overwritten, so a timer from an earlier call can only be stopped if
		// cancelReplicationBackupSchedule ran before this call.
		replicationBackupTimer = new Timer();
		debug.trace("replication", REPSHEDULE_CLASS, "scheduleBackup()", "Backup timer set to " + secs +" secs");
		replicationBackupTimer.scheduleAtFixedRate(backuptimertask,	secs*1000, secs*1000);
		// Both status times are set to the moment of the first run, which is now plus secs
		// seconds.
		rs.setTimeOfNextScheduledEvent(System.currentTimeMillis() + (secs*1000));
		rs.setTimeOfNextFullReplicationEvent(System.currentTimeMillis() + (secs*1000));
		debug.trace("replication", REPSHEDULE_CLASS, "scheduleBackup()", "Scheduled time in millisecs is: "+rs.getTimeOfNextScheduledEvent() +" millisecs.");
		debug.exit("replication", REPSHEDULE_CLASS, "scheduleBackup()");
	}

	/**
	 * Uses the same fixed-rate pattern as scheduleBackup, but builds the task with the true flag
	 * and keeps it in the incremental timer field. ReplicationStatus is not updated, so the trace
	 * below logs whatever time an earlier schedule call stored.
	 */
	public void scheduleIncrementalBackup(int secs){
		debug.entry("replication", REPSHEDULE_CLASS, "scheduleIncrementalBackup()", new Object[]{"receiving parameter: "+secs});
		ReplicationBackupTimer	incrementalBackuptimertask = new ReplicationBackupTimer(true);
		replicationIncrementalBackupTimer = new Timer();
		debug.trace("replication", REPSHEDULE_CLASS, "scheduleIncrementalBackup()", "Backup timer set to " + secs +" secs");
		replicationIncrementalBackupTimer.scheduleAtFixedRate(incrementalBackuptimertask,	secs*1000, secs*1000);
		debug.trace("replication", REPSHEDULE_CLASS, "scheduleIncrementalBackup()", "Scheduled time in millisecs is: "+rs.getTimeOfNextScheduledEvent() +" millisecs.");
		debug.exit("replication", REPSHEDULE_CLASS, "scheduleIncrementalBackup()");
	}

	/**
	 * Runs a fixed-rate restore task with the same delay, period and status updates as
	 * scheduleBackup. The Timer is a local variable, so no method of this class can cancel it
	 * later.
	 */
	public void scheduleRestore(int secs){
		debug.entry("replication", REPSHEDULE_CLASS, "scheduleRestore()", new Object[]{"receiving parameter: "+secs});
		ReplicationRestoreTimer restoretimertask = new ReplicationRestoreTimer();
		Timer restoreTimer = new Timer();
		debug.trace("replication", REPSHEDULE_CLASS, "scheduleRestore()", "Restore timer set to " + secs +" secs");
		restoreTimer.scheduleAtFixedRate(restoretimertask,	secs*1000, secs*1000);
		rs.setTimeOfNextScheduledEvent(System.currentTimeMillis() + (secs*1000));
		rs.setTimeOfNextFullReplicationEvent(System.currentTimeMillis() + (secs*1000));
		debug.trace("replication", REPSHEDULE_CLASS, "scheduleRestore()", "Scheduled time in millisecs is: "+rs.getTimeOfNextScheduledEvent() +" millisecs.");
		debug.exit("replication", REPSHEDULE_CLASS, "scheduleRestore()");
	}

	/**
	 * Runs one restore task 1 ms from now on a new Timer without repeating it; the status times
	 * keep their earlier values.
	 */
	public void scheduleRestoreOnlyOnce(){
		debug.entry("replication", REPSHEDULE_CLASS, "scheduleRestoreOnlyOnce()");
		ReplicationRestoreTimer restoretimertask = new ReplicationRestoreTimer();
		Timer restoreTimer = new Timer();
		restoreTimer.schedule(restoretimertask,	1);
		debug.trace("replication", REPSHEDULE_CLASS, "scheduleRestoreOnlyOnce()", "Scheduled time in millisecs is: "+rs.getTimeOfNextScheduledEvent() +" millisecs.");
		debug.exit("replication", REPSHEDULE_CLASS, "scheduleRestoreOnlyOnce()");
	}

	/**
	 * Reads Replication configuration property to determine the value of the backup scheduler
	 * @return time in seconds until the backup has to run.
	 */
	public int getBackupTimeUntilNextScheduledEvent(){
		debug.entry("replication", REPSHEDULE_CLASS, "getBackupTimeUntilNextScheduledEvent()");

		debug.trace("replication", REPSHEDULE_CLASS, "getBackupTimeUntilNextScheduledEvent()", "loading the backup.DailyStartReplicationBackupTime from replication config file.");
		String dailyStartReplicationBackupTime = null;
		try {
			dailyStartReplicationBackupTime = (String) replicationConfig.get("backup.DailyStartReplicationBackupTime");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "getBackupTimeUntilNextScheduledEvent()", "Error opening the Replication config file.",e);
		}

		
		// A missing or empty daily time falls back to the frequency-based planning below; any
		// other value goes to the HH:MM parser.
		boolean  emptyBackupTime = false;
		
		if(dailyStartReplicationBackupTime == null){
			emptyBackupTime=true;
		} else {
			if(dailyStartReplicationBackupTime.length()==0){
				emptyBackupTime=true;
			}
		}

		int secDiffent= 0 ;
			// A non-empty but malformed daily time gets -1 from the parser, and that -1 is
			// returned without trying the frequency.
			if(emptyBackupTime==false){
				secDiffent = calculateTimeLeftForHHMMTime(dailyStartReplicationBackupTime);
			}
		

		if (emptyBackupTime==true){

			// When there is no backup.DailyStartReplicationBackupTime set in the config file, the value read from backup.CheckFrequency is considered
			// if any of the values is not set in the config file, the scheduled backup is not started.

			debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Reading the backup.CheckFrequency from the config file.");
			String backupFrequency = null;
			try {
				backupFrequency = (String) replicationConfig.get("backup.CheckFrequency");
			} catch (KLMException e) {
				debug.trace("replication", REPSHEDULE_CLASS, "getBackupTimeUntilNextScheduledEvent()", "Error opening the Replication config file.",e);
				e.printStackTrace();
			}

			if ( backupFrequency == null){
				debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "No backup time set in the replication config parameters.");
				return -1;
			} else {
				// The frequency counts minutes, since it is multiplied by 60*1000 below. A
				// non-numeric value is not caught here, so its NumberFormatException propagates
				// out of this method.
				int backupCheckFrequency = Integer.parseInt(backupFrequency);
				if (backupCheckFrequency < 1){
					debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "The backup.CheckFrequency  parameter is not valid");
					return -1;
				}
				
				
				// The planned calendar starts at now; each branch below either replaces it with
				// the stored planned date or adds one frequency to it.
				Calendar plannedSceduledReplicationCalendar = Calendar.getInstance();
				Calendar currentTimeCalender=Calendar.getInstance();
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String plannedFullReplicationDatestr = (String) this.replicationConfig.get("replication.plannedFullReplicationDate");
					if (plannedFullReplicationDatestr != null) {
						Date plannedFullReplicationDate = dateFormat.parse(plannedFullReplicationDatestr);
						// The stored date is kept only while planned - interval <= now < planned,
						// that is, while it lies ahead of now by at most one interval.
						if( System.currentTimeMillis() < plannedFullReplicationDate.getTime() && System.currentTimeMillis() >= (plannedFullReplicationDate.getTime()-(backupCheckFrequency * 60 * 1000)) ) {
							debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Next planned schedure full replication UTC is ."+dateFormat.format(plannedFullReplicationDate.getTime()));
						} else {
							debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Last planned schedure full replication UTC was ."+plannedFullReplicationDatestr);							
							long current= System.currentTimeMillis();
							long planned = plannedFullReplicationDate.getTime();
							int interval = (backupCheckFrequency * 60 * 1000);
							// Moves the date onto the next point after now of the grid planned +
							// k*interval. Example: with an interval of 60 min, planned 10:00 and
							// now 12:25, current - planned is 145 min and the remainder is 25 min,
							// so next = 12:25 + 35 min = 13:00. When now lies exactly on the grid,
							// the remainder is 0 and next is one full interval ahead.
							long next = interval - ((current - planned) % interval) + current;
							plannedFullReplicationDate.setTime(next);

							debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "restarted or reconfigured replication interval. scheduled replication date: "+dateFormat.format(plannedFullReplicationDate.getTime()));
							// The new date is saved and synced so that later calls read it back
							// and stay on the same grid.
							replicationConfig.add("replication.plannedFullReplicationDate", dateFormat.format(plannedFullReplicationDate.getTime()));
							this.replicationConfig.sync();
							debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "new planned schedure full replication UTC is ."+dateFormat.format(plannedFullReplicationDate.getTime()));
						}
						plannedSceduledReplicationCalendar.setTime(plannedFullReplicationDate);
					} else {
						//this will always happen for the first time
						debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "replication.plannedFullReplicationDate not set.");
						plannedSceduledReplicationCalendar.add(Calendar.MINUTE, backupCheckFrequency);
						debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "scheduled replication date: "+dateFormat.format(plannedSceduledReplicationCalendar.getTime()));
						// Stores now plus one interval as the first planned date; the next call
						// either keeps that date or rolls it forward.
						replicationConfig.add("replication.plannedFullReplicationDate", dateFormat.format(plannedSceduledReplicationCalendar.getTime()));
						this.replicationConfig.sync();
					}
				} catch (ParseException e) {
					e.printStackTrace();
					plannedSceduledReplicationCalendar.add(Calendar.MINUTE, backupCheckFrequency);
				} catch (KLMException e) {
					e.printStackTrace();
					plannedSceduledReplicationCalendar.add(Calendar.MINUTE, backupCheckFrequency);
				}
				debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Calculate the time difference for "+ plannedSceduledReplicationCalendar);				
				// The millisecond gap is cut to whole seconds. Example: planned 13:00:00 and now
				// 12:25:00 give 2,100,000 ms, which is 2100 seconds.
				long milliseconds1 = plannedSceduledReplicationCalendar.getTimeInMillis();
				long milliseconds2 = currentTimeCalender.getTimeInMillis();
				long diff = milliseconds1 - milliseconds2;

				debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Calculate the time difference in seconds.");
				long diffsecs = diff / 1000;
				secDiffent =  (int) diffsecs;
				// A planned time already in the past is returned as its distance from now, made
				// positive.
				if (secDiffent<0){
					secDiffent = -secDiffent;
				}				
			}
		} 
		
		debug.exit("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()");

		return secDiffent;
	}


	/**
	 * Reads Replication configuration property to determine the value of the replication scheduler
	 * @return frequency in which replication has to run.
	 */

	
	public int getIncrementalreplicationFrequencyInterval(){
		// Starts at -1, so a value that fails to parse stays below 1 and is rejected by the same
		// check as zero or negative values.
		int incrementalReplicationInterval = -1 ;
		debug.trace("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()", "Reading the replication.Incremental.CheckFrequency from the config file.");
		String incrementalReplicationIntervalStr = null;
		try {
			incrementalReplicationIntervalStr = (String) replicationConfig.get("replication.Incremental.CheckFrequency");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()", "Error opening the Replication config file.",e);
		}

		if (incrementalReplicationIntervalStr == null){
			debug.trace("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()", "No replication.Incremental.CheckFrequency set in the replication config parameters.");
			return -1;
		}
		else{
			try{
				incrementalReplicationInterval = Integer.parseInt(incrementalReplicationIntervalStr);
			}catch ( NumberFormatException e){
// 				Do nothing
			}
			if (incrementalReplicationInterval < 1) {
				debug.trace("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()", "replication.Incremental.CheckFrequency  parameter is not valid");
				return -1;
			}
			debug.exit("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()");
			return incrementalReplicationInterval;
		}
	}
	
	/**
	 * Reads Replication configuration property to determine if the replication scheduler is enabled
	 * @return true if the incremental replication scheduler is enabled 
	 */
	
	public boolean isIncrementalreplicationEnabled(){
		boolean incrementalReplicationEnabled = false;
		debug.trace("replication", REPSHEDULE_CLASS, "isIncrementalreplicationEnabled()", "Reading the replication.Incremental.Enable from the config file.");
		String incrementalReplicationStr = null;
		try {
			incrementalReplicationStr = (String) replicationConfig.get("replication.Incremental.Enable");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "isIncrementalreplicationEnabled()", "Error opening the Replication config file.",e);
		}
		// equalsIgnoreCase on the literal is false for null, so a missing key or a failed read
		// reports disabled; only a case-insensitive "true" enables it.
		if ("true".equalsIgnoreCase(incrementalReplicationStr)){
			incrementalReplicationEnabled = true;
		}
		
		debug.exit("replication", REPSHEDULE_CLASS, "isIncrementalreplicationEnabled()");
		return incrementalReplicationEnabled;
	}
	

	/**
	 * Reads Replication configuration property to determine the value of the restore scheduler
	 * @return time in seconds until the restore has to run.
	 */
	public int getRestoreTimeUntilNextScheduledEvent(){
		debug.entry("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()");

		debug.trace("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()", "Reading restore.DailyStartReplicationRestoreTime from replication config file.");
		String DailyStartReplicationRestoreTime = null ;
		try {
			DailyStartReplicationRestoreTime = (String) replicationConfig.get("restore.DailyStartReplicationRestoreTime");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()", "Error opening the Replication config file.",e);
		}

		// Unlike the backup path there is no frequency fallback. Only null returns -1 here; an
		// empty string reaches the parser, fails its HH:MM pattern, and also yields -1.
		if (DailyStartReplicationRestoreTime != null) {
			int secDiffent	= calculateTimeLeftForHHMMTime(DailyStartReplicationRestoreTime);
			debug.exit("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()");
			return secDiffent;
		}
		else {
			debug.trace("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()", "No restore time has been set in the Replication config file." );
			return -1;
		}
	}

	/**
	 * Uses the HH:MM time string to calculate
	 * the difference in seconds between that time and the current time
	 * @return time in seconds until the given time, or -1 if the time is not valid.
	 */
	private int calculateTimeLeftForHHMMTime(String dailyStartReplicationBackupTime) {
		debug.entry("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()");
		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Checking the format of the date.");
		// Allows only digits and colons. The star also admits the empty string, which the stricter
		// pattern below then rejects.
		if (!dailyStartReplicationBackupTime .matches("[:0-9]*")) {
			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "The date format is not valid");
			return -1;
		}		
		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Checking the pattern of the date to be HH:MM.");
		// Whole-string match of H:MM or HH:MM with hours 0 to 23 and minutes 00 to 59: "9:05" and
		// "23:59" pass, while "24:00" and "9:5" fail.
		String TIME24HOURS_PATTERN="([01]?[0-9]|2[0-3]):[0-5][0-9]";
		Pattern pattern = Pattern.compile(TIME24HOURS_PATTERN);
		Matcher matcher = pattern.matcher(dailyStartReplicationBackupTime);
		if (!matcher.matches()) {
			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "The date pattern is not valid, it must be HH:MM.");
			return -1;
		}		
		// the hour may have one or two digits
		String hour = dailyStartReplicationBackupTime.substring(0, dailyStartReplicationBackupTime.indexOf(':'));	
		// The pattern guarantees exactly one colon, so the text after it is always the two-digit
		// minute part.
		String minutes = dailyStartReplicationBackupTime.substring(dailyStartReplicationBackupTime.indexOf(':') + 1);

		// calendar1 becomes today at the target hour and minute but keeps the seconds and
		// milliseconds of the moment it was created; calendar2 holds the current time, taken a
		// moment later.
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();

		calendar1.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hour));
		calendar1.set(Calendar.MINUTE,Integer.parseInt(minutes));

		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Calculate the time difference.");
		long milliseconds1 = calendar1.getTimeInMillis();
		long milliseconds2 = calendar2.getTimeInMillis();

		long diff = milliseconds1 - milliseconds2;

		// Example: now 14:30:20 and target 9:05 give -19,500,000 ms; adding 86,400,000 gives
		// 66,900,000 ms, so 66,900 seconds until 9:05 tomorrow. A target equal to the current
		// minute gives 0, or almost a full day if a millisecond passed between creating the two
		// calendars.
		if (diff < 0) {
			// should be next day.
			diff = diff + 24 * 60 * 60 * 1000;
		}	

		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Scheduled time is: "+ calendar1.getTimeInMillis());
		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Current time is: "+ calendar2.getTimeInMillis());
		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Time difference is: "+ diff );

		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Calculate the time difference in seconds.");
		// Integer division truncates, so a valid time yields a value from 0 to 86,399 seconds.
		long diffsecs = diff / 1000;

		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Time difference in seconds is: "+ diffsecs);
		debug.exit("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()");


		return (int) diffsecs;
	}


	/**
	 * Synchronized entry point that creates or returns the shared instance, using this class's own
	 * name.
	 */
	public static synchronized ReplicationScheduler getInstance() throws KLMException {
		return getInstance(REPSHEDULE_CLASS);
	}


	/**
	 * Returns the singleton, creating it from the given class name on first use.
	 * @param classname name of the class to instantiate
	 * @return ReplicationScheduler
	 * @throws KLMException if the class cannot be loaded or instantiated
	 */
	public static ReplicationScheduler getInstance(String classname) throws KLMException 
	{	if (RSInstance == null){
		// Loads the named class and calls its public no-argument constructor by reflection. The
		// result must be a ReplicationScheduler or a subclass; otherwise the cast throws a
		// ClassCastException, which is not wrapped. This overload holds no lock itself; only the
		// no-argument getInstance runs it under the class lock.
		Class<?> clazz;			
		try {
			clazz = Class.forName(classname);
			RSInstance = (ReplicationScheduler) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			// Each of the three reflective failures is wrapped in KLMException, and RSInstance
			// stays null, so a later call tries again.
			throw new KLMException(e);
		} catch (InstantiationException e) {
			throw new KLMException(e);
		} catch (IllegalAccessException e) {
			throw new KLMException(e);
		}
	}
	// After the first success the classname argument is ignored and the same instance is returned.
	return RSInstance;
	}	

}
