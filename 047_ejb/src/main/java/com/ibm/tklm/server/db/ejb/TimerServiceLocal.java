/*
 * Local interface of the timer service: lists the existing timers and creates a timer from a
 * scheduler task, a repeating interval or a single delay.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.vobjects.KLMSchedulerTask;

import java.util.Collection;

import javax.ejb.Timer;

public interface TimerServiceLocal extends javax.ejb.EJBLocalObject {

    public Collection<Timer> listAllTimers();

    public Timer createTimer(KLMSchedulerTask task);

    public Timer createIntervalTimer(long initialExpiration, long intervalDuration, java.io.Serializable info);

    public Timer createSingleActionTimer(long duration, java.io.Serializable info);

}
