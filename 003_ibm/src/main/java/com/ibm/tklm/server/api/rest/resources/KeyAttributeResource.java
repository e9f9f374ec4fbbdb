/*
 * REST handler for the PUT v1/keyAttributes endpoint, which adds, updates or deletes one attribute
 * on a key named by uuid. updateKeyAttributes first authenticates the caller, then validates the
 * JSON body: parameter names, uuid length, the attribute command name and the operation. For add
 * and update it turns the attrValue properties into an Attribute through validateKMIPAttrValue.
 * Validation failures return 400, and errors from KMIPService return 500. The static maps built
 * below hold the accepted attribute names, the multi-valued names, the keys whose values are
 * upper-cased and the allowed enum names. Both methods read them.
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
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AttributeCmdName;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.ParameterTypes;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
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
 * Entry point to the REST API for adding, updating and deleting
 * attributes of keys.
 */
@Path("v1/keyAttributes")
public class KeyAttributeResource extends APIResource
{
	/**
	 * Canonical class name passed to every debug entry, trace and exit call so log lines can be
	 * traced to this resource.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	/**
	 * Set once in the constructor and used only in the second phase of updateKeyAttributes to
	 * carry out the add, modify or delete.
	 */
	KMIPService kmipService = null;


	/**
	 * The injected request headers, servlet context and request go to APIResource, which this
	 * class relies on for debug, locale, userSession and resource. The KMIP service is then taken
	 * from ServiceFactory; a KLMException from either step aborts construction.
	 */
	public KeyAttributeResource(@Context HttpHeaders httpHeaders, @Context ServletContext ctx, @Context HttpServletRequest httpRequest)  throws KLMException {
		super(httpHeaders, ctx, httpRequest);
		kmipService = ServiceFactory.getKMIPService();
	}

