/*
 * Tests whether a local TCP port is free by opening a server socket on it and closing it straight
 * away. One shared instance is handed out by getInstance.
 */
package com.ibm.tklm.common.util;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

public class MonitorPorts {

	private static KMSDebug debug = KMSDebug.getInstance();
	
	private final static String CLASS_NAME = MonitorPorts.class.getName();
	private static MonitorPorts monitorPorts;
	
	
	private MonitorPorts(){
		
	}
	
	public static MonitorPorts getInstance() {
		// The instance is made on the first call, and later calls return that same object.
		if (monitorPorts == null)
			monitorPorts = new MonitorPorts();
		return monitorPorts;
	}
	
	/**
	 * Checks the port availability. It tries to bind
	 * a server socket to the port locally 
	 * and returns the result
	 * 
	 * @param port
	 * @return boolean
	 * 
	 */
	public boolean isPortAvailable(int port) {
		String methodName = "isPortAvailable()";
		debug.entry("all", CLASS_NAME, methodName);
		boolean isPortAvailable = false;
		ServerSocket serverSock = null;
		try {
			// The constructor succeeds only if the port can be bound. A BindException means it is
			// in use, and any other IOException also yields false.
			serverSock =  new ServerSocket(port);
			serverSock.setReuseAddress(true);
			isPortAvailable = true;
			debug.trace("all", CLASS_NAME, methodName, "isPortAvailable = " + isPortAvailable);
		} catch (BindException e) {
			debug.trace("all", CLASS_NAME, methodName, port + " is occupied");
		} catch (IOException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
		} finally {
			// The probe socket is closed on every path so the check itself does not keep the port
			// held.
			if(serverSock != null) {
				try {
					serverSock.close();
				}catch(IOException ex){
					
				}
			}
				
			debug.exit("all", CLASS_NAME, methodName);
		}
		
		return isPortAvailable;
	}	
}
