/*
 * Exposes REST endpoints under v1/pendingMachineDevices for accepting, listing and rejecting
 * pending machine-device pairings. Every endpoint first calls verifyUserAuthentication and returns
 * its response on failure. It then reads and checks the request parameters, answering 400 on a
 * KLMException, and then calls the pending-auto service fetched in the constructor, answering 500
 * on a KLMException there. Accept and reject address a pairing by a key of the form
 * deviceUUID#machine-part. Listing filters the service result in memory and turns each pairing
 * into a JSON object whose keys are the localized labels held in the labels map.
 */
package com.ibm.tklm.server.api.rest.resources;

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
 * 
 * PendingMachineDeviceResource handles pending machine devices
 */

@Path("v1/pendingMachineDevices")
public class PendingMachineDeviceResource extends APIResource {

	/**
	 * Canonical name of the runtime class, passed as the class argument to every debug entry,
	 * trace and exit call here.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	OrderedJSONObject error;

	PendingAutoService pendingAutoServices;

	DeviceService deviceService;

	/**
	 * Keys that will be used for creating the JSONObjects for output.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(9);

	/**
	 * Receives the injected JAX-RS context objects and hands them to the superclass. It then fills
	 * the label keys that buildJSONObjectOutputField reads and fetches the services from
	 * ServiceFactory. The declared KLMException propagates to whoever constructs the resource.
	 */
	public PendingMachineDeviceResource(@Context HttpHeaders ctx, @Context ServletContext servletContext,
			@Context HttpServletRequest servletRequest) throws KLMException {
		super(ctx, servletContext, servletRequest);
		// The map belongs to this resource and is filled on construction with its own localized
		// messages.
		labels.put(Labels.MACHINEID, getMessage("CTGKM1413I", null));
		labels.put(Labels.MACHINEUUID, getMessage("CTGKM1414I", null));
		labels.put(Labels.MACHINETEXT, getMessage("CTGKM1415I", null));
		labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
		labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
		labels.put(Labels.DEVICETEXT, getMessage("CTGKM1151I", null));
		labels.put(Labels.PENDINGDATE, getMessage("CTGKM1150I", null));

		// The accept, list and reject handlers below all go through this service.
		pendingAutoServices = ServiceFactory.getPendingAutoService();
		deviceService = ServiceFactory.getDeviceService();
	}

	/**
	 * Name list handed to validateRequestParameterNames for the accept body; its entries match the
	 * body keys that acceptPendingMachineDevice reads.
	 */
	private static final ArrayList<String> addValidParamNames = new ArrayList<String>();
	static {
		addValidParamNames.add("deviceUUID");
		addValidParamNames.add("machineID");
		addValidParamNames.add("machineText");
	}

	/**
	 * Name list for the reject body; note the key here is machineUUID, not machineID.
	 */
	private static final ArrayList<String> rejectValidParamNames = new ArrayList<String>();
	static {
		rejectValidParamNames.add("deviceUUID");
		rejectValidParamNames.add("machineUUID");
	}
	/**
	 * Name list for the list endpoint, checked against the query parameters of servletRequest
	 * rather than a JSON body.
	 */
	private static final ArrayList<String> ListValidParamNames = new ArrayList<String>();
	static {
		ListValidParamNames.add("machineID");
		ListValidParamNames.add("machineText");
	}

