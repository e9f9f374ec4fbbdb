/*
 * Serves the configuration page over JSON: GET requests return stored configuration values or
 * status flags, and POST requests write a submitted form back to the configuration store. doGet
 * dispatches on the actionRequest parameter to getConfigFile, getCurrentConfigSettings,
 * userInitConfig or getAutoRestartConfig. doPost hands the request to updateConfigFile and answers
 * through one of the getResult overloads, each of which attaches a fresh getCurrentConfigSettings
 * snapshot for the same form type. All reads and writes go through the shared ConfigService and
 * TemplateService instances, translating between stored attribute names and values such as
 * "true"/"false" and the page's field names and checkbox values such as "on"/"". Changing the
 * agent port first stops the local instance's agent through a REST call, which needs that
 * instance's passwords decrypted beforehand.
 */
package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUITemplate;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.mbeanclient.ConfigService;
import com.ibm.tklm.mbeanclient.MultiMasterService;
import com.ibm.tklm.mbeanclient.TemplateService;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles the configuration parameters on the
 * configuration page.
 *
 * This servlet sends/receives its communications with JSON.
 *
 */
public class ConfigFileServlet extends HttpServlet implements Servlet  {

	private static final long serialVersionUID = 6498704216715620777L;

	/** The class name for debugging purposes. */
	private static final String CLASS_NAME = ConfigFileServlet.class.getName();

	/** The debug. */
	private static final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Values of the actionRequest GET parameter; doGet compares them case-insensitively, so
	 * "GETCONFIGFILE" selects the same branch as "getConfigFile".
	 */
	private static final String ACTION_GET_CONFIG_FILE = "getConfigFile";

    private static final String ACTION_GET_CURRENT_CONFIG = "getCurrentConfig";
    
    private static final String ACTION_USER_INIT_CONFIG = "userInitConfig";

    private static final String  ACTION_AUTO_RESTART_CONFIG= "getAutoRestartConfig";

    /**
     * Audit types and outcomes are stored as comma-separated lists; the three levels below are the
     * only combinations this servlet writes, and reading maps a stored pair back to one of them.
     */
    private static final String  AUDIT_TYPES_ALL= "all";

    /**
     * Split on "," when levels are inferred, so every one of these six names must appear in the
     * stored list for it to count as the medium or high pattern.
     */
    private static final String  AUDIT_TYPES_OTHER= 
			"runtime,authorization,authentication,authorization_terminate,resource_management,key_management";

    private static final String  AUDIT_OUTCOME_SUCCESS_FAILURE= "success,failure";

    private static final String  AUDIT_OUTCOME_FAILURE= "failure";

    /**
     * Audit level codes exchanged with the page as strings; "0" is also the fallback when the
     * stored pair matches neither the medium nor the high pattern.
     */
    private static final String  AUDIT_LEVEL_LOW= "0";

    private static final String  AUDIT_LEVEL_MEDIUM= "1";

    private static final String  AUDIT_LEVEL_HIGH= "2";

    /**
     * Request parameter whose value is parsed as a JSON object holding the submitted form fields
     * keyed by the UI attribute names below.
     */
    private static final String  FORM_DATA_PARAM = "form_data";

	/**
	 * Request parameter naming which form was posted; it selects the branch in updateConfigFile
	 * and the groups returned by getCurrentConfigSettings.
	 */
	private static final String  FORM_TYPE_PARAM = "form_type";

	private static final String  FORM_TYPE_AUDIT = "audit";

    private static final String  FORM_TYPE_KEYSERVING_PORTS = "keyServingPorts";

    private static final String  FORM_TYPE_KEYSERVING_PARAMS = "keyServingParams";

	/**
	 * Form type that makes getCurrentConfigSettings return the audit, port and key-serving
	 * parameter groups together; updateConfigFile has no branch for it.
	 */
	private static final String  FORM_TYPE_ALL_PARMS = "allParms";

	private static final String  MESSAGE_TYPE_ERROR = "error";

	
	/**
	 * Keys and values of the JSON reply written by getResult and writeException.
	 */
	private static final String  RESULT_CODE = "resultCode";

	private static final String  RESULT_CODE_FAILURE = "failure";

	private static final String  RESULT_CODE_SUCCESS = "success";

	private static final String  SERVER_RESTART = "serverRestart";

	private static final String  MESSAGE_ID = "messageId";

	private static final String  MESSAGE_TYPE = "messageType";

	private static final String  MESSAGE = "message";

    /**
     * Each feature below has a checkbox value ("on"), read by contains() on POST, and a stored
     * value ("true"/"false"), compared case-insensitively on GET.
     */
    private static final String  CERT_VALIDATE_ENABLED = "on";

    private static final String  CERT_VALIDATE = "true";

    private static final String  CERT_VALIDATE_OFF = "false";

    private static final String  JAGSKI_DEF_LABELS_ENABLED = "on";

    private static final String  JAGSKI_DEF_LABELS = "true";

    private static final String  JAGSKI_DEF_LABELS_OFF = "false";

    private static final String  CLIENT_CERT_PUSH_ENABLED = "on";

    private static final String  CLIENT_CERT_PUSH = "true";

    private static final String  CLIENT_CERT_PUSH_OFF = "false";

    /**
     * Placeholder shown by getCurrentConfigSettings when an entry is missing, empty or could not
     * be read.
     */
    private static final String  NOT_CONFIGURED = "notConfigured";
	
    private static final String  SYSLOG_ENABLED = "on";

    private static final String  SYSLOG_TRUE = "true";

    private static final String  SYSLOG_OFF = "false";

    private static final String  SYSLOG_SSL_ENABLED = "on";

    private static final String  SYSLOG_SSL_TRUE = "true";

    private static final String  SYSLOG_SSL_OFF = "false";

	// === constants ===

	/** The ui config keyserving params panel. */
	private static final String UI_CONFIG_KEYSERVING_PARAMS_PANEL =
		"UI_CONFIG_KEYSERVING_PARAMS_PANEL";

	/** The ui config audit debug panel. */
	private static final String UI_CONFIG_AUDIT_DEBUG_PANEL = "UI_CONFIG_AUDIT_DEBUG_PANEL";

	/** The configuration attribute for the audit event types */
	private static final String AUDIT_EVENT_TYPES_ATTR = "Audit.event.types";

	/** The configuration attribute for audit event outcome */
	  private static final String AUDIT_EVENT_OUTCOME_ATTR = "Audit.event.outcome";

	  /** The current configuration attribute for the TCP port number */
    private static final String TCP_PORT_ATTR = "TransportListener.tcp.port";

    /** The current configuration attribute for the TCP port timeout */
    private static final String TCP_TIMEOUT_ATTR = "TransportListener.tcp.timeout";

    /** The current configuration attribute for the SSL port number */
    private static final String SSL_PORT_ATTR = "TransportListener.ssl.port";

    /** The current configuration attribute for the SSL port timeout */
    private static final String SSL_TIMEOUT_ATTR = "TransportListener.ssl.timeout";

    /** The current configuration attribute for the KMIP SSL port number */
    private static final String KMIP_SSL_PORT_ATTR = "KMIPListener.ssl.port";

    /** The current configuration attribute for the sklm agent port number */
    private static final String AGENT_PORT_ATTR = "AgentListener.ssl.port";

    /** The current configuration attribute for the agent monitoring service interval */
    private static final String AGENT_MONITORING_SVC_INTERVAL = "agent.monitoring.svc.interval";

    /** The current configuration attribute for the port monitoring service interval */
    private static final String PORT_MONITORING_SVC_INTERVAL = "port.monitoring.svc.interval";

    /** The current configuration attribute for the agent takeover service interval */
    private static final String AGENT_TAKEOVER_SVC_INTERVAL = "agent.takeover.svc.interval";

    /** The current configuration attribute for the data synchornizing service interval */
    private static final String DATA_SYNCHORNIZING_SVC_INTERVAL = "data.synchronizing.svc.interval";

    /** The REST service URL to stop SKLM agent */
    private static final String AGENT_STOP_REST_URL = "SKLM/rest/v1/ckms/multimaster/stopagent";

    /** The configuration attribute for enable syslog audit attribute */
    private static final String AUDIT_IS_SYSLOG_ATTR = "Audit.isSyslog";

      /** The configuration attribute for the syslog server host attribute */
    private static final String AUDIT_SYSLOG_SERVER_HOST_ATTR = "Audit.syslog.server.host";

    /** The configuration attribute for the syslog server port attibute */
      private static final String AUDIT_SYSLOG_SERVER_PORT_ATTR = "Audit.syslog.server.port";

      /** The configuration attribute for enable syslog SSL audit attribute */
  private static final String AUDIT_SYSLOG_IS_SSL_ATTR = "Audit.syslog.isSSL";

