package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.LoginTracker;
import com.ibm.tklm.common.util.OEMVendorProperties;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.tklm.obfuscation.license.LicenseValidator;
import com.ibm.tklm.server.api.mbean.helper.KeyServerServiceMBeanHelper;
import com.ibm.tklm.server.wsadmin.LibertyUtils;
import com.ibm.tklm.ui.util.JSONResult;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HomeServlet extends HttpServlet implements Servlet {

    private static final long serialVersionUID = 629599494153486864L;

    private static final String CLASS_NAME = HomeServlet.class.getName();

    /**
     * Single shared tracer; every method logs under the "console" component with CLASS_NAME as the
     * class name.
     */
    private static final KMSDebug debug = KMSDebug.getInstance();
    /**
     * Key looked up in the vendor properties by getOEMSpecified.
     */
    private static final String OEM_ICON = "oem_icon";
    /**
     * Configuration keys read through ConfigServiceMBeanHelper in getHomePageActions; each one
     * counts as set only when its value equals "true", ignoring case.
     */
    private static final String STOP_ROUND_ROBIN_PROPERTY = "stopRoundRobinKeyGrps";
    private static final String CERT_VALIDATE_PROPERTY = "cert.valiDATE";
    /**
     * Checked in the transport properties by getSystemDetails, both for the SSL flag and for the
     * KMIP flag.
     */
    private static final String SSL_CERT_ALIAS = "config.keystore.ssl.certalias";
    private static final String USER_INIT_CONFIG = "user.gui.init.config";
    private static final String KMIP_BROWSER = "KMIPBrowser";
    /**
     * Name of the request parameter that doGet reads; the constants below are its accepted values,
     * compared ignoring case, so "GETOEM" and "getoem" pick the same action.
     */
    public static final String ACTION_REQUEST = "actionRequest";
    public static final String ACTION_GET_OEM = "getOEM";
    public static final String ACTION_GET_SYSTEM_DETAILS = "getSystemDetails";
    public static final String ACTION_GET_HOME_PAGE_ACTIONS = "getHomePageActions";
    public static final String ACTION_LOGIN_ACTION = "login";
    public static final String ACTION_LOGOUT_ACTION = "logout";
    
    /**
     * Empties both LoginTracker maps and sets them to null when the container takes the servlet
     * out of service, so no login state outlives it.
     */
    @Override
    public void destroy() {
    	LoginTracker.usersLoggedIn.clear();
    	LoginTracker.usersLoggedIn = null;
    	LoginTracker.usersLoggedInLoginIdToUniqueIdMapping.clear();
    	LoginTracker.usersLoggedInLoginIdToUniqueIdMapping = null;
    }
  
    /**
     * Dispatches on actionRequest to one private builder and prints its result; only the OEM and
     * system-details branches catch exceptions, while exceptions from login and logout propagate
     * to the container.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        request.setCharacterEncoding("UTF-8"); 
        response.setCharacterEncoding("UTF-8");
        // no-store and an Expires of 0 keep the browser from caching answers that change between
        // calls, such as login state and listener status.
        response.setHeader("Cache-Control", "no-store");
        response.setDateHeader("Expires", 0);
        response.setContentType("text/plain");

        
        ServletOutputStream out = response.getOutputStream();

        String actionRequest = request.getParameter(ACTION_REQUEST);

        // A missing or unknown action matches no branch, so the response is flushed and closed
        // with an empty body.
        if (ACTION_GET_OEM.equalsIgnoreCase(actionRequest)) {
   
            try {
                out.print("/*" + getOEMSpecified() + "*/");
            } catch (Exception e) {
                handleException(e, "doGet", "error",
                        "Error getting OEM icon from vendordata.properties",
                        request, response);
                // Return here because writeException has already flushed and closed the output
                // stream, so the flush and close at the end must not run again.
                return;
            }
        } else if (ACTION_GET_SYSTEM_DETAILS.equalsIgnoreCase(actionRequest)) {
            
            try {
                out.print("/*" + getSystemDetails() + "*/");
            } catch (Exception e) {
                handleException(e, "doGet", "error",
                        "Error getting system details for home page", request,
                        response);
                return;
            }

        } else if (ACTION_GET_HOME_PAGE_ACTIONS.equalsIgnoreCase(actionRequest)) {
            
            
            // No try block is needed because getHomePageActions catches every exception itself and
            // falls back to false flags.
            out.print("/*" + getHomePageActions() + "*/");
        } else if (ACTION_LOGIN_ACTION.equalsIgnoreCase(actionRequest)) {
	            out.print("/*" + loginAction(request) + "*/");
        } else if (ACTION_LOGOUT_ACTION.equalsIgnoreCase(actionRequest)) {
            out.print("/*" + logoutAction(request) + "*/");
            
        } 

        out.flush();
        out.close();
    }
    

    /**
     * Removes the caller's entry from the login registry. The result code is success whether or
     * not an entry existed; only the status text differs.
     */
    private String logoutAction(HttpServletRequest request){
    	debug.entry("console", CLASS_NAME, "logoutAction()");
    	JSONObject data = new JSONObject(); 
    	// The lookup key is the caller id lowercased and then passed through
    	// LibertyUtils.getUniqueUserId, and it has to equal the key loginAction stored for the
    	// same user.
    	String username = TKLMUtil.getCallerId().toLowerCase();
    	username = LibertyUtils.getUniqueUserId(username);
    	HttpSession storedsession = (HttpSession) LoginTracker.usersLoggedIn.get(username);
    	 if (storedsession == null){
    	      data.put("status", "user is already logged out " + username );
    	    }else{
    	      LoginTracker.usersLoggedIn.remove(username);
    	      data.put("status", "user removed from registry "  + username );
    	      // The audit event is written only when a stored session was actually removed, not on
    	      // a repeated logout.
    	      TKLMUtil.writeAuditAuthnSuccessEvent(this, "UI logout initiated for user " + username + " from host " + request.getServerName());
    	    }
    	     JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
    	      debug.trace("console", CLASS_NAME, "logoutAction()",  result.toString());
    	        return result.toString();
    }
 
    
     
    /**
     * Records the caller's HTTP session in the login registry under the same kind of key that
     * logoutAction removes, and always reports success.
     */
    private String loginAction(HttpServletRequest request){
    	debug.entry("console", CLASS_NAME, "loginAction()");
        JSONObject data = new JSONObject(); 
        String username = TKLMUtil.getCallerId().toLowerCase();
        username = LibertyUtils.getUniqueUserId(username).toLowerCase();
        	
        	HttpSession storedsession = (HttpSession) LoginTracker.usersLoggedIn.get(username);
            // The "already logged in" status is set first and is overwritten below only when a new
            // entry is added.
            data.put("status", "already logged in "  + username );
             // On a duplicate login the first stored session stays in the map;
             // request.getSession() creates a session if the request has none.
             if (storedsession == null){
                 LoginTracker.usersLoggedIn.put(username, request.getSession());
                 data.put("status", "added new user to login registry "  + username );
              
              }
      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
      debug.trace("console", CLASS_NAME, "loginAction()",  result.toString());
        return result.toString();
    }

    /**
     * POST requests run no action and get an empty response.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) 
                         throws ServletException, IOException {
    }



    /**
     * Reports the configured OEM icon value, or an empty string, as oemIcon in a success result.
     */
    private String getOEMSpecified() throws KLMException {
        debug.entry("console", CLASS_NAME, "getOEMSpecified()");
        JSONObject data = new JSONObject();
        String oem="";
        try {
            oem = OEMVendorProperties.getPropertyValue(OEM_ICON);
        } catch (MissingResourceException me) {
            debug.trace("console", CLASS_NAME,"getOEMSpecified()", OEM_ICON + " not specified in properties file");
        }

        debug.trace("console", CLASS_NAME,"getOEMSpecified()", "oem: " + oem + "**");

        // Use the OEM icon only if one is configured
        if ( (oem != null) && (oem.trim().length()>0) ) {
            data.put("oemIcon", oem);
        } else {
            // Null, empty and whitespace-only values such as "  " all produce an empty oemIcon, so
            // the client sees the same thing whether the key is missing or blank.
            data.put("oemIcon", "");
        }

        //
        // build the JSONResult to return to the client
        JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
        debug.trace("console", CLASS_NAME, "getOEMSpecified()", result.toString());
        return result.toString();
    }

    /**
     * Collects the host address plus key server transport and KMIP state for the home page. Only
     * address lookup failures are absorbed here; failures in the status calls propagate to doGet's
     * handler.
     */
    private String getSystemDetails() throws KLMException {
        debug.entry("console", CLASS_NAME, "getSystemDetails()");
        JSONObject data = new JSONObject();

        // Fallback reported when the lookup throws or no usable address is found.
        String hostname = "localhost";
        
        try {
            InetAddress localHost = InetAddress.getLocalHost();
               debug.trace("console", CLASS_NAME, "getSystemDetails()", "InetAddress.getLocalHost(): " + localHost);

            String hostName = localHost.getHostName();
               debug.trace("console", CLASS_NAME, "getSystemDetails()", "InetAddress.getHostName(): " +  hostName);
            
            // Get all InetAddresses for the hostName
            debug.trace("console", CLASS_NAME, "getSystemDetails()", "InetAddress.getAllByName(): ");
            // Resolves the local host name to every address it maps to, both IPv4 and IPv6.
            InetAddress[] ias = InetAddress.getAllByName(hostName);
            
            // Process all InetAddresses
            String hostAddr = "";
            InetAddress hostInetAddr = null;
            
            // Keeps the first address that is neither loopback nor link-local. For example, if the
            // list holds a loopback, then a link-local, then a routable address, the third one is
            // chosen and any later addresses are ignored.
            for (int i = 0; i<ias.length; i++) {

            	debug.trace("console", CLASS_NAME, "getSystemDetails()", "    hostAddress: "  +  ias[i].getHostAddress());
            	
            	// Testing the Generated IP Address
            	if(ias[i].isLoopbackAddress()) {
            		debug.trace("console", CLASS_NAME, "getSystemDetails()", "         Loopback Address - don't display");
            	}
            	if(ias[i].isLinkLocalAddress()) {
            		debug.trace("console", CLASS_NAME, "getSystemDetails()", "         Link Local Address - don't display");
            	}
            	
            	if(hostAddr.equals("") 
            			&& !ias[i].isLoopbackAddress() 
            			&& !ias[i].isLinkLocalAddress()) {
            		// Take a usable address
            		hostAddr = ias[i].getHostAddress();
            		hostInetAddr = ias[i];
            	}
            } // for
            

            // hostAddr is still empty when every address was loopback or link-local, and then
            // "localhost" is reported.
            if (!hostAddr.equals("")) {
            	hostname = hostAddr;
            	debug.trace("console", CLASS_NAME, "getSystemDetails()", "instanceOf  IPv4: " +  (hostInetAddr instanceof Inet4Address));
            	debug.trace("console", CLASS_NAME, "getSystemDetails()", "instanceOf  IPv6: " +  (hostInetAddr instanceof Inet6Address));
            }
            
        } catch (Exception exc) {
            
        	// Keep the pre-set default of localhost 
            debug.trace("console", CLASS_NAME, "getSystemDetails()", "Unable to get IP Address" );
            debug.trace("console", CLASS_NAME, "getSystemDetails()", exc );
        }
        data.put("IPAddr", hostname);

        // The status is fetched even when the address lookup failed, so IPAddr and the listener
        // fields are always reported together.
        KeyServerServiceMBeanHelper keyServerService = new KeyServerServiceMBeanHelper();
        TklmKeyServerStatus keyServerStatus = keyServerService.getKeyServerStatusForUI();

        debug.trace("console", CLASS_NAME, "getSystemDetails()", keyServerStatus.toString());
        data.put("keyStoreInitialized", keyServerStatus.getKeyStoresInitializedState());
        
        data.put("TCPTransportsInitialized", keyServerStatus.getTCPTransportsInitializedState());
        data.put("SSLTransportsInitialized", keyServerStatus.getSSLTransportsInitializedState());
        
        Properties transportProperties = keyServerStatus.getTransportProperties();
        // Missing port keys are reported as empty strings rather than left out, so the client
        // always receives TCPport and SSLport.
        if(transportProperties.containsKey("TransportListener.tcp.port"))
        	data.put("TCPport", (String)transportProperties.get("TransportListener.tcp.port"));
        else 
        	data.put("TCPport","");
        // SSLConfigured only checks that both keys exist, not their values: with an SSL port key
        // present but no certificate alias key, it is false.
        if(transportProperties.containsKey("TransportListener.ssl.port") && transportProperties.containsKey(SSL_CERT_ALIAS))
        	data.put("SSLConfigured", true);
        else 
        	data.put("SSLConfigured", false);
        if(transportProperties.containsKey("TransportListener.ssl.port")){
        	data.put("SSLport", (String)transportProperties.get("TransportListener.ssl.port"));
        }else{
        	data.put("SSLport","");
        }
        
        Properties kmipProperties = keyServerStatus.getKMIPProperties();
        // KMIPConfigured is stricter. Both keys must exist and both values must be non-empty, so
        // an alias of "" with a KMIP port of 5696 still gives false.
        if(transportProperties.containsKey(SSL_CERT_ALIAS) && kmipProperties.containsKey("KMIPListener.ssl.port")){
        	String sslCert = transportProperties.getProperty(SSL_CERT_ALIAS);
        	String kmipSSLPort = kmipProperties.getProperty("KMIPListener.ssl.port");
        	if(sslCert.equals("") || kmipSSLPort.equals(""))
        		data.put("KMIPConfigured", false);
        	else
        		data.put("KMIPConfigured", true);
        
        } else {
        	data.put("KMIPConfigured", false);
        }
        
        // Reported independently of KMIPConfigured, so the port appears even when the certificate
        // alias is missing.
        if(kmipProperties.containsKey("KMIPListener.ssl.port"))
        	data.put("KMIPSSLport", (String)kmipProperties.get("KMIPListener.ssl.port"));
        else 
        	data.put("KMIPSSLport","");
        
        // KMIP Status
         data.put("KMIPStatus", keyServerStatus.getKMIPStatus());
        
        
        //
        // build the JSONResult to return to the client
        JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
        debug.trace("console", CLASS_NAME, "getSystemDetails()", result.toString());
        return result.toString();
        

    }

    /**
     * Reads configuration flags that tell the home page which actions to show, returning false for
     * each flag that is unset, not "true", or not reached.
     */
    private String getHomePageActions() {
        debug.entry("console", CLASS_NAME, "getHomePageActions()");
        boolean certValidate = false;
        boolean stopRoundRobinKeyGrps = false;
        boolean isSSLCertAliasPresent = false;
        boolean isUserInitConfig = false;
        boolean KMIPBrowser = false;
        boolean sklmContainerSystemConfigRequired = false;

        // An exception stops the reads at that point: flags already set keep their values and
        // later ones stay false. If reading USER_INIT_CONFIG throws, certValidate and
        // stopRoundRobinKeyGrps survive, while userInitConfig, KMIPBrowser and the container flag
        // are false.
        try {
            com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper configService = 
                   new com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper();

            String certValidateProp =
                (String)configService.getConfigEntry(CERT_VALIDATE_PROPERTY);
            
            // Only the text "true" in any case counts; values such as "yes" or "1" leave the flag
            // false.
            if ( (certValidateProp != null) && 
                   certValidateProp.equalsIgnoreCase("true") ) {
                certValidate = true;
            }

            String stopRoundRobinKeyGrpsProp =
                (String)configService.getConfigEntry(STOP_ROUND_ROBIN_PROPERTY);
            
            if ( (stopRoundRobinKeyGrpsProp != null) && 
                   stopRoundRobinKeyGrpsProp.equalsIgnoreCase("true") ) {
                stopRoundRobinKeyGrps = true;
            }

            String userInitConfig =
            (String)configService.getConfigEntry(USER_INIT_CONFIG);

            if ((userInitConfig != null) && 
                (userInitConfig.length() > 0) && 
                (!userInitConfig.isEmpty()) &&
                (userInitConfig.equalsIgnoreCase("true"))) {
                isUserInitConfig = true;
            }

            String KMIPBrowserProp = (String)configService.getConfigEntry(KMIP_BROWSER);

            if ( (KMIPBrowserProp != null) && 
                    KMIPBrowserProp.equalsIgnoreCase("true") ) {
            	KMIPBrowser = true;
            }
            
           sklmContainerSystemConfigRequired = false;
            // Outside a container the flag stays false; inside one it is true exactly when the
            // cached license check fails.
            if ( PropertyChecker.isRunningInContainer() ) {
               if ( !LicenseValidator.isValidLicenseFromCache() ) {
            	   sklmContainerSystemConfigRequired = true;
               } else {
            	   sklmContainerSystemConfigRequired = false;
               }
            }

        } catch (Exception exc) {
            // Keep the values determined so far
        } 

        // Built after the try, so a response with all five keys is produced even when
        // configuration reads failed.
        JSONObject data = new JSONObject();
        data.put("certValidate", certValidate);
        data.put("stopRoundRobinKeyGrps", stopRoundRobinKeyGrps );
        data.put("userInitConfig", isUserInitConfig);
        data.put("KMIPBrowser", KMIPBrowser);
        data.put("sklmContainerSystemConfigRequired",  sklmContainerSystemConfigRequired);
        //
        // build the JSONResult to return to the client
        JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
        debug.trace("console", CLASS_NAME, "getHomePageActions()", result.toString());
        return result.toString();
    }
    
    /**
     * Turns an exception into a failure response: a localized text for messageId joined with the
     * exception's own message by "<br/>".
     */
    private void handleException(Exception e, String methodName,
            String messageType, String messageId, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        Locale locale = request.getLocale();
        debug.trace("console", CLASS_NAME, methodName, e);
        PropertyResource pr = new PropertyResource(locale,
                "com.ibm.tklm.messages.");

        String message = "";
        try {
            // messageId serves as the key into the messages bundle for the request locale; if the
            // lookup throws, the id text itself is shown.
            message = pr.getString(messageId);
        } catch (Exception exc) {
            message = messageId;
        }

        // Try to get the localized message
        String localizedMessage = "";
        // A KLMException is localized to the request locale, and a failure there leaves
        // localizedMessage empty. Any other exception uses getMessage, which may be null and then
        // prints as "null".
        if (e instanceof KLMException) {
            try {
                localizedMessage = ((KLMException) e).getMessage(locale);
            } catch (Exception e1) {
            }
        } else {
            localizedMessage = e.getMessage();
        }

        // Write the exception
        writeException(messageId, messageType, message + "<br/>"
                + localizedMessage, request, response);
    }
    
    
    private void writeException(String messageId, String messageType,
            String message, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        response.setHeader("Cache-Control", "no-store");
        response.setDateHeader("Expires", 0);

        ServletOutputStream out = response.getOutputStream();

        JSONResult result = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", messageId, message);
        out.print("/*" + result.toString() + "*/");
        out.flush();
        out.close();
    }
}
