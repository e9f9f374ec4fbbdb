/*
 * Handles one PUT that adds, updates or deletes a single KMIP attribute on a certificate. The
 * request first passes authentication. The body is then checked against the allowed keys, and its
 * attrValue properties are normalised and turned by validateKMIPAttrValue into a typed Attribute.
 * Finally one KMIPService call runs with the caller's userSession. Constants and lookup tables are
 * shared with KeyAttributeResource: operation names, enum keys, multi-valued names and valid enum
 * values. Validation failures answer 400, service failures answer 500, and success returns a
 * localized body with code "0".
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.Utils;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AttributeCmdName;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Entry point to the REST API for adding, updating and deleting attributes of certificates.
 */
@Path("v1/certificateAttributes")
public class CertificateAttributeResource extends APIResource {

	/**
	 * Used only as the class label in the debug entry, trace and exit calls.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	/**
	 * Fetched from ServiceFactory in the constructor, so each resource instance holds its own
	 * reference.
	 */
	KMIPService kmipService = null;

	/**
	 * The only body keys accepted by the PUT. validateRequestParameterNames receives this list
	 * before any value is read.
	 */
	private static final ArrayList<String> updateValidParamNames = new ArrayList<String>();

	/**
	 * Attributes this endpoint accepts; any other attrName fails with CTGKM1522E.
	 */
	private static final HashMap<String, Object> validCertCmdAttrNames = new HashMap<String, Object>(7);

	static {
		updateValidParamNames.add("attrName");
		updateValidParamNames.add("attrValue");
		updateValidParamNames.add("index");
		updateValidParamNames.add("operation");
		updateValidParamNames.add("uuid");

		// The values are null because the map is only asked containsKey, which makes it a set of
		// seven accepted attribute names.
		validCertCmdAttrNames.put(AttributeCmdName.NAME.cmdName(), null);
		validCertCmdAttrNames.put(AttributeCmdName.CRYPTO_PARAMS.cmdName(), null);
		validCertCmdAttrNames.put(AttributeCmdName.OBJECT_GROUP.cmdName(), null);
		validCertCmdAttrNames.put(AttributeCmdName.LINK.cmdName(), null);
		validCertCmdAttrNames.put(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName(), null);
		validCertCmdAttrNames.put(AttributeCmdName.CONTACT_INFORMATION.cmdName(), null);
		validCertCmdAttrNames.put(AttributeCmdName.CUSTOM_ATTRIBUTES.cmdName(), null);
	}

	public CertificateAttributeResource(@Context HttpHeaders httpHeaders, @Context ServletContext ctx,
			@Context HttpServletRequest httpRequest) throws KLMException {
		super(httpHeaders, ctx, httpRequest);
		// The service is obtained after super has set up the request context. A KLMException
		// thrown here escapes the constructor.
		kmipService = ServiceFactory.getKMIPService();
	}

