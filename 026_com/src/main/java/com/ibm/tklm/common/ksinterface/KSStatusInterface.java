/*
 * Gives callers one shared implementation of an abstract API for status and property queries,
 * loaded by class name and cached after the first successful getInstance call. The queries return
 * either boolean initialized-state flags or Properties sets whose subject each method names. Six
 * of the Properties queries also have overloads that take a KLMUserSession. A static initializer
 * prepares Config and the debug tracer before getInstance can trace, and public String constants
 * supply names shared with callers.
 */
package com.ibm.tklm.common.ksinterface;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import java.util.Properties;

public abstract class KSStatusInterface {   

    private static KMSDebug debug;
    /**
     * Taken from the class literal, so the traced class name follows any rename of this class.
     */
    private static final String className = KSStatusInterface.class.getName();

    /**
     * Written only by getInstance, after the loaded object passes the type check; it stays null
     * after a failed call.
     */
    private static KSStatusInterface instance = null;

	/**
	 * Each of these six constants holds the same text as its own field name.
	 */
	public static final String isPrimaryCertDefined = "isPrimaryCertDefined";
	public static final String isSecondaryCertDefined = "isSecondaryCertDefined";
	public static final String isUnknownDrivesAccepted = "isUnknownDrivesAccepted";
	public static final String isUnknownDrivesPendingAuto = "isUnknownDrivesPendingAuto";
	public static final String isDefaultKeyGroupDefined = "isDefaultKeyGroupDefined";
	public static final String isDevicesDefined = "isDevicesDefined";
	
	/**
	 * Dotted key strings; no method of this class reads these constants.
	 */
	public static final String TCP_PORT = "TransportListener.tcp.port";
	public static final String SSL_PORT = "TransportListener.ssl.port";
	public static final String SSL_CERT = "config.keystore.ssl.certalias";
	public static final String SYMMETRIC_KEYSET = "symmetricKeySet";

	/**
	 * The drive and ds8k groups each pair an accept-unknown-drives key with a primary and a
	 * secondary default alias key, named alias1 and alias2.
	 */
	public static final String ACCEPT_UNKNOWN_DRIVES = "drive.acceptUnknownDrives";
	public static final String DEFAULT_PRIMARY_CERTIFICATE = "drive.default.alias1";
	public static final String DEFAULT_SECONDARY_CERTIFICATE = "drive.default.alias2";

	public static final String ACCEPT_UNKNOWN_DS8K_DRIVES = "ds8k.acceptUnknownDrives";
	public static final String DS8K_PRIMARY_CERTIFICATE = "ds8k.default.alias1";
	public static final String DS8K_SECONDARY_CERTIFICATE = "ds8k.default.alias2";

	public static final String SPIKE_SERVER_CERT = "config.keystore.IKEV2SERVER.certalias";
	public static final String KMIP_SSL_PORT = "KMIPListener.ssl.port";

	static{
    	// Exceptions are printed and swallowed. If Config.getInstance throws, config stays null
    	// and debug.init is skipped, so debug is obtained but never initialized with a
    	// configuration.
    	Config config = null;
    	try{
    		config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
    		config.init();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	
    	}
    	debug = KMSDebug.getInstance();
    	if(config != null){
    		try{
    			debug.init(config);
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
    }
	
	public static KSStatusInterface getInstance() throws KLMException{
		// Exceptions thrown further down leave without the matching debug.exit trace.
		debug.entry("all", className, "getInstance");
		
		// Each later call returns the cached object; a call that threw left instance null, so a
		// retry repeats the reflective load.
		if(instance != null) {
			debug.exit("all", className, "getInstance");
			return instance;
		}
		
		  Class c = null;
          Object o = null;
          try {
              // A missing implementation class becomes a KLMException whose cause is the
              // ClassNotFoundException.
              c = Class.forName("com.ibm.tklm.keyserver.api.KSStatusInterfaceImpl");
          } catch (ClassNotFoundException cnfe){
          	throw (KLMException)new KLMException().initCause(cnfe);
          }

          try {
              // Requires an accessible no-argument constructor; the two checked failures are
              // wrapped as KLMException causes.
              o = c.newInstance();
          } catch (InstantiationException ie) {
          	throw (KLMException)new KLMException().initCause(ie);
          } catch (IllegalAccessException iae) {
          	throw (KLMException)new KLMException().initCause(iae);

          }

          // Guards the cast below against a class that loads but does not extend this abstract
          // class.
          if (!(o instanceof KSStatusInterface)) {
              throw new KLMException("The instantiated object is not instance of KSStatusInterface");
          }
          
          debug.trace("all", className,"getInstance","Got KSStatusInterfaceImpl impl");
          
          instance = (KSStatusInterface)o;
          
          debug.exit("all", className,"getInstance");
          
          return instance;
     }
	
	
	/**
	 * These three report initialized-state flags for key stores and for the TCP and SSL
	 * transports.
	 */
	public abstract boolean getKeyStoresInitializedState() throws KLMException;
	public abstract boolean getTCPTransportsInitializedState() throws KLMException;
	public abstract boolean getSSLTransportsInitializedState() throws KLMException;
	public abstract Properties getJagStatus() throws KLMException;
	public abstract Properties getLTOStatus() throws KLMException;
	public abstract Properties getDS5KStatus() throws KLMException;
	public abstract Properties getTransportProperties() throws KLMException;
	public abstract Properties getDs8kStatus() throws KLMException;
	public abstract Properties getP2pStatus() throws KLMException;
	public abstract Properties getGpfsStatus() throws KLMException;
	public abstract Properties getSPIKEStatus() throws KLMException;
	public abstract Properties getSPIKEProperties() throws KLMException;
	public abstract Properties getKMIPProperties() throws KLMException;
	public abstract boolean getKMIPStatus() throws KLMException;
	
	/**
	 * Overloads that take a KLMUserSession; the SPIKE, transport and KMIP queries and the boolean
	 * queries have no session form.
	 */
	public abstract Properties getJagStatus(KLMUserSession sess) throws KLMException;
	public abstract Properties getLTOStatus(KLMUserSession sess) throws KLMException;
	public abstract Properties getDS5KStatus(KLMUserSession sess) throws KLMException;
	public abstract Properties getDs8kStatus(KLMUserSession sess) throws KLMException;
	public abstract Properties getP2pStatus(KLMUserSession sess) throws KLMException;
	public abstract Properties getGpfsStatus(KLMUserSession sess) throws KLMException;
}
