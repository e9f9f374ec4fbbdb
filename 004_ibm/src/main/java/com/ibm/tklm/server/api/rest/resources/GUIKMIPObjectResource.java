/*
 * Serves a browser GUI over REST under the path v2/kmipobject. It lists KMIP-managed keys,
 * certificates, templates and secret data with paging, wildcard filters and sorting, shows every
 * attribute of one object as labelled text, and manages KMIP clients and the client certificates
 * linked to them. The constructor fills the shared labels map and takes service handles.
 * listObjects picks a lookup by uuid, by client or by object type, then
 * searchClientsForFoundObjects attaches each object's client before the build*Response methods
 * turn the objects into escaped JSON rows. getSingleObject passes one object to a display* method,
 * and each of those writes through displayAttribute and the labels map. The client endpoints keep
 * ClientService relations in step with KeyCertManagement certificates, and the list endpoints
 * answer with a header made of the request's Range header, a slash and a total.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name.NameValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.KMTObjectOperationService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.rest.Result;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.io.IOException;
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
import javax.ws.rs.HttpMethod;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The fields session, userSession, locale, servletRequest, debug and resource, and helpers such as
 * getParameterString and escapeHtmlCharacters, are used here without being declared, so they come
 * from GUIBaseResource. A new instance, with its own labels map and service handles, is built for
 * each injected request context.
 */
@Path("v2/kmipobject")
public class GUIKMIPObjectResource extends GUIBaseResource {
    
    /**
     * Taken from the runtime class, so a subclass would report its own name. It is passed as the
     * class argument to every debug entry, trace and exit call.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();

    /**
     * Key under which the mbeanclient ConfigService holds the keystore name. addKMIPClient,
     * updateClientCert and getAllClientCertificatesNotInUse look up certificates by alias within
     * that keystore.
     */
    private static final String KEYSTORE_NAME = "config.keystore.name";
    /**
     * Used by getNotificationDays when the certNotifyExpireInDays entry is missing, blank or not a
     * plain integer.
     */
    private static final int NOTIFICATION_DAYS_DEFAULT = 30;
    private static final String CERT_NOTIFY_EXPIRE_IN_DAYS = "certNotifyExpireInDays";
    /**
     * Status codes returned by getStatus as strings and sent unchanged in the status field of
     * getAllClientCertificatesNotInUse. getStatus checks pending first, then inactive,
     * compromised, expired, warning, and finally normal, so that order decides which code wins
     * when a certificate fits several.
     */
    private static final String NORMAL_STATUS = "1";
    private static final String WARNING_STATUS = "2";
    private static final String EXPIRED_STATUS = "3";
    private static final String INACTIVE_STATUS = "4";
    private static final String PENDING_STATUS = "5";
    private static final String COMPROMISED_STATUS = "6";
    
    /**
     * 1000*60*60*24 is computed in int as 86,400,000, which is well under the int limit, and is
     * then stored as a float. Dividing a millisecond gap by it in getStatus therefore gives
     * fractional days: a gap of 129,600,000 ms becomes 1.5 days.
     */
    private static final float DAY = 1000 * 60 * 60 * 24;
    /**
     * Result key in the client endpoints. addKMIPClient sends "0" on success, "1" on a
     * KLMException, "2" when the client name already exists and "3" when rolling back the new
     * client fails. deleteClient and updateClientCert use only "0" and "1".
     */
    private final String CODE = "code";
    private static final String STATUS = "status";
    private static final String KS_ALIAS = "ks_alias";
    private static final String CERT_UUID = "cert_uuid";
    private static final String ITEMS = "items";
    
    /**
     * Type prefixes written in front of displayed values. Concatenating a null getter result gives
     * text such as "VARCHAR : null", not an empty value. Only a null passed straight to
     * displayAttribute becomes an empty string.
     */
    private static final String VARCHAR = "VARCHAR : ";
    private static final String STRING = "STRING : ";
    private static final String INTEGER = "INTEGER : ";
    private static final String DATE = "DATE : ";

    /**
     * Handles taken from ServiceFactory in the constructor. service and kmipService both receive
     * getKMIPService(), and clientService is created with new instead of through the factory.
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
     * Only these query parameter names can become wildcard filters in getFilterParameters.
     * getColumnForParamName then maps them to the UUID and NAME_VALUE columns.
     */
    private static final String[] FILTER_PARAMS = new String[] { "uuid", "name" };
    /**
     * Maps each Labels constant to its localized display text. displayAttribute uses that text as
     * the JSON key, so every label passed there needs an entry filled by the constructor. The
     * initial capacity of 24 is only a sizing hint, and the map grows past it.
     */
    private final Map<Labels, String> labels = new HashMap<Labels, String>(24);

    /**
     * Attribute labels for the detail views. The groups follow the constructor: KMIP template
     * attributes, object-level dates and state, key fields, and certificate fields. Several
     * constants are used by more than one display* method.
     */
    private static enum Labels {
        UNIQUE_IDENTIFIER, CRYPTOGRAPHIC_LENGTH, OPERATION_POLICY_NAME, ACTIVATION_DATE, DEACTIVATION_DATE, CONTACT_INFORMATION, 
        REVOCATION_REASON, NAME, CRYPTOGRAPHIC_PARAMS, OBJECT_GROUP, LINK, DIGEST, APP_SPECIFIC_INFO, CUSTOM_ATTRIBUTES,

        TYPE, ARCHIVE_DATE, INITIAL_DATE, LAST_CHANGED_DATE, DESTROY_DATE, COMPROMISE_OCCURRENCE_DATE, COMPROMISE_DATE,
        LEASE_TIME, STATE, OWNER, UUID,

        ALGORITHM, ALIASES, CERTIFICATIONS, DESCRIPTION, KEYSTORE_NAME, KEYSTORE_UUID, KEY_LENGTH, KEY_STATE, KEY_TYPE, ARCHIVE_TIME,
        AUTO_STATE_CHANGE, CREATION_DATE, EXPIRATION_DATE, RETIREMENT_DATE, KEY_GROUP_IDS, HASH_VALUE, USAGE, CRYPTOGRAPHIC_ALGORITHM,

        ISSUERNAME, SUBJECT_NAME, CERTIFICATE_TYPE, HASPRIVATEKEY, TRUSTED, SERIAL_NUMBER, CERTIFICATE_SUBJECT_ALTERNATE_NAME,
        
        CRYPTOGRAPHIC_USAGE_MASK, CERTIFICATE_LENGTH, DIGITAL_SIGNATURE_ALGORITHM,
        
        PROCESS_START_DATE, PROTECT_STOP_DATE, USAGE_MASK, USAGE_LIMITS
    }

    /**
     * JAX-RS injects the request context objects. The base constructor runs first, then the label
     * texts are loaded through getMessage with no arguments, and the service handles are fetched
     * last.
     */
    public GUIKMIPObjectResource(
            @Context HttpHeaders httpHeaders, 
            @Context ServletContext servletContext, 
            @Context HttpServletRequest servletRequest
            ) throws KLMException {

        super(httpHeaders, servletContext, servletRequest);

        // KMIP Template Attrubutes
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
        
        // Object-level attributes such as type, lifecycle dates, lease time, state and owner.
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
        labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM, getMessage("CTGKM1624I", null));
        
        // Key-view labels. OWNER, ACTIVATION_DATE, COMPROMISE_DATE and DESTROY_DATE were already
        // put above, and HashMap.put replaces the value, so the messages put here are the texts
        // that every display* method shows, for templates and secret data too.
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

        // Certificate-view labels. CRYPTOGRAPHIC_USAGE_MASK and USAGE_MASK both use message
        // CTGKM1625I, so templates and certificates show the same label text as the usage mask of
        // keys.
        labels.put(Labels.ISSUERNAME, getMessage("CTGKM0666I", null));
        labels.put(Labels.SUBJECT_NAME, getMessage("CTGKM0671I", null));
        labels.put(Labels.TRUSTED, getMessage("CTGKM0683I", null));
        labels.put(Labels.HASPRIVATEKEY, getMessage("CTGKM0684I", null));
        labels.put(Labels.SERIAL_NUMBER, getMessage("CTGKM0680I", null));
        labels.put(Labels.CERTIFICATE_TYPE, getMessage("CTGKM1629I", null));
        labels.put(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME, getMessage("CTGKM1630I", null));
        labels.put(Labels.CRYPTOGRAPHIC_USAGE_MASK, getMessage("CTGKM1625I", null));
        labels.put(Labels.DIGITAL_SIGNATURE_ALGORITHM, getMessage("CTGKM1152I", null));
        labels.put(Labels.CERTIFICATE_LENGTH, getMessage("CTGKM1153I", null));
        labels.put(Labels.PROCESS_START_DATE, getMessage("CTGKM1626I", null));
        labels.put(Labels.PROTECT_STOP_DATE, getMessage("CTGKM1627I", null));
        labels.put(Labels.USAGE_MASK, getMessage("CTGKM1625I", null));
        labels.put(Labels.USAGE_LIMITS, getMessage("CTGKM1628I", null));