  /**
   * Stored attribute names for the three key-serving parameters, used unchanged as config-entry
   * keys on both read and write.
   */
  private static final String CERT_VALIDATE_ATTR = "cert.valiDATE";

  private static final String JAGSKI_DEF_LABELS_ATTR = "useSKIDefaultLabels";

  private static final String CLIENT_CERT_PUSH_ATTR = "enableClientCertPush";

  /** Setting to enable or disable user init config panel after initial setup */
  private static final String USER_INIT_CONFIG_ATTR = "user.gui.init.config";

  
  /**
   * Setting to enable or disable auto server restart after backup nd restore operation.
   */
  private static final String AUTO_RESTART_CONFIG = "autoRestartAfterRestore";

  /** audit level will be inferred from the audit types and the event outcome */
  private static final String AUDIT_LEVEL_UI_ATTR = "AUDIT_LEVEL";

  /** The current configuration attribute for the TCP port number */
  private static final String TCP_PORT_UI_ATTR = "TCP_PORT";

  /** The current configuration attribute for the TCP port timeout */
  private static final String TCP_TIMEOUT_UI_ATTR = "TCP_TIMEOUT";

  /** The current configuration attribute for the SSL port number */
  private static final String SSL_PORT_UI_ATTR = "SSL_PORT";

  /** The current configuration attribute for the SSL port timeout */
  private static final String SSL_TIMEOUT_UI_ATTR = "SSL_TIMEOUT";

  /** The current configuration attribute for the KMIP SSL port number */
  private static final String KMIP_SSL_PORT_UI_ATTR = "KMIP_SSL_PORT";

  /** The current configuration attribute for the sklm agent port number */
  private static final String AGENT_PORT_UI_ATTR = "AGENT_PORT";

  /** The current configuration attribute for the sklm agent monitoring service interval */
  private static final String AGENT_MONITORING_SVC_INTERVAL_ATTR = "AGENT_MON_SVC_INTERNAL";

  /** The current configuration attribute for the sklm port monitoring service interval */
  private static final String PORT_MONITORING_SVC_INTERVAL_ATTR = "PORT_MON_SVC_INTERNAL";

  /** The current configuration attribute for the sklm agent takeover service interval */
  private static final String AGENT_TAKEOVER_SVC_INTERVAL_ATTR = "AGENT_TAKEOVER_SVC_INTERNAL";

  /** The current configuration attribute for the sklm data synchornizing service interval */
  private static final String DATA_SYNCHORNIZING_SVC_INTERVAL_ATTR = "DATA_SYNCHORNIZING_SVC_INTERNAL";

    /** The configuration attribute for enable syslog audit attribute */
  private static final String AUDIT_IS_SYSLOG_UI_ATTR = "ENABLE_SYSLOG";

      /** The configuration attribute for the syslog server host attribute */
  private static final String AUDIT_SYSLOG_SERVER_HOST_UI_ATTR = "SYSLOG_IP";

    /** The configuration attribute for the syslog server port attibute */
      private static final String AUDIT_SYSLOG_SERVER_PORT_UI_ATTR = "SYSLOG_PORT";

      /** The configuration attribute for enable syslog SSL audit attribute */
  private static final String AUDIT_SYSLOG_IS_SSL_UI_ATTR = "ENABLE_SYSLOG_SSL";

  /**
   * Form field names for the key-serving checkboxes and the init-config status returned by
   * userInitConfig.
   */
  private static final String ENABLE_CERT_VALIDATE_UI_ATTR = "ENABLE_CERT_VALIDATE";

  private static final String ENABLE_JAGSKI_DEF_LABELS_UI_ATTR = "ENABLE_JAGSKI_DEF_LABELS";

  private static final String ENABLE_CLIENT_CERT_UI_ATTR = "ENABLE_CLIENT_CERT";
  
  private static final String USER_INIT_CONFIG_STATUS_ATTR = "USER_INIT_CONFIG_STATUS";

  /**
   * Field name in getConfigFile output carrying "on" when the stored log level is "ALL", and ""
   * otherwise.
   */
  private static final String ENABLE_DEBUG = "ENABLE_DEBUG";
  
  private static final String ENABLE_DEBUG_ON = "on";
  
  private static final String ENABLE_DEBUG_OFF = "off";
  
  private static final String UI_INPUT_DEBUG_NONE = "none";
  
  private static final String UI_INPUT_DEBUG_PARAMATER = "debug";
  
  private static final String UI_INPUT_DEBUG_ALL = "all";
  
  /**
   * Stored log-level values written under the "debug" entry: "SEVERE" when the debug checkbox is
   * not set, "ALL" when it is.
   */
  private static final String LEVEL_LEVEL_DEBUG_OFF = "SEVERE";
  
  private static final String LOG_LEVEL = "debug";
  
  private static final String LEVEL_LEVEL_DEBUG_ON = "ALL";
  

  /**
	 * Handles Http GET requests This method handles Http GET requests to load
	 * data entries of the configuration page.
	 */
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException  {

		// Headers are set before the stream is obtained and anything is printed. A missing or
		// unknown actionRequest matches no branch, so the reply is an empty body that is just
		// flushed and closed.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		ServletOutputStream out = response.getOutputStream();

		String actionRequest = request.getParameter("actionRequest");
		if (ACTION_GET_CONFIG_FILE.equalsIgnoreCase(actionRequest)) {

			try{
				// The string concatenation, and with it getConfigFile, runs before print, so a
				// validation exception leaves the body empty and writeException can write the
				// whole error reply.
				out.print("/*" + getConfigFile() + "*/");
			}catch(Exception ex) {

				// The message key is looked up in the locale's bundle, and the exception text is
				// appended after an HTML line break for display.
				String messageId = "CTGKM0100E";
				String messageType = MESSAGE_TYPE_ERROR;

				PropertyResource pr = new PropertyResource(request.getLocale(),
						"com.ibm.tklm.messages.");

				String message = pr.getString("CTGKM0100E");

				writeException(messageId, messageType, 
						message + "<br/>" + ex.getMessage(), request, response);
				// writeException has already flushed and closed the stream, so the method returns
				// before reaching the flush and close at the end.
				return;	
			}

		} else if (ACTION_GET_CURRENT_CONFIG.equalsIgnoreCase(actionRequest)) {

			try{
				// getCurrentConfigSettings catches its own read errors, so this handler only sees
				// failures raised outside those try blocks.
				out.print("/*" + getCurrentConfigSettings(FORM_TYPE_ALL_PARMS) + "*/");
			}catch(Exception ex) {

				String messageId = "CTGKM0100E";
				String messageType = MESSAGE_TYPE_ERROR;

				PropertyResource pr = new PropertyResource(request.getLocale(),
						"com.ibm.tklm.messages.");

				String message = pr.getString("CTGKM0100E");
				
				writeException(messageId, messageType, 
						message + "<br/>" + ex.getMessage(), request, response);
				return;	
			}
		} else if (ACTION_USER_INIT_CONFIG.equalsIgnoreCase(actionRequest)) {
				try {
							// userInitConfig reports failure inside its JSON ("Fail") rather than
							// by throwing, so this catch rarely applies.
							out.print("/*" + userInitConfig() + "*/");
				} catch (Exception ex) {

					String messageId = "CTGKM0100E";
					String messageType = MESSAGE_TYPE_ERROR;

					PropertyResource pr = new PropertyResource(
							request.getLocale(), "com.ibm.tklm.messages.");

					String message = pr.getString("CTGKM0100E");

					writeException(messageId, messageType, message + "<br/>"
							+ ex.getMessage(), request, response);
					
					return;	
				}

		}else if (ACTION_AUTO_RESTART_CONFIG.equalsIgnoreCase(actionRequest)) {
			try{
				// getAutoRestartConfig returns an already wrapped JSONResult string, which is
				// placed inside the comment markers like the other replies.
				out.print("/*" + getAutoRestartConfig() + "*/");
			}catch(Exception ex) {

				String messageId = "CTGKM0100E";
				String messageType = MESSAGE_TYPE_ERROR;

				PropertyResource pr = new PropertyResource(request.getLocale(),
						"com.ibm.tklm.messages.");

				String message = pr.getString("CTGKM0100E");

				writeException(messageId, messageType, 
						message + "<br/>" + ex.getMessage(), request, response);
				return;	
			}
    }
		out.flush();
		out.close();
	}

