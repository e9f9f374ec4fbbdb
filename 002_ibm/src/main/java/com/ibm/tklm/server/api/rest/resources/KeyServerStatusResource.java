/*
 * Serves a GET that reports the key server's state as one flat JSON object. The request is
 * authenticated first, then the status is fetched from KeyServerService, and buildResponseObject
 * turns it into entries whose keys are the localized label texts of message IDs, not the IDs
 * themselves. The boolean fields pass through a helper that writes "false" when a value is
 * missing. Each field then goes through a shared writer that drops it, with a trace, when its
 * label text cannot be found. Authentication failures return the exception's own response, and a
 * KLMException from the service becomes an HTTP 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.tklm.server.api.KeyServerService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/keyServerStatus")
public class KeyServerStatusResource extends APIResource {
	/**
	 * Used only as the class identifier in debug entry, exit and trace calls.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	/**
	 * Resolved once per resource instance when the field initializers run, before the constructor
	 * body.
	 */
	private KeyServerService keyServerService = ServiceFactory.getKeyServerService();

	
	/**
	 * Labels for the three overall initialization flags; the response carries the text getMessage
	 * returns for each ID, never the ID string.
	 */
	private final static String MSG_KEYSTORES_STATE 		= "CTGKM0810I";
	private final static String MSG_TCP_TRANSPORTS_STATE	= "CTGKM0811I";
	private final static String MSG_SSL_TRANSPORTS_STATE	= "CTGKM0812I";

	/**
	 * Labels for the JAG device group, written only when that device type reports a status
	 * Properties.
	 */
	private final static String MSG_JAG_PRIMARY_CERT 		= "CTGKM0813I";
	private final static String MSG_JAG_SECONDARY_CERT 		= "CTGKM0814I";
	private final static String MSG_JAG_UNKNOWN_DEV_ACCEPTED= "CTGKM0815I";
	private final static String MSG_JAG_UNKNOWN_DEV_PENDING= "CTGKM0849I";
	private final static String MSG_JAG_ANY_DEVICES_DEFINED	= "CTGKM0816I";

	/**
	 * Labels for the group read from DeviceType_DISK.
	 */
	private final static String MSG_DS8K_UNKNOWN_DEV_ACCEPTED= "CTGKM0825I";
	private final static String MSG_DS8K_UNKNOWN_DEV_PENDING= "CTGKM0850I";
	private final static String MSG_DS8K_ANY_DEVICES_DEFINED= "CTGKM0826I";
	
	/**
	 * The LTO group has one more label than the DS5K and DISK groups, for the default key group
	 * flag.
	 */
	private final static String MSG_LTO_DEFAULT_KEYGROUP_DEFINED	= "CTGKM0817I";
	private final static String MSG_LTO_UNKNOWN_DEV_ACCEPTED		= "CTGKM0818I";
	private final static String MSG_LTO_UNKNOWN_DEV_PENDING			= "CTGKM0851I";
	private final static String MSG_LTO_ANY_DEVICES_DEFINED			= "CTGKM0819I";
	
	private final static String MSG_DS5K_UNKNOWN_DEV_ACCEPTED		= "CTGKM0853I";
	private final static String MSG_DS5K_UNKNOWN_DEV_PENDING		= "CTGKM0854I";
	private final static String MSG_DS5K_ANY_DEVICES_DEFINED		= "CTGKM0855I";
	
	/**
	 * Labels for transport and certificate alias values, which are copied unchanged rather than
	 * forced to booleans.
	 */
	private final static String MSG_TRANSPORT_TCP_PORT		= "CTGKM0820I";
	private final static String MSG_TRANSPORT_SSL_PORT		= "CTGKM0821I";
	private final static String MSG_TRANSPORT_SSL_CERT_ALIAS= "CTGKM0822I";
	private final static String MSG_TRANSPORT_SPIKE_SERVER_CERT_ALIAS = "CTGKM0827I";
	
	
	/**
	 * The port label is used only when the KMIP properties hold the port key; the status label is
	 * always written.
	 */
	private final static String MSG_KMIP_SSL_PORT		= "CTGKM0856I";
	private final static String MSG_KMIP_STATUS		= "CTGKM0857I";
	
	
	
	public KeyServerStatusResource(@Context HttpHeaders headers,
			@Context ServletContext context, @Context HttpServletRequest request)
					throws KLMException {
		super(headers, context, request);
	}

	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@SwaggerDescription(tag="tag.serverManagement")
	public Response getKeyServerStatus() {
		String METHOD_NAME = "listTemplates";
		
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		//to Handle authentication solution here
		try {
			// Must succeed before the status lookup; on failure the exception already holds the
			// HTTP response, which is returned as is.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		try {			
			
			TklmKeyServerStatus status = keyServerService.getKeyServerStatus(userSession,null);
			
			OrderedJSONObject responseObject = buildResponseObject(status);
			
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			
			return Util.successResponse(responseObject, locale);
	
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			
			e.printStackTrace();
			// Any KLMException from the lookup or the JSON build maps to a 500 carrying the
			// localized error text.
			return Util.errorResponse(500, Util.errorMessage(e, locale),locale);
		}
	}
	
	/**
	 * Entries are added in a fixed order, and OrderedJSONObject keeps that order in the output.
	 * Status, and the transport, spike and KMIP Properties it returns, are dereferenced without
	 * null checks. Per-device Properties may be null. For example, if the LTO Properties is null,
	 * all four LTO fields are missing from the response rather than set to "false".
	 */
	public OrderedJSONObject buildResponseObject(TklmKeyServerStatus status) {
		OrderedJSONObject responseObject = new OrderedJSONObject();
	
		buildJSONOutputObjectFieldBoolean(responseObject, MSG_KEYSTORES_STATE, status.getKeyStoresInitializedState());
		buildJSONOutputObjectFieldBoolean(responseObject, MSG_TCP_TRANSPORTS_STATE, status.getTCPTransportsInitializedState());
		buildJSONOutputObjectFieldBoolean(responseObject, MSG_SSL_TRANSPORTS_STATE, status.getSSLTransportsInitializedState());
		
		Properties jagStatus = status.getDeviceTypeStatus(KLMDevice.DeviceType_JAG);
		
		// A null Properties skips the whole group. A present Properties that lacks one key still
		// yields that field, set to "false" by the boolean helper.
		if (jagStatus != null) {
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_JAG_PRIMARY_CERT, jagStatus.get("isPrimaryCertDefined"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_JAG_SECONDARY_CERT, jagStatus.get("isSecondaryCertDefined"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_JAG_UNKNOWN_DEV_ACCEPTED, jagStatus.get("isUnknownDrivesAccepted"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_JAG_UNKNOWN_DEV_PENDING, jagStatus.get("isUnknownDrivesPendingAuto"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_JAG_ANY_DEVICES_DEFINED, jagStatus.get("isDevicesDefined"));
		}
		
		Properties ltoStatus = status.getDeviceTypeStatus(KLMDevice.DeviceType_LTO);		
		if (ltoStatus != null) {
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_LTO_DEFAULT_KEYGROUP_DEFINED, ltoStatus.get("isDefaultKeyGroupDefined"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_LTO_UNKNOWN_DEV_ACCEPTED, ltoStatus.get("isUnknownDrivesAccepted"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_LTO_UNKNOWN_DEV_PENDING, ltoStatus.get("isUnknownDrivesPendingAuto"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_LTO_ANY_DEVICES_DEFINED, ltoStatus.get("isDevicesDefined"));
		}
		
		Properties ds5kStatus = status.getDeviceTypeStatus(KLMDevice.DeviceType_DS5K);
		if (ds5kStatus != null) {
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_DS5K_UNKNOWN_DEV_ACCEPTED, ds5kStatus.get("isUnknownDrivesAccepted"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_DS5K_UNKNOWN_DEV_PENDING, ds5kStatus.get("isUnknownDrivesPendingAuto"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_DS5K_ANY_DEVICES_DEFINED, ds5kStatus.get("isDevicesDefined"));
		}
		
		// DS8K
		Properties ds8kStatus = status.getDeviceTypeStatus(KLMDevice.DeviceType_DISK);
		if (ds8kStatus != null) {
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_DS8K_UNKNOWN_DEV_ACCEPTED, ds8kStatus.get("isUnknownDrivesAccepted"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_DS8K_UNKNOWN_DEV_PENDING, ds8kStatus.get("isUnknownDrivesPendingAuto"));
			buildJSONOutputObjectFieldBoolean(responseObject, MSG_DS8K_ANY_DEVICES_DEFINED, ds8kStatus.get("isDevicesDefined"));
		}
		
		// Each transport value is written only if its key is present, so an absent port produces
		// no field at all instead of "false".
		Properties transportProps = status.getTransportProperties();
		if (transportProps.containsKey("TransportListener.tcp.port")) {
			buildJSONOutputObjectField(responseObject, MSG_TRANSPORT_TCP_PORT, transportProps.get("TransportListener.tcp.port"));
		}
		if (transportProps.containsKey("TransportListener.ssl.port")) {
			buildJSONOutputObjectField(responseObject, MSG_TRANSPORT_SSL_PORT, transportProps.get("TransportListener.ssl.port"));
		}
		if (transportProps.containsKey("config.keystore.ssl.certalias")) {
			buildJSONOutputObjectField(responseObject, MSG_TRANSPORT_SSL_CERT_ALIAS, transportProps.get("config.keystore.ssl.certalias"));
		}
		
		Properties spikeProps = status.getSpikeProperties();
		if (spikeProps.containsKey("config.keystore.IKEV2SERVER.certalias")){
			buildJSONOutputObjectField(responseObject, MSG_TRANSPORT_SPIKE_SERVER_CERT_ALIAS, spikeProps.get("config.keystore.IKEV2SERVER.certalias"));
		}
		
		Properties kmipProps = status.getKMIPProperties();
		if (kmipProps.containsKey("KMIPListener.ssl.port")) {
			buildJSONOutputObjectField(responseObject, MSG_KMIP_SSL_PORT, kmipProps.get("KMIPListener.ssl.port"));
		}		
		// Always written, so a null KMIP status appears as "false".
		buildJSONOutputObjectFieldBoolean(responseObject, MSG_KMIP_STATUS, status.getKMIPStatus());
		return responseObject;
	}
	
/**
 * Turns a null value into the string "false" and leaves any other value as it is. For example, a
 * Properties lookup that finds nothing produces "false", while Boolean.TRUE or the string "true"
 * passes through unchanged, with its own type.
 */
private void buildJSONOutputObjectFieldBoolean(OrderedJSONObject responseObject, 
			                                   String promptMessageID, Object valueObj) {
		
		// if object is null, update it to Boolean.FALSE							                  	
		if (valueObj ==null) {
			valueObj = Boolean.FALSE.toString();
		}
		this.buildJSONOutputObjectField(responseObject, promptMessageID, valueObj);
	}

	/**
	 * Helper method to add field and prompt message ID translated in locale.
	 * @param responseObject the JSON object to add name/value pair
	 * @param promptMessageID the field prompt
	 * @param valueObj the value
	 */
	private void buildJSONOutputObjectField(OrderedJSONObject responseObject, 
			 String promptMessageID, Object valueObj) {
		final String METHOD_NAME = "buildJSONOutputObjectField";
		
		// The message is looked up with no substitution arguments. A null result means no label
		// exists, and the field is left out.
		String promptText = getMessage(promptMessageID, null);
		if (promptText != null) {
			// The label is looked up a second time for the key. If two IDs resolve to the same
			// text, put keeps only the later value.
			responseObject.put(getMessage(promptMessageID, null), (valueObj ==null) ? "null" : valueObj);
		} else {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Label text not found for " + promptMessageID);
		}
	}

}
