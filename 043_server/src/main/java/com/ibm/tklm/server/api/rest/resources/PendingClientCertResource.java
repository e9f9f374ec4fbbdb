/*
 * REST endpoints for listing, accepting and rejecting pending SSL client certificates, all backed
 * by the ConfigService obtained from ServiceFactory. Every handler follows the same order: verify
 * the user's authentication, validate the input, call the service with the request's userSession,
 * and then turn the outcome into a JSON response through Util. KLMException failures during
 * validation become 400 responses, and most failures from the service become 500. The list
 * operation passes each certificate through buildResponseObject, which writes its fields under
 * localized label keys that are prepared once in the static block.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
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
import javax.ws.rs.core.Response.Status;

/**
 * GET and POST are served on this base path, and DELETE is served on the base path followed by a
 * uuid segment.
 */
@Path("v1/pendingClientCertificates")
public class PendingClientCertResource extends APIResource {
    /**
     * Passed as the class identifier in every debug entry, exit and trace call.
     */
    private final String CLASS_NAME = getClass().getCanonicalName();
    OrderedJSONObject error;

    /**
     * Assigned per instance when the object is created, and used by all three operations.
     */
    private ConfigService service = ServiceFactory.getConfigService();
    /**
     * Message bundle used for the output label keys and for the list's empty-result message.
     */
    private static PropertyResource res = new PropertyResource("com.ibm.tklm.messages.");
    /**
     * Compared against the trimmed alias length, so 256 characters pass and 257 are rejected.
     */
    private static final int MAX_ALIAS_LENGTH = 256;

    /**
     * Each constant that appears in the output must have a label in the static block, because
     * buildJSONOutputObjectField drops a constant that has no mapping.
     */
    private enum Labels {
        UUID, SERIAL_NUMBER, KEY_GROUP_IDS, CREATION_DATE, SUBJECT_NAME, EXPIRATION_DATE, STATE, ISSUERNAME, CRYPTOGRAPHIC_ALGORITHM, CRYPTOGRAPHIC_LENGTH, PENDING_DATE, X509_OUTPUT
    };

    /**
     * Sized to the number of enum constants, since at most one entry per constant is stored.
     */
    private static final Map<Labels, String> labels = new HashMap<Labels, String>(
	    Labels.values().length);
    private static final ArrayList<String> getListValidParamNames;
    /**
     * The only field names allowed in the accept request body, checked before any value is read.
     */
    private static final ArrayList<String> validParamNames;

    static {
	// The JSON field names are message texts rather than enum names, so editing one of these
	// messages changes the key that clients see.
	labels.put(Labels.UUID, res.getFormattedString("CTGKM0662I", null));
	labels.put(Labels.SUBJECT_NAME, res.getFormattedString("CTGKM0671I", null));
	labels.put(Labels.SERIAL_NUMBER, res.getFormattedString("CTGKM0680I", null));
	labels.put(Labels.PENDING_DATE, res.getFormattedString("CTGKM2309I", null));
	labels.put(Labels.ISSUERNAME, res.getFormattedString("CTGKM0666I", null));
	labels.put(Labels.X509_OUTPUT, res.getFormattedString("CTGKM2310I", null));
	labels.put(Labels.CREATION_DATE, res.getFormattedString("CTGKM0676I", null));
	labels.put(Labels.EXPIRATION_DATE, res.getFormattedString("CTGKM0678I", null));
	labels.put(Labels.STATE, res.getFormattedString("CTGKM0670I", null));
	labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM, res.getFormattedString("CTGKM1624I", null));
	labels.put(Labels.CRYPTOGRAPHIC_LENGTH, res.getFormattedString("CTGKM1601I", null));

	getListValidParamNames = new ArrayList<String>();
	getListValidParamNames.add("devicetype");

