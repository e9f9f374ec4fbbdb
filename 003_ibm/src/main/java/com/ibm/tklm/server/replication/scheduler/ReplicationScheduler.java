/*
 * Plans periodic replication work on java.util.Timer threads: full backups, incremental backups,
 * periodic restores and a one-off restore. One shared instance is built lazily by reflection in
 * getInstance, and its constructor loads the ReplicationConfig and ReplicationStatus. The getter
 * methods read config keys for a daily HH:MM start time or a frequency in minutes and turn them
 * into a delay. The schedule methods take a delay and use it as both the first delay and the
 * period, and the full backup and restore ones record the next run times in ReplicationStatus. The
 * backup and incremental timers are kept in fields so cancelReplicationBackupSchedule can stop
 * them before a new schedule is set up, while restore timers stay local and are not kept.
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

import javax.ejb.NoSuchObjectLocalException;

public class ReplicationScheduler {
	
	/**
	 * Tracer shared by all methods; every trace is tagged with the "replication" component and the
	 * class name held in REPSHEDULE_CLASS.
	 */
	private KMSDebug debug = KMSDebug.getDebug();
	private static final String REPSHEDULE_CLASS = "com.ibm.tklm.server.replication.scheduler.ReplicationScheduler";
	
	/**
	 * The one instance handed out by getInstance; set once and never reset in this class.
	 */
	private static ReplicationScheduler RSInstance = null;
	
    /**
     * Loaded in the constructor; every getter reads from it, and the backup delay getter also
     * writes the planned full replication date back through it.
     */
    ReplicationConfig replicationConfig = null;
    ReplicationStatus rs = null;
    /**
     * Timers and tasks for full backups (task built with no argument) and incremental backups
     * (task built with true); kept so cancelReplicationBackupSchedule can stop them, and set to
     * null once cancelled.
     */
    Timer replicationBackupTimer = null;
    Timer replicationIncrementalBackupTimer = null;
    ReplicationBackupTimer backuptimertask = null;
    ReplicationBackupTimer incrementalBackuptimertask = null;

    
	public ReplicationScheduler(){
		
		debug.entry("replication", REPSHEDULE_CLASS, "ReplicationScheduler()");
		
		// Status is looked up after config init in the same try, so if the config lookup or init
		// throws, the exception is only traced and rs is left null.
		try {
			replicationConfig = ReplicationConfig.getInstance();
			if (replicationConfig != null) {
				replicationConfig.init();
			}
			this.rs = ReplicationStatus.getInstance();
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS,
					"ReplicationScheduler()",
					"Error getting instance of ReplicationConfig", e);
		}
		
		debug.exit("replication", REPSHEDULE_CLASS, "ReplicationScheduler()");
	}
	
	
	/**
	 * This method cancels all scheduled backup tasks on this peer.
	 */
	public void cancelReplicationBackupSchedule(){
		// Each timer is handled the same way: the task is cancelled first, then the timer is
		// cancelled and purged, and the field is nulled so a later schedule call starts fresh. A
		// null task only raises an exception that the generic catch traces.
		if(replicationBackupTimer != null) {
    		debug.trace("replication", REPSHEDULE_CLASS, "cancelReplicationBackupSchedule()", "Cancelling the existing replication backup schedule/timer");
			try {
				backuptimertask.cancel();
				backuptimertask = null;
			}catch(Exception e){
				debug.trace("replication", REPSHEDULE_CLASS, "cancelReplicationBackupSchedule()", "not normal shutdown of backuptimertask");
			}
			try {
			// Timer.cancel ends the timer thread once any running task finishes, and purge drops
			// cancelled tasks from its queue; the EJB NoSuchObjectLocalException catch covers a
			// timer reported as already gone.
			replicationBackupTimer.cancel();
			replicationBackupTimer.purge();
			}catch(javax.ejb.NoSuchObjectLocalException e)  {
				debug.trace("replication", REPSHEDULE_CLASS, "cancelReplicationBackupSchedule()", "timer already cancelled");
			}
			replicationBackupTimer = null;
		  	
		}
		// The incremental timer is torn down independently, so cancelling works when only one of
		// the two schedules exists.
		if(replicationIncrementalBackupTimer != null) {
			
			
				try {
					incrementalBackuptimertask.cancel();
					incrementalBackuptimertask = null;
				}catch(Exception e){
					debug.trace("replication", REPSHEDULE_CLASS, "cancelReplicationBackupSchedule()", "not normal shutdown of backuptimertask");
				}
	    		debug.trace("replication", REPSHEDULE_CLASS, "cancelIncrementalReplicationBackupSchedule()", "Cancelling the existing replication backup schedule/timer");
				try {
				replicationIncrementalBackupTimer.cancel();
				replicationIncrementalBackupTimer.purge();
				}catch(javax.ejb.NoSuchObjectLocalException e)  {
					debug.trace("replication", REPSHEDULE_CLASS, "cancelReplicationBackupSchedule()", "timer already cancelled");
				}
				replicationIncrementalBackupTimer = null;
	    		
		    }
	  
	}
	/**  
	 * This method performs initial setup of replication backup scheduler
	 * 
	 * @param milisecs - indicates number of milliseconds before the first run and between subsequent runs
	 */
	
	public void scheduleBackup(long milisecs) {
		debug.entry("replication", REPSHEDULE_CLASS, "scheduleBackup()", new Object[] {"receiving parameter: "+ milisecs});
		
		// A new task and timer are created on each call and the old fields are overwritten without
		// being cancelled, so cancelReplicationBackupSchedule must run first or the previous timer
		// keeps firing out of reach.
		this.backuptimertask = new ReplicationBackupTimer();
        this.replicationBackupTimer = new Timer();
        
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleBackup()", "Backup timer set to " + milisecs + " millisecs");
    	// The same value is the first delay and the period, so with 3,600,000 ms the first run is
    	// one hour from now and then hourly. Timer rejects a period of zero or less, so the -1
    	// results of the getters must not reach here.
    	replicationBackupTimer.scheduleAtFixedRate(backuptimertask,milisecs, milisecs);
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleBackup()", "Next full replication scheduled to run at " + new Date(System.currentTimeMillis()+milisecs));
   
        // Both status times are now + milisecs; they come from separate clock reads and may differ
        // by a millisecond.
        this.rs.setTimeOfNextScheduledEvent(System.currentTimeMillis()+milisecs);
        this.rs.setTimeOfNextFullReplicationEvent(System.currentTimeMillis()+milisecs);
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleBackup()", "Scheduled time in millisecs is: " + rs.getTimeOfNextScheduledEvent() + " millisecs.");
        debug.exit("replication", REPSHEDULE_CLASS, "scheduleBackup()");
	}
	
