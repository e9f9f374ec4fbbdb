/*
 * Serves the configuration panels of a web console. GET requests pick one of four actions: a
 * form-ready JSON of audit, syslog, debug, listener, interval and key-serving settings; a report
 * of the current settings; a write of the user-init flag; or the auto-restart flag. POST requests
 * write one form group back and answer with that group re-read. All reads and writes go through
 * ConfigServiceMBeanHelper. Panel templates from TemplateServiceMBeanHelper supply defaults for
 * missing values. A change to the agent port first stops the agent on the local instance through a
 * REST call, then waits before the port is written.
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
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.MultiMasterServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.TemplateServiceMBeanHelper;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every field is a static final constant, so one servlet instance keeps no per-request state. Each
 * method builds its own helper objects for each call.
 */
public class ConfigFileServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 6498704216715620777L;

	private final static String CLASS_NAME = ConfigFileServlet.class.getName();

	private final static KMSDebug debug = KMSDebug.getDebug();

	// Defines the single servlet action request that can be submitted from the UI.
	private static final String ACTION_GET_CONFIG_FILE = "getConfigFile";
	/**
	 * doGet matches each action value against the actionRequest parameter, ignoring case.
	 */
	private static final String ACTION_GET_CURRENT_CONFIG = "getCurrentConfig";
	private static final String ACTION_USER_INIT_CONFIG = "userInitConfig";
	private static final String ACTION_AUTO_RESTART_CONFIG = "getAutoRestartConfig";

	// Defines the audit properties.
	private static final String AUDIT_TYPES_ALL = "all";
	/**
	 * These are the six event types of the medium level. A stored list counts as medium only when
	 * it holds exactly these six, in any order, together with both outcomes.
	 */
	private static final String AUDIT_TYPES_OTHER = "runtime,authorization,authentication,authorization_terminate,resource_management,key_management";
	private static final String AUDIT_OUTCOME_SUCCESS_FAILURE = "success,failure";
	private static final String AUDIT_OUTCOME_FAILURE = "failure";
	/**
	 * Audit levels go to and from the UI as the strings "0" to "3": low, medium, high and custom.
	 * The custom level is reported when the stored types and outcome fit none of the other three,
	 * and a custom submit leaves them as stored.
	 */
	private static final String AUDIT_LEVEL_LOW = "0";
	private static final String AUDIT_LEVEL_MEDIUM = "1";
	private static final String AUDIT_LEVEL_HIGH = "2";
	private static final String AUDIT_LEVEL_CUSTOM = "3";

	/**
	 * form_data carries a JSON object parsed in updateConfigFile. form_type selects both the
	 * property group that is written and the group that is echoed back as currentSettings.
	 */
	private static final String FORM_DATA_PARAM = "form_data";
	private static final String FORM_TYPE_PARAM = "form_type";
	private static final String FORM_TYPE_AUDIT = "audit";
	private static final String FORM_TYPE_KEYSERVING_PORTS = "keyServingPorts";
	private static final String FORM_TYPE_KEYSERVING_PARAMS = "keyServingParams";
	/**
	 * allParms is passed only by the getCurrentConfig action, and it makes
	 * getCurrentConfigSettings fill all three groups.
	 */
	private static final String FORM_TYPE_ALL_PARMS = "allParms";

	private static final String MESSAGE_TYPE_ERROR = "error";

	private static final String RESULT_CODE = "resultCode";
	private static final String RESULT_CODE_FAILURE = "failure";
	private static final String RESULT_CODE_SUCCESS = "success";
	private static final String SERVER_RESTART = "serverRestart";
	private static final String MESSAGE_ID = "messageId";
	private static final String MESSAGE_TYPE = "messageType";
	private static final String MESSAGE = "message";

	/**
	 * Each on/true/false triple links the checkbox value the UI sends and receives ("on") to the
	 * stored property values ("true" and "false"). Incoming form values are tested with contains,
	 * not equals.
	 */
	private static final String CERT_VALIDATE_ENABLED = "on";
	private static final String CERT_VALIDATE = "true";
	private static final String CERT_VALIDATE_OFF = "false";

	/**
	 * This checkbox works the other way round. It shows "on" when useSKIDefaultLabels is not
	 * stored as true, and a checked submit stores FALSE. Example: stored "true" gives an unchecked
	 * box in getConfigFile, and submitting "on" then writes FALSE.
	 */
	private static final String JAGSKI_DEF_LABELS_ENABLED = "on";
	private static final String JAGSKI_DEF_LABELS = "true";
	private static final String JAGSKI_DEF_LABELS_OFF = "false";
	private static final String CLIENT_CERT_PUSH_ENABLED = "on";
	private static final String CLIENT_CERT_PUSH = "true";
	private static final String CLIENT_CERT_PUSH_OFF = "false";
	/**
	 * getCurrentConfigSettings reports this placeholder for an audit or port value that is missing
	 * or could not be read.
	 */
	private static final String NOT_CONFIGURED = "notConfigured";

	private static final String SYSLOG_ENABLED = "on";
	private static final String SYSLOG_TRUE = "true";
	private static final String SYSLOG_OFF = "false";

	private static final String SYSLOG_SSL_ENABLED = "on";
	private static final String SYSLOG_SSL_TRUE = "true";
	private static final String SYSLOG_SSL_OFF = "false";

	/**
	 * Template names passed to getTemplate. Their getDefault values fill in properties that are
	 * missing or empty in getConfigFile.
	 */
	private static final String UI_CONFIG_KEYSERVING_PARAMS_PANEL = "UI_CONFIG_KEYSERVING_PARAMS_PANEL";
	private static final String UI_CONFIG_AUDIT_DEBUG_PANEL = "UI_CONFIG_AUDIT_DEBUG_PANEL";

	// These are the property names in the server configuration.
	private static final String AUDIT_EVENT_TYPES_ATTR = "Audit.event.types";	
	private static final String AUDIT_EVENT_OUTCOME_ATTR = "Audit.event.outcome";	
	private static final String TCP_PORT_ATTR = "TransportListener.tcp.port";
	private static final String TCP_TIMEOUT_ATTR = "TransportListener.tcp.timeout";
	private static final String SSL_PORT_ATTR = "TransportListener.ssl.port";
	private static final String SSL_TIMEOUT_ATTR = "TransportListener.ssl.timeout";
	private static final String KMIP_SSL_PORT_ATTR = "KMIPListener.ssl.port";
	private static final String AGENT_PORT_ATTR = "AgentListener.ssl.port";
	private static final String AGENT_MONITORING_SVC_INTERVAL = "agent.monitoring.svc.interval";
	private static final String PORT_MONITORING_SVC_INTERVAL = "port.monitoring.svc.interval";
	private static final String AGENT_TAKEOVER_SVC_INTERVAL = "agent.takeover.svc.interval";
	private static final String DATA_SYNCHORNIZING_SVC_INTERVAL = "data.synchronizing.svc.interval";

	/**
	 * A POST to this path goes to the local instance before a changed agent port is written.
	 */
	private static final String AGENT_STOP_REST_URL = "SKLM/rest/v1/ckms/multimaster/stopagent";
	private static final String AUDIT_IS_SYSLOG_ATTR = "Audit.isSyslog";
	private static final String AUDIT_SYSLOG_SERVER_HOST_ATTR = "Audit.syslog.server.host";
	private static final String AUDIT_SYSLOG_SERVER_PORT_ATTR = "Audit.syslog.server.port";
	private static final String AUDIT_SYSLOG_IS_SSL_ATTR = "Audit.syslog.isSSL";

	/**
	 * The same key string is used for reading and writing this property.
	 */
	private static final String CERT_VALIDATE_ATTR = "cert.valiDATE";
	private static final String JAGSKI_DEF_LABELS_ATTR = "useSKIDefaultLabels";
	private static final String CLIENT_CERT_PUSH_ATTR = "enableClientCertPush";

	/**
	 * The userInitConfig action writes "true" under this key.
	 */
	private static final String USER_INIT_CONFIG_ATTR = "user.gui.init.config";

	/**
	 * getAutoRestartConfig reads this key. Only the value "false", in any case, turns the reported
	 * flag off.
	 */
	private static final String AUTO_RESTART_CONFIG = "autoRestartAfterRestore";

	// These are the property names used in the different tabs.
	private static final String AUDIT_LEVEL_UI_ATTR = "AUDIT_LEVEL";	
	/**
	 * UI names serve as the keys of getConfigFile's JSON, of form_data and of currentSettings.
	 * They are also the names passed to a template's getDefault.
	 */
	private static final String TCP_PORT_UI_ATTR = "TCP_PORT";
	private static final String TCP_TIMEOUT_UI_ATTR = "TCP_TIMEOUT";
	private static final String SSL_PORT_UI_ATTR = "SSL_PORT";
	private static final String SSL_TIMEOUT_UI_ATTR = "SSL_TIMEOUT";
	private static final String KMIP_SSL_PORT_UI_ATTR = "KMIP_SSL_PORT";
	private static final String AGENT_PORT_UI_ATTR = "AGENT_PORT";
	private static final String AGENT_MONITORING_SVC_INTERVAL_ATTR = "AGENT_MON_SVC_INTERNAL";
	private static final String PORT_MONITORING_SVC_INTERVAL_ATTR = "PORT_MON_SVC_INTERNAL";
	private static final String AGENT_TAKEOVER_SVC_INTERVAL_ATTR = "AGENT_TAKEOVER_SVC_INTERNAL";
	private static final String DATA_SYNCHORNIZING_SVC_INTERVAL_ATTR = "DATA_SYNCHORNIZING_SVC_INTERNAL";

	private static final String AUDIT_IS_SYSLOG_UI_ATTR = "ENABLE_SYSLOG";	
	private static final String AUDIT_SYSLOG_SERVER_HOST_UI_ATTR = "SYSLOG_IP";
	private static final String AUDIT_SYSLOG_SERVER_PORT_UI_ATTR = "SYSLOG_PORT";
	private static final String AUDIT_SYSLOG_IS_SSL_UI_ATTR = "ENABLE_SYSLOG_SSL";
	private static final String ENABLE_CERT_VALIDATE_UI_ATTR = "ENABLE_CERT_VALIDATE";
	private static final String ENABLE_JAGSKI_DEF_LABELS_UI_ATTR = "ENABLE_JAGSKI_DEF_LABELS";
	private static final String ENABLE_CLIENT_CERT_UI_ATTR = "ENABLE_CLIENT_CERT";

	private static final String USER_INIT_CONFIG_STATUS_ATTR = "USER_INIT_CONFIG_STATUS";

	/**
	 * The ENABLE_DEBUG form value drives the "debug" property. A value containing "on" stores ALL,
	 * and any other non-empty value stores SEVERE.
	 */
	private static final String ENABLE_DEBUG = "ENABLE_DEBUG";
	private static final String ENABLE_DEBUG_ON = "on";
	private static final String ENABLE_DEBUG_OFF = "off";

	private static final String UI_INPUT_DEBUG_NONE = "none";
	private static final String UI_INPUT_DEBUG_PARAMATER = "debug";
	private static final String UI_INPUT_DEBUG_ALL = "all";

	/**
	 * These are the values written to and read from the "debug" property. getConfigFile shows the
	 * debug box checked only for ALL, in any case.
	 */
	private static final String LEVEL_LEVEL_DEBUG_OFF = "SEVERE";
	private static final String LOG_LEVEL = "debug";
	private static final String LEVEL_LEVEL_DEBUG_ON = "ALL";

	public ConfigFileServlet() {
		super();
	}

	/**
	 * Both encodings are set to UTF-8, and no-store with an Expires of 0 keeps browsers from
	 * caching configuration values. A missing or unknown action writes nothing and only flushes
	 * and closes the stream, so the body is empty.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/plain");
		ServletOutputStream out = response.getOutputStream();
		String actionRequest = request.getParameter("actionRequest");

		if (ACTION_GET_CONFIG_FILE.equalsIgnoreCase(actionRequest)) {
			try {
				out.print("/*" + getConfigFile() + "*/");
			} catch (Exception ex) {
				// The message id is both reported to the client and used as the key in the message
				// bundle loaded for the request locale. The exception text is appended after a
				// <br/>, so the client shows the message as HTML.
				String messageId = "CTGKM0100E";
				String messageType = MESSAGE_TYPE_ERROR;
				// localize the exception.
				PropertyResource pr = new PropertyResource(request.getLocale(), "com.ibm.tklm.messages.");
				String message = pr.getString("CTGKM0100E");
				// writeException writes to and closes the same output stream. The return skips the
				// flush and close at the end of doGet.
				writeException(messageId, messageType, message + "<br/>" + ex.getMessage(), request, response);
				return;
			}
		} else if (ACTION_GET_CURRENT_CONFIG.equalsIgnoreCase(actionRequest)) {
			try {
				out.print("/*" + getCurrentConfigSettings(FORM_TYPE_ALL_PARMS) + "*/");
			} catch (Exception ex) {
				String messageId = "CTGKM0100E";
				String messageType = MESSAGE_TYPE_ERROR;
				// localize the exception.
				PropertyResource pr = new PropertyResource(request.getLocale(), "com.ibm.tklm.messages.");
				String message = pr.getString("CTGKM0100E");
				writeException(messageId, messageType, message + "<br/>" + ex.getMessage(), request, response);
				return;
			}
		}else if(ACTION_USER_INIT_CONFIG.equalsIgnoreCase(actionRequest)){
			try {												
				// userInitConfig catches its own failures and reports them in its status field.
				out.print("/*" + userInitConfig() + "*/");
			} catch (Exception ex) {
				String messageId = "CTGKM0100E";
				String messageType = MESSAGE_TYPE_ERROR;
				// localize the exception.
				PropertyResource pr = new PropertyResource(request.getLocale(), "com.ibm.tklm.messages.");
				String message = pr.getString("CTGKM0100E");
				writeException(messageId, messageType, message + "<br/>" + ex.getMessage(), request, response);
				return;
			}			
		}else if(ACTION_AUTO_RESTART_CONFIG.equalsIgnoreCase(actionRequest)){
			try {				
				out.print("/*" + getAutoRestartConfig() + "*/");				
			} catch (Exception ex) {
				String messageId = "CTGKM0100E";
				String messageType = MESSAGE_TYPE_ERROR;
				// localize the exception.
				PropertyResource pr = new PropertyResource(request.getLocale(), "com.ibm.tklm.messages.");
				String message = pr.getString("CTGKM0100E");
				writeException(messageId, messageType, message + "<br/>" + ex.getMessage(), request, response);
				return;
			}
		}
		// This is reached after a successful action, or when no action matched.
		out.flush();
		out.close();

	}

	/**
	 * updateConfigFile writes the submitted group. The reply then carries the group re-read
	 * through getCurrentConfigSettings, so the UI shows what is now stored. Only KLMException is
	 * turned into an error reply; an IOException or a runtime exception such as one from a missing
	 * form_type leaves the method to the container.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/plain");

		ServletOutputStream out = response.getOutputStream();
		String formType = request.getParameter(FORM_TYPE_PARAM);

		boolean serverRestart = false;

		try {
			// Update the Key Serving Configuration file.
			serverRestart = updateConfigFile(request);
		} catch (KLMException e) {
			debug.trace("console", CLASS_NAME, "doPost", e);
			Locale locale = request.getLocale();
			String localizedMessage = "";
			// When the message text contains "Exception", the locale-specific text is used. If the
			// cause is also a KLMException, its localized text wins. Otherwise the raw message is
			// shown.
			if (e.getMessage().contains("Exception")) {
				if (e instanceof KLMException) {
					localizedMessage = e.getMessage(locale);
					if (e.getCause() instanceof KLMException) {
						localizedMessage = ((KLMException) e.getCause()).getMessage(locale);
					}
				} else {
					localizedMessage = e.getMessage();
				}
			} else {
				localizedMessage = e.getMessage();
			}

			String messageId = "CTGKM0102E";
			String messageType = MESSAGE_TYPE_ERROR;
			PropertyResource pr = new PropertyResource(request.getLocale(), "com.ibm.tklm.messages.");
			String message = pr.getString("CTGKM0102E");

			// The audit form gets its own message id and text. Every other form type keeps
			// CTGKM0102E.
			if (FORM_TYPE_AUDIT.equals(request.getParameter(FORM_TYPE_PARAM))) {
				messageId = "CTGKM0101E";
				message = pr.getString("CTGKM0101E");
			}
			// Even a failed update returns the current settings for the form's group, so the UI
			// can reset its fields.
			out.print("/*" + getResult(formType, messageId, messageType, message + "<br/>" + localizedMessage) + "*/");
			out.flush();
			out.close();
			return;
		}

		// serverRestart is true only when the key-serving ports branch changed a stored port.
		out.print("/*" + getResult(formType, serverRestart) + "*/");
		out.flush();
		out.close();
	}

	// Gets the key serving configuration properties from the configuration file and updates the corresponding UI properties in the
	// Key Serving Configuration panel.
	private String getConfigFile() throws KLMException {
		debug.entry("console", CLASS_NAME, "getConfigFile()");

		// The audit-debug template is used only for its default audit level, when the types or the
		// outcome are missing or empty.
		TemplateServiceMBeanHelper templateService = new TemplateServiceMBeanHelper();
		KLMUITemplate auditDebugTemplate = (KLMUITemplate) templateService.getTemplate(UI_CONFIG_AUDIT_DEBUG_PANEL);		

		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		Object auditTypeObj = configService.getConfigEntry(AUDIT_EVENT_TYPES_ATTR);
		Object auditOutcomeObj = configService.getConfigEntry(AUDIT_EVENT_OUTCOME_ATTR);
		String auditLevel = AUDIT_LEVEL_LOW;  // Default check box is low.

		// If the audit properties are missing, use the default audit level from the panel template.
		if (auditTypeObj == null || auditTypeObj.toString().length() <= 0 || auditOutcomeObj == null || auditOutcomeObj.toString().length() <= 0) {
			auditLevel = auditDebugTemplate.getDefault(AUDIT_LEVEL_UI_ATTR);
		}
		// Determine which audit level is being defined by the types and outcome.
		else {
			// The stored lists are split on commas without trimming, so "all, failure" yields "
			// failure", which matches nothing. Examples: types "all" with outcome "failure" give
			// low. Types "all" with "success,failure" or "failure,success" give high. The six
			// medium types in any order with both outcomes give medium. Types "runtime" alone give
			// custom.
			Collection<String> auditTypes = Arrays.asList(auditTypeObj.toString().split(","));
			Collection<String> auditOutcomes = Arrays.asList(auditOutcomeObj.toString().split(","));
			Collection<String> auditTypesCol = Arrays.asList(AUDIT_TYPES_OTHER.split(","));
			Collection<String> auditOutcomesCol = Arrays.asList(AUDIT_OUTCOME_SUCCESS_FAILURE.split(","));
			
            // Valid properties with the Medium Level auditing option.
			if (auditTypes.containsAll(auditTypesCol) && auditTypes.size() == 6 && auditOutcomes.containsAll(auditOutcomesCol)) {
				// Medium is tested first. Its size check plus containsAll means the list is
				// exactly the six types, so adding "all" as a seventh entry moves the result to
				// the high test.
				auditLevel = AUDIT_LEVEL_MEDIUM;
			}
			// Valid properties with the High Level auditing option.
			else if (auditTypes.contains(AUDIT_TYPES_ALL) && auditOutcomes.containsAll(auditOutcomesCol)) {
				auditLevel = AUDIT_LEVEL_HIGH;
			}
			// Valid properties with the Low Level auditing option.
			else if (auditTypes.contains(AUDIT_TYPES_ALL) && auditOutcomes.size() == 1 && auditOutcomes.contains(AUDIT_OUTCOME_FAILURE)) {
				// Low needs exactly one outcome, so "failure,failure" has size 2 and falls through
				// to custom.
				auditLevel = AUDIT_LEVEL_LOW;
			} else {
				// Custom audit types settings.
				auditLevel = AUDIT_LEVEL_CUSTOM;
			}
		}

		String syslogServerPort = "";
		Object syslogServerPortObj = configService.getConfigEntry(AUDIT_SYSLOG_SERVER_PORT_ATTR);

		String syslogServerIP = "";
		Object syslogServerIPObj = configService.getConfigEntry(AUDIT_SYSLOG_SERVER_HOST_ATTR);

		String isSyslog = "";
		Object isSyslogObj = configService.getConfigEntry(AUDIT_IS_SYSLOG_ATTR);

		String isSSLSyslog = "";
		Object isSSLSyslogObj = configService.getConfigEntry(AUDIT_SYSLOG_IS_SSL_ATTR);

		// The syslog host and port must both be set or both be empty. Either one alone throws
		// CTGKM7000E, and doGet then reports the whole request as failed.
		if (syslogServerPortObj != null && syslogServerPortObj.toString().length() > 0) {
			if (syslogServerIPObj == null || syslogServerIPObj.toString().length() == 0) {
				throw new KLMException("CTGKM7000E");
			}
		} else if (syslogServerIPObj != null && syslogServerIPObj.toString().length() > 0) {
			throw new KLMException("CTGKM7000E");
		}

		if (syslogServerPortObj != null && syslogServerPortObj.toString().length() > 0) {
			syslogServerPort = syslogServerPortObj.toString();
			// The range check's KLMException is caught by the catch below and thrown again with
			// the same id. Both "abc" (NumberFormatException) and "70000" (out of range) end as
			// CTGKM7001E; "514" passes.
			try {
				int port = Integer.parseInt(syslogServerPort);
				if (port <= 0 || port > 65535) {
					throw new KLMException("CTGKM7001E");
				}
			} catch (Exception e) {
				throw new KLMException("CTGKM7001E");
			}
		}
		if (syslogServerIPObj != null && syslogServerIPObj.toString().length() > 0) {
			// The host is trimmed before the 255-character limit is checked, so surrounding spaces
			// do not count.
			syslogServerIP = syslogServerIPObj.toString().trim();
			if (syslogServerIP.length() > 255) {
				throw new KLMException("CTGKM7002E");
			}
		}
		if (isSyslogObj != null && isSyslogObj.toString().length() > 0) {
			String isSyslogValue = isSyslogObj.toString();
			// Only "true" or "false", in any case, is accepted. "true" checks the box, and "false"
			// leaves isSyslog empty, which is unchecked.
			if (!isSyslogValue.equalsIgnoreCase(SYSLOG_TRUE) && !isSyslogValue.equalsIgnoreCase(SYSLOG_OFF)) {
				throw new KLMException("CTGKM7003E");
			}
			if (isSyslogValue.equalsIgnoreCase(SYSLOG_TRUE)) {
				isSyslog = SYSLOG_ENABLED;
			}
		}
		if (isSSLSyslogObj != null && isSSLSyslogObj.toString().length() > 0) {
			String isSSLSyslogValue = isSSLSyslogObj.toString();
			// The syslog SSL flag follows the same rule with its own id, CTGKM7005E.
			if (!isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_TRUE) && !isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_OFF)) {
				throw new KLMException("CTGKM7005E");
			}
			if (isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_TRUE)) {
				isSSLSyslog = SYSLOG_SSL_ENABLED;
			}
		}

		String isDebugEnabled = "";
		Object isDebugEnabledObj = configService.getConfigEntry(LOG_LEVEL);
		if (isDebugEnabledObj != null && isDebugEnabledObj.toString().length() > 0) {
			String isDebugEnabledValue = isDebugEnabledObj.toString();
			// Debug shows as checked only when the "debug" property is ALL, in any case. Any other
			// value, SEVERE included, leaves it empty.
			if (LEVEL_LEVEL_DEBUG_ON.equalsIgnoreCase(isDebugEnabledValue)) {
				isDebugEnabled = ENABLE_DEBUG_ON;
			} else {
				isDebugEnabled = "";
			}
		}
		// From here on, each listener value and each service interval falls back to the
		// key-serving template default when its property is null or empty.
		KLMUITemplate keyServingTemplate = (KLMUITemplate) templateService.getTemplate(UI_CONFIG_KEYSERVING_PARAMS_PANEL);

		String tcpPort = "";
		Object tcpPortObj = configService.getConfigEntry(TCP_PORT_ATTR);
		if (tcpPortObj != null && tcpPortObj.toString().length() > 0) {
			// Example: with TransportListener.tcp.port missing, tcpPort becomes the template
			// default for TCP_PORT. A stored "3801" is returned as is.
			tcpPort = tcpPortObj.toString();
		} else {
			tcpPort = keyServingTemplate.getDefault(TCP_PORT_UI_ATTR);
		}

		String tcpTimeout = "";
		Object tcpTimeoutObj = configService.getConfigEntry(TCP_TIMEOUT_ATTR);
		if (tcpTimeoutObj != null && tcpTimeoutObj.toString().length() > 0) {
			tcpTimeout = tcpTimeoutObj.toString();
		} else {
			tcpTimeout = keyServingTemplate.getDefault(TCP_TIMEOUT_UI_ATTR);
		}

		String sslPort = "";
		Object sslPortObj = configService.getConfigEntry(SSL_PORT_ATTR);
		if (sslPortObj != null && sslPortObj.toString().length() > 0) {
			sslPort = sslPortObj.toString();
		} else {
			sslPort = keyServingTemplate.getDefault(SSL_PORT_UI_ATTR);
		}

		String sslTimeout = "";
		Object sslTimeoutObj = configService.getConfigEntry(SSL_TIMEOUT_ATTR);
		if (sslTimeoutObj != null && sslTimeoutObj.toString().length() > 0) {
			sslTimeout = sslTimeoutObj.toString();
		} else {
			sslTimeout = keyServingTemplate.getDefault(SSL_TIMEOUT_UI_ATTR);
		}

		String kmipSSLPort = "";
		Object kmipSSLPortObj = configService.getConfigEntry(KMIP_SSL_PORT_ATTR);
		if (kmipSSLPortObj != null && kmipSSLPortObj.toString().length() > 0) {
			kmipSSLPort = kmipSSLPortObj.toString();
		} else {
			kmipSSLPort = keyServingTemplate.getDefault(KMIP_SSL_PORT_UI_ATTR);
		}

		String sklmAgentPort = "";
		Object sklmAgentPortObj = configService.getConfigEntry(AGENT_PORT_ATTR);
		if (sklmAgentPortObj != null && sklmAgentPortObj.toString().length() > 0) {
			sklmAgentPort = sklmAgentPortObj.toString();
		} else {
			sklmAgentPort = keyServingTemplate.getDefault(AGENT_PORT_UI_ATTR);
		}

		String agentMonitoringServiceInterval = "";
		Object agentMonitoringServiceIntervalObj = configService.getConfigEntry(AGENT_MONITORING_SVC_INTERVAL);
		if (agentMonitoringServiceIntervalObj != null && agentMonitoringServiceIntervalObj.toString().length() > 0) {
			agentMonitoringServiceInterval = agentMonitoringServiceIntervalObj.toString();
		} else {
			agentMonitoringServiceInterval = keyServingTemplate.getDefault(AGENT_MONITORING_SVC_INTERVAL_ATTR);
		}

		String portMonitoringServiceInterval = "";
		Object portMonitoringServiceIntervalObj = configService.getConfigEntry(PORT_MONITORING_SVC_INTERVAL);
		if (portMonitoringServiceIntervalObj != null && portMonitoringServiceIntervalObj.toString().length() > 0) {
			portMonitoringServiceInterval = portMonitoringServiceIntervalObj.toString();
		} else {
			portMonitoringServiceInterval = keyServingTemplate.getDefault(PORT_MONITORING_SVC_INTERVAL_ATTR);
		}

		String agentTakeoverServiceInterval = "";
		Object agentTakeoverServiceIntervalObj = configService.getConfigEntry(AGENT_TAKEOVER_SVC_INTERVAL);
		if (agentTakeoverServiceIntervalObj != null && agentTakeoverServiceIntervalObj.toString().length() > 0) {
			agentTakeoverServiceInterval = agentTakeoverServiceIntervalObj.toString();
		} else {
			agentTakeoverServiceInterval = keyServingTemplate.getDefault(AGENT_TAKEOVER_SVC_INTERVAL_ATTR);
		}

		String dataSynchronizationServiceInterval = "";
		Object dataSynchronizationServiceIntervalObj = configService.getConfigEntry(DATA_SYNCHORNIZING_SVC_INTERVAL);
		if (dataSynchronizationServiceIntervalObj != null && dataSynchronizationServiceIntervalObj.toString().length() > 0) {
			dataSynchronizationServiceInterval = dataSynchronizationServiceIntervalObj.toString();
		} else {
			dataSynchronizationServiceInterval = keyServingTemplate.getDefault(DATA_SYNCHORNIZING_SVC_INTERVAL_ATTR);
		}

		Object certValidateObj = configService.getConfigEntry(CERT_VALIDATE_ATTR);
		String certValidateEnabled = "";
		// A stored value other than "true" leaves the box unchecked. The template default is
		// consulted only when the property is missing or empty.
		if (certValidateObj != null && certValidateObj.toString().length() > 0) {
			String certValidate = certValidateObj.toString();
			if (certValidate.equalsIgnoreCase(CERT_VALIDATE)) {
				certValidateEnabled = CERT_VALIDATE_ENABLED;
			}
		} else if (CERT_VALIDATE.equalsIgnoreCase(keyServingTemplate.getDefault(ENABLE_CERT_VALIDATE_UI_ATTR))) {
			certValidateEnabled = CERT_VALIDATE_ENABLED;
		}
		Object jagSKIObj = configService.getConfigEntry(JAGSKI_DEF_LABELS_ATTR);
		// The box starts checked and is cleared when the stored value, or the template default if
		// none is stored, equals "true".
		String jagSKIEnabled = JAGSKI_DEF_LABELS_ENABLED;
		if (jagSKIObj != null && jagSKIObj.toString().length() > 0) {
			String jagSKI = jagSKIObj.toString();
			if (jagSKI.equalsIgnoreCase(JAGSKI_DEF_LABELS)) {
				jagSKIEnabled = "";
			}
		} else if (JAGSKI_DEF_LABELS.equalsIgnoreCase(keyServingTemplate.getDefault(ENABLE_JAGSKI_DEF_LABELS_UI_ATTR))) {
			jagSKIEnabled = "";
		}

		Object clientCertObj = configService.getConfigEntry(CLIENT_CERT_PUSH_ATTR);
		String clientCertEnabled = "";
		// Client certificate push has no template fallback. A missing property leaves the box
		// unchecked.
		if (clientCertObj != null && clientCertObj.toString().length() > 0) {
			String clientCert = clientCertObj.toString();
			if (clientCert.equalsIgnoreCase(CLIENT_CERT_PUSH)) {
				clientCertEnabled = CLIENT_CERT_PUSH_ENABLED;
			}
		}

		// The values are gathered in a HashMap and copied into the JSON, so the key order of the
		// output is not fixed.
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

		Iterator keyIterator = hashMap.keySet().iterator();
		while (keyIterator.hasNext()) {
			String name = (String) keyIterator.next();
			result.put(name, hashMap.get(name));
		}
		debug.trace("console", CLASS_NAME, "getConfigFile", result.toString());
		debug.exit("console", CLASS_NAME, "getConfigFile()");

		return result.toString();
	}

	// Updates the configuration properties for the submitted form type (audit, key serving ports
	// or key serving parameters) and reports whether a server restart is needed.
	private boolean updateConfigFile(HttpServletRequest request) throws KLMException, IOException {
		debug.entry("console", CLASS_NAME, "updateConfigFile()");

		boolean updateRequiresServerRestart = false;
		MultiMasterServiceMBeanHelper multiMasterService = new MultiMasterServiceMBeanHelper();
		// The form data is cast to JSONObject, so form_data must hold a JSON object. form_type
		// must be present, since a null value fails at the first equals below before any write.
		JSONObject formData = (JSONObject) JSONObject.parse(request.getParameter(FORM_DATA_PARAM));
		String formType = request.getParameter(FORM_TYPE_PARAM);

		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();

		if (formType.equals(FORM_TYPE_AUDIT)) {
			// Set the corresponding audit types and outcome properties.
			String auditLevel = formData.get(AUDIT_LEVEL_UI_ATTR).toString();
			// These defaults are the low-level values. They are written for level "0" and for any
			// level other than "1", "2" or "3". Example: level "0" stores types "all" and outcome
			// "failure".
			String auditEventTypes = AUDIT_TYPES_ALL;
			String auditOutcome = AUDIT_OUTCOME_FAILURE;
			String auditIsSyslog=SYSLOG_OFF;
			String auditIsSSLSyslog = SYSLOG_SSL_OFF;
			// A syslog field missing from the form falls back to off or empty, so submitting
			// without host and port writes empty values for both.
			if(formData.get(AUDIT_IS_SYSLOG_UI_ATTR)!=null){
				auditIsSyslog = formData.get(AUDIT_IS_SYSLOG_UI_ATTR).toString();
			}			
			if(formData.get(AUDIT_SYSLOG_IS_SSL_UI_ATTR)!=null){
				auditIsSSLSyslog = formData.get(AUDIT_SYSLOG_IS_SSL_UI_ATTR).toString();
			}			
			String auditServer = "";
			if(formData.get(AUDIT_SYSLOG_SERVER_HOST_UI_ATTR)!=null){
				auditServer = formData.get(AUDIT_SYSLOG_SERVER_HOST_UI_ATTR).toString().trim();
			}			
			String auditPort = "";
			if(formData.get(AUDIT_SYSLOG_SERVER_PORT_UI_ATTR)!=null){
				auditPort = formData.get(AUDIT_SYSLOG_SERVER_PORT_UI_ATTR).toString().trim();
			}			

			if (auditLevel.equals(AUDIT_LEVEL_MEDIUM)) {
				auditEventTypes = AUDIT_TYPES_OTHER;
				auditOutcome = AUDIT_OUTCOME_SUCCESS_FAILURE;	
			}
			else if (auditLevel.equals(AUDIT_LEVEL_HIGH)) {
				auditEventTypes = AUDIT_TYPES_ALL;
				auditOutcome = AUDIT_OUTCOME_SUCCESS_FAILURE;		
			}
			Boolean syslogEnabled = Boolean.FALSE;
			// Any value containing "on" enables syslog. The flag is stored as a Boolean, which
			// getConfigFile later reads back as "true" or "false".
			if(auditIsSyslog.contains(SYSLOG_ENABLED)){
				syslogEnabled = Boolean.TRUE;
			}
			Boolean syslogSSLEnabled = Boolean.FALSE;
			if(auditIsSSLSyslog.contains(SYSLOG_SSL_ENABLED)){
				syslogSSLEnabled = Boolean.TRUE;
			}
			String newLogLevel = LEVEL_LEVEL_DEBUG_OFF;
			// The log level is SEVERE unless ENABLE_DEBUG is present and contains "on". Omitting
			// the field therefore turns debugging off.
			if((formData.get(ENABLE_DEBUG) != null) &&
					(formData.get(ENABLE_DEBUG).toString().length()>0)) {
				String debugString = formData.get(ENABLE_DEBUG).toString();
				if(debugString.contains(ENABLE_DEBUG_ON)) {
					newLogLevel = LEVEL_LEVEL_DEBUG_ON;
				}
				else {
					newLogLevel = LEVEL_LEVEL_DEBUG_OFF;
				}
			}
			// Custom audit settings leave the event types and outcome unchanged.
			if (!auditLevel.equals(AUDIT_LEVEL_CUSTOM)) {
				configService.updateConfigEntry(AUDIT_EVENT_TYPES_ATTR, auditEventTypes);
				configService.updateConfigEntry(AUDIT_EVENT_OUTCOME_ATTR, auditOutcome);				
			}
			// The syslog settings and the log level are written on every audit submit, whatever
			// the audit level.
			configService.updateConfigEntry(AUDIT_IS_SYSLOG_ATTR, syslogEnabled);
			configService.updateConfigEntry(AUDIT_SYSLOG_SERVER_HOST_ATTR, auditServer);
			configService.updateConfigEntry(AUDIT_SYSLOG_SERVER_PORT_ATTR, auditPort);
			configService.updateConfigEntry(AUDIT_SYSLOG_IS_SSL_ATTR,  syslogSSLEnabled);
			configService.updateConfigEntry(LOG_LEVEL, newLogLevel);	
		} 
		else if (formType.equals(FORM_TYPE_KEYSERVING_PORTS)) {
			// Determine if a server restart is necessary.
			String currentTCPPort = "";
			// The stored ports are read first so that only a changed value is written and marks a
			// restart. A missing stored port compares as "", so any submitted port counts as a
			// change.
			Object currentTCPPortObj = configService.getConfigEntry(TCP_PORT_ATTR);
			if (currentTCPPortObj != null && currentTCPPortObj.toString().length() > 0) {
				currentTCPPort = currentTCPPortObj.toString();
			}
			String currentSSLPort = "";
			Object currentSSLPortObj = configService.getConfigEntry(SSL_PORT_ATTR);
			if (currentSSLPortObj != null && currentSSLPortObj.toString().length() > 0) {
				currentSSLPort = currentSSLPortObj.toString();
			}
			String currentKMIPSSLPort = "";
			Object currentKMIPSSLPortObj = configService.getConfigEntry(KMIP_SSL_PORT_ATTR);
			if (currentKMIPSSLPortObj != null && currentKMIPSSLPortObj.toString().length() > 0) {
				currentKMIPSSLPort = currentKMIPSSLPortObj.toString();
			}
			String currentAgentPort = "";
			Object currentAgentPortObj = configService.getConfigEntry(AGENT_PORT_ATTR);
			if (currentAgentPortObj != null && currentAgentPortObj.toString().length() > 0) {
				currentAgentPort = currentAgentPortObj.toString();
			}
			
			// Example: stored "3801" with a submitted "3801" writes nothing and needs no restart,
			// while "3802" writes the port and sets the restart flag. The four port keys must be
			// present in the form data, since toString is called on each.
			if (!currentTCPPort.equals(formData.get(TCP_PORT_UI_ATTR).toString())) {
				configService.updateConfigEntry(TCP_PORT_ATTR, formData.get(TCP_PORT_UI_ATTR));
				updateRequiresServerRestart = true;
			}
			// The timeouts are written on every submit and never set the restart flag.
			configService.updateConfigEntry(TCP_TIMEOUT_ATTR, formData.get(TCP_TIMEOUT_UI_ATTR));
			
			if (!currentSSLPort.equals(formData.get(SSL_PORT_UI_ATTR).toString())) {
				configService.updateConfigEntry(SSL_PORT_ATTR, formData.get(SSL_PORT_UI_ATTR));
				updateRequiresServerRestart = true;
			}
			configService.updateConfigEntry(SSL_TIMEOUT_ATTR, formData.get(SSL_TIMEOUT_UI_ATTR));
			
			if (!currentKMIPSSLPort.equals(formData.get(KMIP_SSL_PORT_UI_ATTR).toString())) {
				configService.updateConfigEntry(KMIP_SSL_PORT_ATTR, formData.get(KMIP_SSL_PORT_UI_ATTR));
				updateRequiresServerRestart = true;								
			}
			if(!currentAgentPort.equals(formData.get(AGENT_PORT_UI_ATTR).toString())){	
				// The local instance is looked up by this host's name. The REST call needs its
				// host, HTTP port and login, and a missing instance aborts before anything is
				// written.
				KMTMultiMasterInstance instance = multiMasterService.lookupForHostName(InetAddress.getLocalHost().getHostName());						                  
		        if (instance == null) {
		            throw new KLMException("Present instance not found in the KMT_MM_INSTANCE table");
		        }
		        debug.trace("server", CLASS_NAME, "updateConfigFile()", "instance.getInstanceId() = " +  instance.getInstanceId());
		        // The password fields of the instance are replaced with their decrypted values,
		        // because executeServiceForInstance logs in with getSklmPassword.
		        decryptPasswordsForInstance(instance);	
				executeServiceForInstance(instance,AGENT_STOP_REST_URL);

				// Give the agent time to stop before its port is changed.
				try {
					// The wait is 15000 ms. If it is interrupted, the interruption is logged and
					// the new port is written anyway.
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					debug.trace("console", CLASS_NAME, "updateConfigFile()", e.getMessage(), e);
				}	
				configService.updateConfigEntry(AGENT_PORT_ATTR, formData.get(AGENT_PORT_UI_ATTR));
				updateRequiresServerRestart = true;								
			}			
		} 
		else if (formType.equals(FORM_TYPE_KEYSERVING_PARAMS)) {
			// All three checkbox keys must be present in the form data, and each is tested for
			// "on" with contains.
			String certValidKey = formData.get(ENABLE_CERT_VALIDATE_UI_ATTR).toString();
			String skiDefKey = formData.get(ENABLE_JAGSKI_DEF_LABELS_UI_ATTR).toString();
			String clientCertKey = formData.get(ENABLE_CLIENT_CERT_UI_ATTR).toString();

			Boolean cerValidKeyEnabled = Boolean.FALSE;
			if (certValidKey.contains(CERT_VALIDATE_ENABLED)) {
				cerValidKeyEnabled = Boolean.TRUE;
			}
			Boolean skiDefKeyEnabled = Boolean.TRUE;
			// This flag is inverted: a checked box stores FALSE, and an unchecked box stores TRUE.
			if (skiDefKey.contains(JAGSKI_DEF_LABELS_ENABLED)) {
				skiDefKeyEnabled = Boolean.FALSE;
			}
			Boolean clientCertEnabled = Boolean.FALSE;
			if (clientCertKey.contains(CLIENT_CERT_PUSH_ENABLED)) {
				clientCertEnabled = Boolean.TRUE;
			}

			configService.updateConfigEntry(CERT_VALIDATE_ATTR, cerValidKeyEnabled);
			configService.updateConfigEntry(JAGSKI_DEF_LABELS_ATTR, skiDefKeyEnabled);
			configService.updateConfigEntry(CLIENT_CERT_PUSH_ATTR, clientCertEnabled);
		}
		debug.exit("console", CLASS_NAME, "updateConfigFile()");

		return updateRequiresServerRestart;
	}

	/**
	 * formType selects which groups are filled, and allParms fills all three. Each group catches
	 * its own failures silently, so values already read stay and the rest keep their starting
	 * defaults. Example: a host set without a port gives the computed audit level, NOT_CONFIGURED
	 * for host, port and both syslog flags, and SEVERE for debug.
	 */
	private JSONObject getCurrentConfigSettings(String formType) {
		debug.entry("console", CLASS_NAME, "getCurrentConfigSettings");
		JSONObject current = new JSONObject();
		if (formType.equals(FORM_TYPE_AUDIT) || formType.equals(FORM_TYPE_ALL_PARMS)) {
			String auditLevel = NOT_CONFIGURED;
			String auditServer = NOT_CONFIGURED;
			String auditPort = NOT_CONFIGURED;
			String auditIsSyslog = NOT_CONFIGURED;
			String auditIsSSLSyslog = NOT_CONFIGURED;
			String isDebugEnabled = LEVEL_LEVEL_DEBUG_OFF;

			try {
				ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
				Object auditTypeObj = configService.getConfigEntry(AUDIT_EVENT_TYPES_ATTR);
				Object auditOutcomeObj = configService.getConfigEntry(AUDIT_EVENT_OUTCOME_ATTR);
				// An audit level is set only after the config service is reached, so a failure in
				// its constructor or first reads leaves NOT_CONFIGURED.
				auditLevel = AUDIT_LEVEL_LOW;
				
				if (auditTypeObj == null || auditTypeObj.toString().length() <= 0 || auditOutcomeObj == null || auditOutcomeObj.toString().length() <= 0) {
					auditLevel = NOT_CONFIGURED;
				} 
				else {
					Collection<String> auditTypes = Arrays.asList(auditTypeObj.toString().split(","));
					Collection<String> auditOutcomes = Arrays.asList(auditOutcomeObj.toString().split(","));
					Collection<String> auditTypesCol = Arrays.asList(AUDIT_TYPES_OTHER.split(","));
					Collection<String> auditOutcomesCol = Arrays.asList(AUDIT_OUTCOME_SUCCESS_FAILURE.split(","));
					
					// Valid properties with the Medium Level auditing option.
					if (auditTypes.containsAll(auditTypesCol) && auditTypes.size() == 6 && auditOutcomes.containsAll(auditOutcomesCol)) {
						auditLevel = AUDIT_LEVEL_MEDIUM;
					}
					// Valid properties with the High Level auditing option.
					else if (auditTypes.contains(AUDIT_TYPES_ALL) && auditOutcomes.containsAll(auditOutcomesCol)) {
						auditLevel = AUDIT_LEVEL_HIGH;
					}
					// Valid properties with the Low Level auditing option.
					else if (auditTypes.contains(AUDIT_TYPES_ALL) && auditOutcomes.size() == 1 && auditOutcomes.contains(AUDIT_OUTCOME_FAILURE)) {
						auditLevel = AUDIT_LEVEL_LOW;
					} else {
						// Custom audit types settings.
						auditLevel = AUDIT_LEVEL_CUSTOM;
					}					
				}
				Object auditServerObj = configService.getConfigEntry(AUDIT_SYSLOG_SERVER_HOST_ATTR);
				Object auditPortObj = configService.getConfigEntry(AUDIT_SYSLOG_SERVER_PORT_ATTR);

				// These checks match those in getConfigFile, but here a failure only ends the
				// audit group's reads through the local catch.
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
				if (auditIsSyslogObj != null && auditIsSyslogObj.toString().length() > 0) {
					String isSyslogValue = auditIsSyslogObj.toString();
					if (!isSyslogValue.equalsIgnoreCase(SYSLOG_TRUE) && !isSyslogValue.equalsIgnoreCase(SYSLOG_OFF)) {
						throw new KLMException("CTGKM7003E");
					}
					if (isSyslogValue.equalsIgnoreCase(SYSLOG_TRUE)) {
						auditIsSyslog = SYSLOG_ENABLED;
					}
					else {
						auditIsSyslog = "";	
					}
				}
				Object auditIsSSLSyslogObj = configService.getConfigEntry(AUDIT_SYSLOG_IS_SSL_ATTR);
				if (auditIsSSLSyslogObj != null && auditIsSSLSyslogObj.toString().length() > 0) {
					String isSSLSyslogValue = auditIsSSLSyslogObj.toString();
					if (!isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_TRUE) && !isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_OFF)) {
						throw new KLMException("CTGKM7005E");
					}
					if (isSSLSyslogValue.equalsIgnoreCase(SYSLOG_SSL_TRUE)) {
						auditIsSSLSyslog = SYSLOG_SSL_ENABLED;
					}
					else {
						auditIsSSLSyslog = "";	
					}
				}
				Object debugIsEnabledObj = configService.getConfigEntry(LOG_LEVEL);
				if (debugIsEnabledObj != null && debugIsEnabledObj.toString().length() > 0) {
					String isDebugEnabledValue = debugIsEnabledObj.toString();
					if (LEVEL_LEVEL_DEBUG_ON.equalsIgnoreCase(isDebugEnabledValue)) {
						isDebugEnabled = UI_INPUT_DEBUG_NONE;
					} else {
						isDebugEnabled = UI_INPUT_DEBUG_ALL;
					}
				}
			} catch (Exception e) {
			}

			// The audit values pass through ServletUtil.escapeHtmlCharacters. The debug value is
			// stored under the key "debug" (LOG_LEVEL), not under ENABLE_DEBUG.
			current.put(AUDIT_LEVEL_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditLevel));
			current.put(AUDIT_SYSLOG_SERVER_HOST_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditServer));
			current.put(AUDIT_SYSLOG_SERVER_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditPort));
			current.put(AUDIT_IS_SYSLOG_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditIsSyslog));
			current.put(AUDIT_SYSLOG_IS_SSL_UI_ATTR, ServletUtil.escapeHtmlCharacters(auditIsSSLSyslog));
			current.put(LOG_LEVEL, ServletUtil.escapeHtmlCharacters(isDebugEnabled));
		}
		if (formType.equals(FORM_TYPE_KEYSERVING_PORTS) || formType.equals(FORM_TYPE_ALL_PARMS)) {
			String tcpPort = NOT_CONFIGURED;
			String tcpTimeout = NOT_CONFIGURED;
			String sslPort = NOT_CONFIGURED;
			String sslTimeout = NOT_CONFIGURED;
			String kmipSSLPort = NOT_CONFIGURED;
			String agentPort = NOT_CONFIGURED;

			try {
				ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
				// The port values are returned as stored, with no range or format checks.
				Object tcpPortObj = configService.getConfigEntry(TCP_PORT_ATTR);
				if (tcpPortObj != null && tcpPortObj.toString().length() > 0) {
					tcpPort = tcpPortObj.toString();
				}
				Object tcpTimeoutObj = configService.getConfigEntry(TCP_TIMEOUT_ATTR);
				if (tcpTimeoutObj != null && tcpTimeoutObj.toString().length() > 0) {
					tcpTimeout = tcpTimeoutObj.toString();
				}
				Object sslPortObj = configService.getConfigEntry(SSL_PORT_ATTR);
				if (sslPortObj != null && sslPortObj.toString().length() > 0) {
					sslPort = sslPortObj.toString();
				}
				Object sslTimeoutObj = configService.getConfigEntry(SSL_TIMEOUT_ATTR);
				if (sslTimeoutObj != null && sslTimeoutObj.toString().length() > 0) {
					sslTimeout = sslTimeoutObj.toString();
				}
				Object kmipSSLPortObj = configService.getConfigEntry(KMIP_SSL_PORT_ATTR);
				if (kmipSSLPortObj != null && kmipSSLPortObj.toString().length() > 0) {
					kmipSSLPort = kmipSSLPortObj.toString();
				}
				Object agentPortObj = configService.getConfigEntry(AGENT_PORT_ATTR);
				if (agentPortObj != null && agentPortObj.toString().length() > 0) {
					agentPort = agentPortObj.toString();
				}

			} catch (Exception e) {}

			current.put(TCP_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(tcpPort));
			current.put(TCP_TIMEOUT_UI_ATTR, ServletUtil.escapeHtmlCharacters(tcpTimeout));
			current.put(SSL_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(sslPort));
			current.put(SSL_TIMEOUT_UI_ATTR, ServletUtil.escapeHtmlCharacters(sslTimeout));
			current.put(KMIP_SSL_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(kmipSSLPort));
			current.put(AGENT_PORT_UI_ATTR, ServletUtil.escapeHtmlCharacters(agentPort));
		}
		if (formType.equals(FORM_TYPE_KEYSERVING_PARAMS) || formType.equals(FORM_TYPE_ALL_PARMS)) {
			// This group reports the strings "true" and "false", not the "on" form used by
			// getConfigFile. A stored value other than "true" keeps the starting value; for
			// example, "FALSE" leaves jagSKIEnabled as "true".
			String certValidateEnabled = "false";
			String jagSKIEnabled = "true";
			String clientCertEnabled = "false";

			try {
				ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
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
						// CERT_VALIDATE_OFF is the string "false", so a stored useSKIDefaultLabels
						// of true is reported as "false", matching the inverted checkbox.
						jagSKIEnabled = CERT_VALIDATE_OFF;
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
			}

			current.put(ENABLE_CERT_VALIDATE_UI_ATTR, certValidateEnabled);
			current.put(ENABLE_JAGSKI_DEF_LABELS_UI_ATTR, jagSKIEnabled);
			current.put(ENABLE_CLIENT_CERT_UI_ATTR, clientCertEnabled);
		}
		debug.trace("console", CLASS_NAME, "getCurrentConfigSettings", current.toString());
		debug.exit("console", CLASS_NAME, "getCurrentConfigSettings()");
		return current;
	}

	/**
	 * The method writes "true" to the user-init property and reports "Success". Any exception
	 * leaves the status as "Fail" rather than reaching doGet. No exit trace is logged.
	 */
	private JSONObject userInitConfig() {
		debug.entry("console", CLASS_NAME, "userInitConfig");
		JSONObject ret = new JSONObject();
		String userInitConfigStatus = "Fail";
		try{
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			configService.updateConfigEntry(USER_INIT_CONFIG_ATTR, "true");
			userInitConfigStatus = "Success";						
		} catch (Exception e) {		
		}
		ret.put(USER_INIT_CONFIG_STATUS_ATTR, userInitConfigStatus);
		return ret;		
		
	}
	
	/**
	 * The flag stays true unless the stored entry is the String "false", in any case. A missing
	 * entry, a service failure, or a non-String value (its cast fails and the exception is caught)
	 * all report true.
	 */
	private String getAutoRestartConfig(){
		debug.entry("console", CLASS_NAME, "getAutoRestartConfig");
		boolean isAutoRestartConfig = true;
		try{
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			String autoRestartConfig = (String) configService.getConfigEntry(AUTO_RESTART_CONFIG);
			if ((autoRestartConfig != null) && (autoRestartConfig.length() > 0) && !(autoRestartConfig.isEmpty()) &&
					(autoRestartConfig.equalsIgnoreCase("false"))){
				isAutoRestartConfig = false;
			}												
		} catch (Exception e) {		
		}		
		JSONObject data = new JSONObject();
		data.put("autoRestartConfig", isAutoRestartConfig);
		// The flag object goes into JSONResult as a serialized string with code 0, and the whole
		// result is returned serialized again.
		JSONResult result = new JSONResult(0, data.toString(), "", "");
		debug.trace("console", CLASS_NAME, "getAutoRestartConfig()", result.toString());
		return result.toString();		
	}
	
	/**
	 * This builds a failure reply with the message fields. The current settings for formType are
	 * added, so the configuration is read again even after an update failed.
	 */
	private String getResult(String formType, String messageId, String messageType, String message) {
		JSONObject result = new JSONObject();
		result.put(RESULT_CODE, RESULT_CODE_FAILURE);
		result.put(MESSAGE_ID, messageId);
		result.put(MESSAGE_TYPE, messageType);
		result.put(MESSAGE, message);
		JSONObject settings = getCurrentConfigSettings(formType);
		result.put("currentSettings", settings);
		return result.toString();
	}

	/**
	 * This builds a success reply with the restart flag and the settings re-read after the update.
	 */
	private String getResult(String formType, boolean serverRestart) {
		JSONObject result = new JSONObject();
		result.put(RESULT_CODE, RESULT_CODE_SUCCESS);
		result.put(SERVER_RESTART, serverRestart);
		JSONObject settings = getCurrentConfigSettings(formType);
		result.put("currentSettings", settings);
		return result.toString();
	}

	/**
	 * The content type and encoding set by doGet are kept. The stream is closed here, so the
	 * caller must not write to it again.
	 */
	private void writeException(String messageId, String messageType, String message, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		ServletOutputStream out = response.getOutputStream();

		JSONObject result = new JSONObject();
		result.put(RESULT_CODE, RESULT_CODE_FAILURE);
		result.put(MESSAGE_ID, messageId);
		result.put(MESSAGE_TYPE, messageType);
		result.put(MESSAGE, message);
		out.print("/*" + result.toString() + "*/");
		out.flush();
		out.close();
	}

	/**
	 * All four password fields of the instance are replaced in place, each decoded according to
	 * the same instance type.
	 */
	private static void decryptPasswordsForInstance(KMTMultiMasterInstance myInstance) throws KLMException, EncryptionException {
        String methodName = "decryptPasswordsForInstance(myInstance)";
        debug.entry("server", CLASS_NAME, methodName);
        String password = decryptInstancePassword(myInstance.getDbPassword(), myInstance.getInstanceType());
        myInstance.setDbPassword(password);


        password = decryptInstancePassword(myInstance.getSklmPassword(), myInstance.getInstanceType());
        myInstance.setSklmPassword(password);


        password = decryptInstancePassword(myInstance.getWasPassword(), myInstance.getInstanceType());
        myInstance.setWasPassword(password);


        password = decryptInstancePassword(myInstance.getAgentKeyStorePassword(), myInstance.getInstanceType());
        myInstance.setAgentKeyStorePassword(password);

        debug.exit("server", CLASS_NAME, methodName);
    }
    private static String decryptInstancePassword(String password, int instanceType) throws KLMException {
        String methodName = "decryptInstancePassword(password, instanceType)";
        debug.entry("server", CLASS_NAME, methodName);
        debug.trace("server", CLASS_NAME, methodName, "instanceType = " + instanceType);

        // For multi-master instances, the stored value is a hex string that is turned into bytes,
        // decrypted by EncryptionManager and read as UTF-8. For any other type, the value goes to
        // the KEYSTORE password handler's operation2. Any failure is wrapped as "Unable to decrypt
        // password".
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            try {
                byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
                return new String(pswd, "UTF-8");
            } catch (Exception e) {
                throw new KLMException(
                        "Unable to decrypt password",
                        e);
            } finally {
                // The finally block logs the exit on both the return and the throw paths.
                debug.exit("server", CLASS_NAME, methodName);
            }
        } else {
            try { 
                PasswordHandler passHandler = PasswordHandlerFactory
                        .getInstance()
                        .getPasswordHandler(
                                PasswordHandlerType.KEYSTORE);

                return passHandler.operation2(password);
            } catch (Exception e) {
                throw new KLMException(
                        "Unable to decrypt password",
                        e);
            }
            finally { 
                debug.exit("server", CLASS_NAME, methodName);
            }
        }
    }

    // Any failure of the REST call is discarded here; the returned code is parsed in every case.
    private int executeServiceForInstance(KMTMultiMasterInstance instance, 
            String restServiceURL, JSONArtifact input, String restMethod)
                    throws KLMException {
        String methodName = "executeServiceForInstance(instance, restServiceURL, input, restMethod)";
        debug.entry("server", CLASS_NAME, methodName);
        String code = "";
        try {
            // The call logs in with the instance's host, HTTP port, user name and password. That
            // password must already be decrypted.
            JSONObject jsonObj = (JSONObject) ServletUtil.executeRESTServiceWithLogin(
                    instance.getIpHostname(),
                    instance.getHttpPort(),
                    restServiceURL, restMethod,
                    input,
                    instance.getSklmUserName(),
                    instance.getSklmPassword());
            // The reply's "code" field is cast to String and parsed to an int in the finally
            // block.
            code = (String) jsonObj.get("code");
        } catch (Exception e) {
            throw new KLMException(e);
        } finally {
            debug.exit("server", CLASS_NAME, methodName);
            return Integer.parseInt(code);
        }
    }

    /**
     * This overload sends the request as a POST with no body, delegating to the four-argument
     * version.
     */
    private int executeServiceForInstance(KMTMultiMasterInstance instance,
            String restServiceURL)
                    throws KLMException {
        String methodName = "executeServiceForInstance(instance, restServiceURL)";
        debug.entry("server", CLASS_NAME, methodName);
        // The entry and exit traces are both written before the call is delegated.
        debug.exit("server", CLASS_NAME, methodName);
        return executeServiceForInstance(instance, restServiceURL, null, "POST");
    }
    
}
