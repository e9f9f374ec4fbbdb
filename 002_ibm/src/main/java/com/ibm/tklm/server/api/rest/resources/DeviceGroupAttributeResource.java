/*
 * Serves REST requests under v1/deviceGroupAttributes that read, set and remove the extended
 * properties of one device group. Each handler first checks the caller's session. It then
 * validates the request parameters, which gives 400 on failure. Finally it looks the group up
 * through DeviceService and acts on it, which gives 500 on a thrown KLMException. Which properties
 * a group may hold depends on its base device family: validDeviceAttributes computes that set, and
 * all three operations apply it. The static name sets further limit which properties can be
 * updated or deleted at all, and response keys come from the labels map filled in the constructor.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The Device Group Attribute resource lists, updates and deletes the attributes of a device group.
 */
@Path("v1/deviceGroupAttributes")
public class DeviceGroupAttributeResource extends APIResource {

	/**
	 * Runtime class's canonical name, passed to every debug entry, exit and trace call as the
	 * class tag.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	private DeviceService deviceService;

	/**
	 * Maps each GET response field to its display key. The constructor fills it for all ten Labels
	 * values, so displayAttribute always finds a key.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(11);

	/**
	 * Allowed top-level parameter names per operation. validateRequestParameterNames checks the
	 * request against the matching list before any value is read.
	 */
	private static final ArrayList<String> updateValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> listValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> deleteValidParamNames = new ArrayList<String>();
	/**
	 * Property names a PUT may carry, whatever the family; validDeviceAttributes later narrows
	 * them for the specific group. This class only passes the map to validatePropertyNames.
	 */
	private static final Map<String, Boolean> validAttributes = new HashMap<String, Boolean>();
	/**
	 * Names DELETE accepts, checked one by one in getAttributeNames. Auto pending, KMIP delete,
	 * machine affinity and AddNewCertsToPending can be set through PUT but not removed here, and
	 * roleName, though in every family's map, is refused too.
	 */
	private static final Map<String, Boolean> validDeleteAttributes = new HashMap<String, Boolean>();

	static {
		updateValidParamNames.add("name");
		updateValidParamNames.add("attributes");

		listValidParamNames.add("name");

		deleteValidParamNames.add("attribute");

		validAttributes.put("symmetricKeySet", false);
		validAttributes.put("drive.default.alias1", false);
		validAttributes.put("drive.default.alias2", false);
		validAttributes.put("shortName", false);
		validAttributes.put("longName", false);
		validAttributes.put("device.AutoPendingAutoDiscovery", false);
		validAttributes.put("device.enableMachineAffinity", false);
		validAttributes.put("enableKMIPDelete", false);
		validAttributes.put("AddNewCertsToPending", false);
		validAttributes.put("device.tightenDS5KKeyAccess", false);

		validDeleteAttributes.put("symmetricKeySet", false);
		validDeleteAttributes.put("drive.default.alias1", false);
		validDeleteAttributes.put("drive.default.alias2", false);
		validDeleteAttributes.put("shortName", false);
		validDeleteAttributes.put("longName", false);
		validDeleteAttributes.put("device.tightenDS5KKeyAccess", false);
	}

