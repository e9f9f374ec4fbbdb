package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * This class supports the Adding key entry to a key group and deleting the key entry from the key group.
 * 
 */
@Path("v1/keygroupentry")
public class KeyGroupEntryResource extends APIResource {

	private final String CLASS_NAME = getClass().getCanonicalName();
	OrderedJSONObject error;
	GroupService groupService;

	/**
	 * Class constructor Instantiates the APIResource with a header and a servlet context.
	 * Obtains a reference to the GroupService via the ServiceFactory
	 * 
	 * @param headers - HttpHeaders injected header information
	 * @param sctxt - ServletContext injected servlet context
	 * @param request - HttpServletRequest injected HTTP request object of this transaction
	 * @throws KLMException
	 */
	public KeyGroupEntryResource(@Context HttpHeaders headers,
			@Context ServletContext sctxt, @Context HttpServletRequest request)
			throws KLMException {
		super(headers, sctxt, request);
		// The maps are created empty in the static block and filled here on every construction.
		// Putting the same keys again leaves the same entries, so they hold "alias" and "uuid" for
		// add and only "uuid" for delete.
		validAddAttributes.put("alias", false);
		validAddAttributes.put("uuid", false);
		// Only "uuid" is listed for delete, so an entry naming a key by alias is refused by
		// validatePropertyNames in deleteKeyGroupEntry.
		validDeleteAttributes.put("uuid", false);
		groupService = ServiceFactory.getGroupService();
	}

	/*
	 * Valid parameter names and valid entry attribute names used by addKeyGroupEntry and deleteKeyGroupEntry functions
	 */
	private static final ArrayList<String> AddValidParamNames = new ArrayList<String>();
	/**
	 * Filled by the constructor, not by the static block; these are the attribute names allowed
	 * inside "entry".
	 */
	private static final Map<String, Boolean> validAddAttributes;
	private static final ArrayList<String> DeleteValidParamNames = new ArrayList<String>();
	private static final Map<String, Boolean> validDeleteAttributes;
	static {
		AddValidParamNames.add("entry");
		AddValidParamNames.add("name");
		validAddAttributes = new HashMap<String, Boolean>();
		
		DeleteValidParamNames.add("entry");
		DeleteValidParamNames.add("name");
		validDeleteAttributes = new HashMap<String, Boolean>();
	}
	
	/**
	 * Function to add key entry to a particular key group.
	 * @param json request body holding the group name and the key entry
	 * @return Response object containing the result of adding the key entry to a particular key group or return error message
	 */
	@POST
	@Produces("application/json")
	@DelModRestricted
	@SwaggerObject({
		@SwaggerParam(name="entry"),
		@SwaggerParam(name="name")
	})
	@SwaggerDescription(tag="tag.keygroup")
	public Response addKeyGroupEntry(OrderedJSONObject json) {
		final String METHOD_NAME = "addKeyGroupEntry";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
 
		OrderedJSONObject response = new OrderedJSONObject();
		// An authentication failure returns the exception's own response, before the body is read.
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		KLMKey aliasedkey;
		KLMGroup groupTemplate;
		// Every KLMException from validation maps to 400. Service failures are caught separately
		// below and map to 500, so keep the service call out of this block.
		try {
			validateRequestParameterNames(json, AddValidParamNames);
			String name = getParameterStringRequiredNonBlank(json, "name");
			// Called after the non-blank check, so only the length rule is left to enforce.
			validateGroupName(name);
			Properties entry = getParameterProperties(json,"entry");
		
			validatePropertyNames(entry, validAddAttributes, "entry");
			debug.trace("server", CLASS_NAME, METHOD_NAME, "group name = " + name
					+ ", entry = " + (entry == null ? "null" : entry.toString()));

			// An absent "entry" is turned into a 400 with CTGKM0631E here, after the property
			// names have been checked.
			if (entry == null) {
				throw new KLMException("CTGKM0631E", new Object[] { "entry" });
			}

			groupTemplate = new KLMKeyGroup();
			groupTemplate.setGroupName(name);
			
			String entry_uuid = entry.getProperty("uuid");
			String entry_alias = entry.getProperty("alias");
			String entry_keystore_name = "defaultKeyStore";
			
			debug.trace("server", CLASS_NAME, METHOD_NAME, "entry uuid = "
				+ entry_uuid + "entry alias = " + entry_alias);
			
			// An empty string counts as absent, so {"uuid": ""} with no alias is refused with
			// CTGKM6027E.
			boolean entry_uuid_specified = !(isEmptyOrNull(entry_uuid));
			if (entry_uuid_specified == false) {
				if (isEmptyOrNull(entry_alias)) {
					//Either uuid or alias should be specified.
					throw new KLMException("CTGKM6027E");
				}
			}
			
			aliasedkey = new KLMKey();
			
			// A uuid takes precedence: when both uuid and alias are given, the alias is ignored.
			// Only an alias lookup gets a keystore name set.
			if (entry_uuid_specified == false) {
				// An alias is looked up in the default keystore
				aliasedkey.setAlias(entry_alias);				
				aliasedkey.setKeyStoreName("defaultKeyStore");
			} else {
				aliasedkey.setUUID(entry_uuid);
			}	
				
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400,
					Util.errorMessage(e, locale), locale);
		}