/**
 * Same pattern as scheduleBackup for incremental runs, with the task flagged true and the interval
 * in seconds; it leaves ReplicationStatus untouched, so the logged next event time is whatever the
 * last full backup or restore schedule stored.
 */
public void scheduleIncrementalBackup(int secs) {
		
		debug.entry("replication", REPSHEDULE_CLASS, "scheduleIncrementalBackup()", new Object[] {"receiving parameter: "+ secs});
		
		this.incrementalBackuptimertask = new ReplicationBackupTimer(true);
        this.replicationIncrementalBackupTimer = new Timer();
        
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleIncrementalBackup()", "Backup timer set to " + secs + " secs");
        
    	// secs*1000 is int arithmetic before widening to long; 300 gives a 300,000 ms delay and
    	// period.
    	replicationIncrementalBackupTimer.scheduleAtFixedRate(incrementalBackuptimertask,secs*1000, secs*1000);
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleBackup()", "Next incremental replication scheduled to run at " + new Date(System.currentTimeMillis()+secs*1000));
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleIncrementalBackup()", "Scheduled time in millisecs is: " + rs.getTimeOfNextScheduledEvent() + " millisecs.");
        debug.exit("replication", REPSHEDULE_CLASS, "scheduleIncrementalBackup()");
	}
	/**  
	 * This method performs initial setup of replication restore scheduler
	 * 
	 * @param secs - indicates number of seconds between ticks or the scheduled interval
	 */
	public void scheduleRestore(int secs) {
		
		debug.entry("replication", REPSHEDULE_CLASS, "scheduleRestore()", new Object[] {"receiving parameter: "+ secs});
		
        // Task and timer are local, so nothing in this class can cancel them later; each call
        // starts another timer thread.
        ReplicationRestoreTimer restoretimertask= new ReplicationRestoreTimer();
        Timer restoreTimer = new Timer();
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleRestore()", "Restore timer set to " + secs + " secs");
        restoreTimer.scheduleAtFixedRate(restoretimertask, secs*1000, secs*1000);
        // Also writes the next full replication time, so a restore schedule overwrites what
        // scheduleBackup stored.
        this.rs.setTimeOfNextScheduledEvent(System.currentTimeMillis()+secs*1000);
        this.rs.setTimeOfNextFullReplicationEvent(System.currentTimeMillis()+secs*1000);
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleRestore()", "Scheduled time in millisecs is: " + rs.getTimeOfNextScheduledEvent() + " millisecs.");
        debug.exit("replication", REPSHEDULE_CLASS, "scheduleRestore()");
	}
	
	/**  
	 * This method performs an immediate restore execution
	 */
	public void scheduleRestoreOnlyOnce()  {
		
		debug.entry("replication", REPSHEDULE_CLASS, "scheduleRestoreOnlyOnce()");
		
        ReplicationRestoreTimer restoretimertask= new ReplicationRestoreTimer();
        Timer restoreTimer = new Timer();
        // Runs once after 1 ms on its own timer; ReplicationStatus is not updated, so the logged
        // time comes from an earlier schedule.
        restoreTimer.schedule(restoretimertask,1);
        
        debug.trace("replication", REPSHEDULE_CLASS, "scheduleRestoreOnlyOnce()", "Scheduled time in millisecs is: " + rs.getTimeOfNextScheduledEvent() + " millisecs.");
        debug.exit("replication", REPSHEDULE_CLASS, "scheduleRestoreOnlyOnce()");
		
	}
	
	/**
	 * Method returns time interval in MILLIseconds until next scheduled backup event.
	 * Before calculation, it will test against if the configuration has new interval 
	 * data.
	 * 
	 * @return time interval until next scheduled backup event
	 */
	public long getBackupTimeUntilNextScheduledEvent() {
		debug.entry("replication", REPSHEDULE_CLASS, "getBackupTimeUntilNextScheduledEvent()");
		debug.trace("replication", REPSHEDULE_CLASS, "getBackupTimeUntilNextScheduledEvent()", "loading the backup.DailyStartReplicationBackupTime from replication config file.");
		String dailyStartReplicationBackupTime = null;
		try {
			// A daily HH:MM start time takes precedence over the frequency; null and empty both
			// count as unset.
			dailyStartReplicationBackupTime = (String) replicationConfig.get("backup.DailyStartReplicationBackupTime");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "getBackupTimeUntilNextScheduledEvent()", "Error opening the Replication config file.", e);
		}
		boolean emptyBackupTime = false;
		if(dailyStartReplicationBackupTime == null){
			emptyBackupTime = true;
		} else if(dailyStartReplicationBackupTime.length() == 0){
			emptyBackupTime = true;
		}
		long millisecDiffent;
		if(!emptyBackupTime){
			// The helper returns seconds, converted here to ms; a rejected time string gives -1,
			// which arrives here as -1000.
			millisecDiffent = calculateTimeLeftForHHMMTime(dailyStartReplicationBackupTime)*1000;			
		}else{
			//frequency based scheduler.
			debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Reading the backup.CheckFrequency from the config file.");

			String backupFrequency = null;
			try {
				// backup.CheckFrequency is in minutes, as the later *60*1000 and Calendar.MINUTE
				// uses show.
				backupFrequency = (String) replicationConfig.get("backup.CheckFrequency");
			} catch (KLMException e) {
				debug.trace("replication", REPSHEDULE_CLASS, "getBackupTimeUntilNextScheduledEvent()", "Error opening the Replication config file.", e);
				e.printStackTrace();
			}
			
			if(backupFrequency == null){
				debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "No backup time set in the replication config parameters.");
				return -1;
			}
			int backupCheckFrequency = Integer.parseInt(backupFrequency);
			// Zero or negative frequencies give -1, the same result as a missing key.
			if(backupCheckFrequency < 1) {
				debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "The backup.CheckFrequency  parameter is not valid");
				return -1;
			}
			
			// Starts at the current time; it is moved to the planned date on the normal path, or
			// pushed forward by the frequency when none is stored or reading fails.
			Calendar plannedSceduledReplicationCalendar = Calendar.getInstance();
			try {
				// One formatter both parses and formats, so the value stored back under
				// replication.plannedFullReplicationDate is read by the same pattern next time.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String plannedFullReplicationDatestr = (String)replicationConfig.get("replication.plannedFullReplicationDate");
				if(plannedFullReplicationDatestr != null){
					Date plannedFullReplicationDate = dateFormat.parse(plannedFullReplicationDatestr);
					// The stored date is kept only when now lies in [planned - interval, planned),
					// that is, within the coming interval; a past date or one more than an
					// interval ahead is realigned below.
					if (System.currentTimeMillis() < plannedFullReplicationDate.getTime()
							&& System.currentTimeMillis() >= plannedFullReplicationDate.getTime() - backupCheckFrequency * 60 * 1000
									){
						debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Next planned schedure full replication UTC is ." 
								+ dateFormat.format(plannedFullReplicationDate.getTime()));
						
					}else{
						debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Last planned schedure full replication was: " 
								+ dateFormat.format(plannedFullReplicationDate.getTime()));
						
						//restarted or reconfigured replication interval.
						long current = System.currentTimeMillis();
						long planned = plannedFullReplicationDate.getTime();
						
						// Interval in ms as an int, which holds frequencies up to about 35,791
						// minutes.
						int interval = backupCheckFrequency * 60 * 1000;
						
						// Finds the next point on the grid planned + k*interval after now. With a
						// 60 minute interval (3,600,000), planned 10:00 and now 12:20, the gap
						// 8,400,000 % interval is 1,200,000, so next is now + 2,400,000, i.e.
						// 13:00. With planned 15:00 and now 12:20, Java's % keeps the dividend's
						// sign and gives -2,400,000, so next is now + 6,000,000, i.e. 14:00.
						long next = interval - (current - planned) % interval + current;
						
						plannedFullReplicationDate.setTime(next);
						
						debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "restarted or reconfigured replication interval. scheduled replication date: " 
								+ dateFormat.format(plannedFullReplicationDate.getTime()));

						// The realigned date is written back through add and sync, so the next
						// call starts from the same grid.
						replicationConfig.add("replication.plannedFullReplicationDate", dateFormat.format(plannedFullReplicationDate.getTime()));
						replicationConfig.sync();
						
						debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "new planned schedure full replication UTC is ." 
								+ dateFormat.format(plannedFullReplicationDate.getTime()));
					}
					
					plannedSceduledReplicationCalendar.setTime(plannedFullReplicationDate);
					
				}else{
					debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "replication.plannedFullReplicationDate not set." );
					// No planned date yet: the first run is one frequency from now, and that time
					// is stored as the grid origin.
					plannedSceduledReplicationCalendar.add(Calendar.MINUTE, backupCheckFrequency);
					debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "scheduled replication date: " 
							+ dateFormat.format(plannedSceduledReplicationCalendar.getTime()));
					replicationConfig.add("replication.plannedFullReplicationDate", dateFormat.format(plannedSceduledReplicationCalendar.getTime()));
					replicationConfig.sync();
				}
			} catch (ParseException e) {
				e.printStackTrace();
				plannedSceduledReplicationCalendar.add(Calendar.MINUTE, backupCheckFrequency);
			} catch (KLMException e) {
				e.printStackTrace();
				plannedSceduledReplicationCalendar.add(Calendar.MINUTE, backupCheckFrequency);
			}

			
			debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Calculate the time difference for "+plannedSceduledReplicationCalendar);

			long milliseconds1 = plannedSceduledReplicationCalendar.getTimeInMillis();
			long milliseconds2 = Calendar.getInstance().getTimeInMillis();
			millisecDiffent = milliseconds1-milliseconds2;
			debug.trace("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()", "Calculate the time difference in seconds.");
			// The chosen time is normally ahead of now; if it has already passed, the distance is
			// returned as a positive value rather than a negative delay.
			if(millisecDiffent < 0){
				millisecDiffent = -millisecDiffent;
			}
			
		}
		
		debug.exit("replication", REPSHEDULE_CLASS, "getTimeUntilNextScheduledEvent()");
		return millisecDiffent;
	}
	
	/**
	 * Reads the same keys as the backup delay getter but returns a period in seconds: 86,400 for a
	 * daily start time, frequency*60 otherwise (30 minutes gives 1,800), and -1 when the frequency
	 * is missing or below 1.
	 */
	private int getFullreplicationFrequencyInterval() {
		debug.entry("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()");
		debug.trace("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()", "loading the backup.DailyStartReplicationBackupTime from replication config file.");
		String dailyStartReplicationBackupTime = null;
		try {
			dailyStartReplicationBackupTime = (String) replicationConfig.get("backup.DailyStartReplicationBackupTime");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()", "Error opening the Replication config file.", e);
		}
		boolean emptyBackupTime = false;
		if(dailyStartReplicationBackupTime == null){
			emptyBackupTime = true;
		} else if(dailyStartReplicationBackupTime.length() == 0){
			emptyBackupTime = true;
		}
		if(!emptyBackupTime){
			// a daily start time is set: one full replication per day
			debug.exit("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()");
			return 24*60*60;			
		}else{
			//frequency based scheduler.
			debug.trace("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()", "Reading the backup.CheckFrequency from the config file.");

			String backupFrequency = null;
			try {
				backupFrequency = (String) replicationConfig.get("backup.CheckFrequency");
			} catch (KLMException e) {
				debug.trace("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()", "Error opening the Replication config file.", e);
			}
			
			if(backupFrequency == null){
				debug.trace("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()", "No backup time set in the replication config parameters.");
				return -1;
			}
			int backupCheckFrequency = Integer.parseInt(backupFrequency);
			if(backupCheckFrequency < 1) {
				debug.trace("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()", "The backup.CheckFrequency  parameter is not valid");
				return -1;
			}
			
			debug.exit("replication", REPSHEDULE_CLASS, "getFullreplicationFrequencyInterval()");
			return backupCheckFrequency *60;
		}

	}
	/**
	 * Method returns the incremental replication interval read from the replication config.
	 * @return the configured interval, or -1 if it is not set or not valid
	 */
