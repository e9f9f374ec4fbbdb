// Stand-in for the application server's application management: starts and stops a deployed
// application, returning the server(s) it was started or stopped on.
package com.ibm.websphere.management.application;

import java.util.Hashtable;

import javax.management.JMException;

public interface AppManagement {

	String startApplication(String appName, Hashtable prefs, String workspaceID) throws JMException;

	String stopApplication(String appName, Hashtable prefs, String workspaceID) throws JMException;
}
