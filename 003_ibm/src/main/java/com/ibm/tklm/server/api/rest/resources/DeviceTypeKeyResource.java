/*
 * Serves the REST endpoints under v1/ckms/deviceGroupMasterKey that turn a device group's master
 * key on or off, report master key status for one group or all groups, and rotate master keys.
 * Every endpoint runs the same steps in order: authenticate, check parameter names and values and
 * look up the device type (400 on failure), check Device_Update permission (401), call
 * DeviceTypeKeyService, and, after a change, ask every other node of the multi-master cluster to
 * clear its key cache. Failures from the key service come back as HTTP success, with status "1" in
 * the body. The static parameter lists are shared by all requests; the service handles belong to
 * each instance.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.DGMKException;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.DeviceTypeKeyService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The fields userSession, locale, resource and debug used throughout come from APIResource; the
 * request-parameter helpers and validateDeviceGroupName are inherited from it too.
 */
@Path("v1/ckms/deviceGroupMasterKey")
public class DeviceTypeKeyResource extends APIResource {
	
	/**
	 * Used only as the class tag in debug trace and exit calls.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();	

	/**
	 * Whitelist for the enable endpoint's body; validateRequestParameterNames rejects any other
	 * name. Positions matter: validateInputParameters puts get(0) and get(1) into its error
	 * messages, so reordering the adds below changes which name those messages show.
	 */
	private static final ArrayList<String> validEnableRequestParamNames = new ArrayList<String>();
	/**
	 * Whitelist for both rotate endpoints; get(0) names the parameter in the message for a bad
	 * force value.
	 */
	private static final ArrayList<String> validRequestParamNames = new ArrayList<String>();
	/**
	 * Checked against the upper-cased request value, so "aes" is accepted and anything other than
	 * AES is rejected.
	 */
	private static final ArrayList<String> allowed_algorithms = new ArrayList<String>();
	
	/**
	 * Service handles are fetched once when each resource object is built and used by every method
	 * below.
	 */
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();
	private DeviceService deviceService = ServiceFactory.getDeviceService();
	private DeviceTypeKeyService deviceTypeKeyService = ServiceFactory.getDeviceTypeKeyService();
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	
	/**
	 * Relative path posted to each peer node by refreshCacheinMMCluster.
	 */
	private static String CLEAR_CLASS_CACHE_REST = "SKLM/rest/v1/refreshKeyCache";

	static {
		// initialize the valid parameters
		validEnableRequestParamNames.add("enable");
		// Index 1; "enable" added just above is index 0.
		validEnableRequestParamNames.add("rotationPeriod");
		validEnableRequestParamNames.add("algorithm");
		validEnableRequestParamNames.add("keySize");

		// "force" is the only body parameter the rotate endpoints accept.
		validRequestParamNames.add("force");
		
		// The list of allowed secret key generation algorithms
		allowed_algorithms.add("AES");
	}
	
	// Constructor
	public DeviceTypeKeyResource (	@Context HttpHeaders httpHeaders,
									@Context ServletContext servletContext,
									@Context HttpServletRequest request) throws KLMException {
		// The injected headers, servlet context and request go to APIResource, which provides the
		// per-request fields used by the endpoints.
		super(httpHeaders, servletContext, request);
	}

