/*
 * Serves the v1/pendingClientCertificates REST resource, through which a caller lists, accepts or
 * rejects client certificates that wait for approval. Every handler first verifies authentication,
 * then checks its input, then calls the config service with the inherited userSession, and maps a
 * KLMException to a 400 or 500 JSON error. Listing turns each pending certificate into an ordered
 * JSON object whose keys are localized label strings built once in a static block. Accepting
 * either hands role and group to the service or, for certificates outside the
 * many-devices-to-many-keys family, first creates or reuses a generic client device group named
 * after the alias and binds the certificate to it.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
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

@Path("v1/pendingClientCertificates")
public class PendingClientCertResource extends APIResource {
    /**
     * Used as the class argument of every debug entry, exit and trace call.
     */
    private final String CLASS_NAME = getClass().getCanonicalName();
    OrderedJSONObject error;
    /**
     * Config service through which all list, accept and reject calls go; the other three services
     * are used only while building or rolling back a client device group.
     */
    private ConfigService service = ServiceFactory.getConfigService();
    private DeviceService deviceService = ServiceFactory.getDeviceService();
    private ClientService clientService = ServiceFactory.getClientService();
    private CertificateOperationService certificateOperationService = ServiceFactory
            .getCertOperationService();
    /**
     * Resolves message IDs into display strings for the label map and the empty-list message; the
     * accept and reject handlers use the inherited resource object instead.
     */
    private static PropertyResource res = new PropertyResource(
            "com.ibm.tklm.messages.");
    /**
     * Upper bound on the trimmed alias length: 256 characters pass, 257 are rejected by
     * checkAliasLength.
     */
    private static final int MAX_ALIAS_LENGTH = 256;

    /**
     * Keys of the label map below; KEY_GROUP_IDS gets no label, so a field passed under it would
     * be left out of the JSON and only traced.
     */
    private enum Labels

    {
        UUID, SERIAL_NUMBER, KEY_GROUP_IDS, CREATION_DATE, SUBJECT_NAME, EXPIRATION_DATE, STATE, ISSUERNAME, CRYPTOGRAPHIC_ALGORITHM, CRYPTOGRAPHIC_LENGTH, PENDING_DATE, X509_OUTPUT
    }

    /**
     * Sized to the enum count, since each label gets at most one entry.
     */
    private final static Map<Labels, String> labels = new HashMap<Labels, String>(
            Labels.values().length);

    static {
        // Resolved once at class load, so every response uses these same strings as JSON keys.
        labels.put(Labels.UUID, res.getFormattedString("CTGKM0662I", null));
        labels.put(Labels.SUBJECT_NAME,
                res.getFormattedString("CTGKM0671I", null));
        labels.put(Labels.SERIAL_NUMBER,
                res.getFormattedString("CTGKM0680I", null));
        labels.put(Labels.PENDING_DATE,
                res.getFormattedString("CTGKM2309I", null));
        labels.put(Labels.ISSUERNAME,
                res.getFormattedString("CTGKM0666I", null));
        labels.put(Labels.X509_OUTPUT,
                res.getFormattedString("CTGKM2310I", null));
        labels.put(Labels.CREATION_DATE,
                res.getFormattedString("CTGKM0676I", null));
        labels.put(Labels.EXPIRATION_DATE,
                res.getFormattedString("CTGKM0678I", null));
        labels.put(Labels.STATE, res.getFormattedString("CTGKM0670I", null));
        labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM,
                res.getFormattedString("CTGKM1624I", null));
        labels.put(Labels.CRYPTOGRAPHIC_LENGTH,
                res.getFormattedString("CTGKM1601I", null));
    }

    // permitted parameter names
    private final static ArrayList<String> getListValidParamNames = new ArrayList<String>();
    static {
        getListValidParamNames.add("devicetype");
    }
    /**
     * Only these body keys are accepted by the POST handler; names match exactly as written, so
     * "deviceRole" is a different key from "devicerole".
     */
    private final static ArrayList<String> validParamNames = new ArrayList<String>();
    static {
        validParamNames.add("uuid");
        validParamNames.add("alias");
        validParamNames.add("deviceRole");
        validParamNames.add("deviceGroup");
    }

    /**
     * Passes the injected request context to APIResource, from which the handlers inherit
     * userSession, locale, debug and resource.
     */
    public PendingClientCertResource(@Context HttpHeaders headers,
            @Context ServletContext context,
            @Context HttpServletRequest servletRequest) throws KLMException {
        super(headers, context, servletRequest);
    }

    /**
     * Lists pending certificates for the SSL client device type as a JSON array, or returns a
     * message object when there are none.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.pendingObject")
    public Response getPendingClientCertList() {
        final String METHOD_NAME = "getPendingClientCertList";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject result = new OrderedJSONObject();
        String devType = null;
        JSONArray responseArray = new JSONArray();

        // Verify UserSession
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // The device type is fixed here and not read from the request.
        devType = KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName();
        
        debug.trace("server", CLASS_NAME, METHOD_NAME,"PendingClientCertList: , devicetype=" + devType);

        try {
            Collection<KLMClientCertificate> certs = service
                    .listPendingClientCertificates(userSession, devType);

            // With no certificates the reply is a single message object carrying the count 0, not
            // an empty array, so clients must handle both shapes.
            if (certs.size() == 0) {
                result.put(
                        res.getString("CTGKM6010I"),
                        res.getFormattedString("CTGKM0661I",
                                new Object[] { certs.size() }));
                return Util.successResponse(result, locale);
            } else {
               
                // Each certificate becomes one ordered object, with fields in the order set by
                // buildResponseObject.
                for (KLMClientCertificate cert : certs) {
                    OrderedJSONObject responseObject = buildResponseObject(cert);
                    responseArray.add(responseObject);
                }

            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            // Any failure while listing is reported as a server error.
            return Util.errorResponse(500,
                    Util.errorMessage(e, locale), locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(responseArray, locale);
    }

    /**
     * Builds one certificate's JSON object in a fixed key order: UUID, subject, issuer, serial,
     * pending date, state, creation, expiration, algorithm, length, and finally the X.509 text.
     */
    private OrderedJSONObject buildResponseObject(KLMClientCertificate cert) {
        OrderedJSONObject outputObject = new OrderedJSONObject();

        // A certificate with no serial number yet is shown with the literal text "Pending".
        String serialNumStr = cert.getSerialNumber() == null ? "Pending" : cert.getSerialNumber().toString();

        buildJSONOutputObjectField(outputObject, Labels.UUID, cert.getUUID());
        buildJSONOutputObjectField(outputObject, Labels.SUBJECT_NAME,
                cert.getSubjectName());
        buildJSONOutputObjectField(outputObject, Labels.ISSUERNAME,
                cert.getIssuerName());
        buildJSONOutputObjectField(outputObject, Labels.SERIAL_NUMBER,
                serialNumStr);
        buildJSONOutputObjectField(outputObject, Labels.PENDING_DATE,
                getDateValue(cert.getPendingDate()));
        X509Certificate theCert = cert.getCertificate();
        buildJSONOutputObjectField(outputObject, Labels.STATE,
                cert.getStateName());
        buildJSONOutputObjectField(outputObject, Labels.CREATION_DATE,
                getDateValue(cert.getInitialDate()));
        buildJSONOutputObjectField(outputObject, Labels.EXPIRATION_DATE,
                getDateValue(cert.getDeactivationDate()));
        buildJSONOutputObjectField(outputObject,
                Labels.CRYPTOGRAPHIC_ALGORITHM, cert.getAlgorithm2());
        buildJSONOutputObjectField(outputObject, Labels.CRYPTOGRAPHIC_LENGTH,
                cert.getLength2());
        // The X.509 key is present only when certificate material exists; otherwise the object
        // simply lacks it.
        if (theCert != null) {
            buildJSONOutputObjectField(outputObject, Labels.X509_OUTPUT,
                    theCert.toString());
        }
        return outputObject;

    }

    /**
     * Writes one field under its localized label, converting the value to text first.
     */
    private void buildJSONOutputObjectField(OrderedJSONObject outputObject,
            Labels label, Object attr) {
        final String METHOD_NAME = "buildJSONOutputObjectField";
        debug.exit("server", CLASS_NAME, METHOD_NAME);

        String nlsLabel = labels.get(label);
        // A null value is written as the string "null", so for example a certificate without a
        // state name shows "null" rather than dropping the key.
        String value = "null";
        if (attr instanceof String) {
            value = (String) attr;
        } else if (attr != null) {
            value = attr.toString();
        }
        // A label missing from the map skips the field instead of writing a null key.
        if (nlsLabel != null) {
            outputObject.put(nlsLabel, value);
        } else {
            debug.trace("server", METHOD_NAME, CLASS_NAME,
                    "Label text not found for " + label);
        }
    }

    /**
     * Joins the strings with a single space after each one, so ["a","b"] gives "a b " and a null
     * list gives an empty string.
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
     * Accepts one pending certificate given by uuid and alias; deviceRole and deviceGroup are
     * optional but only useful together.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerObject({ @SwaggerParam(name = "uuid"),
            @SwaggerParam(name = "alias"),
            @SwaggerParam(name = "deviceRole", required = false),
            @SwaggerParam(name = "deviceGroup", required = false) })
    @SwaggerDescription(tag = "tag.pendingObject")
    public Response acceptPendingClientCertificate(OrderedJSONObject certObject) {
        final String METHOD_NAME = "acceptPendingClientCertificate";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject status = new OrderedJSONObject();
        // Verify UserSession
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        String UUID, alias, deviceRole, deviceGroup;
        // Parse parameters

        try {
            // Unknown body keys are rejected before any value is read; every failure in this block
            // is answered with 400.
            validateRequestParameterNames(certObject, validParamNames);
            UUID = getParameterStringRequiredNonBlank(certObject,
                    "uuid");
            alias = getParameterStringRequiredNonBlank(certObject,
                    "alias");
            deviceRole = getParameterStringNonBlank(certObject,
                    "deviceRole");
            deviceGroup = getParameterStringNonBlank(certObject,
                    "deviceGroup");
            // Rejects an alias that the inherited isEmptyOrNull check reports as empty.
            checkBlankInput(alias, "alias");
            // Length is measured after trimming, so surrounding blanks do not count toward the 256
            // limit.
            checkAliasLength(alias);
            validateUuid(UUID);

        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    e.getLocalizedMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(400,
                    Util.errorMessage(e, locale), locale);
        }

        // execute and return response
        try {
            debug.trace("klmcli", CLASS_NAME, METHOD_NAME, "UUID = " + UUID
                    + ", alias = " + alias);
            debug.trace("klmcli", CLASS_NAME, METHOD_NAME,
                    "ready to accept device");
            // With both role and group, the service accepts the certificate and creates the device
            // in one call.
            if (deviceRole != null && deviceGroup != null) {
                service.acceptPendingClientCertAndCreateDevice(userSession,
                        UUID, alias, deviceGroup, deviceRole);
            } else if (deviceRole != null && deviceGroup == null) {
                deviceGroup = getParameterStringRequiredNonBlank(certObject,
                        "deviceGroup");
            } else if (deviceRole == null && deviceGroup != null) {
                deviceRole = getParameterStringRequiredNonBlank(certObject,
                        "deviceRole");
            } else {
                // With neither role nor group, the target group comes from the certificate's own
                // device type in the default keystore; an unknown UUID raises CTGKM0530E.
                KLMCertificate certificate = APIUtil.getDataStore()
                        .lookupCertificateByUUID(UUID, "defaultKeyStore");
                if (certificate == null)
                    throw new KLMException("CTGKM0530E");
                int devType = certificate.getDeviceType();
                KLMDeviceType dev = APIUtil.getDataStore().lookupDeviceType(
                        devType);

                String devGrpName = dev.getName();
                debug.trace("klmcli", CLASS_NAME, METHOD_NAME, "devGrpName: "
                        + devGrpName);
                String deviceName = dev.getBaseDeviceFamilyName();
                debug.trace("klmcli", CLASS_NAME, METHOD_NAME, "deviceName: "
                        + deviceName);

                // Outside the many-devices-to-many-keys family, a client device group named after
                // the alias is prepared and bound first, then the certificate is accepted by alias
                // alone; inside it, the certificate is accepted into its existing group by name.
                if (!deviceName
                        .equalsIgnoreCase(KLMDeviceType.device_many_devices_to_many_keys)) {
                    // A non-zero result means the group or binding could not be made, and any
                    // objects created along the way have already been removed.
                    if (createClientandDeviceGroup(alias, UUID) != 0) {
                        throw new KLMException(
                                "Cannot accept device give different alias");
                    }
                    service.acceptPendingClientCert(userSession, UUID, alias);
                } else {
                    service.acceptPendingClientCert(userSession, UUID, alias,
                            devGrpName);
                }
            }
            debug.trace("klmcli", CLASS_NAME, METHOD_NAME,
                    "finished accepting client cert");

            // Status code "0" and the completion message mark success, under the same localized
            // keys as the error objects.
            status.put(resource.getString("CTGKM6008I"), "0");
            status.put(resource.getString("CTGKM6010I"),
                    resource.getString("CTGKM6026I"));

        } catch (KLMException e) {
            // CTGKM0525E yields a 500 whose body carries the raw message ID and exception text;
            // CTGKM0928E is treated as bad input (400); anything else is a 500 with a stack trace.
            if (e.getMessageID().contains("CTGKM0525E")) {
                String msg = e.getMessage();
                OrderedJSONObject error = new OrderedJSONObject();
                error.put(resource.getString("CTGKM6008I"),
                        "CTGKM0525E");
                error.put(resource.getString("CTGKM6009I"), msg);
                return Util.errorResponse(
                        500, error, locale);
            } else if (e.getMessageID().equals("CTGKM0928E")) {
                return Util.errorResponse(400,
                        Util.errorMessage(e, locale), locale);
            } else {
                debug.trace("server", CLASS_NAME, METHOD_NAME,
                        e.getLocalizedMessage());
                e.printStackTrace();
                return Util.errorResponse(
                        500,
                        Util.errorMessage(e, locale), locale);
            }
        }

        return Util.successResponse(status, locale);

    }

    /**
     * Finds or creates a generic client device group for the alias and binds the certificate to
     * its client; returns 0 on success and -1 on failure.
     */
    private int createClientandDeviceGroup(String alias, String uuid) {
        final String METHOD_NAME = "createClientandDeviceGroup";

        KLMDeviceType createdDevice = null;
        KLMClient createdClient = null;

        KLMDeviceType deviceType = null;
        boolean appendSuffix = false;

        // Uppercasing makes "tape01" and "TAPE01" refer to the same device group.
        String name = alias.toUpperCase();

        try {
            // A failed lookup leaves deviceType null, which later means "create a new group";
            // failures with CTGKM1100E are not traced.
            deviceType = deviceService.lookupDeviceType(userSession, name);

        } catch (KLMException e) {
            if (!e.getMessage().contains("CTGKM1100E"))
                debug.trace("server", CLASS_NAME, METHOD_NAME, e);

        }
        try {
            // The certificate material is looked up with the uuid argument; without it there is
            // nothing to hash, so the method returns -1 before creating anything.
            KLMCertificate certificate = APIUtil.getDataStore()
                    .getCertificateMaterialByAlias(uuid);
            if (certificate == null)
                return -1;

            ClientService clientSvc = ServiceFactory.getClientService();

            if (deviceType != null) {
                // An existing generic group is reused only through its first client of the same
                // name; a non-generic group, or a generic one without such a client, forces a new
                // suffixed name.
                if (deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.GENERIC
                        .ordinal()) {
                    KLMClient client = new KLMClient();
                    client.setName(deviceType.getName());
                    Collection<KLMClient> clients = clientSvc
                            .searchClient(client);
                    if (clients != null && clients.size() > 0) {
                        Iterator<KLMClient> iterator = clients.iterator();
                        createdClient = iterator.next();
                    } else {
                        appendSuffix = true;
                    }
                } else {
                    appendSuffix = true;
                }
            }

            if (createdClient != null) {
                KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
                clientKeyCertRelation.setClientUUID(createdClient.getUuid());

                Collection<KLMClientKeyCertRelation> clientCertRelation = clientSvc
                        .searchClientKeyCertRelation(clientKeyCertRelation);
                // A reused client that already has a certificate binding is not shared; a fresh
                // group is made instead.
                if (clientCertRelation != null && clientCertRelation.size() > 0) {
                    appendSuffix = true;
                }
            }

            // The suffix is the current time in milliseconds, so an alias "tape01" whose group is
            // taken becomes "TAPE01_<millis>".
            if (appendSuffix) {
                name += ("_" + System.currentTimeMillis());
            }

            // Creation happens when no group exists (unsuffixed name) or when the existing one
            // cannot be reused (suffixed name).
            if (deviceType == null || (deviceType != null && appendSuffix)) {
                createdClient = null;
                deviceType = new KLMDeviceType();

                deviceType
                        .setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());
                deviceType.setName(name);
                deviceType.setRoleName(name);

                deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT
                        .name());
                DeviceMetadata deviceCreds = new DeviceMetadata();
                deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC
                        .getFamilyName());
                deviceCreds.setDeviceGroupType(KLMDeviceType.DeviceGroupTypes.CLIENT.name());
                // The device type is created under a new KMIP session carrying generic/client
                // metadata, not under the caller's session.
                KMIPUserSession session = new KMIPUserSession();
                session.setCreds(deviceCreds);

                createdDevice = deviceService.createDeviceType(session,
                        deviceType);

                KLMClient client = new KLMClient();
                client.setName(createdDevice.getName());
                client.setType(KLMClient.TYPE_CLIENT);
                // The client points at the instance id of the deviceType object that was passed to
                // createDeviceType.
                client.setDeviceTypeUUID(deviceType.getInstanceId());

                createdClient = clientSvc.addClient(client);
            }

            // The binding ties the client to the certificate UUID and a SHA-256 hash of the
            // certificate's signature bytes, not of its whole encoding.
            KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
            clientKeyCertRelation.setClientUUID(createdClient.getUuid());
            clientKeyCertRelation.setKeyCertUUID(uuid);
            byte[] certHash = new Crypto().calculateHashValue(certificate
                    .getCertificateMaterial().getSignature(), "SHA256");
            clientKeyCertRelation.setKeyCertHash(certHash);

            clientSvc.addClientKeyCertRelation(clientKeyCertRelation);

            return 0;

        } catch (KLMException e) {
            // Rollback removes only objects this call created; createdDevice is non-null only when
            // a new group was made, so a reused client and group are left alone.
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);

            try {
                if (createdDevice != null) {
                    deviceService.deleteDeviceType(userSession,
                            createdDevice.getInstanceId(), true);
                }
                if (createdDevice != null && createdClient != null) {
                    clientService.deleteClient(createdClient.getUuid());
                }
            } catch (KLMException e1) {

                // A failed rollback is only traced; the method still returns -1.
                debug.trace("server", CLASS_NAME, METHOD_NAME,
                        "Failed in rollback" + e1);
            }

        }

        return -1;
    }

    /**
     * Rejects the pending certificate given in the path: 400 for a bad UUID, 500 for any service
     * failure.
     */
    @DELETE
    @Path("{uuid}")
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.pendingObject")
    public Response rejectPendingClientCertificate(@PathParam("uuid") String uuid) {
        final String METHOD_NAME = "rejectPendingClientCertificate";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject status = new OrderedJSONObject();

        // Verify UserSession
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // Parse parameters
        // Mandatory Parameter

        try {
            validateUuid(uuid);
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    e.getLocalizedMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(400,
                    Util.errorMessage(e, locale), locale);
        }

        // Execute
        try {
            service.rejectPendingClientCert(userSession, uuid);

            status.put(resource.getString("CTGKM6008I"), "0");
            status.put(resource.getString("CTGKM6010I"),
                    resource.getString("CTGKM6026I"));
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    e.getLocalizedMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            e.printStackTrace();
            return Util.errorResponse(500,
                    Util.errorMessage(e, locale), locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(status, locale);
    }

    /**
     * A 300-character alias with 50 trailing blanks trims to 250 and passes; 257 non-blank
     * characters raise CTGKS0072E.
     */
    public void checkAliasLength(String alias) throws KLMException {
        if (alias.trim().length() > MAX_ALIAS_LENGTH)
            throw new KLMException("CTGKS0072E", new Object[] { alias });
    }

    /**
     * Null passes unchecked; otherwise the length must be between 1 and 64, so a 65-character UUID
     * raises CTGKM0746E.
     */
    private void validateUuid(String uuid) throws KLMException {
        final String METHOD_NAME = "validateUuid";
        debug.entry("server", CLASS_NAME, METHOD_NAME,
                new Object[] { "uuid = " + uuid });

        if (uuid != null) {
            int length = uuid.length();
            if (length > 64 || length < 1)
                throw new KLMException("CTGKM0746E", new Object[] { uuid });
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
    }

    /**
     * Null passes here, so only a present but empty value raises CTGKM0550E; requiredness is
     * enforced by the parameter getters.
     */
    @Override
    protected void checkBlankInput(String paramValue, String paramName)
            throws KLMException {
        if (paramValue != null && isEmptyOrNull(paramValue)) {
            throw new KLMException("CTGKM0550E", new Object[] { paramName });
        }
    }

}
