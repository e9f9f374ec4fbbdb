/*
 * Serves GET endpoints under v1/ckms/multimaster/agent that report the local agent's state and the
 * truststore certificates close to expiry. Each endpoint first calls verifyUserAuthentication and
 * returns that exception's response if it fails. The agent state is DISABLED when agent invocation
 * is stopped. Otherwise it is STOPPED if the resolved agent port is free and STARTED if the port
 * is in use. The certificate listing filters the latest truststore entries by a notification
 * window taken from the certNotifyExpireInDays config entry, and it audits each expired
 * certificate it lists.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Result;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/multimaster/agent")
public class AgentResource extends APIResource {

	/**
	 * Obtained from ServiceFactory in the constructor; agentState uses it to load this node's own
	 * instance record.
	 */
	private MultiMasterService multiMasterService;
	
	private static final String KEY_AGENT_STATE = "state";
	
	/**
	 * Notification window used when the config entry is missing, blank or not an integer.
	 */
	private static final int NOTIFICATION_DAYS_DEFAULT = 30;
	private static final String CERT_NOTIFY_EXPIRE_IN_DAYS = "certNotifyExpireInDays";
	
	public AgentResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		
		multiMasterService = ServiceFactory.getMultiMasterService();
	}
	
	private final String CLASS_NAME = getClass().getName();
	@GET
	@Path("state")
	@Produces(MediaType.APPLICATION_JSON)
	@RestrictInContainer
	@SwaggerDescription (tag="tag.multiMaster")
	public Response agentState() throws KLMException {
	
		final String METHOD_NAME = "agentState";
		debug.entry("server", CLASS_NAME, "agentState");
		OrderedJSONObject state	= new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "agentState", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "agentState");
			return e.getResponse();
		}
		
		debug.entry("server", CLASS_NAME, "agentState");

		String agentState = null;
		if (MultiMasterAgentUtil.isAgentInvocationStopped()) {
			// Agent invocation is disabled
			agentState = "DISABLED";
		} else {
			KMTMultiMasterInstance multiMasterInstance = multiMasterService.getMyNodeInstance(userSession);
			
			// The port is resolved in three steps: the default, then the AgentListener.ssl.port
			// config value if it parses to a positive integer, then the node instance's own
			// agentPort unless that is -1. For example, a config value of "0" falls back to the
			// default, and an instance port of 7000 then wins.
			Integer agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
			try {
				agentPort = Integer.parseInt((String) TKLMUtil.getConfig(true).get("AgentListener.ssl.port"));
				if (agentPort <= 0) {
					agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
				}
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "startAgentService(user)", "Error reading the config property AgentListener.ssl.port", e);
				agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
			}
			// A port stored on the node instance overrides the configured one
			if (multiMasterInstance.getAgentPort() != -1) {
				agentPort = multiMasterInstance.getAgentPort();
			}
			
			// A free port means nothing is listening there, so the agent is reported as STOPPED.
			boolean isAgentPortAvailable = MultiMasterAgentUtil.isAgentPortAvailable(agentPort);
			if (isAgentPortAvailable) {
				agentState = "STOPPED";
			} else {
				agentState = "STARTED";
			}				
		}
		
		state.put(KEY_AGENT_STATE, agentState);
	
		debug.exit("server", CLASS_NAME, "agentState");
		return Util.successResponse(state, locale);
	}
	

	/**
	 * Lists certificates whose expiry falls within the notification window, with alias, the owning
	 * node's host, expiry time, status code and instance id. The result is returned as a bare JSON
	 * array. A KLMException while reading the data turns into an HTTP 500 response carrying
	 * message CTGKM0206E.
	 */
	@GET
	@Path("expiringCertificates")
	@Produces(MediaType.APPLICATION_JSON)
	@RestrictInContainer
	@SwaggerDescription (tag="tag.multiMaster")
	public Response expiringCertificates() throws KLMException {
	
		final String METHOD_NAME = "expiringCertificates";
		debug.entry("server", CLASS_NAME, "expiringCertificates");
		try {			
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "expiringCertificates", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "expiringCertificates");
			return e.getResponse();
		}
		
		debug.entry("server", CLASS_NAME, "expiringCertificates");
	
		JSONArray certificates = null;
		try {
			int notificationDays = getNotificationDays();
			Date currentDate = TKLMUtil.formatDateToUTC(Calendar.getInstance().getTime());
			certificates = new JSONArray();
			List<TrustoreEntry> trustoreEntries = APIUtil.getDataStore().getLatestTrustoreEntitiesForAnInstance();
			float expirationDays;
			Date expirationDate;
			for (TrustoreEntry trustoreEntry : trustoreEntries) {
				expirationDate = trustoreEntry.getCert().getNotAfter();
				// The division by a float DAY gives fractional days, negative once a certificate
				// has expired. So expired entries always pass the filter below: 12 hours left
				// gives 0.5, and two days past expiry gives -2.
				expirationDays = (expirationDate.getTime() - currentDate.getTime()) / DAY;
				if (expirationDays <= notificationDays) {
					OrderedJSONObject certificate = new OrderedJSONObject();
					certificate.put("alias", trustoreEntry.getAliasName());
					// This does one instance lookup in the data store for each listed certificate,
					// to report that node's host name.
					certificate.put("iphostname", APIUtil.getDataStore().lookupInstanceEntry(trustoreEntry.getInstanceId()).getIpHostname());
					certificate.put("expires", getDateValue(trustoreEntry.getCert().getNotAfter()));
					String status = getStatus(notificationDays, currentDate, trustoreEntry.getCert());
					certificate.put("status", status);
					// The reference comparison matches because getStatus returns the
					// EXPIRED_STATUS field object itself. An audit event is recorded on every call
					// for every expired certificate listed.
					if (status == EXPIRED_STATUS) {
						APIUtil.auditMultiMasterEventSuccess(this, "Record agent certificate expiration", resource.getFormattedString("CTGKM3513E", 
								new Object[]{trustoreEntry.getAliasName()}), null, null);
					}
					certificate.put("instanceid", trustoreEntry.getInstanceId());
					certificates.add(certificate);
				}
			}
		} catch (KLMException e) {
			debug.error("server",CLASS_NAME,"expiringCertificates"," Error getting the Certificate details", e);
            String message = null;
            String messageId = "CTGKM0206E";
            message = resource.getString(messageId);
            Result result = new Result(1, "", messageId, message);
            debug.trace("console", CLASS_NAME, "expiringCertificates", result.toString());
            return Util.errorGUIResponse(500, escapeHtmlCharacters(result.toString()), locale);
		}

		JSONObject result = new JSONObject();
		result.put("certificates", certificates);
		
        int totalCount = 0;
        if (certificates != null) {
            totalCount = certificates.size();
        }
        // The header echoes the client's Range header followed by the total. For example,
        // "items=0-24" with 3 certificates gives "items=0-24/3"; without a Range header, getHeader
        // yields null and the value becomes "null/3".
        final String headerValue = servletRequest.getHeader("Range")+"/"+String.valueOf(totalCount);
        
        debug.trace("console", CLASS_NAME, "expiringCertificates", result.toString());
        debug.exit("server",CLASS_NAME,"expiringCertificates");
        // Only the certificates array is returned; the wrapping result object is used just for the
        // trace line above.
        return Util.successGUIResponse(certificates, locale, headerValue);        
        
	}

	/**
	 * Status codes are sent to the client as the strings "1" (normal), "2" (warning) and "3"
	 * (expired).
	 */
	private String NORMAL_STATUS = "1";
	private String WARNING_STATUS = "2";
	private String EXPIRED_STATUS = "3";

	private static final float DAY = 24*60*60*1000f; // milliseconds in a day

	/**
	 * A null expiry date gives normal. A current time after the expiry gives expired. Otherwise
	 * the fractional days left are compared with the window: with a 30-day window, 29.5 days left
	 * gives warning and 31 gives normal.
	 */
	private String getStatus(int notificationDays, Date currentDate, X509Certificate x509Certificate) {

		String status;
		Date certExpDate = x509Certificate.getNotAfter();

		if (certExpDate == null) {
			status = NORMAL_STATUS;

		} else {

			if (currentDate.after(certExpDate)) {
				status = EXPIRED_STATUS;
			} else {				
				float expirationDays = (certExpDate.getTime() - currentDate.getTime()) / DAY;
				if (expirationDays <= notificationDays) {
					status = WARNING_STATUS;
				} else {
					status = NORMAL_STATUS;
				}
			}
		}
		return status;
	}

	/**
	 * Reads certCNotifyExpireInDays through ConfigService and parses it as an integer. A null or
	 * blank value returns 30, and so does a non-numeric value, after logging a warning. The parse
	 * itself is not trimmed, so " 15" fails and also gives 30. Negative values are returned as
	 * they are.
	 */
	private int getNotificationDays() throws KLMException {
		final String methodName = "getNotificationDays";
		ConfigService configService = ServiceFactory.getConfigService();
		String notificationDays = (String) configService.getConfigEntry(userSession, CERT_NOTIFY_EXPIRE_IN_DAYS, null);
		if (notificationDays != null && notificationDays.trim().length() > 0) {
			try {
				return Integer.parseInt(notificationDays);
			} catch (NumberFormatException e) {
				debug.warning("server", CLASS_NAME, methodName, e);
			}
		}

		return NOTIFICATION_DAYS_DEFAULT;
	}

	/**
	 * Returns the literal text "null" for a null date. Otherwise it formats as yyyy-MM-dd HH:mm:ss
	 * in the JVM default time zone. A new SimpleDateFormat is made per call because that class is
	 * not thread-safe.
	 */
	@Override
	protected String getDateValue(Date date) {
		if (date == null) return "null";
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date).toString();
	}
}
