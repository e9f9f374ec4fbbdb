/*
 * Serves v1/pendingDevices, where devices awaiting a decision are listed with GET, accepted with
 * POST accept, or rejected with POST reject. Each handler checks authentication, then checks the
 * parameter names and values (errors give 400), then calls PendingAutoService (errors give 500).
 * Accept and reject get an int status back, which putResult turns into a result code and message,
 * so a non-zero status still goes out in a success response rather than as an HTTP error. List
 * entries carry the pending date and device text ahead of the same device fields
 * MachineDeviceResource writes.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.PendingAutoService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The Pending Device resource lists, accepts and rejects pending devices.
 */
@Path("v1/pendingDevices")
public class PendingDeviceResource extends APIResource {

	/**
	 * Used in the shown code only as the class identifier for the debug entry, trace and exit
	 * calls.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * Obtained once per instance in the constructor and shared by the three handlers.
	 */
	private PendingAutoService pendingAutoServices;

	/**
	 * Label texts looked up in the constructor and used as JSON keys of each listed device; all
	 * eleven are filled before any handler runs.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(11);

	/**
	 * Whitelists of parameter names: an accept body allows deviceUUID, usage and deviceText, a
	 * reject body allows only deviceUUID, and the listing query allows only usage. They are filled
	 * once in the static block and only read afterwards.
	 */
	private static final ArrayList<String> acceptValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> rejectValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> listValidParamNames = new ArrayList<String>();

	static {
		acceptValidParamNames.add("deviceUUID");
		acceptValidParamNames.add("usage");
		acceptValidParamNames.add("deviceText");

		rejectValidParamNames.add("deviceUUID");

		listValidParamNames.add("usage");
	}

