/*
 * Builds the JSON object for the system details panel by calling one getter per value and storing
 * each result under a fixed key. Every getter except getIPAddr and isDBReadOnly asks the
 * KeyServerService from ServiceFactory for a fresh TklmKeyServerStatus and traces it. It then
 * returns either one of the status flags or one entry of the status's transport, KMIP or SPIKE
 * Properties. Missing port or alias entries come back as an empty string, not null. No state is
 * shared between calls beyond the static debug and audit handles, so any getter can also be called
 * on its own, in any order.
 */
package com.ibm.tklm.server.api;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Properties;

import javax.servlet.http.HttpSession;

/****************************************************************** 
 * System Details Service
 * The SystemDetailsService class collects the details shown on the
 * system details panel.
 *****************************************************************/

public class SystemDetailsService {

	// Class name
	private static final String CLASS_NAME = SystemDetailsService.class
			.getName();

	// Audit
	protected static Audit audit = APIUtil.getAudit();

	// Debug
	protected static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Get Attributes needed to display system details panel
	 * 
	 * @param userSession  user session
	 * @param session      HTTP session
	 * @return json object.
	 * @throws KLMException  KLM exception
	 */
	public JSONObject getSystemDetails(KLMUserSession userSession,
			HttpSession session) throws KLMException {

		// Debug
		debug.entry("console", CLASS_NAME, "getSystemDetails()");

		// Each put below runs a getter that issues its own getKeyServerStatus call, so one request
		// makes eleven such calls. A KLMException from any of them propagates, and no partial
		// object is returned.
		JSONObject data = new JSONObject();
		
		// This entry never throws: getIPAddr catches its own failures and falls back to
		// "localhost".
		data.put("IPAddr", getIPAddr());
		data.put("keyStoreInitialized", getKeyStoreInitialized(userSession, session));
		data.put("TCPTransportsInitialized", getTCPTransportsInitialized(userSession, session));
		data.put("SSLTransportsInitialized", getSSLTransportsInitialized(userSession, session));
		data.put("SSLPort", getSSLport(userSession, session));
		data.put("TCPPort", getTCPport(userSession, session));
		data.put("SSLConfigured", getSSLConfigured(userSession, session));
		data.put("SPIKEConfigured", getSPIKEConfigured(userSession, session));
		data.put("SPIKECert", getSPIKECert(userSession, session));
		data.put("KMIPConfigured", getKMIPConfigured(userSession, session));
		data.put("KMIPSSLport", getKMIPSSLport(userSession, session));
		data.put("KMIPStatus", getKMIPStatus(userSession, session));
		data.put("IsDBReadOnly", isDBReadOnly(userSession, session));
		
		// Dumps the finished object under the "server" component, after every value has been
		// gathered.
		debug.trace("server", CLASS_NAME, "getSystemDetails()", data.toString());

		return data;

	}  // end getSystemDetails()


	/**
	 * get KMIPStatus
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return KMIP Status
	 * @throws KLMException KLM Exception
	 */
	public Boolean getKMIPStatus(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		// The status is requested anew on each call; nothing is cached in this class.
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    // Every getter traces under the getSystemDetails() label, so a log line does not show
	    // which getter produced it.
	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
		
	    // The Boolean is passed through from the status object unchanged.
	    return keyServerStatus.getKMIPStatus();
	}
	
	/**
	 * get KMIP SSL port
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return KMIP SSL port
	 * @throws KLMException KLM Exception
	 */
	public String getKMIPSSLport(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
		
	    // Properties is a Hashtable and cannot hold null values, so a present key always yields a
	    // non-null value here. An absent key gives "" so the JSON field still carries a string.
	    Properties kmipProperties = keyServerStatus.getKMIPProperties();	
		if(kmipProperties.containsKey("KMIPListener.ssl.port")) {
			return (String) kmipProperties.get("KMIPListener.ssl.port");
		} else {
			return "";
		}	
	}
	
