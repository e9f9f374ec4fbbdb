/*
 * Serves the REST endpoints under v1/keys that create, list, look up, delete, export, update,
 * import and integrity-check keys held in the store named defaultKeyStore. Each handler follows
 * the same order: authenticate through verifyUserAuthentication, check request parameter names
 * against one of the static whitelists, read parameters through the inherited getters, then
 * delegate to the KeyOperationService taken in the constructor. KLMException failures are turned
 * into Util error responses, with the status chosen from the message ID. Listed keys are rendered
 * by buildResponseObject and displayAttribute, which take their JSON keys from the per-instance
 * labels map the constructor fills.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.Utils;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.Utilities;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.io.File;
import java.security.Key;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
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

@Path("v1/keys")
public class KeyResource extends APIResource {

	/**
	 * Canonical class name passed to every debug entry, trace and exit call so log lines name this
	 * resource.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	OrderedJSONObject error;

	/**
	 * Assigned as the last step of the constructor; every endpoint delegates its key work to this
	 * service, so it must be set before any handler runs.
	 */
	KeyOperationService keyOpService;
	/**
	 * These three IDs are the same strings that createSecretKey throws as literals for its
	 * numOfKeys, alias and aliasRange combination checks.
	 */
	public final String EXCPT_NUMOFKEYS_ALIASRANGE_PARAM_COMBO = "CTGKM0739E";
	public final String EXCPT_ALIAS_ALIASRANGE_PARAM_REQUIRED = "CTGKM0740E";
	public final String EXCPT_ALIAS_ALIASRANGE_PARAM_COMBO = "CTGKM0741E";
	/**
	 * Maps each Labels constant to a localized string that becomes the JSON key in listed keys;
	 * displayAttribute reads it, so every label used in buildResponseObject needs an entry here.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>();
	/**
	 * Message IDs thrown by exportKey and importKey when type, alias, aliases, aliasRange or
	 * password are missing or clash.
	 */
	private static final String EXCPT_INVALID_KEY_TYPE = "CTGKM0742E";
	private static final String EXCPT_PRIVATE_KEY_RANGE = "CTGKM0743E";
	private static final String EXCPT_PRIVATE_KEY_ALIAS_REQUIRED = "CTGKM0744E";
	private static final String EXCPT_KEY_EITHER_ALIAS_RANGE = "CTGKM0745E";
	private static final String EXCPT_PRIVATE_KEY_PASSWORD_REQUIRED = "CTGKM0748E";
	private static final String EXCPT_KEY_ALIAS_CONFLICT = "CTGKM3305E";
	private static final String EXCPT_KEY_ALIASRANGE_CONFLICT = "CTGKM3307E";

	/**
	 * Property names accepted inside the attributes parameter of getKeyList; only state is listed,
	 * and the map is handed to validatePropertyNames.
	 */
	private static final Map<String, Boolean> validAttributes = new HashMap<String, Boolean>();
	private static final ArrayList<String> integrityCheckValidParams;
	private static final ArrayList<String> ImportValidParamNames;
	private static final ArrayList<String> ListValidParamNames;
	private static final ArrayList<String> CreateValidParamNames;
	/**
	 * Message IDs that createSecretKey and exportKey report as 400 client errors instead of
	 * treating them as server-side failures.
	 */
	private static final ArrayList<String> validationErrorCodes;
	private static final ArrayList<String> ExportValidParamNames;
	/**
	 * Property names accepted inside the attributes parameter of updateKey, checked through
	 * validatePropertyNames before any field is read.
	 */
	private static final Map<String, Boolean> validUpdateAttributes;
	private static final ArrayList<String> UpdateValidParamNames;
	/**
	 * An extra ID that only exportKey maps to a 400 response, checked alongside
	 * validationErrorCodes.
	 */
	private static final ArrayList<String> validationExportErrorCodes;

	static {
		validAttributes.put("state", false);

		// Add the valid parameters for the integrity check API
		integrityCheckValidParams = new ArrayList<String>();
		integrityCheckValidParams.add("uuid");
		integrityCheckValidParams.add("type");
		integrityCheckValidParams.add("reportFailure");

		ImportValidParamNames = new ArrayList<String>();
		ImportValidParamNames.add("alias");
		ImportValidParamNames.add("fileName");
		ImportValidParamNames.add("keyAlias");
		ImportValidParamNames.add("newAlias");
		ImportValidParamNames.add("password");
		ImportValidParamNames.add("type");
		ImportValidParamNames.add("usage");

		ListValidParamNames = new ArrayList<String>();
		ListValidParamNames.add("alias");
		ListValidParamNames.add("uuid");
		ListValidParamNames.add("usage");
		ListValidParamNames.add("attributes");
		ListValidParamNames.add("offset");
		ListValidParamNames.add("count");

		CreateValidParamNames = new ArrayList<String>();
		CreateValidParamNames.add("alias");
		CreateValidParamNames.add("keyGroupUuid");
		CreateValidParamNames.add("usage");
		CreateValidParamNames.add("aliasRange");
		CreateValidParamNames.add("numOfKeys");

		validationErrorCodes = new ArrayList<String>();
		validationErrorCodes.add("CTGKM0401E");
		validationErrorCodes.add("CTGKM0402E");
		validationErrorCodes.add("CTGKM0404E");
		validationErrorCodes.add("CTGKM0405E");
		validationErrorCodes.add("CTGKM0406E");
		validationErrorCodes.add("CTGKM0407E");

		ExportValidParamNames = new ArrayList<String>();
		ExportValidParamNames.add("alias");
		ExportValidParamNames.add("fileName");
		ExportValidParamNames.add("keyAlias");
		ExportValidParamNames.add("aliasRange");
		ExportValidParamNames.add("aliases");
		ExportValidParamNames.add("password");
		ExportValidParamNames.add("type");

		// updateKey
		validUpdateAttributes = new HashMap<String, Boolean>();
		validUpdateAttributes.put("compromised", false);
		validUpdateAttributes.put("information", false);
		validUpdateAttributes.put("groupName", false);
		
		UpdateValidParamNames = new ArrayList<String>();
		UpdateValidParamNames.add("uuid");
		UpdateValidParamNames.add("usage");
		UpdateValidParamNames.add("attributes");
		
		validationExportErrorCodes = new ArrayList<String>();
		validationExportErrorCodes.add("CTGKM3042E");


	}

	// Constructor
	public KeyResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		// The base class receives the injected headers, servlet context and request; the fields
		// used below, such as debug, resource, locale, userSession and servletRequest, come from
		// there.
		super(httpHeaders, servletContext, request);

		// Each label string is resolved through getMessage with no arguments; the resolved text,
		// not the enum name, is what appears as a key in the JSON of a listed key.
		labels.put(Labels.UUID, getMessage("CTGKM0711I", null));
		labels.put(Labels.ALGORITHM, getMessage("CTGKM0712I", null));
		labels.put(Labels.ALIASES, getMessage("CTGKM0733I", null));
		labels.put(Labels.CERTIFICATIONS, getMessage("CTGKM0714I", null));
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0715I", null));
		labels.put(Labels.KEYSTORE_NAME, getMessage("CTGKM0734I", null));
		labels.put(Labels.KEYSTORE_UUID, getMessage("CTGKM0735I", null));
		labels.put(Labels.KEY_LENGTH, getMessage("CTGKM0718I", null));
		labels.put(Labels.OWNER, getMessage("CTGKM0719I", null));
		labels.put(Labels.KEY_STATE, getMessage("CTGKM0720I", null));
		labels.put(Labels.KEY_TYPE, getMessage("CTGKM0721I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM0722I", null));
		labels.put(Labels.ARCHIVE_TIME, getMessage("CTGKM0723I", null));
		labels.put(Labels.AUTO_STATE_CHANGE, getMessage("CTGKM0724I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM0725I", null));
		labels.put(Labels.CREATION_DATE, getMessage("CTGKM0726I", null));
		labels.put(Labels.DESTROY_DATE, getMessage("CTGKM0727I", null));
		labels.put(Labels.EXPIRATION_DATE, getMessage("CTGKM0728I", null));
		labels.put(Labels.RETIREMENT_DATE, getMessage("CTGKM0729I", null));
		labels.put(Labels.KEY_GROUP_IDS, getMessage("CTGKM0730I", null));
		labels.put(Labels.HASH_VALUE, getMessage("CTGKM0731I", null));
		labels.put(Labels.USAGE, getMessage("CTGKM0927I", null));
		labels.put(Labels.USAGE_MASK, getMessage("CTGKM1625I", null));
		labels.put(Labels.USAGE_LIMITS, getMessage("CTGKM1628I", null));
		labels.put(Labels.OPERATION_POLICY_NAME, getMessage("CTGKM1602I", null));
		labels.put(Labels.PROCESS_START_DATE, getMessage("CTGKM1626I", null));
		labels.put(Labels.PROTECT_STOP_DATE, getMessage("CTGKM1627I", null));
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
		labels.put(Labels.LAST_CHANGED_DATE, getMessage("CTGKM1617I", null));
		labels.put(Labels.COMPROMISE_OCCURRENCE_DATE,
				getMessage("CTGKM1619I", null));
		labels.put(Labels.LEASE_TIME, getMessage("CTGKM1621I", null));

		// Fetched last so that a failure while building labels stops construction before any
		// service is held.
		keyOpService = ServiceFactory.getKeyOperationService();
	}// end of the constructor

	/**
	 * Creates secret keys in defaultKeyStore from a JSON body. Exactly one of alias or aliasRange
	 * must be given; numOfKeys may go with alias but never with aliasRange. Traces: alias "abc"
	 * alone sets numOfKeys to "1" and calls generateKeys with count 1; alias "abc" with numOfKeys
	 * "5" calls generateKeys with count 5; aliasRange alone calls generateKey with the range.
	 * Neither alias nor aliasRange gives CTGKM0740E, both give CTGKM0741E. The response lists
	 * successful, duplicated and failed aliases and is a success response even when some aliases
	 * fail.
	 */
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@SwaggerObject({
			@SwaggerParam(name = "numOfKeys", required = false),
			@SwaggerParam(name = "alias", required = false),
			@SwaggerParam(name = "aliasRange", required = false),
			@SwaggerParam(name = "keyGroupUuid", required = false),
			@SwaggerParam(name = "usage") })
	@SwaggerDescription(tag = "tag.keys")
	public Response createSecretKey(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "createSecretKey";

		debug.entry("server", this.CLASS_NAME, METHOD_NAME);

		String keyStoreName;
		String alias = null;
		String numOfKeys = null;
		String keyGroupUuid = null;
		String appUsage = null;
		String aliasRange = null;

		OrderedJSONObject obj = new OrderedJSONObject();
		int numberOfKeys = 0;

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ave) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return ave.getResponse();
		}

		try {
			validateRequestParameterNames(reqBody, CreateValidParamNames);

			numOfKeys = getParameterString(reqBody, "numOfKeys");
			alias = getParameterStringNonBlank(reqBody, "alias");
			aliasRange = getParameterStringNonBlank(reqBody,
					"aliasRange");

			// The key store is fixed here rather than taken from the request.
			keyStoreName = "defaultKeyStore";

			keyGroupUuid = getParameterStringNonBlank(reqBody,
					"keyGroupUuid");

			// usage is required; validateKeyDeviceName turns known names into their canonical
			// spelling or checks a custom device type against the allowed families.
			appUsage = getParameterStringRequiredNonBlank(reqBody,
					"usage");
			appUsage = validateKeyDeviceName(appUsage);

			// When a single alias is given without a count, one key is generated, so the later
			// numOfKeys/aliasRange clash check never fires from this default.
			if (!isEmptyOrNull(alias) && isEmptyOrNull(numOfKeys))
				numOfKeys = "1";
			// Enforces that exactly one of alias and aliasRange is present.
			if (isEmptyOrNull(alias)) {
				if (isEmptyOrNull(aliasRange))
					throw new KLMException("CTGKM0740E");
			} else {
				if (!isEmptyOrNull(aliasRange))
					throw new KLMException("CTGKM0741E");
			}
			// Only reachable with both values when the client sent numOfKeys together with
			// aliasRange, since the default above requires an alias.
			if (numOfKeys != null && aliasRange != null)
				throw new KLMException("CTGKM0739E");

			// An alias containing a hyphen must satisfy the range syntax too; for example "ab-1"
			// fails with CTGKM0429E because its third character is not a letter.
			if (alias != null && alias.contains("-"))
				validateAliasRange(alias);
			if (aliasRange != null) {
				validateAliasRange(aliasRange);
				// From here alias holds the range text, so generateKeys would receive the range if
				// a count were set.
				alias = aliasRange;
			}

			try {
				if (numOfKeys != null) {
					// The count is parsed only when present; text such as "ten" raises
					// NumberFormatException and is rethrown as CTGKM0630E carrying the raw value
					// and a reason.
					numberOfKeys = Integer.valueOf(numOfKeys).intValue();
				}
			} catch (NumberFormatException nfe) {
				String msg = "Value must be a number";
				throw new KLMException("CTGKM0630E", new Object[] { numOfKeys,
						msg });
			}

		} catch (KLMException ce) {
			// CTGKM3023E is the one validation-phase ID answered with 500; every other failure
			// here is answered with 400.
			if (ce.getMessageID().equals("CTGKM3023E"))
				return Util.errorResponse(500, Util.errorMessage(ce, locale),
						locale);
			else
				return Util.errorResponse(400, Util.errorMessage(ce, locale),
						locale);
		}

		KeyOpStatus status = null;
		KLMKeyStore keyStore;
		try {
			keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);

			// numOfKeys is null only on the aliasRange path, so generateKey receives the range and
			// generateKeys receives the single alias with its count.
			if (numOfKeys == null)
				status = keyOpService.generateKey(userSession, appUsage,
						keyGroupUuid, aliasRange, keyStore);
			else
				status = keyOpService.generateKeys(userSession, appUsage,
						keyGroupUuid, alias, numberOfKeys, keyStore);

			// All exception messages from the status are joined with newlines; a non-empty result
			// switches to the branch that also returns this text.
			List<Exception> exceptions = status.getExceptions();
			String exceptionMsg = "";
			if (exceptions != null && exceptions.size() > 0) {
				for (Exception ex : exceptions) {
					exceptionMsg += ex.getMessage() + "\n";
				}
			}
			// iterator() is called on all three lists, so the service must return non-null lists
			// even when they are empty.
			List dup = status.getDuplicatedAliasList();
			List suc = status.getSuccessfulAliasList();
			List fail = status.getFailedAliasList();

			Iterator itrSuc = suc.iterator();
			Iterator itrDup = dup.iterator();
			Iterator itrFail = fail.iterator();


			// Both branches build the same three arrays, each alias wrapped in an object under the
			// CTGKM6016I key; an empty list still yields an empty array so the three keys are
			// always present.
			if (exceptionMsg.length() > 0) {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						"Keys Created With Exception.");

				if (!suc.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrSuc.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrSuc.next());
						arrObj.add(keysObj);
					}
					obj.put(this.resource.getString("CTGKM6011I"), arrObj);
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6011I"), arrObj);
				}

				if (!dup.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrDup.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrDup.next());
						arrObj.add(keysObj);
					}
					obj.put(this.resource.getString("CTGKM6012I"), arrObj);
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6012I"), arrObj);
				}

				if (!fail.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrFail.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrFail.next());
						arrObj.add(keysObj);										
					}
					obj.put(this.resource.getString("CTGKM6013I"), arrObj);	
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6013I"), arrObj);
				}
				// Only the exception branch adds the joined messages, under the CTGKM6010I key.
				obj.put(this.resource.getString("CTGKM6010I"), exceptionMsg);

			} else {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						"Keys Created Successfully.");
				if (!suc.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrSuc.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrSuc.next());
						arrObj.add(keysObj);
					}
					obj.put(this.resource.getString("CTGKM6011I"), arrObj);
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6011I"), arrObj);
				}

				if (!dup.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrDup.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrDup.next());
						arrObj.add(keysObj);
					}
					obj.put(this.resource.getString("CTGKM6012I"), arrObj);
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6012I"), arrObj);
				}

				if (!fail.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrFail.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrFail.next());
						arrObj.add(keysObj);										
					}
					obj.put(this.resource.getString("CTGKM6013I"), arrObj);	
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6013I"), arrObj);
				}
			}

		} catch (KLMException e) {

			// Service failures whose ID is in validationErrorCodes become 400; all others are
			// logged with a stack trace and answered with 500.
			boolean exists = checkValidationErrorCodes(e.getMessageID(),
					validationErrorCodes);
			if (exists) {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						e.getLocalizedMessage());
				return Util
						.errorResponse(400, Util.errorMessage(e, locale), locale);
			} else {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						e.getLocalizedMessage());
				e.printStackTrace();
				return Util.errorResponse(500, Util.errorMessage(e, locale),
						locale);
			}

		}

		return Util.successResponse(obj, locale);

	}
	
	/**
	 * Resolves a comma-separated keyString of UUIDs to uuid/alias pairs for a GUI list. Items are
	 * not trimmed, so "u1, u2" looks up " u2". Any failed lookup aborts the whole request with
	 * 400. The response header joins the request's Range header and the number of UUIDs; for
	 * example Range "items=0-1" and two UUIDs give "items=0-1/2".
	 */
	@GET
	@Path("getKeysUsingUUID")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response getKeyUsingUUID() {
		final String METHOD_NAME = "getKeysUsingUUID";
		
		debug.entry("server", this.CLASS_NAME, METHOD_NAME);
		JSONArray jsonArr = new JSONArray();
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ave) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return ave.getResponse();
		}
		
		String[] keyArr;
		try {
			String keys = getParameterStringRequiredNonBlank(servletRequest, "keyString");
			keyArr = keys.split(",");
			
			for(int i=0; i<keyArr.length; i++) {
				OrderedJSONObject keysJson = new OrderedJSONObject();
				String uuid = keyArr[i];
				
				
				// Each UUID is looked up separately through searchKey, one service call per item.
				KLMKey key = getKLMKey(uuid);
				keysJson.put("uuid", uuid);
				keysJson.put("alias", key.getAlias());
				jsonArr.add(keysJson);
			}
		} catch(KLMException e) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					e.getMessage());
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return Util
					.errorResponse(400, Util.errorMessage(e, locale), locale);

		}
		
		String headerValue = servletRequest.getHeader("Range") + "/"
				+ String.valueOf(keyArr.length);
		
		return Util.successGUIResponse(jsonArr.toString(), locale, headerValue);

	}
	
	/**
	 * Thin wrapper over searchKey using the caller's session; getKeyUsingUUID relies on it per
	 * UUID.
	 */
	public KLMKey getKLMKey(String keyUuid) throws KLMException {
		return keyOpService.searchKey(userSession, keyUuid);
	}

	/**
	 * Normalizes the usage given to createSecretKey. Null stays null. A case-insensitive match
	 * against one of the fixed DefaultDeviceType names returns that canonical name, so "generic"
	 * becomes the GENERIC name. Any other value is looked up in DeviceService: unknown names raise
	 * CTGKM0830E, and types whose base family is outside the five allowed families raise
	 * CTGKM1146E. Accepted custom names are returned as the caller typed them.
	 */
	protected String validateKeyDeviceName(String deviceType)
			throws KLMException {
		if (deviceType == null) {
			return null;
		}
		if (KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
		} else if (deviceType.equalsIgnoreCase("DS5000")
				&& KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()
						.equals("DS5000")) {
			return KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys
				.getDeviceTypeName().equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys
					.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.P2PToManyKeys
				.getDeviceTypeName().equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.P2PToManyKeys
					.getDeviceTypeName();
		} else {

			// lookup device type from DB and set the appropriate type
			DeviceService clientDev = ServiceFactory.getDeviceService();
			KLMDeviceType devType = clientDev.lookupDeviceType(userSession,
					deviceType);
			if (devType == null)
				throw new KLMException("CTGKM0830E",
						new Object[] { deviceType });
			// The stored family is an int compared with enum ordinals, so the BaseDeviceFamily
			// constants must keep their declared order for these checks to hold.
			int devFamilyType = devType.getBaseDeviceFamily();

			if (devFamilyType == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K
							.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.GENERIC
							.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS
							.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS
							.ordinal()) {
				// no op
			} else {
				throw new KLMException("CTGKM1146E", new Object[] { deviceType });
			}

			return deviceType;

		}

	}

	/**
	 * Checks range syntax only: at least three characters, the first three letters, and a hyphen
	 * somewhere after them. "abc1-10" passes with prefix "abc" and range "1-10"; "abc10" fails
	 * with CTGKM0430E; "a1c-2" fails with CTGKM0429E. The numbers on either side of the hyphen are
	 * not checked here.
	 */
	private void validateAliasRange(String aliasRange) throws KLMException {

		if (aliasRange.length() < 3)
			throw new KLMException("CTGKM0429E");
		String prefix = aliasRange.substring(0, 3);

		debug.trace("admin", this.CLASS_NAME, "validateAliasRange",
				"get prefix = " + prefix);
		for (int i = 0; i < prefix.length(); i++) {
			if (!Character.isLetter(prefix.charAt(i))) {
				throw new KLMException("CTGKM0429E");
			}
		}

		String range = aliasRange.substring(3);
		debug.trace("admin", this.CLASS_NAME, "validateAliasRange",
				"get range =" + range);

		if (!range.contains("-"))
			throw new KLMException("CTGKM0430E");
	}

	/**
	 * Destroys the key with the path alias in defaultKeyStore through a template holding only
	 * alias and store name. Any KLMException is logged and answered with 500; success returns code
	 * "0" with the CTGKM6026I status text.
	 */
	@DELETE
	@Path("{alias}")
	@Produces({ MediaType.APPLICATION_JSON })
	@DelModRestricted
	@SwaggerDescription(tag = "tag.keys")
	public Response deleteKey(@PathParam("alias") String alias) {
		final String METHOD_NAME = "deleteKey";

		debug.entry("server", this.CLASS_NAME, METHOD_NAME);
		OrderedJSONObject  obj = new OrderedJSONObject ();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ave) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return ave.getResponse();
		}

		String keyStoreName = "defaultKeyStore";

		KLMKey attrTemplate = new KLMKey();
		attrTemplate.setAlias(alias);
		attrTemplate.setKeyStoreName(keyStoreName);

		try {
			keyOpService.destroyKey(userSession, attrTemplate);
			obj.put(this.resource.getString("CTGKM6008I"), "0");
			obj.put(this.resource.getString("CTGKM6010I"),
					this.resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale),
					locale);
		}

		return Util.successResponse(obj, locale);

	}

	/**
	 * Joins items with a space after each, so ["a","b"] gives "a b " with a trailing space; a null
	 * or empty collection gives "". The result is used for aliases, key store names, key store
	 * UUIDs and group IDs.
	 */
	private String getListAsString(Collection<String> list) {
		StringBuffer result = new StringBuffer(80);
		if (list != null) {
			for (String str : list) {
				result.append(str).append(' ');
			}
		}
		return result.toString();
	}

	/**
	 * Normalizes the usage for getKeyList and importKey. It accepts a wider set than
	 * validateKeyDeviceName, including the literal "SSL SERVER" as the SSL default. Two of the
	 * defaults are returned as their BaseDeviceFamily family name rather than the device type
	 * name. Custom names fall back to a DeviceService lookup: unknown names raise CTGKM0830E, and
	 * families outside the seven allowed ones raise CTGKM1162E.
	 */
	protected String validateDeviceProtocolName(String deviceType)
			throws KLMException {
		if (deviceType == null) {
			return null;
		}

		if (KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)
				|| "SSL SERVER".equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName();
		}

		else if (KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.SPIKEClient
				.getDeviceTypeName().equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.SPIKEClient
					.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			// This branch returns the family name, not the default type name, so callers may
			// receive a family name as the usage.
			return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
		} else if (KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
		} else if ((deviceType.equalsIgnoreCase("DS8K")
				|| deviceType.equalsIgnoreCase("DS8000"))
				&& KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()
						.equals("DS8000")) {
			return KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();

		} else if (KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
		} else {
			// lookup device type from DB and set the appropriate type
			DeviceService clientDev = ServiceFactory.getDeviceService();
			KLMDeviceType devType = clientDev.lookupDeviceType(userSession,
					deviceType);
			if (devType == null)
				throw new KLMException("CTGKM0830E",
						new Object[] { deviceType });
			int devFamilyType = devType.getBaseDeviceFamily();

			// The empty body means the family is accepted; only the else branch rejects.
			if (devFamilyType == KLMDeviceType.BaseDeviceFamily.TS3592
					.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.DS8K
							.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.GENERIC
							.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.LTO
							.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K
							.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS
							.ordinal()
					|| devFamilyType == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS
							.ordinal()) {
			} else {
				throw new KLMException("CTGKM1162E", new Object[] { deviceType });
			}

			return deviceType;

		}

	}

	/**
	 * Filters a key against the state attribute of getKeyList. A null key never matches; when no
	 * state was requested every other key matches. Pending requires getPending() to be 1,
	 * compromised accepts COMPROMISED or DESTROYED_COMPROMISED, and a numeric state (-1 meaning
	 * none) matches equal states. Keys in UNKNOWN state always pass the numeric test, so
	 * state=active also keeps them.
	 */
	private boolean matchesAttributes(KLMKey key, boolean stateSpecified,
			int stateInt, boolean isPending, boolean isCompromised) {
		if (key == null)
			return false;

		if (stateSpecified) {
			if (isPending && key.getPending() != 1)
				return false;

			if (isCompromised
					&& (key.getState() != KeyState.COMPROMISED && key.getState() != KeyState.DESTROYED_COMPROMISED))
				return false;

			if ((stateInt != -1) && (key.getState() != KeyState.UNKNOWN)
					&& key.getState() != stateInt)
				return false;
		}

		return true;
	}

	/**
	 * Lists keys with one of four mutually exclusive searches chosen in order: a single uuid, then
	 * alias, then attributes, else every key in defaultKeyStore. usage narrows each mode through
	 * the device type instance ID, and state narrows through matchesAttributes. Without offset and
	 * count the page is offset 1 with count 2000. Results are rendered by buildResponseObject; an
	 * empty result returns a message object instead of an array.
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@SwaggerQueryParamsArray({
			@SwaggerQueryParam(name = "alias"),
			@SwaggerQueryParam(name = "uuid"),
			@SwaggerQueryParam(name = "usage"),
			@SwaggerQueryParam(name = "attributes"),
			@SwaggerQueryParam(name = "offset"),
			@SwaggerQueryParam(name = "count") })
	@SwaggerDescription(tag = "tag.keys")
	public Response getKeyList() {
		final String METHOD_NAME = "getKeyList";
		debug.entry("server", this.CLASS_NAME, METHOD_NAME);
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ave) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return ave.getResponse();
		}

		String usage;
		Properties attrs;
		int offset;
		int count;
		String uuid;
		String alias;
		String keyStoreName;

		try {
			validateRequestParameterNames(servletRequest, ListValidParamNames);

			alias = getOrigParameterString(servletRequest, "alias");
			uuid = getParameterString(servletRequest, "uuid");

			keyStoreName = "defaultKeyStore";

			usage = getParameterString(servletRequest, "usage");
			// The normalized usage is resolved below to an instance ID that is compared with each
			// key's device type.
			usage = validateDeviceProtocolName(usage);

			attrs = getParameterProperties(servletRequest,
					"attributes");
			validatePropertyNames(attrs, validAttributes,
					"attributes");
			Integer offsetInt = getParameterIntPositiveNonZero(servletRequest,
					"offset");
			Integer countInt = getParameterIntPositiveNonZero(servletRequest,
					"count");
			validatePaginationParameters(offsetInt, countInt);
			// Defaults apply only when neither value is given; otherwise both are unboxed from the
			// request.
			if ((offsetInt == null) && (countInt == null)) {
				offset = 1;
				count = 2000;
			} else {
				offset = offsetInt.intValue();
				count = countInt.intValue();
			}
		} catch (KLMException e) {
			return Util
					.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		Collection<KLMKey> keys = null;
		int devTypeInt = -1;
		KLMDeviceType devType = null;

		boolean aliasSpecified = !isEmptyOrNull(alias);
		boolean usageSpecified = !isEmptyOrNull(usage);
		if (usageSpecified) {
			try {
				DeviceService clientDev = ServiceFactory.getDeviceService();
				devType = clientDev.lookupDeviceType(userSession, usage);
				// devTypeInt is the instance ID, compared below both with key.getDeviceType() and
				// with DefaultDeviceType ordinals.
				devTypeInt = devType.getInstanceId();
			} catch (KLMException e) {
				return Util.errorResponse(500, Util.errorMessage(e, locale),
						locale);
			}
		}

		boolean stateSpecified = false;
		int stateInt = -1;
		boolean isPending = false;
		boolean isCompromised = false;
		String stateVal = null;
		// Only state is read here; it accepts compromised, pending or active in any case, and any
		// other value returns 400 with CTGKM0630E naming the bad value.
		if (attrs != null && attrs.size() != 0) {
			stateVal = attrs.getProperty("state");
			if (!isEmptyOrNull(stateVal)) {
				stateSpecified = true;

				if (stateVal.equalsIgnoreCase("compromised")) {
					isCompromised = true;
				} else if (stateVal.equalsIgnoreCase("pending")) {
					isPending = true;
				} else if (stateVal.equalsIgnoreCase("active")) {
					stateInt = KeyState.ACTIVE;
				} else {
					return Util
							.errorResponse(
									400,
									Util.errorMessage(
											new KLMException("CTGKM0630E",
													new Object[] {
															"attributes",
															"state = "
																	+ stateVal }),
											locale), locale);
				}
			}

		}

		Collection<KLMKey> resultKeys = new ArrayList<KLMKey>();

		try {
			// The uuid mode returns at most one key and only on the first page: offset 1 with
			// count above zero. The key is dropped if the alias differs (compared
			// case-insensitively), if usage does not fit, or if the state filter rejects it.
			if (!isEmptyOrNull(uuid)) {
				KLMKey key = null;
				boolean match = false;

				try {
					key = keyOpService.searchKey(userSession, uuid);

				} catch (KLMException e) {
					if (e.getMessageID().equals("CTGKM1100E")) {
						match = false;
					}
				}

				// For example offset 2 with count 10 leaves match false, so a uuid search on any
				// later page is empty.
				if (offset == 1 && count > 0) {
					match = true;
				} else {
					match = false;
				}

				if (key == null) {
					match = false;
				} else if (aliasSpecified && !key.getAlias().equalsIgnoreCase(alias)) {
					match = false;
				}

				else if (usageSpecified
						&& (key.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal())
						&& (key.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())
						&& (key.getDeviceType() != devTypeInt)) {
					match = false;
				} else if (usageSpecified
						&& ((key.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) || (key.getDeviceType() == KLMDeviceType.DefaultDeviceType.CONFLICTED
							.ordinal()))
						&& ((KLMDeviceType.DefaultDeviceType.DS8K.ordinal() != devTypeInt)
								&& (!KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName().equalsIgnoreCase(devType.getBaseDeviceFamilyName())) && (KLMDeviceType.DefaultDeviceType.SSL
								.ordinal() != devTypeInt))) {
					match = false;
				}

				else if (!matchesAttributes(key, stateSpecified, stateInt,
						isPending, isCompromised)) {
					match = false;
				}

				if (match) {
					resultKeys.add(key);

				}
			} else // if uuid
			if (!isEmptyOrNull(alias)) {
				KLMKey attrTemplate = new KLMKey();
				if (usageSpecified)
					attrTemplate.setDeviceType(devTypeInt);
				attrTemplate.setAlias(alias);
				attrTemplate.setKeyStoreName(keyStoreName);

				keys = keyOpService.searchKeys(userSession, attrTemplate,
						offset, count);
				if ((keys != null) && (keys.size() != 0)) {
					for (KLMKey key : keys) {
						// A key passes when no usage was given, or its type equals the requested
						// one and is neither UNKNOWN nor CONFLICTED, or its type is UNKNOWN or
						// CONFLICTED and the requested usage is one of the same three defaults or
						// families used in the uuid mode.
						if (((!usageSpecified)
								|| key.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN
										.ordinal()
								|| key.getDeviceType() == KLMDeviceType.DefaultDeviceType.CONFLICTED
										.ordinal() || key.getDeviceType() == devTypeInt)
								&& ((!usageSpecified)
										|| ((key.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN
												.ordinal()) && (key
												.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED
												.ordinal())) || KLMDeviceType.DefaultDeviceType.DS8K
										.ordinal() == devTypeInt
										|| KLMDeviceType.BaseDeviceFamily.TS3592
												.getFamilyName()
												.equalsIgnoreCase(
														devType.getBaseDeviceFamilyName())
										|| KLMDeviceType.DefaultDeviceType.SSL
												.ordinal() == devTypeInt)
								&& matchesAttributes(key, stateSpecified,
										stateInt, isPending, isCompromised)) {
							resultKeys.add(key);

						}
					}
				}
			} else // if alias
			if ((attrs != null) && (attrs.size() != 0)) {

				// Pending keys come straight from searchKeys with a pending template, without a
				// second pass through matchesAttributes.
				if (isPending) {
					KLMKey keyTemplate = new KLMKey();
					keyTemplate.setPending(true);
					if (usageSpecified)
						keyTemplate.setDeviceType(devTypeInt);
					resultKeys = keyOpService.searchKeys(userSession,
							keyTemplate, offset, count);
				} else {

					// An aliasprefix property is read from attrs and passed on as a prefix filter;
					// compromised keys are fetched with stateInt still -1 and narrowed by
					// matchesAttributes afterwards.
					String aliasPrefix = attrs.getProperty("aliasprefix");
					Collection<KLMKey> storeKeys = keyOpService.getKeysInStore(userSession,
							keyStoreName, null, Integer.valueOf(stateInt),
							aliasPrefix, offset, count, usage);
					if (storeKeys != null) {
						for (KLMKey key : storeKeys) {
							if (matchesAttributes(key, stateSpecified,
									stateInt, isPending, isCompromised)) {
								resultKeys.add(key);
							}
						}
					}
				}

			} else {
				// With no uuid, alias or attributes, every key in the store is listed with state
				// -1 and no prefix, still paged and filtered by usage.
				resultKeys = keyOpService.getKeysInStore(userSession,
						keyStoreName, null, Integer.valueOf(-1), null, offset,
						count, usage);
			}

		} catch (KLMAuthorizationException e) {
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e, locale),
					locale);
		} catch (KLMException e) {
			return Util.errorResponse(500, Util.errorMessage(e, locale),
					locale);
		}

		JSONArray responseArray = new JSONArray();
		// Caches device type names per request, so each distinct device type is looked up only
		// once however many keys share it.
		Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();
		for (KLMKey key : resultKeys) {
			OrderedJSONObject  responseObject = buildResponseObject(key, deviceTypeMap);
			responseArray.add(responseObject);
		}
		// give msg "no key found" if no key matches search criteria 
		if (resultKeys == null || resultKeys.size() == 0 || resultKeys.isEmpty()) {
			OrderedJSONObject result = new OrderedJSONObject ();
			int numOfKeys = resultKeys == null ? 0 : resultKeys.size();
			result.put(this.resource.getString("CTGKM6010I"),
					getMessage("CTGKM0710I", new Object[] { numOfKeys }));
			return Util.successResponse(result, locale);
		}
		debug.exit("klmcli",
				this.CLASS_NAME, METHOD_NAME);
		
		return Util.successResponse(responseArray, locale);
		
	}
	

	/**
	 * Keys into the labels map; the JSON key for a constant exists only if the constructor put a
	 * string for it.
	 */
	private enum Labels {
		UUID, ALGORITHM, ALIASES, CERTIFICATIONS, DESCRIPTION, KEYSTORE_NAME, KEYSTORE_UUID, KEY_LENGTH, OWNER, KEY_STATE, KEY_TYPE, ACTIVATION_DATE, ARCHIVE_TIME, AUTO_STATE_CHANGE, COMPROMISE_DATE, CREATION_DATE, DESTROY_DATE, EXPIRATION_DATE, RETIREMENT_DATE, KEY_GROUP_IDS, HASH_VALUE, USAGE, UNIQUE_IDENTIFIER, CRYPTOGRAPHIC_ALGORITHM, CRYPTOGRAPHIC_LENGTH, USAGE_MASK, USAGE_LIMITS, OPERATION_POLICY_NAME, PROCESS_START_DATE, PROTECT_STOP_DATE, DEACTIVATION_DATE, CONTACT_INFORMATION, REVOCATION_REASON, NAME, CRYPTOGRAPHIC_PARAMS, OBJECT_GROUP, LINK, DIGEST, APP_SPECIFIC_INFO, CUSTOM_ATTRIBUTES, TYPE, INITIAL_DATE, LAST_CHANGED_DATE, ARCHIVE_DATE, COMPROMISE_OCCURRENCE_DATE, LEASE_TIME, STATE
	}

	/**
	 * Builds one key's JSON in a fixed field order. The device type name comes from deviceTypeMap
	 * or a lookup; a type of -1 or a failed lookup leaves usage null, which displays as "". Note
	 * that EXPIRATION_DATE shows the deactivation date and CREATION_DATE shows the initial date.
	 */
	private OrderedJSONObject buildResponseObject(KLMKey key,
			Map<Integer, String> deviceTypeMap) {
		OrderedJSONObject  outputObject = new OrderedJSONObject ();

		String aliasesStr = getListAsString(key.getAliases());
		String ksNamesStr = getListAsString(key.getKeyStoreNames());

		int devtypeInt = key.getDeviceType();

		String devTypeStr = null;
		// The else pairs with the inner containsKey test, not with the -1 check; adding braces
		// must keep that pairing.
		if (devtypeInt != -1)
			if (!deviceTypeMap.containsKey(Integer.valueOf(devtypeInt)))
				try {
					DeviceService clientDev = ServiceFactory.getDeviceService();
					KLMDeviceType devType = clientDev.lookupDeviceType(
							userSession, devtypeInt);

					devTypeStr = devType.getName();
					deviceTypeMap.put(Integer.valueOf(devtypeInt), devTypeStr);
				} catch (KLMException e) {
				}
			else {
				devTypeStr = deviceTypeMap.get(Integer.valueOf(devtypeInt));
			}

		displayAttribute(outputObject, KeyResource.Labels.UUID, key.getUUID());
		displayAttribute(outputObject, KeyResource.Labels.DESCRIPTION,
				key.getDescription());
		displayAttribute(outputObject, KeyResource.Labels.ALIASES, aliasesStr);
		displayAttribute(outputObject, KeyResource.Labels.ALGORITHM,
				key.getAlgorithm());
		displayAttribute(outputObject, KeyResource.Labels.KEY_LENGTH,
				Integer.toString(key.getLength()));
		displayAttribute(outputObject, KeyResource.Labels.KEY_TYPE,
				key.getType());
		displayAttribute(outputObject, KeyResource.Labels.OWNER, key.getOwner());

		displayAttribute(outputObject, KeyResource.Labels.KEYSTORE_NAME,
				ksNamesStr);

		String ksUuidsStr = getListAsString(key.getKeyStoreUuids());
		displayAttribute(outputObject, KeyResource.Labels.KEYSTORE_UUID,
				ksUuidsStr);

		displayAttribute(outputObject, KeyResource.Labels.KEY_STATE,
				key.getStateName());

		displayAttribute(outputObject, KeyResource.Labels.ACTIVATION_DATE,
				getDateValue(key.getActivationDate()));
		displayAttribute(outputObject, KeyResource.Labels.ARCHIVE_TIME,
				getDateValue(key.getArchiveDate()));
		displayAttribute(outputObject, KeyResource.Labels.COMPROMISE_DATE,
				getDateValue(key.getCompromiseDate()));
		displayAttribute(outputObject, KeyResource.Labels.CREATION_DATE,
				getDateValue(key.getInitialDate()));
		displayAttribute(outputObject, KeyResource.Labels.EXPIRATION_DATE,
				getDateValue(key.getDeactivationDate()));
		displayAttribute(outputObject, KeyResource.Labels.DESTROY_DATE,
				getDateValue(key.getDestroyDate()));

		String certGrpIds = getListAsString(key.getKeyGroupIDs());
		// An empty group list is shown as the text "null" rather than "".
		if (certGrpIds.length() == 0)
			certGrpIds = "null";
		displayAttribute(outputObject, KeyResource.Labels.KEY_GROUP_IDS,
				certGrpIds);

		String hashValue = "";
		// The hash is rendered with HexDumpEncoder; unlike other fields, HASH_VALUE is left out
		// entirely when the key has no hash.
		if (key.getHashValue() != null) {
			hashValue = new com.ibm.misc.HexDumpEncoder()
					.encode(key.getHashValue());
		}

		if (hashValue.length() != 0) {
			displayAttribute(outputObject, KeyResource.Labels.HASH_VALUE,
					hashValue);
		}

		displayAttribute(outputObject, KeyResource.Labels.USAGE, devTypeStr);

		// KMIP attributes
		displayAttribute(outputObject, KeyResource.Labels.USAGE_MASK,
				key.getUsageMask());
		displayAttribute(outputObject, KeyResource.Labels.USAGE_LIMITS,
				key.getUsageLimits());
		displayAttribute(outputObject, KeyResource.Labels.OPERATION_POLICY_NAME,
				key.getOperationPolicyName());
		displayAttribute(outputObject, KeyResource.Labels.PROCESS_START_DATE,
				key.getProcessStart());
		displayAttribute(outputObject, KeyResource.Labels.PROTECT_STOP_DATE,
				key.getProtectStop());
		displayAttribute(outputObject, KeyResource.Labels.DEACTIVATION_DATE,
				key.getDeactivation());
		displayAttribute(outputObject,
				KeyResource.Labels.CONTACT_INFORMATION,
				key.getContactInformation());
		displayAttribute(outputObject, KeyResource.Labels.REVOCATION_REASON,
				key.getRevokeReason());
		displayAttribute(outputObject, KeyResource.Labels.NAME, key.getNames());
		displayAttribute(outputObject,
				KeyResource.Labels.CRYPTOGRAPHIC_PARAMS, key.getParameters());
		displayAttribute(outputObject, KeyResource.Labels.OBJECT_GROUP,
				key.getObjectGroups());
		displayAttribute(outputObject, KeyResource.Labels.LINK, key.getLink());
		displayAttribute(outputObject, KeyResource.Labels.DIGEST,
				key.getDigest());
		displayAttribute(outputObject, KeyResource.Labels.APP_SPECIFIC_INFO,
				key.getApplicationSpecificInformation());
		displayAttribute(outputObject, KeyResource.Labels.CUSTOM_ATTRIBUTES,
				key.getCustoms());
		displayAttribute(outputObject, KeyResource.Labels.LAST_CHANGED_DATE,
				key.getLastChanged());
		displayAttribute(outputObject,
				KeyResource.Labels.COMPROMISE_OCCURRENCE_DATE,
				key.getCompromiseOccurrence());
		displayAttribute(outputObject, KeyResource.Labels.LEASE_TIME,
				key.getLeaseTime());

		return outputObject;
	}

	/**
	 * Stores every attribute as a string under its localized label. Null becomes "". A HashMap
	 * under CUSTOM_ATTRIBUTES becomes the toString of each Custom value joined with no separator.
	 * Anything else uses toString.
	 */
	private void displayAttribute(OrderedJSONObject outputObject, Labels label,
			Object attr) {
		String labelString = labels.get(label);
		String value;
		if (attr == null) {
			value = "";
		}

		else if (((attr instanceof HashMap)) && (label == Labels.CUSTOM_ATTRIBUTES)) {

			StringBuffer sb = new StringBuffer();
			Collection<Custom> customs = (Collection<Custom>) ((HashMap) attr)
					.values();
			for (Custom custom : customs) {
				sb.append(custom.toString());
			}
			value = sb.toString();
		} else {
			value = attr.toString();
		}

		outputObject.put(labelString, value);
	}

	/**
	 * Exports keys from defaultKeyStore to a file. For privatekey: aliasRange is refused, password
	 * is required and checked by validateExportPassword, and aliases or alias, but not both, picks
	 * the keys. For secretkey: aliases excludes alias and aliasRange, otherwise aliasRange
	 * excludes alias, otherwise alias is required. keyAlias is passed through for secret keys.
	 * Validation errors give 400. Service errors give 400 for known validation IDs, go to
	 * handleException when caused by SQLException, and otherwise return a success response
	 * carrying code and status.
	 */
	@DelModRestricted
	@PUT
	@Path("export")
	@Produces({ MediaType.APPLICATION_JSON })
	@SwaggerObject({
			@SwaggerParam(name = "fileName"),
			@SwaggerParam(name = "type"),
			@SwaggerParam(name = "alias", required = false),
			@SwaggerParam(name = "aliases", required = false),
			@SwaggerParam(name = "aliasRange", required = false),
			@SwaggerParam(name = "keyAlias", required = false),
			@SwaggerParam(name = "password", required = false) })
	@SwaggerDescription(tag = "tag.keys")
	public Response exportKey(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "exportKey";
    
		debug.entry("server", this.CLASS_NAME, METHOD_NAME);
		String keyAlias = "";
		String exportFileName;
		String pwd;
		KLMKeyStore keystore = new KLMKeyStore();
		boolean isPrivateKey = false;
		boolean isSecretKeyWithRange = false;
		String aliasesToExport = null;
		String aliasesToExportRange = null;
		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ave) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return ave.getResponse();
		}

		try {
			validateRequestParameterNames(reqBody, ExportValidParamNames);
			String keyType = getParameterStringRequiredNonBlank(reqBody,
					"type");
			String alias = getOrigParameterString(reqBody, "alias");
			String aliasGroup = getParameterString(reqBody,
					"aliases");
			String aliasRange = getParameterString(reqBody,
					"aliasRange");
			String keyStoreName = "defaultKeyStore";
			keyAlias = getOrigParameterString(reqBody, "keyAlias");

			keystore.setKeyStoreName(keyStoreName);
			exportFileName = getParameterStringRequiredNonBlank(reqBody,
					"fileName");
			pwd = getParameterString(reqBody, "password");
			// The type is compared case-insensitively; any value other than privatekey or
			// secretkey raises CTGKM0742E with the value.
			if ("privatekey".equalsIgnoreCase(keyType)) {
				if (!Utils.isEmptyOrNull(aliasRange))
					throw new KLMException(EXCPT_PRIVATE_KEY_RANGE);
				if (Utils.isEmptyOrNull(pwd))
					throw new KLMException(EXCPT_PRIVATE_KEY_PASSWORD_REQUIRED);
				// A present aliases parameter selects the group path even if empty, since only
				// null is tested.
				if (aliasGroup != null) {
					if (!Utils.isEmptyOrNull(alias)) {
						throw new KLMException(EXCPT_KEY_ALIAS_CONFLICT);
					}
					aliasesToExport = aliasGroup;
				} else {
					if (Utils.isEmptyOrNull(alias)) {
						throw new KLMException(EXCPT_KEY_EITHER_ALIAS_RANGE);
					}
					aliasesToExport = alias;
				}
				validateExportPassword(pwd);
				isPrivateKey = true;
			} else if ("secretkey".equalsIgnoreCase(keyType)) {
				if (aliasGroup != null) {
					if (!Utils.isEmptyOrNull(alias)) {
						throw new KLMException(EXCPT_KEY_ALIAS_CONFLICT);
					} else {
						if (!Utils.isEmptyOrNull(aliasRange)) {
							throw new KLMException(
									EXCPT_KEY_ALIASRANGE_CONFLICT);
						}
					}
					aliasesToExport = aliasGroup;

				} else {
					// A range leads to exportSecretKey with a null alias list and the range as its
					// last argument.
					if (!Utils.isEmptyOrNull(aliasRange)) {
						if (!Utils.isEmptyOrNull(alias)) {
							throw new KLMException(EXCPT_KEY_EITHER_ALIAS_RANGE);
						}
						aliasesToExportRange = aliasRange;
						isSecretKeyWithRange = true;
					} else {
						if (!Utils.isEmptyOrNull(aliasRange)) {
							if (!Utils.isEmptyOrNull(aliasGroup)) {
								throw new KLMException(
										EXCPT_KEY_EITHER_ALIAS_RANGE);
							}
							aliasesToExportRange = aliasRange;
							isSecretKeyWithRange = true;
						} else {
							// With neither aliases nor aliasRange, a single alias is required.
							if (Utils.isEmptyOrNull(alias)) {
								throw new KLMException(
										EXCPT_KEY_EITHER_ALIAS_RANGE);
							}
							aliasesToExport = alias;
						}
						isPrivateKey = false;
					}
				}

			} else {
				throw new KLMException(EXCPT_INVALID_KEY_TYPE,
						new Object[] { keyType });
			}
		} catch (KLMException e) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					e.getMessage());
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return Util
					.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		// The masked file name is unmasked only after validation, immediately before the service
		// call.
		exportFileName = SKLMDataPathMaskHandler.getInstance().unmask(
				exportFileName);
		try {
			if (isPrivateKey) {
				keyOpService.exportPrivateKey(userSession, aliasesToExport,
						keystore, exportFileName, pwd);
			} else if (isSecretKeyWithRange) {
				keyOpService.exportSecretKey(userSession, null, keyAlias,
						keystore, exportFileName, aliasesToExportRange);
			} else {
				keyOpService.exportSecretKey(userSession, aliasesToExport,
						keyAlias, keystore, exportFileName, null);
			}
			obj.put("code", "CTGKM3328I");
			obj.put("status", this.resource.getString("CTGKM3328I"));
		} catch (KLMException e) {

			if (checkValidationErrorCodes(e.getMessageID(),
					validationExportErrorCodes)
					|| checkValidationErrorCodes(e.getMessageID(),
							validationErrorCodes)) {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						e.getMessage());
				debug.exit("server", this.CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage(e, locale),
						locale);
			} else if (e.getCause() instanceof SQLException) {
				KLMException e1 = new KLMException(e.getLocalizedMessage());
				return handleException(e1, METHOD_NAME,
						"error", "CTGKM2928E");
			} else {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						e.getMessage());
				debug.exit("server", this.CLASS_NAME, METHOD_NAME);
				OrderedJSONObject  error = new OrderedJSONObject ();
				// A message containing CTGKO supplies its own code as the text before the first
				// space; for example "CTGKOxxxxE detail" gives code "CTGKOxxxxE" and the full
				// message as status.
				if (e.getLocalizedMessage().contains("CTGKO")) {
					String[] arr = e.getLocalizedMessage().split(" ", 2);
					String code = arr[0];
					error.put("code", code);
					error.put("status", e.getLocalizedMessage());
				} else {
					error.put("code", e.getMessageID());
					error.put("status", e.getMessage(locale));
				}
				// These failures go out through successResponse, so clients must read the code
				// field to detect them.
				return Util.successResponse(error, locale);
			}

		}
		debug.exit("server", this.CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);

	}

	/**
	 * A null password passes. Otherwise it must have at least 6 characters and at most 175 bytes
	 * in the platform default charset; for example "abc12" fails with CTGKM0749E. The upper limit
	 * counts bytes, so multi-byte characters reach it sooner.
	 */
	private void validateExportPassword(String pwd) throws KLMException {
		if ((pwd != null)
				&& ((pwd.length() < 6) || (pwd.getBytes().length > 175))) {
			throw new KLMException("CTGKM0749E");
		}
	}

	/**
	 * Updates the key with the given uuid through a template holding only the changed fields:
	 * usage as a device type ID, a compromise date when compromised is "y", the description from
	 * information, and group IDs from groupName. If nothing changes, updateKey is not called and
	 * the CTGKM0509I message is returned with code "0". Validation errors give 400 except
	 * CTGKM3023E, which gives 500; errors from the second phase give 500.
	 */
	@PUT
	@Produces({ MediaType.APPLICATION_JSON })
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerObject({ @SwaggerParam(name = "uuid"),
			@SwaggerParam(name = "usage", required = false),
			@SwaggerParam(name = "attributes", required = false) })
	@SwaggerDescription(tag = "tag.keys")
	public Response updateKey(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "updateKey";

		debug.entry("server", this.CLASS_NAME, METHOD_NAME);
		String uuid;
		Properties attributes;

		KLMKey keyTemplate = new KLMKey();
		boolean updated = false;
		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ave) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return ave.getResponse();
		}

		try {
			validateRequestParameterNames(reqBody, UpdateValidParamNames);
			uuid = getParameterStringRequiredNonBlank(reqBody,
					"uuid");
			attributes = getParameterProperties(reqBody,
					"attributes");
			validatePropertyNames(attributes, validUpdateAttributes, "attributes");
			String usage = getParameterString(reqBody, "usage");
			// validateDeviceName returns a canonical name, a family name or the custom name, which
			// is then resolved to its instance ID.
			String usageSet = validateDeviceName(usage);
			if (usageSet != null) {
				DeviceService clientDev = ServiceFactory.getDeviceService();
				KLMDeviceType devType = clientDev.lookupDeviceType(userSession, usageSet);
				int devTypeInt = devType.getInstanceId();
				keyTemplate.setDeviceType(devTypeInt);
				updated = true;
				debug.trace("klmapi", this.CLASS_NAME, METHOD_NAME, "usage is set to: " + usage);
			}

			if (attributes != null) {
				String compromised = attributes.getProperty("compromised");
				if (compromised != null) {
					// Any value other than "y", in either case, is refused with CTGKM0750E; an
					// accepted value sets the compromise date to the current time.
					if (!"y".equalsIgnoreCase(compromised)) {
						throw new KLMException("CTGKM0750E",
								new Object[] { compromised });
					}
					keyTemplate.setCompromiseDate(new Date());
					updated = true;
					debug.trace("server", this.CLASS_NAME, METHOD_NAME,
							"compromised date is set");
				}

				String description = attributes.getProperty("information");
				if (description != null) {
					keyTemplate.setDescription(description);
					updated = true;
					debug.trace("server", this.CLASS_NAME, METHOD_NAME,
							"description is set to: " + description);
				}
			}
		} catch (KLMException e) {
			if (e.getMessageID().equals("CTGKM3023E"))
				return Util.errorResponse(500, Util.errorMessage(e, locale),
						locale);
			else {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						e.getMessage());
				debug.exit("server", this.CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage(e, locale),
						locale);
			}
		}

		try {
			// A blank groupName is ignored; an unknown one raises CTGKM0562E inside this block and
			// so is answered with 500 rather than 400.
			if (attributes != null) {
				String groupName = attributes.getProperty("groupName");
				if ((groupName != null) && (groupName.trim().length() > 0)) {
					debug.trace("server", this.CLASS_NAME, METHOD_NAME,
							"group name is " + groupName);

					KLMKeyGroup groupTemplate = new KLMKeyGroup();
					groupTemplate.setGroupName(groupName);
					KLMGroup group = ServiceFactory.getGroupService().getGroup(
							userSession, groupTemplate);
					if (group == null) {
						throw new KLMException("CTGKM0562E",
								new Object[] { groupName });
					}
					ArrayList groupIds = new ArrayList();
					groupIds.add(group.getUuid());
					keyTemplate.setKeyGroupIDs(groupIds);
					updated = true;
				}
			}

			if (updated == false) {
				obj.put(this.resource.getString("CTGKM6008I"), "0");
				obj.put(this.resource.getString("CTGKM6010I"),getMessage("CTGKM0509I", null));
			} else {
				keyOpService.updateKey(userSession, uuid, keyTemplate);
				obj.put(this.resource.getString("CTGKM6008I"), "0");
				obj.put(this.resource.getString("CTGKM6010I"),
						this.resource.getString("CTGKM6026I"));
			}
		} catch (KLMException e) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e, locale),
					locale);
		}

		return Util.successResponse(obj, locale);

	}

	/**
	 * Normalizes the usage for updateKey: fixed default names map to their canonical name, or to
	 * the family name for two of them. Any other value only has to exist in DeviceService,
	 * otherwise CTGKM0830E; unlike the other two normalizers, no family check is made.
	 */
	private String validateDeviceName(String deviceType) throws KLMException {
		if (deviceType == null) {
			return null;
		} else if (KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
		} else if (KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
		} else if ((deviceType.equalsIgnoreCase("DS8K")
				|| deviceType.equalsIgnoreCase("DS8000"))
				&& KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()
						.equals("DS8000")) {
			return KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();

		} else if (KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
		} else if (KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()
				.equalsIgnoreCase(deviceType)) {
			return KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
		} else {
			// lookup device type from DB and set the appropriate type
			DeviceService clientDev = ServiceFactory.getDeviceService();
			KLMDeviceType devType = clientDev.lookupDeviceType(userSession,
					deviceType);
			if (devType == null)
				throw new KLMException("CTGKM0830E",
						new Object[] { deviceType });

			return deviceType;

		}
	}

	/**
	 * Imports keys from a file into defaultKeyStore. type, fileName and usage are required.
	 * privatekey needs a non-blank password; secretkey with an alias renames it to newAlias, and
	 * newAlias without alias is refused. The file is unmasked, made absolute and must be an
	 * existing non-directory file. Validation failures are answered through errorResponse with
	 * status 200, as are most service failures; CTGKM0560E gives 400 and SQLException causes go to
	 * handleException.
	 */
	@DelModRestricted
	@POST
	@Path("import")
	@Produces({ MediaType.APPLICATION_JSON })
	@SwaggerObject({
			@SwaggerParam(name = "type"),
			@SwaggerParam(name = "fileName"),
			@SwaggerParam(name = "usage"),
			@SwaggerParam(name = "password", required = false),
			@SwaggerParam(name = "keyAlias", required = false),
			@SwaggerParam(name = "alias", required = false),
			@SwaggerParam(name = "newAlias", required = false) })
	@SwaggerDescription(tag = "tag.keys")
	public Response importKey(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "importKey";
		debug.entry("server", this.CLASS_NAME, METHOD_NAME);
		String keyType;
		
		OrderedJSONObject obj = new OrderedJSONObject();
		String importFileName;
		String keyPassword;
		String keyAlias;
		String oldAlias;
		String newAlias;
		String usageSet;
		boolean isPrivateKey = false;
		boolean secretKeyWithAlias = false;

		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName("defaultKeyStore");

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ave) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return ave.getResponse();
		}

		try {
			validateRequestParameterNames(reqBody, ImportValidParamNames);
			keyType = getParameterStringRequiredNonBlank(reqBody,
					"type");
			importFileName = getParameterStringRequiredNonBlank(reqBody,
					"fileName");
			keyPassword = getParameterString(reqBody, "password");
			keyAlias = getParameterString(reqBody, "keyAlias");
			oldAlias = getParameterString(reqBody, "alias");
			newAlias = getParameterString(reqBody, "newAlias");

			String usage = getParameterStringRequiredNonBlank(reqBody,
					"usage");
			usageSet = validateDeviceProtocolName(usage);

			// newAlias first goes through Utils.checkAliasLength; a value of only spaces is then
			// refused with CTGKM0932E.
			if (newAlias != null) {
				Utils.checkAliasLength(newAlias);
				if (newAlias.trim().length() <= 0) {
					throw new KLMException("CTGKM0932E");
				}
			}
			if ("privatekey".equalsIgnoreCase(keyType)) {
				// This check guarantees keyPassword is non-null when toCharArray is called in the
				// private key branch.
				if (keyPassword == null || keyPassword.trim().length() == 0)
					throw new KLMException("CTGKM0501E");
				isPrivateKey = true;
			} else if ("secretkey".equalsIgnoreCase(keyType)) {
				if (Utils.isEmptyOrNull(oldAlias)) {
					if (!Utils.isEmptyOrNull(newAlias))
						throw new KLMException("CTGKM0935E");
				} else {
					secretKeyWithAlias = true;
				}
			} else {
				throw new KLMException(EXCPT_INVALID_KEY_TYPE,
						new Object[] { keyType });
			}

		} catch (KLMException e) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			return Util
					.errorResponse(200, Util.errorMessage(e, locale), locale);
		}

		try {

			importFileName = SKLMDataPathMaskHandler.getInstance().unmask(
					importFileName);

			importFileName = APIUtil.getFileAbsolutePath(importFileName);
			File importFile = new File(importFileName);
			if (!importFile.exists() || importFile.isDirectory()) {
				// The error carries the masked path, so the unmasked location is never echoed
				// back.
				throw new KLMException("CTGKM3506E", new Object[] { SKLMDataPathMaskHandler.getInstance().mask(importFileName) });
			}
			KeyOpStatus opStatus = null;

			if (isPrivateKey) {

				// Both calls differ only in the last argument, the existing alias, which is null
				// when none was given.
				if (oldAlias != null) {
					keyOpService.importPrivateKey(userSession, keyStore,
							importFileName, keyPassword.toCharArray(),
							newAlias, usageSet, oldAlias);
					obj.put("code", "0");
					obj.put("status", "Succeeded");
				} else {
					keyOpService.importPrivateKey(userSession, keyStore,
							importFileName, keyPassword.toCharArray(),
							newAlias, usageSet, null);
					obj.put("code", "0");
					obj.put("status", "Succeeded");
				}

			} else {
				if (!secretKeyWithAlias) {
					opStatus = keyOpService.importSecretKey(userSession,
							keyStore, keyAlias, importFileName, usageSet);
				} else {
					opStatus = keyOpService.importSecretKey(userSession,
							keyStore, keyAlias, importFileName, oldAlias,
							newAlias, usageSet);
				}

				// The first exception reported by the service is rethrown and handled by the outer
				// catch; isEmpty is called directly, so the list must be non-null.
				List<KLMException> excpts = opStatus.getExceptions();
				if (!excpts.isEmpty()) {
					KLMException e = excpts.iterator().next();
					throw e;
				}

				List dup = opStatus.getDuplicatedAliasList();
				List suc = opStatus.getSuccessfulAliasList();
				List fail = opStatus.getFailedAliasList();

				Iterator itrSuc = suc.iterator();
				Iterator itrDup = dup.iterator();
				Iterator itrFail = fail.iterator();

				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						"Keys Imported Successfully.");
				if (!suc.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrSuc.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrSuc.next());
						arrObj.add(keysObj);
					}
					// code is overwritten by each non-empty list in turn, so failures ("2") win
					// over duplicates ("1") over successes ("0"); for example successes plus
					// duplicates yield "1".
					obj.put("code", "0");
					obj.put(this.resource.getString("CTGKM6014I"), arrObj);
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6014I"), arrObj);
				}

				if (!dup.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrDup.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrDup.next());
						arrObj.add(keysObj);
					}
					obj.put("code", "1");
					obj.put(this.resource.getString("CTGKM6012I"), arrObj);
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6012I"), arrObj);
				}

				if (!fail.isEmpty()) {
					JSONArray arrObj = new JSONArray();
					while (itrFail.hasNext()) {
						OrderedJSONObject  keysObj = new OrderedJSONObject ();
						keysObj.put(this.resource.getString("CTGKM6016I"), itrFail.next());
						arrObj.add(keysObj);
					}
					obj.put("code", "2");
					obj.put(this.resource.getString("CTGKM6015I"), arrObj);
				} else {
					JSONArray arrObj = new JSONArray();
					obj.put(this.resource.getString("CTGKM6015I"), arrObj);
				}
			}

		} catch (KLMException e) {
			if (e.getMessageID().equals("CTGKM0560E")) {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						e.getLocalizedMessage());
				return Util.errorResponse(400,
						Util.errorMessage(e, locale), locale);
			} else if (e.getCause() instanceof SQLException) {
				KLMException e1 = new KLMException(e.getLocalizedMessage());
				return handleException(e1, METHOD_NAME,
						"error", "CTGKM2928E");
			}else {
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						e.getLocalizedMessage());
				e.printStackTrace();

				return Util.errorResponse(200,
						Util.errorMessage(e, locale), locale);
			}
		}
		return Util.successResponse(obj, locale);

	}

	/**
	 * Checks that stored key digests match hashes recomputed from key material. With uuid only
	 * that key is checked and a flat array of strings is returned. Otherwise every active key of
	 * the requested type in defaultKeyStore is fetched and each becomes an object, reported only
	 * when it fails unless reportFailure is false. An empty report becomes a single CTGKM3600I
	 * message object.
	 */
	@GET
	@Path("integrityCheck")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response getIntegrityCheck() {
		final String METHOD_NAME = "getIntegrityCheck";
		debug.entry("server", this.CLASS_NAME, METHOD_NAME);
		JSONArray jsonArr = new JSONArray();
		Integer keyStateInt = Integer.valueOf(KeyState.ACTIVE);
		String deviceType = null;
		String prefix = null;
		String uuid = null;
		String keyType = null;
		String reportFailureStr = null;
		boolean showOnlyFailure = true;
		
		try {
			  
			verifyUserAuthentication();
			} catch (AuthVerificationException ave) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
			"Authentication Failed");
			debug.exit("server", this.CLASS_NAME, METHOD_NAME);
			return ave.getResponse();
			}
		
		
		try {
			validateRequestParameterNames(servletRequest, integrityCheckValidParams);
		} catch (KLMException e) {			
				return Util.errorResponse(400, Util.errorMessage(e, locale),
						locale);
		}
		uuid = getParameterString(servletRequest, "uuid");
		keyType = getParameterString(servletRequest, "type");

		// get ReportFailure parameter
		reportFailureStr = getParameterString(servletRequest,
				"reportFailure");
		debug.trace("server", this.CLASS_NAME, METHOD_NAME, "keyTypeParam: "
				+ keyType);
		debug.trace("server", this.CLASS_NAME, METHOD_NAME,
				"reportFailureParam: " + reportFailureStr);
		
		
		// type absent becomes secretkey; symmetric and private map to secretkey and privatekey; an
		// empty value is passed on unchanged, and anything else returns 400 with CTGKM3467E.
		if (keyType == null) {
			keyType = "secretkey";
		} else if ((keyType != null) && (keyType.isEmpty() == false)) {
			if (keyType.equalsIgnoreCase("symmetric")) {
				keyType = "secretkey";
			} else if (keyType.equalsIgnoreCase("private")) {
				keyType = "privatekey";
			} else {
				String message = this.resource.getFormattedString("CTGKM3467E",
						new Object[] { "\'" + "type"
								+ "\'" });
				return Util.errorResponse(400, message, locale);
			}
		}

		// reportFailure absent or empty keeps the default true, meaning only mismatches are
		// reported; true and false are accepted in any case, anything else returns 400.
		if ((reportFailureStr == null) || reportFailureStr.isEmpty()) {
			if (reportFailureStr == null) {
				showOnlyFailure = true;
			} else if ((reportFailureStr != null)
					&& (reportFailureStr.isEmpty() == true)) {
				// do nothing
			}
		} else if (reportFailureStr.equalsIgnoreCase("true")) {
			showOnlyFailure = true;
		} else if (reportFailureStr.equalsIgnoreCase("false")) {
			showOnlyFailure = false;
		} else {
			String message = this.resource.getFormattedString("CTGKM3467E",
					new Object[] { "\'" + "reportFailure"
							+ "\'" });
			return Util.errorResponse(400, message, locale);
		}
		
		debug.trace("server", this.CLASS_NAME, METHOD_NAME, "showOnlyFailure: "
				+ showOnlyFailure);
		
		try {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"FOUND uuid : " + uuid);
			if (uuid != null && !uuid.isEmpty() ) {
				KLMKey key = keyOpService.getKeyWithKeyMaterial(userSession,
						uuid);
				Key actualKey = key.getKeyMaterial();
				// The stored digest is parsed out of its string form by keyDigestParser before
				// comparison.
				String digestStr = keyDigestParser(key.getDigest().toString());

				Crypto crypto = new Crypto();
				byte[] calculatedHashValue = crypto
						.calculateHashValue(actualKey);
				String CalcHasValueStr = Utilities
						.byteArrayToHexString(calculatedHashValue);
				// The hex strings are compared case-insensitively, so differing letter case in the
				// two forms does not cause a mismatch.
				boolean matchResult = digestStr
						.equalsIgnoreCase(CalcHasValueStr);

				jsonArr.add("Key UUID: " + key.getUUID());
				jsonArr.add("Key Type: " + key.getType());
				jsonArr.add("DBDigestValue: " + digestStr);
				jsonArr.add("CalculatedHashValue: " + CalcHasValueStr);
				jsonArr.add("Match Result: " + matchResult);

				debug.exit("server", this.CLASS_NAME, METHOD_NAME);

				return Util.successResponse(jsonArr, locale);
			}
		} catch (KLMException e) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			return Util
					.errorResponse(400, Util.errorMessage(e, locale), locale);

		}
		try {

			// The active key count is fetched first and used as the number of keys to request, so
			// one call returns every active key of the type.
			int count = keyOpService
					.getKeyCountInStore(userSession, "defaultKeyStore", keyType, KLMConstants.KeyState_ACTIVE,
							prefix, deviceType);
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"TotalKeyCount: " + count);

			List keys = keyOpService.getKeysInStore(userSession,
					"defaultKeyStore", keyType,
					Integer.valueOf(KLMConstants.KeyState_ACTIVE), prefix, count, deviceType);
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					"Successfully fetched all the keys");

			Iterator itr = keys.listIterator();
			while (itr.hasNext()) {
				KLMKey klmKey = (KLMKey) itr.next();
				
				OrderedJSONObject  keyObj = new OrderedJSONObject ();
				keyObj.put("Key UUID", klmKey.getUUID());
						
				debug.trace("server", this.CLASS_NAME, METHOD_NAME,
						"KeyUUID IS: " + klmKey.getUUID());
				// Each listed key is fetched again with its key material, one service call per
				// key.
				KLMKey key = keyOpService.getKeyWithKeyMaterial(userSession,
						klmKey.getUUID());
				String digestStr = keyDigestParser(key.getDigest().toString());

				Key actualKey = key.getKeyMaterial();
				Crypto crypto = new Crypto();
				byte[] calculatedHashValue = crypto
						.calculateHashValue(actualKey);
				String CalcHasValueStr = Utilities
						.byteArrayToHexString(calculatedHashValue);
				boolean matchResult = digestStr
						.equalsIgnoreCase(CalcHasValueStr);

				// Equivalent to adding the entry when reporting everything or when the digests
				// differ; the UUID was already put into keyObj but it is discarded if not added.
				if ((showOnlyFailure && !matchResult) || (!showOnlyFailure)) {					
					keyObj.put("Key Type", key.getType());
					keyObj.put("DBDigestValue", digestStr);
					keyObj.put("CalculatedHashValue", CalcHasValueStr);
					keyObj.put("Match Result", matchResult);
					jsonArr.add(keyObj);
				}
			}
		} catch (KLMException e) {
			debug.trace("server", this.CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			return Util
					.errorResponse(400, Util.errorMessage(e, locale), locale);

		}
		
		if (jsonArr.size() == 0) {
			OrderedJSONObject  messageObj = new OrderedJSONObject ();
			String message = this.resource.getString("CTGKM3600I");
			messageObj.put("message", message);
			jsonArr.add(messageObj);
		}

		debug.exit("server", this.CLASS_NAME, METHOD_NAME);
		return Util.successResponse(jsonArr, locale);

	}

	/**
	 * Extracts a digest hex string from text. It takes what follows the first "VALUE", cuts at the
	 * first "]", removes every lowercase 'x' and every comma, uppercases and trims. For example
	 * "... VALUE ab,cd] ..." gives "ABCD". Null or empty input returns null.
	 */
	private String keyDigestParser(String digestValue) {
		final String METHOD_NAME = "keyDigestParser";
		debug.entry("server", this.CLASS_NAME, METHOD_NAME);
		String result = null;

		if ((digestValue != null) && (!digestValue.isEmpty())) {
			String[] tempArray1 = digestValue.split("VALUE");
			String[] tempArray2 = tempArray1[1].split("]");
			result = tempArray2[0].replaceAll("x", "").replaceAll(",", "")
					.toUpperCase().trim();
		}
		debug.exit("server", this.CLASS_NAME, METHOD_NAME);
		return result;

	}
}