	/**
	 * Accepts a pending pairing named by a required deviceUUID plus at least one of machineID or
	 * machineText; the checks return 400 and service failures return 500.
	 */
	@POST
	@Path("accept")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "deviceUUID"),
			@SwaggerParam(name = "machineID", required = false),
			@SwaggerParam(name = "machineText", required = false) })
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response acceptPendingMachineDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "acceptPendingMachineDevice";
		debug.entry("server", CLASS_NAME, "acceptPendingMachineDevice");
		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceUUID = null;
		String machineID = null;
		String machineText = null;
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "acceptPendingMachineDevice", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "acceptPendingMachineDevice");
			return e.getResponse();
		}
		try {
			// deviceUUID must be present and non-blank and is trimmed; the two machine fields are
			// optional here and checked together below.
			deviceUUID = getParameterStringRequiredNonBlank(reqBody, "deviceUUID").trim();
			machineID = getParameterString(reqBody, "machineID");
			machineText = getParameterString(reqBody, "machineText");
			// This runs before parameter-name validation, so a body lacking both identifiers gets
			// CTGKM1401E even if it also carries unknown keys.
			if (isEmptyOrNull(machineID) && isEmptyOrNull(machineText)) {
				OrderedJSONObject error = Util.errorMessage("CTGKM1401E", resource
						.getString("CTGKM1401E"));
				return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, locale);
			}
			validateRequestParameterNames(reqBody, addValidParamNames);

			// Text longer than 96 characters throws CTGKM1434E, which the catch below turns into a
			// 400.
			validateMachineText(machineText);

		} catch (KLMException e) {
			OrderedJSONObject error = Util.errorMessage(e, locale);
			debug.trace("server", CLASS_NAME, "acceptPendingMachineDevice", e);
			debug.exit("server", CLASS_NAME, "acceptPendingMachineDevice");
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, locale);
		}
		try {

			KLMDevice dev = new KLMDevice();
			dev.setDeviceUuid(deviceUUID);
			String machUUID = null;
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			if (machineID != null) {
				mid.setMachineID(machineID);
				machUUID = machineID;
			}
			// Both values go into the identifier, but the text is assigned second and so overrides
			// machUUID when both are given.
			if (machineText != null) {
				mid.setMachineText(machineText);
				machUUID = machineText;
			}

			KLMMachineDevice machDev = new KLMMachineDevice();
			machDev.setDevice(dev);
			machDev.setMachineID(mid);

			// Example: deviceUUID "D1" with machineID "M1" gives "D1#M1"; adding machineText "T1"
			// gives "D1#T1".
			String machDevUUID = deviceUUID + "#" + machUUID;
			machDev.setMachineDeviceUuid(machDevUUID);
			// The body gets the status fields only when the service returns 0; any other return
			// still yields a success response with an empty object.
			int success = pendingAutoServices.acceptPendingMachineDevice(userSession, machDev, deviceUUID);
			if (success == 0) {
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "acceptPendingMachineDevice", e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}
		return Util.successResponse(obj, locale);
	}

	/**
	 * Reads the optional machineID and machineText query filters, fetches all pending pairings and
	 * filters them in memory.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response listPendingMachineDevice() {

		final String METHOD_NAME = "listPendingMachineDevice";
		debug.entry("server", CLASS_NAME, "listPendingMachineDevice");
		String machineID = null;
		String machineText = null;

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "listPendingMachineDevice", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "listPendingMachineDevice");
			return e.getResponse();
		}

		try {
			machineID = getParameterString(servletRequest, "machineID");
			machineText = getParameterString(servletRequest, "machineText");
			validateRequestParameterNames(servletRequest, ListValidParamNames);

		} catch (KLMException e) {
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}
		try {
			Collection<KLMMachineDevice> devices = pendingAutoServices.listPendingMachineDevices(userSession);
			// An empty service result answers with a message object carrying the count 0. A
			// non-empty result whose entries all fail the filters answers with an empty array
			// instead.
			if (devices.size() == 0) {
				OrderedJSONObject responseObject = new OrderedJSONObject();
				responseObject.put(resource.getString("CTGKM6010I"), getMessage("CTGKM0649I",
						new Object[] { "0" }));
				return Util.successResponse(responseObject, locale);
			}

			JSONArray responseArray = new JSONArray();
			// Only devices matching the given machineID / machineText filters are returned
			for (KLMMachineDevice device : devices) {
				// With a machineID filter, entries with a null identifier or null machine ID are
				// skipped. A case-insensitive ID match is added unless a non-empty machineText
				// filter differs from its text. A non-matching ID whose text equals the
				// machineText filter also throws. Both throws raise CTGKM1433E, which the outer
				// catch turns into a 500 for the whole request. Example: filters "m1"/"A" against
				// an entry M1/B throws.
				if (machineID != null && machineID.length() > 0) {
					KLMMachineIdentifier machIDIN = device.getMachineID();
					if (machIDIN != null && machIDIN.getMachineID() != null) {
						if (machIDIN.getMachineID().equalsIgnoreCase(machineID)) {
							if (machineText != null && machineText.length() != 0
									&& !machineText.equalsIgnoreCase(machIDIN.getMachineText())) {
								throw new KLMException("CTGKM1433E", new Object[] { machineID, machineText });
							}
							responseArray.add(buildResponseObject(device));
						} else if (machineText != null && machineText.equalsIgnoreCase(machIDIN.getMachineText())) {
							throw new KLMException("CTGKM1433E", new Object[] { machineID, machineText });
						}
					}
				} else if (machineText != null && machineText.length() > 0) {
					// Text-only filter: entries match case-insensitively on machine text alone.
					KLMMachineIdentifier machIDIN = device.getMachineID();
					if (machIDIN != null && machineText.equalsIgnoreCase(machIDIN.getMachineText())) responseArray.add(buildResponseObject(device));
				} else if (device.getMachineID() != null) {
					// With no filters, every entry that has a machine identifier is returned.
					responseArray.add(buildResponseObject(device));
				}
			}

			debug.exit("server", CLASS_NAME, "listPendingMachineDevice");
			return Util.successResponse(responseArray, locale);

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "listPendingMachineDevice", e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

	}

	/**
	 * REST API method reject. Rejects the pending machine device for the given deviceUUID and
	 * machineUUID.
	 * 
	 * @return 200 (OK) when the rejection succeeds, 400 (Bad request) when the request parameters
	 *         are invalid, 500 (Internal Server Error) when the operation fails on the server.
	 */

	@POST
	@Path("reject")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "deviceUUID"), @SwaggerParam(name = "machineUUID") })
	@SwaggerDescription(tag = "tag.pendingObject")
	public Response rejectPendingMachineDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "rejectPendingMachineDevice";
		debug.entry("server", CLASS_NAME, "rejectPendingMachineDevice");
		OrderedJSONObject obj = new OrderedJSONObject();

		String deviceUUID = null;
		String machineID = null;

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "rejectPendingMachineDevice", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "rejectPendingMachineDevice");
			return e.getResponse();
		}

		try {
			deviceUUID = getParameterStringRequiredNonBlank(reqBody, "deviceUUID").trim();
			// The value of the machineUUID key becomes the part after '#' in the pairing key.
			machineID = getParameterStringRequiredNonBlank(reqBody, "machineUUID").trim();
			// Both trimmed values must be 1 to 64 characters long; otherwise CTGKM0746E is raised
			// and answered with 400.
			validateUuid(deviceUUID);
			validateUuid(machineID);
			validateRequestParameterNames(reqBody, rejectValidParamNames);
		} catch (KLMException e) {
			OrderedJSONObject error = Util.errorMessage(e, locale);
			debug.trace("server", CLASS_NAME, "rejectPendingMachineDevice", e);
			debug.exit("server", CLASS_NAME, "rejectPendingMachineDevice");
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, locale);
		}

		try {

			// Same key shape as accept: deviceUUID "D1" and machineUUID "M1" give "D1#M1".
			String machDevUUID = deviceUUID + "#" + machineID;
			pendingAutoServices.rejectPendingMachineDevice(userSession, machDevUUID);
			// Reaching this point means the service call returned without throwing; the body
			// reports code 0 and the CTGKM6026I message.
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "rejectPendingMachineDevice", e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, "rejectPendingMachineDevice");
			e.printStackTrace();
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, "rejectPendingMachineDevice");
		return Util.successResponse(obj, locale);
	}

	/**
	 * A null uuid skips the check; otherwise lengths 1 to 64 pass, so a value of 0 or 65
	 * characters throws CTGKM0746E carrying the value.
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
	 * Builds one JSON object per pairing, keyed by localized labels, and returns it empty when the
	 * pairing has no machine identifier. Field order follows the calls: pending date (when
	 * present), machine UUID, machine ID, machine text, device UUID, serial number, device text.
	 */
	private OrderedJSONObject buildResponseObject(KLMMachineDevice device) throws KLMException {

		final String METHOD_NAME = "buildResponseObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject outputObject = new OrderedJSONObject();

		if (device.getMachineID() != null) {

			KLMDevice dev = device.getDevice();
			KLMMachineIdentifier mach = device.getMachineID();

			// Short date style with full time style, formatted in the JVM's default locale; the
			// request locale is not used here.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);

			if (device.getPendingDate() != null) {
				String normalizedDate = dateFormat.format(device.getPendingDate());
				buildJSONObjectOutputField(outputObject, Labels.PENDINGDATE, normalizedDate);
			}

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
	 * Returns true for null text or text of up to 96 characters; 96 passes and 97 throws
	 * CTGKM1434E.
	 */
	private boolean validateMachineText(String machineText) throws KLMException {
		if (machineText != null) {
			if (machineText.length() <= 96) {
				return true;
			} else {
				throw new KLMException("CTGKM1434E");
			}
		}
		return true;
	}

	/**
	 * Stores value under the localized key found in labels for this constant, so the output keys
	 * follow whatever messages the constructor loaded.
	 */
	private void buildJSONObjectOutputField(final JSONObject outputObject, final PendingMachineDeviceResource.Labels label,
			final String value) {
		String nlsLabel = labels.get(label);
		outputObject.put(nlsLabel, value);
	}

	/**
	 * Each of the seven constants gets exactly one label entry in the constructor.
	 */
	private enum Labels {
		MACHINEID, MACHINEUUID, MACHINETEXT, SERIALNUMBER, DEVICEUUID, DEVICETEXT, PENDINGDATE

	}

}
