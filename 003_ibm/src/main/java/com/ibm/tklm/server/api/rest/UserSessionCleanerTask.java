/*
 * Logs out REST users who have been idle too long. On each timer run it scans every
 * servlet-context attribute. For each UserContext whose last access is at least the configured
 * number of minutes ago, it removes that user's context entries and records an idleTimeout audit
 * event.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuthnTerminate_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.UserContext;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.Enumeration;
import java.util.TimerTask;

import javax.servlet.ServletContext;

public class UserSessionCleanerTask extends TimerTask {
	KMSDebug debug = KMSDebug.getDebug();
	private String className = this.getClass().getCanonicalName();
	Config config;
	static final String REST_USER_INACTIVE_TIME = "rest.user.inactive_time";
	ServletContext servletContext;
	/**
	 * Idle limit in minutes. It stays 15 when Config cannot be obtained, or when the value is
	 * missing or not an integer, since parseInt throws NumberFormatException for null as well.
	 */
	int userInactiveTime = 15;
	public UserSessionCleanerTask(ServletContext servletContext) {
		this.servletContext = servletContext;
		try {
			config = Config.getInstance();
			try {
				userInactiveTime = Integer.parseInt((String) config.get(REST_USER_INACTIVE_TIME));
			} catch (NumberFormatException e) {
				userInactiveTime = 15;  					
			}
		} catch (KLMException e) {
			debug.trace("server",className, "UserSessionCleanerTask()", "Error creating/using an instance of Config", e);
		}
	}

	@Override
	public void run() {
		Enumeration<String> attributes = servletContext.getAttributeNames();
		while(attributes.hasMoreElements()) {
			String attrName = attributes.nextElement();
			Object attribute =  servletContext.getAttribute(attrName);
			if(attribute instanceof UserContext) {
				UserContext userContext = (UserContext)attribute;
				String userId = userContext.userID;
				String userAuthId = userContext.userAuthID;
				// The limit becomes milliseconds in int arithmetic, so 15 gives 900,000 ms, and
				// values above 35,791 minutes overflow.
				if ((System.currentTimeMillis() - userContext.userLastAccessTime.getTime()) >= userInactiveTime * 60 * 1000) {
					// Only the attributes named by userID and userAuthID are removed; attrName,
					// the name the context was found under, is not used here.
					servletContext.removeAttribute(userId);
					servletContext.removeAttribute(userAuthId);
					debug.trace("server",className, "run", "Logged off user - " + userContext.userID + " due to inactivity...");
					Audit audit = APIUtil.getAudit();
					AuthnTerminate_Event authnTermEvent = new AuthnTerminate_Event(this, "idleTimeout", userContext.userID,
							"REST Service User Logoff due to inactivity", true);
					try {
                      				audit.record(authnTermEvent);
                        		} catch (KLMException e) {
                                		// An audit failure is only printed, and the user stays
                                		// logged off.
                                		e.printStackTrace();
                        		}
				}
			}
		}
	}
	
	

}
