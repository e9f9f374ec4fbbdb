/*
 * Serves the device REST endpoints: POST adds a device, GET lists devices, PUT updates one and
 * DELETE removes one by UUID, all through the DeviceService fetched in the constructor. Every
 * endpoint runs in the same order: authenticate, check parameter names and values against the
 * static whitelists, then call the service. Authentication failures return their own response,
 * input errors become a 400 and service errors a 500. Listing goes through
 * listDevicesIncludingUnknown, which narrows by UUID and type, and buildResponseObject, which
 * renders each device under the localized labels built per instance. Adding calls
 * findBaseDeviceType, validateSerialNumber and findDeviceType in that order.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The Device resource adds, lists, updates and deletes devices.
 */
@Path("v1/devices")
public class DeviceResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();

	private DeviceService deviceService;

	/**
	 * Maps each Labels constant to message text fetched in the constructor; these strings become
	 * the JSON keys of each listed device.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(11);

	/**
	 * Static whitelists shared by all instances, filled once in the static block and only read
	 * afterwards; the name lists bound which top-level keys an add, update or list request may
	 * carry.
	 */
	private static final ArrayList<String> addValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> updateValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> listValidParamNames = new ArrayList<String>();
	/**
	 * Attribute names accepted inside the attributes object, each mapped to false. Only add
	 * accepts driveCert, autoPending, keyPrefix, numberOfKeys and machineID, and only update
	 * accepts serialNumber.
	 */
	private static final Map<String, Boolean> addValidAttributes = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> updateValidAttributes = new HashMap<String, Boolean>();

	static {
		addValidParamNames.add("serialNumber");
		addValidParamNames.add("type");
		addValidParamNames.add("attributes");

		updateValidParamNames.add("uuid");
		updateValidParamNames.add("type");
		updateValidParamNames.add("attributes");

		listValidParamNames.add("uuid");
		listValidParamNames.add("type");

		addValidAttributes.put("worldwideName", false);
		addValidAttributes.put("description", false);
		addValidAttributes.put("aliasOne", false);
		addValidAttributes.put("aliasTwo", false);
		addValidAttributes.put("symAlias", false);
		addValidAttributes.put("driveCert", false);
		addValidAttributes.put("autoPending", false);
		addValidAttributes.put("keyPrefix", false);
		addValidAttributes.put("numberOfKeys", false);
		addValidAttributes.put("deviceText", false);
		addValidAttributes.put("machineID", false);

		updateValidAttributes.put("description", false);
		updateValidAttributes.put("aliasOne", false);
		updateValidAttributes.put("aliasTwo", false);
		updateValidAttributes.put("symAlias", false);
		updateValidAttributes.put("worldwideName", false);
		updateValidAttributes.put("deviceText", false);
		updateValidAttributes.put("serialNumber", false);
	}

	/**
	 * Runs with the injected request context and fills every Labels constant, so displayAttribute
	 * always finds a label. It then fetches the DeviceService used by all endpoints.
	 */
	public DeviceResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0650I", null));
		labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
		labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
		labels.put(Labels.DEVICETYPE, getMessage("CTGKM0653I", null));
		labels.put(Labels.WWN, getMessage("CTGKM0654I", null));
		labels.put(Labels.SYMALIAS, getMessage("CTGKM0655I", null));
		labels.put(Labels.IPADDRESS, getMessage("CTGKM0656I", null));
		labels.put(Labels.KEYALIAS1, getMessage("CTGKM0657I", null));
		labels.put(Labels.KEYALIAS2, getMessage("CTGKM0658I", null));
		labels.put(Labels.DEVICETEXT, getMessage("CTGKM1421I", null));
		deviceService = ServiceFactory.getDeviceService();
	}

	/**
	 * Adds a device from a body with serialNumber, optional type and optional attributes. The
	 * status key holds "0" when DeviceService.addDevice returns true, and "1" with an error
	 * message when it returns false. A service exception becomes a 500.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "serialNumber"), @SwaggerParam(name = "type", required = false),
			@SwaggerParam(name = "attributes", required = false) })
	@SwaggerDescription(tag = "tag.devices")
	public Response addDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "addDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		// Authentication runs before any body parsing; the exception already carries the response
		// to send.
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String serialNumber;
		String deviceType;
		Properties attrs;
		try {
			// Rejects top-level keys outside addValidParamNames before any value is read.
			validateRequestParameterNames(reqBody, addValidParamNames);
			serialNumber = getParameterStringRequiredNonBlank(reqBody, "serialNumber").trim();
			attrs = getParameterProperties(reqBody, "attributes");
			deviceType = getParameterString(reqBody, "type");

			// The base family comes first because both the padding and the serial check depend on
			// it. It throws when no type is given and neither aliasOne nor symAlias is set.
			int baseType = findBaseDeviceType(attrs, deviceType);
			// An LTO serial number of 10 characters is padded to 12 with leading zeros.
			if (baseType == BaseDeviceFamily.LTO.ordinal() && serialNumber.length() == 10) {
				serialNumber = "00" + serialNumber;
			}
			// Example: the LTO serial "1234567890" is padded above to "001234567890" and passes
			// with length 12. LTO failures and all other families report different message keys.
			if (!validateSerialNumber(serialNumber, baseType)) {
				if (baseType == BaseDeviceFamily.LTO.ordinal()) {
					throw new KLMException("CTGKM0253E", new Object[] { serialNumber });
				}
				throw new KLMException("CTGKM0222E", new Object[] { serialNumber });
			}
			validatePropertyNames(attrs, addValidAttributes, "attributes");
			// findBaseDeviceType has already thrown for bodies with neither a type nor an alias,
			// so the LTO fallback here is reached only when symAlias is set.
			deviceType = findDeviceType(attrs, deviceType);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// Flattens the attributes into parallel name and value arrays in the same key order;
			// an empty attributes object yields two empty arrays.
			String[] attributeTypes = new String[attrs.size()];
			Object[] attributeValues = new String[attrs.size()];
			int idx = 0;
			for (Object key : attrs.keySet()) {
				attributeTypes[idx] = key.toString();
				attributeValues[idx] = attrs.get(key);
				idx++;
			}
			if (deviceService.addDevice(userSession, serialNumber, deviceType, attributeTypes, attributeValues)) {
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
			} else {
				obj.put(resource.getString("CTGKM6008I"), "1");
				obj.put(resource.getString("CTGKM6010I"), getMessage("CTGKM0002E", null));
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Lists non-pending devices, optionally narrowed by the uuid and type query parameters; the
	 * type is checked with validateDeviceGroupName first. If any device fails to render, the whole
	 * call becomes a 500.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "uuid"), @SwaggerQueryParam(name = "type") })
	@SwaggerDescription(tag = "tag.devices")
	public Response getDeviceList() {
		final String METHOD_NAME = "getDeviceList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceUuid;
		String deviceType;
		try {
			validateRequestParameterNames(servletRequest, listValidParamNames);
			deviceUuid = getParameterString(servletRequest, "uuid");
			deviceType = validateDeviceGroupName(getParameterString(servletRequest, "type"));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		JSONArray responseArray = new JSONArray();
		try {
			for (KLMDevice device : listDevicesIncludingUnknown(deviceUuid, deviceType)) {
				responseArray.add(buildResponseObject(device));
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
	 * Updates the device named by uuid. Only attributes present in the body, plus a given type,
	 * are copied into a fresh KLMDevice. When none are present, the service is not called and the
	 * response still reports status "0", with a different message.
	 */
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerObject({ @SwaggerParam(name = "uuid"), @SwaggerParam(name = "type", required = false),
			@SwaggerParam(name = "attributes", required = false) })
	@SwaggerDescription(tag = "tag.devices")
	public Response updateDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "updateDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String uuid;
		String deviceType;
		Properties properties;
		try {
			validateRequestParameterNames(reqBody, updateValidParamNames);
			uuid = getParameterStringRequiredNonBlank(reqBody, "uuid");
			// A uuid longer than 64 characters is a 400 here, before the service is reached.
			validateUuid(uuid);
			properties = getParameterProperties(reqBody, "attributes");
			deviceType = validateDeviceGroupName(getParameterString(reqBody, "type"));
			validatePropertyNames(properties, updateValidAttributes, "attributes");
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// Starts from an empty device. Each present property sets one field and marks
			// isUpdated, so absent keys leave their fields unset in the object passed to
			// updateDevice.
			KLMDevice klmDevice = new KLMDevice();
			boolean isUpdated = false;
			if (properties.getProperty("description") != null) {
				klmDevice.setDescription(properties.getProperty("description"));
				isUpdated = true;
			}
			if (properties.getProperty("aliasOne") != null) {
				klmDevice.setKeyAlias1(properties.getProperty("aliasOne"));
				isUpdated = true;
			}
			if (properties.getProperty("aliasTwo") != null) {
				klmDevice.setKeyAlias2(properties.getProperty("aliasTwo"));
				isUpdated = true;
			}
			if (properties.getProperty("symAlias") != null) {
				klmDevice.setSymAlias(properties.getProperty("symAlias"));
				isUpdated = true;
			}
			if (properties.getProperty("worldwideName") != null) {
				klmDevice.setWwn(properties.getProperty("worldwideName"));
				isUpdated = true;
			}
			if (properties.getProperty("serialNumber") != null) {
				klmDevice.setSerialNumber(properties.getProperty("serialNumber"));
				isUpdated = true;
			}
			if (properties.getProperty("deviceText") != null) {
				klmDevice.setDeviceText(properties.getProperty("deviceText"));
				isUpdated = true;
			}
			if (deviceType != null) {
				// The type name is turned into the stored type's instance id; a failed lookup
				// surfaces as a 500, not a 400.
				klmDevice.setDeviceType(deviceService.lookupDeviceType(userSession, deviceType).getInstanceId());
				isUpdated = true;
			}

			if (isUpdated) {
				deviceService.updateDevice(userSession, uuid, klmDevice);
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
			} else {
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), getMessage("CTGKM0509I", null));
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Deletes by the uuid path segment after the same 1 to 64 length check. A false return from
	 * the service yields status "1" with an error message inside a success response.
	 */
	@DELETE
	@Path("{uuid}")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerDescription(tag = "tag.devices")
	public Response deleteDevice(@PathParam("uuid") String deviceUuid) {
		final String METHOD_NAME = "deleteDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			validateUuid(deviceUuid);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			if (deviceService.deleteDevice(userSession, deviceUuid)) {
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
			} else {
				obj.put(resource.getString("CTGKM6008I"), "1");
				obj.put(resource.getString("CTGKM6010I"), getMessage("CTGKM0002E", null));
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Lists the devices that are not pending, by UUID and/or device type. Devices of unknown type
	 * are listed with the LTO and TS3592 device types, and when no type is given.
	 */
	private Collection<KLMDevice> listDevicesIncludingUnknown(String deviceUuid, String deviceType)
			throws KLMException {
		Collection<KLMDevice> result = null;
		// With a uuid, the result starts as that single device. A lookup exception returns an
		// empty list instead of an error, so an unknown uuid simply lists nothing.
		if (!isEmptyOrNull(deviceUuid)) {
			result = new ArrayList<KLMDevice>();
			try {
				result.add(deviceService.getDeviceByUuid(userSession, deviceUuid));
			} catch (KLMException ex) {
				result.clear();
				return result;
			}
		}
		// With a type, devices of the UNKNOWN type count as matches only when the type's base
		// family is LTO or TS3592.
		if (!isEmptyOrNull(deviceType)) {
			KLMDeviceType devType = deviceService.lookupDeviceType(userSession, deviceType);
			boolean withUnknown = devType.getBaseDeviceFamily() == BaseDeviceFamily.LTO.ordinal()
					|| devType.getBaseDeviceFamily() == BaseDeviceFamily.TS3592.ordinal();
			// The device picked by uuid must match the type. Example: an UNKNOWN-type device
			// queried with a TS3592 type is kept, but with a DS5K type the list is cleared.
			if (result != null) {
				for (KLMDevice device : result) {
					boolean unknown = device.getDeviceType() == DefaultDeviceType.UNKNOWN.ordinal();
					if ((unknown && !withUnknown) || (!unknown && device.getDeviceType() != devType.getInstanceId())) {
						result.clear();
						return result;
					}
				}
			} else {
				// Without a uuid, lists the named type and, for LTO and TS3592, appends the
				// UNKNOWN-type devices.
				result = deviceService.listDevices(userSession, deviceType);
				if (withUnknown) {
					result.addAll(deviceService.listDevices(userSession, DefaultDeviceType.UNKNOWN.name()));
				}
			}
		}
		// Reached only when neither uuid nor type is given; with a uuid and no type, result is
		// already set. Lists with the given empty or null type and appends the UNKNOWN-type
		// devices.
		if (result == null) {
			result = deviceService.listDevices(userSession, deviceType);
			result.addAll(deviceService.listDevices(userSession, DefaultDeviceType.UNKNOWN.name()));
		}
		// Pending devices are dropped in every branch by copying the rest into a new list.
		Collection<KLMDevice> nonPendingResult = new ArrayList<KLMDevice>();
		for (KLMDevice device : result) {
			if (!device.isPending()) {
				nonPendingResult.add(device);
			}
		}
		return nonPendingResult;
	}

	/**
	 * Builds one device's JSON object with the localized labels in a fixed order; null values are
	 * written as empty strings.
	 */
	private OrderedJSONObject buildResponseObject(KLMDevice device) throws KLMException {
		OrderedJSONObject outputObj = new OrderedJSONObject();
		KLMDeviceType devType = null;
		// With a type of -1 no lookup is made, and the type field is an empty string.
		if (device.getDeviceType() != -1) {
			devType = deviceService.lookupDeviceType(userSession, device.getDeviceType());
		}
		displayAttribute(outputObj, Labels.DESCRIPTION, device.getDescription());
		displayAttribute(outputObj, Labels.SERIALNUMBER, device.getSerialNumber());
		displayAttribute(outputObj, Labels.DEVICEUUID, device.getDeviceUuid());
		displayAttribute(outputObj, Labels.DEVICETYPE, devType != null ? devType.getName() : "");
		// Device text is written only for DS5K-family devices; for the others that key is absent.
		if (devType != null && devType.getBaseDeviceFamily() == BaseDeviceFamily.DS5K.ordinal()) {
			displayAttribute(outputObj, Labels.DEVICETEXT, device.getDeviceText());
		}
		displayAttribute(outputObj, Labels.WWN, device.getWwn());
		displayAttribute(outputObj, Labels.SYMALIAS, device.getSymAlias());
		displayAttribute(outputObj, Labels.IPADDRESS, device.getIpAddress());
		displayAttribute(outputObj, Labels.KEYALIAS1, device.getKeyAlias1());
		displayAttribute(outputObj, Labels.KEYALIAS2, device.getKeyAlias2());
		return outputObj;
	}

	/**
	 * Skips a label with no text in the map; since the constructor fills all ten, this only
	 * matters if a constant is added without a label.
	 */
	private void displayAttribute(OrderedJSONObject obj, Labels label, String value) {
		String nlsLabel = labels.get(label);
		if (nlsLabel != null) {
			obj.put(nlsLabel, value != null ? value : "");
		}
	}

	/**
	 * Without a device type, a device with aliasOne is a TS3592 device and one with symAlias an LTO
	 * device.
	 */
	private int findBaseDeviceType(Properties attrs, String deviceType) throws KLMException {
		if (deviceType == null) {
			if (!isEmptyOrNull(attrs.getProperty("aliasOne"))) {
				return BaseDeviceFamily.TS3592.ordinal();
			}
			if (!isEmptyOrNull(attrs.getProperty("symAlias"))) {
				return BaseDeviceFamily.LTO.ordinal();
			}
			// Reached with neither alias set, so a body that names no type must carry aliasOne or
			// symAlias; when both are set, aliasOne wins.
			throw new KLMException("CTGKM0830E", new Object[] { deviceType });
		}
		// A named type decides the family whatever the aliases hold.
		return getBaseFamily(deviceType);
	}

	/**
	 * Resolves the type name stored for a new device: a named type is validated, otherwise
	 * aliasOne picks TS3592 and anything else LTO. It relies on findBaseDeviceType having run
	 * first to reject bodies with neither alias.
	 */
	private String findDeviceType(Properties attrs, String deviceType) throws KLMException {
		if (deviceType == null) {
			if (!isEmptyOrNull(attrs.getProperty("aliasOne"))) {
				return DefaultDeviceType.TS3592.getDeviceTypeName();
			}
			return DefaultDeviceType.LTO.getDeviceTypeName();
		}
		return validateDeviceGroupName(deviceType);
	}

	/**
	 * A serial number is 12 characters long (LTO also 10 or 24, DS5K 1 to 48) and holds letters,
	 * digits, blanks and the characters . ; _ -
	 */
	private boolean validateSerialNumber(String serialNum, int baseType) {
		// Example: for LTO, lengths 10, 12 and 24 pass and 11 fails; DS5K accepts 1 to 48
		// characters; every other family needs exactly 12.
		int length = serialNum.length();
		boolean lengthOk;
		if (baseType == BaseDeviceFamily.DS5K.ordinal()) {
			lengthOk = length >= 1 && length <= 48;
		} else if (baseType == BaseDeviceFamily.LTO.ordinal()) {
			lengthOk = length == 10 || length == 12 || length == 24;
		} else {
			lengthOk = length == 12;
		}
		if (!lengthOk) {
			return false;
		}
		// Character.isLetter and isDigit accept any Unicode letter or digit, and isWhitespace
		// covers tabs and line breaks as well as spaces.
		for (int i = 0; i < length; i++) {
			char c = serialNum.charAt(i);
			if (!Character.isLetter(c) && !Character.isDigit(c) && !Character.isWhitespace(c) && c != '.'
					&& c != ';' && c != '_' && c != '-') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Bounds the length to 1 to 64 characters; a null uuid passes unchecked.
	 */
	private void validateUuid(String uuid) throws KLMException {
		if (uuid != null) {
			int length = uuid.length();
			if (length > 64 || length < 1) {
				throw new KLMException(EXCPT_INVALID_UUID, new Object[] { uuid });
			}
		}
	}

	/**
	 * Keys of the labels map, one per output field of buildResponseObject.
	 */
	private enum Labels {
		DESCRIPTION, SERIALNUMBER, DEVICEUUID, DEVICETYPE, WWN, SYMALIAS, IPADDRESS, KEYALIAS1, KEYALIAS2, DEVICETEXT
	}
}
