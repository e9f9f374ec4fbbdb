/*
 * Keeps one UserContext per thread in a static ThreadLocal: set stores it, get returns it (null
 * until set), and unset removes it.
 */
package com.ibm.tklm.server.api;

public class UserContextThreadLocal {
	
	public static final ThreadLocal<UserContext> changesetThreadLocal = new ThreadLocal<UserContext>();
    
    public static void set(UserContext userContext)
    {
    	changesetThreadLocal.set(userContext);
    }

	public static void unset()
    {
    	changesetThreadLocal.remove();
    }
    
	public static UserContext get()
    {
    	return changesetThreadLocal.get();
    }
	
}
