/*
 * Serves REST endpoints under v1/pendingMachineDevices to list, accept and reject pending pairings
 * of a device with a machine identifier. Each endpoint first verifies user authentication. It then
 * reads and checks the request parameters, answering 400 on bad input. Next it calls the
 * pending-auto service obtained in the constructor, answering 500 when that throws KLMException.
 * Accept and reject both address a pairing by a composite key of the form deviceUUID#machine
 * value. Listing fetches all pending pairings and filters them in memory by optional machineID and
 * machineText query parameters, turning each kept pairing into a JSON object keyed by localized
 * labels held in a per-instance map.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.icu.text.DateFormat;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.PendingAutoService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/pendingMachineDevices")
public class PendingMachineDeviceResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();

	OrderedJSONObject error;

	PendingAutoService pendingAutoServices;
	DeviceService deviceService;

	public PendingMachineDeviceResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		// Instance field initializers, including the labels map declared at the end of the class,
		// run as soon as this call returns, so the map exists before the puts below.
		super(httpHeaders, servletContext, request);
		// The labels map belongs to this resource and is filled with its own seven entries.
		// Output keys come from these messages, not from the enum names.
		labels.put(Labels.MACHINEID, getMessage("CTGKM1413I", null));
		labels.put(Labels.MACHINEUUID, getMessage("CTGKM1414I", null));
		labels.put(Labels.MACHINETEXT, getMessage("CTGKM1415I", null));
		labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
		labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
		labels.put(Labels.DEVICETEXT, getMessage("CTGKM1151I", null));
		labels.put(Labels.PENDINGDATE, getMessage("CTGKM1150I", null));
		// Looked up once per instance; every endpoint below hands its work to this pending-auto
		// service.
		pendingAutoServices = ServiceFactory.getPendingAutoService();
		deviceService = ServiceFactory.getDeviceService();		
	}

	/**
	 * Body keys allowed for accept, shared by all instances and filled once by the static block;
	 * the list is passed to validateRequestParameterNames after the values are read.
	 */
	private static final ArrayList<String> addValidParamNames = new ArrayList<String>();
	static {
		addValidParamNames.add("deviceUUID");
		addValidParamNames.add("machineID");
		addValidParamNames.add("machineText");
	}

	/**
	 * Body keys allowed for reject; here the machine part is named machineUUID, while accept takes
	 * machineID and machineText.
	 */
	private static final ArrayList<String> rejectValidParamNames = new ArrayList<String>();
	static {
		rejectValidParamNames.add("deviceUUID");
		rejectValidParamNames.add("machineUUID");
	}

	/**
	 * Query parameter names allowed for the list endpoint; both are optional filters.
	 */
	private static final ArrayList<String> ListValidParamNames = new ArrayList<String>();
	static {
		ListValidParamNames.add("machineID");
		ListValidParamNames.add("machineText");
	}

	/**
	 * Defines the list of labels to provide in the output of the REST actions.
	 */
	private static enum Labels {
		MACHINEID, MACHINEUUID, MACHINETEXT, SERIALNUMBER, DEVICEUUID, DEVICETEXT, PENDINGDATE
	}

	/**
	 * This method defines REST service to accept pending machine devices.
	 * 
	 * @param reqBody {@link OrderedJSONObject} as an input stream
	 * @return {@link OrderedJSONObject} as an output stream
	 */
	@POST
	@Path("accept")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "deviceUUID"), @SwaggerParam(required = false, name = "machineID"),
			@SwaggerParam(required = false, name = "machineText") })
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response acceptPendingMachineDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "acceptPendingMachineDevice";
		debug.entry("server", CLASS_NAME, "acceptPendingMachineDevice");

		OrderedJSONObject error;
		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceUUID = null;
		String machineID = null;
		String machineText = null;



		// Authenticate user.
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "acceptPendingMachineDevice", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "acceptPendingMachineDevice");
			return e.getResponse();
		}
		
		
		// Check and get the request body parameters
		try {
			// deviceUUID must be present and non-blank and is trimmed; machineID and machineText
			// are optional and kept untrimmed, so they reach the identifier exactly as sent.
			deviceUUID = (getParameterStringRequiredNonBlank(reqBody, "deviceUUID")).trim();
			machineID = getParameterString(reqBody, "machineID");
			machineText = getParameterString(reqBody, "machineText");
			// At least one machine value is needed to form the machine part of the composite key;
			// otherwise the request fails with 400 and CTGKM1401E.
			if (isEmptyOrNull(machineID) && isEmptyOrNull(machineText)) {
				error = Util.errorMessage("CTGKM1401E", resource.getString("CTGKM1401E"));
				return Util.errorResponse(400, error, locale);
			}

			// Runs after the values are read, so a missing deviceUUID or missing machine values
			// are reported before an unknown key.
			validateRequestParameterNames(reqBody, addValidParamNames);
			// Machine text must not exceed the maximum length.
			validateMachineText(machineText);
		} catch (KLMException e) {
			error = Util.errorMessage(e, locale);
			debug.trace("server", CLASS_NAME, "acceptPendingMachineDevice", e);
			debug.exit("server", CLASS_NAME, "acceptPendingMachineDevice");
			return Util.errorResponse(400, error, locale);
		}

		// Accept the pending machine device
		try {
			KLMDevice dev = new KLMDevice();
			dev.setDeviceUuid(deviceUUID);
		
			// machUUID becomes the machine part of the key. When both values are non-null the
			// later assignment wins, so machineText is used. Example: deviceUUID d1, machineID M1,
			// machineText T1 gives d1#T1, while only machineID M1 gives d1#M1. A non-null
			// machineText overrides even when it is empty.
			String machUUID = null;
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			if (machineID != null) {
				mid.setMachineID(machineID);
				machUUID = machineID;
			}
			if (machineText != null) {
				mid.setMachineText(machineText);
				machUUID = machineText;
			}
			
			KLMMachineDevice machDev = new KLMMachineDevice();
			machDev.setDevice(dev);
			machDev.setMachineID(mid);
			// Reject builds its key in this same deviceUUID#machine form from its deviceUUID and
			// machineUUID.
			String machDevUUID = deviceUUID + "#" + machUUID;
			machDev.setMachineDeviceUuid(machDevUUID);

			// Only a return of 0 fills obj; any other value still produces a success response,
			// with an empty body.
			int success = pendingAutoServices.acceptPendingMachineDevice(userSession, machDev, deviceUUID);
			if (success == 0) {
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();	
			return Util.errorResponse(500, Util.errorMessage(e, locale),
					locale);
		}
		return Util.successResponse(obj, locale);
	}

	
	/**
	 * This method defines REST service to get list of pending machine devices.
	 * 
	 * @return {@link OrderedJSONObject} as an output stream
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response listPendingMachineDevice() {
		final String METHOD_NAME = "listPendingMachineDevice";
		debug.entry("server", CLASS_NAME, "listPendingMachineDevice");

		String machineID = null;
		String machineText = null;

		// Authenticate user.
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "listPendingMachineDevice", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "listPendingMachineDevice");
			return e.getResponse();
		}

		try {
			// Filters come from the query string rather than a body, and either may be absent.
			machineID = getParameterString(servletRequest, "machineID");
			machineText = getParameterString(servletRequest, "machineText");
			validateRequestParameterNames(servletRequest, ListValidParamNames);
		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			Collection<KLMMachineDevice> devices = null;
			// The whole pending list is fetched, and filtering happens here rather than in the
			// service.
			devices = pendingAutoServices.listPendingMachineDevices(userSession);
			// An empty list returns a message object with a count of 0 instead of an empty array,
			// so clients see two response shapes.
			if (devices.size() == 0) {
				OrderedJSONObject responseObject = new OrderedJSONObject();
				responseObject.put(resource.getString("CTGKM6010I"), getMessage("CTGKM0649I", new Object[] { "0" }));
				return Util.successResponse(responseObject, locale);
			} else {
				JSONArray responseArray = new JSONArray();
				for (KLMMachineDevice device : devices) {
					// With machineID given, a pairing is kept when its machine ID matches ignoring
					// case and, if machineText is also given, its text matches too. A mismatch in
					// either direction aborts the whole listing with CTGKM1433E, caught below as
					// 500. Example: for filter A/X, a pairing A/Y throws at the inner check, and a
					// pairing B/X throws in the else branch.
					if (machineID != null && machineID.length() > 0) {
						KLMMachineIdentifier machIDIN = device.getMachineID();
						// Pairings lacking a machine identifier or machine ID are skipped without
						// error in this branch.
						if (machIDIN != null && machIDIN.getMachineID() != null) {
							if (machIDIN.getMachineID().equalsIgnoreCase(machineID)) {
								if (machineText != null && machineText.length() != 0) {
									if (machineText.equalsIgnoreCase(machIDIN.getMachineText())) {						
										responseArray.add(buildResponseObject(device));
									} else {
										throw new KLMException("CTGKM1433E", new Object[] { machineID, machineText });
									}
								} else {
									responseArray.add(buildResponseObject(device));
								}
							} else {
								if (machineText != null && machineText.equalsIgnoreCase(machIDIN.getMachineText())) {
									throw new KLMException("CTGKM1433E", new Object[] { machineID, machineText });
								}
							}
						}
					} else if (machineText != null && machineText.length() > 0) {
						KLMMachineIdentifier machIDIN = device.getMachineID();
						if (machIDIN != null) {
							if (machineText.equalsIgnoreCase(machIDIN.getMachineText())) {
								responseArray.add(buildResponseObject(device));
							}
						}
					} else {
						// With no filters, every pairing that has a machine identifier is
						// returned.
						KLMMachineIdentifier midTemp = device.getMachineID();
						if (midTemp != null) {
							responseArray.add(buildResponseObject(device));
						}
					}
				}
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.successResponse(responseArray, locale);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "listPendingMachineDevice", e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale),
					locale);
		}
	}
	
	
	/**
	 * This method defines REST service to reject pending machine devices.
	 * 
	 * @param reqBody {@link OrderedJSONObject} as an input stream
	 * @return {@link OrderedJSONObject} as an output stream
	 */
	@POST
	@Path("reject")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "deviceUUID"), @SwaggerParam(name = "machineUUID") })
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response rejectPendingMachineDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "rejectPendingMachineDevice";
		debug.entry("server", CLASS_NAME, "rejectPendingMachineDevice");

		OrderedJSONObject error;
		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceUUID = null;
		String machineID = null;

		// Authenticate user.
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "rejectPendingMachineDevice", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "rejectPendingMachineDevice");
			return e.getResponse();
		}
	
		// Check and get the request body parameters
		try {
			deviceUUID = (getParameterStringRequiredNonBlank(reqBody, "deviceUUID")).trim();
			// Both values are trimmed before the length check, so surrounding spaces do not count
			// toward the 64-character limit.
			machineID = (getParameterStringRequiredNonBlank(reqBody, "machineUUID")).trim();
			validateUuid(deviceUUID);
			validateUuid(machineID);
			validateRequestParameterNames(reqBody, rejectValidParamNames);
		} catch (KLMException e) {
			error = Util.errorMessage(e, locale);
			debug.trace("server", CLASS_NAME, "rejectPendingMachineDevice", e);
			debug.exit("server", CLASS_NAME, "rejectPendingMachineDevice");
			return Util.errorResponse(400, error, locale);
		}
		try {
			// Rebuilt in the same deviceUUID#machine form that accept creates.
			String machDevUUID = deviceUUID + "#" + machineID;
			pendingAutoServices.rejectPendingMachineDevice(userSession, machDevUUID);
			// Success is reported whenever the service returns without throwing.
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "rejectPendingMachineDevice", e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, "rejectPendingMachineDevice");
			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale),
					locale);
		}
		debug.exit("server", CLASS_NAME, "rejectPendingMachineDevice");
		return Util.successResponse(obj, locale);
	}
	
	
	/**
	 * Enforces a length of 1 to 64 characters and throws CTGKM0746E with the value otherwise; a
	 * null value passes unchecked. Example: a 65-character ID is rejected, while a 64-character
	 * one passes.
	 */
	private void validateUuid(String uuid) throws KLMException {
		final String METHOD_NAME = "validateUuid";
		debug.entry("server", CLASS_NAME, METHOD_NAME, new Object[] { "uuid = " + uuid });
		if (uuid != null) {
			int length = uuid.length();
			if (length > 64 || length < 1) {
				throw new KLMException("CTGKM0746E", new Object[] { uuid });
			}
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Builds a {@link JSONObject} to return to the request caller.
	 * 
	 * @param device a pending machine device
	 * @return a formatted {@link JSONObject} containing the fields of the
	 *         pending machine device
	 */
	private OrderedJSONObject buildResponseObject(KLMMachineDevice device) throws KLMException {
		
		final String METHOD_NAME = "buildResponseObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject outputObject = new OrderedJSONObject();

		// A pairing without a machine identifier yields an empty object; every caller in
		// listPendingMachineDevice checks for the identifier first.
		if (device.getMachineID() != null) {

			KLMDevice dev = device.getDevice();
			KLMMachineIdentifier mach = device.getMachineID();
			// ICU formatter with short date style and full time style, in the default locale.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
			// The pending date is written only when set, and written first, so it leads the key
			// order of the ordered object.
			if(device.getPendingDate() != null) {
				String normalizedDate = dateFormat.format(device.getPendingDate());
				buildJSONObjectOutputField(outputObject, Labels.PENDINGDATE, normalizedDate);			
			}
			// The insertion order of these calls fixes the key order in the output.
			buildJSONObjectOutputField(outputObject, Labels.MACHINEUUID, mach.getUuid());
			buildJSONObjectOutputField(outputObject, Labels.MACHINEID, mach.getMachineID());
			buildJSONObjectOutputField(outputObject, Labels.MACHINETEXT, mach.getMachineText());
			buildJSONObjectOutputField(outputObject, Labels.DEVICEUUID, dev.getDeviceUuid());
			buildJSONObjectOutputField(outputObject, Labels.SERIALNUMBER, dev.getSerialNumber());
			buildJSONObjectOutputField(outputObject, Labels.DEVICETEXT, dev.getDeviceText());
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return outputObject;

	}
	
	/**
	 * Allows up to 96 characters and accepts null; longer text throws CTGKM1434E. It only ever
	 * returns true, so callers rely on the exception.
	 */
	private boolean validateMachineText(String machineText) throws KLMException {
		if (machineText != null) {
			if (machineText.length() <= 96) {
				return true;
			}
			else 
				throw new KLMException("CTGKM1434E");
		}
		return true;
	}

	/**
	 * This method populate an {@link JSONObject} containing the keys value pairs
	 * 
	 * @param outputObject {@link JSONObject} containing the key attributes
	 *            values.
	 * @param label {@link Labels} the values types to associate the value represented
	 *            within the outputObject
	 * @param value {@link String} that represent the value associated to the label.
	 *            This value will be the value of the pair in outputObject.
	 */
	private void buildJSONObjectOutputField(JSONObject outputObject, Labels label, String value) {
		// The label must be one of the seven entries put by the constructor; the value is stored
		// as given.
		String nlsLabel = labels.get(label);
		outputObject.put(nlsLabel, value);
	}
	/**
	 * Held by each instance and sized 9 for the seven labels.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(9);

}
