package com.ibm.sklm.agent.utilities;

import com.ibm.tklm.common.agent.AgentLogger;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

public class MonitorPorts {
	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = MonitorPorts.class.getName();
	
	private static MonitorPorts monitorPorts = null;		
		
	private MonitorPorts() {
		
	}
			
	/**
	 * 	
	 * @return MonitorPorts
	 */
	public static MonitorPorts getInstance() {
		
		if (monitorPorts == null)
			monitorPorts = new MonitorPorts();
		
		return monitorPorts;
	}
	
	/**
	 * Returns true if the port can be bound locally, i.e. nothing is listening on it.
	 * 
	 * @param port
	 * @return
	 */
	public boolean isPortAvailable(int port) {
		final String METHOD_NAME = "isPortAvailable()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		
		boolean isPortAvailable = false;
		ServerSocket serverSock = null;
		
		try {
		    // ServerSocket try to open a LISTENING port
			serverSock = new ServerSocket(port);
			serverSock.setReuseAddress(true);
			isPortAvailable = true;
			debug.trace("all", CLASS_NAME, METHOD_NAME, "isPortAvailable = " + isPortAvailable);
		} catch (BindException e) {
			// Port is occupied
			debug.trace("all", CLASS_NAME, METHOD_NAME, port + " is occupied");
		} catch (IOException e) {
			// Other I/O errors also report the port as not available.
			debug.trace("all", CLASS_NAME, METHOD_NAME, e);
		} finally {
		    // Close the port!
			if (serverSock != null)
				try {
					serverSock.close();
				} catch (IOException e) {
					// no need to print or trace
				}
			// Returning here also swallows any other error, e.g. an out-of-range port
			debug.exit("all", CLASS_NAME, METHOD_NAME);
			return isPortAvailable;
		}
	}
}
