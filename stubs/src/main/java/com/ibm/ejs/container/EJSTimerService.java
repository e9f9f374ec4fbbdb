// Stand-in for the application server's EJB container: the timer service of one bean home.
// Timers live in memory; on expiry a pooled bean instance receives ejbTimeout.
package com.ibm.ejs.container;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.ScheduleExpression;
import javax.ejb.TimedObject;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerHandle;
import javax.ejb.TimerService;

class EJSTimerService implements TimerService {

	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "EJSTimerService");
		t.setDaemon(true);
		return t;
	});

	private final EJSHome home;
	private final List<EJSTimer> timers = new ArrayList<EJSTimer>();

	EJSTimerService(EJSHome home) {
		this.home = home;
	}

	private Timer schedule(long delay, long interval, Serializable info) {
		if (delay < 0 || interval < 0) {
			throw new IllegalArgumentException("negative timer duration");
		}
		if (!TimedObject.class.isAssignableFrom(home.beanClass)) {
			throw new IllegalStateException(home.beanClass.getName() + " does not receive timeouts");
		}
		EJSTimer timer = new EJSTimer(info, interval);
		synchronized (timers) {
			timers.add(timer);
		}
		timer.next = System.currentTimeMillis() + delay;
		if (interval > 0) {
			timer.future = SCHEDULER.scheduleAtFixedRate(timer::expire, delay, interval, TimeUnit.MILLISECONDS);
		} else {
			timer.future = SCHEDULER.schedule(timer::expire, delay, TimeUnit.MILLISECONDS);
		}
		return timer;
	}

	public Timer createTimer(long duration, Serializable info) {
		return schedule(duration, 0, info);
	}

	public Timer createSingleActionTimer(long duration, TimerConfig config) {
		return schedule(duration, 0, config.getInfo());
	}

	public Timer createTimer(long initialDuration, long intervalDuration, Serializable info) {
		return schedule(initialDuration, intervalDuration, info);
	}

	public Timer createIntervalTimer(long initialDuration, long intervalDuration, TimerConfig config) {
		return schedule(initialDuration, intervalDuration, config.getInfo());
	}

	public Timer createTimer(Date expiration, Serializable info) {
		return schedule(Math.max(0, expiration.getTime() - System.currentTimeMillis()), 0, info);
	}

	public Timer createSingleActionTimer(Date expiration, TimerConfig config) {
		return createTimer(expiration, config.getInfo());
	}

	public Timer createTimer(Date initialExpiration, long intervalDuration, Serializable info) {
		return schedule(Math.max(0, initialExpiration.getTime() - System.currentTimeMillis()), intervalDuration, info);
	}

	public Timer createIntervalTimer(Date initialExpiration, long intervalDuration, TimerConfig config) {
		return createTimer(initialExpiration, intervalDuration, config.getInfo());
	}

	public Timer createCalendarTimer(ScheduleExpression schedule) {
		throw new EJBException("Calendar timers are not supported by this host");
	}

	public Timer createCalendarTimer(ScheduleExpression schedule, TimerConfig config) {
		throw new EJBException("Calendar timers are not supported by this host");
	}

	public Collection<Timer> getTimers() {
		synchronized (timers) {
			return new ArrayList<Timer>(timers);
		}
	}

	/**
	 * In EJB, getAllTimers covers the timers of every bean in the module; here it gives only this
	 * home's timers, the same as getTimers.
	 */
	public Collection<Timer> getAllTimers() {
		return getTimers();
	}

	private class EJSTimer implements Timer {

		private final Serializable info;
		private final long interval;
		private volatile long next;
		private volatile boolean cancelled;
		private ScheduledFuture<?> future;

		EJSTimer(Serializable info, long interval) {
			this.info = info;
			this.interval = interval;
		}

		/** Hands the expiry to a bean instance; a single-action timer ends after it. */
		void expire() {
			if (interval > 0) {
				next = System.currentTimeMillis() + interval;
			}
			BeanO beanO = null;
			try {
				beanO = home.getBean(null);
				((TimedObject) beanO.bean).ejbTimeout(this);
				home.putBean(beanO);
			} catch (Exception e) {
				if (beanO != null) {
					beanO.destroy();
				}
			} finally {
				if (interval <= 0) {
					end();
				}
			}
		}

		private void end() {
			cancelled = true;
			synchronized (timers) {
				timers.remove(this);
			}
		}

		private void check() {
			if (cancelled) {
				throw new NoSuchObjectLocalException("The timer has expired or was cancelled");
			}
		}

		public void cancel() {
			check();
			future.cancel(false);
			end();
		}

		public long getTimeRemaining() {
			check();
			return Math.max(0, next - System.currentTimeMillis());
		}

		public Date getNextTimeout() {
			check();
			return new Date(next);
		}

		public ScheduleExpression getSchedule() {
			check();
			throw new IllegalStateException("Not a calendar timer");
		}

		public boolean isPersistent() {
			check();
			// Every timer here lives only in memory and reports false, though EJB timers are
			// persistent by default; the persistent flag of a TimerConfig is never read.
			return false;
		}

		public boolean isCalendarTimer() {
			check();
			return false;
		}

		public Serializable getInfo() {
			check();
			return info;
		}

		public TimerHandle getHandle() {
			check();
			throw new IllegalStateException("A non-persistent timer has no handle");
		}
	}
}
