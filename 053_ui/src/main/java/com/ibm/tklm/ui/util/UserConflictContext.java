/*
 * Records which user name each HTTP session belongs to, so the other sessions of the same user can
 * be found and invalidated. Two maps keyed by session id hold the user name and the HttpSession
 * object; addUserSession fills both and the remove methods clear both. isUserSessionConflict and
 * inValidateOtherSessions both start from getSessionListByUser, which compares names ignoring
 * case. After cleanup() both maps are null.
 */
package com.ibm.tklm.ui.util;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

public class UserConflictContext implements Serializable{

	private static final String CLASS_NAME                    = UserConflictContext.class.getName();
    private static final KMSDebug debug                       = KMSDebug.getDebug();
    private static final long serialVersionUID                = 1L;
    public static final String USER_CONFLICT_ATTRIBUTE_NAME  = "USER_SESSION_MAP" ; 	//$NON-NLS-1$
    /**
     * Session id to user name; also the lock that getSessionListByUser and both remove methods
     * hold.
     */
    private Map<String, String> userSessionMap                = new HashMap<String,String>();    
	/**
	 * Session id to session object, read in inValidateOtherSessions to reach invalidate().
	 */
	private Map<String, HttpSession> sessionObjMap                = new HashMap<String,HttpSession>();   
	
	/**
	 * A repeated session id overwrites its earlier entries in both maps.
	 */
	public void addUserSession( HttpSession session   , String uName    ) {
		String sessionId = session.getId();		
		synchronized (userSessionMap) {
			userSessionMap.put(sessionId, uName);		
		}
		synchronized (sessionObjMap) {
			sessionObjMap.put(sessionId, session);
		}		
	}
	
	public boolean isUserSessionConflict(HttpSession ses, String uName) { 
		String methodName = "isUserSessionConflict"; //$NON-NLS-1$
		int    otherSesCount = 0;
		String itSes= null;
		debug.trace("console", CLASS_NAME, methodName, "Getting sessions for user : " + uName); //$NON-NLS-1$ //$NON-NLS-2$
		debug.trace("console", CLASS_NAME, methodName, "Current session id : " + ses.getId()); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> lst =  getSessionListByUser(uName);
		debug.trace("console", CLASS_NAME, methodName, "Sessions count : " + lst.size()); //$NON-NLS-1$ //$NON-NLS-2$
		Iterator<String> it = lst.iterator();
		while (it.hasNext()) {
			itSes = it.next();
			debug.trace("console", CLASS_NAME, methodName, "CurrentSession Id : " + ses.getId() + " -  Other session Id " + itSes);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The current session is skipped; e.g. sessions "A" and "B" for the user with "A"
			// current give a count of 1, so a conflict.
			if (!ses.getId().equals(itSes) ) {
				debug.trace("console", CLASS_NAME, methodName, "Other session found"); //$NON-NLS-1$ //$NON-NLS-2$
				otherSesCount = otherSesCount + 1;
			}
		}
		debug.trace("console", CLASS_NAME, methodName, "isConflict : " + (otherSesCount != 0)  ); //$NON-NLS-1$ //$NON-NLS-2$
		return (otherSesCount != 0);
	}
	
	
	/**
	 * Names match ignoring case, and a null name gives an empty list. The map is iterated under
	 * the userSessionMap lock.
	 */
	public List<String> getSessionListByUser(String uName) {
		String methodName = "getSessionListByUser"; //$NON-NLS-1$
		List<String> lstSession = new ArrayList<String>();
		synchronized (userSessionMap) {
		Set<Map.Entry<String, String>> stSes = userSessionMap.entrySet();		
		Map.Entry<String, String> entRow = null;
		if( uName != null && stSes != null ) {
			Iterator<Map.Entry<String, String>> it = stSes.iterator();
			while (it.hasNext()) {
				entRow = it.next();
				debug.trace("console", CLASS_NAME, methodName, "Session Id : " + entRow.getKey() + " - " + entRow.getValue());  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (uName.equalsIgnoreCase(entRow.getValue())) {
					debug.trace("console", CLASS_NAME, methodName, "Session added for user"); //$NON-NLS-1$ //$NON-NLS-2$
					lstSession.add(entRow.getKey());
				}			
			}
		} 
		}
		return lstSession ; 
	}
	
	
	public void removeUserSessionById(HttpSession ses) {
		
		String methodName = "removeUserSessionById"; //$NON-NLS-1$
		// The user name comes from the session's "uname" attribute; if it is missing,
		// getSessionListByUser returns an empty list and nothing is removed.
		String uName      = (String) ses.getAttribute("uname"); //$NON-NLS-1$
		if (userSessionMap != null) {
			// getSessionListByUser takes this same lock again, which Java allows because monitors
			// are reentrant.
			synchronized(userSessionMap) {
				List<String> lst =  getSessionListByUser(uName);				
				int sesSize = lst.size();
				String eachSessionId = null;
				for (int cnt = 0; cnt < sesSize; cnt++ ) {
					eachSessionId = lst.get(cnt);
					debug.trace("console", CLASS_NAME, methodName, "sessions id  : " + eachSessionId); //$NON-NLS-1$ //$NON-NLS-2$
					if (eachSessionId.equals(ses.getId())) {
						debug.trace("console", CLASS_NAME, methodName, "Removing sessions id  : " + eachSessionId); //$NON-NLS-1$ //$NON-NLS-2$
						userSessionMap.remove(eachSessionId);
						sessionObjMap.remove(eachSessionId);
					} 
				}			
			}			
		} 		
	}
	
	/**
	 * Removes by id from both maps under the userSessionMap lock; an unknown id changes nothing.
	 */
	public void removeUserSession(String sesId) {
		if (userSessionMap != null) {
			synchronized(userSessionMap) {
				userSessionMap.remove(sesId);
				sessionObjMap.remove(sesId);
			}
		}		
	}
	
	public void inValidateOtherSessions(HttpSession ses, String uName) {
		String methodName         = "inValidateOtherSessions"; //$NON-NLS-1$
		debug.trace("console", CLASS_NAME, methodName, "Invalidate sessions for user : " + uName); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> lst =  getSessionListByUser(uName);
		int sesSize = lst.size();
		String eachSessionId = null;
		HttpSession sesToInvalidate = null;
		for (int cnt = 0; cnt < sesSize; cnt++ ) {
			eachSessionId = lst.get(cnt);
			debug.trace("console", CLASS_NAME, methodName, "sessions id  : " + eachSessionId); //$NON-NLS-1$ //$NON-NLS-2$
			// Every session of the user other than the current one is invalidated and then dropped
			// from both maps. If invalidate() throws, removeUserSession is skipped and that id
			// stays recorded.
			if (!eachSessionId.equals(ses.getId())) {
				sesToInvalidate = sessionObjMap.get(eachSessionId);
				debug.trace("console", CLASS_NAME, methodName, "Invalidating sessions id  : " + eachSessionId); //$NON-NLS-1$ //$NON-NLS-2$
				try {
					sesToInvalidate.invalidate();
					this.removeUserSession(eachSessionId);
				} catch(Exception e) {
					debug.trace("console", CLASS_NAME, methodName, "Error while invalidating session : " ,e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} 
		}
	}
	
	/**
	 * Once the maps are null, removeUserSession and removeUserSessionById return without effect
	 * because of their null checks.
	 */
	public void cleanup() {
		userSessionMap.clear();		
		sessionObjMap.clear();
		
		userSessionMap = null;		
		sessionObjMap = null;
	}
	
}
