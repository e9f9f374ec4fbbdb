/*
 * Serves the key-group REST endpoints under v1/groups: POST creates a group, GET lists groups or
 * fetches one, PUT changes a group's usage, and DELETE removes a group by UUID. Every handler
 * follows the same order: check authentication, check the request against that operation's
 * whitelist of parameter names and value rules, then call the group service and wrap the outcome.
 * Validation failures map to HTTP 400 and service failures to 500, while an authentication failure
 * returns the response carried by its exception. List entries are built by buildResponseObject,
 * which reads the labels map that the constructor fills from message texts.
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
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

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
 * The Group resource creates, lists, updates and deletes key groups.
 */
@Path("v1/groups")
public class GroupResource extends APIResource {

	/**
	 * Used in the shown code only as the class identifier passed to the debug entry, trace and
	 * exit calls.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * Obtained once per instance in the constructor; every handler calls through it with the
	 * inherited userSession.
	 */
	private GroupService groupService;

	/**
	 * Maps each Labels constant to a message text looked up in the constructor; these texts become
	 * the JSON keys of each group object in a listing, so changing a message changes the response
	 * field names.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(10);

	/**
	 * Whitelists of request parameter names, one per operation, handed to
	 * validateRequestParameterNames; they are filled once in the static block below and only read
	 * afterwards. Create and list accept name, type and usage, while update accepts uuid, name and
	 * usage but no type.
	 */
	private static final ArrayList<String> createValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> listValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> updateValidParamNames = new ArrayList<String>();

	static {
		createValidParamNames.add("name");
		createValidParamNames.add("type");
		createValidParamNames.add("usage");

		listValidParamNames.add("name");
		listValidParamNames.add("type");
		listValidParamNames.add("usage");

		updateValidParamNames.add("uuid");
		updateValidParamNames.add("name");
		updateValidParamNames.add("usage");
	}

