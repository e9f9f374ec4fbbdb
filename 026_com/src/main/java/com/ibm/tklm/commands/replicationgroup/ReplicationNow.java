/*
 * Starts an immediate replication and reports the outcome per target as command result text. It
 * checks three things in order: the replication config file exists and holds valid values, this
 * server is the master, and hostname and port are given together or not at all. The first check
 * that fails writes its message and replication is skipped. Otherwise client.replicate runs, and
 * each returned target triple is turned into a message by printReplicationResults. A KLMException
 * yields the failed message followed by the exception's localized text.
 */
package com.ibm.tklm.commands.replicationgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.MissingResourceException;

@DelModRestricted
@RestrictAdministration(getRestriction = RestrictAdministration.SpecificRestriction.REPLICATION)
public class ReplicationNow extends AbstractReplicationCommand {

	private static final String REPLICATION_SUCCESSFUL = "CTGKM2200I";
	private static final String REPLICATION_NOT_REQUIRED = "CTGKM2201W";
	private static final String REPLICATION_FAILED = "CTGKM2202E";
	private static final String REPLICATION_CONNECTION_ERROR = "CTGKM2203E";
	private static final String REPLICATION_VALIDATION_ERROR = "CTGKM2204E";
	private static final String REPLICATION_TIMEOUT = "CTGKM2212E";
	private static final String REPLICATION_RESULT_UNKNOWN = "CTGKM2213W";
	private static final String REPLICATION_MISSING_PARM = "CTGKM2214E";
	private static final String REPLICATION_NO_CONFIG = "CTGKM2222E";	
	private static final String REPLICATION_NOT_MASTER = "CTGKM2243E";
	
	/**
	 * Holds the latest message text; printReplicationResults sets it and returns it to
	 * doCmdExecute.
	 */
	String hdr = null;
	private static String className = "com.ibm.tklm.commands.replicationgroup.ReplicationNow";
		
	/**
	 * Instance fields, so each command object builds one report; the given size is only the
	 * starting buffer capacity.
	 */
	CharArrayWriter chWtr = new CharArrayWriter(REPLICATION_SUCCESSFUL.length());
	PrintWriter wtr = new PrintWriter(chWtr);
	private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	
	private static KMSDebug debug = KMSDebug.getDebug();
	
	public ReplicationNow(CommandMetadata cmdMeta) throws CommandNotFoundException {
		super(cmdMeta);
	}

	public ReplicationNow(CommandData commandData) throws CommandNotFoundException, CommandLoadException {
		super(commandData);
	}

