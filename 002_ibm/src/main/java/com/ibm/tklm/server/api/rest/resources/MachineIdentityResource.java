/*
 * REST resource at v1/machines that adds (POST), deletes (DELETE), lists (GET) and updates (PUT)
 * machine identity records through the machine identity service. Every handler runs the same steps
 * in order: verify the user, check the parameter names against a per-operation list, read and
 * validate the values, then call the service. Bad input gives a 400 response, service failures
 * give a 500, and success gives an object with two entries keyed from the resource bundle. Add,
 * update and list always use the default DS5K device type name. The list handler turns each
 * machine into a JSON object whose keys come from the localized labels the constructor stores.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.MachineIdentityService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path(value = "v1/machines")
public class MachineIdentityResource extends APIResource {
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * Both services are fetched from ServiceFactory in the constructor, so each resource instance
	 * holds its own references.
	 */
	private MachineIdentityService machineIdentityService;
	private DeviceService deviceService;

	/**
	 * Inclusive bounds that validateMachineID applies: a 48-character ID is accepted and a
	 * 49-character one is rejected.
	 */
	protected static final int MACHINE_ID_MAX_LENGTH = 48;
	protected static final int MACHINE_ID_MIN_LENGTH = 1;

	/**
	 * Upper bound only; validateMachineText sets no minimum, so an empty text passes.
	 */
	protected static final int MACHINE_TEXT_MAX_LENGTH = 96;

	/**
	 * Lists of allowed parameter names, one per operation, filled in the static block.
	 * validateRequestParameterNames checks the request against the matching list before any value
	 * is read.
	 */
	private final static ArrayList<String> AddValidParamNames = new ArrayList<String>();
	private final static ArrayList<String> DeleteValidParamNames;
	private final static ArrayList<String> UpdateValidParamNames;
	/**
	 * Query parameter names accepted by the GET handler, as opposed to body fields for the other
	 * handlers.
	 */
	private final static ArrayList<String> getMachineIdentityList;

	public MachineIdentityResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request)
			throws KLMException {
		super(httpHeaders, servletContext, request);

		// The labels map is declared further down but is already built here, because instance
		// field initializers run after super() and before the rest of the constructor body.
		labels.put(Labels.MACHINEID, getMessage("CTGKM1413I", null));
		labels.put(Labels.MACHINEUUID, getMessage("CTGKM1414I", null));
		labels.put(Labels.MACHINETEXT, getMessage("CTGKM1415I", null));
		labels.put(Labels.DEVICETYPE, getMessage("CTGKM0653I", null));

		machineIdentityService = ServiceFactory.getMachineIdentityService();
		deviceService = ServiceFactory.getDeviceService();

	}

	static {
		AddValidParamNames.add("machineID");
		AddValidParamNames.add("machineText");

		DeleteValidParamNames = new ArrayList<String>();
		DeleteValidParamNames.add("machineUUID");
		DeleteValidParamNames.add("machineID");
		DeleteValidParamNames.add("machineText");

		UpdateValidParamNames = new ArrayList<String>();
		UpdateValidParamNames.add("machineUUID");
		UpdateValidParamNames.add("machineText");

		getMachineIdentityList = new ArrayList<String>();
		getMachineIdentityList.add("offset");
		getMachineIdentityList.add("count");

	}

	@POST
	@Produces({MediaType.APPLICATION_JSON})
	@SwaggerObject({
			@SwaggerParam(name = "machineID"),
			@SwaggerParam(name = "machineText", required = false), })
	@SwaggerDescription(tag = "tag.devices")
	public Response addMachineIdentity(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "addMachineIdentity";
		debug.entry("server", CLASS_NAME, "addMachineIdentity");

		OrderedJSONObject obj = new OrderedJSONObject();

		// check for authenticated user
		try {
			// Authentication comes first; on failure the exception's own response is returned and
			// the body is never read.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "addMachineIdentity", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "addMachineIdentity");
			return e.getResponse();
		}

		String machineID;
		String machineText;

		// Name checking comes before value reads, so an unknown key is rejected with 400 even when
		// the required fields are valid. machineID must be non-blank, while machineText may be
		// absent.
		try {
			// get the parameter values
			validateRequestParameterNames(reqBody, AddValidParamNames);
			machineID = this.getParameterStringRequiredNonBlank(reqBody, "machineID");
			machineText = this.getParameterString(reqBody, "machineText");

			validateMachineID(machineID);
			validateMachineText(machineText);

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "addMachineIdentity", e.getLocalizedMessage());
			// Input problems end here as 400 responses, before the service is ever called.
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			// The device type is not taken from the request; it is always the default DS5K type
			// name.
			machineIdentityService.addMachine(this.userSession, machineID, machineText, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName());

			// The success body has two bundle-keyed entries: the first holds the string "0" and
			// the second a bundle message.
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "addMachineIdentity", e.getLocalizedMessage());

			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		return Util.successResponse(obj, locale);
	}

	@DELETE
	@Produces({MediaType.APPLICATION_JSON})
	@DelModRestricted
	@SwaggerObject({
			@SwaggerParam(name = "machineUUID", required = false),
			@SwaggerParam(name = "machineID", required = false),
			@SwaggerParam(name = "machineText", required = false) })
	@SwaggerDescription(tag = "tag.devices")
	public Response deleteMachineIdentity(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "deleteMachineIdentity";
		debug.entry("server", CLASS_NAME, "deleteMachineIdentity");

		OrderedJSONObject obj = new OrderedJSONObject();

		// check for authenticated user
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "deleteMachineIdentity", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "deleteMachineIdentity");
			return e.getResponse();
		}

		String machineUUID;
		String machineID, machineText;

		try {
			// get the parameter values
			validateRequestParameterNames(reqBody, DeleteValidParamNames);
			// Each identifying field is optional on its own; the check below rejects a request
			// only when all three are missing.
			machineUUID = this.getParameterString(reqBody, "machineUUID");
			machineID = this.getParameterString(reqBody, "machineID");
			machineText = this.getParameterString(reqBody, "machineText");

			// at least one of the identifying parameters must be given
			if (isEmptyOrNull(machineUUID) && isEmptyOrNull(machineID) && isEmptyOrNull(machineText))
				throw new KLMException("CTGKM1410E", new Object[0]);

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "deleteMachineIdentity", e.getLocalizedMessage());
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			// Whichever of the three values were given, nulls included, are passed straight to the
			// service.
			machineIdentityService.deleteMachine(this.userSession, machineUUID, machineID, machineText);

			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "deleteMachineIdentity", e.getLocalizedMessage());

			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		return Util.successResponse(obj, locale);

	}

	/**
	 * Rejects non-null text longer than 96 UTF-16 chars; for example, 96 passes and 97 throws
	 * CTGKM1434E. A null value skips the check. The boolean result is always true and callers
	 * ignore it.
	 */
	private boolean validateMachineText(String machineText) throws KLMException {
		// Check valid parameter range value
		// Throws an exception for non-compliant value

		// machine Text is optional (empty or null acceptable)
		if (machineText != null) {
			int length = machineText.length();

			if (length > MACHINE_TEXT_MAX_LENGTH) {
				throw new KLMException("CTGKM1434E");
			}

		}

		return true;
	}

	/**
	 * Dereferences machineID with no null check; callers reach it only after
	 * getParameterStringRequiredNonBlank. Accepts lengths 1 to 48, so 0 or 49 throws CTGKM1411E.
	 */
	private boolean validateMachineID(String machineID) throws KLMException {
		// Check valid parameter range value
		// Throws an exception for non-compliant value

		int length = machineID.length();

		if ((length < MACHINE_ID_MIN_LENGTH) || (length > MACHINE_ID_MAX_LENGTH)) {
			throw new KLMException("CTGKM1411E");
		}

		return true;
	}

	/**
	 * Keys for output fields; the constructor maps each one to a localized label string.
	 */
	private enum Labels {
		MACHINEID,
		MACHINEUUID,
		MACHINETEXT,
		DEVICETYPE
	}

	/**
	 * Per-instance map from Labels to localized output keys; it holds four entries, which fits
	 * within the initial capacity of 10.
	 */
	final private Map<Labels, String> labels = new HashMap<Labels, String>(10);

	@GET
	@Produces({MediaType.APPLICATION_JSON})
	@SwaggerQueryParamsArray({
			@SwaggerQueryParam(name = "offset"),
			@SwaggerQueryParam(name = "count"),})
	@SwaggerDescription(tag = "tag.devices")
	public Response getMachineIdentityList() {

		final String METHOD_NAME = "getMachineIdentityList";
		debug.entry("server", CLASS_NAME, "getMachineIdentityList");

		int offset;
		int count;
		Collection<KLMMachineIdentifier> machines = null;

		// check for authenticated user
		try {
			verifyUserAuthentication();

		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "getMachineIdentityList", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "getMachineIdentityList");
			return e.getResponse();
		}

		try {
			// get the parameter values
			validateRequestParameterNames(servletRequest, getMachineIdentityList);
			// Both paging values are optional; if present, each must be a positive non-zero
			// integer.
			Integer offsetInt = this.getParameterIntPositiveNonZero(servletRequest, "offset");
			Integer countInt = this.getParameterIntPositiveNonZero(servletRequest, "count");

			validatePaginationParameters(offsetInt, countInt);

			// With neither value given, the window defaults to offset 1 and count 2000; otherwise
			// both values are unboxed as given.
			if (offsetInt == null && countInt == null) {
				// they provided nothing
				offset = 1;
				count = 2000;
			} else {
				offset = offsetInt;
				count = countInt;
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "getMachineIdentityList", e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			// Only machines of the default DS5K device type are listed, using the chosen offset
			// and count.
			machines = machineIdentityService.listMachines(this.userSession, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName(), offset, count);

			OrderedJSONObject responseObject = new OrderedJSONObject();

			// An empty result returns a single object holding a message built with "0", not an
			// empty array, so clients get a different JSON shape than for a non-empty list.
			if (machines == null || machines.size() == 0) {
				responseObject.put(resource.getString("CTGKM6010I"), getMessage("CTGKM1428I", new Object[] {
					"0"
				}));
				return Util.successResponse(responseObject, locale);

			} else {

				// Each machine is converted by buildResponseObject; a lookup failure there aborts
				// the whole list with a 500.
				JSONArray responseArray = new JSONArray();
				Iterator<KLMMachineIdentifier> iterator = machines.iterator();
				while (iterator.hasNext()) {

					KLMMachineIdentifier machine = iterator.next();
					responseObject = buildResponseObject(machine);
					responseArray.add(responseObject);
				}

				return Util.successResponse(responseArray, locale);
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "getMachineIdentityList", e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, "getMachineIdentityList");

			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}
	}

	/**
	 * A family type of -1 skips the device type lookup, leaving the device type value null. A
	 * lookup that returns null also leaves it null, and the field is still written either way.
	 * KLMException from the device service is rethrown to the list handler.
	 */
	private OrderedJSONObject buildResponseObject(KLMMachineIdentifier machine) throws KLMException {
		final String METHOD_NAME = "buildResponseObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject outputObject = new OrderedJSONObject();

		int devtypeInt;
		String devTypeStr = null;
		KLMDeviceType devType;

		devtypeInt = machine.getFamilyType();

		if (devtypeInt != -1) {
			try {
				devType = deviceService.lookupDeviceType(this.userSession, devtypeInt);

				if (devType != null) {
					devTypeStr = devType.getName();
				}
			} catch (KLMException e) {
				throw e;
			}
		}

		String machineID = machine.getMachineID();
		String machineUUID = machine.getUuid();
		String machineText = machine.getMachineText();

		buildJSONObjectOutputField(outputObject, Labels.MACHINEID, machineID);
		buildJSONObjectOutputField(outputObject, Labels.MACHINEUUID, machineUUID);

		// Machine text is left out when null or empty, while ID, UUID and device type are always
		// written, even when null.
		if (machineText != null && machineText.length() != 0) {
			buildJSONObjectOutputField(outputObject, Labels.MACHINETEXT, machineText);
		}

		buildJSONObjectOutputField(outputObject, Labels.DEVICETYPE, devTypeStr);

		return outputObject;
	}

	/**
	 * Looks up the localized label for the key, so the JSON keys follow the locale the constructor
	 * used.
	 */
	private void buildJSONObjectOutputField(JSONObject outputObject, Labels key, String value) {
		// Puts the value into the object under the localized label for the given key

		String nlsLabel = labels.get(key);
		outputObject.put(nlsLabel, value);
	}

	/**
	 * Updates only the text of the machine named by UUID; the machine ID cannot be changed here.
	 */
	@PUT
	@Produces({MediaType.APPLICATION_JSON})
	@SwaggerObject({
			@SwaggerParam(name = "machineUUID"),
			@SwaggerParam(name = "machineText") })
	@SwaggerDescription(tag = "tag.devices")
	public Response updateMachineIdentity(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "updateMachineIdentity";
		debug.entry("server", CLASS_NAME, "updateMachineIdentity");

		OrderedJSONObject obj = new OrderedJSONObject();

		// check for authenticated user
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "updateMachineIdentity", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "updateMachineIdentity");
			return e.getResponse();
		}

		String machineUUID;
		String machineText;

		try {
			// get the parameter values
			validateRequestParameterNames(reqBody, UpdateValidParamNames);
			// Both fields must be non-blank, so an update cannot clear the text to empty; only the
			// length limit is checked afterwards.
			machineUUID = this.getParameterStringRequiredNonBlank(reqBody, "machineUUID");
			machineText = this.getParameterStringRequiredNonBlank(reqBody, "machineText");

			validateMachineText(machineText);

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "updateMachineIdentity", e.getLocalizedMessage());
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			// As with add, the default DS5K device type name is passed instead of a value from the
			// request.
			machineIdentityService.updateMachine(this.userSession, machineUUID, machineText, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName());

			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "updateMachineIdentity", e.getLocalizedMessage());

			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		return Util.successResponse(obj, locale);
	}
}