	/**
	 * The super call must come first, as Java requires, and the labels are filled here before any
	 * handler can run, since buildResponseObject reads them.
	 */
	public GroupResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		labels.put(Labels.GROUPNAME, getMessage("CTGKM0686I", null));
		labels.put(Labels.GROUPTYPE, getMessage("CTGKM0687I", null));
		labels.put(Labels.GROUPUUID, getMessage("CTGKM0688I", null));
		labels.put(Labels.INITIALIZATION_DATE, getMessage("CTGKM0689I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM0690I", null));
		labels.put(Labels.NUMSUBGROUPS, getMessage("CTGKM0692I", null));
		labels.put(Labels.SUBGROUP_NAMES, getMessage("CTGKM0693I", null));
		labels.put(Labels.NUMCERTIDS, getMessage("CTGKM0698I", null));
		labels.put(Labels.CERTIDS, getMessage("CTGKM0699I", null));
		labels.put(Labels.USAGE, getMessage("CTGKM0927I", null));
		groupService = ServiceFactory.getGroupService();
	}

	/**
	 * Creates a key group from a JSON body with name, type and optional usage. Parameter checks
	 * map to 400; the device-type lookup and the create call sit in a second block whose failures
	 * map to 500. On success the body holds a result code of "0" and a success message under keys
	 * looked up from the resource bundle.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "name"), @SwaggerParam(name = "type"),
			@SwaggerParam(name = "usage", required = false) })
	@SwaggerDescription(tag = "tag.keygroup")
	public Response createGroup(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "createGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		// Authentication is checked before the body is read, so an unauthenticated caller gets the
		// exception's response and never a validation message.
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		KLMGroup groupTemplate;
		String usageSet;
		try {
			// Unknown body keys are rejected before any value is read. The name is then
			// length-checked (at most 64 characters) and slash-checked before the template is
			// built. type must be "keygroup" in any letter case or createGroupTemplate throws:
			// "KeyGroup" passes, while "devicegroup" gives a 400.
			validateRequestParameterNames(reqBody, createValidParamNames);
			String groupName = getParameterStringRequiredNonBlank(reqBody, "name");
			validateGroupName(groupName);
			validateGroupNameSlash(groupName);
			groupTemplate = createGroupTemplate(getParameterStringRequiredNonBlank(reqBody, "type"));
			groupTemplate.setGroupName(groupName);
			// usage is optional; a null usageSet leaves the template's device type unset.
			usageSet = validateKeyDeviceGroupName(getParameterString(reqBody, "usage"));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// The usage name becomes a device type instance id only here, inside the second block,
			// so a failing lookup is reported as 500 rather than 400.
			if (usageSet != null) {
				KLMDeviceType devType = deviceService.lookupDeviceType(userSession, usageSet);
				groupTemplate.setDeviceType(devType.getInstanceId());
			}
			groupService.createGroup(userSession, groupTemplate);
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
	 * Lists key groups from query parameters. type is still required and must be keygroup, even
	 * though it only selects the template class. With a name, the single matching group is
	 * fetched; without one, all key groups are listed, filtered by usage when it is given.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "type", required = "true"), @SwaggerQueryParam(name = "name"),
			@SwaggerQueryParam(name = "usage") })
	@SwaggerDescription(tag = "tag.keygroup")
	public Response getGroupList() {
		final String METHOD_NAME = "getGroupList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String groupName;
		String usageSet;
		KLMGroup groupTemplate;
		try {
			validateRequestParameterNames(servletRequest, listValidParamNames);
			// name is read with the Orig variant of the getter, unlike type and usage; a null here
			// passes validateGroupName and selects the full-list branch below.
			groupName = getOrigParameterStringNonBlank(servletRequest, "name");
			validateGroupName(groupName);
			groupTemplate = createGroupTemplate(getParameterStringRequiredNonBlank(servletRequest, "type"));
			usageSet = validateKeyDeviceGroupName(getParameterString(servletRequest, "usage"));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		JSONArray responseArray = new JSONArray();
		try {
			// Starts as an empty list, so when the single lookup finds nothing the response is an
			// empty array.
			Collection<KLMGroup> groups = new ArrayList<KLMGroup>();
			if (groupName != null) {
				groupTemplate.setGroupName(groupName);
				if (usageSet != null) {
					// In the single-group path the usage name is turned into a device type with
					// devGroupNameToInt, whereas createGroup resolves it through
					// deviceService.lookupDeviceType.
					groupTemplate.setDeviceType(devGroupNameToInt(usageSet));
				}
				KLMGroup group = groupService.getGroup(userSession, groupTemplate);
				if (group != null) {
					groups.add(group);
				}
			} else {
				// This branch always asks for the KEY group type, whatever the template holds, and
				// passes the usage name, possibly null, straight to the service.
				groups = groupService.getGroups(userSession, KLMGroup.GROUP_TYPE.KEY.getGroupType(), usageSet);
			}
			// A null collection is tolerated and yields an empty array, as does an empty one.
			if (groups != null) {
				for (KLMGroup group : groups) {
					responseArray.add(buildResponseObject(group));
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

	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerObject({ @SwaggerParam(name = "usage"), @SwaggerParam(name = "uuid", required = false),
			@SwaggerParam(name = "name", required = false) })
	@SwaggerDescription(tag = "tag.keygroup")
	public Response updateGroup(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "updateGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String usage;
		String name;
		String uuid;
		try {
			validateRequestParameterNames(reqBody, updateValidParamNames);
			usage = getParameterStringRequiredNonBlank(reqBody, "usage");
			name = getOrigParameterString(reqBody, "name");
			uuid = getParameterString(reqBody, "uuid");
			// The returned value is not kept: the call only throws for an invalid usage, and the
			// raw usage string is converted below with devGroupNameToInt.
			validateKeyDeviceGroupName(usage);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// A plain KLMGroup is built, not a KLMKeyGroup, and its type is set to KEY explicitly;
			// name may be null here.
			KLMGroup groupTemplate = new KLMGroup();
			groupTemplate.setGroupName(name);
			groupTemplate.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
			groupTemplate.setDeviceType(devGroupNameToInt(usage));
			groupService.updateGroupEntry(userSession, uuid, groupTemplate);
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
	 * Deletes the group whose UUID is the last path segment; for example, DELETE v1/groups/abc
	 * passes "abc" to the service. No parameter validation runs, so every KLMException from the
	 * service becomes a 500.
	 */
	@DELETE
	@Path("{uuid}")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerDescription(tag = "tag.keygroup")
	public Response deleteGroup(@PathParam("uuid") String groupUuid) {
		final String METHOD_NAME = "deleteGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			groupService.deleteGroup(userSession, groupUuid);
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
	 * Only key groups can be handled here.
	 */
	private KLMGroup createGroupTemplate(String groupType) throws KLMException {
		// The comparison ignores case, so "keygroup" and "KEYGROUP" both give a new KLMKeyGroup.
		// Anything else, null included because equalsIgnoreCase(null) is false, throws with the
		// given type as the message argument.
		if ("keygroup".equalsIgnoreCase(groupType)) {
			return new KLMKeyGroup();
		}
		throw new KLMException("CTGKM0561E", new Object[] { groupType });
	}

	private void validateGroupName(String groupName) throws KLMException {
		// null passes, as does any name of up to 64 characters; a 65-character name is rejected,
		// with the name in the message.
		if (groupName != null && groupName.length() > 64) {
			throw new KLMException("CTGKM0427E", new Object[] { groupName });
		}
	}

	/**
	 * Turns one group into a JSON object keyed by the label texts, in insertion order: name, type,
	 * uuid and the two dates come first. Subgroup and certificate fields follow only when
	 * non-empty, and usage comes last, only when a device type is set and found.
	 */
	private OrderedJSONObject buildResponseObject(KLMGroup group) throws KLMException {
		OrderedJSONObject outputObj = new OrderedJSONObject();
		KLMGroup.GROUP_TYPE groupType = KLMGroup.GROUP_TYPE.getGroupTypeVal(group.getType());
		outputObj.put(labels.get(Labels.GROUPNAME), group.getGroupName());
		// When the code maps to no GROUP_TYPE, the numeric code is written as text instead; for
		// example, type 7 becomes "7".
		outputObj.put(labels.get(Labels.GROUPTYPE),
				groupType == null ? Integer.toString(group.getType()) : groupType.getGroupTypeName());
		outputObj.put(labels.get(Labels.GROUPUUID), group.getUuid());
		outputObj.put(labels.get(Labels.INITIALIZATION_DATE), getDateValue(group.getInitializationDate()));
		outputObj.put(labels.get(Labels.ACTIVATION_DATE), getDateValue(group.getActivationDate()));
		Collection<String> subGroups = group.getSubGroups();
		// Both values go out as strings, the names through Collection.toString; two subgroups a
		// and b give "2" and "[a, b]".
		if (subGroups != null && subGroups.size() > 0) {
			outputObj.put(labels.get(Labels.NUMSUBGROUPS), Integer.toString(subGroups.size()));
			outputObj.put(labels.get(Labels.SUBGROUP_NAMES), subGroups.toString());
		}
		// Certificate IDs are read only from KLMKeyGroup instances; other group classes skip this
		// block.
		if (group instanceof KLMKeyGroup) {
			Collection<String> certIDs = ((KLMKeyGroup) group).getCertIDs();
			if (certIDs != null && certIDs.size() > 0) {
				outputObj.put(labels.get(Labels.NUMCERTIDS), Integer.toString(certIDs.size()));
				outputObj.put(labels.get(Labels.CERTIDS), certIDs.toString());
			}
		}
		// A device type of -1 skips the lookup, and a lookup that returns null also leaves the
		// usage field out.
		if (group.getDeviceType() != -1) {
			KLMDeviceType devType = deviceService.lookupDeviceType(userSession, group.getDeviceType());
			if (devType != null) {
				outputObj.put(labels.get(Labels.USAGE), devType.getName());
			}
		}
		return outputObj;
	}

	/**
	 * Keys for the labels map; each constant gets its text in the constructor.
	 */
	private enum Labels {
		GROUPNAME, GROUPTYPE, GROUPUUID, INITIALIZATION_DATE, ACTIVATION_DATE, NUMSUBGROUPS, SUBGROUP_NAMES, NUMCERTIDS, CERTIDS, USAGE
	}
}