	validParamNames = new ArrayList<String>();
	validParamNames.add("uuid");
	validParamNames.add("alias");

    }

    /**
     * @param httpheaders
     * @param context
     * @param request
     * @throws KLMException
     */
    public PendingClientCertResource(
	    @Context HttpHeaders httpheaders,
	    @Context ServletContext context,
	    @Context HttpServletRequest request) throws KLMException {
	super(httpheaders, context, request);
    }

    /**
     * returns list pending client certificates
     * 
     * @return the pending SSL client certificates
     */
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getPendingClientCertList() {
	debug.entry("server", CLASS_NAME, "getPendingClientCertList");
	OrderedJSONObject json = new OrderedJSONObject();
	Collection<KLMClientCertificate> pendinglist = null;
	JSONArray array = new JSONArray();

	try {
	    // Authentication is checked before any service call, and on failure the response already
	    // carried by the exception is returned unchanged.
	    verifyUserAuthentication();
	} catch (AuthVerificationException e) {
	    debug.trace("server", CLASS_NAME, "getPendingClientCertList", "Authentication Failed");
	    debug.exit("server", CLASS_NAME, "getPendingClientCertList");
	    return e.getResponse();
	}
	
	// The filter is always the SSLClient device type, so the request cannot choose another one.
	String filter = KLMDeviceType.DefaultDeviceType.SSLClient
		.getDeviceTypeName();
	debug.trace("server", CLASS_NAME, "getPendingClientCertList",
		"PendingClientCertList: , devicetype=" + filter);
	try {
	    pendinglist = service.listPendingClientCertificates(
		    this.userSession, filter);
	    
	    int size = pendinglist.size();
	    // An empty result returns an object holding a message built with the count 0 rather than
	    // an empty array, so clients must handle both response shapes.
	    if(size == 0) {
		json.put(res.getString("CTGKM6010I"), res.getFormattedString("CTGKM0661I", new Object[] { size }));
		return Util.successResponse(json, locale);
	    }
		
	    // Certificates are converted in the order the service's collection returns them.
	    for (KLMClientCertificate cert : pendinglist) {
		array.add(buildResponseObject(cert));
	    }
	} catch (KLMException ke) {
	    debug.trace("server", CLASS_NAME, "getPendingClientCertList", ke);
	    debug.exit("server", CLASS_NAME, "getPendingClientCertList");
	    // Any service failure while listing is reported as 500 with the localized message.
	    return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(ke, locale), locale);
	}

	debug.exit("server", CLASS_NAME, "getPendingClientCertList");
	return Util.successResponse(array, locale);
    }

    /**
     * process the KLMClientCertificate to build the output json object
     * @see getPendingClientCertList
     * @param current
     * @return the json object describing the certificate
     */

    private OrderedJSONObject buildResponseObject(KLMClientCertificate current) {
	OrderedJSONObject json = new OrderedJSONObject();
	// A certificate without a serial number is shown with the literal text "Pending" instead of
	// the "null" that buildJSONOutputObjectField would otherwise write.
	String serial = (current.getSerialNumber() == null ? "Pending" : current.getSerialNumber().toString());
	
	buildJSONOutputObjectField(json, Labels.UUID, current.getUUID());
	buildJSONOutputObjectField(json, Labels.SUBJECT_NAME, current.getSubjectName());
	buildJSONOutputObjectField(json, Labels.ISSUERNAME, current.getIssuerName());
	buildJSONOutputObjectField(json, Labels.SERIAL_NUMBER, serial);
	// Each date goes through getDateValue before it is written, and the result is then stringified
	// like any other value.
	buildJSONOutputObjectField(json, Labels.PENDING_DATE, getDateValue(current.getPendingDate()));
	
	X509Certificate cert = current.getCertificate();

	buildJSONOutputObjectField(json, Labels.STATE, current.getStateName());
	buildJSONOutputObjectField(json, Labels.CREATION_DATE, getDateValue(current.getInitialDate()));
	buildJSONOutputObjectField(json, Labels.EXPIRATION_DATE, getDateValue(current.getDeactivationDate()));
	buildJSONOutputObjectField(json, Labels.CRYPTOGRAPHIC_ALGORITHM, current.getAlgorithm2());
	buildJSONOutputObjectField(json, Labels.CRYPTOGRAPHIC_LENGTH, current.getLength2());

	// The X.509 text is written only when a certificate object exists, so this key is absent
	// rather than "null" when there is none.
	if (cert != null) {
 	    buildJSONOutputObjectField(json, Labels.X509_OUTPUT, cert.toString());	
	}
	    
	return json;
    }

    /**
     * Automated method used to build the data object fields.
     * 
     * @param json
     * @param label
     * @param value
     */
    private void buildJSONOutputObjectField(final OrderedJSONObject json,
	    final Labels label, final Object value) {

	debug.exit("server", CLASS_NAME, "buildJSONOutputObjectField");

	// The key is the localized label, and a null key means the constant has no entry in the labels
	// map.
	final String key = labels.get(label);

	// Null values are written as the string "null" and other non-strings through toString, so for
	// example an Integer 2048 becomes "2048".
	String nvalue = "null";
	if (value instanceof String) {
	    nvalue = ((String) value);
	} else if (value != null) {
	    nvalue = value.toString();
	}

	// A field without a label is skipped and only traced, so the response simply lacks it.
	if (key != null) {
	    json.put(key, nvalue);
	} else {
	    debug.trace("server", "buildJSONOutputObjectField", CLASS_NAME,
		    "Label text not found for " + label);
	}
    }

    private String getListAsString(Collection<String> list) {
	// Joins the entries with a trailing space after each one, so ["a","b"] gives "a b " and a null
	// list gives an empty string.
	StringBuffer sb = new StringBuffer(80);
	if (list != null) {
	    for (String current : list) {
		sb.append(current).append(' ');
	    }
	}
	return sb.toString();
    }

    /**
     * accepts pending client certificate
     * @param jobj
     * @return the result of the accept operation
     */    
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    public Response acceptPendingClientCertificate(OrderedJSONObject jobj) {
	debug.entry("server", CLASS_NAME, "acceptPendingClientCertificate");
	OrderedJSONObject json = new OrderedJSONObject();
	String uuid = null;
	String alias = null;
	
	try {
	    verifyUserAuthentication();
	} catch (AuthVerificationException e) {
	    debug.trace("server", CLASS_NAME, "acceptPendingClientCertificate", "Authentication Failed");
	    debug.exit("server", CLASS_NAME, "acceptPendingClientCertificate");
	    return e.getResponse();
	}
	
	try {
	    // Unknown body fields are rejected before the required values are extracted.
	    validateRequestParameterNames(jobj, validParamNames);
	    // Both uuid and alias must be present and non-blank, and a failure in any check in this
	    // block produces a 400 response.
	    uuid = getParameterStringRequiredNonBlank(jobj, "uuid");
	    alias = getParameterStringRequiredNonBlank(jobj, "alias");
	    checkBlankInput(alias, "alias");
	    // The length limit applies to the trimmed alias, while the untrimmed value is what gets
	    // passed to the service.
	    checkAliasLength(alias);
	    
	    // The uuid is validated only after the alias checks pass, so an alias error is reported
	    // first.
	    validateUuid(uuid);
	} catch (KLMException ke) {
	    debug.trace("server", CLASS_NAME, "acceptPendingClientCertificate", ke.getLocalizedMessage());
	    debug.exit("server", CLASS_NAME, "acceptPendingClientCertificate");
	    return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), Util.errorMessage(ke, locale), locale);
	}
	
	try {
	    debug.trace("klmcli", CLASS_NAME,"acceptPendingClientCertificate", "UUID = " + uuid + ", alias = " + alias);
	    debug.trace("klmcli", CLASS_NAME,"acceptPendingClientCertificate", "ready to accept device");
            
	    // The service performs the acceptance and stores the certificate under the given alias.
	    service.acceptPendingClientCert(userSession, uuid, alias);

	    debug.trace("klmcli", CLASS_NAME,"acceptPendingClientCertificate","finished accepting client cert");
	    // A success body holds status code "0" and a fixed success message, the same as for
	    // rejection.
	    json.put(resource.getString("CTGKM6008I"), "0");
	    json.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
	} catch(KLMException ke) {
	    // An id containing CTGKM0525E returns 500 with that id and the raw exception message, an
	    // id exactly equal to CTGKM0928E returns 400, and any other id returns 500 with the
	    // localized message.
	    if(ke.getMessageID().contains("CTGKM0525E")) {
		String msg = ke.getMessage();
		OrderedJSONObject error = new OrderedJSONObject();
		error.put(resource.getString("CTGKM6008I"), "CTGKM0525E");
		error.put(resource.getString("CTGKM6009I"), msg);
		return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), error, locale);
	    }
	    else if(ke.getMessageID().equals("CTGKM0928E")){
		return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), Util.errorMessage(ke, locale), locale);		    
	    }
	    debug.trace("server", CLASS_NAME, "acceptPendingClientCertificate", ke.getLocalizedMessage());
	    ke.printStackTrace();
	    return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(ke, locale), locale);
	}
	return Util.successResponse(json, locale);
    }
    
    /**
     * rejects the pending client certificate
     * @param uuid
     * @return the result of the reject operation
     */
    @DELETE
	@Path("{uuid}")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response rejectPendingClientCertificate(@PathParam("uuid") String uuid) {
		debug.entry("server", CLASS_NAME, "rejectPendingClientCertificate");
		OrderedJSONObject json = new OrderedJSONObject();
		
		try {
		    verifyUserAuthentication();
		} catch (AuthVerificationException e) {
		    debug.trace("server", CLASS_NAME, "rejectPendingClientCertificate", "Authentication Failed");
		    debug.exit("server", CLASS_NAME, "rejectPendingClientCertificate");
		    return e.getResponse();
		}
		
		try {	
			// The uuid comes from the path segment, and only its length is checked here.
			validateUuid(uuid);
		} catch (KLMException ke) {
		    debug.trace("server", CLASS_NAME, "rejectPendingClientCertificate", ke.getLocalizedMessage());
		    debug.exit("server", CLASS_NAME, "rejectPendingClientCertificate");
		    return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), Util.errorMessage(ke, locale), locale);
		}
		try {			                    
	                // Any service failure during rejection is reported as 500.
	                service.rejectPendingClientCert(this.userSession, uuid);
			json.put(resource.getString("CTGKM6008I"), "0");
			json.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException ke) {
		    debug.trace("server", CLASS_NAME, "rejectPendingClientCertificate", ke.getLocalizedMessage());
		    debug.exit("server", CLASS_NAME, "rejectPendingClientCertificate");
		    ke.printStackTrace();
		    return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(ke, locale), locale);
		}
		debug.exit("server", CLASS_NAME, "rejectPendingClientCertificate");
		return Util.successResponse(json, locale);
	}

    /**
     * Validate the alias length
     * 
     * @param param
     * @throws KLMException
     */
    public void checkAliasLength(String param) throws KLMException
    {
	// Leading and trailing spaces do not count toward the limit, so 256 characters plus two spaces
	// still pass, and the exception carries the untrimmed value.
	if (param.trim().length() > MAX_ALIAS_LENGTH)
	    throw new KLMException("CTGKS0072E", new Object[] { param });
    }
    
    /**
     * A null uuid passes, and a uuid of length 0 or more than 64 fails, so a standard 36-character
     * UUID is accepted.
     */
    private void validateUuid(String uuid) throws KLMException {
	debug.entry("server", CLASS_NAME, "validateUuid", new Object[] { "uuid = " + uuid });
	if (uuid != null) {
	    int l = uuid.length();
	    if (l > 64 || l < 1) { // must be between 1 and 64 characters long
		throw new KLMException("CTGKM0746E", new Object[] { uuid });
	    }
	}
	debug.exit("server", CLASS_NAME, "validateUuid");
    }
    @Override
    protected void checkBlankInput(String param, String paramName)
	throws KLMException {
        // A null value is accepted here, and only a value that isEmptyOrNull treats as empty
        // raises CTGKM0550E with the parameter name.
        if (param != null) {
            if (isEmptyOrNull(param)) {
        	throw new KLMException("CTGKM0550E", new Object[] { paramName });
            }
        }
    }
}
