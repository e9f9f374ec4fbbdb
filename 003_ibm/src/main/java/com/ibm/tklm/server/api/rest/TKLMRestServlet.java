/*
 * Servlet that keeps the JAX-RS handling it inherits and also runs a UserSessionCleanerTask once a
 * minute, from init until destroy.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.websphere.jaxrs.server.IBMRestServlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletException;

public class TKLMRestServlet extends IBMRestServlet {
	
	Timer userSessionsTimer = null;
	TimerTask UserSessionCleanerTask = null;
	
    public void init() throws ServletException {
        super.init();
        userSessionsTimer = new Timer();
        UserSessionCleanerTask = new UserSessionCleanerTask(getServletConfig().getServletContext());
        // The first run comes after 1 ms and later runs every 60,000 ms, on the timer's own
        // non-daemon thread.
        userSessionsTimer.schedule( UserSessionCleanerTask, 1,  1 * 60 * 1000);		        
    }
    
    public void destroy() {
    	if (UserSessionCleanerTask != null)
    		UserSessionCleanerTask.cancel();
    	if (userSessionsTimer != null) {
    	        userSessionsTimer.cancel();
    	        userSessionsTimer.purge();
    	}
    }

  }