	/**
	 * Display keys are resolved through getMessage once per instance, and the device service is
	 * fetched here for all three handlers.
	 */
	public DeviceGroupAttributeResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		labels.put(Labels.LONGNAME, getMessage("CTGKM1102I", null));
		labels.put(Labels.SHORTNAME, getMessage("CTGKM1101I", null));
		labels.put(Labels.KMIPDELETE, getMessage("CTGKM1107I", null));
		labels.put(Labels.SYMMETRICKEYSET, getMessage("CTGKM1113I", null));
		labels.put(Labels.DEFAULTALIAS1, getMessage("CTGKM1114I", null));
		labels.put(Labels.DEFAULTALIAS2, getMessage("CTGKM1115I", null));
		labels.put(Labels.AUTOPEND, getMessage("CTGKM1104I", null));
		labels.put(Labels.MACHINEAFFINITY, getMessage("CTGKM1705I", null));
		labels.put(Labels.ADDNEWCERTSTOPENDING, getMessage("CTGKM1708I", null));
		// Unlike the other labels, this key is the raw property name rather than a getMessage
		// lookup.
		labels.put(Labels.TIGHTENDS5KKEYACCESS, "device.tightenDS5KKeyAccess");
		deviceService = ServiceFactory.getDeviceService();
	}

	/**
	 * GET with a required name query parameter; it returns one flat JSON object of the group's
	 * attribute values. Parameter errors give 400. An unknown group throws CTGKM0830E inside the
	 * second try block and so is returned as 500.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "name", required = "true") })
	@SwaggerDescription(tag = "tag.deviceGroup")
	public Response getDeviceGroupAttributeList() {
		final String METHOD_NAME = "getDeviceGroupAttributeList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceGroupName;
		try {
			validateRequestParameterNames(servletRequest, listValidParamNames);
			deviceGroupName = validateDeviceGroupName(getParameterStringRequiredNonBlank(servletRequest, "name"));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// The template carries only the name, so the search matches on it; if several groups
			// match, only the first one the collection yields is reported.
			KLMDeviceType deviceTypeTemplate = new KLMDeviceType();
			deviceTypeTemplate.setName(deviceGroupName);
			Collection<KLMDeviceType> deviceTypes = deviceService.searchDeviceTypeByTemplate(userSession,
					deviceTypeTemplate);
			if (deviceTypes == null || deviceTypes.isEmpty()) {
				throw new KLMException("CTGKM0830E", new Object[] { deviceGroupName });
			}
			KLMDeviceType deviceType = deviceTypes.iterator().next();
			// A group without extended properties is treated as having all of them unset, so each
			// displayed value becomes an empty string.
			Properties devProps = deviceType.getExtendedProperties();
			if (devProps == null) {
				devProps = new Properties();
			}
			// Family-specific fields are shown only when the group's family allows them. For
			// example, an LTO group shows symmetricKeySet but neither default alias, while
			// longName, shortName and enableKMIPDelete are always shown.
			Map<String, Boolean> attributes = validDeviceAttributes(deviceType);
			displayAttribute(obj, Labels.LONGNAME, devProps.getProperty("longName"));
			displayAttribute(obj, Labels.SHORTNAME, devProps.getProperty("shortName"));
			displayAttribute(obj, Labels.KMIPDELETE, devProps.getProperty("enableKMIPDelete"));
			if (attributes.containsKey("symmetricKeySet")) {
				displayAttribute(obj, Labels.SYMMETRICKEYSET, devProps.getProperty("symmetricKeySet"));
			}
			if (attributes.containsKey("drive.default.alias1")) {
				displayAttribute(obj, Labels.DEFAULTALIAS1, devProps.getProperty("drive.default.alias1"));
				displayAttribute(obj, Labels.DEFAULTALIAS2, devProps.getProperty("drive.default.alias2"));
			}
			// Any value other than "1" or "2", including a missing one, is reported as "0", the
			// same three values PUT accepts.
			String autoPend = devProps.getProperty("device.AutoPendingAutoDiscovery");
			displayAttribute(obj, Labels.AUTOPEND, "1".equals(autoPend) || "2".equals(autoPend) ? autoPend : "0");
			if (attributes.containsKey("device.enableMachineAffinity")) {
				displayAttribute(obj, Labels.MACHINEAFFINITY, devProps.getProperty("device.enableMachineAffinity"));
			}
			// These two fields appear only when set to a non-empty value and allowed for the
			// family; otherwise the key is left out rather than shown empty.
			String addNewCertsToPending = devProps.getProperty("AddNewCertsToPending");
			if (!isEmptyOrNull(addNewCertsToPending) && attributes.containsKey("AddNewCertsToPending")) {
				displayAttribute(obj, Labels.ADDNEWCERTSTOPENDING, addNewCertsToPending);
			}
			String tightDS5K = devProps.getProperty("device.tightenDS5KKeyAccess");
			if (!isEmptyOrNull(tightDS5K) && attributes.containsKey("device.tightenDS5KKeyAccess")) {
				displayAttribute(obj, Labels.TIGHTENDS5KKEYACCESS, tightDS5K);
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
	 * PUT with a JSON body {name, attributes}, where attributes maps property names to string
	 * values and must hold at least one entry, else CTGKM1138E with 400.
	 */
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerObject({ @SwaggerParam(name = "name"), @SwaggerParam(name = "attributes") })
	@SwaggerDescription(tag = "tag.deviceGroup")
	public Response updateDeviceGroupAttribute(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "updateDeviceGroupAttribute";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String name;
		Properties properties;
		try {
			validateRequestParameterNames(reqBody, updateValidParamNames);
			name = getParameterStringRequiredNonBlank(reqBody, "name");
			properties = getParameterProperties(reqBody, "attributes");
			// Rejects names outside validAttributes before the group is looked up; the checks
			// against the group's family come later.
			validatePropertyNames(properties, validAttributes, "attributes");
			if (properties.isEmpty()) {
				throw new KLMException("CTGKM1138E");
			}
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// The group is found with lookupDeviceType rather than a template search; a missing
			// group throws CTGKM3020E, reported as 500.
			KLMDeviceType devType = deviceService.lookupDeviceType(userSession, validateDeviceGroupName(name));
			if (devType == null) {
				throw new KLMException("CTGKM3020E", new Object[] { name });
			}
			// Every key is checked against the family before any write, so one key the family does
			// not allow leaves the group untouched. An example is symmetricKeySet sent to a DS5K
			// group.
			Map<String, Boolean> validDevAttributes = validDeviceAttributes(devType);
			for (Object key : properties.keySet()) {
				if (!validDevAttributes.containsKey(key)) {
					throw new KLMException("CTGKS0073E", new Object[] { key, name });
				}
			}
			// Each value is trimmed and validated just before it is written. If a later value
			// fails, addDeviceTypeAttribute has already been called for the earlier keys of this
			// loop. Booleans are stored lowercase: " True " becomes "true".
			for (Object key : properties.keySet()) {
				String propKey = (String) key;
				String propValue = properties.getProperty(propKey).trim();
				if (propKey.equals("enableKMIPDelete")) {
					propValue = validateBoolean(propValue, new KLMException("CTGKM1144E"));
				} else if (propKey.equals("device.enableMachineAffinity")) {
					propValue = validateBoolean(propValue, new KLMException("CTGKM1148E"));
				} else if (propKey.equals("device.AutoPendingAutoDiscovery")) {
					// Auto pending accepts exactly "0", "1" or "2" after trimming. Properties
					// without a branch here, such as longName, are written as trimmed strings
					// without further checks.
					if (!propValue.equals("0") && !propValue.equals("1") && !propValue.equals("2")) {
						throw new KLMException("CTGKM1149E");
					}
				} else if (propKey.equals("AddNewCertsToPending") || propKey.equals("device.tightenDS5KKeyAccess")) {
					propValue = validateBoolean(propValue,
							new KLMException(EXCPT_INVALID_PARAM_VALUE, new Object[] { propKey, "Invalid value for " }));
				}
				deviceService.addDeviceTypeAttribute(userSession, devType.getInstanceId(), propKey, propValue);
			}
			// Success body: a status field of "0" plus a message, both keyed by resource strings.
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * DELETE on v1/deviceGroupAttributes/{name} with attribute={a}{b}; it removes each listed
	 * property from the group. The attribute string is fully parsed and checked against
	 * validDeleteAttributes before the group is looked up. Every name is also checked against the
	 * family before the first removal.
	 */
	@DELETE
	@Path("{name}")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "attribute", required = "true") })
	@SwaggerDescription(tag = "tag.deviceGroup")
	public Response deleteDeviceGroupAttribute(@PathParam("name") String name) {
		final String METHOD_NAME = "deleteDeviceGroupAttribute";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String[] attributes;
		try {
			validateRequestParameterNames(servletRequest, deleteValidParamNames);
			attributes = getAttributeNames(getParameterStringRequiredNonBlank(servletRequest, "attribute"));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			KLMDeviceType devType = deviceService.lookupDeviceType(userSession, validateDeviceGroupName(name));
			if (devType == null) {
				throw new KLMException("CTGKM3020E", new Object[] { name });
			}
			Map<String, Boolean> validDevAttributes = validDeviceAttributes(devType);
			for (String attribute : attributes) {
				if (!validDevAttributes.containsKey(attribute)) {
					throw new KLMException("CTGKS0073E", new Object[] { attribute, name });
				}
			}
			for (String attribute : attributes) {
				// Removal follows the key order of the HashMap built in getAttributeNames, not the
				// order in the request.
				deviceService.removeDeviceTypeAttribute(userSession, devType.getInstanceId(), attribute);
			}
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * The attributes to delete are given as {name1}{name2}...; each must be one that can be deleted.
	 */
	private String[] getAttributeNames(String attr) throws KLMException {
		// The whole string must be one or more brace groups, each with at least one character
		// inside. An empty "{}" or a bare name such as shortName fails with CTGKM0635E.
		String attrPattern = "\\{.+?\\}";
		if (!attr.matches(attrPattern + "+?")) {
			throw new KLMException("CTGKM0635E");
		}
		Map<String, String> validated = new HashMap<String, String>();
		Matcher matcher = Pattern.compile(attrPattern).matcher(attr);
		// Each match is one brace group, and the braces are then stripped: "{longName}{shortName}"
		// yields longName and shortName. Because the names are kept as map keys, duplicates
		// collapse, so "{longName}{longName}" returns one name.
		while (matcher.find()) {
			String attribute = matcher.group();
			attribute = attribute.substring(1, attribute.length() - 1);
			// The first name outside validDeleteAttributes fails the whole request, and the
			// allowed names are included in the exception arguments.
			if (!validDeleteAttributes.containsKey(attribute)) {
				throw new KLMException(EXCPT_INVALID_PROPERTY_PARAM,
						new Object[] { "attribute", attribute, validDeleteAttributes.keySet() });
			}
			validated.put(attribute, null);
		}
		return validated.keySet().toArray(new String[validated.size()]);
	}

	/**
	 * The attributes a device group of the given family may have.
	 */
	private Map<String, Boolean> validDeviceAttributes(KLMDeviceType deviceType) {
		// Built fresh on each call from the group's base family, compared against BaseDeviceFamily
		// ordinals. Five names are common to every family. A DS5K group gets seven by adding the
		// two DS5K properties, and a TS3592 group gets both default aliases. A family matching
		// none of the checks keeps only the five.
		Map<String, Boolean> attributes = new HashMap<String, Boolean>();
		attributes.put("longName", false);
		attributes.put("shortName", false);
		attributes.put("roleName", false);
		attributes.put("enableKMIPDelete", false);
		attributes.put("device.AutoPendingAutoDiscovery", false);
		int devBaseInt = deviceType.getBaseDeviceFamily();
		if (devBaseInt == BaseDeviceFamily.LTO.ordinal()) {
			attributes.put("symmetricKeySet", false);
		}
		if (devBaseInt == BaseDeviceFamily.DS5K.ordinal()) {
			attributes.put("device.enableMachineAffinity", false);
			attributes.put("device.tightenDS5KKeyAccess", false);
		}
		if (devBaseInt == BaseDeviceFamily.TS3592.ordinal()) {
			attributes.put("drive.default.alias1", false);
			attributes.put("drive.default.alias2", false);
		}
		if (devBaseInt == BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()
				|| devBaseInt == BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
			attributes.put("AddNewCertsToPending", false);
		}
		return attributes;
	}

	/**
	 * Case-insensitive check that returns the lowercase form, so "FALSE" becomes "false". Any
	 * other value throws the exception the caller built, so each property keeps its own error
	 * message.
	 */
	private String validateBoolean(String value, KLMException invalid) throws KLMException {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw invalid;
		}
		return value.toLowerCase();
	}

	/**
	 * A null value is written as an empty string, so every field the GET chooses to show is
	 * present in the result.
	 */
	private void displayAttribute(OrderedJSONObject obj, Labels label, String value) {
		obj.put(labels.get(label), value != null ? value : "");
	}

	/**
	 * Fields of the GET result, each mapped to its display key in the constructor.
	 */
	private enum Labels {
		LONGNAME, SHORTNAME, KMIPDELETE, SYMMETRICKEYSET, DEFAULTALIAS1, DEFAULTALIAS2, AUTOPEND, MACHINEAFFINITY, ADDNEWCERTSTOPENDING, TIGHTENDS5KKEYACCESS
	}
}