	/**
	 * Handles Http POST requests This method handles Http POST to save the
	 * entered configuration data.
	 */
    @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException  {

		// form_type is read here only to choose which settings group to echo back;
		// updateConfigFile reads it again for the update itself.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		ServletOutputStream out = response.getOutputStream();

		String formType = request.getParameter(FORM_TYPE_PARAM);
		boolean serverRestart = false;

		try{
			// Only KLMException is handled here. An IOException, or a runtime error from a missing
			// form_type or form_data, leaves doPost uncaught.
			serverRestart = updateConfigFile(request);
		}catch (KLMException e) {

			debug.trace("console", CLASS_NAME, "doPost", e);

			// The generic update message is used unless the posted form was the audit form, in
			// which case the audit-specific key replaces both the id and the text.
			String messageId = "CTGKM0102E";

			String messageType = MESSAGE_TYPE_ERROR;

			PropertyResource pr = new PropertyResource(request.getLocale(),
			"com.ibm.tklm.messages.");

			String message = pr.getString("CTGKM0102E"); // Error occurred in
			// Update
			// Configuration file

			if ("audit".equals(request.getParameter(FORM_TYPE_PARAM))) {
				messageId = "CTGKM0101E";
				message = pr.getString("CTGKM0101E"); // Error occurred in
				// saving
				// the audit settings
			}

			// The failure reply still carries the stored settings for the same form type, so the
			// page can redisplay what is actually saved after a partial or rejected update.
			out.print("/*" + getResult(formType, messageId, messageType, message
					+ "<br/>" + e.getMessage()) + "*/");
			out.flush();
			out.close();

			return;

		}

		// serverRestart is true only when updateConfigFile changed a listening port; the page
		// receives it together with the refreshed settings.
		out.print("/*" + getResult(formType, serverRestart) + "*/");

		out.flush();
		out.close();
	}

