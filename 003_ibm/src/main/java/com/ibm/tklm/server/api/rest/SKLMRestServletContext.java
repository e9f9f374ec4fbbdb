/*
 * Starts a timer when the web application starts, which runs a session cleaner task every minute,
 * and cancels both when the application stops.
 */
package com.ibm.tklm.server.api.rest;

import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SKLMRestServletContext implements ServletContextListener {
	
	Timer userSessionsTimer = null;
	TimerTask UserSessionCleanerTask = null;

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// Cancels the task before the timer, then purge drops cancelled tasks from the queue. The
		// null checks cover a context destroyed without initialization.
		if(UserSessionCleanerTask != null) {
			UserSessionCleanerTask.cancel();
		}
		if(userSessionsTimer != null) {
			userSessionsTimer.cancel();
			userSessionsTimer.purge();
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		
	   userSessionsTimer = new Timer();
	   UserSessionCleanerTask = new UserSessionCleanerTask(event.getServletContext());
	   // run the session cleaner every minute
	   userSessionsTimer.schedule(UserSessionCleanerTask, 1L, 60000L);
	}

}
