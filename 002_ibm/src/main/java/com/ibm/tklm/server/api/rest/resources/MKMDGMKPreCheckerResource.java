package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.crypto.util.IEncryptor;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.BackupService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ExportService;
import com.ibm.tklm.server.api.ImportService;
import com.ibm.tklm.server.api.MasterKeyMgmtService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * POST whose body may contain only "type"; invalid input gets a 400. Otherwise the reply always
 * has status "0" and a list of failed-check message IDs, where an empty list means every check
 * passed.
 */
@Path("v1/mkmDGMKPreChecker")
public class MKMDGMKPreCheckerResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	// valid keys in the request body
	private final static ArrayList<String> validRequestParamNames = new ArrayList<String>();
	static {
		// The error at CTGKM0630E names the field as element 0, so "type" must stay first.
		validRequestParamNames.add("type");		
	}
	
	MasterKeyMgmtService masterKeyMgmtService = ServiceFactory.getMasterKeyMgmtService();
	BackupService backupService = ServiceFactory.getBackupService();
	ImportService importService = ServiceFactory.getImportService();
	ExportService exportService = ServiceFactory.getExportService();
	ConfigService configService = ServiceFactory.getConfigService();
	
	private static final String PROP_USE_HSM = "useMasterKeyInHSM";
	
	public MKMDGMKPreCheckerResource(@Context HttpHeaders headers,
			@Context ServletContext context, @Context HttpServletRequest request) throws KLMException {
		super(headers, context, request);
	}
	
	/**
	 * For type MKM it checks that an HSM instance can be obtained.
	 * For type MM it checks that the useMasterKeyInHSM property is true and an HSM instance can be obtained.
	 * For type DGMK it checks that no backup, restore, export or import is running.
	 * Failed checks are returned as message IDs in the response list.
	 */
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	public Response preRequisiteChecker(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "preRequisiteChecker";
		
		OrderedJSONObject obj = new OrderedJSONObject();
		JSONArray preReqList = new JSONArray();
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			
			debug.exit("server", CLASS_NAME,METHOD_NAME);
			return e.getResponse();
		}
		String type;
		try {
			// check the keys in the JSON
			validateRequestParameterNames(reqBody, validRequestParamNames);
			
			// enforce restrictions on each field
			type = getParameterStringRequiredNonBlank(reqBody, "type");		
			
			// Accepts MKM, DGMK or MM, ignoring case.
			validateInputParameters(type);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME,METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME,METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		
		if(type.equalsIgnoreCase("MKM"))
		{
			try
			{
				this.getHSMInstance();							
			}catch(KLMException e)
			{
				debug.trace("server", CLASS_NAME,METHOD_NAME, e.getMessage());
				preReqList.add("CTGKM3327E");
			}
			//success response
			obj.put(resource.getString("CTGKM6008I"),"0");
			obj.put(resource.getString("CTGKM6010I"),preReqList);
		}
		else if (type.equalsIgnoreCase("MM"))
		{
			try
			{
				// When useMasterKeyInHSM is not true, the HSM is not tried. Both that case and an
				// HSM failure report the same CTGKM3327E, so callers cannot tell them apart.
				if(checkIfSystemIsUsingHSM())
					this.getHSMInstance();
				else
					preReqList.add("CTGKM3327E");				
			}catch(KLMException e)
			{
				debug.trace("server", CLASS_NAME,METHOD_NAME, e.getMessage());
				preReqList.add("CTGKM3327E");
			}
			//success response
			obj.put(resource.getString("CTGKM6008I"),"0");
			obj.put(resource.getString("CTGKM6010I"),preReqList);
		}else
		{
			try
			{
				//check if backup, restore, export or import operations are running and throw error.
				if ( (backupService.isBackupRunning(userSession)) ||
					(backupService.isRestoreRunning(userSession)) ||
					(exportService.isExportRunning(userSession)) ||
					(importService.isImportRunning(userSession)))
				{
					throw new KLMException("CTGKM3366E");
				}
			}catch(KLMException e)
			{
				debug.trace("server", CLASS_NAME,METHOD_NAME, e.getMessage());
				preReqList.add("CTGKM3366E");
			}
			//success response
			obj.put(resource.getString("CTGKM6008I"),"0");
			obj.put(resource.getString("CTGKM6010I"),preReqList);
		}
		debug.exit("server", CLASS_NAME,METHOD_NAME);
		
		return Util.successResponse(obj, locale);
	}

	/**
	 * Perform validations on the input values of the parameters
	 * @throws KLMException
	 */
	private void validateInputParameters(String type) throws KLMException {		
		// check allowed values
		if (type == null || !(type.equalsIgnoreCase("MKM") || type.equalsIgnoreCase("DGMK") || type.equalsIgnoreCase("MM"))) {
			// Message arguments are the rejected value and the field name.
			throw new KLMException("CTGKM0630E", new Object[] {type, validRequestParamNames.get(0)});
		}	
	}

	/**
	 * Check if useMasterKeyInHSM property is true or false
	 * @return true if the property is set to true
	 * @throws KLMException
	 */
	private boolean checkIfSystemIsUsingHSM() throws KLMException
	{
		boolean useHSM = false;
		// A missing entry counts as false. parseBoolean gives true only for "true" in any case,
		// and every other value gives false.
		String useHSMStr = (String) configService.getConfigEntry(userSession, PROP_USE_HSM, null);
		
		if (useHSMStr == null)
			useHSM = false;
		else
			useHSM = Boolean.parseBoolean(useHSMStr);
		
		return useHSM;
		
	}
	/**
	 * Get the HSM instance.
	 * @throws KLMException
	 */
	private void getHSMInstance() throws KLMException
	{
		IEncryptor ef = null;
		// A null result and a thrown KLMException both count as failure. The instance itself is
		// discarded, so only obtaining it matters.
		ef = EncryptorFactory.getInstance("HSM", null, null);
				
		if (ef == null)
			throw new KLMException("CTGKM3327E");		
		
	}
	
	
}