	/**
	 * Perform the main business logic of the command.
	 */
	@Override
	protected void doCmdExecute(CommandResultImpl cmdres) {
		debug.entry("replication", className, "doCmdExecute");
	
		try {			
			ReplicationConfigValidator rcv = new ReplicationConfigValidator();
			// Errors are reported through cmdres.setResult rather than thrown.
			if (!ReplicationConfigValidator.existsConfigFile() || !rcv.validateConfigFileValues()) {
	        	try {
	        		wtr.println();
	        		hdr = resource.getFormattedString(REPLICATION_NO_CONFIG, null);
	        		wtr.println(hdr);
	        		wtr.println();
	        	} catch (MissingResourceException e) {
	    			debug.trace("replication", className, "doCmdExecute",
	    					"Message key missing from resource file: " + REPLICATION_NO_CONFIG);
	    		}	
			} else {
				debug.trace("replication", className, "doCmdExecute()", "config file OK");
	
				if (!ReplicationConfigValidator.isMaster()) {
		        	try {
		        		wtr.println();
		        		hdr = resource.getFormattedString(REPLICATION_NOT_MASTER, null);
		        		wtr.println(hdr);
		        		wtr.println();
		        	} catch (MissingResourceException e) {
		    			debug.trace("replication", className, "doCmdExecute",
		    					"Message key missing from resource file: " + REPLICATION_NOT_MASTER);
		    		}		
				} else {
					debug.trace("replication", className, "doCmdExecute()", "Master server");
		
					debug.trace("replication", className, "doCmdExecute()", "get hostname parameter");
					// Hostname and port are read only on the master path, after both config checks
					// pass.
					String hostname = getParameterStringNonBlank("hostname");
			
					debug.trace("replication", className, "doCmdExecute()", "get port parameter");
					Integer port = getParameterInteger("port");
			
					debug.trace("replication", className, "doCmdExecute()", "validate hostname and port both coded");
			
					// hostname and port must be given together or not at all
					if ((hostname == null && port != null) || (hostname != null && port == null)){
			        	try {
			        		wtr.println();
			        		hdr = resource.getFormattedString(REPLICATION_MISSING_PARM, null);
			        		wtr.println(hdr);
			        		wtr.println();
			        	} catch (MissingResourceException e) {
			    			debug.trace("replication", className, "doCmdExecute",
			    					"Message key missing from resource file: " + REPLICATION_MISSING_PARM + hostname + ":" + port + e);
			    		}		
					} else {
						debug.trace("replication", className, "doCmdExecute()", "Call replication.");
						ArrayList resultArray = client.replicate(hostname, port);
						debug.trace("replication", className, "doCmdExecute()", "Back from replication.");
				
						// results come as (host, port, rc) triples, one per replication target
						String host = null;
						Integer portnum = null;
						Integer rc = null;
	    				debug.trace("replication", className, "doCmdExecute()", "Read through results.");
						// Walks the list in steps of three and assumes its size is a multiple of
						// three. For example, [h1, 1441, 0, h2, 1441, -2] takes two passes, at
						// indexes 0 and 3.
						for (int i = 0 ; i < resultArray.size(); i+=3) {
		    				debug.trace("replication", className, "doCmdExecute()", "Counter = " + i);
							host = (String)resultArray.get(i);
	    					debug.trace("replication", className, "doCmdExecute()", "hostname = " + host);
							portnum = (Integer)resultArray.get(i+1);
	    					debug.trace("replication", className, "doCmdExecute()", "Port = " + portnum);
							rc = (Integer)resultArray.get(i+2);
	    					debug.trace("replication", className, "doCmdExecute()", "rc = " + rc);
					
							// The Integer values unbox into int parameters here, so a null port or
							// rc would throw NullPointerException.
							hdr = printReplicationResults(host, portnum, rc, cmdres);
							// A null return, which happens only if message lookup failed while hdr
							// was still null, prints nothing for that target.
							if (hdr != null) {
								wtr.println();
								wtr.println(hdr);
								wtr.println();
							}
						}
					}
				}       	
			}
		} catch (KLMException e) {
			debug.trace("replication", className, "doCmdExecute", e);
        	try {
				hdr = resource.getFormattedString(REPLICATION_FAILED, null);
				String errMsg = "\n" + e.getLocalizedMessage();
				hdr = hdr + errMsg;
				wtr.println(hdr);
				wtr.println();				
	        	wtr.close();
			} catch (MissingResourceException e1) {
				debug.trace("replication", className, "doCmdExecute",
            	"Message key missing from resource file: " + REPLICATION_FAILED);
			}
			// Execution continues past this block to the lines below, which close the writer and
			// set the same buffered text as the result again.
			cmdres.setResult(chWtr.toString());
			debug.exit("replication", className, "doCmdExecute");
		}
		
		wtr.close();
		cmdres.setResult(chWtr.toString());
		debug.exit("replication", className, "doCmdExecute");
	}

