/*
 * Serves the JSON behind a GUI for stored KMIP objects and KMIP clients: paged, filtered listings
 * of keys, certificates, templates, secret data and opaque objects, a labelled attribute view of
 * one object, and creation, listing, renaming, re-certifying and deletion of clients. A listing
 * turns query parameters into search attributes, wildcard filters and a sort column, locates
 * objects through the KMIP service, attaches each one's owning client, and hands them to
 * type-specific builders that append rows to one array. Single-object views write each attribute
 * through displayAttribute under the localized names that the constructor stores in the labels
 * map.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.KMTObjectOperationService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.rest.Result;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.management.JMRuntimeException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v2/kmipobject")
public class GUIKMIPObjectResource extends GUIBaseResource {
	/**
	 * Class name passed to every debug entry, exit, trace and error call, so the log lines of
	 * these endpoints can be told apart from those of other classes.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * A configuration entry key, not a keystore name: addKMIPClient, updateClientCert and
	 * getAllClientCertificatesNotInUse read it through ConfigServiceMBeanHelper to learn which
	 * keystore client certificates are imported into and searched in.
	 */
	private final static String KEYSTORE_NAME = "config.keystore.name";

	/**
	 * Fallback used by getNotificationDays when the certNotifyExpireInDays entry is missing, blank
	 * or not an integer; a certificate expiring within this many days gets WARNING_STATUS.
	 */
	private static final int NOTIFICATION_DAYS_DEFAULT = 30;
	private static final String CERT_NOTIFY_EXPIRE_IN_DAYS = "certNotifyExpireInDays";
	/**
	 * Status codes returned by getStatus and sent as the status field of each row in
	 * getAllClientCertificatesNotInUse. getStatus tests pending, preactive and compromised states
	 * before any date, so a row's code reflects the first rule that matches.
	 */
	private static final String NORMAL_STATUS = "1";
	private static final String WARNING_STATUS = "2";
	private static final String EXPIRED_STATUS = "3";
	private static final String INACTIVE_STATUS = "4";
	private static final String PENDING_STATUS = "5";
	private static final String COMPROMISED_STATUS = "6";
	/**
	 * Milliseconds per day as a float (1000*60*60*24 = 86,400,000), so getStatus gets fractional
	 * days: 36 hours until expiry gives 129,600,000 / 86,400,000 = 1.5 days rather than a
	 * truncated 1.
	 */
	private static final float DAY = 1000 * 60 * 60 * 24.0f;
	private final String CODE = "code";
	/**
	 * JSON field names for the certificate rows built by getAllClientCertificatesNotInUse; ITEMS
	 * also names the array inside the wrapper objects built by listAllKMIPClients and
	 * listObjectsOfAClient.
	 */
	private static final String STATUS = "status";
	private static final String KS_ALIAS = "ks_alias";
	private static final String CERT_UUID = "cert_uuid";
	private static final String ITEMS = "items";

	/**
	 * Type tags prepended to each displayed value, so a value reads like VARCHAR : ... or DATE :
	 * .... Java string concatenation turns null into the text null, so a missing attribute still
	 * shows as VARCHAR : null. Only the dates guarded by a null check become an empty string
	 * instead.
	 */
	private static final String VARCHAR = "VARCHAR : ";
	private static final String STRING = "STRING : ";
	private static final String INTEGER = "INTEGER : ";
	private static final String DATE = "DATE : ";
	/**
	 * Keys of the labels map. Each display method passes one to displayAttribute, which writes the
	 * value under the localized text mapped to that key. The JSON field name is therefore the
	 * localized text, not the constant's name, and two constants with the same text write to the
	 * same field.
	 */
	private enum Labels {
		UNIQUE_IDENTIFIER, CRYPTOGRAPHIC_LENGTH, OPERATION_POLICY_NAME, ACTIVATION_DATE, DEACTIVATION_DATE, CONTACT_INFORMATION, REVOCATION_REASON, NAME, CRYPTOGRAPHIC_PARAMS, OBJECT_GROUP, LINK, DIGEST, APP_SPECIFIC_INFO, CUSTOM_ATTRIBUTES, TYPE, ARCHIVE_DATE, INITIAL_DATE, LAST_CHANGED_DATE, DESTROY_DATE, COMPROMISE_OCCURRENCE_DATE, COMPROMISE_DATE, LEASE_TIME, STATE, OWNER, 
		/* Labels for Keys */
		UUID, ALGORITHM, ALIASES, CERTIFICATIONS, DESCRIPTION, KEYSTORE_NAME, KEYSTORE_UUID, KEY_LENGTH, KEY_STATE, KEY_TYPE, ARCHIVE_TIME, AUTO_STATE_CHANGE, CREATION_DATE, EXPIRATION_DATE, RETIREMENT_DATE, KEY_GROUP_IDS, HASH_VALUE, USAGE, CRYPTOGRAPHIC_ALGORITHM, 
		/* Labels for Certificate */
		ISSUERNAME, SUBJECT_NAME, CERTIFICATE_TYPE, HASPRIVATEKEY, TRUSTED, SERIAL_NUMBER, CERTIFICATE_SUBJECT_ALTERNATE_NAME, CRYPTOGRAPHIC_USAGE_MASK, CERTIFICATE_LENGTH, DIGITAL_SIGNATURE_ALGORITHM,
		/* Labels for Template */
		PROCESS_START_DATE, PROTECT_STOP_DATE, USAGE_MASK, USAGE_LIMITS
	}

	/**
	 * Request parameters that may act as wildcard filters; isFilterParam accepts only these, and
	 * getColumnForParamName maps uuid to UUID and name to NAME_VALUE.
	 */
	private static final String[] FILTER_PARAMS = { "uuid", "name" };

	/**
	 * Each instance has its own map, filled in its constructor with the labels for its request's
	 * locale. The capacity of 24 is only a starting size; the map grows to hold all labels.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(
			24);
	
	/**
	 * Service handles fetched from ServiceFactory once in the constructor. service and kmipService
	 * both come from getKMIPService, and the methods below make their KMIP calls through
	 * kmipService.
	 */
	KMIPService service;
	CertificateOperationService certService;
	KeyOperationService keyService;
	DeviceService deviceService;
	KMIPService kmipService;
	KMTObjectOperationService kmtService;
	ClientService clientService;
	ConfigService cnfgService;

	/**
	 * Fills labels with one localized message per Labels constant via getMessage, then looks up
	 * the services. The constructor declares KLMException; if one is thrown, the instance is never
	 * built and no endpoint method runs for that request.
	 */
	public GUIKMIPObjectResource(@Context HttpHeaders headers,
			@Context ServletContext context,
			@Context HttpServletRequest request) throws KLMException {
		super(headers, context, request);
		// Each text is the message for its id in this request's locale, and that same text becomes
		// the JSON key that displayAttribute writes.
		labels.put(Labels.UNIQUE_IDENTIFIER, getMessage("CTGKM1600I", null));
		labels.put(Labels.CRYPTOGRAPHIC_LENGTH,
				getMessage("CTGKM1601I", null));
		labels.put(Labels.OPERATION_POLICY_NAME,
				getMessage("CTGKM1602I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM1603I", null));
		labels.put(Labels.DEACTIVATION_DATE, getMessage("CTGKM1604I", null));
		labels.put(Labels.CONTACT_INFORMATION,
				getMessage("CTGKM1605I", null));
		labels.put(Labels.REVOCATION_REASON, getMessage("CTGKM1606I", null));
		labels.put(Labels.NAME, getMessage("CTGKM1607I", null));
		labels.put(Labels.CRYPTOGRAPHIC_PARAMS, getMessage("CTGKM1608I", null));
		labels.put(Labels.OBJECT_GROUP, getMessage("CTGKM1609I", null));
		labels.put(Labels.LINK, getMessage("CTGKM1610I", null));
		labels.put(Labels.DIGEST, getMessage("CTGKM1611I", null));
		labels.put(Labels.APP_SPECIFIC_INFO,
				getMessage("CTGKM1612I", null));
		labels.put(Labels.CUSTOM_ATTRIBUTES,
				getMessage("CTGKM1613I", null));
		labels.put(Labels.TYPE, getMessage("CTGKM1614I", null));
		labels.put(Labels.ARCHIVE_DATE, getMessage("CTGKM1615I", null));
		labels.put(Labels.INITIAL_DATE, getMessage("CTGKM1616I", null));
		labels.put(Labels.LAST_CHANGED_DATE,
				getMessage("CTGKM1617I", null));
		labels.put(Labels.DESTROY_DATE,
				getMessage("CTGKM1618I", null));
		labels.put(Labels.COMPROMISE_OCCURRENCE_DATE,
				getMessage("CTGKM1619I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM1620I", null));
		labels.put(Labels.LEASE_TIME, getMessage("CTGKM1621I", null));
		labels.put(Labels.STATE, getMessage("CTGKM1622I", null));
		labels.put(Labels.OWNER, getMessage("CTGKM1623I", null));
		labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM,getMessage("CTGKM1624I", null));

		// Labels for Keys
		labels.put(Labels.UUID, getMessage("CTGKM0711I", null));
		labels.put(Labels.ALGORITHM, getMessage("CTGKM0712I", null));
		labels.put(Labels.ALIASES, getMessage("CTGKM0733I", null));
		labels.put(Labels.CERTIFICATIONS,
				getMessage("CTGKM0714I", null));
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0715I", null));
		labels.put(Labels.KEYSTORE_NAME, getMessage("CTGKM0734I", null));
		labels.put(Labels.KEYSTORE_UUID, getMessage("CTGKM0735I", null));
		labels.put(Labels.KEY_LENGTH, getMessage("CTGKM0718I", null));
		// OWNER was already put above; this later put replaces that text, so every display method,
		// including displayTemplate and displaySecretData, shows this message for the owner.
		// ACTIVATION_DATE, COMPROMISE_DATE and DESTROY_DATE are likewise overwritten by the puts
		// below.
		labels.put(Labels.OWNER, getMessage("CTGKM0719I", null));
		labels.put(Labels.KEY_STATE, getMessage("CTGKM0720I", null));
		labels.put(Labels.KEY_TYPE, getMessage("CTGKM0721I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM0722I", null));
		labels.put(Labels.ARCHIVE_TIME, getMessage("CTGKM0723I", null));
		labels.put(Labels.AUTO_STATE_CHANGE,
				getMessage("CTGKM0724I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM0725I", null));
		labels.put(Labels.CREATION_DATE, getMessage("CTGKM0726I", null));
		labels.put(Labels.DESTROY_DATE, getMessage("CTGKM0727I", null));
		labels.put(Labels.EXPIRATION_DATE,
				getMessage("CTGKM0728I", null));
		labels.put(Labels.RETIREMENT_DATE,
				getMessage("CTGKM0729I", null));
		labels.put(Labels.KEY_GROUP_IDS, getMessage("CTGKM0730I", null));
		labels.put(Labels.HASH_VALUE, getMessage("CTGKM0731I", null));
		labels.put(Labels.USAGE, getMessage("CTGKM0927I", null));

		// Labels for Certificate
		labels.put(Labels.ISSUERNAME, getMessage("CTGKM0666I", null));
		labels.put(Labels.SUBJECT_NAME, getMessage("CTGKM0671I", null));
		labels.put(Labels.TRUSTED, getMessage("CTGKM0683I", null));
		labels.put(Labels.HASPRIVATEKEY,
				getMessage("CTGKM0684I", null));
		labels.put(Labels.SERIAL_NUMBER, getMessage("CTGKM0680I", null));
		labels.put(Labels.CERTIFICATE_TYPE,
				getMessage("CTGKM1629I", null));
		labels.put(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME,
				getMessage("CTGKM1630I", null));
		labels.put(Labels.CRYPTOGRAPHIC_USAGE_MASK,
				getMessage("CTGKM1625I", null));
		labels.put(Labels.DIGITAL_SIGNATURE_ALGORITHM,getMessage("CTGKM1152I", null));
		labels.put(Labels.CERTIFICATE_LENGTH, getMessage("CTGKM1153I", null));

		// Labels for Template
		labels.put(Labels.PROCESS_START_DATE,getMessage("CTGKM1626I", null));
		labels.put(Labels.PROTECT_STOP_DATE,getMessage("CTGKM1627I", null));
		// USAGE_MASK reuses the message id of CRYPTOGRAPHIC_USAGE_MASK, so both write to the same
		// JSON field name; displayKey uses USAGE_MASK, while displayCertificate and
		// displayTemplate use CRYPTOGRAPHIC_USAGE_MASK.
		labels.put(Labels.USAGE_MASK, getMessage("CTGKM1625I", null));
		labels.put(Labels.USAGE_LIMITS,getMessage("CTGKM1628I", null));
		
		service = ServiceFactory.getKMIPService();
		certService = ServiceFactory.getCertOperationService();
		keyService = ServiceFactory.getKeyOperationService();
		deviceService = ServiceFactory.getDeviceService();
		kmipService = ServiceFactory.getKMIPService();
		kmtService = ServiceFactory.getKMTObjectService();
		clientService = ServiceFactory.getClientService();
		cnfgService = ServiceFactory.getConfigService();
	}
	
	/**
	 * Returns a JSON array of object rows for the GUI grid. The checks run in a fixed order, and
	 * each one that applies returns: a uuid parameter fetches one object directly; otherwise a
	 * clientName without deviceType lists that client's objects; otherwise a recognised objectType
	 * runs a typed, paged search; otherwise an untyped search builds rows for several kinds. Every
	 * failure is logged and still answered as success, with whatever rows and total were reached
	 * so far.
	 */
	@GET
	@Produces("application/json")
	public Response listObjects() {
		String METHOD_NAME = "listObjects";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		Integer onlineMask = 1;
		ObjectType objType = null;
		Attribute[] attributes = null;
		Collection<KMIPObject> kmipObjects = null;
		String headerValue = "";
		int totalCount = 0;
		JSONArray arr = new JSONArray();
		// -1 means no device type was requested; the DEVICE_TYPE_ID filter is added only when a
		// lookup gives another id.
		int deviceId = -1;
		// Receives the total number of matches from locateKMIPObjects, which can exceed the page
		// of objects it returns; that total, not the page size, goes after the slash in the header
		// value.
		CountHolder cntHolder = new CountHolder();
		String objectType = getParameterString(servletRequest, "objectType");
		String name = getParameterString(servletRequest, "name");
		String usage = getParameterString(servletRequest, "deviceType");
		String uuid = getParameterString(servletRequest, "uuid");
		String clientName = getParameterString(servletRequest, "clientName");
		debug.trace("server", CLASS_NAME, METHOD_NAME,"Params objectType-" + objectType + " clientName-"+clientName+ " name- " + name+ " deviceType- "+usage+" uuid- "+uuid);
		// Holds only uuid and name parameters whose values contain * or ?, rewritten as SQL LIKE
		// patterns and keyed by column, e.g. name=db* becomes NAME_VALUE -> db%. The device type
		// filter is added to this same map below.
		Map<String, String> filters = getFilterParameters(servletRequest,FILTER_PARAMS);
		// Null when the query has no usable sort(...) term; sort(-name), for example, yields
		// NAME_VALUE DESC.
		String sortCol = getSortColumn(servletRequest);
		try {
			// offset and count come back as Integer objects; if either is missing, the unboxing
			// throws and the generic catch below answers with an empty array and a total of 0.
			OrderedJSONObject obj = getGUIPaginatedParameters();
			int offset = (Integer) obj.get("offset");
			int count = (Integer) obj.get("count");
			
			// A deviceType name is turned into its id through the device service. The escaped id
			// joins the wildcard filters, and later branches use the presence of DEVICE_TYPE_ID to
			// drop secret data, opaque objects and templates.
			if (usage != null) {				
				deviceId = deviceService.lookupDeviceType(session, usage).getInstanceId();
				
				if (deviceId != -1) {
				 filters.put("DEVICE_TYPE_ID", escapeHtmlCharacters(String.valueOf(deviceId)));
				}
			}
			
			// A uuid selects one object directly, so this branch ignores paging, sorting and the
			// wildcard filters, and every path in it returns. Stars are removed rather than
			// converted, e.g. KEY-12* is fetched as KEY-12.
			if(uuid != null)
			{
				//removing all '*' wildcard characters 
				uuid=uuid.replace("*", "");
				KMIPObject kmipObject = kmipService.get(uuid, session);
				
				// A requested objectType that differs from the fetched object's type yields an
				// empty page with total 0. If get returns null, the dereference here throws and
				// the outer catch also answers with an empty array.
				if (objectType != null && (objectType == null || !kmipObject.getObjectType().toString().equals(objectType))){
					totalCount = 0;
					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
					
				}
					
				// Templates and secret data, recognised by TEMPLATE or SEC_DATA in the uuid, never
				// match a non-blank deviceType filter, so they return empty here.
				if(usage != null && usage.trim().length()>0 && (uuid.contains("TEMPLATE") || uuid.contains("SEC_DATA")))
				{
					totalCount = 0;
					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				}
				
				// Only an object whose UUID equals the stripped parameter is shown. The kind is
				// chosen from text in the uuid, checked in the order KEY, CERTIFICATE, TEMPLATE,
				// SEC_DATA, OPQ_OBJ, so a uuid holding KEY always takes the key branch; a uuid
				// with none of them returns empty.
				if(kmipObject != null && kmipObject.getUUID().equals(uuid))
				{
					kmipObjects = new ArrayList<>();
					kmipObjects.add(kmipObject);
					if(uuid.contains("KEY"))
					{
						// With a deviceType filter, the key's device type id is turned into a name
						// and compared with the filter; a key with id -1 keeps devTypeStr null, so
						// any non-blank filter rejects it.
						if(usage != null && usage.trim().length()>0)
						{
							KLMKey key = (KLMKey)kmipObject;
							int devtypeInt = key.getDeviceType();
							String devTypeStr = null;
							
						if (devtypeInt != -1) {
							DeviceService clientDev = ServiceFactory.getDeviceService();
							KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
							devTypeStr = devType.getName();
						}
							if(!usage.equals(devTypeStr))
							{
								totalCount = 0;
								headerValue = servletRequest.getHeader("Range") + "/"
										+ String.valueOf(totalCount);
								debug.exit("server", CLASS_NAME, METHOD_NAME);
								return Util.successGUIResponse(arr.toString(), locale,
										headerValue);
							}
							// Owners are attached before rows are built because the builders read
							// getClient to fill clientName.
							searchClientsForFoundObjects(kmipObjects);
							arr = buildJSONObject(kmipObjects);
						}else {
							searchClientsForFoundObjects(kmipObjects);
							arr = buildJSONObject(kmipObjects);
						}
						
					} else if(uuid.contains("CERTIFICATE"))
					{
						// Same device type check as for keys, applied to the certificate's device
						// type id.
						if(usage != null && usage.trim().length()>0)
						{
							KLMCertificate cert = (KLMCertificate) kmipObject;
								int devtypeInt = cert.getDeviceType();
								String devTypeStr = null;
							if (devtypeInt != -1) {
								DeviceService clientDev = ServiceFactory.getDeviceService();
								KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
								devTypeStr = devType.getName();
							}
							if(!usage.equals(devTypeStr))
							{
									totalCount = 0;
									headerValue = servletRequest.getHeader("Range") + "/"
											+ String.valueOf(totalCount);
									debug.exit("server", CLASS_NAME, METHOD_NAME);
									return Util.successGUIResponse(arr.toString(), locale,
											headerValue);
							}
							searchClientsForFoundObjects(kmipObjects);
							arr = buildCertificateResponse(kmipObjects, arr);
						}else {
							searchClientsForFoundObjects(kmipObjects);
							arr = buildCertificateResponse(kmipObjects, arr);
						}
					} else if(uuid.contains("TEMPLATE"))
					{
						searchClientsForFoundObjects(kmipObjects);
						arr = buildTemplateResponse(kmipObjects, arr);
						
					} else if(uuid.contains("SEC_DATA"))
					{
						searchClientsForFoundObjects(kmipObjects);
						arr = buildSecretDataResponse(kmipObjects, arr);
					} else if (uuid.contains("OPQ_OBJ")) {
						searchClientsForFoundObjects(kmipObjects);
						arr = buildOpaqueObjectResponse(kmipObjects, arr);
					} else {
							totalCount = 0;
							headerValue = servletRequest.getHeader("Range") + "/"
									+ String.valueOf(totalCount);
							debug.exit("server", CLASS_NAME, METHOD_NAME);
							return Util.successGUIResponse(arr.toString(), locale,
									headerValue);
					}
					// A single hit always reports a total of 1, so the header value ends in /1.
					totalCount = 1;
					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				} else
				{
					totalCount = 0;
					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				}
				
			}
	
			// Lists the objects linked to a named client. Only the first client returned by
			// searchClient is used; when none matches, the array stays empty and headerValue stays
			// an empty string. This branch is unpaged: the total is the number of rows built.
			if (clientName != null && usage == null) {
				KLMClient client = new KLMClient();
				client.setName(clientName);
				debug.trace("server", CLASS_NAME, METHOD_NAME,"Searching Client UUID from clientName");

				Collection<KLMClient> clients = clientService.searchClient(client);
				Iterator itr = clients.iterator();
				KMTObjectToClient objectsToClient = null;
				String uuidPattern = null;
				String namePattern = null;
				
				//Replacing the wildcard'*'with pattern string
				if(uuid != null && uuid.length()>0)
				{
					uuidPattern = uuid.replaceAll("\\*", "\\%");
					debug.trace("server", CLASS_NAME, METHOD_NAME,"uuidPattern is :"+uuidPattern);
				}
				
				if(name != null && name.length()>0)
				{
					// Stars become SQL LIKE percent signs; replaceAll needs the escaped regex \\*
					// and the escaped replacement \\%, so db* turns into db%.
					namePattern = name.replaceAll("\\*", "\\%");
					debug.trace("server", CLASS_NAME, METHOD_NAME,"namePattern is :"+namePattern);
				}
				if(itr.hasNext())
				{
					client = (KLMClient) itr.next();
					clientName = client.getName();
					//retrieve All KMTObjects To a Client based on namePattern and uuidPattern
					if(namePattern == null && uuidPattern == null)
					{
						// Without patterns every object linked to the client is fetched; otherwise
						// the service receives the name and uuid patterns, either of which may be
						// null.
						objectsToClient = kmtService.getAllKMTObjectsToAClient(client.getUuid());
					} else
					{
						objectsToClient = kmtService.getAllKMTObjectsToAClientContainingSpecificPatterns(client.getUuid(),namePattern,uuidPattern);
					}
					// Rows are built from the client link records, not from KMIP objects, and
					// objectType, when given, keeps only records whose type name equals it
					// exactly.
					arr = buildJSONObjectFromKMTObjects(objectsToClient, objectType,
							clientName);
					totalCount = arr.size();
					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
				}
				return Util.successGUIResponse(arr.toString(), locale, headerValue);
			}
			
			// Each supported type is tried by comparing the parameter with that ObjectType's
			// toString; the first match runs a paged, sorted search and returns. An unrecognised
			// objectType falls through to the untyped search below.
			if (objectType != null) {

				// The private, public and symmetric key branches differ only in the type:
				// fillAttributes adds it to the criteria, and buildJSONObject turns each located
				// key into a row.
				objType = new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PRIVATE_KEY));
				if (objectType.equals(objType.toString())) {
					attributes = fillAttributes(objType, name, uuid);
					kmipObjects = kmipService.locateKMIPObjects(null, onlineMask,
							attributes, session, offset, count, sortCol, filters, false,cntHolder);
					totalCount = cntHolder.getCount();

					searchClientsForFoundObjects(kmipObjects);

					arr = buildJSONObject(kmipObjects);

					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				}

				objType = new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PUBLIC_KEY));
				if (objectType.equals(objType.toString())) {
					attributes = fillAttributes(objType, name, uuid);
					kmipObjects = kmipService.locateKMIPObjects(null, onlineMask,
							attributes, session, offset, count, sortCol, filters, false,cntHolder);
					totalCount = cntHolder.getCount();

					searchClientsForFoundObjects(kmipObjects);

					arr = buildJSONObject(kmipObjects);

					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				}

				objType = new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SYMMETRIC_KEY));
				if (objectType.equals(objType.toString())) {
					attributes = fillAttributes(objType, name, uuid);
					kmipObjects = kmipService.locateKMIPObjects(null, onlineMask,
							attributes, session, offset, count, sortCol, filters, false,cntHolder);
					totalCount = cntHolder.getCount();

					searchClientsForFoundObjects(kmipObjects);

					arr = buildJSONObject(kmipObjects);

					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				}

				objType = new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SECRET_DATA));
				if (objectType.equals(objType.toString())) {
					attributes = fillAttributes(objType, name, uuid);
					// Under a DEVICE_TYPE_ID filter, secret data returns an empty page without
					// searching; the opaque object and template branches below apply the same
					// check.
					if (!filters.isEmpty()
							&& filters.containsKey("DEVICE_TYPE_ID")) {
						totalCount = 0;
						headerValue = servletRequest.getHeader("Range") + "/"
								+ String.valueOf(totalCount);
						debug.exit("server", CLASS_NAME, METHOD_NAME);
						return Util.successGUIResponse(arr.toString(), locale,
								headerValue);
					}
					kmipObjects = kmipService.locateKMIPObjects(null, onlineMask,
							attributes, session, offset, count, sortCol, filters, false,cntHolder);
					totalCount = cntHolder.getCount();

					searchClientsForFoundObjects(kmipObjects);

					arr = buildSecretDataResponse(kmipObjects, arr);

					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				}

				objType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.OPAQUE_OBJECT));
				if (objectType.equals(objType.toString())) {
					attributes = fillAttributes(objType, name, uuid);
					if (!filters.isEmpty()
							&& filters.containsKey("DEVICE_TYPE_ID")) {
						totalCount = 0;
						headerValue = servletRequest.getHeader("Range") + "/"
								+ String.valueOf(totalCount);
						debug.exit("server", CLASS_NAME, METHOD_NAME);
						return Util.successGUIResponse(arr.toString(), locale,
								headerValue);
					}
					kmipObjects = kmipService.locateKMIPObjects(null, onlineMask,
							attributes, session, offset, count, sortCol, filters, false,
							cntHolder);
					totalCount = cntHolder.getCount();

					searchClientsForFoundObjects(kmipObjects);

					arr = buildOpaqueObjectResponse(kmipObjects, arr);

					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				}

				// Certificates honour the device type filter, so this branch searches even when
				// DEVICE_TYPE_ID is present.
				objType = new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.CERTIFICATE));
				if (objectType.equals(objType.toString())) {
					attributes = fillAttributes(objType, name, uuid);
					kmipObjects = kmipService.locateKMIPObjects(null, onlineMask,
							attributes, session, offset, count, sortCol, filters, false,cntHolder);
					totalCount = cntHolder.getCount();

					searchClientsForFoundObjects(kmipObjects);

					arr = buildCertificateResponse(kmipObjects, arr);

					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
				}

				objType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.TEMPLATE));
				if (objectType.equals(objType.toString())) {
					attributes = fillAttributes(objType, name, uuid);
					if (!filters.isEmpty()
							&& filters.containsKey("DEVICE_TYPE_ID")) {
						totalCount = 0;
						headerValue = servletRequest.getHeader("Range") + "/"
								+ String.valueOf(totalCount);
						debug.exit("server", CLASS_NAME, METHOD_NAME);
						return Util.successGUIResponse(arr.toString(), locale,
								headerValue);
					}
					kmipObjects = kmipService.locateKMIPObjects(null, onlineMask,
							attributes, session, offset, count, sortCol, filters,  false,cntHolder);
					totalCount = cntHolder.getCount();

					searchClientsForFoundObjects(kmipObjects);

					arr = buildTemplateResponse(kmipObjects, arr);

					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);

				}

			}

			// Reached when no uuid, no client branch and no recognised objectType applied. The
			// criteria hold only a Name, or are null when name is blank, and this search passes
			// true for the flag that the typed searches pass as false.
			attributes = fillAttributes(null, name, uuid);

		kmipObjects = kmipService.locateKMIPObjects(null, onlineMask, attributes,
				session, offset, count, sortCol, filters, true,cntHolder);
		totalCount = cntHolder.getCount();

		searchClientsForFoundObjects(kmipObjects);

			// buildJSONObject starts a new array holding the key rows; each builder after it
			// appends to that array, so rows come grouped as keys, secret data, templates and then
			// certificates, whatever the sort column. Each builder skips objects of other kinds.
			arr = buildJSONObject(kmipObjects);
			
			// The condition reduces to DEVICE_TYPE_ID being absent, so a device type filter drops
			// secret data and template rows here, as the typed branches do.
			if(filters.isEmpty() || (!filters.isEmpty() && !filters.containsKey("DEVICE_TYPE_ID"))) {
				arr = buildSecretDataResponse(kmipObjects, arr);
				arr = buildTemplateResponse(kmipObjects, arr);
			}
			arr = buildCertificateResponse(kmipObjects, arr);
			
			// When none of the located objects became a row, the total is forced to 0 so the
			// header matches the empty body; otherwise the total from cntHolder is sent below.
			if(arr.size()==0) {
					totalCount = 0;
					headerValue = servletRequest.getHeader("Range") + "/"
							+ String.valueOf(totalCount);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.successGUIResponse(arr.toString(), locale,
							headerValue);
			}

		} catch (KLMException e) {
			// Errors are only logged; the method still returns a success response carrying any
			// rows and total already set.
			debug.error("server", CLASS_NAME, METHOD_NAME,
					"Error :" + e.getLocalizedMessage(), e);
		} catch (Exception e) {
			debug.error("server", CLASS_NAME, METHOD_NAME,
					"Error :" + e.getLocalizedMessage(), e);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		headerValue = servletRequest.getHeader("Range") + "/"
				+ String.valueOf(totalCount);
		return Util.successGUIResponse(arr.toString(), locale, headerValue);
	}
	
	/**
	 * Sets the owning client on each object whose UUID has a link record; objects without one keep
	 * whatever client they had. It makes one service call per object, e.g. 25 calls for a page of
	 * 25, and must run before the row builders, which read getClient.
	 */
	private void searchClientsForFoundObjects(
			Collection<KMIPObject> kmipObjects) throws KLMException {
		for (KMIPObject kmipObject : kmipObjects) {
			KLMClient client = kmtService.getClientToAnObject(kmipObject
					.getUUID());
			if (client != null) {
				kmipObject.setClient(client);
			}
		}
	}
	
	/**
	 * Appends one row per SecretData object to arr and returns that same array; other kinds yield
	 * an empty OrderedJSONObject, which the size check drops. Row fields are uuid, name,
	 * deviceType, objectType and, when an owner is attached, clientName.
	 */
	private JSONArray buildSecretDataResponse(
			Collection<KMIPObject> kmipObjects, JSONArray arr) throws Exception {
		debug.entry("server", CLASS_NAME, "buildSecretDataResponse");
		OrderedJSONObject result = null;
		Name kmipName = null;
		DeviceService clientDev = null;
		KLMDeviceType devType = null;
		int devtypeInt = -1;
		String devTypeStr = null;
		// Caches device type names by id for this call only: ten secret data objects sharing one
		// id cost a single lookup, and objects with id -1 skip the lookup and get a null
		// deviceType.
		Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();
		
		for (KMIPObject sData : kmipObjects) {
			result = new OrderedJSONObject();
			if (sData != null && sData instanceof SecretData) {
				SecretData secData = (SecretData) sData;
				 devtypeInt = secData.getDeviceType();
				 devTypeStr = null;
				 
				if (devtypeInt != -1) {
					if(!deviceTypeMap.containsKey(devtypeInt)) {
					clientDev = ServiceFactory.getDeviceService();
					devType = clientDev.lookupDeviceType(session, devtypeInt);
					devTypeStr = devType.getName();
					deviceTypeMap.put(devtypeInt, devTypeStr);
					}
					else
						devTypeStr = deviceTypeMap.get(devtypeInt);
					}
				result.put("uuid", escapeHtmlCharacters(secData.getUUID()));
				// Only the first Name value is shown; a null Name puts a JSON null under name.
				kmipName = secData.getNames();
				if (kmipName != null) {
					Iterator<IndexedAttributeValue> iter = kmipName.getIterator();
					Name.NameValue nv = (Name.NameValue) iter.next()
							.getAVI();
					String name = nv.getName();
					result.put("name", escapeHtmlCharacters(name));
				}
				 else {
					
					result.put("name", kmipName);
				}
				
				result.put("deviceType", escapeHtmlCharacters(devTypeStr));
				result.put("objectType",
						escapeHtmlCharacters(secData.getObjectType().toString()));
				KLMClient client = sData.getClient();
				if (client != null) {
					result.put("clientName",
							escapeHtmlCharacters(client.getName()));
				}
			}
			if (result.size() > 0)
				arr.add(result);
		}
		debug.exit("server", CLASS_NAME, "buildSecretDataResponse");
		return arr;
	}
	
	/**
	 * Same row shape as buildSecretDataResponse, for OpaqueObject instances, with its own per-call
	 * device type cache; here clientName is written first in the row.
	 */
	private JSONArray buildOpaqueObjectResponse(
			Collection<KMIPObject> kmipObjects, JSONArray arr) throws Exception {
		debug.entry("server", CLASS_NAME, "buildOpaqueObjectResponse");
		OrderedJSONObject result = null;
		Name kmipName = null;
		DeviceService clientDev = null;
		KLMDeviceType devType = null;
		int devtypeInt = -1;
		String devTypeStr = null;
		Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();
		
		for (KMIPObject sData : kmipObjects) {
			result = new OrderedJSONObject();
			KLMClient client = sData.getClient();
			if (client != null) {
				result.put("clientName",
						escapeHtmlCharacters(client.getName()));
			}
			if (sData != null && sData instanceof OpaqueObject) {
				OpaqueObject opqObj = (OpaqueObject) sData;
				devtypeInt = opqObj.getDeviceType();
				devTypeStr = null;
				 
				if (devtypeInt != -1) {
					if(!deviceTypeMap.containsKey(devtypeInt)) {
					clientDev = ServiceFactory.getDeviceService();
					devType = clientDev.lookupDeviceType(session, devtypeInt);
					devTypeStr = devType.getName();
					deviceTypeMap.put(devtypeInt, devTypeStr);
					}
					else
						devTypeStr = deviceTypeMap.get(devtypeInt);
					}
				result.put("uuid", escapeHtmlCharacters(opqObj.getUUID()));
				kmipName = opqObj.getNames();
				if (kmipName != null) {
					Iterator<IndexedAttributeValue> iter = kmipName.getIterator();
					Name.NameValue nv = (Name.NameValue) iter.next()
							.getAVI();
					String name = nv.getName();
					result.put("name", escapeHtmlCharacters(name));
				}
				 else {
					
					result.put("name", kmipName);
				}
				
				result.put("deviceType", escapeHtmlCharacters(devTypeStr));
				result.put("objectType",
						escapeHtmlCharacters(opqObj.getObjectType().toString()));
				
			}
			if (result.size() > 0)
				arr.add(result);
		}
		debug.exit("server", CLASS_NAME, "buildOpaqueObjectResponse");
		return arr;
	}
	
	/**
	 * Appends certificate rows. Unlike the secret data and key builders it keeps no device type
	 * cache, so each certificate with a device type costs one lookup. A certificate without a Name
	 * falls back to its alias.
	 */
	private JSONArray buildCertificateResponse(
			Collection<KMIPObject> kmipObjects, JSONArray arr) throws Exception {
		debug.entry("server", CLASS_NAME, "buildCertificateResponse");
		OrderedJSONObject result = null;
		Name kmipName = null;
		DeviceService clientDev = null;
		KLMDeviceType devType = null;
		int devtypeInt = -1;
		String devTypeStr = null;

		for (KMIPObject tData : kmipObjects) {
			result = new OrderedJSONObject();
			if (tData != null && tData instanceof KLMCertificate) {
				KLMCertificate cert = (KLMCertificate) tData;
				devtypeInt = cert.getDeviceType();
				devTypeStr = null;
				KLMClient client = tData.getClient();
				if (client != null) {
					result.put("clientName",
							escapeHtmlCharacters(client.getName()));
				}
				if (devtypeInt != -1) {
					clientDev = ServiceFactory.getDeviceService();
					devType = clientDev.lookupDeviceType(session, devtypeInt);
					devTypeStr = devType.getName();
				}
				result.put("uuid", escapeHtmlCharacters(cert.getUUID()));
				kmipName = cert.getNames();
				if (kmipName != null) {
					Iterator<IndexedAttributeValue> iter = kmipName.getIterator();
					Name.NameValue nv = (Name.NameValue) iter.next()
							.getAVI();
					String name = nv.getName();
					result.put("name", escapeHtmlCharacters(name));
				}
				 else {
					String alias = cert.getAlias();
					result.put("name", escapeHtmlCharacters(alias));
				}
				
				result.put("deviceType", escapeHtmlCharacters(devTypeStr));
				result.put("objectType", escapeHtmlCharacters(cert.getObjectType().toString()));
			}
			if (result.size() > 0)
				arr.add(result);
		}
		debug.exit("server", CLASS_NAME, "buildCertificateResponse");
		return arr;
	}
	
	/**
	 * Appends template rows; deviceType is always written as JSON null, and a missing Name gives a
	 * null name.
	 */
	private JSONArray buildTemplateResponse(
			Collection<KMIPObject> kmipObjects, JSONArray arr) throws Exception {
		debug.entry("server", CLASS_NAME, "buildTemplateResponse");
		OrderedJSONObject result = null;
		Name kmipName = null;
		KLMClient client = null;

		for (KMIPObject tData : kmipObjects) {
			result = new OrderedJSONObject();
			if (tData != null && tData instanceof KMIPTemplate) {
				KMIPTemplate temData = (KMIPTemplate) tData;
				result.put("uuid",escapeHtmlCharacters(temData.getUUID()));
				kmipName = temData.getNames();
				client = tData.getClient();

				if (client != null) {
					result.put("clientName",
							escapeHtmlCharacters(client.getName()));
				}
				if (kmipName != null) {
					Iterator<IndexedAttributeValue> iter = kmipName
							.getIterator();
					Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
					String name = nv.getName();
					result.put("name", escapeHtmlCharacters(name));
				} else {
					result.put("name", kmipName);
				}

				result.put("deviceType", null);
				result.put("objectType",
						escapeHtmlCharacters(temData.getObjectType().toString()));
			}
			if (result.size() > 0)
				arr.add(result);
		}
		debug.exit("server", CLASS_NAME, "buildTemplateResponse");
		return arr;
	}
	
	/**
	 * Builds a new array of key rows. An object counts as a key when its object type's text
	 * contains KEY, and it is then cast to KLMKey. A missing Name falls back to the key's alias,
	 * and device type names are cached per call as in buildSecretDataResponse.
	 */
	private JSONArray buildJSONObject(Collection<KMIPObject> kmipObjects) throws Exception {
		debug.entry("server", CLASS_NAME, "buildJSONObject");
		Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();
		Name kmipName = null;
		DeviceService clientDev = null;
		KLMDeviceType devType = null;
		int devtypeInt = -1;
		String devTypeStr = null;
		OrderedJSONObject result = null;
		JSONArray arr = new JSONArray();
		for (KMIPObject data : kmipObjects) {
			result = new OrderedJSONObject();
			if (data != null && data.getObjectType().toString().contains("KEY")) {
				KLMKey key = (KLMKey) data;
				devtypeInt = key.getDeviceType();
				devTypeStr = null;
				KLMClient client = data.getClient();
				if (client != null) {
					result.put("clientName",
							escapeHtmlCharacters(client.getName()));
				}
				if (devtypeInt != -1) {
					if(!deviceTypeMap.containsKey(devtypeInt)) {
						clientDev = ServiceFactory.getDeviceService();
						devType = clientDev.lookupDeviceType(session, devtypeInt);
						devTypeStr = devType.getName();
						deviceTypeMap.put(devtypeInt, devTypeStr);
					}
					else
							devTypeStr = deviceTypeMap.get(devtypeInt);
				}
				result.put("uuid", escapeHtmlCharacters(key.getUUID()));
				kmipName = key.getNames();
				if (kmipName != null) {
					Iterator<IndexedAttributeValue> iter = kmipName
							.getIterator();
					Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
					String name = nv.getName();
					result.put("name", escapeHtmlCharacters(name));
				} else {
					result.put("name", escapeHtmlCharacters(key.getAlias()));
				}

				result.put("deviceType", escapeHtmlCharacters(devTypeStr));
				result.put("objectType", escapeHtmlCharacters(key.getObjectType().toString()));
			}
			if (result.size() > 0)
				arr.add(result);
		}
		debug.exit("server", CLASS_NAME, "buildJSONObject");
		return arr;
	}
	
	/**
	 * Builds rows from link records rather than KMIP objects: name, uuid and type name come from
	 * each KMTObject, clientName is the caller's value for every row, and deviceType is the fixed
	 * text GENERIC. With objectType set, a row is kept only when the type name equals it exactly,
	 * e.g. SYMMETRIC_KEY keeps symmetric keys and drops secret data.
	 */
	private JSONArray buildJSONObjectFromKMTObjects(
			KMTObjectToClient kmtObjectToClient, String objectType,
			String clientName) throws Exception {
		debug.entry("server", CLASS_NAME,
				"buildJSONObjectFromKMTObjects");
		OrderedJSONObject result = null;
		JSONArray arr = new JSONArray();
		List<KMTObject> kmtObjects = kmtObjectToClient.getAllObjectsToAClient();
		for (KMTObject kmtObject : kmtObjects) {
			debug.trace("server", CLASS_NAME,
					"buildJSONObjectFromKMTObjects",
					"kmtObjectUUID : " + kmtObject.getUuid());
			result = new OrderedJSONObject();
			if (objectType != null) {
				result.put("name", escapeHtmlCharacters(kmtObject.getName()));
				result.put("uuid", escapeHtmlCharacters(kmtObject.getUuid()));
				result.put("objectType", escapeHtmlCharacters(kmtObject.getTypeName()));
				result.put("clientName", escapeHtmlCharacters(clientName));
				result.put("deviceType", "GENERIC");
				if (objectType.equals(kmtObject.getTypeName()))
					arr.add(result);
			} else {
				result.put("name", escapeHtmlCharacters(kmtObject.getName()));
				result.put("uuid", escapeHtmlCharacters(kmtObject.getUuid()));
				result.put("objectType", escapeHtmlCharacters(kmtObject.getTypeName()));
				result.put("clientName", escapeHtmlCharacters(clientName));
				result.put("deviceType", "GENERIC");
				arr.add(result);
			}

		}
		debug.exit("server", CLASS_NAME,
				"buildJSONObjectFromKMTObjects");
		return arr;
	}
	
	/**
	 * Builds the search criteria for locateKMIPObjects: the object type first when given, then a
	 * UniqueIdentifier for a non-blank uuid, then a Name with index 0 for a non-blank name. Type
	 * SYMMETRIC_KEY, name db and a blank uuid give [type, Name(0, db)]. With no type and both
	 * strings blank the result is null, which the untyped search receives as is.
	 */
	private Attribute[] fillAttributes(ObjectType objType, String name,
			String uuid) {
		Attribute[] attributes = null;
		if (objType != null) {
			if (uuid != null && uuid.trim().length() > 0) {
				if (name != null && name.trim().length() > 0) {
					attributes = new Attribute[] {
							objType,
							new UniqueIdentifier(uuid),
							new Name(new Name.NameValue(0,
									name)) };
				} else {
					attributes = new Attribute[] { objType,
							new UniqueIdentifier(uuid), };
				}
			} else {
				if (name != null && name.trim().length() > 0) {
					attributes = new Attribute[] {
							objType,
							new Name(new Name.NameValue(0,
									name)), };
				} else {
					attributes = new Attribute[] { objType, };
				}
			}
		} else {
			if (uuid != null && uuid.trim().length() > 0) {
				if (name != null && name.trim().length() > 0) {
					attributes = new Attribute[] {
							new UniqueIdentifier(uuid),
							new Name(new Name.NameValue(0,
									name)), };
				} else {
					attributes = new Attribute[] { new UniqueIdentifier(uuid), };
				}
			} else {
				if (name != null && name.trim().length() > 0) {
					attributes = new Attribute[] { new Name(
							new Name.NameValue(0,
									name)), };
				}
			}
		}
		return attributes;
	}
	
	/**
	 * Shows every attribute of one object as pairs of localized label and tagged value. The
	 * objectType query parameter, not the stored object, picks the display method, and the fetched
	 * object is cast to the matching class. An unrecognised type leaves the object empty. The
	 * header value is always 1.
	 */
	@GET
	@Path("{uuid}")
	@Produces("application/json")
	public Response getSingleObject(@PathParam("uuid") String uuid) {
		String METHOD_NAME = "getSingleObject";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String headerValue = "1";
		KMIPObject obj = null;
		OrderedJSONObject result = new OrderedJSONObject();
		String objectType = getParameterString(servletRequest, "objectType");
		try {
			ObjectType objType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PRIVATE_KEY));
			obj = kmipService.get(uuid, session);
			// The three key types share displayKey, since all three are handled as KLMKey.
			if (objectType.equals(new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PRIVATE_KEY)).toString())
					|| objectType.equals(new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PUBLIC_KEY))
							.toString())
					|| objectType.equals(new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SYMMETRIC_KEY))
							.toString())
					) {
				KLMKey key = (KLMKey) obj;
				result = displayKey(key, result);
			} else if (objectType.equals(new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SECRET_DATA))
					.toString())) {
				SecretData sd = (SecretData) obj;
				result = displaySecretData(sd, result);
			} else if (objectType.equals(new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.OPAQUE_OBJECT))
					.toString())) {
				OpaqueObject op = (OpaqueObject) obj;
				result = displayOpaqueData(op, result);
			} else if (objectType.equals(new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.CERTIFICATE))
					.toString())) {
				KLMCertificate certificate = (KLMCertificate) obj;
				result = displayCertificate(certificate, result);
			} else if (objectType.equals(new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.TEMPLATE))
					.toString())) {
				KMIPTemplate template = (KMIPTemplate) obj;
				result = displayTemplate(template, result);
			}
		} catch (KLMException e1) {
			// Only KLMException is caught here; its stack trace goes to standard error rather than
			// the debug log, and the reply is still a success with whatever result holds.
			e1.printStackTrace();
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successGUIResponse(result.toString(), locale,
				headerValue);
	}
	
	/**
	 * Creates a KMIP client with an unused name and optionally binds a certificate to it. Option
	 * none creates the bare client; imporCert imports a file and marks it trusted; acceptCert
	 * accepts a pending certificate; any other value skips both and uses an existing certificate
	 * found by alias. Result codes: 0 created, 2 name already taken, 1 failure after which the new
	 * client is deleted, 3 failure where that deletion also failed.
	 */
	@PUT
	@Path("addKMIPClient")
	@Produces("application/json")
	public Response addKMIPClient(OrderedJSONObject reqBody) throws JMRuntimeException, IOException {
		String METHOD_NAME = "addKMIPClient";
		debug.entry("server", CLASS_NAME, "addKMIPClient");
		
		
		String clientName = "";
		String uuidClientCert = null;
		String certUuid = "";
		String clientCertSelectedOption = "";
		OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
		JSONArray resultJSONArr = new JSONArray();
		
		try {
			clientName = getParameterStringRequiredNonBlank(reqBody, "clientName");

			clientCertSelectedOption = getParameterStringRequiredNonBlank(reqBody, "clientCertSelectedOption");

			KLMClient client = new KLMClient();
			KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
			client.setName(clientName);
			// Uniqueness is decided by this name search: any returned client sends code 2, and
			// nothing is created.
			ArrayList<KLMClient> clients = (ArrayList<KLMClient>) clientService.searchClient(client);

			if (clients.size() == 0) {
				client = new KLMClient();
				client.setName(clientName);
				client.setType(KLMClient.TYPE_CLIENT);

				client = clientService.addClient(client);
				// uuidClientCert holds the new client's UUID; it is set before any certificate
				// step so the catch below knows which client to delete.
				uuidClientCert = client.getUuid();
				debug.trace("console", CLASS_NAME, "addKMIPClient", "Client '" + clientName +
					   "' added with UUID: " + uuidClientCert);

				// Compared case-insensitively, so None or NONE also skips the certificate steps;
				// certAlias is required only past this check.
				if (!clientCertSelectedOption.equalsIgnoreCase("none")) {
					String certAlias = getParameterStringRequiredNonBlank(reqBody, "certAlias");

					ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
					String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);

					KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

					KLMCertificate cert = null;
					
					if (clientCertSelectedOption.equalsIgnoreCase("imporCert")) {

						String certFile = getParameterStringRequiredNonBlank(reqBody, "import_path_id_browsetext");
						String deviceType = KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName();
						// The certificate is imported into the configured keystore with the
						// SSLClient device type, then fetched by alias to get its UUID and updated
						// with a template that sets it trusted.
						keyCertManagement.importCertificate(certFile, null, certAlias, keyStoreName, deviceType, null);
						cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
						certUuid = cert.getUUID();
						
						KLMCertificate certTemplate = new KLMCertificate();
						certTemplate.setTrusted(KLMCertificate.TRUSTED);
						keyCertManagement.updateCertificate(certUuid, certTemplate);
						
						debug.trace("console", CLASS_NAME, "addKMIPClient", "Trusted client certificate '" +
							   certAlias + "' imported with UUID: " + certUuid);

					} else if (clientCertSelectedOption.equalsIgnoreCase("acceptCert"))	{
						// For a pending certificate the caller supplies its uuid, and
						// acceptPendingClientCert stores it under certAlias.
						certUuid = getParameterStringRequiredNonBlank(reqBody, "uuid");
						configService.acceptPendingClientCert(certUuid, certAlias);
						
						debug.trace("console", CLASS_NAME, "addKMIPClient", "Accepted client certificate '" +
								   certAlias + "' with UUID: " + certUuid);
					}

					// Every option ends with a certificate stored under certAlias, so it is
					// fetched again by alias to get the UUID and hash that the client relation
					// records.
					cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
					certUuid = cert.getUUID();

					byte[] hash = cert.getHashValue();

					clientKeyCertRelation.setClientUUID(uuidClientCert);
					clientKeyCertRelation.setKeyCertUUID(certUuid);
					clientKeyCertRelation.setKeyCertHash(hash);
					clientKeyCertRelation = clientService.addClientKeyCertRelation(clientKeyCertRelation);
				}
				resultOrderedJSON.put("code", "0");
				resultOrderedJSON.put("status", resource.getString("CTGKM6026I"));
				resultOrderedJSON.put("clientUUID", escapeHtmlCharacters(uuidClientCert));
				resultJSONArr.add(resultOrderedJSON);
			} else {
			
				client = clients.get(0);
				resultOrderedJSON.put("code", "2");
				resultOrderedJSON.put("status", resource.getString("CTGKM8001E"));
				resultJSONArr.add(resultOrderedJSON);
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "addKMIPClient", e);
			debug.exit("server", CLASS_NAME, "addKMIPClient");
			try {
				// Rolls back the client created above; when the name already existed,
				// uuidClientCert stays null, so no client is deleted here.
				if (uuidClientCert != null && uuidClientCert.length() > 0) {
					clientService.deleteClient(uuidClientCert);
				}
			} catch (KLMException klmException) {
				resultOrderedJSON.put("code", "3");
				resultOrderedJSON.put("status", klmException.getMessage(locale));
				resultJSONArr.add(resultOrderedJSON);
				return Util.successResponse(resultJSONArr.toString(), locale);
				}
					resultOrderedJSON.put("code", "1");
					resultOrderedJSON.put("status", e.getMessage(locale));
					resultJSONArr.add(resultOrderedJSON);
					return Util.successResponse(resultJSONArr.toString(), locale);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "addKMIPClient", e);
			debug.exit("server", CLASS_NAME, "addKMIPClient");
			// Any other exception goes to handleError with message id CTGKM8001E; the client
			// delete above runs only for KLMException.
			return handleError(e, "PUT", "error", "CTGKM8001E");
		}
		return Util.successResponse(resultJSONArr.toString(), locale);
	}
	
	/**
	 * Returns one row per client with its name as both label and name, for a selection list; the
	 * header total is the client count. On KLMException the error response carries HTTP status 200
	 * and an empty array.
	 */
	@GET
	@Path("listOfKMIPClientsName")
	@Produces("application/json")
	public Response listAllKMIPClientsName() {
		String METHOD_NAME = "listAllKMIPClientsNames";
		debug.entry("server", CLASS_NAME, "listAllKMIPClientsNames");
		String headerValue = "";
		JSONArray resultJSONArr = new JSONArray();
		try {
			String clientName = null;
			ArrayList<KLMClient> clients = (ArrayList<KLMClient>) clientService.getAllClients();
			int totalCount = clients.size();

			Iterator itrClients = clients.iterator();
			
			while(itrClients.hasNext()) {
				KLMClient klmClient = (KLMClient) itrClients.next();
				clientName = klmClient.getName();
				
				OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
				resultOrderedJSON.put("label", escapeHtmlCharacters(clientName));
				resultOrderedJSON.put("name", escapeHtmlCharacters(clientName));

				resultJSONArr.add(resultOrderedJSON);
			}
			headerValue = servletRequest.getHeader("Range") + "/"
					+ String.valueOf(totalCount);
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "listAllKMIPClientsNames", e);
			debug.exit("server", CLASS_NAME, "listAllKMIPClientsNames");
			return Util.errorGUIResponse(200, resultJSONArr.toString(), locale);
		}
		return Util.successGUIResponse(resultJSONArr, locale, headerValue);
	}
	
	/**
	 * Builds one summary row per client: UUID, name, alias of its certificate, a text list of
	 * owned object kinds with counts, and the total of those counts. Each client costs a relation
	 * query, possibly a certificate search, and a link-record query, so the cost grows with the
	 * number of clients.
	 */
	@GET
	@Path("listAllKMIPClients")
	@Produces("application/json")
	public Response listAllKMIPClients() {
		String METHOD_NAME = "listAllKMIPClients";
		debug.entry("server", CLASS_NAME, "listAllKMIPClients");

		String headerValue = "";
		JSONObject resultJSON = new JSONObject();
		JSONArray resultJSONArr = new JSONArray();
		
		try {
			KLMClient klmClient = new KLMClient();
			KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
			KLMCertificate klmCert = new KLMCertificate();
			KMTObjectToClient objectsToClient = new KMTObjectToClient();
			KLMKey klmKey = new KLMKey();
			ObjectType objTypeSym = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SYMMETRIC_KEY));
			ObjectType objTypePublic = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PUBLIC_KEY));
			ObjectType objTypePrivate = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PRIVATE_KEY));
			ObjectType objTypeSD = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SECRET_DATA));
			ObjectType objTypeOD = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.OPAQUE_OBJECT));
		
			ArrayList<KLMClient> clients = (ArrayList<KLMClient>) clientService.getAllClients();
			Iterator<KLMClient> itrClients = clients.iterator();
			
			debug.trace("console", CLASS_NAME, "listAllKMIPClients", "Clients Size is : " + clients.size());

			int clientCount = 0;
			String SYM_KEY = "SYMMETRIC_KEY";
			String PUB_KEY = "PUBLIC_KEY";
			String PRIV_KEY = "PRIVATE_KEY";
			String SECRET_DATA = "SECRET_DATA";
			String OPAQUE_OBJECT = "OPAQUE_DATA";
			
			String clientUUID = null;
			String clientName = null;
			String clientCertName = null;
			String clientCert = null;
			String clientObj = "";
			String keyType = "";
			String objectsTypeOwned = null;
			int noOfObjects = 0;

			while(itrClients.hasNext()) {
				klmClient = itrClients.next();
				clientUUID = klmClient.getUuid();
				String clientCertUUID = null;
				clientCertName = "";
				
				/* To get ClientCert Name from ClientCert UUID */
				ArrayList<KLMClientKeyCertRelation> clientKeyCerts = (ArrayList<KLMClientKeyCertRelation>) clientService.getClientKeyCertsByClient(clientUUID);
				Iterator<KLMClientKeyCertRelation> itClientKeyCerts = clientKeyCerts.iterator();
				// When a client has several certificate relations, the loop leaves the last one's
				// UUID, so only that certificate's alias is shown.
				while(itClientKeyCerts.hasNext()) {
					clientKeyCertRelation = itClientKeyCerts.next();
					clientCertUUID = clientKeyCertRelation.getKeyCertUUID();
				}
				// Clients without a relation keep an empty certificate name.
				if(clientCertUUID != null && clientCertUUID != "") {
					klmCert = certService.searchCertificate(userSession, clientCertUUID);
					clientCertName = klmCert.getAlias();
				}
				
				/* To get ObjectsTypeOwned and number of Objects each Client Owns */
				ArrayList<String> keyTypeArr = new ArrayList<String>();
				int symmetricCountObject = 0;
				int pubKeyCountObject = 0;
				int privKeyCountObject = 0;
				int secretDataCountObject = 0;
				int opaqueObjectCountObject = 0;
				
				objectsToClient = kmtService.getAllKMTObjectsToAClient(clientUUID);
				ArrayList<KMTObject> kmtObjects = (ArrayList<KMTObject>) objectsToClient.getAllObjectsToAClient();
				for (KMTObject kmtObject : kmtObjects) {
					// Type names are matched case-insensitively against five names; OPAQUE_OBJECT
					// here holds the text OPAQUE_DATA, and records of any other type are counted
					// nowhere.
					keyType = kmtObject.getTypeName();
					if(keyType.equalsIgnoreCase(SYM_KEY))
						symmetricCountObject++;
					else if(keyType.equalsIgnoreCase(PUB_KEY))
						pubKeyCountObject++;
					else if(keyType.equalsIgnoreCase(PRIV_KEY))
						privKeyCountObject++;
					else if(keyType.equalsIgnoreCase(SECRET_DATA))
						secretDataCountObject++;
					else if(keyType.equalsIgnoreCase(OPAQUE_OBJECT))
						opaqueObjectCountObject++;
				}
				
				// Kinds are listed in a fixed order, each only when its count is non-zero.
				if(symmetricCountObject > 0)
					keyTypeArr.add("Symmetric Key (" + symmetricCountObject + ")");
				
				if(pubKeyCountObject > 0)
					keyTypeArr.add("Public Key (" + pubKeyCountObject + ")");
				
				if(privKeyCountObject > 0)
					keyTypeArr.add("Private Key (" + privKeyCountObject + ")");
				
				if(secretDataCountObject > 0)
					keyTypeArr.add("Secret Data (" + secretDataCountObject + ")");
				
				if(opaqueObjectCountObject > 0)
					keyTypeArr.add("Opaque Object (" + opaqueObjectCountObject + ")");
					
				clientName = klmClient.getName();
				clientCert = clientCertName;
																															
				// Each entry is followed by a tab, including the last: 2 symmetric keys and 1
				// private key give Symmetric Key (2)\tPrivate Key (1)\t, and a client with none
				// gives an empty string.
				String listString = "";
				for (String s : keyTypeArr)
				{
				    listString += s + "\t";
				}
				objectsTypeOwned = listString.toString();
				// noOfObjects sums only the five counted kinds, e.g. 2 + 0 + 1 + 0 + 0 = 3 for the
				// client above.
				noOfObjects = symmetricCountObject + pubKeyCountObject + privKeyCountObject + secretDataCountObject + opaqueObjectCountObject;
				
				OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
				resultOrderedJSON.put("clientUUID", escapeHtmlCharacters(clientUUID));
				resultOrderedJSON.put("clientName", escapeHtmlCharacters(clientName));
				resultOrderedJSON.put("clientCert", escapeHtmlCharacters(clientCert));
				resultOrderedJSON.put("objectsTypeOwned", escapeHtmlCharacters(objectsTypeOwned));
				resultOrderedJSON.put("noOfObjects", noOfObjects);
				
				resultJSONArr.add(resultOrderedJSON);			
				clientCount++;
			}
			headerValue = servletRequest.getHeader("Range") + "/"
				+ String.valueOf(clientCount);
			// The success response sends the bare array; resultJSON, with its items wrapper, is
			// what the error path returns.
			resultJSON.put(ITEMS, resultJSONArr);
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "listAllKMIPClients", e);
			debug.exit("server", CLASS_NAME, "listAllKMIPClients");
			return Util.errorGUIResponse(200, resultJSON.toString(), locale);
		}
		
		return Util.successGUIResponse(resultJSONArr.toString(), locale, headerValue);
		
	}
	
	/**
	 * Lists SSLClient certificates that are not expired and not bound to any client, with alias,
	 * UUID and status. Each candidate is fetched again by alias from the configured keystore, its
	 * status is computed against the configured notification window, and a relation search with
	 * only its UUID set decides whether a client uses it.
	 */
	@GET
	@Path("getAllClientCertificatesNotInUse")
	@Produces("application/json")
	public Response getAllClientCertificatesNotInUse()
			throws JMRuntimeException, KLMException, IOException {
		debug.entry("console", CLASS_NAME, "getAllClientCertificatesNotInUse()");
		JSONArray certificates = new JSONArray();
		String headerValue = "";
		
		int certCount = 0;
		int notificationDays = getNotificationDays();
		Date currentDate = Calendar.getInstance().getTime();
		
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);

		KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

		// The search matches by the ordinal of the SSLClient default device type, placed in the
		// device types list of the search template.
		Vector<Integer> deviceTypes = new Vector<Integer>();
		deviceTypes.add(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
		KLMCertificate searchParams = new KLMCertificate();
		searchParams.setDeviceTypes(deviceTypes);
		KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
		Collection klmCertList = keyCertManagement.searchCertificates(searchParams);
		Iterator klmCertIte = klmCertList.iterator();	
		while (klmCertIte.hasNext()) {
			KLMCertificate klmCertificate = (KLMCertificate) klmCertIte.next();
			String certAlias = klmCertificate.getAlias();
		
			String certUuid = "";
			// The candidate is re-fetched by alias within the configured keystore, and that copy
			// supplies the UUID and the dates used below.
			KLMCertificate cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
						
			// One relation template is reused for every certificate; only the key/cert UUID is
			// set, and each pass overwrites it before the search.
			clientKeyCertRelation.setKeyCertUUID(cert.getUUID());
			
			String status = getStatus(notificationDays, currentDate, cert);
						
			// Expired certificates are skipped before the relation query, so they neither appear
			// nor count.
			if (status == EXPIRED_STATUS) {
				continue;
			}
								
			ArrayList<KLMClientKeyCertRelation> clientKeyCertRelations = (ArrayList<KLMClientKeyCertRelation>) clientService.searchClientKeyCertRelation(clientKeyCertRelation);
						
			OrderedJSONObject certificate = new OrderedJSONObject();
			
			// A certificate appears only when no relation references its UUID, so certCount equals
			// the number of rows.
			if (clientKeyCertRelations.size() == 0) {
				certUuid = cert.getUUID();
				certificate.put(KS_ALIAS, escapeHtmlCharacters(certAlias));
				certificate.put(CERT_UUID, escapeHtmlCharacters(certUuid));
				certificate.put(STATUS, escapeHtmlCharacters(status));

				certCount++;
				certificates.add(certificate);
			}
		}
		headerValue = servletRequest.getHeader("Range") + "/"
				+ String.valueOf(certCount);

		JSONObject result = new JSONObject();
		result.put(ITEMS, certificates);

		debug.trace("console", CLASS_NAME, "getAllClientCertificatesNotInUse", "Result: " + result.toString());
		debug.exit("console", CLASS_NAME, "getAllClientCertificatesNotInUse()");
				
		return Util.successGUIResponse(certificates.toString(), locale, headerValue);
	}
	
	/**
	 * Deletes a client and then every object linked to it. The link records are read before the
	 * client is deleted, and the loop works from that saved list. The first exception stops the
	 * run, leaving earlier deletions in place, and answers code 1; full success answers code 0.
	 */
	@PUT
	@DelModRestricted
	@Path("deleteClient")
	@Produces("application/json")
	public Response deleteClient(OrderedJSONObject reqBody) {
		String METHOD_NAME = "removeClone";
		debug.entry("server", CLASS_NAME, "removeClone");
		OrderedJSONObject result = new OrderedJSONObject();
		try {		
			String clientUUID = getParameterStringRequiredNonBlank(reqBody, "clientUUID");
			KMTObject kmtObject = new KMTObject();
			KMTObjectToClient objToClient = new KMTObjectToClient();
			KLMCertificate klmCert = new KLMCertificate();
			KLMKey klmKey = new KLMKey();
			String clientObj = new String();
			
			objToClient.setClient_uuid(clientUUID);
			ArrayList<KMTObjectToClient> objClientRel = (ArrayList<KMTObjectToClient>) kmtService.searchClient(objToClient);
			Iterator<KMTObjectToClient> itrObjClientRel = objClientRel.iterator();	
			//delete the Client
			clientService.deleteClient(clientUUID);	
			//Delete All keys/Certificates that are associated with the client
			while(itrObjClientRel.hasNext()) {
				objToClient = itrObjClientRel.next();
				clientObj = objToClient.getObject_uuid();			
				// The link record is removed first, then the object itself; destruction happens
				// only when the search result carries a UUID.
				kmtService.deleteObject(clientObj);
				// The kind is read from the object UUID text: a UUID containing KEY is looked up
				// as a key, and every other UUID is looked up as a certificate.
				if (clientObj.contains("KEY")) {
					klmKey = keyService.searchKey(userSession, clientObj);
					if(klmKey.getUUID() != null) {
						keyService.destroyKey(userSession, klmKey);
					}
				}else {
					klmCert = certService.searchCertificate(userSession, clientObj);
					if(klmCert.getUUID() != null) {
						certService.destroyCertificate(userSession, klmCert, true);
					}
				}
			}
			result.put("code", "0");
			result.put("status",  "Succeeded");
		}catch (Exception e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,e.getLocalizedMessage());
			e.printStackTrace();
			// The reply names no cause; the details go only to the trace and the printed stack
			// trace.
			result.put("code", "1");
			result.put("status", "Failed to delete Client !");
			
			return Util.successResponse(result.toString(), locale);
		}
		return Util.successResponse(result.toString(), locale);
	}
	
	/**
	 * Counts the objects linked to the clientUUID parameter by kind and returns one row per
	 * non-zero kind, in the fixed order symmetric, public, private, secret data, opaque. For 3
	 * symmetric keys and 2 secret data objects it returns two rows and a header total of 2, the
	 * row count rather than 5.
	 */
	@GET
	@Path("listObjectsOfAClient")
	@Produces("application/json")
	public Response listObjectsOfAClient() {
		String METHOD_NAME = "listObjectsOfAClient()";
		debug.entry("console", CLASS_NAME, METHOD_NAME);
		JSONArray objects = new JSONArray();
		JSONObject result = new JSONObject();
		String SYM_KEY = "SYMMETRIC_KEY";
		String PUB_KEY = "PUBLIC_KEY";
		String PRIV_KEY = "PRIVATE_KEY";
		String SECRET_DATA = "SECRET_DATA";
		String OPAQUE_OBJECT = "OPAQUE_DATA";
		String headerValue = "";
		int objCount = 0;
		
		String clientUUID = getParameterString(servletRequest, "clientUUID");
		int symmetricCountObject = 0;
		int pubKeyCountObject = 0;
		int privKeyCountObject = 0;
		int secretDataCountObject = 0;
		int opaqueDataCountObject = 0;
		try {	
			KMTObjectToClient objectsToClient = kmtService.getAllKMTObjectsToAClient(clientUUID);
			ArrayList<KMTObject> kmtObjects = (ArrayList<KMTObject>) objectsToClient.getAllObjectsToAClient();
			for (KMTObject kmtObject : kmtObjects) {						
				String keyType = kmtObject.getTypeName();
				if(keyType.equalsIgnoreCase(SYM_KEY))
					symmetricCountObject++;
				else if(keyType.equalsIgnoreCase(PUB_KEY))
					pubKeyCountObject++;
				else if(keyType.equalsIgnoreCase(PRIV_KEY))
					privKeyCountObject++;
				else if(keyType.equalsIgnoreCase(SECRET_DATA))
					secretDataCountObject++;
				else if(keyType.equalsIgnoreCase(OPAQUE_OBJECT))
					opaqueDataCountObject++;
			}
			
			if(symmetricCountObject > 0) {
				OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
				resultOrderedJSON.put("objectType", SYM_KEY);
				resultOrderedJSON.put("noOfObjects", symmetricCountObject);
				objects.add(resultOrderedJSON);
				objCount++;
			}
			if(pubKeyCountObject > 0) {
				OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
				resultOrderedJSON.put("objectType", PUB_KEY);
				resultOrderedJSON.put("noOfObjects", pubKeyCountObject);
				objects.add(resultOrderedJSON);
				objCount++;
			}
			if(privKeyCountObject > 0) {
				OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
				resultOrderedJSON.put("objectType", PRIV_KEY);
				resultOrderedJSON.put("noOfObjects", privKeyCountObject);
				objects.add(resultOrderedJSON);
				objCount++;
			}
			if(secretDataCountObject > 0) {
				OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
				resultOrderedJSON.put("objectType", SECRET_DATA);
				resultOrderedJSON.put("noOfObjects", secretDataCountObject);
				objects.add(resultOrderedJSON);
				objCount++;
			}
			if(opaqueDataCountObject > 0) {
				OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
				resultOrderedJSON.put("objectType", OPAQUE_OBJECT);
				resultOrderedJSON.put("noOfObjects", opaqueDataCountObject);
				objects.add(resultOrderedJSON);
				objCount++;
			}
				
		headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(objCount);

		result.put(ITEMS, objects);
			
		debug.trace("console", CLASS_NAME, "listObjectsOfAClient", "Result: " + result.toString());
		debug.exit("console", CLASS_NAME, "listObjectsOfAClient()");
		return Util.successGUIResponse(objects.toString(), locale, headerValue);

		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, METHOD_NAME,"Error :" + e.getLocalizedMessage(), e);
		} catch (Exception e) {
			debug.error("server", CLASS_NAME, METHOD_NAME,"Error :" + e.getLocalizedMessage(), e);
		}
		// Reached only after a logged exception; the body is the empty result object and the HTTP
		// status is 200.
		return Util.errorGUIResponse(200, result.toString(), locale);
	}
	
	/**
	 * Binds a different certificate to an existing client. The certificate is imported and
	 * trusted, or a pending one is accepted, or with any other option an existing one is used, all
	 * under certAlias. Every existing certificate relation of the client is then removed, a new
	 * one is added, and the owner value of all objects linked to the client is set from the new
	 * certificate.
	 */
	@PUT
	@Path("updateClientCert")
	@Produces("application/json")
	@DelModRestricted
	@DualClusterRestricted
	public Response updateClientCert(OrderedJSONObject reqBody) throws JMRuntimeException, IOException {
		String METHOD_NAME = "updateClientCert";
		debug.entry("server", CLASS_NAME, "updateClientCert");
		
		String clientUUID = "";
		String certUuid = "";
		String clientCertSelectedOption = "";
		OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
		JSONArray resultJSONArr = new JSONArray();
		
		try {
			clientUUID = getParameterStringRequiredNonBlank(reqBody, "clientUUID");

			clientCertSelectedOption = getParameterStringRequiredNonBlank(reqBody, "clientCertSelectedOption");

			KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();

			// Unlike in addKMIPClient, certAlias is required for every option, since every path
			// ends by fetching the certificate by alias.
			String certAlias = getParameterStringRequiredNonBlank(reqBody, "certAlias");
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);

			KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

			KLMCertificate cert = new KLMCertificate();
				
			if (clientCertSelectedOption.equalsIgnoreCase("imporCert")) {

			String certFile = getParameterStringRequiredNonBlank(reqBody, "import_path_id_browsetext");
			String deviceType = KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName();
			keyCertManagement.importCertificate(certFile, null, certAlias, keyStoreName, deviceType, null);
			cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
			certUuid = cert.getUUID();
			KLMCertificate certTemplate = new KLMCertificate();
			certTemplate.setTrusted(KLMCertificate.TRUSTED);
			keyCertManagement.updateCertificate(certUuid, certTemplate);
				
			debug.trace("console", CLASS_NAME, "updateClientCert", "Trusted client certificate '" +
						   certAlias + "' imported with UUID: " + certUuid);

			} else if (clientCertSelectedOption.equalsIgnoreCase("acceptCert"))	{
			certUuid = getParameterStringRequiredNonBlank(reqBody, "uuid");
			configService.acceptPendingClientCert(certUuid, certAlias);
			// In the accept path the certificate is updated with a fresh template that does not
			// set trusted, unlike the import path.
			KLMCertificate certTemplate = new KLMCertificate();
			keyCertManagement.updateCertificate(certUuid, certTemplate);

			debug.trace("console", CLASS_NAME, "updateClientCert", "Accepted client certificate '" +
							   certAlias + "' with UUID: " + certUuid);
				}

			// Both options and the fallthrough end here, so the certificate stored under certAlias
			// supplies the UUID and hash for the new relation.
			cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
			certUuid = cert.getUUID();
			byte certHash[] = cert.getHashValue();
			
			// Old relations are deleted only when some exist, and the new relation is added after
			// that, so the deletion cannot remove it.
			ArrayList<KLMClientKeyCertRelation> klmClientKeyCertRel = (ArrayList<KLMClientKeyCertRelation>) clientService.getClientKeyCertsByClient(clientUUID);
			if(klmClientKeyCertRel.size()>0) {
				clientService.deleteClientCert(clientUUID);
			}
			clientKeyCertRelation.setClientUUID(clientUUID);
			clientKeyCertRelation.setKeyCertUUID(certUuid);
			clientKeyCertRelation.setKeyCertHash(certHash);
			clientKeyCertRelation = clientService.addClientKeyCertRelation(clientKeyCertRelation);
			
			//Adding new client owner value to all client objects enrolled for KMIP service
			
			KMTObjectToClient objectsToClient = kmtService.getAllKMTObjectsToAClient(clientUUID);
			// The UUIDs of all objects linked to the client are collected so their owner value can
			// be updated in one data store call.
			ArrayList<KMTObject> kmtObjects = (ArrayList<KMTObject>) objectsToClient.getAllObjectsToAClient();
			List<String> uuidList = new ArrayList<String>();
			for (KMTObject kmtObject : kmtObjects) {						
				uuidList.add(kmtObject.getUuid());	
			}
			
			X509Certificate certMaterial = null;
			ThumbCredential newThumb = null;
			DataStoreLocal ds = null;
			ds = APIUtil.getDataStore();
			KLMCertificate newCert = ds.getCertificateMaterialByAlias(certAlias);
			certMaterial = newCert.getCertificateMaterial();
			// The owner value is the text of a ThumbCredential built from the new certificate's
			// X.509 material, which is read from the data store by alias.
			newThumb = new ThumbCredential(certMaterial);
			ds.updateClientObjectsOwnerValue(newThumb.toString(), uuidList);
			
			resultOrderedJSON.put("code", "0");
			resultOrderedJSON.put("status",  "Succeeded");
			// clientUUID in the reply holds the client UUID and the certificate UUID joined by a
			// comma and a space.
			resultOrderedJSON.put("clientUUID", clientUUID + ", " + certUuid );
			resultJSONArr.add(resultOrderedJSON);

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "updateClientCert", e);
			debug.exit("server", CLASS_NAME, "updateClientCert");
			// A KLMException stops the update at the step where it happens; the reply carries code
			// 1 and the localized message.
			resultOrderedJSON.put("code", "1");
		    resultOrderedJSON.put("status", e.getMessage(locale));
			resultJSONArr.add(resultOrderedJSON);
			return Util.successResponse(resultJSONArr.toString(), locale);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "updateClientCert", e);
			debug.exit("server", CLASS_NAME, "updateClientCert");
			return handleError(e, "PUT", "error", "CTGKM8001E");
		}
			return Util.successResponse(resultJSONArr.toString(), locale);

	}
	
	/**
	 * Renames a client by UUID. Success returns an empty array; a KLMException returns one row
	 * with code 1 and the localized message.
	 */
	@PUT
	@Path("updateClientName")
	@Produces("application/json")
	@DelModRestricted
	@DualClusterRestricted
	public Response updateClientName(OrderedJSONObject reqBody) throws JMRuntimeException, IOException {
		String METHOD_NAME = "updateClientName";
		debug.entry("server", CLASS_NAME, "updateClientName");
		
		String clientName = "";
		String clientUUID = "";
		OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
		JSONArray resultJSONArr = new JSONArray();
		
		try {
			clientName = getParameterStringRequiredNonBlank(reqBody, "clientName");
			clientUUID = getParameterStringRequiredNonBlank(reqBody, "clientUUID");
			
			clientService.updateClientName(clientUUID, clientName);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "updateClientName", e);
			debug.exit("server", CLASS_NAME, "updateClientName");
			resultOrderedJSON.put("code", "1");
		    resultOrderedJSON.put("status", e.getMessage(locale));
			resultJSONArr.add(resultOrderedJSON);
			return Util.successResponse(resultJSONArr.toString(), locale);
		}		
			return Util.successResponse(resultJSONArr.toString(), locale);
	}

	/**
	 * Reads certNotifyExpireInDays from configuration: 45 gives 45, a missing or blank entry gives
	 * 30, and text such as abc also gives 30 through the caught NumberFormatException.
	 */
	private int getNotificationDays() throws KLMException {
		String notificationDays = (String) cnfgService.getConfigEntry(session,
				CERT_NOTIFY_EXPIRE_IN_DAYS, null);
		if (notificationDays == null || notificationDays.trim().length() <= 0)
			return NOTIFICATION_DAYS_DEFAULT;
		else {
			try {
			return Integer.parseInt(notificationDays);
			} catch (NumberFormatException e) {
			return NOTIFICATION_DAYS_DEFAULT;
			}
		}
	}

	/**
	 * Classifies a certificate, first rule wins: pending, preactive state, compromised state, past
	 * its deactivation date, within the notification window, else normal. With a 30-day window,
	 * 10.5 days left gives 10.5 <= 30 and so WARNING_STATUS, while 40 days left gives
	 * NORMAL_STATUS. The deactivation date serves as the expiry date and is compared only after
	 * the state checks.
	 */
	private String getStatus(int notificationDays, Date currentDate,
			KLMCertificate klmCertificate) {

		Date certExpDate = klmCertificate.getDeactivationDate();

		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(certExpDate);
		Date expirationDate = calendarDate.getTime();

		// Pending wins over state and dates, so a pending certificate past its expiry still
		// reports PENDING_STATUS.
		if (klmCertificate.getPending() == 1)
			return PENDING_STATUS;

		if (klmCertificate.getState() == KLMConstants.KeyState_PREACTIVE)
			return INACTIVE_STATUS;
		
		if (klmCertificate.getState() == KLMConstants.KeyState_COMPROMISED)
			return COMPROMISED_STATUS;

		// after is strict, so a certificate expiring exactly now is not expired; it then has 0
		// days left and falls into WARNING_STATUS.
		if (currentDate.after(expirationDate)) {
			return EXPIRED_STATUS;
		}

		// Past dates have already returned, so the value here is zero or more; with a 2-day
		// window, 2.5 days left gives 2.5 > 2 and thus NORMAL_STATUS.
		float expirationDays = ((expirationDate.getTime() - currentDate
				.getTime()) / DAY);
		if (expirationDays <= notificationDays)
			return WARNING_STATUS;
		else
			return NORMAL_STATUS;

	}
	
	/**
	 * Writes the template's attributes into result through displayAttribute and returns the same
	 * object. Optional dates give an empty string when absent; other values always carry their
	 * type tag, so a missing one reads VARCHAR : null.
	 */
	private OrderedJSONObject displayTemplate(KMIPTemplate kt,
			OrderedJSONObject result) {

		displayAttribute(Labels.UNIQUE_IDENTIFIER, VARCHAR + kt.getUUID(),
				result);
		displayAttribute(Labels.CRYPTOGRAPHIC_ALGORITHM, VARCHAR + kt.getAlgorithm2(),
				result);
		displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, INTEGER + kt.getLength2(),
				result);
		displayAttribute(Labels.OPERATION_POLICY_NAME,
				VARCHAR + kt.getOperationPolicyName(), result);
		displayAttribute(Labels.CRYPTOGRAPHIC_USAGE_MASK, STRING+kt.getUsageMask(),result);
		displayAttribute(Labels.USAGE_LIMITS, STRING+kt.getUsageLimits(),result);
		displayAttribute(Labels.ACTIVATION_DATE,
				kt.getActivation() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(kt.getActivation()),
				result);
		displayAttribute(Labels.PROCESS_START_DATE,
				kt.getProcessStart() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(kt.getProcessStart()),
				result);
		displayAttribute(Labels.PROTECT_STOP_DATE,
				kt.getProtectStop() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(kt.getProtectStop()),
				result);
		displayAttribute(Labels.DEACTIVATION_DATE,
				kt.getDeactivation() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(kt.getDeactivation()),
				result);
		displayAttribute(Labels.CONTACT_INFORMATION,
				VARCHAR + kt.getContactInformation(), result);
		// Names, parameters, groups and customs are shown through their toString, so the text is
		// whatever those attribute classes produce.
		displayAttribute(Labels.NAME, VARCHAR + kt.getNames(), result);
		displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS,
				VARCHAR + kt.getParameters(), result);
		displayAttribute(Labels.OBJECT_GROUP,
				VARCHAR + kt.getObjectGroups(), result);

		displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR
				+ kt.getApplicationSpecificInformation(), result);
		displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR + kt.getCustoms(),
				result);

		displayAttribute(Labels.INITIAL_DATE,
				kt.getInitial() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(kt.getInitial()),
				result);
		displayAttribute(Labels.LAST_CHANGED_DATE,
				kt.getLastChanged() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(kt.getLastChanged()),
				result);
		displayAttribute(Labels.DESTROY_DATE,
				kt.getDestroy() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(kt.getDestroy()),
				result);
		displayAttribute(Labels.ARCHIVE_DATE,
				kt.getArchive() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(kt.getArchive()),
				result);

		displayAttribute(Labels.OWNER, VARCHAR + kt.getOwner(), result);

		return result;
	}
	
	/**
	 * Writes a certificate's stored fields and then its KMIP attributes into outputObject. A
	 * failed device type lookup is ignored and leaves usage as VARCHAR : null; a missing serial
	 * number shows Pending; group IDs and hash appear only when non-empty.
	 */
	private OrderedJSONObject displayCertificate(KLMCertificate cert,
			OrderedJSONObject outputObject) {

		String aliasesStr = getListAsString(cert.getAliases());
		String ksNamesStr = getListAsString(cert.getKeyStoreNames());
		DeviceService clientDev = null;
		KLMDeviceType devType = null;
		int devtypeInt = cert.getDeviceType();
		String devTypeStr = null;
		if (devtypeInt != -1) {
			try {
				clientDev = ServiceFactory.getDeviceService();
					devType = clientDev.lookupDeviceType(session, devtypeInt);
					devTypeStr = devType.getName();
			} catch (KLMException e) {

			}
		}
		String serialNumStr = (cert.getSerialNumber() == null ? "Pending"
				: cert.getSerialNumber().toString());
		displayAttribute(Labels.UUID, VARCHAR + cert.getUUID(), outputObject);
		displayAttribute(Labels.ALIASES, VARCHAR + aliasesStr, outputObject);
		displayAttribute(Labels.DESCRIPTION, VARCHAR + cert.getDescription(),
				outputObject);
		displayAttribute(Labels.KEYSTORE_NAME, VARCHAR + ksNamesStr,
				outputObject);
		String ksUuidsStr = getListAsString(cert.getKeyStoreUuids());
		displayAttribute(Labels.KEYSTORE_UUID, VARCHAR + ksUuidsStr,
				outputObject);
		displayAttribute(Labels.OWNER, VARCHAR + cert.getOwner(), outputObject);
		displayAttribute(Labels.STATE, VARCHAR + cert.getStateName(),
				outputObject);
		displayAttribute(Labels.ISSUERNAME, VARCHAR + cert.getIssuerName(),
				outputObject);
		displayAttribute(Labels.SUBJECT_NAME, VARCHAR + cert.getSubjectName(),
				outputObject);
		// Stored dates are formatted without a null guard and always carry the DATE tag; the KMIP
		// attribute dates further down use the empty-string guard.
		displayAttribute(
				Labels.ACTIVATION_DATE,
				DATE
						+ TKLMUtil.formatLongDateToShortDate(cert
								.getActivationDate()), outputObject);
		displayAttribute(Labels.ARCHIVE_TIME, DATE
				+ TKLMUtil.formatLongDateToShortDate(cert.getArchiveDate()),
				outputObject);
		displayAttribute(
				Labels.COMPROMISE_DATE,
				DATE
						+ TKLMUtil.formatLongDateToShortDate(cert
								.getCompromiseDate()), outputObject);
		displayAttribute(Labels.CREATION_DATE, DATE
				+ TKLMUtil.formatLongDateToShortDate(cert.getInitialDate()),
				outputObject);
		displayAttribute(Labels.EXPIRATION_DATE, DATE
				+ TKLMUtil.formatLongDateToShortDate(cert.getDeactivationDate()),
				outputObject);
		displayAttribute(Labels.DESTROY_DATE, DATE
				+ TKLMUtil.formatLongDateToShortDate(cert.getDestroyDate()),
				outputObject);
		displayAttribute(Labels.TRUSTED, VARCHAR
				+ String.valueOf(cert.getTrusted()), outputObject);
		StringBuffer displayHasPrivKey = new StringBuffer();
		List<Integer> hasPrivKey = cert.getHasPrivateKey();
		// Each private key flag is turned into text by the certificate and joined with trailing
		// spaces; a null list writes the label with an empty value.
		if (hasPrivKey != null) {
			for (int i = 0; i < hasPrivKey.size(); i++) {
				displayHasPrivKey.append(
						cert.getHasPrivateKeyString(hasPrivKey.get(i))).append(
						" ");
			}
			displayAttribute(Labels.HASPRIVATEKEY, VARCHAR
					+ displayHasPrivKey.toString(), outputObject);
		} else
			displayAttribute(Labels.HASPRIVATEKEY, null, outputObject);
		displayAttribute(Labels.SERIAL_NUMBER, VARCHAR + serialNumStr,
				outputObject);
		String certGrpIds = getListAsString(cert.getCertGroupIDs());
		if (certGrpIds.length() != 0) {
			displayAttribute(Labels.KEY_GROUP_IDS, VARCHAR + certGrpIds,
					outputObject);
		}
		// The hash is shown as a HexDumpEncoder dump of the raw bytes; a null hash leaves the
		// field out.
		String hashValue = "";
		if (cert.getHashValue() != null) {
			hashValue = new HexDumpEncoder().encode(cert.getHashValue());
		}
		if (hashValue.length() != 0) {
			displayAttribute(Labels.HASH_VALUE, VARCHAR + hashValue, outputObject);
		}
		displayAttribute(Labels.USAGE, VARCHAR+devTypeStr,outputObject);
		displayAttribute(Labels.CERTIFICATE_TYPE, INTEGER+cert.getCertificateType(),outputObject);
		
		displayAttribute(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME, VARCHAR+cert.getSubject(),outputObject);
		displayAttribute(Labels.CRYPTOGRAPHIC_ALGORITHM, VARCHAR + cert.getAlgorithm2(),
				outputObject);
		displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, INTEGER + cert.getLength2(),
				outputObject);
		displayAttribute(Labels.CRYPTOGRAPHIC_USAGE_MASK, VARCHAR +cert.getUsageMask(),
				outputObject);
		displayAttribute(Labels.OPERATION_POLICY_NAME,
				VARCHAR + cert.getOperationPolicyName(), outputObject);
		displayAttribute(Labels.CONTACT_INFORMATION,
				VARCHAR + cert.getContactInformation(), outputObject);
		displayAttribute(Labels.REVOCATION_REASON, VARCHAR + cert.getRevokeReason(),
				outputObject);
		displayAttribute(Labels.NAME, VARCHAR + cert.getNames(), outputObject);
		displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS,
				VARCHAR + cert.getParameters(), outputObject);
		displayAttribute(Labels.OBJECT_GROUP,
				VARCHAR + cert.getObjectGroups(), outputObject);
		displayAttribute(Labels.LINK, INTEGER + cert.getLink(), outputObject);
		displayAttribute(Labels.DIGEST, VARCHAR + cert.getDigest(), outputObject);
		displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR
				+ cert.getApplicationSpecificInformation(), outputObject);
		displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR + cert.getCustoms(),
				outputObject);
		displayAttribute(Labels.TYPE, INTEGER + cert.getObjectType(), outputObject);

		displayAttribute(Labels.LAST_CHANGED_DATE,
				cert.getLastChanged() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(cert.getLastChanged()),
				outputObject);
		displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE,
				cert.getCompromiseOccurrence() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(cert
								.getCompromiseOccurrence()), outputObject);
		displayAttribute(Labels.LEASE_TIME, INTEGER + cert.getLeaseTime(),
				outputObject);
		displayAttribute(Labels.DIGITAL_SIGNATURE_ALGORITHM, VARCHAR + cert.getDigitalSignatureAlgorithm2(), outputObject);
		
		displayAttribute(Labels.CERTIFICATE_LENGTH, INTEGER + cert.getCertificateLength2(), outputObject);

		return outputObject;
	}
	
	/**
	 * Writes secret data attributes into result; absent dates become empty strings, and TYPE uses
	 * String.valueOf on the type name, so a null type name shows as null.
	 */
	private OrderedJSONObject displaySecretData(SecretData sd,
			OrderedJSONObject result) {

		displayAttribute(Labels.UNIQUE_IDENTIFIER, VARCHAR + sd.getUUID(),
				result);
		displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, INTEGER + sd.getLength2(),
				result);
		displayAttribute(Labels.OPERATION_POLICY_NAME,
				VARCHAR + sd.getOperationPolicyName(), result);
		displayAttribute(Labels.ACTIVATION_DATE,
				sd.getActivation() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(sd.getActivation()),
				result);
		displayAttribute(Labels.DEACTIVATION_DATE,
				sd.getDeactivation() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(sd.getDeactivation()),
				result);
		displayAttribute(Labels.CONTACT_INFORMATION,
				VARCHAR + sd.getContactInformation(), result);
		displayAttribute(Labels.REVOCATION_REASON, VARCHAR + sd.getRevokeReason(),
				result);

		displayAttribute(Labels.NAME, VARCHAR + sd.getNames(), result);
		displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS,
				VARCHAR + sd.getParameters(), result);
		displayAttribute(Labels.OBJECT_GROUP,
				VARCHAR + sd.getObjectGroups(), result);

		displayAttribute(Labels.LINK, INTEGER + sd.getLink(), result);
		displayAttribute(Labels.DIGEST, VARCHAR + sd.getDigest(), result);
		displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR
				+ sd.getApplicationSpecificInformation(), result);
		displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR + sd.getCustoms(),
				result);
		displayAttribute(Labels.TYPE, VARCHAR + String.valueOf(sd.getTypeName()), result);
		displayAttribute(Labels.ARCHIVE_DATE,
				sd.getArchive() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(sd.getArchive()),
				result);
		displayAttribute(Labels.INITIAL_DATE,
				sd.getInitial() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(sd.getInitial()),
				result);
		displayAttribute(Labels.LAST_CHANGED_DATE,
				sd.getLastChanged() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(sd.getLastChanged()),
				result);
		displayAttribute(Labels.DESTROY_DATE,
				sd.getDestroy() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(sd.getDestroy()),
				result);
		displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE,
				sd.getCompromiseOccurrence() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(sd
								.getCompromiseOccurrence()), result);
		displayAttribute(Labels.COMPROMISE_DATE,
				sd.getCompromise() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(sd.getCompromise()),
				result);
		displayAttribute(Labels.LEASE_TIME, INTEGER + sd.getLeaseTime(), result);
		displayAttribute(Labels.STATE, VARCHAR + sd.getState2(), result);
		displayAttribute(Labels.OWNER, VARCHAR + sd.getOwner(), result);

		return result;
	}
	
	/**
	 * Same attribute list as displaySecretData, except that no TYPE field is written.
	 */
	private OrderedJSONObject displayOpaqueData(OpaqueObject op,
			OrderedJSONObject result) {

		displayAttribute(Labels.UNIQUE_IDENTIFIER, VARCHAR + op.getUUID(),
				result);
		displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, INTEGER + op.getLength2(),
				result);
		displayAttribute(Labels.OPERATION_POLICY_NAME,
				VARCHAR + op.getOperationPolicyName(), result);
		displayAttribute(Labels.ACTIVATION_DATE,
				op.getActivation() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(op.getActivation()),
				result);
		displayAttribute(Labels.DEACTIVATION_DATE,
				op.getDeactivation() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(op.getDeactivation()),
				result);
		displayAttribute(Labels.CONTACT_INFORMATION,
				VARCHAR + op.getContactInformation(), result);
		displayAttribute(Labels.REVOCATION_REASON, VARCHAR + op.getRevokeReason(),
				result);

		displayAttribute(Labels.NAME, VARCHAR + op.getNames(), result);
		displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS,
				VARCHAR + op.getParameters(), result);
		displayAttribute(Labels.OBJECT_GROUP,
				VARCHAR + op.getObjectGroups(), result);

		displayAttribute(Labels.LINK, INTEGER + op.getLink(), result);
		displayAttribute(Labels.DIGEST, VARCHAR + op.getDigest(), result);
		displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR
				+ op.getApplicationSpecificInformation(), result);
		displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR + op.getCustoms(),
				result);
		displayAttribute(Labels.ARCHIVE_DATE,
				op.getArchive() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(op.getArchive()),
				result);
		displayAttribute(Labels.INITIAL_DATE,
				op.getInitial() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(op.getInitial()),
				result);
		displayAttribute(Labels.LAST_CHANGED_DATE,
				op.getLastChanged() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(op.getLastChanged()),
				result);
		displayAttribute(Labels.DESTROY_DATE,
				op.getDestroy() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(op.getDestroy()),
				result);
		displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE,
				op.getCompromiseOccurrence() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(op.getCompromiseOccurrence()), result);
		displayAttribute(Labels.COMPROMISE_DATE,
				op.getCompromise() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(op.getCompromise()),
				result);
		displayAttribute(Labels.LEASE_TIME, INTEGER + op.getLeaseTime(), result);
		displayAttribute(Labels.STATE, VARCHAR + op.getState2(), result);
		displayAttribute(Labels.OWNER, VARCHAR + op.getOwner(), result);

		return result;
	}
	
	/**
	 * Writes a key's stored fields followed by its KMIP attributes. The device type name is
	 * escaped here, and a failed lookup is ignored, leaving USAGE as an empty string.
	 */
	private OrderedJSONObject displayKey(KLMKey key,
			OrderedJSONObject result) {
		// The cache is created per call and the method looks up a single device type, so each call
		// does at most one lookup.
		Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();

		String aliasesStr = getListAsString(key.getAliases());
		String ksNamesStr = getListAsString(key.getKeyStoreNames());
		DeviceService clientDev = null;
		KLMDeviceType devType = null;
		int devtypeInt = key.getDeviceType();
		String devTypeStr = null;
		if (devtypeInt != -1) {
				if(!deviceTypeMap.containsKey(devtypeInt)) {
					try {
						clientDev = ServiceFactory.getDeviceService();
						devType = clientDev.lookupDeviceType(session, devtypeInt);
						devTypeStr = escapeHtmlCharacters(devType.getName());
						deviceTypeMap.put(devtypeInt, devTypeStr);
					} catch (KLMException e) {

					}
				}else
						devTypeStr = deviceTypeMap.get(devtypeInt);
		}
		
		displayAttribute(Labels.UUID, VARCHAR + key.getUUID(), result);
		displayAttribute(Labels.DESCRIPTION, VARCHAR + key.getDescription(),
				result);
		displayAttribute(Labels.ALIASES, VARCHAR + aliasesStr, result);
		displayAttribute(Labels.ALGORITHM, VARCHAR + key.getAlgorithm(), result);
		displayAttribute(Labels.KEY_LENGTH,
				INTEGER + Integer.toString(key.getLength()), result);
		displayAttribute(Labels.KEY_TYPE, VARCHAR + key.getType(), result);
		displayAttribute(Labels.OWNER, VARCHAR + key.getOwner(), result);
		displayAttribute(Labels.KEYSTORE_NAME, VARCHAR + ksNamesStr, result);
		String ksUuidsStr = getListAsString(key.getKeyStoreUuids());
		displayAttribute(Labels.KEYSTORE_UUID, VARCHAR + ksUuidsStr, result);
		displayAttribute(Labels.KEY_STATE, VARCHAR + key.getStateName(), result);
		displayAttribute(Labels.ACTIVATION_DATE,
				DATE + TKLMUtil.formatLongDateToShortDate(key.getActivationDate()),
				result);
		displayAttribute(Labels.ARCHIVE_TIME, DATE
				+ TKLMUtil.formatLongDateToShortDate(key.getArchiveDate()), result);
		displayAttribute(Labels.COMPROMISE_DATE, DATE
				+ TKLMUtil.formatLongDateToShortDate(key.getCompromiseDate()),
				result);
		displayAttribute(Labels.CREATION_DATE, DATE
				+ TKLMUtil.formatLongDateToShortDate(key.getInitialDate()), result);
		displayAttribute(Labels.EXPIRATION_DATE, DATE
				+ TKLMUtil.formatLongDateToShortDate(key.getDeactivationDate()),
				result);
		displayAttribute(Labels.DESTROY_DATE, DATE
				+ TKLMUtil.formatLongDateToShortDate(key.getDestroyDate()), result);

		// Key group IDs, the hash dump and usage are written without a type tag; empty group IDs
		// show the text null.
		String certGrpIds = getListAsString(key.getKeyGroupIDs());
		if (certGrpIds.length() == 0) {
			certGrpIds = "null";
		}
		displayAttribute(Labels.KEY_GROUP_IDS, certGrpIds, result);

		String hashValue = "";
		if (key.getHashValue() != null) {
			hashValue = new HexDumpEncoder().encode(key.getHashValue());
		}
		if (hashValue.length() != 0) {
			displayAttribute(Labels.HASH_VALUE, hashValue, result);
		}
		
		displayAttribute(Labels.USAGE,devTypeStr,result);
		displayAttribute(Labels.USAGE_MASK, VARCHAR+key.getUsageMask(),result);
		displayAttribute(Labels.USAGE_LIMITS, VARCHAR+key.getUsageLimits(),result);
		displayAttribute(Labels.OPERATION_POLICY_NAME,
				VARCHAR + key.getOperationPolicyName(), result);
		displayAttribute(Labels.PROCESS_START_DATE,
				key.getProcessStart() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(key.getProcessStart()),
				result);
		displayAttribute(Labels.PROTECT_STOP_DATE,
				key.getProtectStop() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(key.getProtectStop()),
				result);
		displayAttribute(Labels.DEACTIVATION_DATE,
				key.getDeactivation() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(key.getDeactivation()),
				result);
		displayAttribute(Labels.CONTACT_INFORMATION,
				VARCHAR + key.getContactInformation(), result);
		displayAttribute(Labels.REVOCATION_REASON, VARCHAR + key.getRevokeReason(),
				result);
		displayAttribute(Labels.NAME, VARCHAR + key.getNames(), result);
		displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS,
				VARCHAR + key.getParameters(), result);
		displayAttribute(Labels.OBJECT_GROUP,
				VARCHAR + key.getObjectGroups(), result);

		displayAttribute(Labels.LINK, INTEGER + key.getLink(), result);
		displayAttribute(Labels.DIGEST, VARCHAR + key.getDigest(), result);
		displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR
				+ key.getApplicationSpecificInformation(), result);
		displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR + key.getCustoms(),
				result);

		displayAttribute(Labels.LAST_CHANGED_DATE,
				key.getLastChanged() == null ? "" : DATE
						+ TKLMUtil.formatAttributeDate(key.getLastChanged()),
				result);
		// The compromise occurrence's toString is parsed back with Timestamp.valueOf, which
		// accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException for anything else; nothing in this method catches it.
		displayAttribute(
				Labels.COMPROMISE_OCCURRENCE_DATE,
				key.getCompromiseOccurrence() == null ? "" : DATE
						+ TKLMUtil.formatLongDateToShortDate(Timestamp.valueOf(key
								.getCompromiseOccurrence().toString())), result);
		displayAttribute(Labels.LEASE_TIME, INTEGER + key.getLeaseTime(),
				result);

		return result;
	}
	
	/**
	 * Joins the strings with a space after each, e.g. [a, b] gives "a b "; a null or empty
	 * collection gives an empty string. The 80 is only the buffer's starting capacity.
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
	 * Puts one field into result: the key is the localized text for label; the value is an empty
	 * string for null, a comma-joined list for a HashMap of Custom values under CUSTOM_ATTRIBUTES,
	 * or toString otherwise. A later call with the same label, or a label with the same text,
	 * replaces the earlier value.
	 */
	private void displayAttribute(Labels label, Object attr,
			OrderedJSONObject result) {

		String labelString = labels.get(label);
		String value;

		if (attr == null) {
			value = "";
		} else if (attr instanceof HashMap && label == Labels.CUSTOM_ATTRIBUTES) {
			StringBuffer sb = new StringBuffer();
			Iterator<Custom> iter = ((HashMap) attr).values().iterator();
			while (iter.hasNext()) {
				sb.append(iter.next().toString());
				if (iter.hasNext())
					sb.append(KMIPAttributeSyntax.COMMA.value()
							+ KMIPAttributeSyntax.SPACE.value()); // comma+space separator, except after the last value
			}
			value = sb.toString();
		} else {
			value = attr.toString();
		}

		result.put(labelString, value);
	}
	
	/**
	 * Collects wildcard filters from the request: only uuid and name are considered, and only
	 * values containing * or ? are kept, converted to LIKE syntax and keyed by column. name=db*?x
	 * gives NAME_VALUE -> db%_x, while name=db adds nothing.
	 */
	private Map<String, String> getFilterParameters(HttpServletRequest servletRequest, String[] FILTER_PARAMS) {
		Map<String, String> filters = new HashMap<String, String>();

		Iterator<String> iter = servletRequest.getParameterMap().keySet().iterator();
		
		while (iter.hasNext()) {
			String param = iter.next();

			if (!isFilterParam(param)) {
				continue;
			}

			String colName = getColumnForParamName(param);

			if (colName == null) {
				continue;
			}
			String value = getParameterString(servletRequest, param);

			// Only values containing wildcards are used as filters.
			if (!(value.contains("*") || value.contains("?"))) {
				continue;
			}

			String newValue = convertWildCards(value);

			filters.put(colName, newValue);
		}
		return filters;
	}
	
	/**
	 * Finds the first usable sort(...) term in the raw query string and returns column plus
	 * direction: sort(-name) gives NAME_VALUE DESC, while sort(+uuid) and sort(uuid) give UUID
	 * ASC. Terms naming other columns are passed over. A missing query string leaves paramNames
	 * null, so the loop throws and the catch returns null, the same as finding no term.
	 */
	protected String getSortColumn(HttpServletRequest request) {
		try {
			String queryStr = request.getQueryString();
			String paramNames[] = null;
			String order = "ASC";

			if (queryStr != null) {
				paramNames = queryStr.split("&");
			}

			for (int i = 0; i < paramNames.length; i++) {
				String paramName = paramNames[i];

				if (paramName.startsWith("sort(")) {
					// Without a closing parenthesis the column runs to the end of the term.
					int stIdx = paramName.indexOf('(') + 1;
					int endIdx = paramName.indexOf(')');

					String colName = (endIdx != -1 ? paramName.substring(stIdx,
							endIdx) : paramName.substring(stIdx));

					if (colName.startsWith("-")) {
						order = "DESC";
						colName = getColumnForParamName((colName.substring(1)));
					} else if (colName.startsWith("+")) {
						order = "ASC";
						colName = getColumnForParamName((colName.substring(1)));
					} else {
						colName = getColumnForParamName(colName);
					}

					if (colName != null) {
						return colName + " " + order;
					}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Linear search over the FILTER_PARAMS field; names are compared case-sensitively, so UUID or
	 * Name are not filters.
	 */
	private boolean isFilterParam(String param) {
		for(int i=0;i<FILTER_PARAMS.length;i++)
		{
			if(FILTER_PARAMS[i].equals(param))
				return true;	
		}
		return false;
	}

	// Returns the database column name for the corresponding param name.
	private String getColumnForParamName(String param) {
		// Blank or null names map to null; matching is exact and case-sensitive.
		if (param == null || param.trim().length() == 0) {
			return null;
		}

		if (param.equals("uuid")) {
			return "UUID";
		} else if (param.equals("name")) {
			return "NAME_VALUE";
		} else {
			return null;
		}
	}
	
	/**
	 * Turns shell-style wildcards into SQL LIKE ones: * becomes % and ? becomes _, so k?y* becomes
	 * k_y%. A % or _ already in the value passes through and also acts as a wildcard; null stays
	 * null.
	 */
	private String convertWildCards(String value) {
		if (value != null) {
			if (value.contains("*")) {
				value = value.replace("*", "%");
			}

			if (value.contains("?")) {
				value = value.replace("?", "_");
			}
		}
		return value;
	}
	
	/**
	 * Returns the fixed choices for the GUI's object type selector: value is the enum constant's
	 * toString and name the display text, ending with a None entry whose name is empty. The header
	 * value is always 1.
	 */
	@GET
	@Path("objectType")
	@Produces("application/json")
	public Response getObjectTypeList() {
		
		String METHOD_NAME = "getObjectTypeList";
		debug.entry("server", CLASS_NAME, "getObjectTypeList");
		
		JSONArray arr = new JSONArray();
		OrderedJSONObject typeEntry = new OrderedJSONObject();
		
		typeEntry.put("value", ObjectType.ObjectTypes.CERTIFICATE.toString());
		typeEntry.put("name", "Certificate");
		arr.add(typeEntry);
		
		typeEntry = new OrderedJSONObject();
		typeEntry.put("value", ObjectType.ObjectTypes.SYMMETRIC_KEY.toString());
		typeEntry.put("name", "Symmetric Key");
		arr.add(typeEntry);
		
		typeEntry = new OrderedJSONObject();
		typeEntry.put("value", ObjectType.ObjectTypes.PUBLIC_KEY.toString());
		typeEntry.put("name", "Public Key");
		arr.add(typeEntry);
		
		typeEntry = new OrderedJSONObject();
		typeEntry.put("value", ObjectType.ObjectTypes.PRIVATE_KEY.toString());
		typeEntry.put("name", "Private Key");
		arr.add(typeEntry);
		
		typeEntry = new OrderedJSONObject();
		typeEntry.put("value", ObjectType.ObjectTypes.TEMPLATE.toString());
		typeEntry.put("name", "Template");
		arr.add(typeEntry);
		
		typeEntry = new OrderedJSONObject();
		typeEntry.put("value", ObjectType.ObjectTypes.SECRET_DATA.toString());
		typeEntry.put("name", "Secret Data");
		arr.add(typeEntry);
			
		typeEntry = new OrderedJSONObject();
		typeEntry.put("value", "None");
		typeEntry.put("name", "");
		arr.add(typeEntry);
			
		return Util.successGUIResponse(arr.toString(), locale, "1");
	}
	
	/**
	 * Logs the exception and answers HTTP 200 with a Result of code 1 carrying the message looked
	 * up by messageId in the request locale; methodName serves only as the trace label.
	 */
	private Response handleError(Exception e, String methodName, String messageType, String messageId) {
		debug.trace("console", CLASS_NAME, methodName, e);
		PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
		String message = pr.getString(messageId);
		String localizedMessage = "";

		if (e instanceof KLMException) {
			localizedMessage = ((KLMException) e).getMessage(locale);
		} else {
			localizedMessage = e.getMessage();
		}

		Result result = new Result(1, "", messageId, message);
		return Util.errorGUIResponse(200, result.toString(), locale);
	}
}
