/*
 * Serves REST requests under v1/deviceGroups that create, search and delete device groups through
 * DeviceService. Each handler first checks the caller's session, then validates parameters, giving
 * 400 on failure, and then calls the service, giving 500 on a thrown KLMException. Creation builds
 * a KLMDeviceType from the name, family and optional attributes. Listing searches with a template
 * and converts each match with getFamilyString and buildResponseObject. Deletion refuses the
 * built-in groups in FAMILY_GROUPS before looking the name up. Response keys come from the labels
 * map, which the constructor fills for each instance.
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
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The Device Group resource creates, lists and deletes device groups.
 */
@Path("v1/deviceGroups")
public class DeviceGroupResource extends APIResource {

	/**
	 * Runtime class's canonical name, used as the class tag in every debug call.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	private DeviceService deviceService;

	/**
	 * Display keys for the twelve fields of a list entry, all filled in the constructor;
	 * displayAttribute skips any label that has none.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(12);

	/**
	 * Allowed parameter names for the POST body and the GET query; validateRequestParameterNames
	 * rejects a request that uses any other name.
	 */
	private static final ArrayList<String> createValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> listValidParamNames = new ArrayList<String>();
	/**
	 * Names checked by validatePropertyNames when a create request carries attributes. Of these,
	 * only machine affinity and KMIP delete get value checks and defaults below.
	 */
	private static final Map<String, Boolean> createAttributes = new HashMap<String, Boolean>();

	/**
	 * Device groups that come with the server and cannot be deleted.
	 */
	private static final DefaultDeviceType[] FAMILY_GROUPS = { DefaultDeviceType.LTO, DefaultDeviceType.TS3592,
			DefaultDeviceType.DS8K, DefaultDeviceType.DS5K, DefaultDeviceType.GENERIC, DefaultDeviceType.SSL,
			DefaultDeviceType.SSLClient, DefaultDeviceType.SYSLOG, DefaultDeviceType.SPIKE,
			DefaultDeviceType.SPIKEClient, DefaultDeviceType.CONFLICTED, DefaultDeviceType.UNKNOWN,
			DefaultDeviceType.UNSET };

	static {
		createValidParamNames.add("name");
		createValidParamNames.add("deviceFamily");
		createValidParamNames.add("attributes");

		listValidParamNames.add("name");
		listValidParamNames.add("deviceFamily");

		createAttributes.put("shortName", false);
		createAttributes.put("longName", false);
		createAttributes.put("enableKMIPDelete", false);
		createAttributes.put("device.enableMachineAffinity", false);
	}