	/**
	 * Adds, updates or deletes one attribute of the certificate named by uuid.
	 */
	@PUT
	@DelModRestricted
	@DualClusterRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "attrName"), @SwaggerParam(name = "uuid"), @SwaggerParam(name = "operation"),
			@SwaggerParam(name = "index", required = false), @SwaggerParam(name = "attrValue", required = false) })
	@SwaggerDescription(tag = "tag.client")
	public Response updateCertificateAttributes(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "updateCertificateAttributes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			// Authentication runs before the body is touched. On failure, the prepared response is
			// returned and nothing is parsed.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String uuid;
		String operation;
		Integer index;
		Attribute kmipAttribute = null;
		String attrNameDelete = null;
		try {
			// Each getter throws KLMException on a bad or missing value, and the catch below turns
			// that into 400. Only index may come back null, because it is optional.
			validateRequestParameterNames(reqBody, updateValidParamNames);
			uuid = getParameterStringRequiredNonBlank(reqBody, "uuid");
			operation = getParameterStringRequiredNonBlank(reqBody, "operation");
			index = getParameterInt(reqBody, "index");
			Properties properties = getParameterProperties(reqBody, "attrValue");
			String attrCmdName = getParameterStringRequiredNonBlank(reqBody, "attrName");

			// A uuid of 65 or more characters is rejected here, before any service call.
			if (uuid.length() > 64) {
				throw new KLMException(EXCPT_INVALID_UUID);
			}

			// Values of enum keywords are upper-cased, keys are kept.
			Properties newProperties = new Properties();
			// Keys are kept as sent. Values are upper-cased only for keys listed in
			// KeyAttributeResource.enumKeys, so a value sent as cbc under such a key is checked
			// later as CBC. Other values, such as names and info text, keep their case.
			for (Map.Entry<Object, Object> e : properties.entrySet()) {
				String value = (String) e.getValue();
				if (KeyAttributeResource.enumKeys.containsKey(e.getKey())) {
					value = value.toUpperCase();
				}
				newProperties.put(e.getKey(), value);
			}

			// The attribute name is compared exactly as sent, so a name in a different case fails
			// with CTGKM1522E.
			if (!validCertCmdAttrNames.containsKey(attrCmdName)) {
				throw new KLMException("CTGKM1522E", new Object[] { attrCmdName });
			}

			// Add always builds the attribute at index 0, and any index in the request is ignored.
			if (operation.equals(KeyAttributeResource.OP_ADD)) {
				kmipAttribute = validateKMIPAttrValue(attrCmdName, 0, newProperties);
			} else if (operation.equals(KeyAttributeResource.OP_UPDATE) || operation.equals(KeyAttributeResource.OP_DELETE)) {
				// Update and delete of a multi-valued attribute need an explicit index of zero or
				// more: a missing index fails with CTGKM1523E and a negative one with CTGKM1521E.
				// For a single-valued attribute the request's index is replaced by 0, so index 3
				// sent for contact information becomes 0.
				if (KeyAttributeResource.multiValuedCmdAttrNames.containsKey(attrCmdName)) {
					if (index == null) {
						throw new KLMException("CTGKM1523E");
					} else if (index < 0) {
						throw new KLMException("CTGKM1521E");
					}
				} else {
					index = Integer.valueOf(0);
				}
				if (operation.equals(KeyAttributeResource.OP_UPDATE)) {
					kmipAttribute = validateKMIPAttrValue(attrCmdName, index, newProperties);
				} else {
					// Delete needs no attribute value, only the stored attribute name derived from
					// the command name, together with the index.
					attrNameDelete = AttributeCmdName.toAttrName(attrCmdName);
				}
			} else {
				// Operation names are compared case-sensitively against the OP_ constants, so
				// anything else, including a differently cased constant, ends here.
				throw new KLMException("CTGKM1524E", new Object[] { operation });
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		// Only reached after validation succeeded, so operation is one of the three values and the
		// matching fields are set.
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			if (operation.equals(KeyAttributeResource.OP_ADD)) {
				kmipService.addAttribute(uuid, kmipAttribute, userSession);
			} else if (operation.equals(KeyAttributeResource.OP_UPDATE)) {
				kmipService.modifyAttribute(uuid, kmipAttribute, userSession);
			} else {
				// The final else can only be delete, because every other operation was rejected
				// with a 400 above.
				kmipService.deleteAttribute(uuid, attrNameDelete, index, userSession);
			}
			// Both keys and the message text are localized from the resource bundle, and the
			// result code is the string "0".
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// Any failure in the service call is answered with 500, not 400, even when the cause
			// is the input (for example, an unknown uuid).
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Builds the KMIP attribute for add or update. Keys not allowed for the attribute are rejected
	 * with CTGKM1525E before values are checked.
	 */
	private Attribute validateKMIPAttrValue(String attrCmdName, int index, Properties props) throws KLMException {
		// Object group and contact information accept only the VALUE keyword. An object group
		// stores its value at the given index, while ContactInformation is built from the value
		// alone.
		if (attrCmdName.equals(AttributeCmdName.OBJECT_GROUP.cmdName())
				|| attrCmdName.equals(AttributeCmdName.CONTACT_INFORMATION.cmdName())) {
			checkKeys(props, attrCmdName, KMIPAttributeKeywords.VALUE);
			String value = props.getProperty(KMIPAttributeKeywords.VALUE.name());
			if (attrCmdName.equals(AttributeCmdName.OBJECT_GROUP.cmdName())) {
				ObjectGroup objectGroup = new ObjectGroup();
				objectGroup.setValue(index, new ObjectGroup.ObjectGroupValue(value));
				return objectGroup;
			}
			return new ContactInformation(value);
		}
		// All four crypto keywords are optional, and a keyword that is not sent stays null. Each
		// value that is present must be a key of its matching KeyAttributeResource map. For
		// example, {MODE: CBC} yields Parameters with only mode set, provided CBC is listed in
		// validModes.
		if (attrCmdName.equals(AttributeCmdName.CRYPTO_PARAMS.cmdName())) {
			checkKeys(props, attrCmdName, KMIPAttributeKeywords.MODE, KMIPAttributeKeywords.PAD,
					KMIPAttributeKeywords.HASH, KMIPAttributeKeywords.ROLE);
			String mode = props.getProperty(KMIPAttributeKeywords.MODE.name());
			String pad = props.getProperty(KMIPAttributeKeywords.PAD.name());
			String hash = props.getProperty(KMIPAttributeKeywords.HASH.name());
			String role = props.getProperty(KMIPAttributeKeywords.ROLE.name());
			checkEnumValue(mode, KeyAttributeResource.validModes, KMIPAttributeKeywords.MODE);
			checkEnumValue(pad, KeyAttributeResource.validPads, KMIPAttributeKeywords.PAD);
			checkEnumValue(hash, KeyAttributeResource.validHashes, KMIPAttributeKeywords.HASH);
			checkEnumValue(role, KeyAttributeResource.validRoles, KMIPAttributeKeywords.ROLE);
			Parameters params = new Parameters();
			// The constructor takes the values in the order mode, hash, pad, role, which differs
			// from the order they were read.
			params.setValue(index, new Parameters.ParametersValue(mode, hash, pad, role));
			return params;
		}
		if (attrCmdName.equals(AttributeCmdName.NAME.cmdName())) {
			// Only TYPE and VALUE may be sent, and both must be non-empty.
			checkKeys(props, attrCmdName, KMIPAttributeKeywords.TYPE, KMIPAttributeKeywords.VALUE);
			String type = props.getProperty(KMIPAttributeKeywords.TYPE.name());
			String value = props.getProperty(KMIPAttributeKeywords.VALUE.name());
			checkRequired(attrCmdName, type, value, KMIPAttributeKeywords.TYPE, KMIPAttributeKeywords.VALUE);
			// TYPE must equal the enum constant name exactly. That makes Name.NameType.valueOf
			// below unable to fail, and a value such as text passes only if the enumKeys step
			// upper-cased it.
			if (!type.equals(Name.NameType.TEXT.name()) && !type.equals(Name.NameType.URI.name())) {
				throw new KLMException("CTGKM1530E", new Object[] { type, KMIPAttributeKeywords.TYPE.name() });
			}
			Name name = new Name();
			name.setValue(index, new Name.NameValue(Name.NameType.valueOf(type), value));
			return name;
		}
		if (attrCmdName.equals(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName())) {
			// Both NAMESPACE and INFO are required and are stored exactly as sent.
			checkKeys(props, attrCmdName, KMIPAttributeKeywords.NAMESPACE, KMIPAttributeKeywords.INFO);
			String namespace = props.getProperty(KMIPAttributeKeywords.NAMESPACE.name());
			String info = props.getProperty(KMIPAttributeKeywords.INFO.name());
			checkRequired(attrCmdName, namespace, info, KMIPAttributeKeywords.NAMESPACE, KMIPAttributeKeywords.INFO);
			ApplicationSpecificInformation appSpecInfo = new ApplicationSpecificInformation();
			appSpecInfo.setValue(index,
					new ApplicationSpecificInformation.ApplicationSpecificInformationValue(namespace, info));
			return appSpecInfo;
		}
		if (attrCmdName.equals(AttributeCmdName.LINK.cmdName())) {
			checkKeys(props, attrCmdName, KMIPAttributeKeywords.TYPE, KMIPAttributeKeywords.LINKED_OBJECT_ID);
			String type = props.getProperty(KMIPAttributeKeywords.TYPE.name());
			String linkedObjId = props.getProperty(KMIPAttributeKeywords.LINKED_OBJECT_ID.name());
			checkRequired(attrCmdName, type, linkedObjId, KMIPAttributeKeywords.TYPE,
					KMIPAttributeKeywords.LINKED_OBJECT_ID);
			// The link type is checked against validLinks only after both fields are known to be
			// present, so a missing field reports CTGKM1528E first.
			checkEnumValue(type, KeyAttributeResource.validLinks, KMIPAttributeKeywords.TYPE);
			Link link = new Link();
			link.setValue(index, new Link.LinkValue(type, linkedObjId));
			return link;
		}
		// The remaining accepted attribute is the custom attribute.
		checkKeys(props, attrCmdName, KMIPAttributeKeywords.NAME, KMIPAttributeKeywords.VALUE);
		// Reached for the custom attribute, the only accepted name not handled above. NAME and
		// VALUE are both required.
		String customName = props.getProperty(KMIPAttributeKeywords.NAME.name());
		String value = props.getProperty(KMIPAttributeKeywords.VALUE.name());
		checkRequired(attrCmdName, customName, value, KMIPAttributeKeywords.NAME, KMIPAttributeKeywords.VALUE);
		// The prefix picks the class: x-owner becomes a CustomClient and y-owner a CustomServer.
		// The check is case-sensitive, so X-owner or owner falls through to CTGKM1529E.
		if (customName.startsWith("x-")) {
			CustomClient custCli = new CustomClient(customName);
			custCli.setValue(index, new Custom.CustomValue(value));
			return custCli;
		} else if (customName.startsWith("y-")) {
			CustomServer custServ = new CustomServer(customName);
			custServ.setValue(index, new Custom.CustomValue(value));
			return custServ;
		}
		throw new KLMException("CTGKM1529E", new Object[] { "x-", "y-" });
	}

	private void checkKeys(Properties props, String attrCmdName, KMIPAttributeKeywords... allowed)
			throws KLMException {
		// Every key sent must be one of the allowed keywords, compared by enum name, and an empty
		// property set passes. For example, TYPE sent for an object group fails with CTGKM1525E,
		// naming both the key and the attribute.
		for (Object key : props.keySet()) {
			boolean found = false;
			for (KMIPAttributeKeywords keyword : allowed) {
				// The inner loop keeps scanning after a match, but the result is the same as a
				// plain any-match test.
				found = found || keyword.name().equals(key);
			}
			if (!found) {
				throw new KLMException("CTGKM1525E", new Object[] { key, attrCmdName });
			}
		}
	}

	private void checkRequired(String attrCmdName, String first, String second, KMIPAttributeKeywords firstName,
			KMIPAttributeKeywords secondName) throws KLMException {
		// An empty or absent value in either field fails the pair. The message names both fields,
		// as in [TYPE, VALUE].
		if (Utils.isEmptyOrNull(first) || Utils.isEmptyOrNull(second)) {
			String names = Arrays.toString(new String[] { firstName.name(), secondName.name() });
			throw new KLMException("CTGKM1528E", new Object[] { names, attrCmdName });
		}
	}

	private void checkEnumValue(String value, Map<String, Object> validValues, KMIPAttributeKeywords keyword)
			throws KLMException {
		// A null value means the keyword was not sent and is accepted, while any other value must
		// be a key of the map.
		if (value != null && !validValues.containsKey(value)) {
			throw new KLMException("CTGKM1530E", new Object[] { value, keyword.name() });
		}
	}
}
