/*
 * Schedules a DevAuditArchiveTask on a new Timer that first fires after the given number of days
 * and then repeats at that interval.
 */
package com.ibm.tklm.server.scheduler;

import com.ibm.tklm.common.debug.KMSDebug;

import java.util.Timer;
import java.util.TimerTask;

public class SchedulerForDevAudit {

    private static final String CLASS_NAME = SchedulerForDevAudit.class.getName();

    private static KMSDebug debug = KMSDebug.getDebug();
    
    private static Timer timer = null;
    
    public void createTimer(int schedArchivePeriod) {
               
        debug.entry("klmapi", CLASS_NAME, "createTimer");
        TimerTask timerTask = new DevAuditArchiveTask();
        // the same value is used as the initial delay and as the period
        long startTime = 0L;
        // Converts days to milliseconds in long arithmetic, so 7 days gives 604800000 ms.
        startTime = startTime + schedArchivePeriod*24L*60*60*1000;
        timer = new Timer();
        // Timer.schedule rejects a period of zero or less, so schedArchivePeriod must be at least
        // 1.
        timer.schedule(timerTask, startTime, startTime);
        debug.exit("klmapi", CLASS_NAME, "createTimer");
        
    }   
}