	/**
	 * Labels are resolved through getMessage once per instance, and the device service is fetched
	 * here for every handler.
	 */
	public DeviceGroupResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		labels.put(Labels.DEVICEGROUPUUID, getMessage("CTGKM1100I", null));
		labels.put(Labels.DEVICETYPE, getMessage("CTGKM1112I", null));
		labels.put(Labels.FAMILY, getMessage("CTGKM1105I", null));
		labels.put(Labels.SYMALIAS, getMessage("CTGKM1113I", null));
		labels.put(Labels.KEYALIAS1, getMessage("CTGKM1114I", null));
		labels.put(Labels.KEYALIAS2, getMessage("CTGKM1115I", null));
		labels.put(Labels.SHORTNAME, getMessage("CTGKM1101I", null));
		labels.put(Labels.LONGNAME, getMessage("CTGKM1102I", null));
		labels.put(Labels.ROLENAME, getMessage("CTGKM1103I", null));
		labels.put(Labels.AUTOPEND, getMessage("CTGKM1104I", null));
		labels.put(Labels.KMIPDELETE, getMessage("CTGKM1107I", null));
		labels.put(Labels.ADDNEWCERTSTOPENDING, getMessage("CTGKM1708I", null));
		deviceService = ServiceFactory.getDeviceService();
	}

	/**
	 * POST with body {name, deviceFamily, attributes?}; the new group's name also becomes its role
	 * name. The body carries status "0", or "1" with an error message when createDeviceType
	 * returns null. That second case is still sent as a success response.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "name"), @SwaggerParam(name = "deviceFamily"),
			@SwaggerParam(name = "attributes", required = false) })
	@SwaggerDescription(tag = "tag.deviceGroup")
	public Response createDeviceGroup(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "createDeviceGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		KLMDeviceType newType = new KLMDeviceType();
		try {
			validateRequestParameterNames(reqBody, createValidParamNames);
			String deviceGroupName = getParameterStringRequiredNonBlank(reqBody, "name");
			String deviceGroupFamily = getParameterStringRequiredNonBlank(reqBody, "deviceFamily");
			// The name must start with a letter or underscore, then have up to 127 letters, digits
			// or underscores, giving 1 to 128 characters, and may not be a lone underscore. So
			// "tape_01" passes, while "9tape" and "_" fail with CTGKM1139E.
			if (!deviceGroupName.matches("[a-zA-Z_]([a-zA-Z_0-9]{0,127})") || deviceGroupName.equals("_")) {
				throw new KLMException("CTGKM1139E", new Object[] { deviceGroupName });
			}
			// DS8K groups are refused here even after the family name itself has been validated.
			String familyName = validateFamilyDeviceGroupName(deviceGroupFamily);
			if (familyName.equals(BaseDeviceFamily.DS8K.getFamilyName())) {
				throw new KLMException("CTGKM1140E", new Object[] { deviceGroupFamily });
			}
			Properties attributes = getParameterProperties(reqBody, "attributes");
			// Value checks and defaults run only when attributes are given. A request without them
			// stores an empty property set, with no enableKMIPDelete default.
			if (!attributes.isEmpty()) {
				validatePropertyNames(attributes, createAttributes, "attributes");
				boolean ds5k = familyName.equals(BaseDeviceFamily.DS5K.getFamilyName());
				String mAffinity = attributes.getProperty("device.enableMachineAffinity");
				// Machine affinity is allowed only for DS5K. A DS5K group created with other
				// attributes but not this one gets "false". For example, {shortName: "x"} on DS5K
				// stores shortName, device.enableMachineAffinity=false and enableKMIPDelete=false.
				if (mAffinity != null && !ds5k) {
					throw new KLMException("CTGKS0073E", new Object[] { "device.enableMachineAffinity", familyName });
				}
				if (mAffinity != null) {
					mAffinity = mAffinity.trim();
					if (!mAffinity.equalsIgnoreCase("true") && !mAffinity.equalsIgnoreCase("false")) {
						throw new KLMException("CTGKM1148E");
					}
					attributes.setProperty("device.enableMachineAffinity", mAffinity.toLowerCase());
				} else if (ds5k) {
					attributes.setProperty("device.enableMachineAffinity", "false");
				}
				// Trimmed and stored lowercase like machine affinity, with "false" as the default
				// whenever the attributes omit it.
				String kmipDelete = attributes.getProperty("enableKMIPDelete");
				if (kmipDelete != null) {
					kmipDelete = kmipDelete.trim();
					if (!kmipDelete.equalsIgnoreCase("true") && !kmipDelete.equalsIgnoreCase("false")) {
						throw new KLMException("CTGKM1144E");
					}
					attributes.setProperty("enableKMIPDelete", kmipDelete.toLowerCase());
				} else {
					attributes.setProperty("enableKMIPDelete", "false");
				}
			}
			newType.setExtendedProperties(attributes);
			newType.setName(deviceGroupName);
			newType.setRoleName(deviceGroupName);
			// getBaseFamily receives the deviceFamily value as sent, not the name returned by
			// validateFamilyDeviceGroupName.
			newType.setBaseDeviceFamily(getBaseFamily(deviceGroupFamily));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			if (deviceService.createDeviceType(userSession, newType) != null) {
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
	 * GET with optional name and deviceFamily filters; with neither, the template is empty and
	 * every group the search returns is considered. The response is a JSON array, which is empty
	 * when nothing matches or the search returns null.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "name"), @SwaggerQueryParam(name = "deviceFamily") })
	@SwaggerDescription(tag = "tag.deviceGroup")
	public Response getDeviceGroupList() {
		final String METHOD_NAME = "getDeviceGroupList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceGroupFamily;
		String deviceGroupName;
		try {
			validateRequestParameterNames(servletRequest, listValidParamNames);
			deviceGroupFamily = getParameterString(servletRequest, "deviceFamily");
			deviceGroupName = validateDeviceGroupName(getParameterString(servletRequest, "name"));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		JSONArray responseArray = new JSONArray();
		try {
			KLMDeviceType deviceTypeTemplate = new KLMDeviceType();
			if (deviceGroupFamily != null) {
				// Only a base family may be given as device family.
				deviceTypeTemplate.setBaseDeviceFamily(getBaseFamily(validateFamilyDeviceGroupName(deviceGroupFamily)));
			}
			if (deviceGroupName != null) {
				deviceTypeTemplate.setName(deviceGroupName);
			}
			Collection<KLMDeviceType> deviceTypes = deviceService.searchDeviceTypeByTemplate(userSession,
					deviceTypeTemplate);
			if (deviceTypes != null) {
				for (KLMDeviceType deviceType : deviceTypes) {
					String family = getFamilyString(deviceType.getBaseDeviceFamily());
					// Groups whose base family is 0, or is not mapped by getFamilyString, are left
					// out of the list.
					if (deviceType.getBaseDeviceFamily() != 0 && family != null) {
						responseArray.add(buildResponseObject(deviceType, family));
					}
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
	 * DELETE on v1/deviceGroups/{name}, using the name as given. A built-in group is refused first
	 * with CTGKM1133E and 400; an unknown name throws CTGKM3020E, reported as 500.
	 */
	@DELETE
	@Path("{name}")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerDescription(tag = "tag.deviceGroup")
	public Response deleteDeviceGroup(@PathParam("name") String deviceGroupName) {
		final String METHOD_NAME = "deleteDeviceGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// The comparison ignores case, so any capitalization of a built-in group's name is refused
		// before the service is called.
		for (DefaultDeviceType familyGroup : FAMILY_GROUPS) {
			if (deviceGroupName.equalsIgnoreCase(familyGroup.getDeviceTypeName())) {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
						Util.errorMessage(new KLMException("CTGKM1133E"), locale), locale);
			}
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			KLMDeviceType devType = deviceService.lookupDeviceType(userSession, deviceGroupName);
			if (devType == null) {
				throw new KLMException("CTGKM3020E", new Object[] { deviceGroupName });
			}
			deviceService.deleteDeviceType(userSession, devType.getInstanceId(), false);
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
	 * Builds one list entry with all twelve fields always present: missing properties become empty
	 * strings and the instance id is written in decimal. Auto pending is reduced to "0", "1" or
	 * "2" as in the attribute GET. Unlike that GET, the aliases and other family-specific fields
	 * appear for every family.
	 */
	private OrderedJSONObject buildResponseObject(KLMDeviceType deviceType, String family) {
		OrderedJSONObject outputObj = new OrderedJSONObject();
		Properties devProps = deviceType.getExtendedProperties();
		if (devProps == null) {
			devProps = new Properties();
		}
		String autoPend = devProps.getProperty("device.AutoPendingAutoDiscovery");
		if (!"1".equals(autoPend) && !"2".equals(autoPend)) {
			autoPend = "0";
		}
		displayAttribute(outputObj, Labels.DEVICEGROUPUUID, Integer.toString(deviceType.getInstanceId()));
		displayAttribute(outputObj, Labels.DEVICETYPE, deviceType.getName());
		displayAttribute(outputObj, Labels.FAMILY, family);
		displayAttribute(outputObj, Labels.SYMALIAS, devProps.getProperty("symmetricKeySet"));
		displayAttribute(outputObj, Labels.KEYALIAS1, devProps.getProperty("drive.default.alias1"));
		displayAttribute(outputObj, Labels.KEYALIAS2, devProps.getProperty("drive.default.alias2"));
		displayAttribute(outputObj, Labels.SHORTNAME, devProps.getProperty("shortName"));
		displayAttribute(outputObj, Labels.LONGNAME, devProps.getProperty("longName"));
		displayAttribute(outputObj, Labels.ROLENAME, deviceType.getRoleName());
		displayAttribute(outputObj, Labels.AUTOPEND, autoPend);
		displayAttribute(outputObj, Labels.KMIPDELETE, devProps.getProperty("enableKMIPDelete"));
		displayAttribute(outputObj, Labels.ADDNEWCERTSTOPENDING, devProps.getProperty("AddNewCertsToPending"));
		return outputObj;
	}

	/**
	 * Maps a base family ordinal to the name of its built-in group. Only these seven families are
	 * mapped; any other ordinal returns null, which getDeviceGroupList uses to leave the group
	 * out.
	 */
	private String getFamilyString(int deviceGroupFamily) {
		if (deviceGroupFamily == BaseDeviceFamily.LTO.ordinal()) {
			return DefaultDeviceType.LTO.getDeviceTypeName();
		} else if (deviceGroupFamily == BaseDeviceFamily.TS3592.ordinal()) {
			return DefaultDeviceType.TS3592.getDeviceTypeName();
		} else if (deviceGroupFamily == BaseDeviceFamily.DS8K.ordinal()) {
			return DefaultDeviceType.DS8K.getDeviceTypeName();
		} else if (deviceGroupFamily == BaseDeviceFamily.DS5K.ordinal()) {
			return DefaultDeviceType.DS5K.getDeviceTypeName();
		} else if (deviceGroupFamily == BaseDeviceFamily.GENERIC.ordinal()) {
			return DefaultDeviceType.GENERIC.getDeviceTypeName();
		} else if (deviceGroupFamily == BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()) {
			return DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName();
		} else if (deviceGroupFamily == BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
			return DefaultDeviceType.P2PToManyKeys.getDeviceTypeName();
		}
		return null;
	}

	/**
	 * When a label has no display text the key is left out rather than put as null; a null value
	 * becomes an empty string.
	 */
	private void displayAttribute(OrderedJSONObject obj, Labels label, String value) {
		String nlsLabel = labels.get(label);
		if (nlsLabel != null) {
			obj.put(nlsLabel, value != null ? value : "");
		}
	}

	/**
	 * Fields of each list entry, declared in the same order in which buildResponseObject writes
	 * them into the OrderedJSONObject.
	 */
	private enum Labels {
		DEVICEGROUPUUID, DEVICETYPE, FAMILY, SYMALIAS, KEYALIAS1, KEYALIAS2, SHORTNAME, LONGNAME, ROLENAME, AUTOPEND, KMIPDELETE, ADDNEWCERTSTOPENDING
	}
}