	/**
	 * Builds and returns the JSON string of the current configuration values.
	 */
	private String getConfigFile() throws KLMException {

		// Every field gets a value: stored entries win, the UI templates supply defaults for the
		// audit level, ports, timeouts and intervals, and the syslog and checkbox fields fall back
		// to "" or fixed defaults. Inconsistent syslog entries abort the whole call with a
		// KLMException.
		debug.entry("console", CLASS_NAME, "getConfigFile()");

		TemplateService templateService = TemplateService.getInstance();

		// Template defaults are used only when the stored audit types or outcome entry is missing
		// or empty.
		KLMUITemplate auditDebugTemplate = (KLMUITemplate) templateService
		.getTemplate(UI_CONFIG_AUDIT_DEBUG_PANEL);

		ConfigService configService = ConfigService.getInstance();

		// get the audit event types
		Object auditTypeObj = configService.getConfigEntry(AUDIT_EVENT_TYPES_ATTR);

		// get the audit event outcome
		Object auditOutcomeObj = configService.getConfigEntry(AUDIT_EVENT_OUTCOME_ATTR);

		/*
		 * The audit level will be inferred from the audit types and the event outcome.
		 * The following definitions will be used:
		 * low audit level (0) - audit types runtime,authorization,authentication,authorization_terminate,resource_management,key_management
		 * and the outcome failure.
		 * medium audit level (1) - the same audit types and the outcome success and failure.
		 * high audit level (2) - sets the audit types to all and the audit outcome to success and failure.
		 */
		String auditLevel = AUDIT_LEVEL_LOW;

		// Example: types
		// "runtime,authorization,authentication,authorization_terminate,resource_management,key_management"
		// with outcome "success,failure" gives "1"; types "all" with the same outcome gives "2";
		// the same types with outcome "failure" stays "0". The medium test runs first, so a type
		// list containing "all" plus the six names gives "1". Items are not trimmed, so "runtime,
		// authorization" fails the medium test.
		if (auditTypeObj != null && auditTypeObj.toString().length() > 0 &&
				auditOutcomeObj != null && auditOutcomeObj.toString().length() > 0) {

			Collection<String> auditTypes = Arrays.asList(auditTypeObj.toString().split(","));
			Collection<String> auditOutcomes = Arrays.asList(auditOutcomeObj.toString().split(","));

			Collection<String> auditTypesCol = Arrays.asList(AUDIT_TYPES_OTHER.split(","));
			Collection<String> auditOutcomesCol = Arrays.asList(AUDIT_OUTCOME_SUCCESS_FAILURE.split(","));

			if (auditTypes.containsAll(auditTypesCol) && auditOutcomes.containsAll(auditOutcomesCol)) {
				auditLevel = AUDIT_LEVEL_MEDIUM;
			} else if (auditTypes.contains(AUDIT_TYPES_ALL) && auditOutcomes.containsAll(auditOutcomesCol)) {
				auditLevel = AUDIT_LEVEL_HIGH;
			}
		} else {
			// Both entries must be non-empty to infer a level; otherwise the panel template
			// default is shown instead of "0".
			auditLevel = auditDebugTemplate.getDefault(AUDIT_LEVEL_UI_ATTR);
		}

		// get the syslog server port

		String syslogServerPort = "";
		Object syslogServerPortObj = configService.getConfigEntry(AUDIT_SYSLOG_SERVER_PORT_ATTR);

		// get the syslog server host

		String syslogServerIP = "";
		Object syslogServerIPObj = configService.getConfigEntry(AUDIT_SYSLOG_SERVER_HOST_ATTR);

      // get the status of enable syslog
		String isSyslog = "";
		Object isSyslogObj = configService.getConfigEntry(AUDIT_IS_SYSLOG_ATTR);

      // get the status of enable ssl syslog
		String isSSLSyslog = "";
		Object isSSLSyslogObj = configService.getConfigEntry(AUDIT_SYSLOG_IS_SSL_ATTR);



		// Host and port must be configured together. A port without a host, or a host without a
		// port, raises CTGKM7000E before either value is validated.
		if (syslogServerPortObj != null && syslogServerPortObj.toString().length() > 0) {

			if (syslogServerIPObj == null || syslogServerIPObj.toString().length() == 0) {
					
					throw new KLMException("CTGKM7000E");
			}
		} else if (syslogServerIPObj != null && syslogServerIPObj.toString().length() > 0) {
			throw new KLMException("CTGKM7000E");
		}

     // validate and get the port number
		if (syslogServerPortObj != null && syslogServerPortObj.toString().length() > 0) {

			syslogServerPort = syslogServerPortObj.toString();

			// Both a non-numeric value such as "abc" (NumberFormatException) and an out-of-range
			// one such as "0" or "70000" end in CTGKM7001E, because the inner KLMException is
			// itself caught by the catch-all and rethrown with the same key.
			try {
				int port = Integer.parseInt(syslogServerPort);
				
				if (port <= 0 || port > 65535) {
					throw new KLMException("CTGKM7001E");
				}
			} catch (Exception e) {
				throw new KLMException("CTGKM7001E");		
			}
		}

		// validate and get the server hostname or IP address
		if (syslogServerIPObj != null && syslogServerIPObj.toString().length() > 0) {

			// The host is trimmed before the 255-character limit is checked, so surrounding blanks
			// do not count toward it.
			syslogServerIP = syslogServerIPObj.toString().trim();

			if (syslogServerIP.length() > 255) {
				throw new KLMException("CTGKM7002E");	
			}
		}

     // get enable syslog value, default is off
		if (isSyslogObj != null && isSyslogObj.toString().length() > 0) {

			// Only "true" or "false" in any case is accepted: "true" becomes the checkbox value
			// "on", "false" leaves "", and anything else raises CTGKM7003E.
			String isSyslogValue = isSyslogObj.toString();

			if (!isSyslogValue.equalsIgnoreCase(SYSLOG_TRUE) && !isSyslogValue.equalsIgnoreCase(SYSLOG_OFF)) {
				throw new KLMException("CTGKM7003E");
			} else if (isSyslogValue.equalsIgnoreCase(SYSLOG_TRUE)){
				isSyslog = SYSLOG_ENABLED;
			}
		}

     // get enable ssl syslog value, default is off
		if (isSSLSyslogObj != null && isSSLSyslogObj.toString().length() > 0) {

			// Same rule as the syslog flag, with CTGKM7005E for an unrecognised value.
			String isSSLSyslogValue = isSSLSyslogObj.toString();

			if (!isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_TRUE) && !isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_OFF)) {
				throw new KLMException("CTGKM7005E");
			} else if (isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_TRUE)){
				isSSLSyslog = SYSLOG_SSL_ENABLED;
			}
		}
		
		String isDebugEnabled="";
		
		  // The "debug" entry holds a log level; only "ALL" in any case checks the debug box, and
		  // any other level, or a missing entry, leaves it unchecked.
		  Object isDebugEnabledObj = configService.getConfigEntry(LOG_LEVEL);

		  if (isDebugEnabledObj != null && isDebugEnabledObj.toString().length() > 0 ) {
			  String isDebugEnabledValue = isDebugEnabledObj.toString();
			  System.out.println("isDebugEnabledValue="+isDebugEnabledValue);
			  if (LEVEL_LEVEL_DEBUG_ON.equalsIgnoreCase(isDebugEnabledValue))
			  {
				  isDebugEnabled=ENABLE_DEBUG_ON;  
			  }else
			  {
				  isDebugEnabled="";
			  }
			  
		  }

		KLMUITemplate keyServingTemplate = (KLMUITemplate) templateService
		.getTemplate(UI_CONFIG_KEYSERVING_PARAMS_PANEL);

  // get the current TCP port
		String tcpPort = "";
		// Each port, timeout and interval below follows the same pattern: the stored string is
		// used as is, and only a missing or empty entry falls back to the key-serving template
		// default.
		Object tcpPortObj = configService.getConfigEntry(TCP_PORT_ATTR);
		if (tcpPortObj != null && tcpPortObj.toString().length() > 0) {
			tcpPort = tcpPortObj.toString();
		} else {
			tcpPort = keyServingTemplate.getDefault(TCP_PORT_UI_ATTR);
		}

		// get the TCP port timeout
		String tcpTimeout = "";
		Object tcpTimeoutObj = configService.getConfigEntry(TCP_TIMEOUT_ATTR);
		if (tcpTimeoutObj != null && tcpTimeoutObj.toString().length() > 0) {
			tcpTimeout = tcpTimeoutObj.toString();
		} else {
			tcpTimeout = keyServingTemplate.getDefault(TCP_TIMEOUT_UI_ATTR);
		}

		// get the current SSL port
		String sslPort = "";
		Object sslPortObj = configService.getConfigEntry(SSL_PORT_ATTR);
		if (sslPortObj != null && sslPortObj.toString().length() > 0) {
			sslPort = sslPortObj.toString();
		} else {
			sslPort = keyServingTemplate.getDefault(SSL_PORT_UI_ATTR);
		}

		// get the SSL port timeout
		String sslTimeout = "";
		Object sslTimeoutObj = configService.getConfigEntry(SSL_TIMEOUT_ATTR);
		if (sslTimeoutObj != null && sslTimeoutObj.toString().length() > 0) {
			sslTimeout = sslTimeoutObj.toString();
		} else {
			sslTimeout = keyServingTemplate.getDefault(SSL_TIMEOUT_UI_ATTR);
		}

   // get the current KMIP SSL port
		String kmipSSLPort = "";
		Object kmipSSLPortObj = configService.getConfigEntry(KMIP_SSL_PORT_ATTR);
		if (kmipSSLPortObj != null && kmipSSLPortObj.toString().length() > 0) {
			kmipSSLPort = kmipSSLPortObj.toString();
		} else {
			kmipSSLPort = keyServingTemplate.getDefault(KMIP_SSL_PORT_UI_ATTR);
		}

    // get the current SKLM agent port
		String sklmAgentPort = "";
		Object sklmAgentPortObj = configService.getConfigEntry(AGENT_PORT_ATTR);
		if (sklmAgentPortObj != null && sklmAgentPortObj.toString().length() > 0) {
			sklmAgentPort = sklmAgentPortObj.toString();
		} else {
			sklmAgentPort = keyServingTemplate.getDefault(AGENT_PORT_UI_ATTR);
		}

    // get the current SKLM agent monitoring service interval
	    String agentMonitoringServiceInterval = "";
	    Object agentMonitoringServiceIntervalObj = configService.getConfigEntry(AGENT_MONITORING_SVC_INTERVAL);
	    if (agentMonitoringServiceIntervalObj != null && agentMonitoringServiceIntervalObj.toString().length() > 0) {
	    	agentMonitoringServiceInterval = agentMonitoringServiceIntervalObj.toString();
	    } else {
	    	agentMonitoringServiceInterval = keyServingTemplate.getDefault(AGENT_MONITORING_SVC_INTERVAL_ATTR);
	    }

    // get the current SKLM port monitoring service interval
	    String portMonitoringServiceInterval = "";
	    Object portMonitoringServiceIntervalObj = configService.getConfigEntry(PORT_MONITORING_SVC_INTERVAL);
	    if (portMonitoringServiceIntervalObj != null && portMonitoringServiceIntervalObj.toString().length() > 0) {
	    	portMonitoringServiceInterval = portMonitoringServiceIntervalObj.toString();
	    } else {
	    	portMonitoringServiceInterval = keyServingTemplate.getDefault(PORT_MONITORING_SVC_INTERVAL_ATTR);
	    }

    // get the current SKLM agent takeover service interval
	    String agentTakeoverServiceInterval = "";
	    Object agentTakeoverServiceIntervalObj = configService.getConfigEntry(AGENT_TAKEOVER_SVC_INTERVAL);
	    if (agentTakeoverServiceIntervalObj != null && agentTakeoverServiceIntervalObj.toString().length() > 0) {
	    	agentTakeoverServiceInterval = agentTakeoverServiceIntervalObj.toString();
	    } else {
	    	agentTakeoverServiceInterval = keyServingTemplate.getDefault(AGENT_TAKEOVER_SVC_INTERVAL_ATTR);
	    }

    // get the current SKLM data synchornization service interval
    String dataSynchronizationServiceInterval = "";
    Object dataSynchronizationServiceIntervalObj = configService.getConfigEntry(DATA_SYNCHORNIZING_SVC_INTERVAL);
    if (dataSynchronizationServiceIntervalObj != null && dataSynchronizationServiceIntervalObj.toString().length() > 0) {
    	dataSynchronizationServiceInterval = dataSynchronizationServiceIntervalObj.toString();
    } else {
    	dataSynchronizationServiceInterval = keyServingTemplate.getDefault(DATA_SYNCHORNIZING_SVC_INTERVAL_ATTR);
    }
    
    // get the setting for the certificate validate
    Object certValidateObj = configService.getConfigEntry(CERT_VALIDATE_ATTR);

    String certValidateEnabled="";

    if (certValidateObj != null && certValidateObj.toString().length() > 0) {

			String certValidate = certValidateObj.toString();

			if (certValidate.equalsIgnoreCase(CERT_VALIDATE)) {
		certValidateEnabled = CERT_VALIDATE_ENABLED;
	    }
    } else {
		if ("true".equalsIgnoreCase(keyServingTemplate.getDefault(ENABLE_CERT_VALIDATE_UI_ATTR))){
	    	certValidateEnabled = CERT_VALIDATE_ENABLED;
		}
    }

    // get the setting for the jagSKIDefaultsLabels
    Object jagSKIObj = configService.getConfigEntry(JAGSKI_DEF_LABELS_ATTR);

    // This checkbox is the inverse of useSKIDefaultLabels: it starts checked ("on") and is cleared
    // when the stored value, or the template default when nothing is stored, is "true".
    String jagSKIEnabled="on";

    if (jagSKIObj != null && jagSKIObj.toString().length() > 0) {

			String jagSKI = jagSKIObj.toString();

			if (jagSKI.equalsIgnoreCase(JAGSKI_DEF_LABELS)) {
		jagSKIEnabled = "";
	    }
    } else {
		if ("true".equalsIgnoreCase(keyServingTemplate.getDefault(ENABLE_JAGSKI_DEF_LABELS_UI_ATTR))){
	    	jagSKIEnabled = "";
		}
    }

   // get the setting for the client certificate push
    Object clientCertObj = configService.getConfigEntry(CLIENT_CERT_PUSH_ATTR);

    // Client certificate push has no template fallback; a missing entry leaves the box unchecked.
    String clientCertEnabled="";

    if (clientCertObj != null && clientCertObj.toString().length() > 0) {

			String clientCert = clientCertObj.toString();

			if (clientCert.equalsIgnoreCase(CLIENT_CERT_PUSH)) {
		clientCertEnabled = CLIENT_CERT_PUSH_ENABLED;
	    }
    }

	// Every UI key is always present in the reply, possibly with an empty string. Key order in the
	// JSON follows HashMap iteration, not the order of these puts.
	Map<String, String> hashMap = new HashMap<String, String>();

	hashMap.put(AUDIT_LEVEL_UI_ATTR, auditLevel);
	hashMap.put(TCP_PORT_UI_ATTR, tcpPort);
	hashMap.put(TCP_TIMEOUT_UI_ATTR, tcpTimeout);
	hashMap.put(SSL_PORT_UI_ATTR, sslPort);
	hashMap.put(SSL_TIMEOUT_UI_ATTR, sslTimeout);
	hashMap.put(KMIP_SSL_PORT_UI_ATTR, kmipSSLPort);
	hashMap.put(AGENT_PORT_UI_ATTR, sklmAgentPort);
    hashMap.put(AGENT_MONITORING_SVC_INTERVAL_ATTR, agentMonitoringServiceInterval);
    hashMap.put(PORT_MONITORING_SVC_INTERVAL_ATTR, portMonitoringServiceInterval);
    hashMap.put(AGENT_TAKEOVER_SVC_INTERVAL_ATTR, agentTakeoverServiceInterval);
    hashMap.put(DATA_SYNCHORNIZING_SVC_INTERVAL_ATTR, dataSynchronizationServiceInterval);
    hashMap.put(AUDIT_IS_SYSLOG_UI_ATTR, isSyslog);
    hashMap.put(AUDIT_SYSLOG_SERVER_HOST_UI_ATTR, syslogServerIP);
    hashMap.put(AUDIT_SYSLOG_SERVER_PORT_UI_ATTR, syslogServerPort);
    hashMap.put(AUDIT_SYSLOG_IS_SSL_UI_ATTR, isSSLSyslog);
    hashMap.put(ENABLE_CERT_VALIDATE_UI_ATTR, certValidateEnabled);
    hashMap.put(ENABLE_JAGSKI_DEF_LABELS_UI_ATTR, jagSKIEnabled);
    hashMap.put(ENABLE_CLIENT_CERT_UI_ATTR, clientCertEnabled);
    hashMap.put(ENABLE_DEBUG, isDebugEnabled);

	JSONObject result = new JSONObject();

	@SuppressWarnings("rawtypes")
	Iterator keyIterator = hashMap.keySet().iterator();
	while (keyIterator.hasNext()) {
	    String name = (String) keyIterator.next();
	    result.put(name, hashMap.get(name));
	}

	debug.trace("console", CLASS_NAME, "getConfigFile", result.toString());

	debug.exit("console", CLASS_NAME, "getConfigFile()");

	// Returned as a string because doGet concatenates it between the comment markers.
	return result.toString();
}

	/**
	 * Writes one form's values to the configuration store and reports whether a listening port
	 * changed. Preconditions: form_type and form_data must be present, and form_data must carry
	 * every key read by the chosen branch, because missing keys reach toString on null. Entries
	 * are written one at a time, so an exception partway leaves the earlier entries updated. An
	 * unknown form type writes nothing and returns false.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private boolean updateConfigFile(HttpServletRequest request) throws KLMException, IOException {

		debug.entry("console", CLASS_NAME, "updateConfigFile()");

		boolean updateRequiresServerRestart = false;

		/* Used to look up the local instance when the agent port changes */
		MultiMasterService multiMasterService = MultiMasterService.getInstance();

    // determine what type of update was requested

		// get form values
		JSONObject formData = JSONObject.parse(request
				.getParameter(FORM_DATA_PARAM));

		// Compared with equals on the left, so a null form_type fails here rather than falling
		// through to the return.
		String formType = request.getParameter(FORM_TYPE_PARAM);

		ConfigService configService = ConfigService.getInstance();

		if (formType.equals(FORM_TYPE_AUDIT)) {
			// Defaults are the low-level pattern; a level other than "1" or "2", such as "0" or an
			// unexpected string, stores low.
			String auditLevel = formData.get(AUDIT_LEVEL_UI_ATTR).toString();
			String auditEventTypes = AUDIT_TYPES_OTHER;
			String auditOutcome = AUDIT_OUTCOME_FAILURE;

			// get the syslog arguments
			String auditIsSyslog = "false";
			String auditIsSSLSyslog = "false";
			// Missing syslog fields become "false" or "" rather than failing, so a form that omits
			// the syslog section turns syslog off and clears host and port.
			if (formData.get(AUDIT_IS_SYSLOG_UI_ATTR) != null) {
				auditIsSyslog = formData.get(AUDIT_IS_SYSLOG_UI_ATTR).toString();
			}
			if (formData.get(AUDIT_SYSLOG_IS_SSL_UI_ATTR) != null) {
				auditIsSSLSyslog = formData.get(AUDIT_SYSLOG_IS_SSL_UI_ATTR).toString();
			}
			String auditServer = "";
			if (formData.get(AUDIT_SYSLOG_SERVER_HOST_UI_ATTR) != null) {
				auditServer = formData.get(AUDIT_SYSLOG_SERVER_HOST_UI_ATTR).toString().trim();
			}
			String auditPort = "";
			if (formData.get(AUDIT_SYSLOG_SERVER_PORT_UI_ATTR) != null) {
				auditPort = formData.get(AUDIT_SYSLOG_SERVER_PORT_UI_ATTR).toString().trim();
			}
			
		/*
		 * The audit types and the event outcome are set from the audit level:
		 * low audit level (0) - audit types runtime,authorization,authentication,authorization_terminate,resource_management,key_management
		 * and the outcome failure.
		 * medium audit level (1) - the same audit types and the outcome success and failure.
		 * high audit level (2) - sets the audit types to all and the audit outcome to success and failure.
		 */
			if (auditLevel.equals(AUDIT_LEVEL_MEDIUM)) {
				auditEventTypes = AUDIT_TYPES_OTHER;
				auditOutcome = AUDIT_OUTCOME_SUCCESS_FAILURE;
			} else if (auditLevel.equals(AUDIT_LEVEL_HIGH)) {
				auditEventTypes = AUDIT_TYPES_ALL;
				auditOutcome = AUDIT_OUTCOME_SUCCESS_FAILURE;
			}

			// get the syslog arguments
			Boolean syslogEnabled = false;
			// The checkbox test uses contains, so any value containing "on" enables the flag and
			// an unchecked box (usually "" or absent) disables it.
			if (auditIsSyslog.contains(SYSLOG_ENABLED)) {
				syslogEnabled = true;
			}

			Boolean syslogSSLEnabled = false;
			if (auditIsSSLSyslog.contains(SYSLOG_SSL_ENABLED)) {
				syslogSSLEnabled = true;
			}
			
			// Without an ENABLE_DEBUG field the level is reset to "SEVERE", so every audit save
			// also rewrites the debug level.
			String newLogLevel = LEVEL_LEVEL_DEBUG_OFF;
			
			if(formData.get(ENABLE_DEBUG)!=null && formData.get(ENABLE_DEBUG).toString().length() > 0){
				String debugString = formData.get(ENABLE_DEBUG).toString();
				if (debugString.contains(ENABLE_DEBUG_ON)) {
					   newLogLevel = LEVEL_LEVEL_DEBUG_ON;
				 } else {
				    	 newLogLevel = LEVEL_LEVEL_DEBUG_OFF;
				  }
			}
			
			// Host and port are stored as given; unlike the GET path, no pairing or range check is
			// done here, so an invalid pair is only rejected the next time it is read.
			configService.updateConfigEntry(AUDIT_EVENT_TYPES_ATTR, auditEventTypes);
			configService.updateConfigEntry(AUDIT_EVENT_OUTCOME_ATTR, auditOutcome);
			configService.updateConfigEntry(AUDIT_IS_SYSLOG_ATTR, syslogEnabled);
			configService.updateConfigEntry(AUDIT_SYSLOG_SERVER_HOST_ATTR, auditServer);
			configService.updateConfigEntry(AUDIT_SYSLOG_SERVER_PORT_ATTR, auditPort);
			configService.updateConfigEntry(AUDIT_SYSLOG_IS_SSL_ATTR, syslogSSLEnabled);
			configService.updateConfigEntry(LOG_LEVEL, newLogLevel);
		} else if (formType.equals(FORM_TYPE_KEYSERVING_PORTS)) {

			// Stored port values are read first so that only real changes are written and trigger
			// a restart; a missing stored port stays "", which differs from any non-empty form
			// value.
			String currentTCPPort = "";
			String currentSSLPort = "";
			String currentKMIPSSLPort = "";
			String currentAgentPort = "";

			// get the current TCP port
			Object currentTCPPortObj = configService
			.getConfigEntry(TCP_PORT_ATTR);
			if (currentTCPPortObj != null
					&& currentTCPPortObj.toString().length() > 0) {
				currentTCPPort = currentTCPPortObj.toString();

			}

			// get the current SSL port
			Object currentSSLPortObj = configService
			.getConfigEntry(SSL_PORT_ATTR);
			if (currentSSLPortObj != null
					&& currentSSLPortObj.toString().length() > 0) {
				currentSSLPort = currentSSLPortObj.toString();		
			}

			// get the current KMIP SSL port
			Object currentKMIPSSLPortObj = configService
			.getConfigEntry(KMIP_SSL_PORT_ATTR);
			if (currentKMIPSSLPortObj != null
					&& currentKMIPSSLPortObj.toString().length() > 0) {
				currentKMIPSSLPort = currentKMIPSSLPortObj.toString();
			}

			// get the current SKLM agent port
			Object currentAgentPortObj = configService
			.getConfigEntry(AGENT_PORT_ATTR);
			if (currentAgentPortObj != null
					&& currentAgentPortObj.toString().length() > 0) {
				currentAgentPort = currentAgentPortObj.toString();
			}

			// A plain string compare: stored "1000" against form "1000" writes nothing, form
			// "1001" writes and sets the restart flag, and form "01000" also counts as a change.
			if (!currentTCPPort.equals(formData.get(TCP_PORT_UI_ATTR)
					.toString())) {
				configService.updateConfigEntry(TCP_PORT_ATTR, formData
						.get(TCP_PORT_UI_ATTR));
				updateRequiresServerRestart = true;
			}

			// update the TCP port timeout
			configService.updateConfigEntry(TCP_TIMEOUT_ATTR, formData
					.get(TCP_TIMEOUT_UI_ATTR));

			if (!currentSSLPort.equals(formData.get(SSL_PORT_UI_ATTR)
					.toString())) {
				configService.updateConfigEntry(SSL_PORT_ATTR, formData
						.get(SSL_PORT_UI_ATTR));
				updateRequiresServerRestart = true;
			}

			// update the SSL port timeout
			configService.updateConfigEntry(SSL_TIMEOUT_ATTR, formData
					.get(SSL_TIMEOUT_UI_ATTR));

			if (!currentKMIPSSLPort.equals(formData.get(KMIP_SSL_PORT_UI_ATTR)
					.toString())) {
				configService.updateConfigEntry(KMIP_SSL_PORT_ATTR, formData
						.get(KMIP_SSL_PORT_UI_ATTR));
				updateRequiresServerRestart = true;
			}

			// Changing the agent port follows a fixed order: find this host's instance, decrypt
			// its credentials, ask its agent to stop, wait, and only then store the new port.
			if (!currentAgentPort.equals(formData.get(AGENT_PORT_UI_ATTR)
					.toString())) {

			    // The instance is matched by the local host name as reported by InetAddress, not
			    // by IP address; no matching row aborts the update before anything agent-related
			    // is written.
			    KMTMultiMasterInstance instance = multiMasterService.lookupForHostName(InetAddress.getLocalHost().getHostName());
			    if (instance == null) {
			        throw new KLMException("Present instance not found in the KMT_MM_INSTANCE table");
			    }

		        debug.trace("server", CLASS_NAME, "updateConfigFile()", "instance.getInstanceId() = " + instance.getInstanceId());

			    // stop the agent of this instance before the agent port is changed
			    decryptPasswordsForInstance(instance);

			    // The returned status code is not examined; the update continues whatever the
			    // agent answered.
			    executeServiceForInstance(instance, AGENT_STOP_REST_URL);

			    /* wait 15 seconds for the agent to stop */
			    try {
			        // A fixed 15-second pause holds the request thread; an interruption is only
			        // traced, and the port is still written afterwards.
			        Thread.sleep(15000);
			    } catch (InterruptedException e) {
			        debug.trace("console", CLASS_NAME, "updateConfigFile()", e.getMessage(), e);
			    }

				configService.updateConfigEntry(AGENT_PORT_ATTR, formData
						.get(AGENT_PORT_UI_ATTR));
				updateRequiresServerRestart = true;
			}

		} else if (formType.equals(FORM_TYPE_KEYSERVING_PARAMS)) {
	
			// All three checkbox fields must be in form_data; an absent key makes toString fail
			// with a NullPointerException that doPost does not catch.
			String certValidKey = formData.get(ENABLE_CERT_VALIDATE_UI_ATTR).toString();

			String skiDefKey = formData.get(ENABLE_JAGSKI_DEF_LABELS_UI_ATTR).toString();

			String clientCertKey = formData.get(ENABLE_CLIENT_CERT_UI_ATTR).toString();

			Boolean cerValidKeyEnabled = false;

			if (certValidKey.contains(CERT_VALIDATE_ENABLED)) {
				cerValidKeyEnabled = true;
			}

			// the UI check box is the inverse of useSKIDefaultLabels
			Boolean skiDefKeyEnabled= true;

			// Inverted mapping: a checked box ("on") stores useSKIDefaultLabels as false, and an
			// unchecked box stores true.
			if (skiDefKey.contains(JAGSKI_DEF_LABELS_ENABLED)) {
				skiDefKeyEnabled = false;
			}

			Boolean clientCertEnabled = false;

			if (clientCertKey.contains(CLIENT_CERT_PUSH_ENABLED)) {
				clientCertEnabled = true;
			}
			// store the cert.validate, useSKIDefaultLabels and enableClientCertPush settings
			configService.updateConfigEntry(CERT_VALIDATE_ATTR, cerValidKeyEnabled);
			configService.updateConfigEntry(JAGSKI_DEF_LABELS_ATTR, skiDefKeyEnabled);
			configService.updateConfigEntry(CLIENT_CERT_PUSH_ATTR, clientCertEnabled);
		}

		debug.exit("console", CLASS_NAME, "updateConfigFile()");

		return updateRequiresServerRestart;

	}

	/**
	 * Builds the stored settings for one form type, or for all three groups with "allParms"; any
	 * other type yields an empty object. Each group reads inside its own try block, so a failure
	 * keeps the values assigned before it and never propagates. Free-text values in the audit and
	 * port groups pass through ServletUtil.escapeHtmlCharacters before being returned.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getCurrentConfigSettings(String formType) {

		debug.entry("console", CLASS_NAME, "getCurrentConfigSettings");

		JSONObject current = new JSONObject();

      // add items according to the form requested

      // get the current settings for the audit

		if (formType.equals(FORM_TYPE_AUDIT) || formType.equals(FORM_TYPE_ALL_PARMS)) {

			String auditLevel = NOT_CONFIGURED;
			String auditServer = NOT_CONFIGURED;
			String auditPort = NOT_CONFIGURED;
			String auditIsSyslog = NOT_CONFIGURED;
			String auditIsSSLSyslog = NOT_CONFIGURED;
			String isDebugEnabled = LEVEL_LEVEL_DEBUG_OFF;
			
			try {

				ConfigService configService = ConfigService.getInstance();

				// get the audit event types
				Object auditTypeObj = configService
				.getConfigEntry(AUDIT_EVENT_TYPES_ATTR);

				// get the audit event outcome
				Object auditOutcomeObj = configService
				.getConfigEntry(AUDIT_EVENT_OUTCOME_ATTR);

				// Unlike getConfigFile, a missing or empty types or outcome entry shows
				// "notConfigured" rather than a template default; the medium and high matching is
				// the same.
				auditLevel = AUDIT_LEVEL_LOW;

				if (auditTypeObj != null && auditTypeObj.toString().length() > 0 &&
						auditOutcomeObj != null && auditOutcomeObj.toString().length() > 0) {
					
					Collection<String> auditTypes = Arrays.asList(auditTypeObj.toString().split(","));
					Collection<String> auditOutcomes = Arrays.asList(auditOutcomeObj.toString().split(","));
					
					Collection<String> auditTypesCol = Arrays.asList(AUDIT_TYPES_OTHER.split(","));
					Collection<String> auditOutcomesCol = Arrays.asList(AUDIT_OUTCOME_SUCCESS_FAILURE.split(","));
					
					if (auditTypes.containsAll(auditTypesCol) && auditOutcomes.containsAll(auditOutcomesCol)) {
						auditLevel = AUDIT_LEVEL_MEDIUM;
					} else if (auditTypes.contains(AUDIT_TYPES_ALL) && auditOutcomes.containsAll(auditOutcomesCol)) {
						auditLevel = AUDIT_LEVEL_HIGH;
					}
				} else {
					auditLevel = NOT_CONFIGURED;
				}
				
				// get the audit server hostname or IP address
				Object auditServerObj = configService.getConfigEntry(AUDIT_SYSLOG_SERVER_HOST_ATTR);
				
				// get the audit server port
				Object auditPortObj = configService.getConfigEntry(AUDIT_SYSLOG_SERVER_PORT_ATTR);

				// The same pairing and validation as in getConfigFile, but a failure here only
				// stops this block. Example: a host with no port throws at once, so the audit
				// level keeps its computed value while host, port and both syslog flags stay
				// "notConfigured".
				if (auditPortObj != null && auditPortObj.toString().length() > 0) {
					if (auditServerObj == null || auditServerObj.toString().length() == 0) {
						throw new KLMException("CTGKM7000E");
					}
				} else if (auditServerObj != null && auditServerObj.toString().length() > 0) {
					throw new KLMException("CTGKM7000E");
				}

				if (auditServerObj != null && auditServerObj.toString().length() > 0) {
					auditServer = auditServerObj.toString().trim();

					if (auditServer.length() > 255) {
						throw new KLMException("CTGKM7002E");
					}
				}

				if (auditPortObj != null && auditPortObj.toString().length() > 0) {

					auditPort = auditPortObj.toString().trim();

					try {
						int port = Integer.parseInt(auditPort);

						if (port <= 0 || port > 65535) {
							throw new KLMException("CTGKM7001E");
						} 
					} catch (Exception e) {
						throw new KLMException("CTGKM7001E");
					}
				}

				Object auditIsSyslogObj = configService.getConfigEntry(AUDIT_IS_SYSLOG_ATTR);

				// A stored "false" becomes "" here, while a missing entry keeps "notConfigured",
				// so the page can tell "off" from "never set".
				if (auditIsSyslogObj != null && auditIsSyslogObj.toString().length() > 0) {

					String isSyslogValue = auditIsSyslogObj.toString();

					if (!isSyslogValue.equalsIgnoreCase(SYSLOG_TRUE) &&
							!isSyslogValue.equalsIgnoreCase(SYSLOG_OFF)) {

						throw new KLMException("CTGKM7003E");

					} else if (isSyslogValue.equalsIgnoreCase(SYSLOG_TRUE)){
						auditIsSyslog = SYSLOG_ENABLED;
					} else {
							auditIsSyslog = "";
						}
					}

				Object auditIsSSLSyslogObj = configService.getConfigEntry(AUDIT_SYSLOG_IS_SSL_ATTR);

				if (auditIsSSLSyslogObj != null && auditIsSSLSyslogObj.toString().length() > 0) {

					String isSSLSyslogValue = auditIsSSLSyslogObj.toString();

					if (!isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_TRUE) &&
							!isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_OFF)) {

						throw new KLMException("CTGKM7005E");
					} else if (isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_TRUE)){
						auditIsSSLSyslog = SYSLOG_SSL_ENABLED;
					} else {
							auditIsSSLSyslog = "";
						}
					}
				
				Object debugIsEnabledObj = configService
				  .getConfigEntry(LOG_LEVEL);

				  if (debugIsEnabledObj != null && debugIsEnabledObj.toString().length() > 0) {
					  String isDebugEnabledValue = debugIsEnabledObj.toString();
					  if( LEVEL_LEVEL_DEBUG_ON.equalsIgnoreCase(isDebugEnabledValue))
					  {
						  isDebugEnabled = UI_INPUT_DEBUG_NONE;
					  }else
					  {
						  isDebugEnabled = UI_INPUT_DEBUG_ALL;
					  }
				  }

			} catch (Exception e) {
				// leave the values found so far in place
			}

			// The level is already one of the fixed strings, but it is escaped like the free-text
			// host and port values.
			current.put(AUDIT_LEVEL_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditLevel));
			current.put(AUDIT_SYSLOG_SERVER_HOST_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditServer));
			current.put(AUDIT_SYSLOG_SERVER_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditPort));
			current.put(AUDIT_IS_SYSLOG_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditIsSyslog));
			current.put(AUDIT_SYSLOG_IS_SSL_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditIsSSLSyslog));
			current.put(LOG_LEVEL, ServletUtil.escapeHtmlCharacters(isDebugEnabled));
		}

		// Port values are shown exactly as stored, with no template fallback; a missing entry
		// shows "notConfigured".
		if (formType.equals(FORM_TYPE_KEYSERVING_PORTS) || formType.equals(FORM_TYPE_ALL_PARMS)) {

			String tcpPort = NOT_CONFIGURED;
			String tcpTimeout = NOT_CONFIGURED;
			String sslPort = NOT_CONFIGURED;
			String sslTimeout = NOT_CONFIGURED;
			String kmipSSLPort = NOT_CONFIGURED;
			String agentPort = NOT_CONFIGURED;

			try {


				ConfigService configService = ConfigService.getInstance();

				// get the TCP port
				Object tcpPortObj = configService.getConfigEntry(TCP_PORT_ATTR);
				
				if (tcpPortObj != null && tcpPortObj.toString().length() > 0) {
					tcpPort = tcpPortObj.toString();
				}
				
				// get the TCP timeout
				Object tcpTimeoutObj = configService.getConfigEntry(TCP_TIMEOUT_ATTR);
				
				if (tcpTimeoutObj != null && tcpTimeoutObj.toString().length() > 0) {
					tcpTimeout = tcpTimeoutObj.toString();
				}
				
				// get the SSL port
				Object sslPortObj = configService.getConfigEntry(SSL_PORT_ATTR);
				
				if (sslPortObj != null && sslPortObj.toString().length() > 0) {
					sslPort = sslPortObj.toString();
				}
				
				// get the SSL timeout
				Object sslTimeoutObj = configService.getConfigEntry(SSL_TIMEOUT_ATTR);
				
				if (sslTimeoutObj != null && sslTimeoutObj.toString().length() > 0) {
					sslTimeout = sslTimeoutObj.toString();
				}
				
				// get the KMIP SSL port
				Object kmipSSLPortObj = configService
				.getConfigEntry(KMIP_SSL_PORT_ATTR);
				
				if (kmipSSLPortObj != null && kmipSSLPortObj.toString().length() > 0) {
					kmipSSLPort = kmipSSLPortObj.toString();
				}
				
				// get the SKLM agent port
				Object agentPortObj = configService.getConfigEntry(AGENT_PORT_ATTR);
				
				if (agentPortObj != null && agentPortObj.toString().length() > 0) {
					agentPort = agentPortObj.toString();
				}
			} catch (Exception e) {
				// leave the default value of Not Configured in place
			}

			current.put(TCP_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(tcpPort));
			current.put(TCP_TIMEOUT_UI_ATTR, ServletUtil.escapeHtmlCharacters(tcpTimeout));
			current.put(SSL_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(sslPort));
			current.put(SSL_TIMEOUT_UI_ATTR, ServletUtil.escapeHtmlCharacters(sslTimeout));
			current.put(KMIP_SSL_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(kmipSSLPort));
			current.put(AGENT_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(agentPort));
		}

		if (formType.equals(FORM_TYPE_KEYSERVING_PARAMS) || formType.equals(FORM_TYPE_ALL_PARMS)) {

			// Defaults mirror the stored meaning: validation off, useSKIDefaultLabels on, client
			// push off.
			String certValidateEnabled="false";
			String jagSKIEnabled="true";
			String clientCertEnabled="false";

			try {

				ConfigService configService = ConfigService.getInstance();

				Object certValidateObj = configService.getConfigEntry(CERT_VALIDATE_ATTR);
				
				if (certValidateObj != null && certValidateObj.toString().length() > 0) {
					
					String certValidate = certValidateObj.toString();

					if (certValidate.equalsIgnoreCase(CERT_VALIDATE)) {
						certValidateEnabled = CERT_VALIDATE;
					}
				}

				Object jagSKIObj = configService.getConfigEntry(JAGSKI_DEF_LABELS_ATTR);
				
				if (jagSKIObj != null && jagSKIObj.toString().length() > 0) {

					String jagSKI = jagSKIObj.toString();

					if (jagSKI.equalsIgnoreCase(JAGSKI_DEF_LABELS)) {
						// Inverted for the page: a stored useSKIDefaultLabels of "true" is
						// reported as "false", matching the checkbox semantics in getConfigFile.
						jagSKIEnabled = JAGSKI_DEF_LABELS_OFF;
					}
				}

				Object clientCertObj = configService.getConfigEntry(CLIENT_CERT_PUSH_ATTR);

				if (clientCertObj != null && clientCertObj.toString().length() > 0) {

					String clientCert = clientCertObj.toString();

					if (clientCert.equalsIgnoreCase(CLIENT_CERT_PUSH)) {
						clientCertEnabled = CLIENT_CERT_PUSH;
					}
				}

			} catch (Exception e) {
				// leave the default value of false or true in place
			}

			// These three values can only be the literal "true" or "false" assigned above, so they
			// are put without escaping.
			current.put(ENABLE_CERT_VALIDATE_UI_ATTR, certValidateEnabled);
			current.put(ENABLE_JAGSKI_DEF_LABELS_UI_ATTR, jagSKIEnabled);
			current.put(ENABLE_CLIENT_CERT_UI_ATTR, clientCertEnabled);

		}

		debug.trace("console", CLASS_NAME, "getCurrentConfigSettings", current
				.toString());

		debug.exit("console", CLASS_NAME, "getCurrentConfigSettings()");

		return current;
	}
	
	
	/**
	 * Marks the initial user configuration as done by storing "true" under user.gui.init.config.
	 * It never throws: any failure is reported as USER_INIT_CONFIG_STATUS "Fail" in the returned
	 * object instead of "Success".
	 */
	@SuppressWarnings("unchecked")
	private JSONObject userInitConfig() {

		debug.entry("console", CLASS_NAME, "userInitConfig");

		JSONObject ret = new JSONObject();

		String userInitConfigStatus="Fail";

		try {

			ConfigService configService = ConfigService.getInstance();

			configService.updateConfigEntry(USER_INIT_CONFIG_ATTR, "true");
			// Set only after the write returns, so an exception in getInstance or
			// updateConfigEntry leaves "Fail".
			userInitConfigStatus = "Success";

		} catch (Exception e) {
			// leave the default Fail status in place
		}


		ret.put(USER_INIT_CONFIG_STATUS_ATTR, userInitConfigStatus);
		return ret; 
	}

	/**
	 * Reports whether the server restarts automatically after a restore; the answer is true unless
	 * the stored entry is exactly "false", ignoring case. A missing entry, another value or a
	 * non-String entry (ClassCastException, caught) all give true.
	 */
	private String getAutoRestartConfig() 
	{
		debug.entry("console", CLASS_NAME, "getAutoRestartConfig");
		boolean isAutoRestartConfig=true;
		try {

			ConfigService configService = ConfigService.getInstance();      
			String autoRestartConfig   = (String) configService.getConfigEntry(AUTO_RESTART_CONFIG);

			if (  ( autoRestartConfig  != null )  &&
					(autoRestartConfig.length() > 0 )  && (autoRestartConfig.isEmpty() != true) &&
					(autoRestartConfig.equalsIgnoreCase("false") )) {
				isAutoRestartConfig=false;

			}
		} catch (Exception e) {
			// leave the default value of true in place
		}


		JSONObject  data = new JSONObject();

		data.put("autoRestartConfig", isAutoRestartConfig);
		// The flag is serialised to a string and wrapped in a JSONResult with a success code and
		// empty message fields, so the page reads it from the result's data field.
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,data.toString(),"","");
		
	    debug.trace("console", CLASS_NAME, "getAutoRestartConfig()", result.toString());

		return result.toString();
	
	}
	
	/**
	 * Failure reply for doPost: result code "failure", the message id, type and text, plus the
	 * currently stored settings for the posted form type under "currentSettings".
	 */
	private String getResult(String formType, String messageId,
			String messageType, String message) {
		// store the new values in the JSON object

		JSONObject result = new JSONObject();

		result.put(RESULT_CODE, RESULT_CODE_FAILURE);
		result.put(MESSAGE_ID, messageId);
		result.put(MESSAGE_TYPE, messageType);
		result.put(MESSAGE, message);

		// Read after the failed update, so the snapshot includes any entries that were written
		// before the exception.
		JSONObject settings = getCurrentConfigSettings(formType);

		result.put("currentSettings", settings);

		return result.toString();

	}

	/**
	 * Success reply for doPost: result code "success", the restart flag from updateConfigFile and
	 * the freshly stored settings under "currentSettings".
	 */
	private String getResult(String formType, boolean serverRestart) {
		// store the new values in the JSON object

		JSONObject result = new JSONObject();

		result.put(RESULT_CODE, RESULT_CODE_SUCCESS);
		result.put(SERVER_RESTART, serverRestart);

		JSONObject settings = getCurrentConfigSettings(formType);

		result.put("currentSettings", settings);

		return result.toString();
	}

	/**
	 * Writes a failure reply without currentSettings and closes the stream, so the caller must not
	 * write to the response afterwards. The no-cache headers are set again here; the character
	 * encoding is the one already set by the calling doGet or doPost.
	 */
	private void writeException(String messageId, String messageType,
			String message, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		ServletOutputStream out = response.getOutputStream();

		JSONObject result = new JSONObject();

		result.put(RESULT_CODE, RESULT_CODE_FAILURE);
		result.put(MESSAGE_ID, messageId);
		result.put(MESSAGE_TYPE, messageType);
		result.put(MESSAGE, message);

		// Wrapped in the same comment markers as successful replies, so the page strips them the
		// same way in both cases.
		out.print("/*" + result.toString() + "*/");

		out.flush();
		out.close();
	}

	/**
	 * Decrypt the instance's passwords
	 *
	 * @param myInstance
	 * @throws KLMException
	 * @throws EncryptionException
	 */
	private static void decryptPasswordsForInstance(KMTMultiMasterInstance myInstance)
	throws KLMException, EncryptionException {

		// Replaces the database, server, application-server and agent keystore passwords on the
		// given instance with their decrypted forms, each using the instance's type. The object is
		// changed in place; if one decryption fails, the fields handled before it are already
		// replaced.
		String methodName = "decryptPasswordsForInstance(myInstance)";

		debug.entry("server", CLASS_NAME, methodName);

		String password = ConfigFileServlet.decryptInstancePassword(myInstance.getDbPassword(), myInstance.getInstanceType());

		myInstance.setDbPassword(password);

		password = ConfigFileServlet.decryptInstancePassword(myInstance.getSklmPassword(), myInstance.getInstanceType());

		myInstance.setSklmPassword(password);

		password = ConfigFileServlet.decryptInstancePassword(myInstance.getWasPassword(), myInstance.getInstanceType());

		myInstance.setWasPassword(password);

		password = ConfigFileServlet.decryptInstancePassword(myInstance.getAgentKeyStorePassword(), myInstance.getInstanceType());

		myInstance.setAgentKeyStorePassword(password);

		debug.exit("server", CLASS_NAME, methodName);
		return;
	}

	/**
	 * Decrypts an instance password according to the instance type
	 *
	 * @param password
	 * @param instanceType
	 * @return the decrypted password
	 * @throws KLMException
	 */
	private static String decryptInstancePassword(String password, int instanceType)
	throws KLMException {

		// Chooses the decryption by instance type. A multi-master instance stores a hex string,
		// which is turned into bytes, decrypted by EncryptionManager and read as UTF-8. Any other
		// type hands the stored string to the KEYSTORE password handler's operation2 and returns
		// its result. Any failure becomes KLMException "Unable to decrypt password", and the
		// finally blocks log the exit on both return and throw.
		String methodName = "decryptInstancePassword(password, instanceType)";

		byte[] pswd;

		debug.entry("server", CLASS_NAME, methodName);
		debug.trace("server", CLASS_NAME, methodName, "instanceType = " + instanceType);

		// Compared against the enum ordinal, so the stored int type must follow the declaration
		// order of INSTANCE_TYPE.
		if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			try {
				pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
				return new String(pswd,"UTF-8");
			} catch (Exception e) {
				throw new KLMException("Unable to decrypt password", e);
			} finally {
				debug.exit("server", CLASS_NAME, methodName);
			}
		} else {
			/* we have a Klm instance and must have the password in a different format */
			try {
				PasswordHandler passHandler =
					PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
				return passHandler.operation2(password);
			} catch (Exception e) {
				throw new KLMException("Unable to decrypt password", e);
			} finally {
				debug.exit("server", CLASS_NAME, methodName);
			}
		}
	}

	/**
	 * Execute a service request to the remote SKLM server
	 *
	 * @param restServiceURL
	 * @param input
	 * @return
	 * @throws KLMException
	 */
	@SuppressWarnings("finally")
	private int executeServiceForInstance(KMTMultiMasterInstance instance, String restServiceURL, JSONArtifact input,
			String restMethod) throws KLMException {

		// Calls a REST service on the given instance, logging in with its username and password
		// fields, and returns the reply's "code" field parsed as an int. Because the finally block
		// returns, a KLMException from the try never reaches the caller. After a failed call code
		// is still "", so the parse throws NumberFormatException and that is what the caller sees.
		String methodName = "executeServiceForInstance(instance, restServiceURL, input, restMethod)";

		debug.entry("server", CLASS_NAME, methodName);

		JSONObject jsonObj = null;
		String code="";

		try {

			try{

				// The instance's host and HTTP port form the target, and the password field must
				// already hold decrypted text, which updateConfigFile arranges by calling
				// decryptPasswordsForInstance first.
				jsonObj  = (JSONObject) ServletUtil.executeRESTServiceWithLogin(instance.getIpHostname(),
						instance.getHttpPort(), restServiceURL, restMethod, input, instance.getSklmUserName(), instance.getSklmPassword());
				
				// The reply's code must be a JSON string; a number there raises
				// ClassCastException, which is wrapped like any other failure.
				code=(String) jsonObj.get("code");
				
			}catch(Exception e) {

				throw new KLMException(e);			 	
			} 
        } finally {
		// the returned value replaces any exception thrown above
		debug.exit("server", CLASS_NAME, methodName);
		
		return(Integer.parseInt(code));
        }
}

	/**
	 * Execute a service request to the remote SKLM server
	 *
	 * @param restServiceURL
	 * @return
	 * @throws KLMException
	 */
	private int executeServiceForInstance(KMTMultiMasterInstance instance, String restServiceURL)
	throws KLMException {

		// Convenience form used for the agent stop: sends a POST with no body to the given path
		// and returns the parsed code from the four-argument overload. Entry and exit are both
		// traced before the call, so its own trace does not bracket the request.
		String methodName = "executeServiceForInstance(instance, restServiceURL)";

		debug.entry("server", CLASS_NAME, methodName);
		debug.exit("server", CLASS_NAME, methodName);

		return(executeServiceForInstance(instance, restServiceURL, null, "POST"));
	  }    

	
    
}
