/*
 * A REST resource under v1/secretData that lists and deletes KMIP secret data objects for an
 * authenticated caller. The constructor fills a map of localized label texts and fetches the KMIP
 * service. Listing then locates objects by type, narrowed by an optional uuid, and turns each
 * SecretData into an ordered JSON object keyed by those texts through buildResponseObject and
 * buildJSONOutputObjectField. Deletion checks the path uuid before destroying the object. Both
 * endpoints check authentication first, then answer 400 for bad input and 500 when the service
 * throws KLMException.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/secretData")
public class SecretDataResource extends APIResource {
	/**
	 * Resolved from the runtime class and passed as the class argument to every debug entry, exit
	 * and trace call here.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	/**
	 * Set once in the constructor and used for both locate and destroy calls.
	 */
	private KMIPService kmipService;
	/**
	 * Sized for the 24 Labels constants. Each instance holds its own map, filled at construction
	 * with that request's message text.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(24);
	/**
	 * Static and shared by all instances; here it supplies only the texts of the empty-list reply,
	 * while the delete reply reads its texts through resource.
	 */
	private static PropertyResource res;

	static {
		res = new PropertyResource("com.ibm.tklm.messages.");
	}

	/**
	 * The enum names never reach the client: each constant is only a key into labels, and the JSON
	 * keys are the localized texts it maps to.
	 */
	private enum Labels {
		UNIQUE_IDENTIFIER, CRYPTOGRAPHIC_LENGTH, OPERATION_POLICY_NAME, ACTIVATION_DATE, DEACTIVATION_DATE,
		CONTACT_INFORMATION, REVOCATION_REASON, NAME, CRYPTOGRAPHIC_PARAMS, OBJECT_GROUP, LINK, DIGEST,
		APP_SPECIFIC_INFO, CUSTOM_ATTRIBUTES, TYPE, ARCHIVE_DATE, INITIAL_DATE, LAST_CHANGED_DATE, DESTROY_DATE,
		COMPROMISE_OCCURRENCE_DATE, COMPROMISE_DATE, LEASE_TIME, STATE, OWNER
	}

	public SecretDataResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		// Each label is a message with no arguments; the codes run CTGKM1600I to CTGKM1623I in the
		// same order as the enum constants.
		labels.put(Labels.UNIQUE_IDENTIFIER, getMessage("CTGKM1600I", null));
		labels.put(Labels.CRYPTOGRAPHIC_LENGTH, getMessage("CTGKM1601I", null));
		labels.put(Labels.OPERATION_POLICY_NAME, getMessage("CTGKM1602I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM1603I", null));
		labels.put(Labels.DEACTIVATION_DATE, getMessage("CTGKM1604I", null));
		labels.put(Labels.CONTACT_INFORMATION, getMessage("CTGKM1605I", null));
		labels.put(Labels.REVOCATION_REASON, getMessage("CTGKM1606I", null));
		labels.put(Labels.NAME, getMessage("CTGKM1607I", null));
		labels.put(Labels.CRYPTOGRAPHIC_PARAMS, getMessage("CTGKM1608I", null));
		labels.put(Labels.OBJECT_GROUP, getMessage("CTGKM1609I", null));
		labels.put(Labels.LINK, getMessage("CTGKM1610I", null));
		labels.put(Labels.DIGEST, getMessage("CTGKM1611I", null));
		labels.put(Labels.APP_SPECIFIC_INFO, getMessage("CTGKM1612I", null));
		labels.put(Labels.CUSTOM_ATTRIBUTES, getMessage("CTGKM1613I", null));
		labels.put(Labels.TYPE, getMessage("CTGKM1614I", null));
		labels.put(Labels.ARCHIVE_DATE, getMessage("CTGKM1615I", null));
		labels.put(Labels.INITIAL_DATE, getMessage("CTGKM1616I", null));
		labels.put(Labels.LAST_CHANGED_DATE, getMessage("CTGKM1617I", null));
		labels.put(Labels.DESTROY_DATE, getMessage("CTGKM1618I", null));
		labels.put(Labels.COMPROMISE_OCCURRENCE_DATE, getMessage("CTGKM1619I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM1620I", null));
		labels.put(Labels.LEASE_TIME, getMessage("CTGKM1621I", null));
		labels.put(Labels.STATE, getMessage("CTGKM1622I", null));
		labels.put(Labels.OWNER, getMessage("CTGKM1623I", null));

		kmipService = ServiceFactory.getKMIPService();
	}

	/* Parameter List for GET. */
	private static final ArrayList<String> ListValidParamNames = new ArrayList<String>();
	static {
		// Only "uuid" is accepted, so any other query parameter name makes
		// validateRequestParameterNames throw and the request gets a 400.
		ListValidParamNames.add("uuid");
	}

	/**
	 * Returns a list of the SecretData objects in the server, optionally filtered by the uuid parameter.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.KMIPSecretData")
	public Response listSecretData() {
		String METHOD_NAME = "listSecretData";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		// Stays null when the query has no uuid, which selects the list-all branch below.
		String uuid = null;
		/* Building the output response object */
		OrderedJSONObject result = new OrderedJSONObject();
		JSONArray responseArray = new JSONArray();

		try {
			// Runs before any parameter is read; on failure the exception carries its own
			// ready-made response.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// Get the uuid parameter from the servletRequest
			uuid = getParameterString(servletRequest, "uuid");

			// Reading uuid and checking names share one try, so either failure yields the same 400
			// error response.
			validateRequestParameterNames(servletRequest, ListValidParamNames);
		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		try {
			Integer onlineMask = new Integer(1);
			// Check if only one uuid has to be listed.
			ObjectType objType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SECRET_DATA));
			Attribute[] attributes = null;
			// A blank or whitespace-only uuid counts as absent, so "?uuid=%20" lists all secret
			// data; a non-blank value is passed untrimmed as a second match attribute.
			if (uuid != null && uuid.trim().length() > 0) {
				attributes = new Attribute[] { objType, new UniqueIdentifier(uuid) };
			} else {
				attributes = new Attribute[] { objType };
			}
			// The first argument is null and the mask is 1; the user session goes with the query
			// so the service can apply the caller's context.
			Collection<KMIPObject> kmipObjects = kmipService.locateKMIPObjects(null, onlineMask, attributes,
					this.userSession);
			// An empty result returns a success response holding one message object, formatted
			// with the count 0, rather than an empty array.
			if (kmipObjects.size() == 0) {
				result.put(res.getString("CTGKM6010I"),
						res.getFormattedString("CTGKM1518I", new Object[] { kmipObjects.size() }));
				return Util.successResponse(result, locale);
			}
			// create result output for client
			for (Object sData : kmipObjects) {
				// Entries that are not SecretData are skipped, so the array can hold fewer entries
				// than the located count; instanceof is already false for null.
				if (sData != null && sData instanceof SecretData) {
					SecretData secretData = (SecretData) sData;
					OrderedJSONObject responseObject = buildResponseObject(secretData);
					responseArray.add(responseObject);
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		// The array keeps the order in which the service returned the objects.
		return Util.successResponse(responseArray, locale);
	}

	/**
	 * The call order fixes the key order in the OrderedJSONObject, so moving a line changes the
	 * field order clients see. TYPE is wrapped in String.valueOf, so a null type name becomes the
	 * text "null" instead of the empty string other null fields get.
	 */
	public OrderedJSONObject buildResponseObject(SecretData secretData) throws KLMException {
		OrderedJSONObject responseObject = new OrderedJSONObject();

		buildJSONOutputObjectField(responseObject, Labels.UNIQUE_IDENTIFIER, secretData.getUUID());
		buildJSONOutputObjectField(responseObject, Labels.CRYPTOGRAPHIC_LENGTH, secretData.getLength2());
		buildJSONOutputObjectField(responseObject, Labels.OPERATION_POLICY_NAME, secretData.getOperationPolicyName());
		buildJSONOutputObjectField(responseObject, Labels.ACTIVATION_DATE, secretData.getActivation());
		buildJSONOutputObjectField(responseObject, Labels.DEACTIVATION_DATE, secretData.getDeactivation());
		buildJSONOutputObjectField(responseObject, Labels.CONTACT_INFORMATION, secretData.getContactInformation());
		buildJSONOutputObjectField(responseObject, Labels.REVOCATION_REASON, secretData.getRevokeReason());
		buildJSONOutputObjectField(responseObject, Labels.NAME, secretData.getNames());
		buildJSONOutputObjectField(responseObject, Labels.CRYPTOGRAPHIC_PARAMS, secretData.getParameters());
		buildJSONOutputObjectField(responseObject, Labels.OBJECT_GROUP, secretData.getObjectGroups());
		buildJSONOutputObjectField(responseObject, Labels.LINK, secretData.getLink());
		buildJSONOutputObjectField(responseObject, Labels.DIGEST, secretData.getDigest());
		buildJSONOutputObjectField(responseObject, Labels.APP_SPECIFIC_INFO,
				secretData.getApplicationSpecificInformation());
		buildJSONOutputObjectField(responseObject, Labels.CUSTOM_ATTRIBUTES, secretData.getCustoms());
		buildJSONOutputObjectField(responseObject, Labels.TYPE, String.valueOf(secretData.getTypeName()));
		buildJSONOutputObjectField(responseObject, Labels.ARCHIVE_DATE, secretData.getArchive());
		buildJSONOutputObjectField(responseObject, Labels.INITIAL_DATE, secretData.getInitial());
		buildJSONOutputObjectField(responseObject, Labels.LAST_CHANGED_DATE, secretData.getLastChanged());
		buildJSONOutputObjectField(responseObject, Labels.DESTROY_DATE, secretData.getDestroy());
		buildJSONOutputObjectField(responseObject, Labels.COMPROMISE_OCCURRENCE_DATE, secretData.getCompromiseOccurrence());
		buildJSONOutputObjectField(responseObject, Labels.COMPROMISE_DATE, secretData.getCompromise());
		buildJSONOutputObjectField(responseObject, Labels.LEASE_TIME, secretData.getLeaseTime());
		buildJSONOutputObjectField(responseObject, Labels.STATE, secretData.getState2());
		buildJSONOutputObjectField(responseObject, Labels.OWNER, secretData.getOwner());
		return responseObject;
	}

	/**
	 * Every field is written as a string: null becomes "", custom attributes are joined, and
	 * anything else uses its toString.
	 */
	private void buildJSONOutputObjectField(OrderedJSONObject outputObject, Labels label, Object attr) {

		String labelString = labels.get(label);
		String value;
		if (attr == null) {
			value = "";
		} else if (attr instanceof HashMap && label == Labels.CUSTOM_ATTRIBUTES) {
			StringBuffer sb = new StringBuffer();
			for (Custom custom : ((HashMap<String, Custom>) attr).values()) {
				// Values are appended with no separator in HashMap iteration order, so two customs
				// "a" and "b" can come out as "ab" or "ba".
				sb.append(custom.toString());
			}
			value = sb.toString();
		} else {
			value = attr.toString();
		}
		// If two labels resolve to the same text, the later put replaces the earlier value under
		// that key.
		outputObject.put(labelString, value);
	}
	
	/**
	 * Handles DELETE v1/secretData/{uuid}; the uuid is taken from the path, not the query.
	 */
	@DELETE
	@Path("{uuid}")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.KMIPSecretData")
	public Response deleteSecretData(@PathParam(value = "uuid") String uuid) {
		String METHOD_NAME = "deleteKMIPTemplate";
		debug.entry("server", CLASS_NAME, METHOD_NAME, new Object[] { "uuid = " + uuid });
		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// A failed length or prefix check returns 400 before the service is called.
			validateUuid(uuid);
		} catch (KLMException e1) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e1, locale), locale);
		}

		try {
			// On success the reply pairs CTGKM6008I with "0" and CTGKM6010I with the text of
			// CTGKM6026I; a KLMException from destroy gives a 500.
			kmipService.destroy(uuid, this.userSession);

			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	
	/**
	 * A non-null uuid must be 1 to 64 characters and start with "K_SEC_DATA"; the length is
	 * checked first, so an empty string fails with CTGKM0746E rather than the prefix error. For
	 * example "K_SEC_DATA-1" passes, a 65-character value fails CTGKM0746E, and "K_KEY-1" fails
	 * CTGKM3289E. A null uuid skips both checks.
	 */
	private void validateUuid(String uuid) throws KLMException {
		String METHOD_NAME = "validateUuid";
		debug.entry("server", CLASS_NAME, METHOD_NAME, new Object[] { "uuid = " + uuid });
		if (uuid != null) {
			int length = uuid.length();
			if (length > 64 || length < 1) {
				throw new KLMException("CTGKM0746E", new Object[] { uuid });
			}
			
			if (!uuid.startsWith("K_SEC_DATA")) {
				throw new KLMException("CTGKM3289E", new Object[] { uuid });
			}
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
	}
}