public int getIncrementalreplicationFrequencyInterval() {
		
		// -1 is the result for a missing, unparsable, zero or negative value; callers must check
		// it before scheduling, because Timer rejects a non-positive period.
		int incrementalReplicationInterval = -1;
		
		debug.trace("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()", "Reading the replication.Incremental.CheckFrequency from the config file.");

		String incrementalReplicationIntervalStr = null;
		try {
			incrementalReplicationIntervalStr = (String) replicationConfig.get("replication.Incremental.CheckFrequency");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()", "Error opening the Replication config file.", e);
		}
		
		if(incrementalReplicationIntervalStr == null){
			debug.trace("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()", "No replication.Incremental.CheckFrequency set in the replication config parameters.");
			return -1;
		}
		try {
			incrementalReplicationInterval = Integer.parseInt(incrementalReplicationIntervalStr);
		} catch (NumberFormatException e) {
			// interval stays -1 and is rejected below
		}
		if(incrementalReplicationInterval < 1) {
			debug.trace("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()", "replication.Incremental.CheckFrequency  parameter is not valid");
			return -1;
		}
		
		debug.exit("replication", REPSHEDULE_CLASS, "getIncrementalreplicationFrequencyInterval()");
		return incrementalReplicationInterval;
	}
	/**
	 * Method tells whether incremental replication is enabled in the replication config.
	 * @return true if replication.Incremental.Enable is "true" (ignoring case)
	 */
	public boolean isIncrementalreplicationEnabled() {
		
		boolean incrementalReplicationEnabled = false;
		
		debug.trace("replication", REPSHEDULE_CLASS, "isIncrementalreplicationEnabled()", "Reading the replication.Incremental.Enable from the config file.");

		
		
		String incrementalReplicationStr = null;
		try {
			incrementalReplicationStr = (String) replicationConfig.get("replication.Incremental.Enable");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "isIncrementalreplicationEnabled()", "Error opening the Replication config file.", e);
		}
		
		
		// equalsIgnoreCase on the constant returns false for null, so a missing key or failed read
		// means disabled; any text other than true, e.g. yes, also means disabled.
		if("true".equalsIgnoreCase(incrementalReplicationStr)){
			incrementalReplicationEnabled = true;
		}
		
		
		debug.exit("replication", REPSHEDULE_CLASS, "isIncrementalreplicationEnabled()");
		return incrementalReplicationEnabled;
	}
	/**
	 * Method returns time interval in seconds until next scheduled restore event.
	 * 
	 * @return time interval until next scheduled restore event, or -1 if no restore time is set
	 */
	public int getRestoreTimeUntilNextScheduledEvent() {
		debug.entry("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()");
		debug.trace("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()", "Reading restore.DailyStartReplicationRestoreTime from replication config file.");
		String DailyStartReplicationRestoreTime = null;
		try {
			DailyStartReplicationRestoreTime = (String) replicationConfig.get("restore.DailyStartReplicationRestoreTime");
		} catch (KLMException e) {
			debug.trace("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()", "Error opening the Replication config file.", e);
		}
		// Only null counts as unset here; an empty or malformed string reaches the helper and
		// yields -1 too, so -1 covers both cases.
		if (DailyStartReplicationRestoreTime != null) {
			int secDiffent = calculateTimeLeftForHHMMTime(DailyStartReplicationRestoreTime);
			debug.exit("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()");
			return secDiffent;
		}else{
			debug.trace("replication", REPSHEDULE_CLASS, "getRestoreTimeUntilNextScheduledEvent()", "No restore time has been set in the Replication config file.");
			return -1;
		}
				
	}
	
	/**
	 * Utility method for TIME24HOURS_PATTERN parsing and calculating time left until next scheduled event.
	 *  
	 * @param dailyStartReplicationBackupTime - time string hh:mm in 24 hour format
	 * @return time left in seconds 
	 */
	private int calculateTimeLeftForHHMMTime(String dailyStartReplicationBackupTime) {
		
		debug.entry("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()");
		
		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Checking the format of the date.");
		// A quick filter for digits and colons only; it accepts the empty string, which the
		// stricter pattern below then rejects.
		if(!dailyStartReplicationBackupTime.matches("[:0-9]*")) {
				debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "The date format is not valid");
				return -1;
		}
		debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Checking the pattern of the date to be HH:MM.");
		// Hour 0-23 with one or two digits (7, 07, 23) and minutes as exactly two digits 00-59;
		// matches needs the whole string, so 24:00 or 7:5 fail.
		final String TIME24HOURS_PATTERN ="([01]?[0-9]|2[0-3]):[0-5][0-9]";	
		Pattern pattern = Pattern.compile(TIME24HOURS_PATTERN);
		Matcher matcher = pattern.matcher(dailyStartReplicationBackupTime);
		if (!matcher.matches()) {
			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "The date pattern is not valid, it must be HH:MM.");
			return -1;
		} else {
			// the hour may have one or two digits
			final int colon = dailyStartReplicationBackupTime.indexOf(':');
			final String hour = dailyStartReplicationBackupTime.substring(0, colon);
			final String minutes = dailyStartReplicationBackupTime.substring(colon + 1);
			// Only hour and minute are overwritten in calendar1, so it keeps today's date and the
			// current seconds and milliseconds; the difference is whole minutes apart from the few
			// ms between the two getInstance calls.
			final Calendar calendar1 = Calendar.getInstance();
			final Calendar calendar2 = Calendar.getInstance();
			calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			calendar1.set(Calendar.MINUTE, Integer.parseInt(minutes));
			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Calculate the time difference.");
			long milliseconds1 = calendar1.getTimeInMillis();
			long milliseconds2 = calendar2.getTimeInMillis();
			long diff = milliseconds1 - milliseconds2;
			// A target already passed today moves to the same time tomorrow. At 14:30 with target
			// 02:00, diff is -12.5 h, becomes 11.5 h, and 41,400 s is returned. When the target is
			// the current minute, diff is 0 or a few ms below it, giving 0 or nearly a full day.
			if (diff < 0) {
				diff += 24*60*60*1000;
			}
			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Scheduled time is: " + calendar1.getTimeInMillis());
			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Current time is: " + calendar2.getTimeInMillis());
			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Time difference is: " + diff);

			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Calculate the time difference in seconds.");
			long  diffsecs= diff/1000;
			debug.trace("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()", "Time difference in seconds is: " + diffsecs);
			
			debug.exit("replication", REPSHEDULE_CLASS, "calculateTimeLeftForHHMMTime()");
			// The value is below 86,400 plus one and fits easily in int.
			return  (int)diffsecs;
		}
	}

	/**
	 * Synchronized so concurrent first calls through this method build one instance; the default
	 * class name is this class.
	 */
	public synchronized static ReplicationScheduler getInstance() throws KLMException {
		return getInstance("com.ibm.tklm.server.replication.scheduler.ReplicationScheduler");
	}
	public static ReplicationScheduler getInstance(String classname)
			throws KLMException{
			// Lazy creation by reflection: the named class must be this class or a subclass with
			// an accessible no-arg constructor. Once set, later calls return the same object
			// whatever classname they pass.
			if (RSInstance == null) {
				try {
					Class clazz = Class.forName(classname);
					// Class.newInstance runs the constructor, which loads ReplicationConfig and
					// ReplicationStatus; lookup, instantiation and access failures are wrapped in
					// KLMException.
					RSInstance = (ReplicationScheduler) clazz.newInstance();
				} catch (ClassNotFoundException e) {
					throw new KLMException(e);
				} catch (InstantiationException e) {
					throw new KLMException(e);
				} catch (IllegalAccessException e) {
					throw new KLMException(e);
				}
			} 
			return RSInstance;
		}
	
}
