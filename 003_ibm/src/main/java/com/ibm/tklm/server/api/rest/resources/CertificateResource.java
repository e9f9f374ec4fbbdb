/*
 * Serves the v1/certificates REST endpoints: listing and searching certificates, creating
 * self-signed certificates or certificate requests, deleting, exporting, importing, updating
 * attributes, renaming an owner alias and pushing an uploaded certificate to P2P devices. Each
 * HTTP-annotated method checks user authentication before anything else. It then checks the
 * request against one of the static allowed-name lists, answering 400 when reading a parameter
 * fails. Next it calls the certificate, device or client service and turns KLMException message
 * ids into HTTP status codes through Util. Listing results pass through buildResponseObject and
 * buildJSONOutputObjectField, which key each field by localized label text the constructor
 * resolves. The static trustMgr and lookup tables are shared by every instance.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.misc.BASE64Encoder;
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
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.P2PPolicyProcessor;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TKLMTrustManager;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v1/certificates")
public class CertificateResource extends APIResource
{
    /**
     * Used as the class tag on every debug entry, exit and trace call in this class.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();

	OrderedJSONObject certObject;
	OrderedJSONObject error;
	/**
	 * The certificate service behind searches, generation, import, export, update, owner change
	 * and destroy; assigned once in the constructor.
	 */
	private CertificateOperationService service;
	/**
	 * Static, so one trust manager is shared by all instances; only checkCertTrust uses it.
	 */
	private static TKLMTrustManager trustMgr = new TKLMTrustManager();
	/**
	 * Used only by createClientandDeviceGroup to find, add and delete clients and their key/cert
	 * relations.
	 */
	private ClientService clientService;
	/**
	 * Used by deleteCertificate, importCertificates and createClientandDeviceGroup; several other
	 * methods fetch their own DeviceService from ServiceFactory instead.
	 */
	private DeviceService deviceService;
	/**
	 * Upper bound for both the trimmed alias in checkAliasLength and the common name length in the
	 * two parameter validators; a 257-character value fails either check.
	 */
	private static final int MAX_ALIAS_LENGTH      = 256;

	/**
	 * Labels for display field names.
	 *
	 */
	private enum Labels {
		/**
		 * Each constant keys the labels map. The constructor gives an entry to every constant that
		 * buildResponseObject writes; USAGE_LIMITS, PROCESS_START_DATE and PROTECT_STOP_DATE get
		 * none and are never written.
		 */
		UUID, ALIASES, KEYSTORE_NAME, 
		KEYSTORE_UUID, TARGET_UUID, SERIAL_NUMBER,
		DESCRIPTION, KEY_GROUP_IDS, HASH_VALUE,TRUSTED,HASPRIVATEKEY,USAGE,CREATION_DATE,SUBJECT_NAME,EXPIRATION_DATE,OWNER,STATE,COMPROMISE_DATE,
		DESTROY_DATE,ARCHIVE_TIME,ACTIVATION_DATE,ISSUERNAME,

		CRYPTOGRAPHIC_ALGORITHM,CRYPTOGRAPHIC_LENGTH, OPERATION_POLICY_NAME,CRYPTOGRAPHIC_USAGE_MASK, USAGE_LIMITS, PROCESS_START_DATE, 
		PROTECT_STOP_DATE,CONTACT_INFORMATION,NAME, CRYPTOGRAPHIC_PARAMS,OBJECT_GROUP,APP_SPECIFIC_INFO,CUSTOM_ATTRIBUTES,LAST_CHANGED_DATE,
		CERTIFICATE_TYPE,CERTIFICATE_SUBJECT_ALTERNATE_NAME, REVOCATION_REASON,LINK, DIGEST,TYPE,COMPROMISE_OCCURRENCE_DATE,
		LEASE_TIME,DIGITAL_SIGNATURE_ALGORITHM,CERTIFICATE_LENGTH
	}

	/**
	 * A map of the labels and their localized display text.
	 */
	private final Map<Labels,String> labels              = new HashMap<Labels,String>();
	/**
	 * Keys are the property names allowed inside the attributes parameter of getCertList; the map
	 * is handed to validatePropertyNames together with the parsed properties.
	 */
	private static final Map<String,Boolean> getListValidAttributes = new HashMap<String,Boolean>();
	/**
	 * Thrown by updateCertificates when the compromised attribute holds anything other than y.
	 */
	private static final String EXCPT_INVALID_COMPROMISE_VALUE = "CTGKM0750E";
	/**
	 * Status text for a successful update.
	 */
	private static final String MSG_UPDATED                    = "CTGKM0508I";
	/**
	 * Status text returned with code 1 when updateCertificates found nothing to change.
	 */
	private static final String MSG_NO_UPDATE                  = "CTGKM0509I";
	/**
	 * Thrown by createOutputFile when the resolved output file already exists.
	 */
	private static final String EXCPT_FILE_ALREADY_EXISTS      = "CTGKM0640E";
	/**
	 * Thrown when creating or writing an output file raises an IOException; the path and the cause
	 * text are its arguments.
	 */
	private static final String EXCPT_FILE_WRITE_ERROR         = "CTGKM0641E";
	/**
	 * Message bundle used where this class formats or fetches text itself, such as the
	 * path-outside-data-folder trace and the missing deviceRole error in importCertificates.
	 */
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Thrown by createOutputFile when the resolved path is not inside the data folder.
	 */
	private static final String CTGKM3265E ="CTGKM3265E";

	// Arraylist for valid parameter names for getList
	private static final ArrayList<String> getListValidParamNames = new ArrayList<String>();

	// Arraylist for valid parameter names for createCertificates 
	private static final ArrayList<String> createCertValidParamNames = new ArrayList<String>();

	// Arraylist for valid parameter names for certificate request generation 
	private static final ArrayList<String> CertGenReqValidParamNames = new ArrayList<String>();

	// Arraylist for valid parameter names for Export 
	private static final ArrayList<String> ExportValidParamNames = new ArrayList<String>();
	/**
	 * Allowed body names for importCertificates; format and deviceRole are the optional ones.
	 */
	private static final ArrayList<String> ImportValidParamNames = new ArrayList<String>();
	/**
	 * Allowed body names for updateCertificates.
	 */
	private static final ArrayList<String> UpdateValidParamNames = new ArrayList<String>();
	/**
	 * Allowed attribute names for updateCertificates. Although static, the map is also written at
	 * run time, because updateCertificates puts the trusted entry again on every call.
	 */
	private static final Map<String,Boolean> validUpdateAttributes = new HashMap<String,Boolean>(4);
	/**
	 * Allowed body names for updateClientCertCreds.
	 */
	private static final ArrayList<String> UpdateClientCertValidParamNames = new ArrayList<String>();

	static {
		getListValidAttributes.put("state", false);
		getListValidAttributes.put("trusted", false);

		getListValidParamNames.add("alias");
		getListValidParamNames.add("uuid");
		getListValidParamNames.add("usage");
		getListValidParamNames.add("attributes");
		getListValidParamNames.add("offset");
		getListValidParamNames.add("count");

		createCertValidParamNames.add("type");
		createCertValidParamNames.add("alias");
		createCertValidParamNames.add("cn");
		createCertValidParamNames.add("usage");
		createCertValidParamNames.add("validity");
		createCertValidParamNames.add("ou");
		createCertValidParamNames.add("o");
		createCertValidParamNames.add("locality");
		createCertValidParamNames.add("state");
		createCertValidParamNames.add("zipcode");
		createCertValidParamNames.add("country");
		createCertValidParamNames.add("algorithm");

		CertGenReqValidParamNames.add("type");
		CertGenReqValidParamNames.add("alias");
		CertGenReqValidParamNames.add("cn");
		CertGenReqValidParamNames.add("usage");
		CertGenReqValidParamNames.add("validity");
		CertGenReqValidParamNames.add("ou");
		CertGenReqValidParamNames.add("o");
		CertGenReqValidParamNames.add("locality");
		CertGenReqValidParamNames.add("state");
		CertGenReqValidParamNames.add("country");
		CertGenReqValidParamNames.add("algorithm");
		CertGenReqValidParamNames.add("fileName");

		ExportValidParamNames.add("uuid");
		ExportValidParamNames.add("fileName");
		ExportValidParamNames.add("format");

		ImportValidParamNames.add("alias");
		ImportValidParamNames.add("fileName");
		ImportValidParamNames.add("format");
		ImportValidParamNames.add("usage");
		ImportValidParamNames.add("deviceRole");

		UpdateValidParamNames.add("attributes");
		UpdateValidParamNames.add("usage");
		UpdateValidParamNames.add("uuid");

		validUpdateAttributes.put("compromised", false);
		validUpdateAttributes.put("information", false);
		validUpdateAttributes.put("trusted", false);

		UpdateClientCertValidParamNames.add("oldAlias");
		UpdateClientCertValidParamNames.add("newAlias");
	}

	/**
	 * Resolves every display label to localized text through getMessage. The keys in each JSON
	 * response are these texts rather than enum names, so changing a message changes the response
	 * key. The three services are fetched last.
	 */
	public CertificateResource(@Context HttpHeaders header, @Context ServletContext context, @Context HttpServletRequest request) throws KLMException {
		super(header, context, request);
		labels.put(Labels.UUID,getMessage("CTGKM0662I", null));
		labels.put(Labels.ALIASES,getMessage("CTGKM0733I", null));
		labels.put(Labels.DESCRIPTION,getMessage("CTGKM0665I", null));
		labels.put(Labels.ISSUERNAME,getMessage("CTGKM0666I", null));
		labels.put(Labels.KEYSTORE_NAME,getMessage("CTGKM0734I", null));
		labels.put(Labels.KEYSTORE_UUID,getMessage("CTGKM0735I", null));
		labels.put(Labels.OWNER,getMessage("CTGKM0669I", null));
		labels.put(Labels.STATE,getMessage("CTGKM0670I", null));
		labels.put(Labels.SUBJECT_NAME,getMessage("CTGKM0671I", null));
		labels.put(Labels.TARGET_UUID,getMessage("CTGKM0672I", null));
		labels.put(Labels.ACTIVATION_DATE,getMessage("CTGKM0673I", null));
		labels.put(Labels.ARCHIVE_TIME,getMessage("CTGKM0674I", null));
		labels.put(Labels.COMPROMISE_DATE,getMessage("CTGKM0675I", null));
		labels.put(Labels.CREATION_DATE,getMessage("CTGKM0676I", null));
		labels.put(Labels.DESTROY_DATE,getMessage("CTGKM0677I", null));
		labels.put(Labels.EXPIRATION_DATE,getMessage("CTGKM0678I", null));
		labels.put(Labels.SERIAL_NUMBER,getMessage("CTGKM0680I", null));
		labels.put(Labels.KEY_GROUP_IDS,getMessage("CTGKM0681I", null));
		labels.put(Labels.HASH_VALUE,getMessage("CTGKM0682I", null));
		labels.put(Labels.TRUSTED,getMessage("CTGKM0683I", null));
		labels.put(Labels.HASPRIVATEKEY,getMessage("CTGKM0684I", null));
		labels.put(Labels.USAGE,getMessage("CTGKM0927I", null));
		labels.put(Labels.CERTIFICATE_TYPE,getMessage("CTGKM1629I", null));
		labels.put(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME,getMessage("CTGKM1630I", null));

		labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM,getMessage("CTGKM1624I", null));
		labels.put(Labels.CRYPTOGRAPHIC_LENGTH,getMessage("CTGKM1601I", null));
		labels.put(Labels.CRYPTOGRAPHIC_USAGE_MASK,getMessage("CTGKM1625I", null));
		labels.put(Labels.OPERATION_POLICY_NAME,getMessage("CTGKM1602I", null));
		labels.put(Labels.CONTACT_INFORMATION,getMessage("CTGKM1605I", null));
		labels.put(Labels.REVOCATION_REASON,getMessage("CTGKM1606I", null));
		labels.put(Labels.NAME,getMessage("CTGKM1607I", null));
		labels.put(Labels.CRYPTOGRAPHIC_PARAMS,getMessage("CTGKM1608I", null));
		labels.put(Labels.OBJECT_GROUP,getMessage("CTGKM1609I", null));
		labels.put(Labels.LINK,getMessage("CTGKM1610I", null));
		labels.put(Labels.DIGEST,getMessage("CTGKM1611I", null));
		labels.put(Labels.APP_SPECIFIC_INFO,getMessage("CTGKM1612I", null));
		labels.put(Labels.CUSTOM_ATTRIBUTES,getMessage("CTGKM1613I", null));
		labels.put(Labels.TYPE,getMessage("CTGKM1614I", null));
		labels.put(Labels.LAST_CHANGED_DATE,getMessage("CTGKM1617I", null));
		labels.put(Labels.COMPROMISE_OCCURRENCE_DATE,getMessage("CTGKM1619I", null));
		labels.put(Labels.LEASE_TIME,getMessage("CTGKM1621I", null));
		labels.put(Labels.DIGITAL_SIGNATURE_ALGORITHM,getMessage("CTGKM1152I", null));
		labels.put(Labels.CERTIFICATE_LENGTH,getMessage("CTGKM1153I", null));

		// Service references kept for the lifetime of this resource instance.
		service = ServiceFactory.getCertOperationService();
		clientService = ServiceFactory.getClientService();
		deviceService = ServiceFactory.getDeviceService();
	}

	/**
	 * Returns certificates as a JSON array. Precedence is uuid, then alias, then attributes, then
	 * no filter. In the uuid and alias branches the search uses only uuid, alias or device type,
	 * and state and trust are applied afterwards in memory by matchesAttributes. The
	 * attribute-only branch instead puts state and trust into the search template.
	 */
	@GET 
	@Produces("application/json")
	@SwaggerQueryParamsArray({@SwaggerQueryParam(name="uuid"), @SwaggerQueryParam(name="alias"),
			@SwaggerQueryParam(name="attributes"), @SwaggerQueryParam(name="usage"),
			@SwaggerQueryParam(name="offset"), @SwaggerQueryParam(name="count")})
	@SwaggerDescription(tag="tag.certificate")
	public Response getCertList() {

		final String METHOD_NAME = "getCertList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		// verify User authentication
		try {
			// Authentication runs before any parameter is read; on failure the exception already
			// carries the response to return.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String alias=null, uuid = null, usageSet = null, keyStoreAlias = null;
		Properties attributes = null;
		int offset, count;

		try {
			// Any parameter name outside getListValidParamNames fails here and ends in the 400
			// below.
			validateRequestParameterNames(servletRequest, getListValidParamNames);	
			alias = getOrigParameterString(servletRequest, "alias");
			uuid = getParameterString(servletRequest, "uuid");
			String usage = getParameterString(servletRequest, "usage");
			// From here on the value returned by validateCertDeviceName is used, not the raw usage
			// text; it may be null when no usage was given.
			usageSet = validateCertDeviceName(usage);
			// Only the alias branch puts this key store name into its search template; the uuid
			// and attribute searches leave it unset.
			keyStoreAlias = "defaultKeyStore";
			attributes = getParameterProperties(servletRequest, "attributes");
			validatePropertyNames(attributes, getListValidAttributes, "attributes");

			Integer offsetInt = getParameterIntPositiveNonZero(servletRequest, "offset");
			Integer countInt = getParameterIntPositiveNonZero(servletRequest, "count");
			validatePaginationParameters(offsetInt, countInt);
			// When neither pagination value is given, the defaults are offset 1 and count 2000;
			// otherwise both values are unboxed as given after validatePaginationParameters has
			// run.
			if (offsetInt==null && countInt==null) {
				offset = 1;
				count = 2000;
			} else {
				offset = offsetInt;
				count = countInt;
			}

		} catch (KLMException e) {
			// Every failure while reading or validating parameters is reported as 400.
			return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
		}

		int devTypeInt = -1;
		KLMDeviceType devType = null;
		boolean aliasSpecified = !isEmptyOrNull(alias);
		boolean usageSpecified = !isEmptyOrNull(usageSet);

		// The usage name is resolved to a device type instance id, which is what the search
		// templates need; a failed lookup is reported as 500, not 400.
		if(usageSpecified) {
			try {
				DeviceService clientDev = ServiceFactory.getDeviceService();
				devType = clientDev.lookupDeviceType(userSession, usageSet);
				devTypeInt = devType.getInstanceId();
			} catch (KLMException e) {
				return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
			}
		}

		boolean trustedSpecified = false, stateSpecified = false;
		int trusted = -1, stateInt = -1;
		boolean isPending = false;
		boolean isCompromised = false;
		boolean isDeactivated = false;


		// First pass over attributes. It only validates values and turns them into flags for
		// matchesAttributes. trusted is case-insensitive, so trusted=Y gives 1, n gives 0, and any
		// other text such as yes returns 400 at once.
		if(attributes != null && attributes.size() != 0)
		{
			String stateVal = attributes.getProperty("state");
			String trustedVal = attributes.getProperty("trusted");

			if(!isEmptyOrNull(trustedVal)) {
				trustedSpecified = true;
				if (trustedVal.equalsIgnoreCase("y"))
					trusted = 1;
				else if (trustedVal.equalsIgnoreCase("n"))
					trusted = 0;
				else {
					return Util.errorResponse(400, Util.errorMessage(new KLMException("CTGKM0630E",
							new Object[] { "attributes", "trusted=" + trustedVal }),locale), locale);
				}
			}

			if(!isEmptyOrNull(stateVal)) {
				stateSpecified = true;
				debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "state specified..."+stateVal);

				// compromised, pending and deactivated become flags instead of state codes, so
				// stateInt stays -1 for them and the plain state comparison in matchesAttributes
				// is skipped. Any other name goes through KLMCertificate.getState, and -1 there
				// means the name is unknown and gives 400.
				if(stateVal.equalsIgnoreCase("compromised")) {
					isCompromised = true;
				} else if(stateVal.equalsIgnoreCase("pending")) {
					isPending = true;
				} else if (stateVal.equalsIgnoreCase("deactivated")) {    	    	   
					isDeactivated = true;		
				} else {
					stateInt = KLMCertificate.getState(stateVal);
					if(stateInt == -1) {
						return Util.errorResponse(400, Util.errorMessage(new KLMException("CTGKM0630E",
								new Object[] { "attributes", "state=" + stateVal }),locale), locale);
					} 
				}		    	   

			}
		}

		Collection<KLMCertificate> certs =  null;
		Collection<KLMCertificate> resultCerts = new ArrayList<KLMCertificate>();
		try {
			// A uuid takes precedence, so an alias sent together with a uuid only filters the
			// results and never narrows the search.
			if(!isEmptyOrNull(uuid)) { //uuid specified
				KLMCertificate cert = new KLMCertificate();

				// Both sub-branches search by uuid and filter the same way; the only difference is
				// that this one also restricts the template to the requested device type.
				if(usageSpecified) { 
					// usage specified, then uuid and usage must be for same device
					cert.setUUID(uuid);
					cert.setDeviceType(devTypeInt);
					certs = service.searchCertificatesWithPrivateKey(userSession, cert ,  offset ,  count );
					if(certs!=null && certs.size()!=0) {
						for(KLMCertificate ce :certs) {
							// Alias matching here is case-insensitive and done after the search,
							// so offset and count apply before this filter removes entries.
							if(aliasSpecified && !(ce.getAlias().equalsIgnoreCase(alias)))
								continue;
							if(matchesAttributes(ce,stateSpecified,stateInt,isPending,isCompromised,isDeactivated,trustedSpecified,trusted))
								resultCerts.add(ce);
						} 
					}
				} else {
					KLMCertificate certTemplate = new KLMCertificate();
					certTemplate.setUUID(uuid);
					certs = service.searchCertificatesWithPrivateKey(userSession, certTemplate ,  offset ,  count );
					if(certs!=null && certs.size()!=0) {
						for(KLMCertificate ce :certs) {
							if(aliasSpecified && !(ce.getAlias().equalsIgnoreCase(alias)))
								continue;
							if(matchesAttributes(ce,stateSpecified,stateInt,isPending,isCompromised,isDeactivated,trustedSpecified,trusted))
								resultCerts.add(ce);
						} 
					} 
				}

			} else if(!isEmptyOrNull(alias)) {
				// The alias branch searches by alias in the fixed key store, optionally by device
				// type, and then applies state and trust through matchesAttributes.
				KLMCertificate certTemplate = new KLMCertificate();
				certTemplate.setAlias(alias);
				certTemplate.setKeyStoreName(keyStoreAlias);
				if(usageSpecified)
					certTemplate.setDeviceType(devTypeInt);

				certs = service.searchCertificatesWithPrivateKey(userSession, certTemplate ,  offset ,  count);
				if(certs!=null && certs.size()!=0) {
					for(KLMCertificate ce :certs) {
						if(matchesAttributes(ce,stateSpecified,stateInt,isPending,isCompromised,isDeactivated,trustedSpecified,trusted))
							resultCerts.add(ce);
					} 
				} 
			} else if (attributes != null && attributes.size() != 0) {
				// With only attributes given, the constraints go into the template. Trusted starts
				// at -1 and is replaced only by an explicit y or n, both already validated by the
				// first pass.
				KLMCertificate attrTemplate = new KLMCertificate();
				if(usageSpecified)
					attrTemplate.setDeviceType(devTypeInt);		    		    	    
				attrTemplate.setTrusted(-1);


				String stateVal = attributes.getProperty("state");
				String trustedVal = attributes.getProperty("trusted");
				// When both values are blank, this exception falls into the general KLMException
				// handler below and is answered with 500, not 400.
				if( (stateVal == null || stateVal.trim().length() == 0) && (trustedVal == null || trustedVal.trim().length() == 0) ) {
					throw new KLMException("CTGKM0630E",new Object[] { "attributes", attributes.toString() } );
				} else {
					if( trustedVal != null && trustedVal.trim().length() != 0) {
						if(trustedVal.equalsIgnoreCase("y"))
							attrTemplate.setTrusted(1);
						else if (trustedVal.equalsIgnoreCase("n"))
							attrTemplate.setTrusted(0); 
					}

					if(stateVal != null && stateVal.trim().length() != 0) {
						// Compromised runs two searches, one for COMPROMISED and one for
						// DESTROYED_COMPROMISED, each with the same offset and count, and joins
						// them. With count=10 up to 20 certificates can come back.
						if(stateVal.equalsIgnoreCase("compromised")) {
							attrTemplate.setState(KeyState.COMPROMISED);  
							resultCerts = service.searchCertificatesWithPrivateKey(userSession, attrTemplate ,  offset ,  count );
							attrTemplate.setState(KeyState.DESTROYED_COMPROMISED);
							resultCerts.addAll(service.searchCertificatesWithPrivateKey(userSession, attrTemplate ,  offset ,  count ));
						} else if (stateVal.equalsIgnoreCase("pending")) {    	    	   
							attrTemplate.setPending(true);    	    	    	    	    	    	
							resultCerts = service.searchCertificatesWithPrivateKey(userSession, attrTemplate ,  offset ,  count );
						} else if (stateVal.equalsIgnoreCase("deactivated")) {    	    	   
							// Deactivated maps to LIMITED_ACTIVE and is the one case that uses
							// searchCertificates instead of searchCertificatesWithPrivateKey.
							attrTemplate.setState(KeyState.LIMITED_ACTIVE);    	    	    	    	    	    	
							resultCerts = service.searchCertificates(userSession, attrTemplate ,  offset ,  count );
						} else {
							// A state that resolves to KeyState.UNKNOWN runs no search at all;
							// resultCerts stays the empty list and the response becomes the
							// zero-count message.
							int state = KLMCertificate.getState(stateVal);
							if(state == -1) {
								throw new KLMException("CTGKM0630E", new Object[] { "attributes", "state=" + stateVal });
							} else if(state != KeyState.UNKNOWN) {   
								attrTemplate.setState(state);
								resultCerts = service.searchCertificatesWithPrivateKey(userSession, attrTemplate ,  offset ,  count);
							}
						}
					} else {
						resultCerts = service.searchCertificatesWithPrivateKey(userSession, attrTemplate ,  offset ,  count );
					}

				}
			} else {
				// No filter at all: every certificate with a private key, optionally limited to
				// the device type, with trusted left at -1 in the template.
				debug.trace("server", CLASS_NAME, METHOD_NAME, "===empty params===");
				KLMCertificate c = new KLMCertificate();
				if(usageSpecified)
					c.setDeviceType(devTypeInt);

				c.setTrusted(-1);
				resultCerts = service.searchCertificatesWithPrivateKey(userSession, c ,  offset ,  count );
			}


		} catch (KLMAuthorizationException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
		} catch (KLMException e) {
			return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
		}

		JSONArray responseArray = new JSONArray();

		// An empty result is answered with a single object holding a count message instead of an
		// empty array, so clients must accept both shapes.
		if(resultCerts.size() == 0){
			OrderedJSONObject responseObject = new OrderedJSONObject();
			responseObject.put(resource.getString("CTGKM6010I"), getMessage("CTGKM0661I", 
					new Object [] {String.valueOf(0)}));
			return Util.successResponse(responseObject, locale);
		}

		// build a response object for each cert
		for (KLMCertificate cert : resultCerts) {
			// One response object per certificate, in the order the search returned them.
			OrderedJSONObject responseObject = buildResponseObject(cert);
			responseArray.add(responseObject);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseArray, locale);
	}

	/**
	 * Creates a self-signed certificate, or a certificate request when the type is certreq.
	 */
	@POST 
	@Produces("application/json")
	@SwaggerObject({@SwaggerParam(name="type"), @SwaggerParam(name="alias"), @SwaggerParam(name="cn"),
			@SwaggerParam(name="usage"), @SwaggerParam(name="algorithm"),
			@SwaggerParam(name="ou",required=false), @SwaggerParam(name="o",required=false),
			@SwaggerParam(name="country",required=false), @SwaggerParam(name="validity")})
	@SwaggerDescription(tag="tag.certificate")
	public Response createCertificate(OrderedJSONObject certObject) {

		final String METHOD_NAME = "createCertificate";		
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		// Keeps the request body on the instance; the method itself works on the parameter.
		this.certObject = certObject;

		OrderedJSONObject status = new OrderedJSONObject();

		// verify User authentication
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		String type = null, alias = null, ou = null, o = null, locality = null, state = null, country = null, cn = null, usage = null;
		int validity = 0;
		String algorithm = null;
		String keyStoreName = "defaultKeyStore";

		try {
			// The type is read and checked before the parameter names, because a certreq body is
			// checked against a different list inside generateCertificateRequest.
			type = getParameterStringRequiredNonBlank(certObject, "type");
			OrderedJSONObject er = validateType(type);
			// The condition holds whenever validateType returned an object, and validateType
			// returns null for every accepted type.
			if(er != null && (!er.equals("") || !er.isEmpty() || er != null))
			{
				return Util.errorResponse(400, er, locale);
			}
			// Only the exact lowercase certreq is routed to the request path. CERTREQ passes the
			// case-insensitive validateType, goes on down the self-signed path, and is rejected
			// there by validateCertCreateParameters as an invalid type.
			if(type.equals("certreq")) {
				return generateCertificateRequest(certObject);
			}
		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
		}

		try {
			validateRequestParameterNames(certObject, createCertValidParamNames);

			alias = getParameterStringRequiredNonBlank(certObject, "alias");
			cn = getParameterStringRequiredNonBlank(certObject, "cn");
			usage = getParameterStringRequiredNonBlank(certObject, "usage");		
			algorithm=getParameterStringRequiredNonBlank(certObject,"algorithm");
	
			// Both comparisons are exact-case. Any usage other than SSLSERVER requires algorithm
			// RSA. For example, usage=SSLSERVER with ECDSA passes, while ECDSA or even rsa with
			// another usage returns 400 before validateAlgorithm runs.
			if(!usage.equals("SSLSERVER") && !algorithm.equals("RSA"))
			{
				// The standard error body is rewritten. Its message entry is removed and put again
				// under the localized CTGKM6009I key, with the offending value appended;
				// validateType and both validators use the same pattern.
				OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
				String msg = ", algorithm="+algorithm;
				String errMsg = (String)error.get("message");
				error.remove("message");
				error.put(resource.getString("CTGKM6009I"), errMsg+msg);
				return Util.errorResponse(400, error, locale);
			}
			
			validateAlgorithm(algorithm);
			validateCertDeviceName(usage);
			
			// If no integer comes back, validity stays 0, which the range check in
			// validateCertCreateParameters then rejects.
			Integer validityInt = getParameterIntRequired(certObject, "validity");
			if (validityInt != null)
				validity = validityInt;
			
			ou = getParameterString(certObject, "ou");
			o = getParameterString(certObject, "o");
			locality = getParameterString(certObject, "locality");
			state = getParameterString(certObject, "state");
			country = getParameterString(certObject, "country");
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Parameters: type="+type+", alias="+alias+", cn="+cn+", o="+o+", ou="+ou+", locality="+locality+", state="+
					state+", country="+country+", validity="+validity+", keyStoreName="+keyStoreName+", usage="+usage);

			checkBlankInput(alias, "alias");
			checkAliasLength(alias);
			
			// country is optional; when present it must be two letters.
			checkCountryCode(country);
			// Checks run in order: type, validity range, common name presence, length and
			// characters, then usage. The first failure becomes the 400 body.
			OrderedJSONObject err = validateCertCreateParameters( alias, type, validity,  usage,  cn);
			if(err != null && (!err.equals("") || !err.isEmpty() || err != null))
			{
				return Util.errorResponse(400, err, locale);
			}
			// The combined distinguished name length is checked last, after the individual fields
			// have passed.
			checkIssuerName(cn,ou,o,country);
			
		} catch (KLMException e) {
			// CTGKM3023E from any of the checks above is answered with 500; every other validation
			// failure gets 400.
			if(e.getMessageID().equals("CTGKM3023E")) {
				return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
			}
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		try {
			
			// Generation always targets the fixed default key store.
			KLMKeyStore keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);

			service.generateSelfSignedCertificate(userSession, usage, alias, cn, ou, o,
					locality, state, null, country, validity,
					keyStore,algorithm);
			status.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0503I", new Object[]{alias}));
		} catch (KLMException e) {
			// Matched by contains rather than equals, and answered with a hand-built body carrying
			// the raw exception message.
			if(e.getMessageID().contains("CTGKM0525E")) {
				String msg = e.getMessage();
				OrderedJSONObject error = new OrderedJSONObject();
				error.put(resource.getString("CTGKM6008I"), "CTGKM0525E");
				error.put(resource.getString("CTGKM6009I"), msg);
				return Util.errorResponse(500, error, locale);
			}
			// This message id is treated as a client error (400); every other generation failure
			// is 500.
			if(e.getMessageID().equals("CTGKM0928E"))
			{
				return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
			}

			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}
		return Util.successResponse(status, locale);
	}

	/**
	 * Builds the distinguished name text only to measure it, so null parts are counted as the four
	 * characters of null. A 256-character cn with ou, o and country all null gives
	 * 3+256+5+4+4+4+4+4 = 284 characters, well under the 512 limit.
	 */
	private void checkIssuerName(String cn, String ou, String o, String country) throws KLMException 
	{
		String msg="";
		String paramName="";
		String issuerName = "CN="+cn +", "+ "OU="+ou+", "+"O="+o+", C="+country;

		        if (issuerName.length() > 512)
                        {
                                paramName = "DN(cn,c,o,ou)";
                                msg = "Cannot form Distinguished Name(DN) with the specified parameters"
                                    + " as it exceeds 512 characters.  Must not exceed 512 characters ";
				throw new KLMException("CTGKM0630E",
                                    new Object []{ paramName,msg });

                        }
	}

	private OrderedJSONObject  validateType(String type) 
	{

		String msg="", errMsg="";
		// Accepts self-signed, selfsigned, self signed or certreq in any case. Instead of
		// throwing, it returns a ready 400 body, or null when the type is accepted.
		if(!(type.equalsIgnoreCase("self-signed")|| type.equalsIgnoreCase("selfsigned") || type.equalsIgnoreCase("self signed") || type.equalsIgnoreCase("certreq")))
			{
			OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
			errMsg = (String)error.get("message");
			msg = ", type="+type;
			error.remove("message");
			error.put(resource.getString("CTGKM6009I"), errMsg+msg);
			return error;
			}
		return null;
	}

	/**
	 * Carries no HTTP method annotation, so requests reach it only through createCertificate after
	 * authentication. It validates the request fields, reserves the output file, asks the service
	 * for the request bytes and writes them as armored Base64. Any later failure removes the
	 * reserved file.
	 */
	public Response generateCertificateRequest(OrderedJSONObject certObject) 
	{
		final String METHOD_NAME = "generateCertificateRequest";		
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		OrderedJSONObject status = new OrderedJSONObject();
		String cn = null, o = null, locality = null, state = null, country = null, fileName = null, algorithm = null;
		String usageSet = null;
		int validity = 0;
		String keyStoreName = "defaultKeyStore",ou=null;
		String alias=null;

		try 
		{
			
			// This list adds fileName and has no zipcode, unlike the self-signed list.
			validateRequestParameterNames(certObject, CertGenReqValidParamNames);

			String appUsage = getParameterStringRequiredNonBlank(certObject, "usage");
			algorithm=getParameterStringRequiredNonBlank(certObject,"algorithm");
	
			// Same exact-case rule as createCertificate: ECDSA or non-uppercase RSA is accepted
			// only with usage SSLSERVER.
			if(!appUsage.equals("SSLSERVER") && !algorithm.equals("RSA"))
			{
				OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
				String msg = ", algorithm="+algorithm;
				String errMsg = (String)error.get("message");
				error.remove("message");
				error.put(resource.getString("CTGKM6009I"), errMsg+msg);
				return Util.errorResponse(400, error, locale);
			}
			
			validateAlgorithm(algorithm);
			usageSet = validateCertDeviceName(appUsage);
			alias = getParameterStringRequiredNonBlank(certObject, "alias");
			cn = getParameterStringRequiredNonBlank(certObject, "cn");
			ou = getParameterString(certObject, "ou");
			o = getParameterString(certObject, "o");
			locality = getParameterString(certObject, "locality");
			state = getParameterString(certObject, "state");
			country = getParameterString(certObject, "country");
			validity = getParameterIntRequired(certObject, "validity");
			keyStoreName = "defaultKeyStore";				
			// A file name is required here, unlike in createOutputFile's own blank fallback.
			fileName = getParameterStringRequiredNonBlank(certObject, "fileName");

			
			checkBlankInput(alias, "alias");
			checkAliasLength(alias);
			checkBlankInput(cn, "cn");
			checkCountryCode(country);
			
			// Receives the device name returned by validateCertDeviceName. Unlike the self-signed
			// path, there is no type check and no check for forbidden common name characters.
			OrderedJSONObject err = validateCertGenparameters(validity, usageSet, cn);
			if(err != null && (!err.equals("") || !err.isEmpty() || err != null))
			{
				return Util.errorResponse(400, err, locale);
			}
			
			checkIssuerName(cn,ou,o,country);
		
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
		}
		// Declared outside the try so the catch can delete whatever file was already created.
		File csrFile = null;
		try {
			KLMKeyStore keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);

			// The file is reserved before generateCertRequest runs, so a bad path or an existing
			// file is reported before any request is generated.
			csrFile = createOutputFile(SKLMDataPathMaskHandler.getInstance().unmask(fileName),alias);
						
			byte [] certRequest = service.generateCertRequest(userSession, usageSet, alias, keyStoreName, cn, o, ou, locality, state, null, 
					country, validity, keyStore,algorithm);
			// The bytes are wrapped in BEGIN and END CERTIFICATE REQUEST lines by writeBase64File.
			String csrPathName = writeBase64File(csrFile, certRequest,"CERTIFICATE REQUEST");
			status.put(resource.getString("CTGKM6008I"), "0");
			status.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I") );			
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Certficate request file: "+csrPathName);
		} catch (KLMException e) {
			// Deleting the reserved, possibly empty file lets a retry with the same name succeed
			// instead of failing with the already-exists error.
			if(csrFile != null) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "An error occurred, deleting created output file "+csrFile.getPath());
				csrFile.delete();
			}
			if(e.getMessageID().equals("CTGKM0928E"))
			{
				return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
			}
			
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
		}
		return Util.successResponse(status, locale);
	}

	private void validateAlgorithm(String algorithm) throws KLMException {
		// Case-insensitive, so ecdsa and Rsa pass here even though the earlier usage rule compares
		// exact case.
		if (!(algorithm.equalsIgnoreCase("RSA") ||algorithm.equalsIgnoreCase("ECDSA")) ){
			throw new KLMException("CTGKM1539E",new Object[] {algorithm});
		}
	}
	

	/**
	 * Resolves the requested path, requires it to lie inside the data folder, refuses an existing
	 * file and creates it empty. For example, req.csr becomes TKLM_ROOT/data/req.csr, while an
	 * absolute path elsewhere fails the containment check.
	 */
	private File createOutputFile(String fileName,String alias) throws KLMException {
		final String METHOD_NAME = "createOutputFile";		
		String outputPath = fileName;
		// A blank name falls back to the current time as twelve digits (yyMMddHHmmss), a dash, the
		// alias and .csr.
		if(outputPath==null || outputPath.trim().length()==0) {
			DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
			String timestamp = df.format(new Date());
			outputPath = timestamp + '-'+alias+".csr";
		}
		File file = new File(outputPath);
		boolean isAbsolute = file.isAbsolute();
		
		String tklmHome =  TKLMUtil.TKLM_ROOT + "/data/";
		// Relative names are placed under the data folder; absolute names are kept as given and
		// must still pass the containment check below.
		if (!isAbsolute) {
			file = new File(tklmHome, outputPath);
		}
		
		// the output file must stay within the data folder
		boolean isPathInDataFolder = false;
		// Any exception from the containment check is treated the same as a path outside the
		// folder.
		try {
			isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(file);
		} catch (Exception ioe) {
			ioe.printStackTrace();
			debug.trace("console", CLASS_NAME, METHOD_NAME, ioe.getMessage(),ioe);
			isPathInDataFolder = false;
		}
		if (!isPathInDataFolder) {
			String messageId = CTGKM3265E;
			Object[] args = {file.getAbsolutePath()};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, pr.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);

		}

		outputPath = file.getPath();
		debug.trace("server", CLASS_NAME, METHOD_NAME, "fileName \""+fileName+"\", TKLM_HOME \""+tklmHome+"\" to output path \""+outputPath);
		// An existing file is never overwritten; the request is refused with its resolved path.
		if(file.exists()) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Output filename \""+outputPath+"\" already exists");
			throw new KLMException(EXCPT_FILE_ALREADY_EXISTS, new Object [] { outputPath },null);
		} 
		// Opening and closing a FileWriter creates the empty file, which reserves the name and
		// shows the location is writable.
		try {
			FileWriter wtr = new FileWriter(file);
			wtr.close();
		} catch (IOException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Error creating output filename \""+outputPath+"\"", e);
			throw new KLMException(EXCPT_FILE_WRITE_ERROR, new Object [] {outputPath,e.getLocalizedMessage()},e);
		}
		return file;
	}
	
	/**
	 * Writes data as PEM-style text: a BEGIN line, Base64 lines, an END line, each ending with the
	 * platform line separator. Returns the path written.
	 */
	private String writeBase64File(File file, byte[] data, String headerType) throws KLMException {
		final String METHOD_NAME = "writeBase64File";		
		String outputPath = file.getPath();
		String newline = System.getProperty("line.separator");
		
		try {
			FileWriter wtr = new FileWriter(file);
			BASE64Encoder base64enc = new BASE64Encoder();
			wtr.write("-----BEGIN "+headerType+"-----");
			wtr.write(newline);
			String base64CSR = base64enc.encode(data);
			// The encoder output is split on any run of CR or LF characters, so its own line
			// breaks are replaced by the platform separator and no blank lines are written.
			String base64Lines[] = base64CSR.split("[\\r\\n]+");
			for(String base64Line : base64Lines) {
				wtr.write(base64Line);
				wtr.write(newline);
			}
			wtr.write("-----END "+headerType+"-----");
			wtr.write(newline);
			wtr.close();
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Wrote "+base64Lines.length+" lines of data to "+outputPath);
		} catch (IOException e) {
			throw new KLMException(EXCPT_FILE_WRITE_ERROR, new Object [] {outputPath,e.getLocalizedMessage()},e);
		}
		return outputPath;
	}
	
	/**
	 * Checks in order: validity in 1..9000, common name present, common name at most 256
	 * characters, usage a permitted device type. It returns the first failure as a ready 400 body,
	 * or null; validity=9001 gives the message followed by ", validity=9001".
	 */
	private OrderedJSONObject validateCertGenparameters( int validity, String usage, String commonName) throws KLMException {
		StringBuffer s = new StringBuffer();
        String errMsg=null, msg= null;
        OrderedJSONObject error=null;
        
        if (validity < 1 || validity > 9000)
        {
        	error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
    		errMsg = (String)error.get("message");
    		msg = ", validity="+validity;
    		error.remove("message");
    		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
    		return error;
        }

        if (commonName == null || commonName.trim().length()==0)
  		{
        	error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
    		errMsg = (String)error.get("message");
    		msg = ", cnNotSpecified";
    		error.remove("message");
    		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
    		return error;
  		}

        if (commonName.length() > MAX_ALIAS_LENGTH) 
  		{
             
            	error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
        		errMsg = (String)error.get("message");
        		msg = ", "+resource.getString("CTGKM0941I");
        		error.remove("message");
        		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
        		return error;
  		}
        if ( !validateCertUsage(usage))
  		{
             
            	error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
        		errMsg = (String)error.get("message");
        		msg = ", appUsage="+usage;
        		error.remove("message");
        		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
        		return error;
  		}
        return null;
	}

	/**
	 * Removes the P2P device registered under the alias, then destroys the certificate with that
	 * alias in the default key store. The device step runs first, so a 500 from the certificate
	 * step can arrive after the device is already gone.
	 */
	@DELETE 
	@DelModRestricted
	@Path("{alias}")
	@Produces("application/json")
	@SwaggerDescription(tag="tag.certificate")
	public Response deleteCertificate ( @PathParam("alias") String alias)
	{
		final String METHOD_NAME = "deleteCertificate";

		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject status = new OrderedJSONObject();

		// verify User authentication
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {

			// delete the P2P device with the alias "alias"
			boolean isDeviceDeleted = deviceService.deleteP2PDeviceByAliasOne(userSession,alias);
			// Whether a device was deleted is only traced; false does not stop the certificate
			// deletion.
			debug.trace("console", CLASS_NAME, METHOD_NAME, "isDeviceDeleted " + isDeviceDeleted);

			// delete the certificate
			KLMCertificate cert = new KLMCertificate();
			cert.setAlias(alias);
			cert.setKeyStoreName("defaultKeyStore");
			service.destroyCertificate(userSession, cert, true);

			status.put(resource.getString("CTGKM6008I"), "0");
			status.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
		}
		return Util.successResponse(status, locale);
	}

	/**
	 * Decides whether one certificate passes the state and trust filters parsed in getCertList.
	 * Pending requires getPending()==1, compromised accepts COMPROMISED or DESTROYED_COMPROMISED,
	 * and deactivated requires LIMITED_ACTIVE. With trusted=1, a certificate whose getTrusted() is
	 * 0 is rejected.
	 */
	private boolean matchesAttributes(KLMCertificate cert,boolean stateSpecified, int stateInt, boolean isPending, boolean isCompromised, boolean isDeactivated,boolean trustedSpecified, int trusted) {
		String METHOD_NAME = "matchesAttributes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		if(cert == null)
			return false;
		if(stateSpecified) {
			if (isPending && cert.getPending() != 1)
				return false;
			if (isCompromised && (cert.getState() != KeyState.COMPROMISED && cert.getState() != KeyState.DESTROYED_COMPROMISED))
				return false;
			if (isDeactivated && cert.getState() != KeyState.LIMITED_ACTIVE)
				return false;

			// A certificate whose own state is UNKNOWN passes an explicit state filter; stateInt
			// is -1 for the flag states, so they skip this test.
			if( (stateInt != -1) && (cert.getState() != KeyState.UNKNOWN) &&  
					(cert.getState() != stateInt) )
				return false;

		}
		if(trustedSpecified && (cert.getTrusted()!=trusted))
			return false;

		return true;

	}

	/**
	 * Builds the JSON object for one certificate through buildJSONOutputObjectField. Most fields
	 * are always written, with a null value when absent; group ids and hash value are written only
	 * when non-empty.
	 */
	private OrderedJSONObject buildResponseObject(KLMCertificate cert){
		String METHOD_NAME = "buildResponseObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject outputObject = new OrderedJSONObject();
		String aliasesStr = getListAsString(cert.getAliases());
		String ksNamesStr = getListAsString(cert.getKeyStoreNames());
		int devtypeInt = cert.getDeviceType();
		String devTypeStr = null;
		// -1 means the certificate has no device type. A failed name lookup is ignored, leaving
		// the usage field null.
		if(devtypeInt != -1) {
			try {
				DeviceService clientDev = ServiceFactory.getDeviceService();
				KLMDeviceType devType = clientDev.lookupDeviceType(userSession, devtypeInt);
				devTypeStr = devType.getName();
			}
			catch(KLMException e){

			}
		}
		// A certificate without a serial number is shown as Pending.
		String serialNumStr = cert.getSerialNumber() == null ? "Pending" : cert.getSerialNumber().toString();

		buildJSONOutputObjectField(outputObject, Labels.UUID, cert.getUUID());
		buildJSONOutputObjectField(outputObject, Labels.ALIASES, aliasesStr);
		buildJSONOutputObjectField(outputObject,Labels.DESCRIPTION, cert.getDescription());
		buildJSONOutputObjectField(outputObject, Labels.KEYSTORE_NAME, ksNamesStr);

		//display keystore uuids list
		String ksUuidsStr = getListAsString(cert.getKeyStoreUuids());
		buildJSONOutputObjectField(outputObject,Labels.KEYSTORE_UUID, ksUuidsStr);
		buildJSONOutputObjectField(outputObject,Labels.OWNER, cert.getOwner());
		buildJSONOutputObjectField(outputObject,Labels.STATE, cert.getStateName());
		buildJSONOutputObjectField(outputObject,Labels.ISSUERNAME, cert.getIssuerName());
		buildJSONOutputObjectField(outputObject,Labels.SUBJECT_NAME, cert.getSubjectName());
		// Dates go through getDateValue before display.
		buildJSONOutputObjectField(outputObject,Labels.ACTIVATION_DATE, getDateValue(cert.getActivationDate()));
		buildJSONOutputObjectField(outputObject,Labels.ARCHIVE_TIME, getDateValue(cert.getArchiveDate()));
		buildJSONOutputObjectField(outputObject,Labels.COMPROMISE_DATE, getDateValue(cert.getCompromiseDate()));
		// CREATION_DATE shows the initial date and EXPIRATION_DATE shows the deactivation date.
		buildJSONOutputObjectField(outputObject,Labels.CREATION_DATE, getDateValue(cert.getInitialDate()));
		buildJSONOutputObjectField(outputObject,Labels.EXPIRATION_DATE, getDateValue(cert.getDeactivationDate()));
		buildJSONOutputObjectField(outputObject,Labels.DESTROY_DATE, getDateValue(cert.getDestroyDate()));
		buildJSONOutputObjectField(outputObject,Labels.TRUSTED, String.valueOf(cert.getTrusted()));
		// Each private key code is turned into text by getHasPrivateKeyString and joined with
		// spaces, leaving a trailing space.
		StringBuffer displayHasPrivKey = new StringBuffer();
		List<Integer> hasPrivKey = cert.getHasPrivateKey();
		if (hasPrivKey != null)
		{
			for(int i=0;i<hasPrivKey.size();i++)
			{
				displayHasPrivKey.append(cert.getHasPrivateKeyString(hasPrivKey.get(i))).append(" ");
			}
			buildJSONOutputObjectField(outputObject,Labels.HASPRIVATEKEY, displayHasPrivKey.toString());
		}
		else
		{
			buildJSONOutputObjectField(outputObject,Labels.HASPRIVATEKEY, null);
		}
		buildJSONOutputObjectField(outputObject,Labels.SERIAL_NUMBER, serialNumStr);

		// getListAsString returns an empty string for a null or empty list, which is what lets
		// this length test skip the field.
		String certGrpIds = getListAsString(cert.getCertGroupIDs());
		if (certGrpIds.length() != 0){
			buildJSONOutputObjectField(outputObject,Labels.KEY_GROUP_IDS, certGrpIds);
		}

		String hashValue = "";

		if(cert.getHashValue() != null)
			hashValue = ( new HexDumpEncoder()).encode(cert.getHashValue());
		if (hashValue.length() != 0){
			buildJSONOutputObjectField(outputObject,Labels.HASH_VALUE, hashValue);
		}
		buildJSONOutputObjectField(outputObject,Labels.USAGE, devTypeStr);

		buildJSONOutputObjectField(outputObject, Labels.CERTIFICATE_TYPE, cert.getCertificateType());
		buildJSONOutputObjectField(outputObject, Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME, cert.getSubject());
		buildJSONOutputObjectField(outputObject, Labels.CRYPTOGRAPHIC_ALGORITHM, cert.getAlgorithm2());
		buildJSONOutputObjectField(outputObject, Labels.CRYPTOGRAPHIC_LENGTH, cert.getLength2());

		buildJSONOutputObjectField(outputObject,Labels.CRYPTOGRAPHIC_USAGE_MASK, cert.getUsageMask());
		buildJSONOutputObjectField(outputObject,Labels.OPERATION_POLICY_NAME, cert.getOperationPolicyName());
		buildJSONOutputObjectField(outputObject,Labels.CONTACT_INFORMATION, cert.getContactInformation());
		buildJSONOutputObjectField(outputObject,Labels.REVOCATION_REASON, cert.getRevokeReason());
		buildJSONOutputObjectField(outputObject,Labels.NAME, cert.getNames());
		buildJSONOutputObjectField(outputObject,Labels.CRYPTOGRAPHIC_PARAMS, cert.getParameters());
		buildJSONOutputObjectField(outputObject,Labels.OBJECT_GROUP, cert.getObjectGroups());
		buildJSONOutputObjectField(outputObject,Labels.LINK, cert.getLink());
		buildJSONOutputObjectField(outputObject,Labels.DIGEST, cert.getDigest());
		buildJSONOutputObjectField(outputObject,Labels.APP_SPECIFIC_INFO, cert.getApplicationSpecificInformation());
		buildJSONOutputObjectField(outputObject,Labels.CUSTOM_ATTRIBUTES, cert.getCustoms());
		buildJSONOutputObjectField(outputObject,Labels.TYPE, cert.getObjectType());
		buildJSONOutputObjectField(outputObject,Labels.LAST_CHANGED_DATE, cert.getLastChanged());
		buildJSONOutputObjectField(outputObject,Labels.COMPROMISE_OCCURRENCE_DATE, cert.getCompromiseOccurrence());
		buildJSONOutputObjectField(outputObject,Labels.LEASE_TIME, cert.getLeaseTime());
		buildJSONOutputObjectField(outputObject,Labels.DIGITAL_SIGNATURE_ALGORITHM, cert.getDigitalSignatureAlgorithm2());
		buildJSONOutputObjectField(outputObject,Labels.CERTIFICATE_LENGTH, cert.getCertificateLength2());

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return outputObject;

	}


	/**
	 * Helper method to build a JSON object field from an attribute.  An attribute is a String, a custom attribute map, a Subject,
	 * or any other object that is shown through its toString().
	 *
	 * @param outputObject - The object to set the label value on.
	 * @param label - The label for the field
	 * @param attr - The attribute object.
	 */
	protected void buildJSONOutputObjectField(JSONObject outputObject, Labels label, Object attr) {
		final String METHOD_NAME = "buildJSONOutputObjectField";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		String value=null;

		// Strings
		if (attr instanceof String) { 	
			// A plain string is used unchanged.
			value = (String)attr;
		} else if (attr instanceof HashMap && (label == Labels.CUSTOM_ATTRIBUTES)) {	
			StringBuffer sb = new StringBuffer();
			Iterator<Custom> iter = ((HashMap)attr).values().iterator();    		
			while(iter.hasNext()) {
				sb.append(iter.next().toString());    			
				if(iter.hasNext()) { 
					sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
				}    		
			}
			value = sb.toString();
		} else if (attr instanceof Subject && (label == Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME)) {	
			// Subject alternative names are joined with COMMA and no space; two names a and b give
			// a, then COMMA, then b. With no names the value stays null.
			Subject.SubjectValue sv = (Subject.SubjectValue)(Object)((Subject)attr).getValue();
			if (sv != null && sv.getSubjectANs() != null) {
				boolean tb = false;
				for (String na: sv.getSubjectANs()) {
					if (tb)
						value = value + KMIPAttributeSyntax.COMMA.value() + na;
					else{
						value = na;
						tb = true;
					}
				}
			}
		} else if(attr != null) { 
			// Any other non-null value is shown through toString; a null attribute still writes
			// its key with a null value.
			value = attr.toString();
		}

		// The key is the localized text resolved in the constructor, not the enum name.
		String nlsLabel = labels.get(label);
		outputObject.put(nlsLabel, value);

		debug.exit("server", CLASS_NAME, METHOD_NAME);
	}	

	// Construct the String for the Collection of String
	private String getListAsString(Collection<String> list) {
		// Appends a space after every element, so a list of a and b gives "a b " with a trailing
		// space; null or empty gives an empty string.
		String METHOD_NAME = "getListAsString";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		StringBuffer result = new StringBuffer(80);
		if(list != null) {
			for (String str : list) {
				result.append(str).append(' ');
			}
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return result.toString();
	}

	public void checkAliasLength(String alias) throws KLMException {
		// Leading and trailing blanks are not counted, so an alias of 257 non-blank characters
		// fails while one padded with spaces to that length passes.
		if (alias.trim().length() > MAX_ALIAS_LENGTH ) {
			throw new KLMException("CTGKS0072E", new Object[] { alias });
		}
	}

	private OrderedJSONObject validateCertCreateParameters(String alias, String type, int validity, String usage, String commonName)
	{
        String msg = null;
        String errMsg = null;
        OrderedJSONObject error = null;
        
		// Only the three self-signed spellings pass; certreq in any other casing reaches this
		// method and fails here.
		if(!(type.equalsIgnoreCase("self-signed")|| type.equalsIgnoreCase("selfsigned") || type.equalsIgnoreCase("self signed")))
			{
			error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
			errMsg = (String)error.get("message");
			msg = ", type="+type;
			error.remove("message");
			error.put(resource.getString("CTGKM6009I"), errMsg+msg);
			return error;
			}
		
		// Validity must lie in 1..9000 inclusive; 0, the value left when no integer was read,
		// fails.
		if (validity < 1 || validity > 9000)
        {
			error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
    		errMsg = (String)error.get("message");
    		msg = ", validity="+validity;
    		error.remove("message");
    		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
    		return error;
        }
        if (commonName == null || commonName.trim().length()==0)
		{
			
			error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
    		errMsg = (String)error.get("message");
    		msg = ", cn"+" Notspecified="+ commonName;
    		error.remove("message");
    		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
    		return error;
		}

        if (commonName.length() > MAX_ALIAS_LENGTH)
		{
            
        	error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
    		errMsg = (String)error.get("message");
    		msg = ", "+resource.getString("CTGKM0941I");
    		error.remove("message");
    		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
    		return error;
		}
        // The blank check above guarantees at least one character when isValidCommonName reads the
        // first one.
        if (!isValidCommonName(commonName))
        {
            
        	error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
    		errMsg = (String)error.get("message");
    		msg = ", "+resource.getString("CTGKM0943i");
    		error.remove("message");
    		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
    		return error;
        }

        // Usage is the last check, done by looking up the device type.
        if ( !validateCertUsage(usage))
		{
             
        	error = Util.errorMessage(new KLMException("CTGKM0525E"), locale);
        	msg = ", usage="+usage;
    		errMsg = (String)error.get("message");
    		error.remove("message");
    		error.put(resource.getString("CTGKM6009I"), errMsg+msg);
    		return error;
		}
        return null;
	}

	/**
	 * Rejects a common name that starts with # or contains any of , + " \ < > ;, characters that
	 * have special meaning in distinguished name strings. web-server passes, web,server fails. The
	 * caller must pass a non-empty string, because the first character is read directly.
	 */
	private static boolean isValidCommonName(String commonName)
    {
        if (commonName == null)
        {
            return false;
        }
        if (commonName.charAt(0) == '#')
        {
            return false;
        }
        if (commonName.indexOf(',') >= 0)
        {
            return false;
        }
        if (commonName.indexOf('+') >= 0)
        {
            return false;
        }
        if (commonName.indexOf('\"') >= 0)
        {
            return false;
        }
        if (commonName.indexOf('\\') >= 0)
        {
            return false;
        }
        if (commonName.indexOf('<') >= 0)
        {
            return false;
        }
        if (commonName.indexOf('>') >= 0)
        {
            return false;
        }
        if (commonName.indexOf(';') >= 0)
        {
            return false;
        }
        return true;
    }
	/**
	 * Null means the country was omitted and is allowed. Otherwise it must be exactly two
	 * characters that Character.isLetter accepts, so US passes and both U1 and USA fail with
	 * CTGKM0433E.
	 */
	private void checkCountryCode(String country) throws KLMException {
		if (country != null) {
			if (country.length() != 2) {
				throw new KLMException("CTGKM0433E", new Object[] { country });
			} else if (!Character.isLetter(country.charAt(0)) || !Character.isLetter(country.charAt(1))) {
				throw new KLMException("CTGKM0433E", new Object[] { country });
			}
		}
	}
	/**
	 * Looks up the device type by name and accepts it only when its base family is TS3592, DS8K,
	 * INTERNAL, GENERIC, MANY_DEVICES_TO_MANY_KEYS or P2P_TO_MANY_KEYS. A null result gives false.
	 */
	private boolean validateCertUsage(String appName) { 
		try {
			DeviceService client = ServiceFactory.getDeviceService();
			KLMDeviceType result = client.lookupDeviceType(userSession, appName);
			if(result == null)
				return false;
			if(result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() 
					|| result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
					|| result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.INTERNAL.ordinal()
					|| result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()
					|| result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()
					|| result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal())
				return true;
			else 
				return false;
		} 
		catch (KLMException e) {
			// A lookup failing with CTGKM3023E counts as a valid usage; any other lookup failure
			// counts as invalid.
			if(e.getMessageID().equals("CTGKM3023E")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Asks the service to write the certificate with the given uuid to a file. The file name is
	 * unmasked first, and format is passed on as given, possibly null.
	 */
	@PUT
	@Path("export")
	@Produces("application/json")
	@SwaggerObject({@SwaggerParam(name="uuid"), @SwaggerParam(name="fileName"),
			@SwaggerParam(name="format",required=false)})
	@SwaggerDescription(tag="tag.certificate")
	public Response exportCertificates(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "exportCertificate";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();

		// verify User authentication
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String certUuid = null;
		String exportFileName;                        //request body parameter 
		String exportCertFormat = null;

		try {

			validateRequestParameterNames(reqBody, ExportValidParamNames);
			certUuid = getParameterStringRequiredNonBlank(reqBody, "uuid");
			exportFileName = getParameterStringRequiredNonBlank(reqBody, "fileName");
			exportCertFormat = getParameterString(reqBody,"format");

			debug.trace("server", CLASS_NAME, METHOD_NAME, "CertificateExport: UUID="+certUuid+", fileName="+exportFileName+", format="+exportCertFormat);

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
		}

		try{

			// The service receives the unmasked path, so masked paths from clients are resolved
			// before use.
			service.exportCertificate(userSession, SKLMDataPathMaskHandler.getInstance().unmask(exportFileName), exportCertFormat, certUuid);

			result.put(resource.getString("CTGKM6008I"), "0");
			result.put(resource.getString("CTGKM6010I"), "Succeeded");

		} catch (KLMException e){
			// CTGKM0521E is a client error (400). Message ids containing CTGKM0545E get a 500 body
			// whose text is the localized message followed by the exception text. Everything else
			// is a plain 500.
			if (e.getMessageID().equals("CTGKM0521E")) {

				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage(e,locale), locale);

			}
			else if (e.getMessageID().contains("CTGKM0545E")){

				String msg = resource.getString("CTGKM0545E") + e.getLocalizedMessage();
				OrderedJSONObject error = new OrderedJSONObject();
				error.put(resource.getString("CTGKM6008I"), "CTGKM0545E");
				error.put(resource.getString("CTGKM6009I"), msg);

				return Util.errorResponse(500, error, locale);
			}
			else{
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
			}


		}      
		return Util.successResponse(result, locale);

	}

	/**
	 * Imports a certificate file under an alias and usage. For a device type in the
	 * P2P_TO_MANY_KEYS family it also registers a P2P device with the given role; for SSL client
	 * usage it links the certificate to a client and device group.
	 */
	@POST
	@Path("import")
	@Produces("application/json")
	@SwaggerObject({@SwaggerParam(name="fileName"), @SwaggerParam(name="alias"), @SwaggerParam(name="usage"),
			@SwaggerParam(name="format",required=false), @SwaggerParam(name="deviceRole",required=false)})
	@SwaggerDescription(tag="tag.certificate")
	public Response importCertificates(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "importCertificate";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();

		// verify User authentication
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String certFileName;                       		//request body parameter 
		String certAlias = null;
		String keyStoreName =  "defaultKeyStore";
		String fileFormat = null;
		String appUsage=null,usageSet=null;
		String deviceRole=null;

		try {

			validateRequestParameterNames(reqBody, ImportValidParamNames);
			certFileName = getParameterStringRequiredNonBlank(reqBody, "fileName");
			certAlias = getParameterStringRequiredNonBlank(reqBody, "alias");
			appUsage = getParameterStringRequiredNonBlank(reqBody, "usage");
			
			usageSet = validateCertDeviceName(appUsage); 
			
			fileFormat = getParameterStringNonBlank(reqBody, "format");
			deviceRole = getParameterStringNonBlank(reqBody, "deviceRole");
			
			// Format is optional and defaults to Base64.
			if(fileFormat == null)
				fileFormat = "Base64";

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
		}

		try {
			KLMCertificate cert = new KLMCertificate();
			cert.setAlias(certAlias);

			KLMKeyStore keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);

			certFileName = SKLMDataPathMaskHandler.getInstance().unmask(certFileName);

			KLMDeviceType  deviceType = null;
			// A failed device type lookup is only traced; deviceType stays null and the import
			// takes the ordinary path below.
			try{
				deviceType = deviceService.lookupDeviceType(userSession,appUsage);
			}catch(Exception ex){
				debug.trace("console", CLASS_NAME, METHOD_NAME, "Device type lookup failed for "+appUsage, ex);
			}				

			if( deviceType != null && deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal() ){
				//Import certificate and add the P2P device
				if ( (null == deviceRole ) ||  (deviceRole.isEmpty()) ) {
					throw new KLMException (pr.getString("CTGKM3274E"));
				}else if (null != deviceRole ) {
					// validate the device role before the certificate is imported
					P2PPolicyProcessor p2pPolicyProcessor = new P2PPolicyProcessor();
					// The role rules run before importCert, so an exception from them ends the
					// request before anything is imported.
					p2pPolicyProcessor.preDeviceAdditionRules(userSession,deviceType.getName(),deviceRole,null); 
					// importCert returns the stored certificate, whose alias, subject alternative
					// name and device type feed the device registration below.
					cert = service.importCert(userSession, certFileName, fileFormat, cert, keyStore,usageSet);  //imports certificate
					debug.trace("console", CLASS_NAME, METHOD_NAME, "Imported Client Certificate : "+cert.getUUID());
					KLMDevice device = new KLMDevice();
					device.setKeyAlias1(cert.getAlias());
					device.setWwn(cert.getSubjectAlternativeName());
					device.setSerialNumber(cert.getSubjectAlternativeName());
					device.setDeviceType(cert.getDeviceType());
					device.setDescription(deviceRole);

					// Parallel arrays matched by index: description takes deviceRole,
					// worldwideName takes the subject alternative name, and aliasOne takes the
					// alias.
					String attributeTypes[] = new String[] {  "description" , "worldwideName", "aliasOne"  };
					String attributeValues []= new String[] { deviceRole  ,  cert.getSubjectAlternativeName(), cert.getAlias() };

					// The outcome of adding the device is only traced.
					boolean addDeviceSuccessful = deviceService.addDevice(userSession, cert.getAlias(), appUsage, attributeTypes, attributeValues);
					debug.trace("console", CLASS_NAME, METHOD_NAME, "Added Device : "+addDeviceSuccessful);

				}
			}else{
				// Outside the P2P family, importCertificate returns the new uuid, which
				// createClientandDeviceGroup needs to build the relation for SSL client
				// certificates.
				String uuid = service.importCertificate(userSession, certFileName, fileFormat, cert, keyStore,usageSet);
				if(usageSet.equals(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())) {
					createClientandDeviceGroup(certAlias,uuid);
				}
			}

			result.put(resource.getString("CTGKM6008I"), "0");
			result.put(resource.getString("CTGKM6010I"), "Succeeded");
		} catch (KLMException e){
			// CTGKM0521E and CTGKM0928E are client errors (400); every other import failure is
			// 500.
			if (e.getMessageID().equals("CTGKM0521E") || e.getMessageID().equals("CTGKM0928E")) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
			}
			else{
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
			}
		}      
		return Util.successResponse(result, locale);
	}

	/**
	 * Links an imported SSL client certificate to a client named after the upper-cased alias. An
	 * existing GENERIC device type is reused together with its client only when that client has no
	 * key/cert relations; otherwise a new GENERIC device type and client are created. Returns 0 on
	 * success and -1 on failure, rolling back what it created.
	 */
	private int createClientandDeviceGroup(String alias,String uuid) {
		final String METHOD_NAME = "createClientandDeviceGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		KLMDeviceType createdDevice = null;
		KLMClient createdClient = null;
		boolean clientCreated = false;
		KLMDeviceType deviceType = null;
		boolean appendSuffix = false;
		// Device type and client names are the alias in upper case.
		String name = alias.toUpperCase();

		try{
			deviceType = deviceService.lookupDeviceType(userSession,name);
		}
		catch(KLMException e) {
			// Lookup failures are traced unless the message contains CTGKM1100E; in either case
			// deviceType stays null and a new device type is created below.
			if(!e.getMessage().contains("CTGKM1100E"))
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
		}

		debug.trace("server", CLASS_NAME, METHOD_NAME, "Existing device type" + deviceType);
		try {

			// The stored certificate material is needed for the relation hash; if none is found,
			// nothing has been created yet and -1 is returned.
			KLMCertificate certificate = APIUtil.getDataStore().getCertificateMaterialByAlias(alias);
			if(certificate == null) {
				return -1;	
			}

			// An existing GENERIC type with a client of the same name reuses that client. An
			// existing GENERIC type without such a client, or an existing type of another family,
			// forces a new suffixed name.
			if(deviceType != null ) {
				if(deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) {
					KLMClient client = new KLMClient();
					client.setName(deviceType.getName());
					Collection<KLMClient> clients = clientService.searchClient(client);
					if(clients!=null && clients.size() > 0) {
						createdClient = clients.iterator().next();
					} else {
						appendSuffix = true;
					}
				}
				else {
					appendSuffix = true;
				}
			}

			// A reused client that already holds any key/cert relation is dropped in favour of a
			// new suffixed client.
			if (createdClient != null) {
				KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
				clientKeyCertRelation.setClientUUID(createdClient.getUuid());
				Collection<KLMClientKeyCertRelation> clientCertRelation = clientService.searchClientKeyCertRelation(clientKeyCertRelation);
				if(clientCertRelation!=null && clientCertRelation.size() > 0) {
					appendSuffix = true;
				}
			}
			if(appendSuffix) {
				// Alias web1 would become WEB1_ followed by the current time in milliseconds.
				name = name + "_" + System.currentTimeMillis();
			}

			// Equivalent to deviceType == null || appendSuffix: a new device type and client are
			// built when none exists or when a suffix was chosen.
			if(deviceType == null ||  (deviceType != null && appendSuffix) ) {
				deviceType = new KLMDeviceType();
				deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());
				deviceType.setName(name);
				deviceType.setRoleName(name);
				deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());

				DeviceMetadata deviceCreds = new DeviceMetadata();
				deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName());
				deviceCreds.setDeviceGroupType(KLMDeviceType.DeviceGroupTypes.CLIENT.name());

				// The device type is created under a new KMIPUserSession that carries
				// GENERIC/CLIENT metadata, not under the request's userSession.
				KMIPUserSession session = new KMIPUserSession();
				session.setCreds(deviceCreds);

				createdDevice = deviceService.createDeviceType(session, deviceType);
				KLMClient client = new KLMClient();
				client.setName(createdDevice.getName());
				client.setType(KLMClient.TYPE_CLIENT);
				client.setDeviceTypeUUID(deviceType.getInstanceId());
				createdClient = clientService.addClient(client);
				// Marks the client as created here, so the rollback deletes it only in that case
				// and never deletes a reused client.
				clientCreated = true;
			}

			KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
			clientKeyCertRelation.setClientUUID(createdClient.getUuid());
			clientKeyCertRelation.setKeyCertUUID(uuid);
			// SHA256 over the certificate's signature bytes, the same value checkCertTrust
			// computes for an uploaded certificate.
			byte[] certHash =  new Crypto().calculateHashValue(certificate.getCertificateMaterial().getSignature(), "SHA256");
			clientKeyCertRelation.setKeyCertHash(certHash);

			clientService.addClientKeyCertRelation(clientKeyCertRelation);
			return 0;
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);

			try {
				if(createdDevice != null)
					deviceService.deleteDeviceType(userSession, createdDevice.getInstanceId(), true);
				if(createdClient != null && clientCreated)
					clientService.deleteClient(createdClient.getUuid());
			} catch (KLMException e1) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed in rollback" + e1);
			}
		}

		return -1;
	}

	/**
	 * Updates one certificate by uuid: compromise date, description, trust flag and device type.
	 * The body is parsed into certAttrs first and then sent in one updateCertificate call. The
	 * response carries code 0 when something changed and code 1 with the no-update message when
	 * nothing did.
	 */
	@PUT 
	@DelModRestricted
	@DualClusterRestricted
	@Produces("application/json")
	@SwaggerObject({@SwaggerParam(name="uuid"), @SwaggerParam(name="attributes",required=false),
			@SwaggerParam(name="usage",required=false)})
	@SwaggerDescription(tag="tag.certificate")
	public Response updateCertificates(OrderedJSONObject reqBody) {

		final String METHOD_NAME = "updateCertificate";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();

		String uuid = null;
		String usageSet = null;
		boolean updated = false;
		boolean isProps = false;
		KLMCertificate certAttrs = new KLMCertificate();
		// verify User authentication
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try{
			//Validating Request paramters
			validateRequestParameterNames(reqBody, UpdateValidParamNames);
			uuid = getParameterStringRequiredNonBlank(reqBody, "uuid");
			Properties properties = getParameterProperties(reqBody, "attributes");
			String usage = getParameterString(reqBody, "usage");
			usageSet = validateCertDeviceName(usage);

			// The trusted entry of the static map is put again before every validation.
			validUpdateAttributes.put("trusted", false);

			//validating properties
			validatePropertyNames(properties, validUpdateAttributes,"attributes");


			
			if(properties != null) {
				String compromised =   properties.getProperty("compromised");
				String description =  properties.getProperty("information");
				String trusted =  properties.getProperty("trusted");
				
				if(compromised != null) {
					// compromised=y together with trusted=y is refused; compromised accepts only
					// y, which sets the compromise date to now.
					if (compromised.equalsIgnoreCase("y") && (trusted!=null && trusted.equalsIgnoreCase("y")))
						throw new KLMException("CTGKM0751E");
					if(compromised.equalsIgnoreCase("y")) {
						certAttrs.setCompromiseDate(new Date());
						updated = true;
						debug.trace("server", CLASS_NAME, METHOD_NAME, "compromised date is set");
					} else {
						throw new KLMException(EXCPT_INVALID_COMPROMISE_VALUE, new Object [] { compromised });
					}
				}
				if (description != null) {
					certAttrs.setDescription(description);
					updated = true;
					debug.trace("server", CLASS_NAME, METHOD_NAME, "description is set to: "+ description); 
				}
				
				// Inside the attributes block, usage is folded into the same certAttrs update.
				if(usageSet != null) {
					DeviceService clientDev = ServiceFactory.getDeviceService();						
					KLMDeviceType devType = clientDev.lookupDeviceType(userSession,usageSet);
					int devTypeInt = devType.getInstanceId();
					certAttrs.setDeviceType(devTypeInt);
					updated = true;
					debug.trace("server", CLASS_NAME, METHOD_NAME, "usage is set to: "+ usage);
				}
				// trusted maps y and n to the TRUSTED and NOT_TRUSTED constants; any other value
				// raises CTGKM0752E.
				if (trusted != null ) {
                    if (trusted.equalsIgnoreCase("y")) {
                        certAttrs.setTrusted(KLMCertificate.TRUSTED);
                    } 
                    else if (trusted.equalsIgnoreCase("n")) {
                        certAttrs.setTrusted(KLMCertificate.NOT_TRUSTED);
                    }
                    else {
                        throw new KLMException("CTGKM0752E",
                            new Object [] {trusted });
                    }
                    updated = true;
					debug.trace("server", CLASS_NAME, METHOD_NAME, "trusted is set to: "+ trusted);

				}
				// Set whenever an attributes object was sent, even if none of its values led to a
				// change.
				isProps = true;
			}

		} catch(KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
		}

		try {
			if(isProps) {
				// With attributes present, updateCertificate is called even when certAttrs carries
				// no change; the updated check below then replaces the status.
				service.updateCertificate(userSession,uuid,certAttrs);
				result.put(resource.getString("CTGKM6008I"), "0");
				result.put(resource.getString("CTGKM6010I"), getMessage(MSG_UPDATED,null));
			} else if(usageSet != null) {
				KLMCertificate certAttr = new KLMCertificate();
				DeviceService clientDev = ServiceFactory.getDeviceService();						
				KLMDeviceType devType = clientDev.lookupDeviceType(userSession,usageSet);
				int devTypeInt = devType.getInstanceId();
				certAttr.setDeviceType(devTypeInt);
				updated = true;
				service.updateCertificate(userSession,uuid,certAttr);
				result.put(resource.getString("CTGKM6008I"), "0");
				result.put(resource.getString("CTGKM6010I"), getMessage(MSG_UPDATED,null));
			}

			// Nothing changed: code 1 and the no-update message replace any keys set above, and
			// the response is still a success.
			if(!updated) {
				result.put(resource.getString("CTGKM6008I"), "1");
				result.put(resource.getString("CTGKM6010I"), getMessage(MSG_NO_UPDATE,null));
				return Util.successResponse(result, locale);
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			String message = e.getMessage();
			if(message.contains("CTGKM0530E") ) {
				// The first ten characters are taken as the message id, the length of an id such
				// as CTGKM0530E.
				String messageId = message.substring(0,10);
				OrderedJSONObject error = new OrderedJSONObject();
				error.put(resource.getString("CTGKM6008I"), messageId);
				error.put(resource.getString("CTGKM6009I"), e.getMessage());
				return Util.errorResponse(500, error, locale);
			} else {
				return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
			}
		}
		return Util.successResponse(result, locale);
	}

	/**
	 * Moves certificate ownership from oldAlias to newAlias through the service; both are required
	 * and non-blank.
	 */
	@PUT 
	@Path("client")
	@Produces("application/json")
	@SwaggerObject({@SwaggerParam(name="oldAlias"), @SwaggerParam(name="newAlias")})
	@SwaggerDescription(tag="tag.certificate")
	public Response updateClientCertCreds(OrderedJSONObject reqBody) {

		final String METHOD_NAME = "updateClientCertCreds";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();

		// verify User authentication
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		String oldClientCertAlias, newClientCertAlias;
		try {
			//Validating Request paramters
			validateRequestParameterNames(reqBody, UpdateClientCertValidParamNames);
			oldClientCertAlias = getParameterStringRequiredNonBlank(reqBody, "oldAlias");	
			newClientCertAlias = getParameterStringRequiredNonBlank(reqBody, "newAlias");	
		}catch(KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e,locale), locale);
		}

		try {
			service.updateOwner(userSession,oldClientCertAlias,newClientCertAlias);
			result.put(resource.getString("CTGKM6008I"), "0");
			result.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0606I", null));	
		}catch(KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e,locale), locale);
		}
		return Util.successResponse(result, locale);
	}

	/**
	 * Reads one uploaded certificate, checks it against the trust manager and uses its subject
	 * alternative name as a hex WWN. It then lets P2PPolicyProcessor replace the communication
	 * certificate of matching devices. The message depends on whether any device was updated.
	 */
	@PUT 
	@Path("bulkCertUpdate")
	@Consumes("multipart/form-data")
	@Produces("application/json")
	@SwaggerDescription(tag="tag.certificate")
	@SwaggerParam(type="file",name="fileName")
	public Response bulkCertUpdate(@Context HttpServletRequest request) throws IOException, ServletException {
		final String METHOD_NAME = "bulkCertUpdate";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();

		InputStream inStream = null;
		String fileName = null;
		OutputStream outStream = null;
		P2PPolicyProcessor p2pPolicyProcessor = null;
		int numberOfDevicesUpdated = 0;
		// verify User authentication
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			p2pPolicyProcessor = new P2PPolicyProcessor();
			// The multipart field must be named fileName; without it the answer is 406.
			Part filePart = request.getPart("fileName");

			if (filePart == null ) {
				result.put("code", "CTGKM0631E");
				result.put("status",resource.getFormattedString("CTGKM0631E",new Object[] { "fileName" }));
				return Util.errorResponse(406,result, locale);
			}

			fileName = getFileName(filePart);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "fileName ==>"+fileName);

			// Extension matching is case-sensitive, so cert.CER is rejected with 406.
			if ( !(fileName.endsWith(".cer") || fileName.endsWith(".der") || fileName.endsWith(".crt")) ){
				debug.trace("server", CLASS_NAME, METHOD_NAME, "File :"+fileName+" is not having valid or allowed extension");
				result.put("code", "CTGKM3490E");
				result.put("status",resource.getFormattedString("CTGKM3490E",new Object[] { fileName }));				
				return Util.errorResponse(406,result, locale);			
			}else{
				outStream = new ByteArrayOutputStream();
				inStream = filePart.getInputStream();
				int read = 0;
				long readCounter = 0;
				// The upload is read in 102400-byte chunks and gathered fully in memory;
				// readCounter keeps the total so an empty upload can be detected.
				byte[] certBytes = new byte[102400];


				while((read = inStream.read(certBytes)) != -1) {
					readCounter += read;
					outStream.write(certBytes, 0, read);
				}
				// A zero-byte upload is answered with 406.
				if (readCounter == 0){
					try {
						outStream.flush();
						outStream.close();
					} catch (Exception e) {
						debug.trace("server", CLASS_NAME, METHOD_NAME, "Fail to close files : " +e);
					}finally{
						// Closing a ByteArrayOutputStream has no effect, so the repeated close
						// here and in the finally block does not fail.
						outStream.close();
					}
					result.put("code", "CTGKM3489E");
					result.put("status",resource.getFormattedString("CTGKM3490E",new Object[] { fileName }));
					return Util.errorResponse(406,result, locale);
				}
				ByteArrayInputStream byteArrayInStream = new ByteArrayInputStream(((ByteArrayOutputStream) outStream).toByteArray());
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				// CertificateFactory for X.509 accepts DER or Base64 text between BEGIN and END
				// lines; only the first certificate in the upload is read.
				X509Certificate requestedCertificate = (X509Certificate) cf.generateCertificate(byteArrayInStream);
				debug.trace("server", CLASS_NAME, METHOD_NAME,"Stream serialzed into certificate : "+requestedCertificate.getSerialNumber());

				// verify trust against uploaded certificate
				try {
					// Trust is checked before the SAN is read, so an untrusted certificate never
					// reaches the device update.
					checkCertTrust(requestedCertificate);
				}catch(KLMException e) {
					result.put("code", "CTGKM3494E");
					result.put("status",resource.getFormattedString("CTGKM3494E",new Object[] {  }));
					return Util.errorResponse(500,result, locale);
				}

				String wwnInHex = null;
				try{
					// A missing subject alternative name, or any exception while reading it, is
					// answered with 500.
					wwnInHex = p2pPolicyProcessor.readSANFromClientCert(requestedCertificate);
					debug.trace("server", CLASS_NAME, METHOD_NAME,"wwnInHex : "+wwnInHex);	
					if (null == wwnInHex){
						result.put("code", "CTGKM3490E");
						result.put("status",resource.getFormattedString("CTGKM3490E",new Object[] {  fileName } ));
						return Util.errorResponse(500,result, locale);
					}
				}catch(Exception ex){
					result.put("code", "CTGKM3490E");
					result.put("status",resource.getFormattedString("CTGKM3490E",new Object[] {  fileName } ));
					return Util.errorResponse(500,result, locale);
				}
				// The number of devices updated decides between the two success messages below.
				numberOfDevicesUpdated =p2pPolicyProcessor.updateP2PCommCertificatesForDevices(userSession,requestedCertificate, wwnInHex);
			}


		} catch (CertificateException cerEx) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Certification serialization failed");
			result.put("code", "CTGKM3490E");
			result.put("status",resource.getFormattedString("CTGKM3490E",new Object[] {  fileName } ));
			return Util.errorResponse(500,result, locale);
		} catch (IOException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			result.put("code", "CTGKM3495E");
			result.put("status",resource.getFormattedString("CTGKM3495E",new Object[] { }));
			return Util.errorResponse(500,result, locale);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			result.put("code", "CTGKM3495E");
			result.put("status",resource.getFormattedString("CTGKM3495E",new Object[] {  } ));
			return Util.errorResponse(404,result, locale);
		} finally {
			// Close failures are only traced, so they cannot replace the response already chosen.
			try{
				outStream.close();
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Fail to close file outputstream while uploading file " +e);
			}
		}
		result.put("code", "0");
		// Code is 0 either way; zero updated devices only changes the status text.
		if (numberOfDevicesUpdated == 0) {
			result.put("status", resource.getString("CTGKM3492I"));
			debug.trace("server", CLASS_NAME, METHOD_NAME,resource.getString("CTGKM3492I"));
		} else {
			result.put("status", resource.getString("CTGKM3491I"));
			debug.trace("server", CLASS_NAME, METHOD_NAME,resource.getString("CTGKM3491I"));
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale);
	}

	private String getFileName(final Part part) {
		part.getHeader("content-disposition");
		// Splits the content-disposition header on semicolons and takes the first item starting
		// with filename. Quotes are removed and only the last path element is kept, so dir/a.cer
		// becomes a.cer. Returns null when no such item exists.
		for (String content : part.getHeader("content-disposition").split(";")) {
			if (content.trim().startsWith("filename")) {
				String fileName = content.substring(content.indexOf('=') + 1).trim().replace("\"", "");
				File file = new File(fileName);
				debug.trace("server", CLASS_NAME, "getFileName", "fileName=" + fileName);
				debug.trace("server", CLASS_NAME, "getFileName", "file.getName()=" + file.getName());
				return file.getName();
			}
		}
		return null;

	}
	/**
	 * Checks an uploaded certificate against the shared trust manager and reports any
	 * CertificateException as a KLMException, which bulkCertUpdate catches.
	 */
	private void checkCertTrust(X509Certificate requestedCertificate) throws KLMException {
		final String METHOD_NAME = "checkCertTrust";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		try {
			KLMCertificate klmCert = new KLMCertificate();
			// The hash is SHA256 over the signature bytes, matching the hash
			// createClientandDeviceGroup stores; a new empty KLMCertificate is passed along with
			// it.
			byte[] certHash = new Crypto().calculateHashValue(requestedCertificate.getSignature(), "SHA256");
			trustMgr.checkClientTrusted(certHash, requestedCertificate, klmCert);

		} catch (CertificateException e) {
			throw new KLMException(e);
		}

		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
	}
}
