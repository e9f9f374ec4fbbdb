/*
 * Exposes REST endpoints under v1/objects that create, read, list and delete managed cryptographic
 * objects for a named client: symmetric keys, a certificate with its public key, public/private
 * key pairs, secret data and opaque data. Every endpoint first calls verifyUserAuthentication and
 * returns that exception's response on failure. Each POST endpoint then checks the body's
 * top-level names against its own allow-list from the static block. It reads and defaults the
 * parameters, reshapes any supplied material into a {keyFormat, keyMaterial} JSONObject and passes
 * everything to kmtService, which is obtained in the constructor. Reads render objects through
 * buildResponseObject and displayAttribute, which use the localized labels map filled per instance
 * in the constructor. KLMException failures become a body carrying messageId and error.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerJSON;
import com.ibm.tklm.common.annotations.SwaggerJSONArray;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.KMTObjectOperationService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/objects")
public class ClientObjectResource extends APIResource {
	/**
	 * Allow-lists of top-level request-body names, one per POST endpoint. They are filled once in
	 * the static block and passed to validateRequestParameterNames before any value is read, so a
	 * name missing from a list is rejected even if the endpoint would read it.
	 */
	private static final ArrayList<String> validCommonRequestParamNames = new ArrayList<>();
	private static final ArrayList<String> validStoreSymmetricRequestParamNames = new ArrayList<>();
	private static final ArrayList<String> validStoreAsymmetricRequestParamNames = new ArrayList<>();
	private static final ArrayList<String> validStoreCertificateRequestParamNames = new ArrayList<>();
	private static final ArrayList<String> validStoreOpauqeRequestParamNames = new ArrayList<>();
	private static final ArrayList<String> validStoreSecretRequestParamNames = new ArrayList<>();
	/**
	 * Name used in every debug entry, trace and exit call. It comes from the runtime class, so a
	 * subclass would log under its own name.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Top-level request keys. They are also used as Swagger parameter names in the endpoint
	 * annotations, so changing a value changes both what clients must send and what is documented.
	 */
	private static final String CLIENT_NAME = "clientName";
	private static final String NUMBER_OF_OBJECTS = "numberOfObjects";
	private static final String CRYPTO_ALGORITHM_TYPE = "algorithm";
	private static final String CRYPTO_KEY_LENGTH = "bitLength";
	private static final String PREFIX_NAME = "prefixName";
	private static final String CRYPTO_USAGE_VAL = "cryptoUsageMask";
	private static final String ATTRIBUTES = "attributes";

	/**
	 * Names used inside the block objects sent by clients. FORMAT and MATERIAL are also the keys
	 * of the normalized JSONObject handed to the service for every block type, whatever names the
	 * client used inside that block.
	 */
	private static final String FORMAT = "keyFormat";
	private static final String MATERIAL = "keyMaterial";
	private static final String PUBLIC_KEY_FORMAT = "publicKeyFormat";
	private static final String PUBLIC_KEY_MATERIAL = "publicKeyMaterial";
	private static final String PRIVATE_KEY_FORMAT = "privateKeyFormat";
	private static final String PRIVATE_KEY_MATERIAL = "privateKeyMaterial";
	private static final String CERT_FORMAT = "certFormat";
	private static final String CERT_MATERIAL = "certMaterial";
	private static final String CERT_ATTRIBUTES = "certAttributes";
	private static final String PRIVATE_KEY_ATTRIBUTES = "privateKeyAttributes";
	/**
	 * The literal string value is the exact key clients must send. The allow-lists and
	 * getParameterStringNonBlank both match it as written.
	 */
	private static final String PUBLIC_KEY_ATTRIBUTES = "publicKeyttributes";
	private static final String PRIVATE_CRYPTO_USAGE_VAL = "privateKeyCryptoUsageMask";
	private static final String PUBLIC_CRYPTO_USAGE_VAL = "publicKeyCryptoUsageMask";
	private static final String CERTIFICATE_CRYPTO_USAGE_VAL = "certCryptoUsageMask";
	/**
	 * Keys of the nested block objects. Each endpoint reads them with
	 * getParameterJsonObjectNonBlank, or with the Required variant, and then picks the format and
	 * material fields out of them.
	 */
	private static final String KEY_BLOCK = "keyBlock";
	private static final String PUBLIC_KEY_BLOCK = "publicKeyBlock";
	private static final String PRIVATE_KEY_BLOCK = "privateKeyBlock";
	private static final String CERTIFICATE_BLOCK = "certificateBlock";

	private static final ArrayList<String> keyPairSupportedAlgorithm = new ArrayList<>();
	private static final ArrayList<String> symKeySupportedAlgorithm = new ArrayList<>();
	private static final String STATUS = "status";
	private static final String CODE = "code";
	/**
	 * Keys under which the UUIDs of created objects are returned in a success body. Symmetric,
	 * secret and opaque use id; certificate and key pair use the typed keys.
	 */
	private static final String ID = "id";
	private static final String PUBLICKEYID = "publicKeyId";
	private static final String PRIVATEKEYID = "privateKeyId";
	private static final String CERTIFICATEID = "certificateId";

	static {
		validCommonRequestParamNames.add(CLIENT_NAME);
		validCommonRequestParamNames.add(NUMBER_OF_OBJECTS);
		validCommonRequestParamNames.add(CRYPTO_ALGORITHM_TYPE);
		validCommonRequestParamNames.add(CRYPTO_KEY_LENGTH);
		validCommonRequestParamNames.add(PREFIX_NAME);
		validCommonRequestParamNames.add(CRYPTO_USAGE_VAL);
		// Symmetric list: the common names plus keyBlock and attributes. The secret list below is
		// built the same way and so holds the same names.
		validStoreSymmetricRequestParamNames.addAll(validCommonRequestParamNames);
		validStoreSymmetricRequestParamNames.add(KEY_BLOCK);
		validStoreSymmetricRequestParamNames.add(ATTRIBUTES);
		// Certificate list: the common names plus certificateBlock, publicKeyBlock, both usage
		// masks and both attribute keys. It has no privateKeyBlock, so a private key cannot be
		// sent with a certificate request.
		validStoreCertificateRequestParamNames.addAll(validCommonRequestParamNames);
		validStoreCertificateRequestParamNames.add(CERTIFICATE_BLOCK);
		validStoreCertificateRequestParamNames.add(PUBLIC_KEY_BLOCK);
		validStoreCertificateRequestParamNames.add(PUBLIC_CRYPTO_USAGE_VAL);
		validStoreCertificateRequestParamNames.add(CERTIFICATE_CRYPTO_USAGE_VAL);
		validStoreCertificateRequestParamNames.add(CERT_ATTRIBUTES);
		validStoreCertificateRequestParamNames.add(PUBLIC_KEY_ATTRIBUTES);
		// Key-pair list: the common names plus both usage masks, both blocks and both attribute
		// keys. It has no keyBlock or plain attributes key, so those names are rejected on the
		// keypair endpoint.
		validStoreAsymmetricRequestParamNames.addAll(validCommonRequestParamNames);
		validStoreAsymmetricRequestParamNames.add(PUBLIC_CRYPTO_USAGE_VAL);
		validStoreAsymmetricRequestParamNames.add(PRIVATE_CRYPTO_USAGE_VAL);
		validStoreAsymmetricRequestParamNames.add(PRIVATE_KEY_BLOCK);
		validStoreAsymmetricRequestParamNames.add(PUBLIC_KEY_BLOCK);
		validStoreAsymmetricRequestParamNames.add(PRIVATE_KEY_ATTRIBUTES);
		validStoreAsymmetricRequestParamNames.add(PUBLIC_KEY_ATTRIBUTES);
		validStoreSecretRequestParamNames.addAll(validCommonRequestParamNames);
		validStoreSecretRequestParamNames.add(KEY_BLOCK);
		validStoreSecretRequestParamNames.add(ATTRIBUTES);
		// Opaque list: it does not include the common names, so usage mask, algorithm, length and
		// count are all refused for opaque objects.
		validStoreOpauqeRequestParamNames.add(CLIENT_NAME);
		validStoreOpauqeRequestParamNames.add(PREFIX_NAME);
		validStoreOpauqeRequestParamNames.add(KEY_BLOCK);
		validStoreOpauqeRequestParamNames.add(ATTRIBUTES);
	}

	/**
	 * Keys of the labels map. Only the constants given a text in the constructor can be passed to
	 * displayAttribute. KEY_BLOCK, KEY_FORMAT, KEY_MATERIAL, CERT_MATERIAL and OPAQUEDATAVALUE are
	 * instead used through name() as literal, unlocalized JSON keys in buildResponseObject.
	 */
	private enum Labels {
		UUID, ALGORITHM, ALIASES, CERTIFICATIONS, DESCRIPTION, KEYSTORE_NAME, KEYSTORE_UUID, KEY_LENGTH, OWNER,
		KEY_STATE, KEY_TYPE, ACTIVATION_DATE, ARCHIVE_TIME, AUTO_STATE_CHANGE, COMPROMISE_DATE, CREATION_DATE,
		DESTROY_DATE, EXPIRATION_DATE, RETIREMENT_DATE, KEY_GROUP_IDS, HASH_VALUE, USAGE, UNIQUE_IDENTIFIER,
		CRYPTOGRAPHIC_ALGORITHM, CRYPTOGRAPHIC_LENGTH, USAGE_MASK, USAGE_LIMITS, OPERATION_POLICY_NAME,
		PROCESS_START_DATE, PROTECT_STOP_DATE, DEACTIVATION_DATE, CONTACT_INFORMATION, REVOCATION_REASON, NAME,
		CRYPTOGRAPHIC_PARAMS, OBJECT_GROUP, LINK, DIGEST, APP_SPECIFIC_INFO, CUSTOM_ATTRIBUTES, TYPE, INITIAL_DATE,
		LAST_CHANGED_DATE, ARCHIVE_DATE, COMPROMISE_OCCURRENCE_DATE, LEASE_TIME, STATE, KEY_BLOCK, KEY_FORMAT,
		KEY_MATERIAL, CERT_FORMAT, CERT_BLOCK, CERT_MATERIAL, OPAQUEDATAVALUE
	}

	/**
	 * Per-instance map from label constant to display text. It is filled in the constructor and
	 * read only by displayAttribute, so every label passed there must have been put in the
	 * constructor.
	 */
	private final Map<Labels, String> labels = new HashMap<>();
	ConfigService configService;
	ClientService clientService;
	/**
	 * kmtService carries every create, get, list and delete call made by the endpoints below. Each
	 * call receives userSession along with the request values.
	 */
	KMTObjectOperationService kmtService;
	KeyOperationService keyService;
	KMIPService kmipService;
	private static final String MESSAGE_ID = "messageId";
	private static final String MANAGED_OBJECT = "managedObject";
	private static final String OBJECT_ID = "objectId";
	private static final String ERROR = "error";

	/**
	 * Runs the superclass constructor first, because getMessage and the other inherited helpers
	 * are used right after it. It then resolves each display label once through getMessage with no
	 * arguments and stores it in labels. Last, it fetches the service instances from
	 * ServiceFactory. All of this happens each time the class is instantiated, before any endpoint
	 * method runs.
	 */
	public ClientObjectResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest servletRequest) throws KLMException {
		super(httpHeaders, servletContext, servletRequest);

		labels.put(Labels.UUID, this.getMessage("CTGKM0711I", null));
		labels.put(Labels.ALGORITHM, this.getMessage("CTGKM0712I", null));
		labels.put(Labels.ALIASES, this.getMessage("CTGKM0733I", null));
		labels.put(Labels.CERTIFICATIONS, this.getMessage("CTGKM0714I", null));
		labels.put(Labels.DESCRIPTION, this.getMessage("CTGKM0715I", null));
		labels.put(Labels.KEYSTORE_NAME, this.getMessage("CTGKM0734I", null));
		labels.put(Labels.KEYSTORE_UUID, this.getMessage("CTGKM0735I", null));
		labels.put(Labels.KEY_LENGTH, this.getMessage("CTGKM0718I", null));
		labels.put(Labels.OWNER, this.getMessage("CTGKM0719I", null));
		labels.put(Labels.KEY_STATE, this.getMessage("CTGKM0720I", null));
		labels.put(Labels.KEY_TYPE, this.getMessage("CTGKM0721I", null));
		labels.put(Labels.ACTIVATION_DATE, this.getMessage("CTGKM0722I", null));
		labels.put(Labels.ARCHIVE_TIME, this.getMessage("CTGKM0723I", null));
		labels.put(Labels.AUTO_STATE_CHANGE, this.getMessage("CTGKM0724I", null));
		labels.put(Labels.COMPROMISE_DATE, this.getMessage("CTGKM0725I", null));
		labels.put(Labels.CREATION_DATE, this.getMessage("CTGKM0726I", null));
		labels.put(Labels.DESTROY_DATE, this.getMessage("CTGKM0727I", null));
		labels.put(Labels.EXPIRATION_DATE, this.getMessage("CTGKM0728I", null));
		labels.put(Labels.RETIREMENT_DATE, this.getMessage("CTGKM0729I", null));
		labels.put(Labels.KEY_GROUP_IDS, this.getMessage("CTGKM0730I", null));
		labels.put(Labels.HASH_VALUE, this.getMessage("CTGKM0731I", null));
		labels.put(Labels.USAGE, this.getMessage("CTGKM0927I", null));
		labels.put(Labels.UNIQUE_IDENTIFIER, this.getMessage("CTGKM1600I", null));
		labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM, this.getMessage("CTGKM1624I", null));
		labels.put(Labels.CRYPTOGRAPHIC_LENGTH, this.getMessage("CTGKM1601I", null));
		labels.put(Labels.USAGE_MASK, this.getMessage("CTGKM1625I", null));
		labels.put(Labels.USAGE_LIMITS, this.getMessage("CTGKM1628I", null));
		labels.put(Labels.OPERATION_POLICY_NAME, this.getMessage("CTGKM1602I", null));
		labels.put(Labels.PROCESS_START_DATE, this.getMessage("CTGKM1626I", null));
		labels.put(Labels.PROTECT_STOP_DATE, this.getMessage("CTGKM1627I", null));
		labels.put(Labels.DEACTIVATION_DATE, this.getMessage("CTGKM1604I", null));
		labels.put(Labels.CONTACT_INFORMATION, this.getMessage("CTGKM1605I", null));
		labels.put(Labels.REVOCATION_REASON, this.getMessage("CTGKM1606I", null));
		labels.put(Labels.NAME, this.getMessage("CTGKM1607I", null));
		labels.put(Labels.CRYPTOGRAPHIC_PARAMS, this.getMessage("CTGKM1608I", null));
		labels.put(Labels.OBJECT_GROUP, this.getMessage("CTGKM1609I", null));
		labels.put(Labels.LINK, this.getMessage("CTGKM1610I", null));
		labels.put(Labels.DIGEST, this.getMessage("CTGKM1611I", null));
		labels.put(Labels.APP_SPECIFIC_INFO, this.getMessage("CTGKM1612I", null));
		labels.put(Labels.CUSTOM_ATTRIBUTES, this.getMessage("CTGKM1613I", null));
		labels.put(Labels.TYPE, this.getMessage("CTGKM1614I", null));
		labels.put(Labels.INITIAL_DATE, this.getMessage("CTGKM1616I", null));
		labels.put(Labels.LAST_CHANGED_DATE, this.getMessage("CTGKM1617I", null));
		labels.put(Labels.ARCHIVE_DATE, this.getMessage("CTGKM1615I", null));
		labels.put(Labels.COMPROMISE_OCCURRENCE_DATE, this.getMessage("CTGKM1619I", null));
		labels.put(Labels.LEASE_TIME, this.getMessage("CTGKM1621I", null));
		labels.put(Labels.STATE, this.getMessage("CTGKM1622I", null));

		// Services are looked up on every construction rather than held statically. Of these,
		// kmtService is the one the endpoints in this class call.
		configService = ServiceFactory.getConfigService();
		clientService = ServiceFactory.getClientService();
		kmtService = ServiceFactory.getKMTObjectService();
		keyService = ServiceFactory.getKeyOperationService();
		kmipService = ServiceFactory.getKMIPService();
	}

	/**
	 * Creates one or more symmetric keys. The steps are: authenticate, check the body names
	 * against the symmetric allow-list, read the parameters and apply defaults (1 object, AES, 256
	 * bits, mask Encrypt), optionally wrap keyBlock into a format/material object, then call
	 * addSymmetricKeyKMTObject. It returns 201 with the id or ids. Failures while reading
	 * parameters or in the service are audited and returned with the exception's own response
	 * code.
	 */
	@POST
	@Path("symmetrickey")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject( { @SwaggerParam(name = CLIENT_NAME),
			@SwaggerParam(name = PREFIX_NAME), @SwaggerParam(name = NUMBER_OF_OBJECTS, required = false),
			@SwaggerParam(name = CRYPTO_ALGORITHM_TYPE, required = false),
			@SwaggerParam(name = CRYPTO_KEY_LENGTH, required = false),
			@SwaggerParam(name = CRYPTO_USAGE_VAL, required = false) })
	@SwaggerJSONArray( { @SwaggerJSON(parent = KEY_BLOCK, child = FORMAT, required = false),
			@SwaggerJSON(parent = KEY_BLOCK, child = MATERIAL, required = false) })
	@SwaggerDescription(tag="tag.object")
	public Response storeSymmetricKeyObject(JSONObject reqBody) {

		final String METHOD_NAME = "storeSymmetricKeyObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		// Ordered body shared by the success and error paths; keys appear in the order they are
		// put.
		OrderedJSONObject result = new OrderedJSONObject();
		String clientName = null;
		String algoType = null;
		// These initial values are overwritten by getParameterInt below. The null checks after the
		// reads are what actually set the defaults.
		Integer keyLength = 0;
		Integer numbOfObjects = 1;
		String prefixName = null;
		String cryptoUsageMask = null;
		String keyFormat = null;
		String keyMaterial = null;
		String attributes = null;
		JSONObject keyBlock = null;
		// Authentication is checked before the body is touched. On failure the exception already
		// carries the response to send, and nothing is audited.
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// Unknown body names are always answered with 400, whatever response code the exception
		// holds. This rejection is not audited, unlike the failures caught in the next block.
		try {
			validateRequestParameterNames(reqBody, validStoreSymmetricRequestParamNames);
		} catch (KLMException e) {
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), result, this.locale);
		}

		try {
			// clientName and prefixName use the Required lookups; all other values are optional.
			// The null checks further down treat a null from an optional lookup as "not supplied".
			clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "clientName : " + clientName);
			numbOfObjects = getParameterInt(reqBody, NUMBER_OF_OBJECTS);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "numberOfObjects : " + numbOfObjects);
			algoType = getParameterStringNonBlank(reqBody, CRYPTO_ALGORITHM_TYPE);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "AlgoType : " + algoType);
			keyLength = getParameterInt(reqBody, CRYPTO_KEY_LENGTH);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Key Length : " + keyLength);
			prefixName = getParameterStringRequiredNonBlank(reqBody, PREFIX_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "PrefixName : " + prefixName);
			cryptoUsageMask = getParameterStringNonBlank(reqBody, CRYPTO_USAGE_VAL);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "CryptoUsageMask : " + cryptoUsageMask);
			keyBlock = getParameterJsonObjectNonBlank(reqBody, KEY_BLOCK);
			attributes = getParameterStringNonBlank(reqBody, ATTRIBUTES);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Attributes : " + attributes);

			// A missing count means 1. Zero or a negative count throws CTGKM0630E with the
			// parameter name and value, so numberOfObjects = 0 is refused before any service call.
			if (numbOfObjects == null) {
				numbOfObjects = 1;
			}
			if (numbOfObjects <= 0)
				throw new KLMException("CTGKM0630E", new Object [] {NUMBER_OF_OBJECTS,numbOfObjects});

			JSONObject keyObject = null;
			JSONObject attributesObject = null;

			// An empty keyBlock {} is treated like a missing one, so the service receives no key
			// object. Each field is taken with toString and every double-quote character is
			// removed from it. For example, {"keyFormat":"RAW","keyMaterial":"00ff"} yields format
			// RAW and material 00ff.
			if (keyBlock != null && !keyBlock.isEmpty()) {
				if (keyBlock.containsKey(FORMAT))
					keyFormat = keyBlock.get(FORMAT).toString().replaceAll("\"", "");
				if (keyBlock.containsKey(MATERIAL))
					keyMaterial = keyBlock.get(MATERIAL).toString().replaceAll("\"", "");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "KeyFormat : " + keyFormat);
				// The format falls back to RAW when it is absent. Material is mandatory once a
				// non-empty block is present, so a block holding only keyFormat fails with 400.
				if (keyFormat == null)
					keyFormat = "RAW";
				if (keyMaterial == null || keyMaterial.isEmpty())
					throw new KLMException("CTGKM0630E", new Object [] {MATERIAL,keyMaterial}, Response.Status.BAD_REQUEST.getStatusCode());
				keyObject = new JSONObject();
				keyObject.put(FORMAT, keyFormat);
				keyObject.put(MATERIAL, keyMaterial);
			}
			// attributes arrives as a string containing JSON and is parsed here. If parsing throws
			// IOException, attributesObject stays null and the keys are created without those
			// attributes instead of the request failing.
			if (attributes != null) {
				try {
					attributesObject = JSONObject.parse(attributes);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Defaults for omitted values: mask Encrypt, algorithm AES, length 256. A bitLength of
			// 0 also counts as omitted, so sending 0 yields 256.
			if(cryptoUsageMask == null)
				cryptoUsageMask = "Encrypt";
			if (algoType == null)
				algoType = "AES";
			if (keyLength == null || keyLength == 0)
				keyLength = 256;

			// Returns the created objects. Their list order is the order in which ids are reported
			// below.
			ArrayList<KMIPObject> objects = kmtService.addSymmetricKeyKMTObject(userSession, clientName, numbOfObjects,
					algoType, keyLength, prefixName, cryptoUsageMask, keyObject, attributesObject);
			// Exactly one created object gives id as a plain string. Any other count, including
			// zero, gives a JSON array, so callers must accept both shapes. The message id is the
			// same in both cases.
			if (objects.size() == 1) {
				result.put(ID, objects.get(0).getUUID());
				result.put(MESSAGE_ID, "CTGKM6026I");
			} else {
				List<String> uuids = objects.stream().map(KMIPObject::getUUID).collect(Collectors.toList());
				JSONArray uuidsarray = new JSONArray();
				uuidsarray.addAll(uuids);
				result.put(ID, uuidsarray);
				result.put(MESSAGE_ID, "CTGKM6026I");
			}
		} catch (KLMException e) {
			APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD SYMMETRIC KEY", clientName,
					e.getMessage(this.locale));
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(e.getResponseCode(), result, this.locale);
		}
		// 201 Created with the id body; it is reached only when the try block completed without an
		// exception.
		return Util.successResponse(javax.ws.rs.core.Response.Status.CREATED.getStatusCode(), result, this.locale);
	}

	/**
	 * Creates one certificate together with its public key. Both certificateBlock and
	 * publicKeyBlock are read with the Required lookup, and numberOfObjects is never read, so a
	 * single pair is made. The defaults are RSA, 2048 bits, public mask Verify and certificate
	 * mask Sign_Verify, and both formats default to X509. The response reports certificateId and
	 * publicKeyId, chosen by object type.
	 */
	@POST
	@Path("certificate")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject( { @SwaggerParam(name = CLIENT_NAME),
			@SwaggerParam(name = PREFIX_NAME), @SwaggerParam(name = CRYPTO_ALGORITHM_TYPE, required = false),
			@SwaggerParam(name = CRYPTO_KEY_LENGTH, required = false),
			@SwaggerParam(name = CERTIFICATE_CRYPTO_USAGE_VAL, required = false),
			@SwaggerParam(name = PUBLIC_CRYPTO_USAGE_VAL, required = false) })
	@SwaggerJSONArray( { @SwaggerJSON(parent = PUBLIC_KEY_BLOCK, child = PUBLIC_KEY_FORMAT, required = false),
			@SwaggerJSON(parent = PUBLIC_KEY_BLOCK, child = PUBLIC_KEY_MATERIAL, required = false),
			@SwaggerJSON(parent = CERTIFICATE_BLOCK, child = CERT_FORMAT, required = false),
			@SwaggerJSON(parent = CERTIFICATE_BLOCK, child = CERT_MATERIAL, required = false) })
	@SwaggerDescription(tag="tag.object")
	public Response storeCertificateObject(JSONObject reqBody) {

		final String METHOD_NAME = "storeCertificateObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject result = new OrderedJSONObject();
		String clientName = null;
		String algoType = null;
		String prefixName = null;
		String publicKeyCryptoUsageMask = null;
		String certificateCryptoUsageMask = null;
		String certFormat = null;
		String certMaterial = null;
		String certAttributes = null;
		String pubKeyFormat = null;
		String pubKeyMaterial = null;
		String pubKeyAttributes = null;
		Integer keyLength = null;
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			validateRequestParameterNames(reqBody, validStoreCertificateRequestParamNames);
		} catch (KLMException e) {
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), result, this.locale);
		}

		try {
			clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "clientName : " + clientName);
			algoType = getParameterStringNonBlank(reqBody, CRYPTO_ALGORITHM_TYPE);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "AlgoType : " + algoType);
			keyLength = getParameterInt(reqBody, CRYPTO_KEY_LENGTH);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Key Length : " + keyLength);
			prefixName = getParameterStringRequiredNonBlank(reqBody, PREFIX_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "PrefixName : " + prefixName);
			publicKeyCryptoUsageMask = getParameterStringNonBlank(reqBody, PUBLIC_CRYPTO_USAGE_VAL);
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"PublicKeyCryptoUsageMask : " + publicKeyCryptoUsageMask);
			certificateCryptoUsageMask = getParameterStringNonBlank(reqBody, CERTIFICATE_CRYPTO_USAGE_VAL);
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"CertificateCryptoUsageMask : " + certificateCryptoUsageMask);
			JSONObject certBlock = getParameterJsonObjectRequiredNonBlank(reqBody, CERTIFICATE_BLOCK);
			JSONObject publicKeyBlock = getParameterJsonObjectRequiredNonBlank(reqBody, PUBLIC_KEY_BLOCK);
			certAttributes = getParameterStringNonBlank(reqBody, CERT_ATTRIBUTES);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate Attributes : " + certAttributes);
			pubKeyAttributes = getParameterStringNonBlank(reqBody, PUBLIC_KEY_ATTRIBUTES);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Public Key Attributes : " + pubKeyAttributes);

			JSONObject certObject = null;
			JSONObject publicKeyObject = null;
			JSONObject publicAttributesObject = null;
			JSONObject certAttributeObject = null;

			if(publicKeyCryptoUsageMask == null)
				publicKeyCryptoUsageMask = "Verify";
			if(certificateCryptoUsageMask == null)
				certificateCryptoUsageMask = "Sign_Verify";

			// Each block is checked on its own. The format falls back to X509, and missing or
			// empty material stops the request with CTGKM0631E and 400. The error names the field
			// that is absent, for example certMaterial when the certificate block has only
			// certFormat.
			if (certBlock != null) {
				if (certBlock.containsKey(CERT_FORMAT))
					certFormat = certBlock.get(CERT_FORMAT).toString().replaceAll("\"", "");
				if (certFormat == null)
					certFormat = "X509";
				if (certBlock.containsKey(CERT_MATERIAL))
					certMaterial = certBlock.get(CERT_MATERIAL).toString().replaceAll("\"", "");
				if (certMaterial == null || certMaterial.isEmpty())
					throw new KLMException("CTGKM0631E", new Object [] {CERT_MATERIAL}, Response.Status.BAD_REQUEST.getStatusCode());
				// Both blocks are normalized to keyFormat/keyMaterial keys, so the service sees
				// the same shape as for symmetric keys even though clients send certFormat or
				// publicKeyFormat.
				certObject = new JSONObject();
				certObject.put(FORMAT, certFormat);
				certObject.put(MATERIAL, certMaterial);
			}
			if (publicKeyBlock != null) {
				if (publicKeyBlock.containsKey(PUBLIC_KEY_FORMAT))
					pubKeyFormat = publicKeyBlock.get(PUBLIC_KEY_FORMAT).toString().replaceAll("\"", "");
				if (pubKeyFormat == null)
					pubKeyFormat = "X509";
				if (publicKeyBlock.containsKey(PUBLIC_KEY_MATERIAL))
					pubKeyMaterial = publicKeyBlock.get(PUBLIC_KEY_MATERIAL).toString().replaceAll("\"", "");
				if (pubKeyMaterial == null || pubKeyMaterial.isEmpty())
					throw new KLMException("CTGKM0631E", new Object [] {PUBLIC_KEY_MATERIAL}, Response.Status.BAD_REQUEST.getStatusCode());
				publicKeyObject = new JSONObject();
				publicKeyObject.put(FORMAT, pubKeyFormat);
				publicKeyObject.put(MATERIAL, pubKeyMaterial);
			}
			// Only a missing bitLength becomes 2048. An explicit 0 is passed to the service
			// unchanged, which differs from the symmetric endpoint.
			if (algoType == null)
				algoType = "RSA";
			if (keyLength == null)
				keyLength = 2048;
			// Attribute strings that fail to parse are only traced at debug level. The matching
			// attributes object stays null and the request goes on.
			if (certAttributes != null) {
				try {
					certAttributeObject = JSONObject.parse(certAttributes);
				} catch (java.io.IOException e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				}
			}
			if (pubKeyAttributes != null) {
				try {
					publicAttributesObject = JSONObject.parse(pubKeyAttributes);
				} catch (java.io.IOException e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				}
			}

			ArrayList<KMIPObject> objects = kmtService.addCertificateKMTObject(userSession, clientName, algoType,
					keyLength, prefixName, certificateCryptoUsageMask, publicKeyCryptoUsageMask, certObject,
					publicKeyObject, certAttributeObject, publicAttributesObject);
			// Objects are matched by the ordinal of their KMIP object type. Only CERTIFICATE and
			// PUBLIC_KEY are reported and other types are skipped. If two objects of one type came
			// back, the later id overwrites the earlier, because put replaces the value.
			for (KMIPObject object : objects) {
				if (object.getObjectType().getObjectType().ordinal() == ObjectType.ObjectTypes.CERTIFICATE.ordinal())
					result.put(CERTIFICATEID, object.getUUID());
				else if (object.getObjectType().getObjectType().ordinal() == ObjectType.ObjectTypes.PUBLIC_KEY.ordinal())
					result.put(PUBLICKEYID, object.getUUID());
			}
			// The message id is added after the ids, so it comes last in the ordered body.
			result.put(MESSAGE_ID, "CTGKM6026I");
		} catch (KLMException e) {

			APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD CERTIFICATE", clientName,
					e.getMessage(this.locale));
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// In this endpoint error precedes messageId in the ordered error body, the reverse of
			// the other create endpoints.
			result.put(ERROR, e.getMessage(this.locale));
			result.put(MESSAGE_ID, e.getMessageID());
			return Util.errorResponse(e.getResponseCode(), result, this.locale);
		}
		return Util.successResponse(javax.ws.rs.core.Response.Status.CREATED.getStatusCode(), result, this.locale);
	}

	/**
	 * Creates one or more public/private key pairs. The defaults are RSA, 2048 bits, one pair,
	 * public mask Verify and private mask Sign. Supplied formats default to X509 for the public
	 * key and PKCS8 for the private key. The two blocks must be sent together, and within them
	 * either both materials or neither. Failures are mapped to HTTP status in finer detail than
	 * elsewhere, using the message id embedded in the exception text.
	 */
	@POST
	@Path("keypair")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject( { @SwaggerParam(name = CLIENT_NAME),
			@SwaggerParam(name = PREFIX_NAME), @SwaggerParam(name = NUMBER_OF_OBJECTS, required = false),
			@SwaggerParam(name = PUBLIC_CRYPTO_USAGE_VAL, required = false),
			@SwaggerParam(name = PRIVATE_CRYPTO_USAGE_VAL, required = false),
			@SwaggerParam(name = CRYPTO_ALGORITHM_TYPE, required = false),
			@SwaggerParam(name = CRYPTO_KEY_LENGTH, required = false) })
	@SwaggerJSONArray( { @SwaggerJSON(parent = PUBLIC_KEY_BLOCK, child = PUBLIC_KEY_FORMAT, required = false),
			@SwaggerJSON(parent = PUBLIC_KEY_BLOCK, child = PUBLIC_KEY_MATERIAL, required = false),
			@SwaggerJSON(parent = PRIVATE_KEY_BLOCK, child = PRIVATE_KEY_FORMAT, required = false),
			@SwaggerJSON(parent = PRIVATE_KEY_BLOCK, child = PRIVATE_KEY_MATERIAL, required = false) })
	@SwaggerDescription(tag="tag.object")
	public Response storeKeyPairObject(JSONObject reqBody) {

		final String METHOD_NAME = "addKeyPairObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject result = new OrderedJSONObject();
		String clientName = null;
		String algoType = null;
		String prefixName = null;
		String privateKeyCryptoUsageMask = null;
		String publicKeyCryptoUsageMask = null;
		String publicKeyFormat = null;
		String publicKeyMaterial = null;
		String privateKeyFormat = null;
		String privateKeyMaterial = null;
		Integer keyLength = null;
		Integer numbOfObjects = 1;
		String privateKeyAttributes = null;
		String publicKeyAttributes = null;
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			validateRequestParameterNames(reqBody, validStoreAsymmetricRequestParamNames);
		} catch (KLMException e) {
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), result, this.locale);
		}

		try {
			clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "clientName : " + clientName);
			numbOfObjects = getParameterInt(reqBody, NUMBER_OF_OBJECTS);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "numberOfObjects : " + numbOfObjects);
			keyLength = getParameterInt(reqBody, CRYPTO_KEY_LENGTH);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Key Length : " + keyLength);
			algoType = getParameterStringNonBlank(reqBody, CRYPTO_ALGORITHM_TYPE);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "AlgoType : " + algoType);
			prefixName = getParameterStringRequiredNonBlank(reqBody, PREFIX_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "PrefixName : " + prefixName);
			privateKeyCryptoUsageMask = getParameterStringNonBlank(reqBody, PRIVATE_CRYPTO_USAGE_VAL);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "CryptoUsageMask : " + privateKeyCryptoUsageMask);
			publicKeyCryptoUsageMask = getParameterStringNonBlank(reqBody, PUBLIC_CRYPTO_USAGE_VAL);
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"PublicKeyCryptoUsageMask : " + publicKeyCryptoUsageMask);
			JSONObject publicKeyBlock = getParameterJsonObjectNonBlank(reqBody, PUBLIC_KEY_BLOCK);
			JSONObject privateKeyBlock = getParameterJsonObjectNonBlank(reqBody, PRIVATE_KEY_BLOCK);
			privateKeyAttributes = getParameterStringNonBlank(reqBody, PRIVATE_KEY_ATTRIBUTES);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Attributes : " + privateKeyAttributes);
			publicKeyAttributes = getParameterStringNonBlank(reqBody, PUBLIC_KEY_ATTRIBUTES);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Attributes : " + publicKeyAttributes);

			JSONObject publicKeyObject = null;
			JSONObject privateKeyObject = null;
			JSONObject publicAttributesObject = null;
			JSONObject privateAttributesObject = null;

			// Algorithm and length fall back to RSA and 2048 only when absent. The count rule
			// matches the other endpoints: a missing count means 1, and zero or negative is
			// refused before the service call.
			if (algoType == null)
				algoType = "RSA";
			if (keyLength == null)
				keyLength = 2048;
			if (numbOfObjects == null) {
				numbOfObjects = 1;
			}
			if (numbOfObjects <= 0)
				throw new KLMException("CTGKM0630E", new Object [] {NUMBER_OF_OBJECTS,numbOfObjects});
			if(publicKeyCryptoUsageMask == null)
				publicKeyCryptoUsageMask = "Verify";
			if(privateKeyCryptoUsageMask == null)
				privateKeyCryptoUsageMask = "Sign";
			// Block rules, case by case. Both blocks with both materials: both objects are built.
			// Both blocks with one material: 400 naming the missing one. Both blocks with neither
			// material: no objects are built, so the service receives nulls. Exactly one block:
			// 400 naming the absent block. No blocks: the service receives nulls.
			if (publicKeyBlock != null && privateKeyBlock != null) {
				if (privateKeyBlock.containsKey(PRIVATE_KEY_FORMAT))
					privateKeyFormat = privateKeyBlock.get(PRIVATE_KEY_FORMAT).toString().replaceAll("\"", "");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "KeyFormat : " + privateKeyFormat);
				if (publicKeyBlock.containsKey(PUBLIC_KEY_FORMAT))
					publicKeyFormat = publicKeyBlock.get(PUBLIC_KEY_FORMAT).toString().replaceAll("\"", "");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "KeyFormat : " + publicKeyFormat);
				if (publicKeyFormat == null)
					publicKeyFormat = "X509";
				if (privateKeyFormat == null)
					privateKeyFormat = "PKCS8";
				if (publicKeyBlock.containsKey(PUBLIC_KEY_MATERIAL))
					publicKeyMaterial = publicKeyBlock.get(PUBLIC_KEY_MATERIAL).toString().replaceAll("\"", "");
				if (privateKeyBlock.containsKey(PRIVATE_KEY_MATERIAL))
					privateKeyMaterial = privateKeyBlock.get(PRIVATE_KEY_MATERIAL).toString().replaceAll("\"", "");
				if (privateKeyMaterial != null && publicKeyMaterial != null) {
					publicKeyObject = new JSONObject();
					privateKeyObject = new JSONObject();
					publicKeyObject.put(FORMAT, publicKeyFormat);
					publicKeyObject.put(MATERIAL, publicKeyMaterial);
					privateKeyObject.put(FORMAT, privateKeyFormat);
					privateKeyObject.put(MATERIAL, privateKeyMaterial);
				} else if (privateKeyMaterial != null || publicKeyMaterial != null) {
					// The reported field depends on the private side. If privateKeyMaterial is
					// non-empty, publicKeyMaterial is named as missing; otherwise
					// privateKeyMaterial is named. For example, private null with public "ab"
					// reports privateKeyMaterial.
					throw new KLMException("CTGKM0631E", new Object [] {privateKeyMaterial != null && !privateKeyMaterial.isEmpty()? PUBLIC_KEY_MATERIAL : PRIVATE_KEY_MATERIAL}, Response.Status.BAD_REQUEST.getStatusCode());
				}
			} else {
				// Exactly one block was sent, and the absent one is named. For example, sending
				// only publicKeyBlock reports privateKeyBlock.
				if (publicKeyBlock != null || privateKeyBlock != null)
					throw new KLMException("CTGKM0631E", new Object [] {privateKeyBlock == null ? PRIVATE_KEY_BLOCK : PUBLIC_KEY_BLOCK}, Response.Status.BAD_REQUEST.getStatusCode());
			}
			if (publicKeyAttributes != null) {
				try {
					publicAttributesObject = JSONObject.parse(publicKeyAttributes);
				} catch (java.io.IOException e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				}
			}
			if (privateKeyAttributes != null) {
				try {
					privateAttributesObject = JSONObject.parse(privateKeyAttributes);
				} catch (java.io.IOException e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				}
			}
			ArrayList<KMIPObject> objects = kmtService.addKeyPairKMTObject(userSession, clientName, numbOfObjects,
					algoType, keyLength, prefixName, privateKeyCryptoUsageMask, publicKeyCryptoUsageMask,
					publicKeyObject, privateKeyObject, publicAttributesObject, privateAttributesObject);
			// The response shape follows the requested count, not the number of objects returned.
			// More than one pair gives an id array; one pair gives flat privateKeyId and
			// publicKeyId keys.
			JSONArray uuidsarray = new JSONArray();
			if(numbOfObjects > 1) {
				// One JSONObject collects a privateKeyId and a publicKeyId. Once it holds both, it
				// is appended and replaced, so pairing relies on the service listing halves close
				// together. For example, [priv1, pub1, priv2, pub2] yields
				// [{priv1,pub1},{priv2,pub2}], and an unmatched half left at the end is not added.
				JSONObject obj = new JSONObject();
				for (KMIPObject object : objects) {
					if (object.getObjectType().getObjectType().ordinal() == ObjectType.ObjectTypes.PRIVATE_KEY.ordinal())
						obj.put(PRIVATEKEYID, object.getUUID());
					else if (object.getObjectType().getObjectType().ordinal() == ObjectType.ObjectTypes.PUBLIC_KEY.ordinal()) {
						obj.put(PUBLICKEYID, object.getUUID());
					}
					// a complete pair has both ids
					if(obj.size() == 2) {
						uuidsarray.add(obj);
						obj = new JSONObject();
					}
				}
				result.put(ID, uuidsarray);
			} else {
				// Single pair: each id goes straight into the body. If the list held two keys of
				// the same type, the later one wins.
				for (KMIPObject object : objects) {
					if (object.getObjectType().getObjectType().ordinal() == ObjectType.ObjectTypes.PRIVATE_KEY.ordinal())
						result.put(PRIVATEKEYID, object.getUUID());
					else if (object.getObjectType().getObjectType().ordinal() == ObjectType.ObjectTypes.PUBLIC_KEY.ordinal()) {
						result.put(PUBLICKEYID, object.getUUID());
					}
				}
			}
			result.put(MESSAGE_ID, "CTGKM6026I");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			if (e.getCause() instanceof SQLException) {
				result.put(MESSAGE_ID, "CTGKM2928E");
				result.put(ERROR, resource.getString("CTGKM2928E"));
				APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD PUBLIC-PRIVATE KEY PAIR", clientName,
						resource.getString("CTGKM2928E"));
				return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), result, this.locale);

			}
			// Example: the text "Failed: CTGKM1539E bad key" splits at the first colon into
			// "Failed" and " CTGKM1539E bad key". The id is the 10 characters starting at the
			// first "CTGKM", here CTGKM1539E. The error body is the part after the first colon,
			// trimmed.
			if (e.getLocalizedMessage().contains(": CTGKM")) {
			    String message = e.getLocalizedMessage();
			    String errorMessage[] = message.split(":", 2);
			    message = message.substring(message.indexOf("CTGKM"));
			    String messageId = message.substring(0, 10);
			    // These four ids map to 400. The error text is the message tail from the exception
			    // rather than a freshly localized message.
			    if (messageId.contains("1539E") || messageId.contains("3426E") || messageId.contains("0631E") || messageId.contains("0550E")) {
				result.put(MESSAGE_ID, messageId);
				result.put(ERROR, errorMessage.length == 1 ? errorMessage[0].trim() : errorMessage[1].trim());
				APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD PUBLIC-PRIVATE KEY PAIR", clientName,
				    errorMessage.length == 1 ? errorMessage[0].trim() : errorMessage[1].trim());
				return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), result, this.locale);
			    } else if (messageId.contains("3407E")) {
				result.put(MESSAGE_ID, messageId);
				result.put(ERROR, errorMessage.length == 1 ? errorMessage[0].trim() : errorMessage[1].trim());
				APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD PUBLIC-PRIVATE KEY PAIR", clientName,
				    errorMessage.length == 1 ? errorMessage[0].trim() : errorMessage[1].trim());
				return Util.errorResponse(Response.Status.UNAUTHORIZED.getStatusCode(), result, this.locale);
			    } else if (messageId.contains("3408E")) {
				result.put(MESSAGE_ID, messageId);
				result.put(ERROR, e.getMessage(this.locale));
				APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD PUBLIC-PRIVATE KEY PAIR", clientName,
				    e.getMessage(this.locale));
				return Util.errorResponse(Response.Status.NOT_FOUND.getStatusCode(), result, this.locale);
			    } else {
				result.put(MESSAGE_ID, messageId);
				result.put(ERROR, e.getMessage(this.locale));
				APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD PUBLIC-PRIVATE KEY PAIR", clientName,
				    e.getMessage(this.locale));
				return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), result,
				    this.locale);
			    }
			}
			// Reached when the text holds no ": CTGKM" marker; the exception's own id and response
			// code decide the reply.
			APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD PUBLIC-PRIVATE KEY PAIR", clientName,
					e.getMessage(this.locale));
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(e.getResponseCode(), result, this.locale);
		}
		return Util.successResponse(javax.ws.rs.core.Response.Status.CREATED.getStatusCode(), result, this.locale);
	}

	/**
	 * Creates one or more secret data objects. It follows the symmetric flow with these defaults:
	 * mask Verify, one object, length 60 when bitLength is absent, and block format OPAQUE. No
	 * algorithm is read or passed to addSecretDataKMTObject.
	 */
	@POST
	@Path("secret")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject( { @SwaggerParam(name = CLIENT_NAME),
			@SwaggerParam(name = PREFIX_NAME), @SwaggerParam(name = CRYPTO_USAGE_VAL, required = false),
			@SwaggerParam(name = CRYPTO_KEY_LENGTH, required = false),
			@SwaggerParam(name = NUMBER_OF_OBJECTS, required = false) })
	@SwaggerJSONArray( { @SwaggerJSON(parent = KEY_BLOCK, child = FORMAT, required = false),
			@SwaggerJSON(parent = KEY_BLOCK, child = MATERIAL, required = false) })
	@SwaggerDescription(tag="tag.object")
	public Response storeSecretDataObject(JSONObject reqBody) {

		final String METHOD_NAME = "storeSecretDataObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject result = new OrderedJSONObject();
		String clientName = null;
		Integer numberOfObjects = 1;
		Integer keyLength = 0;
		String prefixName = null;
		String cryptoUsageMask = null;
		String attributes = null;
		String keyMaterial = null;
		String keyFormat = null;
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			validateRequestParameterNames(reqBody, validStoreSecretRequestParamNames);
		} catch (KLMException e) {
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), result, this.locale);
		}

		try {
			validateRequestParameterNames(reqBody, validStoreSecretRequestParamNames);
			clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "clientName : " + clientName);
			numberOfObjects = getParameterInt(reqBody, NUMBER_OF_OBJECTS);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "numberOfObjects : " + numberOfObjects);
			keyLength = getParameterInt(reqBody, CRYPTO_KEY_LENGTH);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Key Length : " + keyLength);
			prefixName = getParameterStringRequiredNonBlank(reqBody, PREFIX_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "PrefixName : " + prefixName);
			cryptoUsageMask = getParameterStringNonBlank(reqBody, CRYPTO_USAGE_VAL);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "CryptoUsageMask : " + cryptoUsageMask);
			JSONObject secretBlock = getParameterJsonObjectNonBlank(reqBody, KEY_BLOCK);
			attributes = getParameterStringNonBlank(reqBody, ATTRIBUTES);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Attributes : " + attributes);

			JSONObject keyObject = null;
			JSONObject attributesObject = null;

			if (cryptoUsageMask == null)
				cryptoUsageMask = "Verify";
			if (numberOfObjects == null) {
				numberOfObjects = 1;
			}
			if (numberOfObjects <= 0)
				throw new KLMException("CTGKM0630E", new Object [] {NUMBER_OF_OBJECTS,numberOfObjects});
			// Only a missing bitLength becomes 60; an explicit 0 is forwarded to the service as 0.
			if (keyLength == null)
				keyLength = 60;
			// Unlike the symmetric endpoint, an empty keyBlock {} is not skipped here. It reaches
			// the material check and fails with 400 CTGKM0630E.
			if (secretBlock != null) {
				if (secretBlock.containsKey(FORMAT))
					keyFormat = secretBlock.get(FORMAT).toString().replaceAll("\"", "");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "KeyFormat : " + keyFormat);
				if (keyFormat == null)
					keyFormat = "OPAQUE";
				if (secretBlock.containsKey(MATERIAL))
					keyMaterial = secretBlock.get(MATERIAL).toString().replaceAll("\"", "");
				if (keyMaterial == null || keyMaterial.isEmpty())
					throw new KLMException("CTGKM0630E", new Object [] {MATERIAL,keyMaterial}, Response.Status.BAD_REQUEST.getStatusCode());
				keyObject = new JSONObject();
				keyObject.put(FORMAT, keyFormat);
				keyObject.put(MATERIAL, keyMaterial);
			}
			if (attributes != null) {
				try {
					attributesObject = JSONObject.parse(attributes);
				} catch (java.io.IOException e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				}
			}
			// Returns the created objects in the order used for the id array below.
			ArrayList<KMIPObject> objects = kmtService.addSecretDataKMTObject(userSession, clientName, numberOfObjects,
					keyLength, prefixName, cryptoUsageMask, keyObject, attributesObject);
			// One object gives a plain id string; any other count gives an array, matching the
			// symmetric endpoint's response shape.
			if (objects.size() == 1) {
				result.put(ID, objects.get(0).getUUID());
				result.put(MESSAGE_ID, "CTGKM6026I");
			} else {
				List<String> uuids = objects.stream().map(KMIPObject::getUUID).collect(Collectors.toList());
				JSONArray uuidsarray = new JSONArray();
				uuidsarray.addAll(uuids);
				result.put(ID, uuidsarray);
				result.put(MESSAGE_ID, "CTGKM6026I");
			}

		} catch (KLMException e) {
			APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD SECRETDATA", clientName,
					e.getMessage(this.locale));
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(e.getResponseCode(), result, this.locale);
		}
		return Util.successResponse(javax.ws.rs.core.Response.Status.CREATED.getStatusCode(), result, this.locale);
	}

	/**
	 * Stores a single opaque data object. prefixName is optional here and keyBlock is required,
	 * and only keyMaterial is read from the block; there is no format. The id of the first
	 * returned object is reported.
	 */
	@POST
	@Path("opaque")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject( { @SwaggerParam(name = CLIENT_NAME),
			@SwaggerParam(name = PREFIX_NAME, required = false) })
	@SwaggerJSON(parent = KEY_BLOCK, child = MATERIAL)
	@SwaggerDescription(tag = "tag.object")
	public Response storeOpaqueObjsyectObject(JSONObject reqBody) {
		final String METHOD_NAME = "storeOpaqueObjectObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject result = new OrderedJSONObject();
		String clientName = null;
		String prefixName = null;
		String attributes = null;
		String keyMaterial = null;
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			validateRequestParameterNames(reqBody, validStoreOpauqeRequestParamNames);
		} catch (KLMException e) {
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), result, this.locale);
		}

		try {
			clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "clientName : " + clientName);
			prefixName = getParameterStringNonBlank(reqBody, PREFIX_NAME);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "PrefixName : " + prefixName);
			JSONObject opaqueBlock = getParameterJsonObjectRequiredNonBlank(reqBody, KEY_BLOCK);
			attributes = getParameterStringNonBlank(reqBody, ATTRIBUTES);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Attributes : " + attributes);

			JSONObject keyObject = null;
			JSONObject attributesObject = null;

			// Material must be present and non-empty, otherwise the request fails with 400
			// CTGKM0630E naming keyMaterial. For example, keyBlock {"keyMaterial":""} fails here.
			if (opaqueBlock.containsKey(MATERIAL))
				keyMaterial = opaqueBlock.get(MATERIAL).toString().replaceAll("\"", "");
			if (keyMaterial == null || keyMaterial.isEmpty())
				throw new KLMException("CTGKM0630E", new Object [] {MATERIAL,keyMaterial}, Response.Status.BAD_REQUEST.getStatusCode());
			// The object passed on carries only keyMaterial, with no keyFormat key, unlike every
			// other block built in this class.
			keyObject = new JSONObject();
			keyObject.put(MATERIAL, keyMaterial);
			if (attributes != null) {
				try {
					attributesObject = JSONObject.parse(attributes);
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
			ArrayList<KMIPObject> objects = kmtService.addOpaqueObjectKMTObject(userSession, clientName, prefixName,
					keyObject, attributesObject);
			// Reports only index 0, so this line needs the service to return a non-empty list.
			result.put(ID, objects.get(0).getUUID());
			result.put(MESSAGE_ID, "CTGKM6026I");
		} catch (KLMException e) {
			APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - ADD OPAQUEDATA", clientName,
					e.getMessage(this.locale));
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(e.getResponseCode(), result, this.locale);
		}
		return Util.successResponse(javax.ws.rs.core.Response.Status.CREATED.getStatusCode(), result, this.locale);
	}

	/**
	 * Returns one object under managedObject, including its material, because buildResponseObject
	 * is called with keyMaterialRequired true. An authorization failure gives 401 CTGKM3407E
	 * formatted with the session's user name. Any other KLMException uses its own id and code.
	 * Success goes through the successResponse overload that takes no status argument.
	 */
	@GET
	@Path("{objectId}")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag="tag.object")
	public Response getObject(@PathParam(OBJECT_ID) String objectId) {
		final String METHOD_NAME = "getObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			KMIPObject kmipObject = kmtService.getKMTObject(userSession, objectId);
			JSONObject kmipObj = buildResponseObject(kmipObject, true);
			result.put(MANAGED_OBJECT, kmipObj);
		} catch (KLMException e) {
			// The authorization case is tested first, so it gets 401 and a message naming the user
			// instead of the exception's own response code.
			if (e instanceof KLMAuthorizationException) {
				result.put(MESSAGE_ID, "CTGKM3407E");
				result.put(ERROR, this.resource.getFormattedString("CTGKM3407E", new Object [] {userSession.getUsername()}));
				return Util.errorResponse(Response.Status.UNAUTHORIZED.getStatusCode(), result, this.locale);
			}
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(e.getResponseCode(), result, this.locale);
		}
		return Util.successResponse(result, this.locale);
	}

	/**
	 * Lists objects, optionally filtered by clientName and objectType, without any material. The
	 * objectType is turned into a number by validateObjectType; that number is set on a KMTObject
	 * template and is also passed separately to getAllKMTObject. Paging comes from
	 * getGUIPaginatedParameters when it can be read.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag="tag.object")
	public Response getAllObjectWithClient(@QueryParam("clientName") String clientName,
			@QueryParam("objectType") String objectType) {
		final String METHOD_NAME = "getObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject result = new OrderedJSONObject();
		// Paging values used when getGUIPaginatedParameters cannot supply them.
		int offset = 0;
		int count = 9999;
		// A count is requested and cntHolder receives it from the service; the body built below
		// includes only the list.
		boolean needCount = true;
		CountHolder cntHolder = new CountHolder();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// -2, meaning an unrecognized name, is the only rejected value. -1, meaning no objectType
		// given, is passed on to the service as the type.
		int validateType = validateObjectType(objectType);
		if(validateType == -2) {
			result.put(ERROR, this.resource.getFormattedString("CTGKM0630E", new Object [] {objectType, "objectType"}));
			result.put(MESSAGE_ID, "CTGKM0630E");
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), result, this.locale);
		}
		// Any exception here leaves the defaults in place. That includes a null value failing to
		// unbox or a value that is not an Integer. If offset was already read when count fails,
		// the new offset is kept together with the default count of 9999.
		try {
			OrderedJSONObject paginationParams = getGUIPaginatedParameters();
			offset = (Integer) paginationParams.get("offset");
			count = (Integer) paginationParams.get("count");
		} catch (Exception ex) {
			// pagination is optional; the defaults above apply
		}

		try {
			KMTObject kmtTemplate = new KMTObject();
			kmtTemplate.setType(validateType);
			ArrayList<KMIPObject> kmipObjects = kmtService.getAllKMTObject(userSession, clientName, kmtTemplate,
					validateType, offset, count,needCount,cntHolder);
			JSONArray listOfObjects = new JSONArray();
			// Each object is rendered with keyMaterialRequired false, so key material, certificate
			// bytes and opaque data are left out of list results.
			for (KMIPObject kmipObject : kmipObjects) {
				JSONObject kmipObj = buildResponseObject(kmipObject, false);
				listOfObjects.add(kmipObj);
			}
			result.put(MANAGED_OBJECT, listOfObjects);
		} catch (KLMException e) {
			if (e instanceof KLMAuthorizationException) {
				result.put(MESSAGE_ID, "CTGKM3407E");
				result.put(ERROR, this.resource.getFormattedString("CTGKM3407E", new Object [] {userSession.getUsername()}));
				return Util.errorResponse(Response.Status.UNAUTHORIZED.getStatusCode(), result, this.locale);
			}
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(e.getResponseCode(), result, this.locale);
		}
		return Util.successResponse(result, this.locale);
	}

	/**
	 * Maps the objectType query text to the numeric type of a KMTObjectTypeEnum constant. It
	 * compares the text with each constant's type name, ignoring case, for six constants in a
	 * fixed order. Null yields -1 and any unmatched text yields -2; the list endpoint refuses -2
	 * and passes -1 on.
	 */
	private int validateObjectType(String objectType) {
		if (objectType == null)
			return -1;
		else if (objectType.equalsIgnoreCase(KMTObjectTypeEnum.SYMMETRICKEY.getTypeName()))
			return KMTObjectTypeEnum.SYMMETRICKEY.getType();
		else if (objectType.equalsIgnoreCase(KMTObjectTypeEnum.PRIVATEKEY.getTypeName()))
			return KMTObjectTypeEnum.PRIVATEKEY.getType();
		else if (objectType.equalsIgnoreCase(KMTObjectTypeEnum.PUBLICKEY.getTypeName()))
			return KMTObjectTypeEnum.PUBLICKEY.getType();
		else if (objectType.equalsIgnoreCase(KMTObjectTypeEnum.SECRETDATA.getTypeName()))
			return KMTObjectTypeEnum.SECRETDATA.getType();
		else if (objectType.equalsIgnoreCase(KMTObjectTypeEnum.OPAQUEOBJECT.getTypeName()))
			return KMTObjectTypeEnum.OPAQUEOBJECT.getType();
		else if (objectType.equalsIgnoreCase(KMTObjectTypeEnum.CERTIFICATE.getTypeName()))
			return KMTObjectTypeEnum.CERTIFICATE.getType();
		else
			return -2;
	}

	@DELETE
	@Path("{objectId}")
	@DelModRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag="tag.object")
	public Response deleteObject(@PathParam(OBJECT_ID) String objectId) {
		final String METHOD_NAME = "deleteObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			kmtService.deleteKMTObject(userSession, objectId);
			// The success return sits inside the try block, and every catch path returns, so no
			// statement follows the catch.
			return Util.successResponse(Response.Status.NO_CONTENT.getStatusCode(), result, this.locale);

		} catch (KLMException e) {
			if (e instanceof KLMAuthorizationException) {
				result.put(MESSAGE_ID, "CTGKM3407E");
				result.put(ERROR, this.resource.getFormattedString("CTGKM3407E", new Object [] {userSession.getUsername()}));
				return Util.errorResponse(Response.Status.UNAUTHORIZED.getStatusCode(), result, this.locale);
			}
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			result.put(MESSAGE_ID, e.getMessageID());
			result.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(e.getResponseCode(), result, this.locale);
		}
	}

	/**
	 * Renders a KMIPObject as an ordered JSON object keyed by localized labels. Common attributes
	 * come first, followed by sections chosen by separate instanceof checks for KLMKey,
	 * KLMCertificate, SecretData and OpaqueObject. An object matching several types gets every
	 * matching section, and a later value under the same label replaces the earlier one. Material
	 * is added, hex encoded, only when keyMaterialRequired is true.
	 */
	private OrderedJSONObject buildResponseObject(KMIPObject kmipObject, boolean keyMaterialRequired)
			throws KLMException {
		OrderedJSONObject outputObject = new OrderedJSONObject();
		// displayAttribute skips null values, so an absent attribute adds no key at all rather
		// than a null entry.
		displayAttribute(outputObject, Labels.UUID, kmipObject.getUUID());
		displayAttribute(outputObject, Labels.USAGE_MASK, kmipObject.getUsageMask());
		displayAttribute(outputObject, Labels.USAGE_LIMITS, kmipObject.getUsageLimits());
		displayAttribute(outputObject, Labels.OPERATION_POLICY_NAME, kmipObject.getOperationPolicyName());
		displayAttribute(outputObject, Labels.PROCESS_START_DATE, kmipObject.getProcessStart());
		displayAttribute(outputObject, Labels.PROTECT_STOP_DATE, kmipObject.getProtectStop());
		displayAttribute(outputObject, Labels.DEACTIVATION_DATE, kmipObject.getDeactivation());
		displayAttribute(outputObject, Labels.CONTACT_INFORMATION, kmipObject.getContactInformation());
		displayAttribute(outputObject, Labels.REVOCATION_REASON, kmipObject.getRevokeReason());
		displayAttribute(outputObject, Labels.NAME, kmipObject.getNames());
		displayAttribute(outputObject, Labels.CRYPTOGRAPHIC_PARAMS, kmipObject.getParameters());
		displayAttribute(outputObject, Labels.OBJECT_GROUP, kmipObject.getObjectGroups());
		displayAttribute(outputObject, Labels.LINK, kmipObject.getLink());
		displayAttribute(outputObject, Labels.DIGEST, kmipObject.getDigest());
		displayAttribute(outputObject, Labels.APP_SPECIFIC_INFO, kmipObject.getApplicationSpecificInformation());
		displayAttribute(outputObject, Labels.CUSTOM_ATTRIBUTES, kmipObject.getCustoms());
		displayAttribute(outputObject, Labels.LAST_CHANGED_DATE, kmipObject.getLastChanged());
		displayAttribute(outputObject, Labels.COMPROMISE_OCCURRENCE_DATE, kmipObject.getCompromiseOccurrence());
		displayAttribute(outputObject, Labels.LEASE_TIME, kmipObject.getLeaseTime());
		if (kmipObject instanceof KLMKey) {
			KLMKey key = (KLMKey) kmipObject;
			// The aliases are turned into a string before displayAttribute can skip nulls, so
			// getAliases() has to return non-null here.
			String aliasesStr = key.getAliases().toString();
			displayAttribute(outputObject, Labels.DESCRIPTION, key.getDescription());
			displayAttribute(outputObject, Labels.ALIASES, aliasesStr);
			displayAttribute(outputObject, Labels.ALGORITHM, key.getAlgorithm());
			// The length is converted to a string, so it is always shown, even when it is 0.
			displayAttribute(outputObject, Labels.KEY_LENGTH, Integer.toString(key.getLength()));
			displayAttribute(outputObject, Labels.KEY_TYPE, key.getType());
			displayAttribute(outputObject, Labels.KEY_STATE, key.getState2());
			// Key dates are rendered through getDateValue. CREATION_DATE is taken from the initial
			// date and EXPIRATION_DATE from the deactivation date.
			displayAttribute(outputObject, Labels.ACTIVATION_DATE, getDateValue(key.getActivationDate()));
			displayAttribute(outputObject, Labels.ARCHIVE_TIME, getDateValue(key.getArchiveDate()));
			displayAttribute(outputObject, Labels.COMPROMISE_DATE, getDateValue(key.getCompromiseDate()));
			displayAttribute(outputObject, Labels.CREATION_DATE, getDateValue(key.getInitialDate()));
			displayAttribute(outputObject, Labels.EXPIRATION_DATE, getDateValue(key.getDeactivationDate()));
			displayAttribute(outputObject, Labels.DESTROY_DATE, getDateValue(key.getDestroyDate()));
			// The hash is rendered with HexDumpEncoder. A null hash, or one whose dump is empty,
			// adds no HASH_VALUE entry.
			String hashValue = "";
			if (key.getHashValue() != null) {
				hashValue = new HexDumpEncoder().encode(key.getHashValue());
			}
			if (hashValue.length() != 0) {
				displayAttribute(outputObject, Labels.HASH_VALUE, hashValue);
			}
			// The key block uses the enum names KEY_FORMAT and KEY_MATERIAL as literal keys. The
			// format is always written; the material, hex of getEncoded(), is written only when
			// non-null.
			if (keyMaterialRequired) {
				JSONObject keyBlock = new JSONObject();
				keyBlock.put(Labels.KEY_FORMAT.name(), key.getKeyFormat().name());
				if (key.getKeyMaterial() != null) {
					keyBlock.put(Labels.KEY_MATERIAL.name(), TKLMUtil.byteArrayToHexString(key.getKeyMaterial().getEncoded()));
				}
				outputObject.put(Labels.KEY_BLOCK.name(), keyBlock);
			}
		}
		if (kmipObject instanceof KLMCertificate) {
			KLMCertificate cert = (KLMCertificate) kmipObject;
			String aliasesStr = cert.getAliases().toString();
			displayAttribute(outputObject, Labels.DESCRIPTION, cert.getDescription());
			displayAttribute(outputObject, Labels.ALIASES, aliasesStr);
			// Certificates fill the same labels as keys but from certificate getters, such as
			// getAlgorithm2 for ALGORITHM and getCertificateType for KEY_TYPE.
			displayAttribute(outputObject, Labels.ALGORITHM, cert.getAlgorithm2());
			displayAttribute(outputObject, Labels.KEY_LENGTH, Integer.toString(cert.getCertificateLength()));
			displayAttribute(outputObject, Labels.KEY_TYPE, cert.getCertificateType());
			displayAttribute(outputObject, Labels.KEY_STATE, cert.getState2());
			displayAttribute(outputObject, Labels.ACTIVATION_DATE, getDateValue(cert.getActivationDate()));
			displayAttribute(outputObject, Labels.ARCHIVE_TIME, getDateValue(cert.getArchiveDate()));
			displayAttribute(outputObject, Labels.COMPROMISE_DATE, getDateValue(cert.getCompromiseDate()));
			displayAttribute(outputObject, Labels.CREATION_DATE, getDateValue(cert.getInitialDate()));
			displayAttribute(outputObject, Labels.EXPIRATION_DATE, getDateValue(cert.getDeactivationDate()));
			displayAttribute(outputObject, Labels.DESTROY_DATE, getDateValue(cert.getDestroyDate()));
			String hashValue = "";
			if (cert.getHashValue() != null) {
				hashValue = new HexDumpEncoder().encode(cert.getHashValue());
			}
			if (hashValue.length() != 0) {
				displayAttribute(outputObject, Labels.HASH_VALUE, hashValue);
			}
			// Certificate material goes directly on the output object under CERT_MATERIAL, not
			// inside a block. CertificateEncodingException is wrapped in KLMException so callers'
			// single catch handles it.
			try {
				if (keyMaterialRequired && cert.getCertificateMaterial() != null) {
					outputObject.put(Labels.CERT_MATERIAL.name(), TKLMUtil.byteArrayToHexString(cert.getCertificateMaterial().getEncoded()));
				}
			} catch (CertificateEncodingException e) {
				throw new KLMException(e);
			}
		}
		// Secret data uses KMIP-style date getters and the STATE and INITIAL_DATE labels, instead
		// of the KEY_STATE and CREATION_DATE labels used for keys and certificates.
		if (kmipObject instanceof SecretData) {
			SecretData secretData = (SecretData) kmipObject;
			displayAttribute(outputObject, Labels.CRYPTOGRAPHIC_LENGTH, secretData.getLength2());
			displayAttribute(outputObject, Labels.ACTIVATION_DATE, secretData.getActivation());
			displayAttribute(outputObject, Labels.TYPE, String.valueOf(secretData.getTypeName()));
			displayAttribute(outputObject, Labels.ARCHIVE_DATE, secretData.getArchive());
			displayAttribute(outputObject, Labels.INITIAL_DATE, secretData.getInitial());
			displayAttribute(outputObject, Labels.DESTROY_DATE, secretData.getDestroy());
			displayAttribute(outputObject, Labels.COMPROMISE_DATE, secretData.getCompromise());
			displayAttribute(outputObject, Labels.STATE, secretData.getState2());
			// The key block has the same shape as for KLMKey, except that the material is written
			// without a null test.
			if (keyMaterialRequired) {
				JSONObject keyBlock = new JSONObject();
				keyBlock.put(Labels.KEY_FORMAT.name(), secretData.getKeyFormat().name());
				keyBlock.put(Labels.KEY_MATERIAL.name(), TKLMUtil.byteArrayToHexString(secretData.getKeyMaterial().getEncoded()));
				outputObject.put(Labels.KEY_BLOCK.name(), keyBlock);
			}
		}
		// Opaque objects report their opaque data type under TYPE and share the secret-data date
		// and state labels.
		if (kmipObject instanceof OpaqueObject) {
			OpaqueObject opaqueObject = (OpaqueObject) kmipObject;
			displayAttribute(outputObject, Labels.CRYPTOGRAPHIC_LENGTH, opaqueObject.getLength2());
			displayAttribute(outputObject, Labels.ACTIVATION_DATE, opaqueObject.getActivation());
			displayAttribute(outputObject, Labels.ARCHIVE_DATE, opaqueObject.getArchive());
			displayAttribute(outputObject, Labels.INITIAL_DATE, opaqueObject.getInitial());
			displayAttribute(outputObject, Labels.TYPE, String.valueOf(opaqueObject.getOpaqueDataType()));
			displayAttribute(outputObject, Labels.DESTROY_DATE, opaqueObject.getDestroy());
			displayAttribute(outputObject, Labels.COMPROMISE_DATE, opaqueObject.getCompromise());
			displayAttribute(outputObject, Labels.STATE, opaqueObject.getState2());
			// The opaque bytes are hex encoded under OPAQUEDATAVALUE, with no format field beside
			// them.
			if (keyMaterialRequired) {
				outputObject.put(Labels.OPAQUEDATAVALUE.name(), (TKLMUtil.byteArrayToHexString(opaqueObject.getOpaqueData())));
			}
		}
		return outputObject;
	}

	/**
	 * Adds one attribute under its localized label, always as a string. Null values are skipped.
	 * Custom attributes held in a HashMap are joined by concatenating each Custom's toString with
	 * no separator, in the map's iteration order. Every other value uses its own toString.
	 */
	private void displayAttribute(OrderedJSONObject outputObject, Labels label, Object attr) {
		String labelString = labels.get(label);
		if (attr == null)
			return;
		String value;
		// The cast treats the map's values as Custom; the instanceof check confirms only that the
		// value is a HashMap and that the label is CUSTOM_ATTRIBUTES.
		if(attr instanceof HashMap && label == Labels.CUSTOM_ATTRIBUTES)
		{
			StringBuffer sb = new StringBuffer();
			for (Custom custom : ((HashMap<String, Custom>)attr).values()) {
				sb.append(custom.toString());
			}
			value = sb.toString();
		} else
		{
			value = attr.toString();
		}
		outputObject.put(labelString, value);
	}
}