	// Enables or disables the master key of a device group
	@POST 
	@Path("{deviceGroupName}")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerObject({ 
			@SwaggerParam(name = "enable"), 
			@SwaggerParam(name = "rotationPeriod", required = false), 
			@SwaggerParam(name = "algorithm", required = false),
			@SwaggerParam(name = "keySize", required = false) })
	@SwaggerDescription(tag = "tag.masterKey")
	public Response enableDeviceTypeMasterKey(OrderedJSONObject reqBody, @PathParam("deviceGroupName") String deviceTypeName) {
		// Parses the body, validates it, resolves the group, checks permission, then calls
		// modifyDGMKStatus and refreshes the cluster caches. Parse, validation and lookup errors
		// give 400, and permission errors give 401. Service and refresh failures give HTTP success
		// with status "1".
		final String METHOD_NAME = "enableDeviceTypeMasterKey";
		
		OrderedJSONObject obj = new OrderedJSONObject();
		KLMDeviceType devicetypeId = null;

		try {
			// On failure the exception already carries the response to return.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String enable;
		Integer rotationPeriod;
		String algorithm;
		Integer keySize;

		try {
			// Unknown names are rejected before any value is read.
			validateRequestParameterNames(reqBody, validEnableRequestParamNames);
			// Only enable is required; the three optional values come back null when absent.
			enable = getParameterStringRequiredNonBlank(reqBody, "enable");
			rotationPeriod = getParameterInt(reqBody, "rotationPeriod");
			algorithm = getParameterStringNonBlank(reqBody, "algorithm");
			keySize = getParameterInt(reqBody, "keySize");
			// Runs on the raw values, so absent parameters skip their checks; the defaults below
			// are applied only after validation.
			validateInputParameters(deviceTypeName, rotationPeriod, algorithm, keySize, enable);
			
			// A period of 0 means no rotation date; the status endpoints skip the next-rotation
			// field when the stored period is 0.
			if(rotationPeriod == null){
				rotationPeriod = 0;
			}
			// Validation already rejected negative sizes, so -1 here only means the caller gave no
			// key size. The algorithm is left null in the same case.
			if (keySize == null){
				keySize = -1;
			}
			
			// A group that cannot be found is also reported as 400, using the lookup's own
			// message.
			devicetypeId = this.deviceService.lookupDeviceType(userSession, deviceTypeName);				
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		
		// Verify users permission to update a device
		try {
			// Permission is checked against this specific device type, not globally.
			KLMResource dTypeObj = new KLMDeviceTypeObject(devicetypeId);
			authService.checkPermission(userSession, KLMOperation.Device_Update, dTypeObj);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(401, Util.errorMessage(e, locale), locale);
		}
		
		try {
			// Validation allowed only "true" or "false" in any case, so parseBoolean maps "TRUE"
			// to true.
			deviceTypeKeyService.modifyDGMKStatus(devicetypeId.getInstanceId(), Boolean.parseBoolean(enable), rotationPeriod, algorithm, keySize, userSession);
			
			try{
				// Runs only after the local change has succeeded. If the refresh throws, the
				// change stays in place and the response reports status "1" with the refresh error
				// instead of the enable message.
				refreshCacheinMMCluster(obj);
			}catch(Exception e){
				// Wrapping yields a message and message id for the body even when the cause is not
				// a KLMException.
				KLMException e1 = new KLMException(e);
				debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getMessage());
	 			debug.exit("server", CLASS_NAME, METHOD_NAME);
	 			obj.put(resource.getString("CTGKM6008I"), "1");
				obj.put(resource.getString("CTGKM6010I"), e1.getMessage());
				obj.put("messageId", e1.getMessageID());
				return Util.successResponse(obj, locale);
			}
			
			// Status "0" with message CTGKM3302I when enabling or CTGKM3303I when disabling, each
			// filled with the group's name.
			obj.put(resource.getString("CTGKM6008I"), "0");
			if (Boolean.parseBoolean(enable)) {
				obj.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM3302I", new Object[] { devicetypeId.getName() }));
				obj.put("messageId", "CTGKM3302I");
			}
			else 
			{
				obj.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM3303I", new Object[] { devicetypeId.getName() }));
				obj.put("messageId", "CTGKM3303I");
			}
		} 
		catch (DGMKException e) 
		{
			// Only modifyDGMKStatus can reach here, because refresh errors are caught above. The
			// failure is still sent as HTTP success with status "1".
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(resource.getString("CTGKM6008I"), "1");
			obj.put(resource.getString("CTGKM6010I"), e.getMessage(locale));
			obj.put("messageId", e.getMessageID());
			return Util.successResponse(obj, locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	// Get the master key status of all device groups
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.masterKey")
	public Response getDevicesMasterKeyStatus() {
		// A null name makes the shared method return the status list of all device groups.
		return getDeviceMasterKeyStatus(null);
	}

	@GET
	@Path("{devicegroupName}")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.masterKey")
	public Response getDeviceMasterKeyStatus(@PathParam("devicegroupName") String devicegroupName) {
		// The trace label differs from the Java method name. An empty or null name lists all
		// groups; otherwise it reports one group.
		final String METHOD_NAME = "getDeviceTypeMasterKeyStatus";

		KLMDeviceType devicetypeId = null;
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		// Any name failure is replaced by CTGKM0830E naming the group, with status 400.
		if ((devicegroupName != null) && (!devicegroupName.isEmpty())) {
			try {
				// Validate device group name
				validateDeviceGroupName(devicegroupName);
			} catch (KLMException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
				return Util.errorResponse(400, Util.errorMessage(new DGMKException("CTGKM0830E", new Object[] { devicegroupName }), locale), locale);
			}
		}		
		
		try {
			// Validate device group name
			if ((devicegroupName != null) && (!devicegroupName.isEmpty())) {
				// Validated again before the lookup. A failed lookup gives 400 with the lookup's
				// own message.
				validateDeviceGroupName(devicegroupName);
				devicetypeId = this.deviceService.lookupDeviceType(userSession, devicegroupName);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		// Verify users permission to update a device
		try {
			// When listing all groups, dTypeObj stays null, so permission is checked without a
			// specific device type.
			KLMResource dTypeObj = null;
			if (devicetypeId != null) 
			{
				dTypeObj = new KLMDeviceTypeObject(devicetypeId);
			}
			authService.checkPermission(userSession, KLMOperation.Device_Update, dTypeObj);
		}
		catch (KLMAuthorizationException e) 
		{
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(401, Util.errorMessage(e, locale), locale);
		}

		try {
			// Single-group report; the else branch builds the list for every group.
			if ((devicegroupName != null) && (devicetypeId != null))
			{
				Boolean stat = deviceTypeKeyService.getDGMKStatus(devicetypeId.getInstanceId());
				Boolean pending = deviceTypeKeyService.getDGMKPendingStatus(devicetypeId.getInstanceId());
				String pendingOperation = deviceTypeKeyService.pendingOperation(devicetypeId.getInstanceId());
				KLMDeviceTypeMasterKey dgmk = deviceTypeKeyService.getDGMKObject(devicetypeId.getInstanceId());
				obj.put(resource.getString("CTGKM6008I"), "0");
				// Pending takes precedence: a key that is enabled and pending reports "Pending",
				// not "true".
				if (pending) {
					obj.put(resource.getString("CTGKM6010I"), "Pending");
				} else {
					obj.put(resource.getString("CTGKM6010I"), stat.toString());
				}
				// The pending operation is shown only when its text does not contain "false". For
				// example, a value of "false" is left out.
				if (!pendingOperation.contains(Boolean.FALSE.toString())) {
					obj.put(resource.getString("CTGKM3339I"), pendingOperation);
				}
				// Creation date, rotation date, key size and algorithm appear only for groups that
				// are enabled or pending.
				if (stat || pending) {
					obj.put(resource.getString("CTGKM3340I"), getDateTimeValue(dgmk.getCreation_date()));
					int rotationPeriod = dgmk.getRotationPeriod();
					// The next rotation is the creation time plus rotationPeriod calendar days; a
					// key created at time T with period 30 shows T plus 30 days. A period of 0
					// omits the field.
					if (rotationPeriod != 0) {
						Calendar cal = new GregorianCalendar();
						cal.setTime(dgmk.getCreation_date());
						cal.add(Calendar.DATE, rotationPeriod);
						Date rotationDate = cal.getTime();

						obj.put(resource.getString("CTGKM3341I"), getDateTimeValue(rotationDate));
					}

					obj.put(resource.getString("CTGKM3374I"), String.valueOf(dgmk.getKeySize()));
					obj.put(resource.getString("CTGKM3375I"), dgmk.getKeyAlgorithm());
				}
			}
			else {
				// The all-groups array goes under the same message key that holds the single-group
				// status string.
				obj.put(resource.getString("CTGKM6008I"), "0");
				JSONArray response = getDevicesStatus();
				obj.put(resource.getString("CTGKM6010I"), response);
			}
		} 
		catch (KLMException e) 
		{
			// Service failures while reading status give 500, unlike the 400 used for input and
			// lookup errors.
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);				
		return Util.successResponse(obj, locale);
	}
	
	/**
	 * Builds one JSON object per device type, in list order, with the same field rules as the
	 * single-group report, plus the group name under the CTGKM0520I key. Any KLMException from the
	 * services ends the whole listing.
	 */
	private JSONArray getDevicesStatus() throws KLMException 
	{
		JSONArray items = new JSONArray();

		// The integer argument is passed through unchanged to the device service.
		List<KLMDeviceType> devTypeList = deviceService.getDeviceFamilyList(userSession, Integer.valueOf(2));

		for (Iterator<KLMDeviceType> itr = devTypeList.iterator(); itr.hasNext();) 
		{
			KLMDeviceType devicetypeId = itr.next();

			JSONObject obj = new JSONObject();
			Boolean stat = deviceTypeKeyService.getDGMKStatus(devicetypeId.getInstanceId());
			Boolean pending = deviceTypeKeyService.getDGMKPendingStatus(devicetypeId.getInstanceId());
			String pendingOperation = deviceTypeKeyService.pendingOperation(devicetypeId.getInstanceId());
			KLMDeviceTypeMasterKey dgmk = deviceTypeKeyService.getDGMKObject(devicetypeId.getInstanceId());

			deviceService.getDeviceTypeAttributes(userSession, devicetypeId.getInstanceId());

			obj.put(resource.getString("CTGKM0520I"), devicetypeId.getName());

			if (pending) 
			{
				obj.put(resource.getString("CTGKM6010I"), "Pending");
			} 
			else 
			{
				obj.put(resource.getString("CTGKM6010I"), stat.toString());
			}

			if (!pendingOperation.contains(Boolean.FALSE.toString())) 
			{
				obj.put(resource.getString("CTGKM3339I"), pendingOperation);
			}

			if ((stat) || (pending)) 
			{

				obj.put(resource.getString("CTGKM3340I"), getDateTimeValue(dgmk.getCreation_date()));
				int rotationPeriod = dgmk.getRotationPeriod();
				if (rotationPeriod != 0) 
				{
					Calendar cal = new GregorianCalendar();
					cal.setTime(dgmk.getCreation_date());
					// The rotation date is the creation date shifted by rotationPeriod through the
					// calendar; this is skipped when the period is 0.
					cal.add(5, rotationPeriod);
					Date rotationDate = cal.getTime();

					obj.put(resource.getString("CTGKM3341I"), getDateTimeValue(rotationDate));
				}

				obj.put(resource.getString("CTGKM3374I"), String.valueOf(dgmk.getKeySize()));
				obj.put(resource.getString("CTGKM3375I"), dgmk.getKeyAlgorithm());
			}

			items.add(obj);
		}
		return items;
	}

	/**
	 * Each supplied value is checked on its own, with null meaning absent. Then, if an algorithm
	 * or a positive key size was given, a key is generated as a trial to prove the combination
	 * works. Every rejection is a DGMKException with a message id.
	 */
	private void validateInputParameters(String deviceTypeName,  Integer rotationPeriod, String algorithm, Integer keySize, String enable) throws KLMException 
	{
		String METHOD_NAME = "validateInputParameters(String deviceTypeName, String status, int rotationPeriod)";
		if (deviceTypeName != null)
		{
			try 
			{
				validateDeviceGroupName(deviceTypeName);
			} 
			catch (KLMException e) 
			{
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
				// Any name failure becomes CTGKM0830E naming the group.
				throw new DGMKException("CTGKM0830E", new Object[] { deviceTypeName });
			}
		}
		if (enable != null)
		{
			// Case-insensitive, so "False" passes but "yes" fails with CTGKM0630E naming "enable".
			if (!enable.equalsIgnoreCase("true") && !enable.equalsIgnoreCase("false"))
			{
				throw new DGMKException("CTGKM0630E", new Object[] { validEnableRequestParamNames.get(0), enable });
			}
		}
		if (rotationPeriod != null)
		{
			// Zero is allowed and means no rotation; only negative values are rejected.
			if (rotationPeriod < 0)
			{
				throw new DGMKException("CTGKM0630E", new Object[] { validEnableRequestParamNames.get(1), rotationPeriod });
			}
		}
		if (algorithm != null)
		{
			// Upper-casing makes "aes" match; "DES" fails with CTGKM1539E.
			if (!allowed_algorithms.contains(algorithm.toUpperCase())) 
			{
				throw new DGMKException("CTGKM1539E", new Object[] { algorithm });
			}
		}
		if (keySize != null)
		{
			// Zero passes this check; only negative sizes fail. The message shows the algorithm,
			// which may still be null.
			if (keySize < 0) 
			{
				throw new DGMKException("CTGKM1540E", new Object[] { keySize, algorithm});
			}
		}
		// The defaults fill in the missing half only for the trial generation below. They are not
		// returned, so the caller still passes a null algorithm or -1 key size on to the service.
		String defaultAlgorithm = "AES"; //Server to pick the default values
		int defaultKeySize = 256;

		// A trial runs when an algorithm is given or the key size is positive. With keySize 0 and
		// no algorithm it is skipped; with "AES" and keySize 0 it runs as
		// generateSecretKeys("AES", 0, 1).
		if (algorithm != null || (keySize != null && keySize > 0)) // validate the key and algo
		{
			Crypto crypto = new Crypto();
			try
			{
				SecretKey[] keys = null;
				// With no algorithm, the condition above means keySize is positive, so AES is
				// tried with that size. With no size, the given algorithm is tried at 256 bits.
				if (algorithm == null)
				{
					keys = crypto.generateSecretKeys(defaultAlgorithm, keySize, 1);
				}
				else if (keySize == null)
				{
					keys = crypto.generateSecretKeys(algorithm, defaultKeySize, 1);
				}
				else
				{
					keys = crypto.generateSecretKeys(algorithm, keySize, 1);
				}
				
				// An empty array counts as a failed generation; a null array passes as it is.
				if(keys != null && keys.length <= 0)
				{
					//Failed
					if (keySize != null && algorithm != null)
					{
						throw new DGMKException("CTGKM1540E", new Object[] { keySize, algorithm });
					}
					else if(keySize != null)
					{
						throw new DGMKException("CTGKM1540E", new Object[] { keySize, defaultAlgorithm});
					}
					else if (algorithm != null)
					{
						throw new DGMKException("CTGKM1540E", new Object[] { defaultKeySize, algorithm});
					}
				}
			}
			catch (KLMException e)
			{
				//Failed
				if (keySize != null && algorithm != null)
				{
					throw new DGMKException("CTGKM1540E", new Object[] { keySize, algorithm });
				}
				else if(keySize != null)
				{
					throw new DGMKException("CTGKM1540E", new Object[] { keySize, defaultAlgorithm});
				}
				else if (algorithm != null)
				{
					throw new DGMKException("CTGKM1540E", new Object[] { defaultKeySize, algorithm});
				}
			}
		}
	}
	
	/* 
	 * Rotate the master keys of all device groups.
	 * With "force" set to true every enabled device group is rotated,
	 * otherwise only the ones whose rotation is due.
	 */
	@POST
	@Path("rotate")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerParam(name = "force", required = false)
	@SwaggerDescription(tag = "tag.masterKey")
	public Response rotateDGMKResources(OrderedJSONObject reqBody) {
		// A null name makes the shared method work on all device groups instead of one.
		return rotateDGMKResource(reqBody, null);
	}

	/* 
	 * Rotate the master key of a device group.
	 */
	@POST
	@Path("{devicegroupName}/rotate")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerParam(name = "force", required = false)
	@SwaggerDescription(tag = "tag.masterKey")
	public Response rotateDGMKResource(OrderedJSONObject reqBody, @PathParam("devicegroupName") String deviceTypeName) 
	{
		// Validates the name, parses force, resolves the group, checks permission, then rotates in
		// one of three modes and refreshes the cluster caches.
		String METHOD_NAME = "rotateDGMKResource";

		KLMDeviceType devicetypeId = null;
		OrderedJSONObject obj = new OrderedJSONObject();
		try 
		{
			verifyUserAuthentication();
		} 
		catch (AuthVerificationException e) 
		{
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}		

		// The name is checked before the body is read; a failure gives 400 with CTGKM0830E.
		if ((deviceTypeName != null) && (!deviceTypeName.isEmpty())) {
			try {
				// Validate device group name
				validateDeviceGroupName(deviceTypeName);
			} catch (KLMException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
				return Util.errorResponse(400, Util.errorMessage(new DGMKException("CTGKM0830E", new Object[] { deviceTypeName }), locale), locale);
			}
		}	
		
		String force;
		
		try{	
			validateRequestParameterNames(reqBody, validRequestParamNames);
			// force is optional and is treated as "false" when absent.
			force = getParameterStringNonBlank(reqBody, "force");
			if (force == null){
				force = "false";
			}	
			// The one-argument overload checks only that force is "true" or "false", in any case.
			validateInputParameters(force);
			
			// Look up the device group
			if((deviceTypeName != null) && (!deviceTypeName.isEmpty())){
				// Lookup runs only for a named group; otherwise devicetypeId stays null and the
				// all-groups modes apply.
				devicetypeId = this.deviceService.lookupDeviceType(userSession, deviceTypeName);				
			}
			
		}
		catch (KLMException e)
		{	
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		
		// Verify users permission to update a device
		try 
		{
			// Without a named group, permission is checked without a specific device type.
			KLMResource dTypeObj = null;
			if (devicetypeId != null) 
			{
				dTypeObj = new KLMDeviceTypeObject(devicetypeId);
			}
			authService.checkPermission(userSession, KLMOperation.Device_Update, dTypeObj);
		}
		catch (KLMAuthorizationException e) 
		{
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(401, Util.errorMessage(e, locale), locale);
		}

		
		try 
		{
			KLMDeviceType deviceTypes[] = null;
			Boolean stat = Boolean.parseBoolean(force);
			int autoRotated = 0;
			
			// A named group is rotated with the force flag, followed by one refresh. Forced with
			// no name, every enabled group is rotated and the cache is refreshed after each one.
			// Otherwise only due keys rotate, and the refresh runs only if at least one did.
			if (devicetypeId != null)
			{
				deviceTypeKeyService.rotateDGMK(devicetypeId.getInstanceId(), stat, userSession);
				refreshCacheinMMCluster(obj);
			}
			else if (stat) 
			{
				// A non-null deviceTypes later marks this mode when the message is chosen.
				deviceTypes= deviceTypeKeyService.getDGMKEnabledDevice();
				for (int i = 0; i < deviceTypes.length; i++) 
				{
					deviceTypeKeyService.rotateDGMK(deviceTypes[i].getInstanceId(), stat, userSession);
					refreshCacheinMMCluster(obj);
				}
			}
			else
			{
				// Returns how many groups were rotated; this count picks the message below.
				autoRotated = deviceTypeKeyService.autoRotateDueDGMK(userSession);
				if (autoRotated > 0)
				{
					refreshCacheinMMCluster(obj);
				}
			}
			obj.put(resource.getString("CTGKM6008I"), "0");
			// Named group gives CTGKM3378I. Forced gives CTGKM3300I with the array length, which
			// is 0 if no group is enabled. No due keys gives CTGKM3381E. Otherwise CTGKM3300I is
			// filled with the rotated count.
			if(devicetypeId != null)
			{
				obj.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM3378I", new Object[] { devicetypeId.getName() }));
				obj.put("messageId", "CTGKM3378I");
			}
			else if (deviceTypes != null)
			{
				obj.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM3300I", new Object[] { deviceTypes.length }));
				obj.put("messageId", "CTGKM3300I");
			}
			else if (autoRotated == 0)
			{
				obj.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM3381E", null));
				obj.put("messageId", "CTGKM3381E");
			}
			else
			{
				obj.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM3300I", new Object[] { autoRotated }));
				obj.put("messageId", "CTGKM3300I");
			}
		} 
		catch (DGMKException e) 
		{
			// Rotation and refresh failures both arrive here and give HTTP success with status
			// "1". In forced mode, groups rotated before the failure stay rotated.
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(resource.getString("CTGKM6008I"), "1");
			obj.put(resource.getString("CTGKM6010I"), e.getMessage(locale));
			obj.put("messageId", e.getMessageID());
			return Util.successResponse(obj, locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	
	/**
	 * Finds this node and its cluster's instances, and prepares every instance's credentials. It
	 * then posts {"type":"All"} to each peer except this node, logged in with that peer's stored
	 * user name and password. Any exception, including the summary of peers that failed, is
	 * rethrown as a DGMKException.
	 */
	private void refreshCacheinMMCluster(OrderedJSONObject obj) throws DGMKException
	{
		String METHOD_NAME = "refreshCacheinMMCluster";
		try
		{
			List<String> failed = new ArrayList<String>();
			KMTMultiMasterInstance presentNode = multiMasterService.getMyNodeInstance(userSession);
			List<KMTMultiMasterInstance> existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
			if (existingInstances != null) 
			{
				for(KMTMultiMasterInstance instance : existingInstances) 
				{
					// Applied to every instance before any request is sent, since the login below
					// reads each instance's stored password.
					MultimasterUtil.decryptPasswordsForInstance(instance);
				}
			}

			JSONObject input = new JSONObject();
			input.put("type", "All");
			
			if (existingInstances != null) 
			{
				for(KMTMultiMasterInstance instance : existingInstances) 
				{
					// This node is skipped by case-insensitive instance id, so a single-node
					// cluster sends no requests.
					if(!instance.getInstanceId().equalsIgnoreCase(presentNode.getInstanceId())) 
					{
						JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), CLEAR_CLASS_CACHE_REST, 
																														 "POST", input, instance.getSklmUserName(), instance.getSklmPassword());
			
						//Handle Response
						String code = (String)response.get(resource.getString("CTGKM6008I"));
						// A peer's status is read under the same key this class writes. Any value
						// other than "0" records that peer's hostname.
						if(!code.equals("0"))
						{
							failed.add(instance.getIpHostname());
						}		
					}
				}
			}

			// Peers that answer with a nonzero status are reported together after all peers are
			// tried. An exception from a request instead ends the loop at once.
			if(!failed.isEmpty())
			{
				throw new KLMException("CTGKM3337E", new Object[] { failed.toString() });
			}
		}
		catch(Exception e){
			// Wrapping gives callers a single exception type, which rotateDGMKResource catches as
			// a DGMKException.
			DGMKException e1 = new DGMKException(e);
 			debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getMessage());
 			debug.exit("server", CLASS_NAME, METHOD_NAME);
 			throw e1;
		}
	}
	
	/**
	 * A null status passes; otherwise it must be "true" or "false" in any case, or CTGKM0630E
	 * names "force".
	 */
	private void validateInputParameters(String status) throws KLMException{

		String METHOD_NAME = "validateInputParameters(String status)";

		if(status != null){
			if (!status.equalsIgnoreCase("true") && !status.equalsIgnoreCase("false")){
				throw new DGMKException("CTGKM0630E", new Object[] {validRequestParamNames.get(0), status});
			}
		}
	}
	
}
