/*
 * Serves a DELETE that removes the software encryption keystore file and then its password config
 * entry. It does so only when the master key management entry has fromStore 0 and a nonzero
 * toStore. Every outcome after authentication is sent as a success response. The outcome is told
 * by a status field of "0" or "1" plus a message, so callers must read the body rather than the
 * HTTP code.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MasterKeyMgmtService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/keystore")
public class KeyStoreResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	/**
	 * Combined with TKLM_ROOT and the keystore file name to give the single file path that
	 * deleteKeystoreAndProperty removes.
	 */
	protected static final String KEYSTORE_DIR = "keystore";
	public static final String DEFAULT_ENCRYPTION_KEYSTORENAME = "tklmKeystore.jceks";
	public static final String PROP_ENCRYPTION_PASSWORD = "tklm.encryption.password";
	
	private ConfigService configSvc = ServiceFactory.getConfigService();
	MasterKeyMgmtService masterKeyMgmtService = ServiceFactory.getMasterKeyMgmtService();
	
	
	public KeyStoreResource(@Context HttpHeaders headers,
			@Context ServletContext context, @Context HttpServletRequest request) throws KLMException {
		super(headers, context, request);
	}
	
	/**
	 *  Deletes the encryption keystore and its password property, if the master key management
	 *  entry shows a move away from the software keystore.
	 * @return JSON response with the status code and message
	 */
	@DELETE
	@Produces({ MediaType.APPLICATION_JSON })
	@DelModRestricted
	public Response deleteKeyStore()
	{
		String METHOD_NAME = "deleteKeyStore";
		OrderedJSONObject obj = new OrderedJSONObject();
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			
			debug.exit("server", CLASS_NAME,METHOD_NAME);
			return e.getResponse();
		}
		
		try
	{
			KMTMasterKeyMgmt entry = masterKeyMgmtService.getMKMEntry();
			// Example: fromStore 0 and toStore 1 lead to deletion. A null entry, a nonzero
			// fromStore, or toStore 0 leads to refusal.
			if(entry != null && entry.getFromStore() == 0 && entry.getToStore() != 0)
			{
				deleteKeystoreAndProperty();
				
				//success response
				obj.put(resource.getString("CTGKM6008I"),"0");
				obj.put(resource.getString("CTGKM6010I"),resource.getString("CTGKM6026I"));
			}
			else
			{
				//failure response
				obj.put(resource.getString("CTGKM6008I"),"1");
				// Uses the same message ID that deleteKeystoreAndProperty throws when the file
				// cannot be removed, so both failures read alike.
				obj.put(resource.getString("CTGKM6010I"),resource.getString("CTGKM3351E"));	
			}
			
		}catch(KLMException e)
		{
			debug.trace("server", CLASS_NAME,METHOD_NAME, e.getMessage());
			
			//failure response
			obj.put(resource.getString("CTGKM6008I"),"1");
			// Covers errors from the entry lookup, the file deletion and the config removal, each
			// reported with status "1".
			obj.put(resource.getString("CTGKM6010I"),e.getMessage());
		}

		debug.exit("server", CLASS_NAME,METHOD_NAME);
		
		// Sent for both success and failure.
		return Util.successResponse(obj, locale);
	}
	
	/**
	 * Deletes the keystore file, then the encryption password config entry.
	 * @throws KLMException if the keystore file could not be deleted
	 */
	private void deleteKeystoreAndProperty() throws KLMException
	{
		final String METHOD_NAME = "deleteKeystoreAndProperty";
		
		debug.entry("server", CLASS_NAME, METHOD_NAME); 
		
		String keyStorePath = null;
		// Resolves to TKLM_ROOT/keystore/tklmKeystore.jceks.
		keyStorePath = TKLMUtil.TKLM_ROOT + File.separator + KeyStoreResource.KEYSTORE_DIR + File.separator + KeyStoreResource.DEFAULT_ENCRYPTION_KEYSTORENAME;
		
		File ksFile = new File(keyStorePath);
		
		// File.delete returns false if the file is missing or cannot be removed. The exception
		// then ends the method before the config step, so the password entry is kept whenever the
		// file remains.
		if(ksFile.delete())
		{
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Keystore file deleted successfully.");
		}
		else
		{
			throw new KLMException("CTGKM3351E");
		}
		
		// Runs only after the file is gone. If this call throws, the file stays deleted while the
		// entry remains.
		configSvc.deleteConfigEntry(userSession, KeyStoreResource.PROP_ENCRYPTION_PASSWORD,  null);
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		
	}	

}
