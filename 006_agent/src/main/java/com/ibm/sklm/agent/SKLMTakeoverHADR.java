/*
 * Command-line tool that asks an agent to perform an HADR takeover on the local instance. main
 * discards its arguments and reads the local instance's host and agent port from the agent config.
 * It then runs SKLMAgentValidator on that config, loads an SSL socket factory and builds this
 * class, which is itself an AgentClient bound to that host and port. sendTakeoverRequest sends one
 * request of type 16 over that connection, closes it, and reports success only for response status
 * 0. main maps the outcome to exit codes: 0 success, 1 takeover failed, -1 bad usage or no host,
 * -2 an exception, -3 no local instance.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

public class SKLMTakeoverHADR extends AgentClient {

	private static final String PLUGIN_NAME = "AGENT";
	private static final String CLASS_NAME = SKLMTakeoverHADR.class.getName();
	private static AgentLogger debug = AgentLogger.getInstance();
	/**
	 * Read once at class load; when false, host names and addresses are replaced by ****** in
	 * every trace and console line.
	 */
	private static boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	
	/**
	 * Passes host, port and factory straight to AgentClient; the new object is the connection that
	 * sendTakeoverRequest uses and then closes.
	 */
	public SKLMTakeoverHADR(String ip,int port, SSLSocketFactory socketFactory) throws Exception {
		super(ip, port, socketFactory);
	}

	/**
	 * Returns true only when a response arrives and its header status is 0; a null response, any
	 * other status or any exception during the request gives false. ipAddress and portNum in the
	 * traces are fields inherited from AgentClient.
	 */
	private boolean sendTakeoverRequest() {
		String methodName = "sendTakeoverRequest(host,port)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		boolean retVal = false;

		if (shouldDisplaySecretTags) {
			debug.trace(PLUGIN_NAME, CLASS_NAME,methodName, 
					"Sending takeover request to host : " + ipAddress + " on port : " + portNum);
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME,methodName, 
					"Sending takeover request to host : ****** on port : " + portNum);
		}
		AgentClient aClient = this;
		
		AgentGenericReqPayload reqPayload  = new AgentGenericReqPayload();
		AgentGenericResPayload resPayload = null; 
		
		// request type 16: takeover
		reqPayload.setRequestHeader(new AgentRequestHeader("1.0", 16));
		
        try {
            
            // The cast expects a generic response payload; if processRequest returns another type,
            // the ClassCastException is handled by the catch below like a connection failure.
            resPayload = (AgentGenericResPayload) aClient.processRequest(reqPayload);
            
            if (resPayload != null) {
    			if (shouldDisplaySecretTags) {
    				debug.trace(PLUGIN_NAME, CLASS_NAME,methodName, 
    						"Takeover response from : " + ipAddress + ", response status : " + resPayload.getResponseHeader().getResponseStatus()+
    						", response message : " + resPayload.getResponseHeader().getMessage());        				
    			} else {
    				debug.trace(PLUGIN_NAME, CLASS_NAME,methodName, 
    						"Takeover response from : ******" + ", response status : " + resPayload.getResponseHeader().getResponseStatus()+
    						", response message : " + resPayload.getResponseHeader().getMessage());        				
       			}
    			if (resPayload.getResponseHeader().getResponseStatus() == 0) {
            		retVal = true;
           			if (shouldDisplaySecretTags) {
    					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"Takeover done by : " + ipAddress + " successfully.");  
    					
	    			} else {
    					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"Takeover done by : ****** successfully.");  
	    			}
    			
            	} else {
            		retVal = false;
        			if (shouldDisplaySecretTags) {
    					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"Takeover by : " + ipAddress + " failed.");              				
	    			} else {
    					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"Takeover by : ****** failed.");              				
	    			}
    			}
            } else {
        		retVal = false;
        		
    			if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"Takeover by : " + ipAddress + " failed.");              				
    			} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"Takeover by : ****** failed.");              				
    			}

            }
            
        } catch (Exception ex) {
			retVal = false;
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"connection to host : " + ipAddress + " failed.", ex );
			} else {    			
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"connection to host : ****** failed." , ex);
			}
		} finally {
			// Closing in finally releases the connection whether the request succeeded, failed or
			// threw; a close error is only traced and leaves the returned value unchanged.
			if (aClient != null) {
				try {
					aClient.closeAgentClient();
				} catch (AgentException e) {
					if (shouldDisplaySecretTags) {
						debug.trace(PLUGIN_NAME,CLASS_NAME,methodName,
								"Error in takeover request while closing connection to : " + ipAddress + " .", e);
					} else {
						debug.trace(PLUGIN_NAME,CLASS_NAME,methodName,
								"Error in takeover request while closing connection to : ****** .", e);
					}
				}
			}
		}
		
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}

	private static void printUsage() {
		System.out.println("Invalid usage, Invalid parameters supplied. Valid usage SKLMTakeoverHADR <Hostname> <port>");
	}
	/**
	 * Accepts no arguments or exactly two, and any other count is rejected. With two arguments, a
	 * blank hostname or a null port marks the input invalid, while a port that does not parse as
	 * an integer only prints a message.
	 */
	private static boolean validateInput(String[] args) {
		boolean retVal = true;
		if (args.length == 0) {
			return true;
		}
		if (args.length != 2) {
			return false;
		}
		
		String hostname = args[0];
		String portStr = args[1];
		
		int portVal = 0;
		
		if (hostname == null || hostname.trim().length() == 0) {
			System.out.println("missing hostname/ip address.");
			retVal = false;
		}
		
		if (portStr == null) {
			System.out.println("missing agent port value.");
			retVal = false;
		}		

		if (portStr != null) {
			portStr = portStr.trim();
			try {
				portVal = Integer.parseInt(portStr);				
			} catch(NumberFormatException ne){
				System.out.println("Invalid agent port value supplied.");
			}
		}
		
		return retVal;
	}
	
	private static PropertyResource getPropertyResource() {
        Locale locale = SKLMAgentUtil.getLocale();
        return new PropertyResource(locale, "com.ibm.tklm.messages.");
    }
		
	
	/**
	 * We will do takeover on a local instance so no arguments need to be passed to this executable
	 * @param args hostname address port
	 */
	public static void main(String[] args) {
		// The caller's arguments are replaced with an empty array, so validateInput always passes
		// and the branch below always takes the local instance from the config.
		args = new String[0];
		String methodName = "main";

		AgentConfigHelper agentConfig = null;
		String agentIp = null;
		int agentPort = 0;
		KMTMultiMasterInstance mmInst = null;
		SKLMTakeoverHADR client = null;

        SSLSocketFactory ssFactory = null;
		
		boolean retStatus = false;
		// Starts at -1, the code for failed validation; later paths set 0, 1, -2 or -3, and it
		// stays -1 if the local instance yields no host.
		int exitCode = -1;
		getPropertyResource();
		
		if ( !validateInput(args)) {
			printUsage();
			System.exit(exitCode);
			return;
		}
		try {
			
			debug.initWithFilename("SKLMTakeOverHADR.log");

			agentConfig = AgentConfigHelper.getInstance();
									
			if (args.length == 0) {
				mmInst = agentConfig.getInstanceConfig(false).getSelf();
				// With no local instance, agentIp stays null, so no request is sent and the
				// process ends with -3.
				if (mmInst == null) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Cannot load local MMInstance object.");
					exitCode = -3;
				} else {
					agentIp = mmInst.getIpHostname();
					agentPort = mmInst.getAgentPort();					
				}
			} else {
				agentIp = args[0];
				agentPort = Integer.parseInt(args[1].trim());
			}
						
			if (agentIp != null) {
				debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
				// Validation runs before the socket factory is loaded; if it throws, no connection
				// is opened and the catch sets exit code -2.
				SKLMAgentValidator.getInstance().validate(agentConfig);
				ssFactory = SKLMAgentUtil.loadSocketfactory();
				client = new SKLMTakeoverHADR(agentIp, agentPort, ssFactory);
				// sendTakeoverRequest closes this client before returning, so client is not used
				// again in main.
				retStatus = client.sendTakeoverRequest();

				if (retStatus) {
					if (shouldDisplaySecretTags) {
						System.out.println("Takeover successful on " + agentIp);
					} else {
						System.out.println("Takeover successful on ******");
					}
					exitCode  = 0;				
				} else {
					if (shouldDisplaySecretTags) {						
						System.out.println("Takeover failed on " + agentIp);
					} else {
						System.out.println("Takeover failed on ******");
					}
					// A false result covers both a non-zero response status and a failed
					// connection, since sendTakeoverRequest turns both into false; only exceptions
					// thrown outside it reach the catch with -2.
					exitCode = 1;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace(PLUGIN_NAME, CLASS_NAME,methodName, e);
			exitCode = -2;
		} 
		// Printed on every path past input validation, success included, just before the exit code
		// is handed back to the caller.
		System.out.println("Please check logs for more details.");
		System.exit(exitCode);
	
		
	}
	
	
}