		// Both response keys and the message text come from the localized resource bundle. The
		// status field is always "0" on success.
		try {
			groupService.addGroupEntry(userSession, aliasedkey, groupTemplate);
			response.put(resource.getString("CTGKM6008I"), "0");
			response.put(resource.getString("CTGKM6010I"), resource
					.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
			return Util.errorResponse(500,
						Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(response, locale);
	}
	
	/**
	 * Function to delete key entry from a particular key group.
	 * @param json request body holding the group name and the key entry
	 * @return Response object containing the result of deleting the key entry from a particular key group or return error message
	 */
	@DELETE
	@Produces("application/json")
	@DelModRestricted
	@SwaggerObject({
		@SwaggerParam(name="entry"),
		@SwaggerParam(name="name")
	})
	@SwaggerDescription(tag="tag.keygroup")
	public Response deleteKeyGroupEntry(OrderedJSONObject json) {
		final String METHOD_NAME = "deleteKeyGroupEntry";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
 
		OrderedJSONObject response = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		KLMKey aliasedkey;
		KLMGroup groupTemplate;
		try {
			validateRequestParameterNames(json, DeleteValidParamNames);
			String name = getParameterStringRequiredNonBlank(json, "name");
			validateGroupName(name);
			Properties entry = getParameterProperties(json,"entry");
			
			// Delete uses its own attribute list, which differs from the add list.
			validatePropertyNames(entry, validDeleteAttributes, "entry");
			debug.trace("server", CLASS_NAME, METHOD_NAME, "group name = " + name
					+ ", entry = " + (entry == null ? "null" : entry.toString()));

			if (entry == null) {
				throw new KLMException("CTGKM0631E", new Object[] { "entry" });
			}

			groupTemplate = new KLMKeyGroup();
			groupTemplate.setGroupName(name);

			String entry_uuid = entry.getProperty("uuid");
			debug.trace("server", CLASS_NAME, METHOD_NAME, "entry uuid = "
			+ entry_uuid);
			boolean entry_uuid_specified = !(isEmptyOrNull(entry_uuid));
			aliasedkey = new KLMKey();
			
			// With no uuid the key is passed to the service with no UUID set.
			if (entry_uuid_specified == true) {
				aliasedkey.setUUID(entry_uuid);
			}
				
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400,
					Util.errorMessage(e, locale), locale);
		}
	

		try {
			groupService.deleteGroupEntry(userSession, aliasedkey, groupTemplate);
			response.put(resource.getString("CTGKM6008I"), "0");
			response.put(resource.getString("CTGKM6010I"), resource
					.getString("CTGKM3294I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
			return Util.errorResponse(500,
						Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(response, locale);
	}

private void validateGroupName(String name) throws KLMException {
	// At most 64 characters are allowed, so a 65-character name fails with CTGKM0427E. A null name
	// passes here, but the caller has already required a non-blank name.
	if (name != null && name.length() > 64) {
		throw new KLMException(getMessage("CTGKM0427E", new Object[] { name }));
	}
}

}