	/**
	 * Maps a return code to message text. The codes are 0 success, 1 not required, -1 or -5
	 * failed, -2 connection error, -3 validation error, -4 timeout, and anything else failed. When
	 * host is non-null and port is positive, " host:port" is appended. Without them, codes 0, -1,
	 * -5 and unknown codes use separate message keys, and the rest use the same key without the
	 * address. For example, rc -2 for host "h" on port 5696 gives the connection error text plus "
	 * h:5696".
	 */
	private String printReplicationResults(String host, int port, int rc, CommandResultImpl cmdres) {
		debug.entry("replication", className, "printReplicationResults");
		
		debug.trace("replication", className, "printReplicationResults() ", "rc = " + rc);
		if ( rc == 0 ) {
			try {
			if (host != null && port > 0) {
				hdr = resource.getFormattedString(REPLICATION_SUCCESSFUL, null) + " " + host + ":" + port;
			} else {
				hdr = resource.getFormattedString("CTGKM2236I", null);
			}
			} catch (MissingResourceException e) {
				debug.trace("replication", className, "doCmdExecute",
				"Message key missing from resource file: " + REPLICATION_SUCCESSFUL + " " + host + ":" + port);
			}
		} else if ( rc == 1 ) {
			try {
			if (host != null && port > 0) {
				hdr = resource.getFormattedString(REPLICATION_NOT_REQUIRED, null) + " " + host + ":" + port;}
			else {
				hdr = resource.getFormattedString(REPLICATION_NOT_REQUIRED, null);
			}
			} catch (MissingResourceException e) {
				debug.trace("replication", className, "doCmdExecute",
						"Message key missing from resource file: " + REPLICATION_NOT_REQUIRED + " " + host + ":" + port);
			}
		} else if ( rc == -1 || rc == -5) {
			try {
			if (host != null && port > 0) {
			hdr = resource.getFormattedString(REPLICATION_FAILED, null) + " " + host + ":" + port;
			} else {
				hdr = resource.getFormattedString("CTGKM2237E", null);
			}
			} catch (MissingResourceException e) {
				debug.trace("replication", className, "doCmdExecute",
						"Message key missing from resource file: " + REPLICATION_FAILED + " " + host + ":" + port);
			}
		} else if ( rc == -2 ) {
			try {
			if (host != null && port > 0) {
				hdr = resource.getFormattedString(REPLICATION_CONNECTION_ERROR, null) + " " + host + ":" + port;
			} else {
				hdr = resource.getFormattedString(REPLICATION_CONNECTION_ERROR, null);
			}
			} catch (MissingResourceException e) {
				debug.trace("replication", className, "doCmdExecute",
						"Message key missing from resource file: " + REPLICATION_CONNECTION_ERROR + " " + host + ":" + port);
			}
		} else if ( rc == -3 ) {
			try {
			if (host != null && port > 0) {
				hdr = resource.getFormattedString(REPLICATION_VALIDATION_ERROR, null) + " " + host + ":" + port;
			} else {
				hdr = resource.getFormattedString(REPLICATION_VALIDATION_ERROR, null);
			}
			} catch (MissingResourceException e) {
				debug.trace("replication", className, "doCmdExecute",
						"Message key missing from resource file: " + REPLICATION_VALIDATION_ERROR + " " + host + ":" + port);
			}
		} else if ( rc == -4 ) {
			try {
			if (host != null && port > 0) {
				hdr = resource.getFormattedString(REPLICATION_TIMEOUT, null) + " " + host + ":" + port;
			} else {
				hdr = resource.getFormattedString(REPLICATION_TIMEOUT, null);
			}
			} catch (MissingResourceException e) {
				debug.trace("replication", className, "doCmdExecute",
						"Message key missing from resource file: " + REPLICATION_TIMEOUT + " " + host + ":" + port);
			}
		} else {
			try {
			if (host != null && port > 0) {
				hdr = resource.getFormattedString(REPLICATION_FAILED, null) + " " + host + ":" + port;
			} else {
				hdr = resource.getFormattedString("CTGKM2237E", null);
			}
			} catch (MissingResourceException e) {
				debug.trace("replication", className, "doCmdExecute",
						"Message key missing from resource file: " + REPLICATION_FAILED + " " + host + ":" + port);
			}
		}
		
		debug.exit("replication", className, "printReplicationResults");
		
		// On a missing message key hdr keeps whatever it held before this call.
		return hdr;
	}
}