	/**
	 * Runs in two phases so a bad request and a failed server operation give different status
	 * codes: everything that can fail on input is checked before kmipService is touched. A body of
	 * {"uuid":"k1","operation":"update","attrName":<name
	 * attribute>,"index":0,"attrValue":{"TYPE":"text","VALUE":"a"}} upper-cases TYPE to TEXT,
	 * builds a Name at index 0 and passes it to modifyAttribute.
	 */
	@PUT
	@DelModRestricted
	@DualClusterRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({@SwaggerParam(name="attrName"),
			@SwaggerParam(name="uuid"), @SwaggerParam(name="operation"),
			@SwaggerParam(name="index",required=false),
			@SwaggerParam(name="attrValue",required=false)
	})
	@SwaggerDescription(tag="tag.keys")
	public Response updateKeyAttributes(OrderedJSONObject reqBody)
	{
		final String METHOD_NAME = "updateKeyAttributes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		final String UUID         = "uuid";
		final String OPERATION    = "operation";
		final String INDEX        = "index";
		final String ATTR_NAME    = "attrName";
		final String ATTR_VALUE   = "attrValue";
		// Upper bound on uuid length; a 65-character uuid is rejected before any service call.
		final int MAX_ID_LEN      = 64;
		// Status value written into the success body; the two-phase structure means it is only
		// reached after the service call returned without a KLMException.
		final String STATUS       = "0";
		

		OrderedJSONObject obj = new OrderedJSONObject();
		// Starts empty rather than null. When attrValue is absent, validateKMIPAttrValue therefore
		// gets an empty Properties and reports missing fields instead of failing its null check.
		Properties newProperties = new Properties();

		String uuid, attrCmdName, attrNameDelete = null, operation;
		Integer index = null;
		Properties properties;
		// Only one of these, or attrNameDelete, is set, depending on the operation. The second
		// phase relies on operation still matching the same branch.
		Attribute kmipAttributeOpAdd = null, kmipAttributeOpUpdate = null;




		try {
			// Authentication runs before any parameter is read. On failure, the response carried
			// by the exception is returned as is.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) { 
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		/*
		 * Parameter Validation
		 *  
		 */
		try {
			// Checks the body's top-level names against updateValidParamNames, so a misspelled
			// name such as attrValues is reported rather than silently ignored.
			validateRequestParameterNames(reqBody, updateValidParamNames);

			uuid       = getParameterStringRequiredNonBlank(reqBody, UUID);
			operation  = getParameterStringRequiredNonBlank(reqBody, OPERATION);
			index      = getParameterInt(reqBody, INDEX);
			// index and attrValue are optional; the three required-non-blank calls throw
			// KLMException when their parameter is absent or blank, which ends in the 400 response
			// below.
			properties = getParameterProperties(reqBody, ATTR_VALUE);
			attrCmdName= getParameterStringRequiredNonBlank(reqBody, ATTR_NAME);

			// The uuid != null check guards the length test; a uuid over MAX_ID_LEN characters is
			// refused as a bad request.
			if(uuid != null && uuid.length() > MAX_ID_LEN){
				throw new KLMException("CTGKM0746E");
			}

			// Convert enum keys into upper case
			if(properties != null){
				// Copies the properties so values under the keys in enumKeys can be upper-cased
				// without changing the parsed request. For example, TYPE "uri" becomes "URI",
				// which then matches Name.NameType.URI.
				newProperties = new Properties() ;

				for (Map.Entry<Object, Object> e : properties.entrySet()) {
					String key   = (String)e.getKey() ;
					String value = (String)e.getValue() ;

					// Only the key is looked up, and the lookup is exact, so a lower-case key such
					// as "type" is copied unchanged and later rejected as an unexpected field.
					if(enumKeys.containsKey(key)){
						value = value.toUpperCase();
					}
					newProperties.put(key, value);
				}
			}


			// The attribute command name must be one of the ten in validKeyCmdAttrName; anything
			// else is rejected before the operation is examined.
			if(!validKeyCmdAttrName.containsKey(attrCmdName)){
				throw new KLMException("CTGKM1522E", new Object[]{attrCmdName});
			}


			// The operation match is case-sensitive, so "ADD" or "Update" fall through to the
			// final else and are rejected. Add always builds the attribute at index 0; any index
			// in the body is ignored.
			if(operation.equals(OP_ADD)){
				// operation is 'add' 
				kmipAttributeOpAdd = validateKMIPAttrValue(attrCmdName, 0 , newProperties);
			} else if(operation.equals(OP_UPDATE)){
				// Multi-valued attributes need an explicit position: a missing index and a
				// negative index each raise their own error. Index 2 on a name attribute targets
				// its third value.
				if(multiValuedCmdAttrNames.containsKey(attrCmdName)){
					if(index == null){
						throw new KLMException("CTGKM1523E");
					}else if(index < 0){
						throw new KLMException("CTGKM1521E");
					}
				}else{
					// Single-valued attributes have just one position, so any index supplied by
					// the caller is replaced by 0.
					index = new Integer(0);
				}
				// operation is 'update' 
				kmipAttributeOpUpdate = validateKMIPAttrValue(attrCmdName, index , newProperties);					
			} else if(operation.equals(OP_DELETE)){
				// Delete applies the same index rules as update but builds no Attribute; attrValue
				// is converted above yet never validated or used on this path.
				if(multiValuedCmdAttrNames.containsKey(attrCmdName)){
					if(index == null){
						throw new KLMException("CTGKM1523E");
					}else if(index < 0){
						throw new KLMException("CTGKM1521E");
					}
				}else{
					index = new Integer(0);
				}
				// operation is 'delete'
				attrNameDelete = AttributeCmdName.toAttrName(attrCmdName);
			}else{
				// Reached for any operation other than exactly add, update or delete.
				throw new KLMException("CTGKM1524E", new Object[]{operation});
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// Every KLMException from the validation phase, including those thrown inside
			// validateKMIPAttrValue, becomes a 400 carrying the localized message of the
			// exception.
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		/*
		 * Process the response. 
		 *  
		 */
		try {

			// Dispatches on the same operation string validated above, so exactly one service call
			// runs. For delete, the attribute name from toAttrName and the index are passed
			// instead of an Attribute.
			if(operation.equals(OP_ADD)){
				kmipService.addAttribute(uuid, kmipAttributeOpAdd, userSession);
			} else if(operation.equals(OP_UPDATE)){
				kmipService.modifyAttribute(uuid, kmipAttributeOpUpdate, userSession);
			} else if(operation.equals(OP_DELETE)){
				kmipService.deleteAttribute(uuid,attrNameDelete, index, userSession);
			}

			// The success body holds two localized label/value pairs looked up through resource,
			// one of them carrying STATUS.
			obj.put(resource.getString("CTGKM6008I"), STATUS);
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));


		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// A KLMException from the service layer is reported as 500, distinct from the 400 used
			// for input errors.
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/*
	 * For Enum's, we need the input to be converted to upper case  
	 */
	protected static HashMap<String,Object> enumKeys = new HashMap<String,Object>(5);
	static {
		// Values under these five property keys are upper-cased in updateKeyAttributes before
		// validation; only the keys matter, and the mapped values are null.
		enumKeys.put(KMIPAttributeKeywords.MODE.name(),  null);
		enumKeys.put(KMIPAttributeKeywords.PAD.name(), null);
		enumKeys.put(KMIPAttributeKeywords.HASH.name(), null);
		enumKeys.put(KMIPAttributeKeywords.ROLE.name(), null);
		enumKeys.put(KMIPAttributeKeywords.TYPE.name(), null);
	}



	/**
	 * Exact set of top-level JSON names accepted in the request body; it matches the names
	 * declared in the Swagger annotations.
	 */
	private static final ArrayList<String> updateValidParamNames;
	static {
		updateValidParamNames = new ArrayList<String>();
		updateValidParamNames.add("attrName");
		updateValidParamNames.add("attrValue");
		updateValidParamNames.add("index");
		updateValidParamNames.add("operation");
		updateValidParamNames.add("uuid");
	}



	/*
	 * Block Cipher Mode Types
	 * Ignore the 'UNUSED' setting 
	 */
	protected static HashMap<String,Object> validModes;
	static {
		// Sized one smaller than the enum because the entry named UNUSED is left out. UNUSED is
		// referenced through the class name because it is declared further down; as a compile-time
		// constant its value is already available here.
		validModes = new HashMap<String,Object>(ParameterTypes.BlockCipherModeType.values().length-1);
		for(ParameterTypes.BlockCipherModeType mode : ParameterTypes.BlockCipherModeType.values()){
			// The comparison ignores case, so any spelling of UNUSED is excluded, and a request
			// asking for mode UNUSED is rejected as invalid.
			if(!mode.name().equalsIgnoreCase(KeyAttributeResource.UNUSED)){
				validModes.put(mode.name() , null);
			}
		}
	}


	/*
	 * Padding Types
	 * Ignore the 'UNUSED' setting 
	 */
	protected static HashMap<String,Object> validPads;
	static {
		// Built the same way as validModes: every padding type name except UNUSED, checked against
		// the PAD property of crypto parameters.
		validPads = new HashMap<String,Object>(ParameterTypes.PaddingType.values().length-1);
		for(ParameterTypes.PaddingType pad : ParameterTypes.PaddingType.values()){
			if(!pad.name().equalsIgnoreCase(KeyAttributeResource.UNUSED)){
				validPads.put(pad.name() , null);
			}
		}
	}

	/*
	 * Hash Algorithm Types
	 * Ignore the 'UNUSED'
	 */
	protected static HashMap<String,Object> validHashes;
	static {
		// Hash algorithm names other than UNUSED, checked against the HASH property of crypto
		// parameters.
		validHashes = new HashMap<String,Object>(ParameterTypes.HashAlgorithmType.values().length-1);
		for(ParameterTypes.HashAlgorithmType algo : ParameterTypes.HashAlgorithmType.values()){
			if(!algo.name().equalsIgnoreCase(KeyAttributeResource.UNUSED)){
				validHashes.put(algo.name() , null);
			}
		}
	}


	/*
	 * Role Types
	 * Ignore the 'UNUSED'
	 */
	protected static HashMap<String,Object> validRoles;
	static {
		// Role names other than UNUSED, checked against the ROLE property of crypto parameters.
		validRoles = new HashMap<String,Object>(ParameterTypes.RoleType.values().length-1);
		for(ParameterTypes.RoleType role : ParameterTypes.RoleType.values()){
			if(!role.name().equalsIgnoreCase(KeyAttributeResource.UNUSED)){
				validRoles.put(role.name() , null);
			}
		}
	}

	/*
	 * Link Types
	 * Ignore the 'UNUSED'
	 */
	protected static HashMap<String,Object> validLinks;
	static {
		// Link type names other than UNUSED; the TYPE of a link attribute must be one of these
		// after upper-casing.
		validLinks = new HashMap<String,Object>(LinkType.values().length-1);
		for(LinkType link : LinkType.values()){
			if(!link.name().equalsIgnoreCase(KeyAttributeResource.UNUSED)){
				validLinks.put(link.name() , null);
			}
		}
	}


	// Multi-valued kmip attributes; these require an index on update and delete
	protected static HashMap<String,Object> multiValuedCmdAttrNames;
	static {
		// All six names also appear in validKeyCmdAttrName. The other four accepted names are
		// single-valued, so their index is forced to 0.
		multiValuedCmdAttrNames = new HashMap<String,Object>(6);
		multiValuedCmdAttrNames.put(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName(), null);
		multiValuedCmdAttrNames.put(AttributeCmdName.CRYPTO_PARAMS.cmdName(), null);
		multiValuedCmdAttrNames.put(AttributeCmdName.CUSTOM_ATTRIBUTES.cmdName(), null);
		multiValuedCmdAttrNames.put(AttributeCmdName.LINK.cmdName(), null);
		multiValuedCmdAttrNames.put(AttributeCmdName.NAME.cmdName(), null);
		multiValuedCmdAttrNames.put(AttributeCmdName.OBJECT_GROUP.cmdName(), null);
	}

	protected static HashMap<String,Object> validKeyCmdAttrName;
	static {
		// Ten command names are accepted, and validateKMIPAttrValue has a branch for each of them.
		validKeyCmdAttrName = new HashMap<String,Object>(7);
		validKeyCmdAttrName.put(AttributeCmdName.NAME.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.CRYPTO_PARAMS.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.OBJECT_GROUP.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.LINK.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.CONTACT_INFORMATION.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.CUSTOM_ATTRIBUTES.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.USAGE_LIMITS.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.PROTECT_STOP_DATE.cmdName(), null);
		validKeyCmdAttrName.put(AttributeCmdName.PROCESS_START_DATE.cmdName(), null);
	}

	/**
	 * Compared case-insensitively against enum constant names to leave that constant out of the
	 * valid* maps.
	 */
	protected final static String UNUSED         = "UNUSED";
	protected final static String OP_ADD         = "add";
	protected final static String OP_DELETE      = "delete";
	protected final static String OP_UPDATE      = "update";
	/**
	 * Pattern for the process start and protect stop date values, for example 2-digit month and
	 * day after a 4-digit year; it is also passed into the parse error message.
	 */
	protected final static String DATE_FORMAT    = "yyyy-MM-dd";

	/**
	 * Checks the property keys allowed for the attribute command name and the values required by
	 * it, then builds the matching Attribute. The index sets the slot on multi-valued attribute
	 * types; the single-valued types ignore it. Every rejection is a KLMException.
	 */
	private Attribute validateKMIPAttrValue(String attrCmdName, int index, Properties props) throws KLMException{  
		Enumeration<?> propKeys;
		String key, type, value; String[] vals;
		String mode, pad, hash, role, total, namespace, info, id;


		// updateKeyAttributes always passes a non-null Properties, so this check fires only for
		// other callers.
		if(props == null){
			throw new KLMException("CTGKM1527E", new Object[]{});
		}

		// Each branch walks these keys first and rejects any key outside that attribute's allowed
		// set before it reads any value.
		propKeys = props.keys();

		// Object group and contact information accept only a VALUE key, and that value must be
		// non-empty.
		if(attrCmdName.equals(AttributeCmdName.OBJECT_GROUP.cmdName()) || 
				attrCmdName.equals(AttributeCmdName.CONTACT_INFORMATION.cmdName())){ 
			/*
			 * Required Fields: only value
			 * Extra Fields     : none   
			 */
			while(propKeys.hasMoreElements()){
				key  = (String)propKeys.nextElement();

				if(!key.equals(KMIPAttributeKeywords.VALUE.name())){
					throw new KLMException("CTGKM1525E", new Object[]{key, attrCmdName});
				}
			}

			// An empty Properties passes the key loop, because no keys exist, and fails here
			// because VALUE is missing.
			value = props.getProperty(KMIPAttributeKeywords.VALUE.name());
			if(Utils.isEmptyOrNull(value)){
				vals = new String[]{KMIPAttributeKeywords.VALUE.name()};
				throw new KLMException("CTGKM3340E", new Object[]{Arrays.toString(vals),attrCmdName});
			}
			if(attrCmdName.equals(AttributeCmdName.OBJECT_GROUP.cmdName())){
				ObjectGroup objGrp = new ObjectGroup();
				// The group value is placed at the caller's index, which is 0 for add and the
				// request's index for update.
				objGrp.setValue(index, new ObjectGroup.ObjectGroupValue(value));
				return objGrp;
			}
			return new ContactInformation(value);


		}else if(attrCmdName.equals(AttributeCmdName.PROCESS_START_DATE.cmdName()) ||
				attrCmdName.equals(AttributeCmdName.PROTECT_STOP_DATE.cmdName())){
			/*
			 * Required Fields: only value
			 * Extra Fields     : none   
			 */
			while(propKeys.hasMoreElements()){
				key  = (String)propKeys.nextElement();

				if(!key.equals(KMIPAttributeKeywords.VALUE.name())){
					throw new KLMException("CTGKM1525E", new Object[]{key, attrCmdName});
				}
			}

			// Both date attributes take a single VALUE key in DATE_FORMAT.
			value     = props.getProperty(KMIPAttributeKeywords.VALUE.name());
			if(Utils.isEmptyOrNull(value)){
				vals = new String[]{KMIPAttributeKeywords.VALUE.name()};
				throw new KLMException("CTGKM3340E", new Object[]{Arrays.toString(vals),attrCmdName});
			}

			// Reads the same VALUE again; the check above guarantees it is non-null, so the parse
			// below always runs.
			String dateString = props.getProperty(KMIPAttributeKeywords.VALUE.name());
			Date date = null;
			if(dateString != null){
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
					// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
					// rolling them into the next year.
					sdf.setLenient(false);
					date = sdf.parse(dateString);
				} catch (ParseException e) {
					throw new KLMException("CTGKM1526E", new Object[]{DATE_FORMAT});
				}

			}   


			// The same parsed Date feeds either attribute type, chosen by the command name.
			return (attrCmdName.equals(AttributeCmdName.PROCESS_START_DATE.cmdName()) ?
					new ProcessStart(date) : new ProtectStop(date));      


		}else if(attrCmdName.equals(AttributeCmdName.USAGE_LIMITS.cmdName())){
			/*
			 * Required Fields: both type and total
			 * Extra Fields     : none   
			 */
			while(propKeys.hasMoreElements()){
				key  = (String)propKeys.nextElement();

				// Usage limits allow only TYPE and TOTAL, and both are required.
				if(	!key.equals(KMIPAttributeKeywords.TYPE.name()) &&
						!key.equals(KMIPAttributeKeywords.TOTAL.name()) ){


					throw new KLMException("CTGKM1525E", new Object[]{key, attrCmdName});			
				}
			}

			type      = props.getProperty(KMIPAttributeKeywords.TYPE.name());
			total     = props.getProperty(KMIPAttributeKeywords.TOTAL.name());
			Long totalVal = null;

			// Null check
			if(Utils.isEmptyOrNull(type) || Utils.isEmptyOrNull(total)){
				vals = new String[]{KMIPAttributeKeywords.TYPE.name(), 
						KMIPAttributeKeywords.TOTAL.name()};
				throw new KLMException("CTGKM1528E", new Object[]{Arrays.toString(vals),attrCmdName});
			}

			// Enum check 
			if(!type.equals(UsageLimits.Type.BYTE.name()) && !type.equals(UsageLimits.Type.OBJECT.name())){
				// TYPE was upper-cased by the caller, so "byte" arrives as "BYTE" and passes; any
				// other value is refused.
				throw new KLMException("CTGKM1530E", new Object[]{type , KMIPAttributeKeywords.TYPE.name()});
			}

			// Number check
			try{
				// TOTAL must parse as a Long: "500" gives 500, while "5e2" or a value beyond the
				// Long range throws NumberFormatException.
				totalVal = Long.valueOf(total);

				// Zero is accepted. This KLMException is not caught by the NumberFormatException
				// handler below, so it propagates directly, so "-1" and "abc" end in the same
				// error code.
				if(totalVal < 0){
					throw new KLMException("CTGKM1530E", new Object[]{total , KMIPAttributeKeywords.TOTAL.name()});
				}
			}catch(NumberFormatException e){
				throw new KLMException("CTGKM1530E", new Object[]{total , KMIPAttributeKeywords.TOTAL.name()});
			}
			// Type.valueOf cannot fail here because the check above limits type to BYTE or OBJECT.
			return new UsageLimits(UsageLimits.Type.valueOf(type), totalVal);
		}else if (attrCmdName.equals(AttributeCmdName.CRYPTO_PARAMS.cmdName())){
			/*
			 * Required: none
			 * Optional: mode, pad, hash, role
			 */
			while(propKeys.hasMoreElements()){
				key  = (String)propKeys.nextElement();

				if(	!key.equals(KMIPAttributeKeywords.MODE.name())
						&&  !key.equals(KMIPAttributeKeywords.PAD.name())
						&&  !key.equals(KMIPAttributeKeywords.HASH.name())
						&&  !key.equals(KMIPAttributeKeywords.ROLE.name()) ){

					throw new KLMException("CTGKM1525E", new Object[]{key, attrCmdName});
				}
			}

			// All four crypto parameters are optional, and each present one must name a constant
			// in its valid* map. An empty property set passes every check and yields a value whose
			// four fields are null.
			mode = props.getProperty(KMIPAttributeKeywords.MODE.name());
			pad  = props.getProperty(KMIPAttributeKeywords.PAD.name());
			hash = props.getProperty(KMIPAttributeKeywords.HASH.name());
			role = props.getProperty(KMIPAttributeKeywords.ROLE.name());

			if(mode!=null && !validModes.containsKey(mode)){
				throw new KLMException("CTGKM1530E", new Object[]{mode , KMIPAttributeKeywords.MODE.name()});
			}

			if(pad!=null && !validPads.containsKey(pad)){
				throw new KLMException("CTGKM1530E", new Object[]{pad , KMIPAttributeKeywords.PAD.name()});
			}

			if(hash!=null && !validHashes.containsKey(hash)){
				throw new KLMException("CTGKM1530E", new Object[]{hash , KMIPAttributeKeywords.HASH.name()});
			}

			if(role!=null && !validRoles.containsKey(role)){
				throw new KLMException("CTGKM1530E", new Object[]{role , KMIPAttributeKeywords.ROLE.name()});
			}

			Parameters params = new Parameters();
			// The constructor takes mode, hash, pad, role in that order, unlike the order of the
			// checks above.
			params.setValue(index, new Parameters.ParametersValue(mode , hash , pad ,  role ));
			return params;

		}else if (attrCmdName.equals(AttributeCmdName.NAME.cmdName())){  
			/*
			 * Required: type, value
			 */
			while(propKeys.hasMoreElements()){
				key  = (String)propKeys.nextElement();

				if(!key.equals(KMIPAttributeKeywords.TYPE.name())
						&&  !key.equals(KMIPAttributeKeywords.VALUE.name()) ){
					throw new KLMException("CTGKM1525E", new Object[]{key, attrCmdName});
				}
			}

			type  = props.getProperty(KMIPAttributeKeywords.TYPE.name());
			value = props.getProperty(KMIPAttributeKeywords.VALUE.name());

			// A name needs both TYPE and VALUE to be non-empty.
			if(Utils.isEmptyOrNull(type) || Utils.isEmptyOrNull(value)){
				vals = new String[]{KMIPAttributeKeywords.TYPE.name(), 
						KMIPAttributeKeywords.VALUE.name()};

				throw new KLMException("CTGKM1528E", new Object[]{Arrays.toString(vals),attrCmdName});
			}

			// Only TEXT and URI are accepted; lower-case input already passed through upper-casing
			// in the caller.
			if(!type.equals(Name.NameType.TEXT.name()) && !type.equals(Name.NameType.URI.name())){
				throw new KLMException("CTGKM1530E", new Object[]{type , KMIPAttributeKeywords.TYPE.name()});
			}

			Name name = new Name();
			// valueOf is safe after the check above; the value text is stored as given.
			name.setValue(index, new Name.NameValue(Name.NameType.valueOf(type), value));
			return name;

		}else if (attrCmdName.equals(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName())){
			/*
			 * Required Attributes: namespace , info
			 */
			while(propKeys.hasMoreElements()){
				key  = (String)propKeys.nextElement();

				if(!key.equals(KMIPAttributeKeywords.NAMESPACE.name())
						&&  !key.equals(KMIPAttributeKeywords.INFO.name()) ){
					throw new KLMException("CTGKM1525E", new Object[]{key, attrCmdName});
				}
			}

			namespace = props.getProperty(KMIPAttributeKeywords.NAMESPACE.name());
			info      = props.getProperty(KMIPAttributeKeywords.INFO.name());


			// Application-specific information needs both NAMESPACE and INFO; neither value is
			// upper-cased or checked beyond being non-empty.
			if(Utils.isEmptyOrNull(namespace ) || Utils.isEmptyOrNull(info)){
				vals = new String[]{KMIPAttributeKeywords.NAMESPACE.name(), 
						KMIPAttributeKeywords.INFO.name()};

				throw new KLMException("CTGKM1528E", new Object[]{Arrays.toString(vals),attrCmdName});
			}

			ApplicationSpecificInformation appSpecInfo = new ApplicationSpecificInformation();
			appSpecInfo.setValue(index, new ApplicationSpecificInformation.ApplicationSpecificInformationValue(namespace,info));
			return appSpecInfo;

		}else if (attrCmdName.equals(AttributeCmdName.LINK.cmdName())){
			/*
			 * Required: type, linked-object-id
			 */

			while(propKeys.hasMoreElements()){
				key  = (String)propKeys.nextElement();

				if(!key.equals(KMIPAttributeKeywords.TYPE.name())
						&&  !key.equals(KMIPAttributeKeywords.LINKED_OBJECT_ID.name()) ){
					throw new KLMException("CTGKM1525E", new Object[]{key, attrCmdName});
				}
			}

			type      = props.getProperty(KMIPAttributeKeywords.TYPE.name());
			id        = props.getProperty(KMIPAttributeKeywords.LINKED_OBJECT_ID.name());


			if(Utils.isEmptyOrNull(type) || Utils.isEmptyOrNull(id)){
				vals = new String[]{KMIPAttributeKeywords.TYPE.name(), 
						KMIPAttributeKeywords.LINKED_OBJECT_ID.name()};

				throw new KLMException("CTGKM1528E", new Object[]{Arrays.toString(vals),attrCmdName});
			}

			// The link type is checked against the link enum names after upper-casing. The linked
			// object id is only checked for being non-empty, not for naming an existing object.
			if(!validLinks.containsKey(type)){
				throw new KLMException("CTGKM1530E", new Object[]{type , KMIPAttributeKeywords.TYPE.name()});		
			}		

			Link link = new Link();
			// LinkValue receives the type as the validated string, not as an enum constant.
			link.setValue(index, new Link.LinkValue(type, id));
			return link;
		}else if (attrCmdName.equals(AttributeCmdName.CUSTOM_ATTRIBUTES.cmdName())){		
			/*
			 * Could be CustomClient or CustomServer 
			 * Required: name , value
			 */

			while(propKeys.hasMoreElements()){
				key  = (String)propKeys.nextElement();

				if(!key.equals(KMIPAttributeKeywords.NAME.name())
						&&  !key.equals(KMIPAttributeKeywords.VALUE.name()) ){
					throw new KLMException("CTGKM1525E", new Object[]{key, attrCmdName});
				}
			}

			// NAME is not in enumKeys, so its case is kept and the prefix test below is
			// case-sensitive: "X-foo" is rejected.
			String name = props.getProperty(KMIPAttributeKeywords.NAME.name());
			value =       props.getProperty(KMIPAttributeKeywords.VALUE.name());


			if(Utils.isEmptyOrNull(name) || Utils.isEmptyOrNull(value)){
				vals = new String[]{KMIPAttributeKeywords.NAME.name(), 
						KMIPAttributeKeywords.VALUE.name()};

				throw new KLMException("CTGKM1528E", new Object[]{Arrays.toString(vals),attrCmdName});
			}

			// The prefix of the name decides whether this is a custom client
			// ("x-") or custom server ("y-") attribute.

			if(name.startsWith("x-")){
				// An "x-" prefix builds a client custom attribute and "y-" a server one; both
				// store the value at the given index.
				CustomClient custCli = new CustomClient(name);
				custCli.setValue(index, new Custom.CustomValue(value));
				return custCli;
			}else if(name.startsWith("y-")){
				CustomServer custServ = new CustomServer(name);
				custServ.setValue(index, new Custom.CustomValue(value));
				return custServ;
			}else{
				// Names with neither prefix are rejected; the message receives both allowed
				// prefixes.
				throw new KLMException("CTGKM1529E", new Object[]{"x-","y-"});
			}
		}
		// Every name in validKeyCmdAttrName has a branch above, so this is reached only for
		// command names outside that set.
		throw new KLMException("CTGKM1522E", new Object[]{attrCmdName});   
	}

}
