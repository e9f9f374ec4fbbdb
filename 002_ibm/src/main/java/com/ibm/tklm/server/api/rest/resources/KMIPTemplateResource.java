/*
 * Exposes KMIP templates over REST: a GET lists them, optionally narrowed to one uuid, and a
 * DELETE destroys one by uuid. Both handlers first verify the caller through the inherited
 * authentication check, then validate input, and only then call the KMIPService obtained from
 * ServiceFactory in the constructor, passing the inherited user session. Listed templates become
 * ordered JSON objects through buildResponseObject, which writes one field per Labels constant via
 * buildJSONOutputObjectField, keyed by the text the constructor stores in the shared static labels
 * map. Input check failures map to status 400 and service failures to 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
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

@Path("v1/kmipTemplate")
public class KMIPTemplateResource extends APIResource {
    /**
     * Class name passed to every debug entry, trace and exit call in this class.
     */
    final private String CLASS_NAME = this.getClass().getCanonicalName();

    /**
     * Set once in the constructor; listTemplates uses it to locate templates and
     * deleteKMIPTemplate to destroy one.
     */
    final private KMIPService kmipService;

    /**
     * Message bundle used by listTemplates for its empty-result reply; deleteKMIPTemplate reads
     * its messages from the inherited resource field instead.
     */
    private static PropertyResource res = new PropertyResource(
	    "com.ibm.tklm.messages.");

    /**
     * Allowed query parameter names handed to validateRequestParameterNames by listTemplates; only
     * uuid is listed.
     */
    final private static ArrayList<String> ListValidParamNames = new ArrayList<String>();
    static {
	ListValidParamNames.add("uuid");
    }

    /**
     * Static, so shared by all instances; it maps each Labels constant to the JSON key text used
     * in responses. A constant added to Labels needs a matching put in the constructor, or
     * labels.get yields null for it.
     */
    final static private Map<Labels, String> labels;
    /**
     * One constant per field written by buildResponseObject; the JSON field order comes from the
     * call order there, not from the order here.
     */
    private enum Labels {
	UNIQUE_IDENTIFIER,
	CRYPTOGRAPHIC_ALGORITHM,
	CRYPTOGRAPHIC_LENGTH,
	OPERATION_POLICY_NAME,
	CRYPTOGRAPHIC_USAGE_MASK,
	USAGE_LIMITS,
	ACTIVATION_DATE,
	PROCESS_START_DATE,
	PROTECT_STOP_DATE,
	DEACTIVATION_DATE,
	CONTACT_INFORMATION,
	NAME,
	CRYPTOGRAPHIC_PARAMS,
	OBJECT_GROUP,
	APP_SPECIFIC_INFO,
	CUSTOM_ATTRIBUTES,
	INITIAL_DATE,
	LAST_CHANGED_DATE,
	DESTROY_DATE,
	ARCHIVE_DATE,
	OWNER
    };
    static {
	labels = new HashMap<Labels, String>(20);
    }
    /**
     * REST Template resource
     */
    public KMIPTemplateResource(@Context HttpHeaders headers,
	    @Context ServletContext servletContext,
	    @Context HttpServletRequest request) throws KLMException {
	super(headers, servletContext, request);
	// Every construction puts all 21 entries again into the static map, replacing the values held
	// under the same keys; each text is whatever getMessage returns for its message id.
	labels.put(Labels.UNIQUE_IDENTIFIER, getMessage("CTGKM1600I", null));
	labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM, getMessage("CTGKM1624I", null));
	labels.put(Labels.CRYPTOGRAPHIC_LENGTH, getMessage("CTGKM1601I", null));
	labels.put(Labels.OPERATION_POLICY_NAME, getMessage("CTGKM1602I", null));
	labels.put(Labels.CRYPTOGRAPHIC_USAGE_MASK, getMessage("CTGKM1625I", null));
	labels.put(Labels.USAGE_LIMITS, getMessage("CTGKM1628I", null));
	labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM1603I", null));
	labels.put(Labels.PROCESS_START_DATE, getMessage("CTGKM1626I", null));
	labels.put(Labels.PROTECT_STOP_DATE, getMessage("CTGKM1627I", null));
	labels.put(Labels.DEACTIVATION_DATE, getMessage("CTGKM1604I", null));
	labels.put(Labels.CONTACT_INFORMATION, getMessage("CTGKM1605I", null));
	labels.put(Labels.NAME, getMessage("CTGKM1607I", null));
	labels.put(Labels.CRYPTOGRAPHIC_PARAMS, getMessage("CTGKM1608I", null));
	labels.put(Labels.OBJECT_GROUP, getMessage("CTGKM1609I", null));
	labels.put(Labels.APP_SPECIFIC_INFO, getMessage("CTGKM1612I", null));
	labels.put(Labels.CUSTOM_ATTRIBUTES, getMessage("CTGKM1613I", null));
	labels.put(Labels.INITIAL_DATE, getMessage("CTGKM1616I", null));
	labels.put(Labels.LAST_CHANGED_DATE, getMessage("CTGKM1617I", null));
	labels.put(Labels.DESTROY_DATE, getMessage("CTGKM1618I", null));
	labels.put(Labels.ARCHIVE_DATE, getMessage("CTGKM1615I", null));
	labels.put(Labels.OWNER, getMessage("CTGKM1623I", null));

	kmipService = ServiceFactory.getKMIPService();
    }

    /**
     * GET /v1/kmipTemplate lists KMIP templates, optionally filtered by uuid
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.KMIPTemplate")
    public javax.ws.rs.core.Response listTemplates() {
	final String METHOD_NAME = "listTemplates";

	debug.entry("server", CLASS_NAME, METHOD_NAME);

	String uuid = null;
	OrderedJSONObject result = new OrderedJSONObject();
	JSONArray responseArray = new JSONArray();

	// Authentication runs before any parameter is read; on failure the exception already carries
	// the response, which is returned as is.
	try {
	    verifyUserAuthentication();
	} catch (AuthVerificationException e) {
	    debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
	    debug.exit("server", CLASS_NAME, METHOD_NAME);
	    return e.getResponse();
	}

	// Both the uuid read and the parameter-name check report problems as KLMException, which
	// becomes a 400 reply before the service is called.
	try {
	    uuid = getParameterString(servletRequest, "uuid");
	    validateRequestParameterNames(servletRequest, ListValidParamNames);
	} catch (KLMException e) {
	    return Util.errorResponse(400,
		    Util.errorMessage(e, locale), locale);

	}

	try {
	    Integer onlineMask = new Integer(1);
	    ObjectType objType = new ObjectType(
		    new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.TEMPLATE));
	    Attribute[] attributes = null;
	    // The filter always holds the TEMPLATE object type; a uuid that is null, empty or only
	    // whitespace adds no UniqueIdentifier, so for example uuid set to a single space lists all
	    // templates. Otherwise the untrimmed uuid goes into the filter.
	    if (uuid != null && uuid.trim().length() > 0) {
		attributes = new Attribute[] {
			objType, 
		        new UniqueIdentifier(uuid) 
		};
	    } else {
		attributes = new Attribute[] {
			objType 
		};
	    }
	    Collection<KMIPObject> kmipObjects = kmipService.locateKMIPObjects(
		    null, onlineMask, attributes, userSession);
	    // With no match the reply is a JSON object holding a count message rather than an empty
	    // array, so clients get a different shape for zero results.
	    if (kmipObjects.size() == 0) {
		result.put(res.getString("CTGKM6010I"),
			res.getFormattedString("CTGKM1519I",
				new Object[] { kmipObjects.size() }));
		return Util.successResponse(result, locale);
	    }
	    // Entries that are null or not KMIPTemplate instances are skipped, so the array can hold
	    // fewer items than kmipObjects.size().
	    for (Object kmipTemplate : kmipObjects) {
		if (kmipTemplate != null && kmipTemplate instanceof KMIPTemplate) {
    		    KMIPTemplate template = (KMIPTemplate) kmipTemplate;
        	    OrderedJSONObject responseObject = buildResponseObject(template);
        	    responseArray.add(responseObject);
		}
	    }

	    debug.exit("server", CLASS_NAME, METHOD_NAME);
	    return Util.successResponse(responseArray, locale);
	} catch (KLMException e) {
	    debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
	    e.printStackTrace();
	    return Util.errorResponse(500, 
		    Util.errorMessage(e, locale), locale);
	}
    }

    /**
     * Builds one JSON object with all 21 fields in the call order below, since OrderedJSONObject
     * keeps insertion order; every field is present even when the template lacks the attribute,
     * with an empty string then. Any KLMException comes from the template getters, as
     * buildJSONOutputObjectField declares none.
     */
    public OrderedJSONObject buildResponseObject(KMIPTemplate template) throws KLMException {
	OrderedJSONObject responseObject = new OrderedJSONObject();
	
	buildJSONOutputObjectField(responseObject, Labels.UNIQUE_IDENTIFIER, template.getUUID());
	buildJSONOutputObjectField(responseObject, Labels.CRYPTOGRAPHIC_ALGORITHM, template.getAlgorithm2());
	buildJSONOutputObjectField(responseObject, Labels.CRYPTOGRAPHIC_LENGTH, template.getLength2());
	buildJSONOutputObjectField(responseObject, Labels.OPERATION_POLICY_NAME, template.getOperationPolicyName());
	buildJSONOutputObjectField(responseObject, Labels.CRYPTOGRAPHIC_USAGE_MASK, template.getUsageMask());
	buildJSONOutputObjectField(responseObject, Labels.USAGE_LIMITS, template.getUsageLimits());
	buildJSONOutputObjectField(responseObject, Labels.ACTIVATION_DATE, template.getActivation());
	buildJSONOutputObjectField(responseObject, Labels.PROCESS_START_DATE, template.getProcessStart());
	buildJSONOutputObjectField(responseObject, Labels.PROTECT_STOP_DATE, template.getProtectStop());
	buildJSONOutputObjectField(responseObject, Labels.DEACTIVATION_DATE, template.getDeactivation());
	buildJSONOutputObjectField(responseObject, Labels.CONTACT_INFORMATION, template.getContactInformation());
	buildJSONOutputObjectField(responseObject, Labels.NAME, template.getNames());
	buildJSONOutputObjectField(responseObject, Labels.CRYPTOGRAPHIC_PARAMS, template.getParameters());
	buildJSONOutputObjectField(responseObject, Labels.OBJECT_GROUP, template.getObjectGroups());
	buildJSONOutputObjectField(responseObject, Labels.APP_SPECIFIC_INFO, template.getApplicationSpecificInformation());
	buildJSONOutputObjectField(responseObject, Labels.CUSTOM_ATTRIBUTES, template.getCustoms());
	buildJSONOutputObjectField(responseObject, Labels.INITIAL_DATE, template.getInitial());
	buildJSONOutputObjectField(responseObject, Labels.LAST_CHANGED_DATE, template.getLastChanged());
	buildJSONOutputObjectField(responseObject, Labels.DESTROY_DATE, template.getDestroy());
	buildJSONOutputObjectField(responseObject, Labels.ARCHIVE_DATE, template.getArchive());
	buildJSONOutputObjectField(responseObject, Labels.OWNER, template.getOwner());
	
	return responseObject;
    }

    /**
     * Converts one attribute to a string and stores it under the text for its label; a later call
     * with the same label text replaces the earlier value.
     */
    private void buildJSONOutputObjectField(OrderedJSONObject outputObject, Labels label, Object attr) {
        String labelString = labels.get(label);
	String value;
	// Null attributes become empty strings, so a client cannot tell a missing attribute from one
	// whose text is empty.
	if (attr == null) {
	    value = "";
	} else {
	    // Custom attributes arrive as a HashMap whose Custom values are joined by toString with no
	    // separator, in HashMap iteration order, which is not defined: two customs printing A and
	    // B give AB or BA. A HashMap under any other label falls through to plain toString.
	    if (attr instanceof HashMap && label == Labels.CUSTOM_ATTRIBUTES) {
		StringBuffer sb = new StringBuffer();
		for (Custom custom : ((HashMap<?, Custom>) attr).values()) {
		    sb.append(custom.toString());
		}
		value = sb.toString();
	    } else {
		value = attr.toString();
	    }
	}
	outputObject.put(labelString, value);
    }

    /**
     * DELETE /v1/kmipTemplate/{uuid} destroys a KMIP template
     */
    @DELETE
    @Path("{uuid}")
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.KMIPTemplate")
    public javax.ws.rs.core.Response deleteKMIPTemplate(
	    @PathParam("uuid") String uuid) {

	final String METHOD_NAME = "deleteKMIPTemplate";
	debug.entry("server", CLASS_NAME, METHOD_NAME,
		new Object[] { "uuid = " + uuid });

	OrderedJSONObject obj = new OrderedJSONObject();

	// As in listTemplates, authentication is checked before the uuid is looked at.
	try {
	    verifyUserAuthentication();
	} catch (AuthVerificationException e) {
	    debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
	    debug.exit("server", CLASS_NAME, METHOD_NAME);
	    return e.getResponse();
	}

	// An invalid uuid yields 400 without reaching the service.
	try {
	    validateUuid(uuid);
	} catch (KLMException e) {
	    debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
	    debug.exit("server", CLASS_NAME, METHOD_NAME);
	    return Util.errorResponse(400,
		    Util.errorMessage(e, locale), locale);
	}

	try {
	    kmipService.destroy(uuid, userSession);
	    // Success reply: the CTGKM6008I key gets the string 0 and the CTGKM6010I key a fixed
	    // message, both keys read from the inherited resource bundle.
	    obj.put(resource.getString("CTGKM6008I"), "0");
	    obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
	} catch (KLMException e) {
	    debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
	    debug.exit("server", CLASS_NAME, METHOD_NAME);
	    e.printStackTrace();
	    return Util.errorResponse(500, 
		    Util.errorMessage(e, locale), locale);
	}
	debug.exit("server", CLASS_NAME, METHOD_NAME);
	return Util.successResponse(obj, locale);
    }
    
    /**
     * Checks that the uuid is 1 to 64 characters long and starts with K_TEMPLATE.
     */
    private void validateUuid(String uuid) throws KLMException {
	final String METHOD_NAME = "validateUuid";
	debug.entry("server", CLASS_NAME, METHOD_NAME, new Object[] {"uuid = " + uuid});

        // A null uuid skips both checks and returns normally, so it reaches kmipService.destroy
        // unchanged.
        if (uuid != null) {
            int length = uuid.length();
            // Length is tested before the prefix, so an empty string fails here with CTGKM0746E,
            // and a 65-character string fails here even if it starts with K_TEMPLATE.
            if (length > 64 || length < 1) {
        	throw new KLMException("CTGKM0746E",
        	    new Object[] { uuid });
            }
            // The prefix test is case-sensitive: K_TEMPLATE-1 passes, k_template-1 fails with
            // CTGKM3288E, and K_TEMPLATE alone, 10 characters, passes.
            if (!uuid.startsWith("K_TEMPLATE")) {
                throw new KLMException("CTGKM3288E",
        	    new Object[] { uuid });
            }
        }
	debug.exit("server", CLASS_NAME, METHOD_NAME);
    }


}