	public PendingDeviceResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		labels.put(Labels.PENDINGDATE, getMessage("CTGKM1150I", null));
		labels.put(Labels.DEVICETEXT, getMessage("CTGKM1151I", null));
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0650I", null));
		labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
		labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
		labels.put(Labels.DEVICETYPE, getMessage("CTGKM0653I", null));
		labels.put(Labels.WWN, getMessage("CTGKM0654I", null));
		labels.put(Labels.SYMALIAS, getMessage("CTGKM0655I", null));
		labels.put(Labels.IPADDRESS, getMessage("CTGKM0656I", null));
		labels.put(Labels.KEYALIAS1, getMessage("CTGKM0657I", null));
		labels.put(Labels.KEYALIAS2, getMessage("CTGKM0658I", null));
		pendingAutoServices = ServiceFactory.getPendingAutoService();
	}

	/**
	 * Accepts the pending device named by deviceUUID. usage and deviceText are optional and are
	 * passed to the service as read, without the validateFamilyDeviceGroupName check the listing
	 * applies to usage.
	 */
	@POST
	@Path("accept")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "deviceUUID"), @SwaggerParam(name = "usage", required = false),
			@SwaggerParam(name = "deviceText", required = false) })
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response acceptPendingDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "acceptPendingDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceUUID;
		String deviceType;
		String deviceText;
		try {
			validateRequestParameterNames(reqBody, acceptValidParamNames);
			deviceUUID = getParameterStringRequiredNonBlank(reqBody, "deviceUUID");
			deviceType = getParameterString(reqBody, "usage");
			deviceText = getParameterString(reqBody, "deviceText");
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// The service's int status, not an exception, decides whether the body reports
			// success; a thrown KLMException still becomes a 500.
			int success = pendingAutoServices.acceptPendingDevice(userSession, deviceUUID, deviceType, deviceText);
			putResult(obj, success);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Lists pending devices, optionally filtered by usage. The value returned by
	 * validateFamilyDeviceGroupName, not the raw parameter, goes to the service; it is null when
	 * usage is absent.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "usage") })
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response getPendingDeviceList() {
		final String METHOD_NAME = "getPendingDeviceList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceType;
		try {
			validateRequestParameterNames(servletRequest, listValidParamNames);
			deviceType = validateFamilyDeviceGroupName(getParameterString(servletRequest, "usage"));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		JSONArray responseArray = new JSONArray();
		try {
			Collection<KLMDevice> devices = pendingAutoServices.listPendingDevices(userSession, deviceType);
			// A null collection is tolerated and yields an empty JSON array, as does an empty one.
			if (devices != null) {
				for (KLMDevice device : devices) {
					responseArray.add(buildResponseObject(device));
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseArray, locale);
	}

	/**
	 * Rejects the pending device named by deviceUUID, the only accepted body key; its status goes
	 * through putResult like accept's.
	 */
	@POST
	@Path("reject")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "deviceUUID") })
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response rejectPendingDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "rejectPendingDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceUUID;
		try {
			validateRequestParameterNames(reqBody, rejectValidParamNames);
			deviceUUID = getParameterStringRequiredNonBlank(reqBody, "deviceUUID");
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// The status from rejectPendingDevice goes straight into putResult.
			putResult(obj, pendingAutoServices.rejectPendingDevice(userSession, deviceUUID));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * The service answers 0 when the operation succeeded.
	 */
	private void putResult(OrderedJSONObject obj, int success) {
		// 0 gives result code "0" and the success message. Any other value, for example 1 or -1,
		// gives code "1" and the CTGKM0002E message text. Both callers still wrap the body with
		// successResponse.
		if (success == 0) {
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} else {
			obj.put(resource.getString("CTGKM6008I"), "1");
			obj.put(resource.getString("CTGKM6010I"), getMessage("CTGKM0002E", null));
		}
	}

	/**
	 * Turns one pending device into a JSON object with all eleven label keys in a fixed order,
	 * pending date and device text first. The device type and the date are converted to strings
	 * before any field is written.
	 */
	private OrderedJSONObject buildResponseObject(KLMDevice device) throws KLMException {
		OrderedJSONObject outputObj = new OrderedJSONObject();
		String devTypeStr = null;
		// -1 means no device type and skips the lookup; when it is skipped, or the lookup returns
		// null, the type field becomes an empty string.
		if (device.getDeviceType() != -1) {
			KLMDeviceType devType = deviceService.lookupDeviceType(userSession, device.getDeviceType());
			if (devType != null) {
				devTypeStr = devType.getName();
			}
		}
		String normalizedDate = null;
		// getDateTimeInstance without a locale uses the JVM default locale, not the request's,
		// with a SHORT date style and a FULL time style. A null pending date is written as an
		// empty string.
		if (device.getPendingDate() != null) {
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
			normalizedDate = dateFormat.format(device.getPendingDate());
		}
		displayAttribute(outputObj, Labels.PENDINGDATE, normalizedDate);
		displayAttribute(outputObj, Labels.DEVICETEXT, device.getDeviceText());
		displayAttribute(outputObj, Labels.DESCRIPTION, device.getDescription());
		displayAttribute(outputObj, Labels.SERIALNUMBER, device.getSerialNumber());
		displayAttribute(outputObj, Labels.DEVICEUUID, device.getDeviceUuid());
		displayAttribute(outputObj, Labels.DEVICETYPE, devTypeStr);
		displayAttribute(outputObj, Labels.WWN, device.getWwn());
		displayAttribute(outputObj, Labels.SYMALIAS, device.getSymAlias());
		displayAttribute(outputObj, Labels.IPADDRESS, device.getIpAddress());
		displayAttribute(outputObj, Labels.KEYALIAS1, device.getKeyAlias1());
		displayAttribute(outputObj, Labels.KEYALIAS2, device.getKeyAlias2());
		return outputObj;
	}

	/**
	 * A null value is written as "", so every key is present in each listed device.
	 */
	private void displayAttribute(OrderedJSONObject obj, Labels label, String value) {
		obj.put(labels.get(label), value != null ? value : "");
	}

	/**
	 * Keys for the labels map; each constant gets its text in the constructor.
	 */
	private enum Labels {
		PENDINGDATE, DEVICETEXT, DESCRIPTION, SERIALNUMBER, DEVICEUUID, DEVICETYPE, WWN, SYMALIAS, IPADDRESS, KEYALIAS1, KEYALIAS2
	}
}