        // Each service handle is fetched once per resource instance, after the labels are filled.
        // listObjects and getSingleObject always go through kmipService, even though service holds
        // the same factory result.
        service = ServiceFactory.getKMIPService();
        certService = ServiceFactory.getCertOperationService();
        keyService = ServiceFactory.getKeyOperationService();
        deviceService = ServiceFactory.getDeviceService();
        kmipService = ServiceFactory.getKMIPService();
        kmtService = ServiceFactory.getKMTObjectService();
        clientService = new ClientService();
        cnfgService  = ServiceFactory.getConfigService();
        
    }

    /**
     * Lists objects for the GUI grid. It has three modes. With a uuid it fetches that object
     * directly and returns at most one row. With a clientName and no deviceType it lists the
     * client's objects from kmtService. Otherwise it locates objects by type, name and wildcard
     * filters with paging and sorting. Every path returns a success response whose header is the
     * Range request header plus "/" plus a total. A KLMException or any other exception is only
     * logged, and the rows and count built so far are still returned.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response listObjects() {
        final String METHOD_NAME = "listObjects";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        // Passed unchanged to every locateKMIPObjects call.
        Integer onlineMask = new Integer(1);
        ObjectType objType = null;
        Attribute[] attributes = null;
        Collection<KMIPObject> kmipObjects = null;
        String headerValue = "";
        int totalCount = 0;
        JSONArray arr = new JSONArray();
        // -1 means no device type was resolved. The DEVICE_TYPE_ID filter is added only when the
        // lookup gives another id.
        int deviceId = -1;
        // locateKMIPObjects stores the total match count here. That total, not the size of the
        // page returned, becomes the number after the slash in the header.
        CountHolder cntHolder = new CountHolder();

        // Each parameter is read as given, and the deviceType parameter is kept in the variable
        // usage.
        String objectType = getParameterString(servletRequest, "objectType");
        String name = getParameterString(servletRequest, "name");
        String usage = getParameterString(servletRequest, "deviceType");
        String uuid = getParameterString(servletRequest, "uuid");
        String clientName = getParameterString(servletRequest, "clientName");
        
        debug.trace("server", CLASS_NAME, METHOD_NAME, "Params objectType-" + objectType + " clientName-" + clientName + " name- " + name + " deviceType- " + usage + " uuid- " + uuid);
        // Holds only uuid or name values that contain * or ?, already turned into SQL wildcards.
        // DEVICE_TYPE_ID may be added below, and its presence later hides templates and secret
        // data.
        Map<String, String> filters = getFilterParameters(servletRequest, FILTER_PARAMS);
        // Either a column name followed by ASC or DESC, or null when no usable sort( parameter is
        // present.
        String sortCol = getSortColumn(servletRequest);

        try {
            // offset and count come from the base class's paging parameters and are unboxed from
            // Integer, so both entries must be present.
            OrderedJSONObject obj = getGUIPaginatedParameters();
            int offset = (Integer) obj.get("offset");
            int count = (Integer) obj.get("count");
            
            // The device type name is resolved to its instance id. That id, as a string, becomes a
            // filter column value for every locate call below.
            if(usage != null){
                deviceId = deviceService.lookupDeviceType(session, usage).getInstanceId();
                if(deviceId != -1 ){  
                    filters.put("DEVICE_TYPE_ID",escapeHtmlCharacters(String.valueOf(deviceId)));
                }                   
            }
           
            // A uuid selects the object exactly through kmipService.get. The wildcard filters and
            // paging values are not used in this branch.
            if(uuid != null){
                KMIPObject kmipObject = kmipService.get(uuid, session);
                // When objectType is also given and the fetched object's type text differs, the
                // answer is an empty list with total 0.
                if(objectType != null){
                    if(objectType == null || !kmipObject.getObjectType().toString().equals(objectType)){
                        totalCount = 0;
                        // A missing Range header is concatenated as the text "null", giving a
                        // header such as "null/0".
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);
                    }
                }
                // Templates and secret data are never listed with a device type, so a UUID
                // containing TEMPLATE or SEC_DATA combined with a non-blank deviceType gives an
                // empty answer at once.
                if(usage != null && usage.trim().length() > 0){
                    if(uuid.contains("TEMPLATE") || uuid.contains("SEC_DATA")){
                        totalCount = 0;
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);
                    }
                }
                
                // A null result or a stored UUID that is not equal to the requested one both end
                // in an empty list with total 0.
                if(kmipObject!=null){
                    if(kmipObject.getUUID().equals(uuid)){
                            kmipObjects = new ArrayList<KMIPObject>();
                            kmipObjects.add(kmipObject);
                            // The builder is chosen from substrings of the UUID, checked in the
                            // order KEY, CERTIFICATE, TEMPLATE, SEC_DATA. A UUID containing KEY
                            // takes the key branch even if it also contains a later word. A UUID
                            // with none of these words gives an empty list.
                            if(uuid.contains("KEY")){
                                if(usage != null && usage.trim().length() > 0){
                                    // The cast relies on the UUID substring agreeing with the
                                    // object's class. A key whose device type is -1 leaves
                                    // devTypeStr null, so it never matches a non-blank deviceType
                                    // and the answer is empty.
                                    KLMKey key = (KLMKey) kmipObject;
                                    int devtypeInt = key.getDeviceType();
                                    String devTypeStr = null;
                                    if(devtypeInt != -1){
                                        DeviceService clientDev = ServiceFactory.getDeviceService();
                                        KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
                                        devTypeStr = devType.getName();
                                    }
                                    if(!usage.equals(devTypeStr)){
                                        totalCount = 0;
                                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                                        return Util.successGUIResponse(arr.toString(), locale, headerValue);
                                    }
                                    // Clients are attached before building the row, so the row can
                                    // carry clientName.
                                    searchClientsForFoundObjects(kmipObjects);
                                    arr = buildJSONObject(kmipObjects);
                                } else {
                                    searchClientsForFoundObjects(kmipObjects);
                                    arr = buildJSONObject(kmipObjects);
                                }	
                            }else if (uuid.contains("CERTIFICATE")){
                                if(usage != null && usage.trim().length() > 0){
                                    KLMCertificate cert = (KLMCertificate) kmipObject;
                                    int devtypeInt = cert.getDeviceType();
                                    String devTypeStr = null;
                                    if(devtypeInt != -1){
                                        DeviceService clientDev = ServiceFactory.getDeviceService();
                                        KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
                                        devTypeStr = devType.getName();
                                    }
                                    if(!usage.equals(devTypeStr)){
                                        totalCount = 0;
                                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                                        return Util.successGUIResponse(arr.toString(), locale, headerValue);
                                    }
                                    searchClientsForFoundObjects(kmipObjects);
                                    arr = buildCertificateResponse(kmipObjects, arr);
                                }else{
                                    searchClientsForFoundObjects(kmipObjects);
                                    arr = buildCertificateResponse(kmipObjects, arr);
                                }
                            } else if (uuid.contains("TEMPLATE")){
                                searchClientsForFoundObjects(kmipObjects);
                                arr = buildTemplateResponse(kmipObjects, arr);
                            } else if(uuid.contains("SEC_DATA")){
                                searchClientsForFoundObjects(kmipObjects);
                                arr = buildSecretDataResponse(kmipObjects, arr);
                            } else{
                                totalCount = 0;
                                headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                                debug.exit("server", CLASS_NAME, METHOD_NAME);
                                return Util.successGUIResponse(arr.toString(), locale, headerValue);
                            }

                        // A single matched object always reports a total of 1.
                        totalCount = 1;
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);
                    }else{
                        totalCount = 0;
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);
                    }
                }else{
                    totalCount = 0;
                    headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    return Util.successGUIResponse(arr.toString(), locale, headerValue);
                }
                
            }else{
                // The client mode applies only when deviceType is absent. If several clients match
                // the name, only the first one returned by searchClient is used.
                if (clientName != null && usage == null) {
                    KLMClient client = new KLMClient();
                    client.setName(clientName);
                    debug.trace("server", CLASS_NAME, METHOD_NAME,
                            "Searching Client UUID from clientName");
                    Collection<KLMClient> clients = clientService.searchClient(client);
                    Iterator itr = clients.iterator();
                    KMTObjectToClient objectsToClient = null;
                    String uuidPattern = null;
                    String namePattern = null;
                    
                    if (uuid != null && uuid.length() > 0) {
                        uuidPattern = uuid.replaceAll("\\*", "\\%");
                        debug.trace("server", CLASS_NAME, METHOD_NAME, "uuidPattern is :"+ uuidPattern);
                    } 
                    // replaceAll takes a regex for * and a replacement in which \% is a literal %,
                    // so a name of disk* becomes the pattern disk%.
                    if (name != null && name.length() > 0) {
                        namePattern = name.replaceAll("\\*", "\\%");
                        debug.trace("server", CLASS_NAME, METHOD_NAME, "namePattern is :"+ namePattern);
                    }
                    
                    // If no client matches, arr stays empty and headerValue keeps its initial
                    // empty string.
                    if (itr.hasNext()) {
                        client = (KLMClient) itr.next();
                        clientName = client.getName();
                        // Without patterns, all of the client's objects are fetched. Otherwise the
                        // pattern-matching query is used.
                        if (namePattern == null && uuidPattern == null) {
                            objectsToClient = kmtService.getAllKMTObjectsToAClient(client
                                    .getUuid());
                        } else {
                            objectsToClient = kmtService.getAllKMTObjectsToAClientContainingSpecificPatterns(client
                                    .getUuid(), namePattern, uuidPattern);
                        }
                        // The objectType filtering happens inside the builder, and this mode has
                        // no paging. The total is the number of rows after filtering.
                        arr = buildJSONObjectFromKMTObjects(objectsToClient,
                                objectType, clientName);
                        totalCount = arr.size();
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                    }
                    return Util.successGUIResponse(arr.toString(), locale, headerValue);
                }
                
                // objectType is compared with the toString text of each ObjectType in turn. The
                // first match calls locate with the type attribute included and false as the flag,
                // builds that type's rows and returns. An unknown objectType falls through to the
                // untyped search below.
                if(objectType!=null){
                    objType = new ObjectType(new ObjectTypeValue(ObjectTypes.PRIVATE_KEY));
                    if(objectType.equals(objType.toString())){
                        attributes = fillAttributes(objType, name, uuid);
                        kmipObjects = kmipService.locateKMIPObjects(
                                null, onlineMask,attributes,session,offset,count,sortCol,filters,false,cntHolder);
                        totalCount = cntHolder.getCount();
                        searchClientsForFoundObjects(kmipObjects);
                        arr = buildJSONObject(kmipObjects);
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);
                    }
                    
                    objType = new ObjectType(new ObjectTypeValue(ObjectTypes.PUBLIC_KEY));
                    if(objectType.equals(objType.toString())){
                        attributes = fillAttributes(objType, name, uuid);
                        kmipObjects = kmipService.locateKMIPObjects(
                                null, onlineMask,attributes,session,offset,count,sortCol,filters,false,cntHolder);
                        totalCount = cntHolder.getCount();
                        searchClientsForFoundObjects(kmipObjects);
                        arr = buildJSONObject(kmipObjects);
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);                   
                    }
                    objType = new ObjectType(new ObjectTypeValue(ObjectTypes.SYMMETRIC_KEY));
                    if(objectType.equals(objType.toString())){
                        attributes = fillAttributes(objType, name, uuid);
                        kmipObjects = kmipService.locateKMIPObjects(
                                null, onlineMask,attributes,session,offset,count,sortCol,filters,false,cntHolder);
                        totalCount = cntHolder.getCount();
                        searchClientsForFoundObjects(kmipObjects);
                        arr = buildJSONObject(kmipObjects);
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);                    
                    }
                    objType = new ObjectType(new ObjectTypeValue(ObjectTypes.SECRET_DATA));
                    if(objectType.equals(objType.toString())){
                        attributes = fillAttributes(objType, name, uuid);
                        // Secret data carries no device type, so a DEVICE_TYPE_ID filter means
                        // nothing can match, and the answer is total 0 without querying.
                        if(!filters.isEmpty() && filters.containsKey("DEVICE_TYPE_ID")){
                            totalCount = 0;
                            headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                            debug.exit("server", CLASS_NAME, METHOD_NAME);
                            return Util.successGUIResponse(arr.toString(), locale, headerValue);
                        }
                        kmipObjects = kmipService.locateKMIPObjects(
                                null, onlineMask,attributes,session,offset,count,sortCol,filters,false,cntHolder);
                        totalCount = cntHolder.getCount();
                        searchClientsForFoundObjects(kmipObjects);
                        arr = buildSecretDataResponse(kmipObjects, arr);
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);
                    } 
                    objType = new ObjectType(new ObjectTypeValue(ObjectTypes.CERTIFICATE));
                    if(objectType.equals(objType.toString())){
                        attributes = fillAttributes(objType, name, uuid);
                        kmipObjects = kmipService.locateKMIPObjects(
                                null, onlineMask,attributes,session,offset,count,sortCol,filters,false,cntHolder);
                        totalCount = cntHolder.getCount();
                        searchClientsForFoundObjects(kmipObjects);
                        arr = buildCertificateResponse(kmipObjects, arr);
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);                    
                    }
                    objType = new ObjectType(new ObjectTypeValue(ObjectTypes.TEMPLATE));
                    if(objectType.equals(objType.toString())){
                        attributes = fillAttributes(objType, name, uuid);
                        if(!filters.isEmpty() && filters.containsKey("DEVICE_TYPE_ID")){
                            totalCount = 0;
                            headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                            debug.exit("server", CLASS_NAME, METHOD_NAME);
                            return Util.successGUIResponse(arr.toString(), locale, headerValue);
                        }
                        kmipObjects = kmipService.locateKMIPObjects(
                                null, onlineMask,attributes,session,offset,count,sortCol,filters,false,cntHolder);
                        totalCount = cntHolder.getCount();
                        searchClientsForFoundObjects(kmipObjects);
                        arr = buildTemplateResponse(kmipObjects, arr);
                        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                        debug.exit("server", CLASS_NAME, METHOD_NAME);
                        return Util.successGUIResponse(arr.toString(), locale, headerValue);                    
                    }
                    
                }
                // This is the untyped search for a missing or unrecognized objectType.
                // fillAttributes returns null when both name and uuid are blank, and locate is
                // called with true where the typed calls pass false.
                attributes = fillAttributes(null, name, uuid);
                kmipObjects = kmipService.locateKMIPObjects(
                        null, onlineMask,attributes,session,offset,count,sortCol,filters,true,cntHolder);
                totalCount = cntHolder.getCount();
                searchClientsForFoundObjects(kmipObjects);
                // The rows are built in a fixed order: keys first, then secret data and templates
                // unless a device type filter is set, then certificates. Each builder skips
                // objects that are not its own type.
                arr = buildJSONObject(kmipObjects);
                if(filters.isEmpty() || (!filters.isEmpty() && !filters.containsKey("DEVICE_TYPE_ID"))){
                    arr = buildSecretDataResponse(kmipObjects, arr);
                    arr = buildTemplateResponse(kmipObjects, arr); 
                }
                arr = buildCertificateResponse(kmipObjects, arr);
                // An empty result overrides the located count, so the header total becomes 0. A
                // non-empty result leaves the try block and is sent with cntHolder's count below.
                if(arr.size() == 0) {
                    totalCount = 0;
                    headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    return Util.successGUIResponse(arr.toString(), locale, headerValue);
                }
            }
        } catch (KLMException e) {
            // Errors are only logged. Control continues to the normal success response with
            // whatever rows and count were set before the failure.
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Error :"
                    + e.getLocalizedMessage());
            e.printStackTrace();
            System.out.println("Error :"+e.getLocalizedMessage());
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Error :"
                    + e.getLocalizedMessage());
            e.printStackTrace();
            System.out.println("Error :" + e.getLocalizedMessage());
        }
        
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        // This header is also used for the untyped search's non-empty result and for any path that
        // threw.
        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
        return Util.successGUIResponse(arr.toString(), locale, headerValue);
    }
    
    /**
     * Makes one kmtService lookup per object and sets the client on the object itself, so the
     * later builders read it through getClient. Objects with no linked client are left unchanged.
     */
    private void searchClientsForFoundObjects(
            Collection<KMIPObject> kmipObjects) throws KLMException {
        for (KMIPObject kmipObject : kmipObjects) {
            KLMClient client = kmtService.getClientToAnObject(kmipObject.getUUID());
            if (client != null) {
                kmipObject.setClient(client);
            }
        }

    }

    /**
     * Appends rows to the array it is given and returns that same array, so calls can be chained
     * after buildJSONObject. Objects that are not SecretData leave result empty and are skipped by
     * the size check. The deviceType field is always null for secret data.
     */
    private JSONArray buildSecretDataResponse(Collection<KMIPObject> kmipObjects, JSONArray arr) throws Exception{
        debug.entry("server", CLASS_NAME, "buildSecretDataResponse");

        OrderedJSONObject result = null;
        for(KMIPObject sData : kmipObjects){
            result = new OrderedJSONObject();
            // The instanceof test is false for null, so the null check beside it only repeats that
            // condition.
            if (sData != null && sData instanceof SecretData) {
                KLMClient client = sData.getClient();
                if (client != null) {
                result.put("clientName", escapeHtmlCharacters(client.getName()));
                }
                SecretData secData = (SecretData) sData;
                result.put("uuid", escapeHtmlCharacters(secData.getUUID()));
                Name kmipName = secData.getNames();
                if(kmipName!=null){
                    @SuppressWarnings("unchecked")
                    Iterator<IndexedAttributeValue> iter = (Iterator<IndexedAttributeValue>) kmipName.getIterator();
                    // Only the first indexed name value is shown, even when the object has several
                    // names.
                    Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
                    String name = nv.getName();
                    result.put("name", escapeHtmlCharacters(name));
                }else{
                // A missing Name attribute is written as a null name value.
                result.put("name", kmipName);
                }
                result.put("deviceType", null);
                result.put("objectType", escapeHtmlCharacters(secData.getObjectType().toString()));
            }
            // The row is added only if something was put in it.
            if(result.size() > 0){
                arr.add(result);
            }
        }
        
        debug.exit("server", CLASS_NAME, "buildSecretDataResponse");

        return arr;
    }
    
    /**
     * Appends certificate rows to the given array in the same way as the secret data builder.
     * Unlike buildJSONObject, it calls lookupDeviceType for every certificate that has a device
     * type, with no per-call cache.
     */
    private JSONArray buildCertificateResponse(Collection<KMIPObject> kmipObjects, JSONArray arr) throws Exception{
        debug.entry("server", CLASS_NAME, "buildCertificateResponse");

        OrderedJSONObject result = null;
        for(KMIPObject tData : kmipObjects){
            result = new OrderedJSONObject();
            if (tData != null && tData instanceof KLMCertificate) {
                KLMCertificate cert = (KLMCertificate) tData;
                int devtypeInt = cert.getDeviceType();
                String devTypeStr = null;
                KLMClient client = tData.getClient();
                if (client != null) {
                    result.put("clientName", escapeHtmlCharacters(client.getName()));
                }
                // -1 means the certificate has no device type, so deviceType stays null in the
                // row.
                if(devtypeInt != -1){
                    DeviceService clientDev = ServiceFactory.getDeviceService();
                    KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
                    devTypeStr = devType.getName();
                }
                result.put("uuid", escapeHtmlCharacters(cert.getUUID()));
                Name kmipName = cert.getNames();
                if(kmipName!=null){
                    @SuppressWarnings("unchecked")
                    Iterator<IndexedAttributeValue> iter = (Iterator<IndexedAttributeValue>) kmipName.getIterator();
                    Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
                    String name = nv.getName();
                    result.put("name", escapeHtmlCharacters(name));
                }else{
                    result.put("name", kmipName);
                }
                result.put("deviceType", escapeHtmlCharacters(devTypeStr));
                result.put("objectType", escapeHtmlCharacters(cert.getObjectType().toString()));
            }
            if(result.size() > 0){
                arr.add(result);
            }
        }
        
        debug.exit("server", CLASS_NAME, "buildCertificateResponse");

        return arr;
    }
    
    /**
     * Appends template rows. Templates are given a null deviceType, which is why listObjects
     * leaves them out whenever a DEVICE_TYPE_ID filter is present.
     */
    private JSONArray buildTemplateResponse(Collection<KMIPObject> kmipObjects, JSONArray arr) throws Exception{
        debug.entry("server", CLASS_NAME, "buildTemplateResponse");

        OrderedJSONObject result = null;
        for(KMIPObject tData : kmipObjects){
            result = new OrderedJSONObject();
            if (tData != null && tData instanceof KMIPTemplate) {
                KMIPTemplate temData = (KMIPTemplate) tData;
                result.put("uuid", escapeHtmlCharacters(temData.getUUID()));
                Name kmipName = temData.getNames();
                KLMClient client = tData.getClient();
                if (client != null) {
                    result.put("clientName", escapeHtmlCharacters(client.getName()));
                }
                if(kmipName!=null){
                    @SuppressWarnings("unchecked")
                    Iterator<IndexedAttributeValue> iter = (Iterator<IndexedAttributeValue>) kmipName.getIterator();
                    Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
                    String name = nv.getName();
                    result.put("name", escapeHtmlCharacters(name));
                }else{
                result.put("name", kmipName);
                }
                result.put("deviceType", null);
                result.put("objectType", escapeHtmlCharacters(temData.getObjectType().toString()));
            }
            if(result.size() > 0){
                arr.add(result);
            }
        }
        
        debug.exit("server", CLASS_NAME, "buildTemplateResponse");

        return arr;
    }

    /**
     * Starts a new array, so it must be the first builder in a chain. Keys are chosen by their
     * type text containing KEY, which covers private, public and symmetric keys, and are then cast
     * to KLMKey. deviceTypeMap stores device type names only for this call: fifty keys that share
     * one device type id cause a single lookupDeviceType call.
     */
    private JSONArray buildJSONObject(Collection<KMIPObject> kmipObjects) throws Exception {
        debug.entry("server", CLASS_NAME, "buildJSONObject");

        Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();
        OrderedJSONObject result = null;
        JSONArray arr = new JSONArray();
        for(KMIPObject data : kmipObjects){
            result = new OrderedJSONObject();
            if (data != null && ((data.getObjectType().toString().contains("KEY")))) {
                KLMKey key = (KLMKey) data;
                int devtypeInt = key.getDeviceType();
                String devTypeStr = null;
                KLMClient client = data.getClient();
                if (client != null) {
                    result.put("clientName", escapeHtmlCharacters(client.getName()));
                }
                if(devtypeInt != -1){
                    // The first key with a given id looks up the name and stores it. Later keys
                    // with that id read the stored name.
                    if(!deviceTypeMap.containsKey(devtypeInt)){
                        DeviceService clientDev = ServiceFactory.getDeviceService();
                        KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
                        devTypeStr = devType.getName();
                        deviceTypeMap.put(devtypeInt, devTypeStr);
                    }else{
                        devTypeStr = deviceTypeMap.get(devtypeInt);
                    }
                }
                result.put("uuid", escapeHtmlCharacters(key.getUUID()));
                Name kmipName = key.getNames();
                if(kmipName!=null){
                    @SuppressWarnings("unchecked")
                    Iterator<IndexedAttributeValue> iter = (Iterator<IndexedAttributeValue>) kmipName.getIterator();
                    Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
                    String name = nv.getName();
                    result.put("name", escapeHtmlCharacters(name));
                }else{
                result.put("name", kmipName);
                }
                result.put("deviceType", escapeHtmlCharacters(devTypeStr));
                result.put("objectType", escapeHtmlCharacters(key.getObjectType().toString()));
            }
            if(result.size() > 0){
                arr.add(result);
            }
        }
        
        debug.exit("server", CLASS_NAME, "buildJSONObject");

        return arr;
    }
    
    /**
     * Builds rows from the client relation records instead of full KMIP objects. deviceType is
     * always GENERIC and clientName is the resolved client name. When objectType is given, a row
     * is kept only if its type name equals objectType exactly, and because there is no paging
     * every record is examined.
     */
    private JSONArray buildJSONObjectFromKMTObjects(KMTObjectToClient kmtObjectToClient, String objectType, String clientName) throws Exception {
        debug.entry("server", CLASS_NAME, "buildJSONObjectFromKMTObjects");
        OrderedJSONObject result = null;
        JSONArray arr = new JSONArray();
        // getAllObjectsToAClient is read directly, so kmtObjectToClient must not be null.
        List<KMTObject> kmtObjects = kmtObjectToClient.getAllObjectsToAClient();
        for (KMTObject kmtObject : kmtObjects) {
            debug.trace("server", CLASS_NAME, "buildJSONObjectFromKMTObjects", "kmtObjectUUID : " + kmtObject.getUuid());
            result = new OrderedJSONObject();

            // The row is built the same way in both branches, and only the exact-match check below
            // decides whether it is added.
            if (objectType != null) {
                result.put("name", escapeHtmlCharacters(kmtObject.getName()));
                result.put("uuid", escapeHtmlCharacters(kmtObject.getUuid()));
                result.put("objectType", escapeHtmlCharacters(kmtObject.getTypeName()));
                result.put("clientName", escapeHtmlCharacters(clientName));
                result.put("deviceType", "GENERIC");
                if (objectType.equals(kmtObject.getTypeName())) {
                    arr.add(result);
                }
            } else {
                result.put("name", escapeHtmlCharacters(kmtObject.getName()));
                result.put("uuid", escapeHtmlCharacters(kmtObject.getUuid()));
                result.put("objectType", escapeHtmlCharacters(kmtObject.getTypeName()));
                result.put("clientName", escapeHtmlCharacters(clientName));
                result.put("deviceType", "GENERIC");
                arr.add(result);
            }

        }
        debug.exit("server", CLASS_NAME, "buildJSONObjectFromKMTObjects");
        return arr;
    }

    /**
     * Builds the KMIP search attributes in a fixed order: object type, then UniqueIdentifier, then
     * Name at index 0. Blank strings count as absent because they are trimmed before the length
     * check. For example, a symmetric key type with name abc and no uuid gives [objType,
     * Name(abc)].
     */
    private Attribute[] fillAttributes(ObjectType objType, String name, String uuid){
        Attribute[] attributes = null;
        
        // With a type, the array always contains at least the type.
        if(objType != null){
            if(uuid!=null && uuid.trim().length()>0){
                if(name!=null && name.trim().length()>0){
                    attributes = new Attribute[]{objType, new UniqueIdentifier(uuid),
                            new Name(new NameValue(0, name))};
                 }else{
                    attributes = new Attribute[]{objType, new UniqueIdentifier(uuid)};
                 }
            }else if(name!=null && name.trim().length()>0){
                attributes = new Attribute[]{objType, new Name(new NameValue(0, name))};
            }else{
                attributes = new Attribute[]{objType};
            }
        }else{
            // Without a type, blank name and uuid leave attributes null, which is what the untyped
            // search in listObjects passes on.
            if(uuid!=null && uuid.trim().length()>0){
                if(name!=null && name.trim().length()>0){
                    attributes = new Attribute[]{new UniqueIdentifier(uuid),
                            new Name(new NameValue(0, name))};
                 }else{
                    attributes = new Attribute[]{new UniqueIdentifier(uuid)};
                 }
            }else if(name!=null && name.trim().length()>0){
                attributes = new Attribute[]{new Name(new NameValue(0, name))};
            }
        }
        return attributes;
    }

    /**
     * Returns one object's attributes as a flat JSON object of localized label to prefixed value,
     * for the GUI detail view. The objectType query parameter, not the fetched object, decides
     * which display method is used and which cast is applied. If it matches none of the six types,
     * an empty object is returned. A KLMException is printed, and whatever was filled before it is
     * still returned as success.
     */
    @GET
    @Path("{uuid}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSingleObject(@PathParam("uuid") String uuid) {
        final String METHOD_NAME = "getSingleObject";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        
        // The header is always "1" because exactly one object is described.
        String headerValue = "1";
        KMIPObject obj = null;
        OrderedJSONObject result = new OrderedJSONObject();
        
        String objectType = getParameterString(servletRequest, "objectType");
        try {
            ObjectType objType = new ObjectType(new ObjectTypeValue(ObjectTypes.PRIVATE_KEY));
            obj = kmipService.get(uuid, session);
            // All three key types share displayKey, and each comparison builds a fresh ObjectType
            // to get its text.
            if(objectType.equals(objType.toString()) || objectType.equals(new ObjectType(new ObjectTypeValue(ObjectTypes.PUBLIC_KEY)).toString()) || objectType.equals(new ObjectType(new ObjectTypeValue(ObjectTypes.SYMMETRIC_KEY)).toString())){
                KLMKey key = (KLMKey) obj;
                result = displayKey(key, result);
            }else if(objectType.equals(new ObjectType(new ObjectTypeValue(ObjectTypes.SECRET_DATA)).toString())){
                SecretData sd = (SecretData) obj;
                result = displaySecretData(sd, result);
            }else if(objectType.equals(new ObjectType(new ObjectTypeValue(ObjectTypes.CERTIFICATE)).toString())){
                KLMCertificate certificate = (KLMCertificate) obj;
                result = displayCertificate(certificate,result);
            }else if(objectType.equals(new ObjectType(new ObjectTypeValue(ObjectTypes.TEMPLATE)).toString())){
                KMIPTemplate template = (KMIPTemplate) obj;
                result = displayTemplate(template,result);
            }
        } catch (KLMException e) {
            e.printStackTrace();
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        // The same success response is built on the error path too.
        return Util.successGUIResponse(result.toString(), locale, headerValue);
    }

    /**
     * Creates a KMIP client from a JSON body and can link a client certificate to it.
     * clientCertSelectedOption is compared without case against "none", "imporCert" and
     * "acceptCert". imporCert imports a file and sets the TRUSTED flag, and acceptCert accepts a
     * pending certificate by uuid. Any value other than none then finds the certificate by
     * certAlias in the configured keystore and stores a client-certificate relation with its hash.
     * If the name already exists, nothing is created and code "2" is returned.
     */
    @PUT
    @Path("addKMIPClient")
    @Produces(MediaType.APPLICATION_JSON)
    public Response addKMIPClient(OrderedJSONObject reqBody) throws JMRuntimeException, IOException {
        final String METHOD_NAME = "addKMIPClient";
        debug.entry("server", CLASS_NAME, "addKMIPClient");
        String clientName = "";
        String uuidClientCert = null;
        String certUuid = ""; 
        String clientCertSelectedOption = "";
        // A local ClientService is created here instead of using the clientService field.
        ClientService clientSvc = new ClientService();
        OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
        JSONArray resultJSONArr = new JSONArray();
        try {
            // Both values must be present and non-blank before any change is made. certAlias is
            // read only once a certificate option is chosen.
            clientName = getParameterStringRequiredNonBlank(reqBody, "clientName");
            clientCertSelectedOption = getParameterStringRequiredNonBlank(reqBody, "clientCertSelectedOption");

            KLMClient client = new KLMClient();
            KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
            client.setName(clientName);
            // The name search decides between creating a client and reporting a duplicate. The
            // cast assumes the service returns an ArrayList.
            ArrayList<KLMClient> clients = (ArrayList<KLMClient>) clientSvc.searchClient(client);
            if (clients.size() == 0) {
                client = new KLMClient();
                client.setName(clientName);
                client.setType(KLMClient.TYPE_CLIENT);
                client = clientSvc.addClient(client);
                uuidClientCert = client.getUuid();
                debug.trace("console", CLASS_NAME, "addKMIPClient", "Client '" + clientName + "' added with UUID: " + uuidClientCert);
                // With "none" the client is created and no certificate relation is stored.
                if(!clientCertSelectedOption.equalsIgnoreCase("none")){
                    String certAlias = getParameterStringRequiredNonBlank(reqBody, "certAlias");
                    // The mbeanclient ConfigService is a separate class from the ConfigService
                    // field type, which is why it is written with its full package name.
                    com.ibm.tklm.mbeanclient.ConfigService configService = com.ibm.tklm.mbeanclient.ConfigService.getInstance();
                    String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);
                    KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                    KLMCertificate cert = null;
                    // "imporCert" is matched exactly as written, ignoring case.
                    if(clientCertSelectedOption.equalsIgnoreCase("imporCert")){
                        String certFile = getParameterStringRequiredNonBlank(reqBody, "import_path_id_browsetext");

                        String deviceType = DefaultDeviceType.SSLClient.getDeviceTypeName();
                        // The file is imported under certAlias with the SSLClient device type,
                        // then read back by alias to get the UUID that the TRUSTED update needs.
                        keyCertManagement.importCertificate(certFile, null, certAlias, keyStoreName, deviceType, null);
                        cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
                        certUuid = cert.getUUID();
                        // Trust the client certificate as it is being added to the server.
                        KLMCertificate certTemplate = new KLMCertificate();
                        // The template carries only the trusted value, which is applied to the
                        // imported certificate by UUID.
                        certTemplate.setTrusted(KLMCertificate.TRUSTED);
                        keyCertManagement.updateCertificate(certUuid, certTemplate);
                        debug.trace("console", CLASS_NAME, "addKMIPClient", "Trusted client certificate '" + certAlias + "' imported with UUID: " + certUuid);
                    }else if(clientCertSelectedOption.equalsIgnoreCase("acceptCert")){
                        // For acceptCert the pending certificate is named by the uuid field and
                        // stored under certAlias.
                        certUuid = getParameterStringRequiredNonBlank(reqBody, "uuid");
                        configService.acceptPendingClientCert(certUuid, certAlias);
                        debug.trace("console", CLASS_NAME, "addKMIPClient", "Accepted client certificate '" + certAlias + "' with UUID: " + certUuid);
                    }

                    // This lookup runs for every option other than none, so it reads the
                    // certificate that import or accept just placed under certAlias. The relation
                    // stores the UUID and hash found here, not the earlier certUuid values.
                    cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
                    certUuid = cert.getUUID();
                    byte[] hash = cert.getHashValue();
                    clientKeyCertRelation.setClientUUID(uuidClientCert);
                    clientKeyCertRelation.setKeyCertUUID(certUuid);
                    clientKeyCertRelation.setKeyCertHash(hash);
                    // Creating the relation is the last step that can fail. A failure here still
                    // removes the new client in the catch below.
                    clientKeyCertRelation = clientSvc.addClientKeyCertRelation(clientKeyCertRelation);
                }
                // Success reports the new client's UUID.
                resultOrderedJSON.put(CODE, "0");
                resultOrderedJSON.put(STATUS, resource.getString("CTGKM6026I"));
                resultOrderedJSON.put("clientUUID", escapeHtmlCharacters(uuidClientCert));
                resultJSONArr.add(resultOrderedJSON);
            } else {
                client = clients.get(0);
                // A duplicate name gives code "2" with message CTGKM8001E, and nothing is changed.
                resultOrderedJSON.put(CODE, "2");
                resultOrderedJSON.put(STATUS, resource.getString("CTGKM8001E"));
                resultJSONArr.add(resultOrderedJSON);
            }

        } catch (KLMException e) {
            // uuidClientCert is set only after the client was added, so this branch removes the
            // client only if this request created it.
            debug.trace("server", CLASS_NAME, "addKMIPClient", e);
            debug.exit("server", CLASS_NAME, "addKMIPClient");
            try {
                // If deletion fails, code "3" carries that error's message and the first error is
                // not reported.
                if (uuidClientCert != null && uuidClientCert.length() > 0) {
                    clientSvc.deleteClient(uuidClientCert);
                }
            } catch (KLMException klmException) {
                resultOrderedJSON.put(CODE, "3");
                resultOrderedJSON.put(STATUS, klmException.getMessage(locale));
                resultJSONArr.add(resultOrderedJSON);
                return Util.successResponse(resultJSONArr.toString(), locale);
            }
            // After a rollback, code "1" returns the original error's message. Both codes still go
            // out in a success response.
            resultOrderedJSON.put(CODE, "1");
            resultOrderedJSON.put(STATUS, e.getMessage(locale));
            resultJSONArr.add(resultOrderedJSON);
            return Util.successResponse(resultJSONArr.toString(), locale);
        } catch (Exception e) {
            // Only KLMException triggers the client deletion. Other exceptions go to handleError,
            // and a client created earlier in this request is kept.
            debug.trace("server", CLASS_NAME, "addKMIPClient", e);
            debug.exit("server", CLASS_NAME, "addKMIPClient");
            return handleError(e, HttpMethod.PUT, "error", "CTGKM8001E");
        }
        return Util.successResponse(resultJSONArr.toString(), locale);
    }

    /**
     * Lists all client names twice, as label and as name, for a selection control. The total is
     * the full client count.
     */
    @GET
    @Path("listOfKMIPClientsName")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listAllKMIPClientsName(){
        final String METHOD_NAME = "listAllKMIPClientsNames";
        debug.entry("server", CLASS_NAME, "listAllKMIPClientsNames");
        String headerValue = "";
        JSONArray resultJSONArr = new JSONArray();
        
        try {
            String clientName = null;
            ClientService clientSvc = new ClientService();
            // getAllClients is cast to ArrayList, so the service must return that type.
            ArrayList<KLMClient> clients = (ArrayList<KLMClient>) clientSvc.getAllClients();
            int totalCount = clients.size();
            Iterator<KLMClient> itrClients = clients.iterator();
            KLMClient klmClient = null;
            OrderedJSONObject resultOrderedJSON = null;
            while (itrClients.hasNext()) {
                klmClient = itrClients.next();
                clientName = klmClient.getName();
                resultOrderedJSON = new OrderedJSONObject();
                resultOrderedJSON.put("label", escapeHtmlCharacters(clientName));
                resultOrderedJSON.put("name", escapeHtmlCharacters(clientName));
                resultJSONArr.add(resultOrderedJSON);
            }
            headerValue = servletRequest.getHeader("Range") + "/" +String.valueOf(totalCount);
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, "listAllKMIPClientsNames", e);
            debug.exit("server", CLASS_NAME, "listAllKMIPClientsNames");
            // On error the response is the still-empty array, sent with HTTP status 200.
            return Util.errorGUIResponse(200,resultJSONArr.toString(), locale);
        }
        return Util.successGUIResponse(resultJSONArr, locale, headerValue);
    }
    
    /**
     * Builds one grid row per client with its UUID, name, certificate alias, a text summary of
     * owned key types, and an object count. Key pairs are counted once through PRIVATEKEY and
     * shown as both a public and a private entry. For example, 3 symmetric keys and 2 pairs give
     * "Symmetric Key (3)\tPublic Key (2)\tPrivate Key (2)\t" and a count of 3+2+2 = 7.
     */
    @GET
    @Path("listAllKMIPClients")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listAllKMIPClients(){
        final String METHOD_NAME = "listAllKMIPClients";
        debug.entry("server", CLASS_NAME, "listAllKMIPClients");
        String headerValue = "";
        JSONObject resultJSON = new JSONObject();
        JSONArray resultJSONArr = new JSONArray();
        try {
            ClientService clientSvc = new ClientService();
            KLMClient klmClient = new KLMClient();
            KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
            KLMCertificate klmCert = new KLMCertificate();
            KMTObjectToClient objToClient = new KMTObjectToClient();
            KLMKey key = new KLMKey();
            ObjectType objType = new ObjectType(new ObjectTypeValue(ObjectTypes.SYMMETRIC_KEY));
            ObjectType pubKeyObjType = new ObjectType(new ObjectTypeValue(ObjectTypes.PUBLIC_KEY));
            ObjectType privKeyObjType = new ObjectType(new ObjectTypeValue(ObjectTypes.PRIVATE_KEY));
            // The result is cast to ArrayList, so the service must return that type.
            ArrayList<KLMClient> clients = (ArrayList<KLMClient>) clientSvc.getAllClients();
            Iterator<KLMClient> itrClients = clients.iterator();
            debug.trace("console", CLASS_NAME, "listAllKMIPClients", "Clients Size is : " + clients.size());
            int clientCount = 0;
            String clientUUID = null;
            String clientName = null;
            String clientCertUUID = null;
            String clientCertName = null;
            String clientCert = null;
            String clientObj = ""; 
            String keyType = "";
            
            String objectsTypeOwned = null;
            int noOfObjects = 0;
            OrderedJSONObject resultOrderedJSON = null;
            while (itrClients.hasNext()) {
                klmClient = itrClients.next();
                clientUUID = klmClient.getUuid();
                clientCertUUID = null;
                clientCertName = "";
                // If a client has several certificate relations, the loop keeps the UUID of the
                // last one returned.
                ArrayList<KLMClientKeyCertRelation> clientKeyCerts = (ArrayList<KLMClientKeyCertRelation>) clientSvc.getClientKeyCertsByClient(clientUUID);
                Iterator<KLMClientKeyCertRelation> itClientKeyCerts = clientKeyCerts.iterator();
                while(itClientKeyCerts.hasNext()){
                    clientKeyCertRelation = itClientKeyCerts.next();
                    clientCertUUID = clientKeyCertRelation.getKeyCertUUID();
                }
 
                // With no relation, clientCertName stays empty and no certificate lookup is made
                // for that client.
                if(clientCertUUID != null && !clientCertUUID.equals("")){
                   klmCert = certService.searchCertificate(userSession, clientCertUUID);
                    clientCertName = klmCert.getAlias();
                }
                
                // Two count queries are made for each client.
                int symmkeyObjectCount = kmtService.getObjectCountsToAClient(clientUUID, KMTObjectTypeEnum.SYMMETRICKEY);
                int keypairObjectCount = kmtService.getObjectCountsToAClient(clientUUID, KMTObjectTypeEnum.PRIVATEKEY);
                
                clientName = klmClient.getName();
                clientCert = clientCertName;
                
                ArrayList<String> keyTypeArr = new ArrayList<String>();
                // Types with a zero count are left out of the summary.
                if(symmkeyObjectCount > 0){
                    keyTypeArr.add("Symmetric Key" + " (" + symmkeyObjectCount + ")");
                }
                if(keypairObjectCount > 0){
                    keyTypeArr.add("Public Key" + " (" + keypairObjectCount + ")");
                    keyTypeArr.add("Private Key" + " (" + keypairObjectCount + ")");
                }
                // Each entry is followed by a tab, so the text ends with one, and a client with no
                // keys gets an empty string.
                String listString = "";
                for(String s : keyTypeArr){
                    listString = listString + s + "\t";
                }
                objectsTypeOwned = listString.toString();
                // The pair count is added twice to match the public and private entries in the
                // summary.
                noOfObjects = symmkeyObjectCount + keypairObjectCount + keypairObjectCount;

                resultOrderedJSON = new OrderedJSONObject();
                resultOrderedJSON.put("clientUUID",escapeHtmlCharacters(clientUUID));
                resultOrderedJSON.put("clientName", escapeHtmlCharacters(clientName));
                resultOrderedJSON.put("clientCert", escapeHtmlCharacters(clientCert));
                resultOrderedJSON.put("objectsTypeOwned", escapeHtmlCharacters(objectsTypeOwned));
                resultOrderedJSON.put("noOfObjects", noOfObjects);
                resultJSONArr.add(resultOrderedJSON);

                clientCount = clientCount + 1;
            }

            // The total is the number of clients processed, which equals the number of rows.
            headerValue = servletRequest.getHeader("Range") + "/" +String.valueOf(clientCount);
            resultJSON.put(ITEMS, resultJSONArr);
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, "listAllKMIPClients", e);
            debug.exit("server", CLASS_NAME, "listAllKMIPClients");
            return Util.errorGUIResponse(200,resultJSON.toString(), locale);
        }
        // Only the array is sent on success. resultJSON, which wraps it under items, is sent only
        // on the error path.
        return Util.successGUIResponse(resultJSONArr.toString(), locale, headerValue);
    }

    /**
     * Lists SSLClient-type certificates that no client relation refers to, each with its alias,
     * UUID and a status code from getStatus. Each search result is read again by alias in the
     * configured keystore, and that copy gives the UUID used in the relation search and the
     * status.
     */
    @GET
    @Path("getAllClientCertificatesNotInUse")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllClientCertificatesNotInUse() throws JMRuntimeException, KLMException, IOException{
        debug.entry("console", CLASS_NAME, "getAllClientCertificatesNotInUse()");

        JSONArray certificates = new JSONArray();
        String headerValue = "";
        int certCount  = 0;
        // The notification window and the current time are read once, so every certificate is
        // judged against the same instant.
        int notificationDays = getNotificationDays();
        Date currentDate = Calendar.getInstance().getTime();
        com.ibm.tklm.mbeanclient.ConfigService configService = com.ibm.tklm.mbeanclient.ConfigService.getInstance();
        String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);
        KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
        
        Vector<Integer> deviceTypes = new Vector<Integer>();
        // The ordinal of the SSLClient constant is the device type value searched for.
        deviceTypes.add(DefaultDeviceType.SSLClient.ordinal());
        KLMCertificate searchParams = new KLMCertificate();
        searchParams.setDeviceTypes(deviceTypes);
        ClientService clientSvc = new ClientService();
        KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
        
        // The raw Collection and Iterator need the cast to KLMCertificate below.
        Collection klmCertList = keyCertManagement.searchCertificates(searchParams);
        Iterator klmCertIte = klmCertList.iterator();
        while(klmCertIte.hasNext()) {
            KLMCertificate klmCertificate = (KLMCertificate) klmCertIte.next();
            String certAlias = klmCertificate.getAlias();
            String certUuid  = "";
            KLMCertificate cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
            // One relation template is reused. Its key-cert UUID is overwritten before each
            // search, so only the current certificate is matched.
            clientKeyCertRelation.setKeyCertUUID(cert.getUUID());
            String status = getStatus(notificationDays, currentDate, cert);
            ArrayList<KLMClientKeyCertRelation> clientKeyCertRelations = (ArrayList<KLMClientKeyCertRelation>) clientSvc.searchClientKeyCertRelation(clientKeyCertRelation);
            OrderedJSONObject certificate = new OrderedJSONObject();
            // A certificate is listed only when no relation names it, and certCount counts exactly
            // those rows.
            if(clientKeyCertRelations.size() == 0){
                certUuid = cert.getUUID();
                certificate.put(KS_ALIAS, escapeHtmlCharacters(certAlias));
                certificate.put(CERT_UUID, escapeHtmlCharacters(certUuid));
                certificate.put(STATUS, escapeHtmlCharacters(status));
                certCount = certCount + 1;
                certificates.add(certificate);
            }
        }

        // The total counts only the listed certificates, not every one examined.
        headerValue = servletRequest.getHeader("Range") + "/" +String.valueOf(certCount);
        JSONObject result = new JSONObject();
        result.put(ITEMS, certificates);

        debug.trace("console", CLASS_NAME, "getAllClientCertificatesNotInUse", "Result: " + result.toString());
        debug.exit("console", CLASS_NAME, "getAllClientCertificatesNotInUse()");

        // The items wrapper is used only in the trace output, and the bare array is what is
        // returned.
        return Util.successGUIResponse(certificates.toString(), locale, headerValue);
    }
    
    /**
     * Deletes a client and every object linked to it. The relation list is read first, the client
     * is deleted next, and then each linked object's record is removed before it is destroyed as a
     * key or, failing that, as a certificate. Any exception stops the loop and returns code "1",
     * and the deletions already made stay in place. Traces are labelled removeClone.
     */
    @PUT
    @DelModRestricted
    @Path("deleteClient")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteClient(OrderedJSONObject reqBody){
        final String METHOD_NAME = "removeClone";
        debug.entry("server",CLASS_NAME,"removeClone");
        OrderedJSONObject result = new OrderedJSONObject();
        try {
            String clientUUID = getParameterStringRequiredNonBlank(reqBody, "clientUUID");
            KMTObject kmtObject = new KMTObject();
            KMTObjectToClient objToClient = new KMTObjectToClient();
            KLMCertificate klmCert = new KLMCertificate();
            KLMKey klmKey= new KLMKey();
            String clientObj = new String(); 
            ClientService clientSvc = new ClientService();
            objToClient.setClient_uuid(clientUUID);
            // The links are collected before deleteClient runs, and the loop below works only from
            // this list.
            ArrayList<KMTObjectToClient> objClientRel = (ArrayList<KMTObjectToClient>) kmtService.searchClient(objToClient);
            Iterator<KMTObjectToClient> itrObjClientRel = objClientRel.iterator();
            clientSvc.deleteClient(clientUUID);
            while (itrObjClientRel.hasNext()) {
                objToClient = itrObjClientRel.next();
                clientObj = objToClient.getObject_uuid();
                // The object's record is removed before the key or certificate itself is
                // destroyed.
                kmtService.deleteObject(clientObj);
                // searchKey is expected to return a key with a null UUID when the object is not a
                // key, and that case moves on to the certificate lookup.
                klmKey = keyService.searchKey(userSession, clientObj);
                if(klmKey.getUUID() != null){
                    keyService.destroyKey(userSession, klmKey);
                }else{
                    klmCert = certService.searchCertificate(userSession, clientObj);
                    if(klmCert.getUUID() != null){
                        // destroyCertificate is called with true as its last argument.
                        certService.destroyCertificate(userSession, klmCert, true);
                    }
                }
            }

            // The status texts are fixed English strings, not localized messages.
            result.put(CODE, "0");
            result.put(STATUS, "Succeeded");
        }catch(Exception e){
            debug.trace("server",CLASS_NAME,"removeClone",e.getLocalizedMessage());
            e.printStackTrace();
            result.put(CODE, "1");
            result.put(STATUS, "Failed to delete Client !");
            return Util.successResponse(result.toString(), locale);
        }
        return Util.successResponse(result.toString(), locale);
    }

    /**
     * Counts one client's objects by type name, ignoring case, and returns one row per type that
     * has at least one object. Types other than the three key types are ignored. For example, 4
     * symmetric keys, no public keys and 2 private keys give two rows and a total of 2.
     */
    @GET
    @Path("listObjectsOfAClient")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listObjectsOfAClient(){
        final String METHOD_NAME = "listObjectsOfAClient()";
        debug.entry("console", CLASS_NAME, METHOD_NAME);
        
        JSONArray objects = new JSONArray();
        JSONObject result = new JSONObject();
        final String SYM_KEY = "SYMMETRIC_KEY";
        final String PUB_KEY= "PUBLIC_KEY";
        final String PRIV_KEY = "PRIVATE_KEY";
        String headerValue = "";
        int objCount  = 0;
        // clientUUID comes from the query string and is passed unchecked to the service.
        String clientUUID = getParameterString(servletRequest, "clientUUID");
        int symmetricCountObject = 0;
        int pubKeyCountObject = 0;
        int privKeyCountObject = 0;
        try{
        // The object list is cast to ArrayList, so the service must return that type.
        KMTObjectToClient objectsToClient = kmtService.getAllKMTObjectsToAClient(clientUUID);
        ArrayList<KMTObject> kmtObjects = (ArrayList<KMTObject>)objectsToClient.getAllObjectsToAClient();
        for(KMTObject kmtObject : kmtObjects){
            String keyType = kmtObject.getTypeName();
            if(keyType.equalsIgnoreCase(SYM_KEY)){
                symmetricCountObject++;
            } else if(keyType.equalsIgnoreCase(PUB_KEY)){
                pubKeyCountObject++;
            } else if(keyType.equalsIgnoreCase(PRIV_KEY)){
                privKeyCountObject++;
            }
        }

        // The rows always come in the order symmetric, public, private, and each one adds 1 to
        // objCount.
        if(symmetricCountObject > 0){
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", SYM_KEY);
            resultOrderedJSON.put("noOfObjects", symmetricCountObject);
            objects.add(resultOrderedJSON);
            objCount = objCount + 1;
        }
        if(pubKeyCountObject > 0){
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", PUB_KEY);
            resultOrderedJSON.put("noOfObjects", pubKeyCountObject);
            objects.add(resultOrderedJSON);
            objCount = objCount + 1;
        }
        if(privKeyCountObject > 0){
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", PRIV_KEY);
            resultOrderedJSON.put("noOfObjects", privKeyCountObject);
            objects.add(resultOrderedJSON);
            objCount = objCount + 1;
        }
        
        // The total counts rows, which is at most 3, not objects.
        headerValue = servletRequest.getHeader("Range") + "/" +String.valueOf(objCount);
        result.put(ITEMS, objects);
        debug.trace("console", CLASS_NAME, "listObjectsOfAClient", "Result: " + result.toString());
        debug.exit("console", CLASS_NAME, "listObjectsOfAClient()");
        return Util.successGUIResponse(objects.toString(), locale, headerValue);
        } catch(KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Error :"
                    + e.getLocalizedMessage());
            e.printStackTrace();
            System.out.println("Error :"+e.getLocalizedMessage());
            // Both error branches return the still-empty result object with HTTP status 200.
            return Util.errorGUIResponse(200, result.toString(), locale);
        }catch(Exception e){
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Error :"
                    + e.getLocalizedMessage());
            e.printStackTrace();
            System.out.println("Error :"+e.getLocalizedMessage());
            return Util.errorGUIResponse(200, result.toString(), locale);
        }
    }

    /**
     * Replaces a client's certificate link. certAlias is always required. The import and accept
     * options work as in addKMIPClient, and any other value just links the certificate already
     * stored under certAlias. The new certificate is resolved before the old relations are
     * removed, so a lookup failure leaves the existing link in place. The clientUUID field of the
     * response holds the client and certificate UUIDs joined by a comma.
     */
    @PUT
    @Path("updateClientCert")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response updateClientCert(OrderedJSONObject reqBody) throws JMRuntimeException, IOException {
        final String METHOD_NAME = "updateClientCert";
        debug.entry("server", CLASS_NAME, "updateClientCert");
        String clientUUID = "";
        String certUuid = ""; 
        String clientCertSelectedOption = "";
        OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
        JSONArray resultJSONArr = new JSONArray();

        try {
            clientUUID = getParameterStringRequiredNonBlank(reqBody, "clientUUID");
            clientCertSelectedOption = getParameterStringRequiredNonBlank(reqBody, "clientCertSelectedOption");
            ClientService clientSvc = new ClientService();
            KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
            // certAlias is read before the option is checked, so it is required even when only a
            // lookup follows.
            String certAlias = getParameterStringRequiredNonBlank(reqBody, "certAlias");
            com.ibm.tklm.mbeanclient.ConfigService configService = com.ibm.tklm.mbeanclient.ConfigService.getInstance();
            String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);
            KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
            KLMCertificate cert = new KLMCertificate();
            
            if(clientCertSelectedOption.equalsIgnoreCase("imporCert")){
                String certFile = getParameterStringRequiredNonBlank(reqBody, "import_path_id_browsetext");

                String deviceType = DefaultDeviceType.SSLClient.getDeviceTypeName();
                // The file is imported under certAlias with the SSLClient device type, and the
                // TRUSTED flag is then set on it by UUID.
                keyCertManagement.importCertificate(certFile, null, certAlias, keyStoreName, deviceType, null);
                cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
                certUuid = cert.getUUID();
                // Trust the client certificate as it is being added to the server.
                KLMCertificate certTemplate = new KLMCertificate();
                certTemplate.setTrusted(KLMCertificate.TRUSTED);
                keyCertManagement.updateCertificate(certUuid, certTemplate);
                debug.trace("console", CLASS_NAME, "updateClientCert", "Trusted client certificate '" + certAlias + "' imported with UUID: " + certUuid);
            }else if(clientCertSelectedOption.equalsIgnoreCase("acceptCert")){
                certUuid = getParameterStringRequiredNonBlank(reqBody, "uuid");
                configService.acceptPendingClientCert(certUuid, certAlias);
                // Unlike addKMIPClient, the accept path also calls updateCertificate, with a
                // template that has no fields set.
                KLMCertificate certTemplate = new KLMCertificate();
                keyCertManagement.updateCertificate(certUuid, certTemplate);
                debug.trace("console", CLASS_NAME, "updateClientCert", "Accepted client certificate '" + certAlias + "' with UUID: " + certUuid);
            }
            
            // This lookup serves every option and gives the UUID and hash stored in the new
            // relation.
            cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
            certUuid = cert.getUUID();
            byte[] certHash = cert.getHashValue();
            // Delete current client key cert relation if exists.
            ArrayList<KLMClientKeyCertRelation> klmClientKeyCertRel = (ArrayList<KLMClientKeyCertRelation>) clientSvc.getClientKeyCertsByClient(clientUUID);
            // deleteClientCert is called only when at least one relation exists for the client.
            if(klmClientKeyCertRel.size() > 0){
                clientSvc.deleteClientCert(clientUUID);
            }
            // Create new clientKeyCert relation after update.
            clientKeyCertRelation.setClientUUID(clientUUID);
            // The new relation is stored with the certificate's UUID and hash.
            clientKeyCertRelation.setKeyCertUUID(certUuid);
            clientKeyCertRelation.setKeyCertHash(certHash);
            clientKeyCertRelation = clientSvc.addClientKeyCertRelation(clientKeyCertRelation);

            resultOrderedJSON.put(CODE, "0");
            resultOrderedJSON.put(STATUS, "Succeeded");
            resultOrderedJSON.put("clientUUID", clientUUID+", "+certUuid);
            resultJSONArr.add(resultOrderedJSON);
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, "updateClientCert", e);
            debug.exit("server", CLASS_NAME, "updateClientCert");
            // A KLMException gives code "1" with its localized message. Any relations already
            // deleted are not restored.
            resultOrderedJSON.put(CODE, "1");
            resultOrderedJSON.put(STATUS, e.getMessage(locale));
            resultJSONArr.add(resultOrderedJSON);
            return Util.successResponse(resultJSONArr.toString(), locale);
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, "updateClientCert", e);
            debug.exit("server", CLASS_NAME, "updateClientCert");
            // Other exceptions go to handleError with message CTGKM8001E.
            return handleError(e, HttpMethod.PUT, "error", "CTGKM8001E");
        }
        return Util.successResponse(resultJSONArr.toString(), locale);
    }

    /**
     * Reads the expiry warning window in days. A missing, blank or unparsable value gives 30.
     * Integer.parseInt does not trim, so " 15 " also gives 30, while a negative number is accepted
     * as it is.
     */
    private int getNotificationDays() throws KLMException {
        String notificationDays = (String) cnfgService.getConfigEntry(session, CERT_NOTIFY_EXPIRE_IN_DAYS, null);
        if (null == notificationDays || notificationDays.trim().length() <= 0) {
            return NOTIFICATION_DAYS_DEFAULT;
        }
        try {
            return Integer.parseInt(notificationDays);
        } catch (NumberFormatException e) {
            return NOTIFICATION_DAYS_DEFAULT;
        }
    }

    /**
     * Gives a certificate's status code in a fixed order: pending, preactive, compromised,
     * expired, inside the warning window, normal. The deactivation date is treated as the expiry.
     * With 30 notification days, 10.5 days left gives "2" and 45 days left gives "1". A date
     * before now gives "3" whatever the window.
     */
    private String getStatus(int notificationDays, Date currentDate, KLMCertificate klmCertificate) {
        
        // The Calendar step returns the same instant, and it runs before the pending and state
        // checks, so the deactivation date is read and converted for every certificate.
        Date certExpDate = klmCertificate.getDeactivationDate();
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(certExpDate);
        Date expirationDate = calendarDate.getTime();
        // A pending value of 1 decides the status before the state or the dates are checked.
        if(klmCertificate.getPending() == 1){
            return PENDING_STATUS;
        }
        if(klmCertificate.getState() == KLMConstants.KeyState_PREACTIVE){
            return INACTIVE_STATUS;
        }
        if(klmCertificate.getState() == KLMConstants.KeyState_COMPROMISED){
            return COMPROMISED_STATUS;
        }
        // after() is strict, so an expiry equal to the current instant is not yet expired and
        // falls to the window check, where 0 days gives "2".
        if (currentDate.after(expirationDate)) {
            return EXPIRED_STATUS;
        }

        // The float division keeps fractions, so 0.4 days left counts as inside any window of 1
        // day or more.
        float expirationDays = (expirationDate.getTime() - currentDate.getTime()) / DAY;
        // The bound is inclusive: exactly 30.0 days left with a 30-day window gives "2".
        if (expirationDays <= notificationDays) {
            return WARNING_STATUS;
        }
        return NORMAL_STATUS;
    }
    
    /**
     * Writes the template's attributes into result in a fixed order, one entry per label. Ordinary
     * values get a type prefix. Date attributes become an empty string with no prefix when absent,
     * and are otherwise formatted by TKLMUtil.formatAttributeDate after the DATE prefix.
     */
    private OrderedJSONObject displayTemplate(KMIPTemplate kt,
            OrderedJSONObject result){
        displayAttribute(Labels.UNIQUE_IDENTIFIER, VARCHAR+kt.getUUID(), result);
        displayAttribute(Labels.CRYPTOGRAPHIC_ALGORITHM,VARCHAR+kt.getAlgorithm2(), result);
        displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, INTEGER+kt.getLength2(), result);
        displayAttribute(Labels.OPERATION_POLICY_NAME, VARCHAR+kt.getOperationPolicyName(), result);
        displayAttribute(Labels.CRYPTOGRAPHIC_USAGE_MASK, STRING+kt.getUsageMask(), result);
        displayAttribute(Labels.USAGE_LIMITS, STRING+kt.getUsageLimits(), result);
        displayAttribute(Labels.ACTIVATION_DATE, (kt.getActivation()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(kt.getActivation())), result);
        displayAttribute(Labels.PROCESS_START_DATE, (kt.getProcessStart()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(kt.getProcessStart())), result);
        displayAttribute(Labels.PROTECT_STOP_DATE, (kt.getProtectStop()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(kt.getProtectStop())), result);
        displayAttribute(Labels.DEACTIVATION_DATE, (kt.getDeactivation()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(kt.getDeactivation())), result);
        displayAttribute(Labels.CONTACT_INFORMATION, VARCHAR+kt.getContactInformation(), result);
        // Names and customs are shown through their own toString, joined to the prefix.
        displayAttribute(Labels.NAME, VARCHAR+kt.getNames(), result);
        displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS, VARCHAR+kt.getParameters(), result);
        displayAttribute(Labels.OBJECT_GROUP, VARCHAR+kt.getObjectGroups(), result);
        displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR+kt.getApplicationSpecificInformation(), result);
        displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR+kt.getCustoms(), result);
        displayAttribute(Labels.INITIAL_DATE, (kt.getInitial()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(kt.getInitial())), result);
        displayAttribute(Labels.LAST_CHANGED_DATE, (kt.getLastChanged()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(kt.getLastChanged())), result);
        displayAttribute(Labels.DESTROY_DATE, (kt.getDestroy()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(kt.getDestroy())), result);
        displayAttribute(Labels.ARCHIVE_DATE, (kt.getArchive()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(kt.getArchive())), result);
        displayAttribute(Labels.OWNER, VARCHAR+kt.getOwner(), result);
        return result;
    }
    
    /**
     * Writes the certificate's fields into certArr. Store fields such as aliases, keystores,
     * state, issuer, subject and long-form dates come first, then the KMIP attributes. A failed
     * device type lookup is ignored and USAGE shows "VARCHAR : null". Group ids and the hash
     * appear only when present.
     */
    private OrderedJSONObject displayCertificate(KLMCertificate cert, OrderedJSONObject certArr){

        String aliasesStr= getListAsString(cert.getAliases());
       String ksNamesStr = getListAsString(cert.getKeyStoreNames());
       // -1 means no device type, so USAGE keeps a null name.
       int devtypeInt = cert.getDeviceType();
       String devTypeStr = null;
       if(devtypeInt != -1){
           try{
               DeviceService clientDev = ServiceFactory.getDeviceService();
               KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
               devTypeStr = devType.getName();
           }catch(KLMException e){
               //just being safe if there is an error then keep the name to null
           }
       }
       // A certificate with no serial number shows the text Pending.
       String serialNumStr = (cert.getSerialNumber()==null)? "Pending" :
           cert.getSerialNumber().toString();

        displayAttribute(Labels.UUID, VARCHAR+cert.getUUID(), certArr);
        displayAttribute(Labels.ALIASES,VARCHAR+aliasesStr, certArr);
        displayAttribute(Labels.DESCRIPTION, VARCHAR+cert.getDescription(), certArr);
        displayAttribute(Labels.KEYSTORE_NAME, VARCHAR+ksNamesStr, certArr);

        String ksUuidsStr = getListAsString(cert.getKeyStoreUuids());
        displayAttribute(Labels.KEYSTORE_UUID, VARCHAR+ksUuidsStr, certArr);
        displayAttribute(Labels.OWNER, VARCHAR+cert.getOwner(), certArr);
        displayAttribute(Labels.STATE, VARCHAR+cert.getStateName(), certArr);
        
        displayAttribute(Labels.ISSUERNAME, VARCHAR + cert.getIssuerName(), certArr);
        displayAttribute(Labels.SUBJECT_NAME, VARCHAR + cert.getSubjectName(), certArr);

        // These dates go through formatLongDateToShortDate, while the KMIP attribute dates further
        // down use formatAttributeDate.
        displayAttribute(Labels.ACTIVATION_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(cert.getActivationDate()), certArr);
        displayAttribute(Labels.ARCHIVE_TIME, DATE+ TKLMUtil.formatLongDateToShortDate(cert.getArchiveDate()), certArr);
        displayAttribute(Labels.COMPROMISE_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(cert.getCompromiseDate()), certArr);
        
        displayAttribute(Labels.CREATION_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(cert.getInitialDate()), certArr);
        displayAttribute(Labels.EXPIRATION_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(cert.getDeactivationDate()), certArr);
        displayAttribute(Labels.DESTROY_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(cert.getDestroyDate()), certArr);
        displayAttribute(Labels.TRUSTED, VARCHAR + String.valueOf(cert.getTrusted()), certArr);
        
        // Each entry of the has-private-key list is turned into text by the certificate and
        // followed by a space.
        StringBuffer displayHasPrivKey = new StringBuffer();
        List<Integer> hasPrivKey = cert.getHasPrivateKey();
        if(null != hasPrivKey) {
            for(int iterations = 0; iterations < hasPrivKey.size(); iterations++){
                displayHasPrivKey.append(cert.getHasPrivateKeyString(
                        (Integer) hasPrivKey.get(iterations))).append(" ");
            }
        displayAttribute(Labels.HASPRIVATEKEY, VARCHAR + displayHasPrivKey.toString(), certArr);
        } else {
            // A null list is passed as null, which displayAttribute shows as an empty string.
            displayAttribute(Labels.HASPRIVATEKEY, null, certArr);
        }
        displayAttribute(Labels.SERIAL_NUMBER, VARCHAR + serialNumStr, certArr);

        // Group ids are shown only when the joined text is not empty.
        String certGrpIds = getListAsString(cert.getCertGroupIDs());
        if (certGrpIds.length() != 0) {
            displayAttribute(Labels.KEY_GROUP_IDS, VARCHAR + certGrpIds, certArr);
        }
        
        String hashValue = "";
        // The hash bytes are shown as HexDumpEncoder output, and the line is left out when there
        // is no hash.
        if (cert.getHashValue() != null) {
            HexDumpEncoder dumpEncoder = new HexDumpEncoder();
            hashValue = dumpEncoder.encode(cert.getHashValue());
        }
        if (hashValue.length() != 0) {
            displayAttribute(Labels.HASH_VALUE, VARCHAR + hashValue, certArr);
        }
        // The device type name is used as the USAGE value.
        displayAttribute(Labels.USAGE, VARCHAR + devTypeStr, certArr);

        displayAttribute(Labels.CERTIFICATE_TYPE, INTEGER+cert.getCertificateType(), certArr);
        displayAttribute(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME, VARCHAR+cert.getSubject(), certArr);
        displayAttribute(Labels.CRYPTOGRAPHIC_ALGORITHM,VARCHAR+cert.getAlgorithm2(), certArr);
        displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, INTEGER+cert.getLength2(), certArr);
        displayAttribute(Labels.CRYPTOGRAPHIC_USAGE_MASK, VARCHAR+cert.getUsageMask(), certArr);
        displayAttribute(Labels.OPERATION_POLICY_NAME, VARCHAR+cert.getOperationPolicyName(), certArr);
        displayAttribute(Labels.CONTACT_INFORMATION, VARCHAR+cert.getContactInformation(), certArr);
        displayAttribute(Labels.REVOCATION_REASON, VARCHAR+cert.getRevokeReason(), certArr);
        // getNames is shown through its toString, not as the single name used in the list rows.
        displayAttribute(Labels.NAME, VARCHAR+cert.getNames(), certArr);
        displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS, VARCHAR+cert.getParameters(), certArr);
        displayAttribute(Labels.OBJECT_GROUP, VARCHAR+cert.getObjectGroups(), certArr);
        displayAttribute(Labels.LINK, INTEGER+cert.getLink(), certArr);
        displayAttribute(Labels.DIGEST, VARCHAR+cert.getDigest(), certArr);
        displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR+cert.getApplicationSpecificInformation(), certArr);
        displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR+cert.getCustoms(), certArr);
        displayAttribute(Labels.TYPE, INTEGER+cert.getObjectType(), certArr);
        displayAttribute(Labels.LAST_CHANGED_DATE, (cert.getLastChanged()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(cert.getLastChanged())), certArr);
        displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE, (cert.getCompromiseOccurrence()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(cert.getCompromiseOccurrence())), certArr);
        displayAttribute(Labels.LEASE_TIME, INTEGER+cert.getLeaseTime(), certArr);
        displayAttribute(Labels.DIGITAL_SIGNATURE_ALGORITHM,VARCHAR+ cert.getDigitalSignatureAlgorithm2(), certArr);
        displayAttribute(Labels.CERTIFICATE_LENGTH, INTEGER+cert.getCertificateLength2(), certArr);
        
        return certArr;
    }
    
    /**
     * Writes the secret data's KMIP attributes in a fixed order. Dates use the empty-when-absent
     * rule, and the type is shown from getTypeName passed through String.valueOf.
     */
    private OrderedJSONObject displaySecretData(SecretData sd, OrderedJSONObject result){
        displayAttribute(Labels.UNIQUE_IDENTIFIER, VARCHAR+sd.getUUID(), result);
        displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, INTEGER+sd.getLength2(), result); 
        displayAttribute(Labels.OPERATION_POLICY_NAME, VARCHAR+sd.getOperationPolicyName(), result);
        displayAttribute(Labels.ACTIVATION_DATE, (sd.getActivation()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(sd.getActivation())), result);
        displayAttribute(Labels.DEACTIVATION_DATE, (sd.getDeactivation()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(sd.getDeactivation())), result);
        displayAttribute(Labels.CONTACT_INFORMATION, VARCHAR+sd.getContactInformation(), result);
        displayAttribute(Labels.REVOCATION_REASON, VARCHAR+sd.getRevokeReason(), result);
        displayAttribute(Labels.NAME, VARCHAR+sd.getNames(), result);
        displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS, VARCHAR+sd.getParameters(), result);
        displayAttribute(Labels.OBJECT_GROUP, VARCHAR+sd.getObjectGroups(), result);
        displayAttribute(Labels.LINK, INTEGER+sd.getLink(), result);
        displayAttribute(Labels.DIGEST, VARCHAR+sd.getDigest(), result);
        displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR+sd.getApplicationSpecificInformation(), result);
        displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR+sd.getCustoms(), result);
        // String.valueOf writes a null type name as the text null.
        displayAttribute(Labels.TYPE, VARCHAR+String.valueOf(sd.getTypeName()), result);
        displayAttribute(Labels.ARCHIVE_DATE, (sd.getArchive()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(sd.getArchive())), result);
        displayAttribute(Labels.INITIAL_DATE, (sd.getInitial()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(sd.getInitial())), result);
        displayAttribute(Labels.LAST_CHANGED_DATE, (sd.getLastChanged()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(sd.getLastChanged())), result);
        displayAttribute(Labels.DESTROY_DATE, (sd.getDestroy()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(sd.getDestroy())), result);
        displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE, (sd.getCompromiseOccurrence()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(sd.getCompromiseOccurrence())), result);
        displayAttribute(Labels.COMPROMISE_DATE, (sd.getCompromise()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(sd.getCompromise())), result);
        displayAttribute(Labels.LEASE_TIME, INTEGER+sd.getLeaseTime(), result);
        displayAttribute(Labels.STATE, VARCHAR+sd.getState2(), result);
        displayAttribute(Labels.OWNER, VARCHAR+sd.getOwner(), result);
        
        return result;
    }
    
    /**
     * Writes a key's store fields, then its KMIP attributes. deviceTypeMap is created inside this
     * method and starts empty on each call. A failed device type lookup leaves the name null, and
     * USAGE is then shown as an empty string. Unlike the certificate view, the device type name is
     * HTML-escaped here, and group ids, hash and usage are written without a type prefix.
     */
    private OrderedJSONObject displayKey(KLMKey key, OrderedJSONObject result){

        Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();
       String aliasesStr = getListAsString(key.getAliases());
       String ksNamesStr = getListAsString(key.getKeyStoreNames());
       int devtypeInt = key.getDeviceType();
       String devTypeStr = null;

       if (devtypeInt != -1) {
               if (!deviceTypeMap.containsKey(devtypeInt)) {
                   try {
                       DeviceService clientDev = ServiceFactory.getDeviceService();
                       KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
                       // The name is escaped before it is stored and displayed.
                       devTypeStr = escapeHtmlCharacters(devType.getName());
                       deviceTypeMap.put(devtypeInt, devTypeStr);
                   } catch (KLMException e) {
                       // just being safe if there is an error then keep the name
                       // to null
                   }
               } else {
                   devTypeStr = (String) deviceTypeMap.get(devtypeInt);
               }
       }       

        displayAttribute(Labels.UUID, VARCHAR+key.getUUID(), result);
        displayAttribute(Labels.DESCRIPTION, VARCHAR+key.getDescription(), result);
        displayAttribute(Labels.ALIASES,VARCHAR+aliasesStr, result);
        displayAttribute(Labels.ALGORITHM,VARCHAR+key.getAlgorithm(), result);
        displayAttribute(Labels.KEY_LENGTH, INTEGER+ Integer.toString(key.getLength()), result);
        displayAttribute(Labels.KEY_TYPE, VARCHAR+key.getType(), result);
        displayAttribute(Labels.OWNER, VARCHAR+key.getOwner(), result);
        displayAttribute(Labels.KEYSTORE_NAME,VARCHAR+ksNamesStr, result);

        String ksUuidsStr = getListAsString(key.getKeyStoreUuids());
        displayAttribute(Labels.KEYSTORE_UUID, VARCHAR+ksUuidsStr, result);
        displayAttribute(Labels.KEY_STATE, VARCHAR+key.getStateName(), result);
        // The long-form dates are formatted by TKLMUtil.formatLongDateToShortDate after the DATE
        // prefix.
        displayAttribute(Labels.ACTIVATION_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(key.getActivationDate()), result);
        displayAttribute(Labels.ARCHIVE_TIME, DATE+ TKLMUtil.formatLongDateToShortDate(key.getArchiveDate()), result);
        displayAttribute(Labels.COMPROMISE_DATE, DATE+TKLMUtil.formatLongDateToShortDate(key.getCompromiseDate()), result);
        displayAttribute(Labels.CREATION_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(key.getInitialDate()), result);
        displayAttribute(Labels.EXPIRATION_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(key.getDeactivationDate()), result);
        displayAttribute(Labels.DESTROY_DATE, DATE+ TKLMUtil.formatLongDateToShortDate(key.getDestroyDate()), result);
        String certGrpIds = getListAsString(key.getKeyGroupIDs());
        // An empty group list is shown as the text null, where the certificate view leaves the
        // line out.
        if (certGrpIds.length() == 0) {
            certGrpIds = "null";
        }
        displayAttribute(Labels.KEY_GROUP_IDS, certGrpIds, result);
        String hashValue = "";
        // The hash is shown as HexDumpEncoder output only when the key has one.
        if (key.getHashValue() != null) {
            HexDumpEncoder dumpEncoder = new HexDumpEncoder();
            hashValue = dumpEncoder.encode(key.getHashValue());
        }
        if (hashValue.length() != 0) {
            displayAttribute(Labels.HASH_VALUE, hashValue, result);
        }
        // A null name from the lookup becomes an empty string in displayAttribute.
        displayAttribute(Labels.USAGE, devTypeStr, result);
        displayAttribute(Labels.USAGE_MASK, VARCHAR + key.getUsageMask(), result);
        displayAttribute(Labels.USAGE_LIMITS, VARCHAR + key.getUsageLimits(), result);
        displayAttribute(Labels.OPERATION_POLICY_NAME, VARCHAR+key.getOperationPolicyName(), result);
        displayAttribute(Labels.PROCESS_START_DATE, (key.getProcessStart()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(key.getProcessStart())), result);
        displayAttribute(Labels.PROTECT_STOP_DATE, (key.getProtectStop()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(key.getProtectStop())), result);
        displayAttribute(Labels.DEACTIVATION_DATE, (key.getDeactivation()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(key.getDeactivation())), result);
        displayAttribute(Labels.CONTACT_INFORMATION, VARCHAR+key.getContactInformation(), result);
        displayAttribute(Labels.REVOCATION_REASON, VARCHAR+key.getRevokeReason(), result);
        displayAttribute(Labels.NAME, VARCHAR+key.getNames(), result);
        displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS, VARCHAR+key.getParameters(), result);
        displayAttribute(Labels.OBJECT_GROUP, VARCHAR+key.getObjectGroups(), result);
        displayAttribute(Labels.LINK, INTEGER+key.getLink(), result);
        displayAttribute(Labels.DIGEST, VARCHAR+key.getDigest(), result);
        displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR+key.getApplicationSpecificInformation(), result);
        displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR+key.getCustoms(), result);
        displayAttribute(Labels.LAST_CHANGED_DATE, (key.getLastChanged()==null ? "" : DATE+ TKLMUtil.formatAttributeDate(key.getLastChanged())), result);
        // The compromise occurrence is converted through Timestamp.valueOf of its toString, so
        // that text must follow the JDBC form yyyy-mm-dd hh:mm:ss[.f...], or an
        // IllegalArgumentException is thrown.
        displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE, (key.getCompromiseOccurrence()==null ? "" : DATE+ TKLMUtil.formatLongDateToShortDate(Timestamp.valueOf(key.getCompromiseOccurrence().toString()))), result);
        displayAttribute(Labels.LEASE_TIME, INTEGER+key.getLeaseTime(), result);
        return result;
    }

    /**
     * Joins strings with a space after each one, including the last: ["a","b"] gives "a b ". A
     * null collection gives an empty string, which callers use to skip empty group lists.
     */
    private String getListAsString(Collection<String> list) {
        StringBuffer result = new StringBuffer(80);
        if(list != null) {
            for (Iterator<String> i = list.iterator(); i.hasNext();) {
                String str = i.next();
                result.append(str).append(' ');
            }
        }
        return result.toString();
    }
    
    /**
     * Puts one entry into result, keyed by the label's localized text. A null attr becomes an
     * empty string. A HashMap passed under CUSTOM_ATTRIBUTES is joined from its Custom values with
     * a comma and a space. Anything else is shown through toString. Two labels with the same text
     * share one key, so the later put replaces the earlier value.
     */
    private void displayAttribute(Labels label, Object attr, OrderedJSONObject result) {
        // A label with no entry in the map gives a null key here.
        String labelString = labels.get(label);
        String value;
        
        if (attr == null) {
            value = "";
        } else if (attr instanceof HashMap && label == Labels.CUSTOM_ATTRIBUTES) {
            // The values come out in HashMap iteration order, with the separator only between
            // entries.
            StringBuffer sb = new StringBuffer();
            @SuppressWarnings("unchecked")
            Iterator<Custom> iter = ((java.util.HashMap) attr).values().iterator();
            while (iter.hasNext()) {
                sb.append(iter.next().toString());
                if (iter.hasNext())
                    sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
            }
            value = sb.toString();
        }
        else {
            value = attr.toString();
        }
        result.put(labelString, value);
    }
    
    /**
     * Turns wildcard query parameters into column filters. A parameter is kept only if it is uuid
     * or name, maps to a column, and contains * or ?. For example, name=disk* gives NAME_VALUE ->
     * disk%, while name=disk adds nothing.
     */
    private Map<String, String> getFilterParameters(HttpServletRequest servletRequest, String[] FILTER_PARAMS) {
        Map<String, String> filters = new HashMap<String, String>();
        String param = null;
        // getParameterMap returns the names of every parameter in the request, and only the two
        // filter names get past the check below.
        Iterator<String> iter = servletRequest.getParameterMap().keySet().iterator();
        while (iter.hasNext()) {
            param = iter.next();
            if (!isFilterParam(param)) {
                continue;
            }
            String colName = getColumnForParamName(param);
            if (colName == null) {
                continue;
            }
            String value = getParameterString(servletRequest, param);
            // A filter value should contain * or ?.
            if (!value.contains("*") && !value.contains("?")) {
                // Values without a wildcard are left for exact matching elsewhere and are not
                // filtered here.
                continue;
            }
            // If the same column somehow appears twice, the later value replaces the earlier one
            // in the map.
            String newValue = convertWildCards(value);
            filters.put(colName, newValue);
        }
        return filters;
    }
    
    /**
     * Reads the sort column from the raw, undecoded query string, for example sort(-uuid). A
     * leading - gives DESC and a leading + or none gives ASC, so sort(-uuid) returns "UUID DESC".
     * The first sort( parameter whose column maps is used, and an unknown column moves on to the
     * next parameter.
     */
    protected String getSortColumn(HttpServletRequest request) {
        try {
            // The raw query string is used because the sort( text is a parameter name, not a name
            // with a value.
            String queryStr = request.getQueryString();
            String[] paramNames = null;
            String order = "ASC";
            // With no query string, paramNames stays null, the loop throws, and the catch returns
            // null, meaning no sort.
            if(queryStr!=null) {
                paramNames = queryStr.split("&");
            }

            for (int i = 0; i < paramNames.length; i++) {
                String paramName = paramNames[i];
                // Only parameters that begin with sort( are considered.
                if (paramName.startsWith("sort(")) {
                    int stIdx = paramName.indexOf('(') + 1;
                    int endIdx = paramName.indexOf(')');
                    // If the closing parenthesis is missing, everything after the opening one is
                    // taken as the column.
                    String colName = endIdx != -1 ? paramName.substring(stIdx, endIdx) : paramName
                            .substring(stIdx);
                    // Either way, the direction sign is removed before the name is mapped to a
                    // column.
                    if (colName.startsWith("-")) {
                        order = "DESC";
                        colName = getColumnForParamName(colName.substring(1));
                    } else if (colName.startsWith("+")) {
                        order = "ASC";
                        colName = getColumnForParamName(colName.substring(1));
                    } else {
                        colName = getColumnForParamName(colName);
                    }
                    // A name that does not map gives null, and the loop goes on to the next
                    // parameter.
                    if (colName != null) {
                        return colName + " " + order;
                    }
                }
            }

            return null;
        } catch (Exception e) {
            // Any parsing exception means no sort column.
            return null;
        }
    }
    
    /**
     * Exact, case-sensitive comparison against FILTER_PARAMS.
     */
    private boolean isFilterParam(String param) {
        for (int i = 0; i < FILTER_PARAMS.length; i++) {
            if (FILTER_PARAMS[i].equals(param))
                return true;
        }
        return false;
    }
    
    /**
     * Maps the public parameter names to database columns. Null, blank or unknown names give null,
     * so callers skip them.
     */
    private String getColumnForParamName(String param) {
        if (param == null || param.trim().length() == 0) {
            return null;
        }
        if (param.equals("uuid")) {
            return "UUID";
        } else if (param.equals("name")) {
            return "NAME_VALUE";
        }
        return null;
    }
    
    /**
     * Replaces every * with % and every ? with _ using literal replace: a?c* becomes a_c%. A null
     * value is returned as null.
     */
    private String convertWildCards(String value) {
        if (value != null) {
            if (value.contains("*")) {
                value = value.replace("*", "%");
            }
            // Both replacements run, so a value that has both wildcard kinds is fully converted.
            if (value.contains("?")) {
                value = value.replace("?", "_");
            }
        }
        return value;
    }
    
    /**
     * Returns the fixed list of object type choices for the GUI, each with a value, which is the
     * ObjectTypes text, and a display name. The last choice has the value None and an empty name.
     * The header is always "1".
     */
    @GET
    @Path("objectType")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getObjectTypeList(){
        final String METHOD_NAME = "getObjectTypeList";
        debug.entry("server", CLASS_NAME, "getObjectTypeList");


        JSONArray arr = new JSONArray();
        OrderedJSONObject obj = new OrderedJSONObject();
        obj.put("value",ObjectType.ObjectTypes.CERTIFICATE.toString());
        obj.put("name","Certificate");
        arr.add(obj);
        
        obj = new OrderedJSONObject();
        obj.put("value",ObjectType.ObjectTypes.SYMMETRIC_KEY.toString());
        obj.put("name","Symmetric Key");
        arr.add(obj);
        
        obj = new OrderedJSONObject();
        obj.put("value",ObjectType.ObjectTypes.PUBLIC_KEY.toString());
        obj.put("name","Public Key");
        arr.add(obj);
        
        obj = new OrderedJSONObject();
        obj.put("value",ObjectType.ObjectTypes.PRIVATE_KEY.toString());
        obj.put("name","Private Key");
        arr.add(obj);
        
        obj = new OrderedJSONObject();
        obj.put("value",ObjectType.ObjectTypes.TEMPLATE.toString());
        obj.put("name","Template");
        arr.add(obj);
        
        obj = new OrderedJSONObject();
        obj.put("value",ObjectType.ObjectTypes.SECRET_DATA.toString());
        obj.put("name","Secret Data");
        arr.add(obj);
        
        obj = new OrderedJSONObject();
        obj.put("value","None");
        obj.put("name","");
        arr.add(obj);
        
        // The list does not depend on server state, so no service is called.
        return Util.successGUIResponse(arr.toString(), locale, "1");
        
    }
    /**
     * Builds an error response with code 1 and the text of messageId from the messages bundle,
     * sent with HTTP status 200. The second argument is used only as the trace label, and callers
     * pass the HTTP method name there. The exception's own message is read but not put into the
     * response.
     */
    private Response handleError(Exception e,
            String methodName, String messageType, String messageId) {

        debug.trace("console", CLASS_NAME, methodName, e);
        // The bundle is resolved for the request locale.
        PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
        String message = pr.getString(messageId);
        String localizedMessage = "";
        // A KLMException gives its message for the request locale, and other exceptions give their
        // plain getMessage text.
        if (e instanceof KLMException) {
            localizedMessage = ((KLMException) e).getMessage(locale);
        } else {
            localizedMessage = e.getMessage();
        }

        {
            // Result is built with code 1, an empty second field, the message id and the looked-up
            // text.
            Result result = new Result(1, "", messageId, message);
            return Util.errorGUIResponse(200, result.toString(), locale);

        }
    }

}