	/**
	 * get whether KMIP is configured
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return whether KMIP is configured
	 * @throws KLMException KLM Exception
	 */
	public Boolean getKMIPConfigured(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
		
	    Properties transportProperties = keyServerStatus.getTransportProperties();
	    Properties kmipProperties = keyServerStatus.getKMIPProperties();	

		// Both keys must exist and both values must be non-empty. For example, certalias "srv"
		// with KMIP port "" gives false, and so does a missing port key. Only "srv" with a port
		// such as "5696" gives true.
		if(transportProperties.containsKey("config.keystore.ssl.certalias") && kmipProperties.containsKey("KMIPListener.ssl.port")) {
			String sslCert = transportProperties.getProperty("config.keystore.ssl.certalias");
			String kmipSSLPort = kmipProperties.getProperty("KMIPListener.ssl.port");
			// A present but empty value counts as not configured, unlike the presence-only test in
			// getSSLConfigured.
			if(!sslCert.equals("") && !kmipSSLPort.equals("")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * get the SPIKE cert
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return SPIKE cert alias
	 * @throws KLMException KLM Exception
	 */
	public String getSPIKECert(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
		
	    // Reads the SPIKE properties, where the alias is stored under the IKEV2SERVER certalias
	    // key.
	    Properties spikeProperties = keyServerStatus.getSpikeProperties();	
		
		// Same pattern as the port getters: the raw stored alias if present, otherwise "".
		if(spikeProperties.containsKey("config.keystore.IKEV2SERVER.certalias")) {
			return (String) spikeProperties.get("config.keystore.IKEV2SERVER.certalias");
		} else {
			return "";
		}	
	}

	/**
	 * get whether SPIKE is configured
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return whether SPIKE is configured
	 * @throws KLMException KLM Exception
	 */

	public Boolean getSPIKEConfigured(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
		
	    Properties spikeProperties = keyServerStatus.getSpikeProperties();	
		
		// Configured means the key exists and its value is non-empty, so a missing key and an
		// empty alias both give false.
		if(spikeProperties.containsKey("config.keystore.IKEV2SERVER.certalias")) {
			String spikeCert = (String) spikeProperties.get("config.keystore.IKEV2SERVER.certalias");
			if(spikeCert.equals("")) {
				return false;
			} else {
				return true;
			}
			
		} else {
			return false;
		}	
	}
	
	/**
	 * get SSL port number
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return ssl port number
	 * @throws KLMException KLM Exception
	 */

	public String getSSLport(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
		
	    // Transport properties hold both the SSL and TCP listener ports and the SSL certificate
	    // alias.
	    Properties transportProperties = keyServerStatus.getTransportProperties();	
			
		// An absent SSL port gives "", which the panel receives in place of a number.
		if(transportProperties.containsKey("TransportListener.ssl.port")) {
			return (String) transportProperties.get("TransportListener.ssl.port");
		} else {
			return "";
		}	
	}

	/**
	 * get whether SSL is configured
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return whether SSL is configured
	 * @throws KLMException KLM Exception
	 */

	public Boolean getSSLConfigured(KLMUserSession userSession,
			HttpSession session) throws KLMException {

		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
		
	    Properties transportProperties = keyServerStatus.getTransportProperties();	
			
		// Only key presence is tested, so an empty port or alias still reports true. Example: port
		// "" with alias "" yields true here, while the equivalent KMIP check would yield false.
		if(transportProperties.containsKey("TransportListener.ssl.port") && transportProperties.containsKey("config.keystore.ssl.certalias")) {
			return true;
		} else {
			return false;
		}	
			
	}
	
	/**
	 * get TCP port number
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return tcp port number
	 * @throws KLMException KLM Exception
	 */
	
	public String getTCPport(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
		
	    Properties transportProperties = keyServerStatus.getTransportProperties();	
			
		// Same lookup as getSSLport, but for the TCP listener port; absent gives "".
		if(transportProperties.containsKey("TransportListener.tcp.port")) {
			return (String) transportProperties.get("TransportListener.tcp.port");
		} else {
			return "";
		}	
	}
	
	/**
	 * get whether SSL transports are initialized
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return whether SSL transports are initialized
	 * @throws KLMException KLM Exception
	 */
	public Boolean getSSLTransportsInitialized(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
	    
		// Returns the status's own flag for the SSL transports without interpreting it.
		return keyServerStatus.getSSLTransportsInitializedState();
	}

	/**
	 * get whether TCP transports are initialized
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return whether TCP transports are initialized
	 * @throws KLMException KLM Exception
	 */
	public Boolean getTCPTransportsInitialized(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
	    
		// Returns the status's own flag for the TCP transports without interpreting it.
		return keyServerStatus.getTCPTransportsInitializedState();
	}

	/**
	 * get whether keystores are initialized
	 * 
	 * @param userSession user session
	 * @param session HTTP session
	 * @return whether keystores are initialized
	 * @throws KLMException KLM Exception
	 */
	public Boolean getKeyStoreInitialized(KLMUserSession userSession,
			HttpSession session) throws KLMException {
		
		KeyServerService keyServerService = ServiceFactory
                .getKeyServerService();
		TklmKeyServerStatus keyServerStatus = keyServerService
                .getKeyServerStatus(userSession, session);

	    debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
	    
		// Returns the status's own flag for the keystores without interpreting it.
		return keyServerStatus.getKeyStoresInitializedState();
	}
	
	/**
	 * get IP address
	 * @return IP address
	 */
	public String getIPAddr() {

		// Result used when no address qualifies or when any lookup step throws.
		String hostname = "localhost";
		
		try {
			
			InetAddress inetLocalhost = InetAddress.getLocalHost();
			debug.trace("console", CLASS_NAME, "getSystemDetails()", "InetAddress.getLocalHost(): " + inetLocalhost);
			
			String hostName = inetLocalhost.getHostName();
			debug.trace("console", CLASS_NAME, "getSystemDetails()", "InetAddress.getHostName(): " + hostName);
			
			debug.trace("console", CLASS_NAME, "getSystemDetails()", "InetAddress.getAllByName(): ");
			// Resolves every address bound to the local host name, which can mix IPv4 and IPv6
			// entries.
			InetAddress[] ias = InetAddress.getAllByName(hostName);
			
			// An empty hostAddr means no address has been picked yet; the loop relies on that
			// marker.
			String hostAddr = "";
			InetAddress hostInetAddr = null;
			for (int  i = 0; i < ias.length; i++) {
				debug.trace("console", CLASS_NAME, "getSystemDetails()", "    hostAddress: " + ias[i].getHostAddress());
				if (ias[i].isLoopbackAddress()) {
					debug.trace("console", CLASS_NAME, "getSystemDetails()", "         Loopback Address - don't display");
				}
				if (ias[i].isLinkLocalAddress()) {
					debug.trace("console", CLASS_NAME, "getSystemDetails()", "         Link Local Address - don't display");
				}
				// The empty-hostAddr test keeps the first qualifying address, so later matches
				// never overwrite it.
				if (hostAddr.equals("") && ! ias[i].isLoopbackAddress() && ! ias[i].isLinkLocalAddress()) {
					hostAddr = ias[i].getHostAddress();
					hostInetAddr = ias[i];
				}
			}
		
			// If every resolved address was loopback or link-local, the result stays "localhost".
			if (! hostAddr.equals("")) {
				hostname = hostAddr;
				// The IPv4/IPv6 checks feed only the trace and do not change the returned value.
				debug.trace("console", CLASS_NAME, "getSystemDetails()", "instanceOf  IPv4: " + (hostInetAddr instanceof Inet4Address));
				debug.trace("console", CLASS_NAME, "getSystemDetails()", "instanceOf  IPv6: " + (hostInetAddr instanceof Inet6Address));
			}
			
		} catch (Exception exc) {
			
			// Any exception, for example a failed local host lookup, is traced and swallowed, and
			// the fallback value is returned.
			debug.trace("console", CLASS_NAME, "getSystemDetails()", "Unable to get IP Address");
			debug.trace("console", CLASS_NAME, "getSystemDetails()", exc);
		}

		return hostname;

	}
	
	/**
	 * get is Db readonly
	 * 
	 * @param userSession not used
	 * @param session not used
	 * @return isDBReadOnly
	 * @throws KLMException KLM Exception
	 */

	public Boolean isDBReadOnly( KLMUserSession userSession, HttpSession session) throws KLMException{

			// Both parameters are ignored; the flag is read directly from the data store.
			return APIUtil.getDataStore().isDBReadonly();

}
}
