/*
 * Exposes REST endpoints under v1/ckms/devicegroup that add, re-alias, accept and delete
 * peer-to-peer devices, each of which is backed by a client certificate in the configured
 * keystore. Every endpoint first verifies the user, then reads its fields from a JSON array, then
 * calls the certificate, device, config and policy services with the session held by the base
 * resource. Results, including failures, are sent through Util.successResponse; callers must read
 * the body's "code" field, where "0" means success. The device and its certificate are linked by
 * the device's aliasOne attribute, which holds the certificate alias.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.P2PPolicyProcessor;
import com.ibm.tklm.server.api.P2PRollbackHandler;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/devicegroup")
public class P2PDeviceGroupResource extends APIResource {

	/**
	 * Runtime class name, used as the class tag in every entry, exit and trace call.
	 */
	private final String CLASS_NAME = this.getClass().getName();

	/**
	 * Config key whose value names the keystore into which certificates are imported and from
	 * which they are updated or deleted.
	 */
	private static final String KEYSTORE_NAME = "config.keystore.name";
	/**
	 * These service handles are taken from ServiceFactory once per resource instance and shared by
	 * all the endpoints below.
	 */
	private CertificateOperationService certOpService = ServiceFactory.getCertOperationService();
	private DeviceService deviceService =  ServiceFactory.getDeviceService();
	private ConfigService configService = ServiceFactory.getConfigService();

	private static final String P2P_HOST = "Owner"; 
	private static final String P2P_PEER = "Partner"; 

	public static final String DEVICE_TYPE = "deviceType";
	public static final String DEVICE_FAMILY_ID = "deviceFamilyId";

	/**
	 * The JAX-RS runtime injects the headers, servlet context and request; the base class takes
	 * them and supplies userSession, locale, resource and debug.
	 */
	public  P2PDeviceGroupResource (@Context HttpHeaders hh, @Context ServletContext sc, @Context HttpServletRequest request) throws KLMException {
		super(hh, sc, request);
	}

	/**
	 * Imports a client certificate and then creates a device for it, undoing the import if a later
	 * step throws. Example: an alias "A" and SAN "S" give a device named "A" with description
	 * clientType, worldwideName "S" and aliasOne "A".
	 */
	@POST
	@Path("addP2PDevice")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addP2PDevice(JSONArray reqBody) {
		final String METHOD_NAME = "addP2PDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			// Authentication is checked before any parsing, so an unauthenticated caller gets the
			// exception's own response and no service is touched.
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
      
		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceType = null;
		String certAlias = null;
		String certFile = null;
		String import_path_id_serverbrowse = null;
		String clientType = null;
		String trusted = null;
		P2PPolicyProcessor p2pPolicyProcessor = null;
		P2PRollbackHandler rollbackHandler = null;
		KLMCertificate cert = null;
		KLMDevice device = null;
		// Progress flags that the catch block reads to decide what to roll back; each is set only
		// after its step has returned.
		boolean isCertificateImported = false;
		boolean isDeviceCreated = false;
		String wwnnFromCert = null;
		try {
			
			p2pPolicyProcessor = new P2PPolicyProcessor();
			rollbackHandler = new P2PRollbackHandler();
         
			// This local helper hides the configService field inside this method; here it is used
			// only to read the keystore name.
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);

			KLMKeyStore keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);

			log(METHOD_NAME, "Reading request parameters");

			// Each element overwrites the values from the one before, so with several elements
			// only the last is used; an empty array leaves every value null.
			Iterator iter = reqBody.iterator();
			while (iter.hasNext()){ 
				JSONObject nodeJsonObj = (JSONObject) iter.next();

				// The RequiredNonBlank getters throw KLMException for a missing or blank field,
				// which lands in the catch block before anything has been imported.
				certAlias = getParameterStringRequiredNonBlank(nodeJsonObj, "ks_alias");
				log(METHOD_NAME, "ks_alias :" + certAlias);
				certFile = getParameterStringRequiredNonBlank(nodeJsonObj, "import_path_id_browsetext");
				log(METHOD_NAME, "import_path_id_browsetext :" + certFile);
				import_path_id_serverbrowse = getParameterString(nodeJsonObj, "import_path_id_serverbrowse");
				log(METHOD_NAME, "import_path_id_serverbrowse :" + import_path_id_serverbrowse);        	
				clientType   = getParameterStringRequiredNonBlank(nodeJsonObj, "clientType");
				log(METHOD_NAME, "clientType : " + clientType);
				trusted = getParameterStringRequiredNonBlank(nodeJsonObj, "trusted");
				log(METHOD_NAME, "trusted : " + trusted);
				// add the UI driven value for Device Type
				deviceType = getParameterStringRequiredNonBlank(nodeJsonObj, "deviceType");
				log(METHOD_NAME, "deviceType : " + deviceType);			
			}

			debug.trace("console", CLASS_NAME, "addP2PDevice", "PreDeviceAdditionRules passed");
			// Policy rules run before the import, so a rejected request leaves the keystore
			// unchanged; the WWNN argument is null at this point.
			p2pPolicyProcessor.preDeviceAdditionRules(userSession, deviceType, clientType, wwnnFromCert);

			// The path is unmasked after the policy check and before it is handed to the import.
			certFile = SKLMDataPathMaskHandler.getInstance().unmask(certFile);
			debug.trace("console", CLASS_NAME, "addP2PDevice", "Import for " + certAlias + "; File: " + certFile + "; Device TYpe: " + deviceType);
			cert = new KLMCertificate();
			cert.setAlias(certAlias);

			// The certificate returned by the import replaces the local one, and its alias, SAN
			// and device type are what the device is built from below.
			cert = certOpService.importCert(userSession, certFile, null, cert, keyStore, deviceType);

			debug.trace("console", CLASS_NAME, "addP2PDevice", "Imported Client Certificate : " + cert.getUUID());

			isCertificateImported = true;
			device = new KLMDevice();
			device.setKeyAlias1(cert.getAlias());
			// The certificate's subject alternative name is used as both the WWN and the serial
			// number.
			device.setWwn(cert.getSubjectAlternativeName());
			device.setSerialNumber(cert.getSubjectAlternativeName());
			device.setDeviceType(cert.getDeviceType());
			device.setDescription(clientType);
			// Parallel arrays: entry i of attributeTypes names the attribute whose value is entry
			// i of attributeValues, so the two must stay the same length and order.
			String[] attributeTypes = { "description", "worldwideName", "aliasOne" };
			String[] attributeValues = { clientType, cert.getSubjectAlternativeName(), cert.getAlias() };
			// The device is named after the certificate alias; aliasOne carries the same alias,
			// which deleteP2PDevice later uses to find the device.
			boolean result = deviceService.addDevice(userSession, cert.getAlias(), deviceType, attributeTypes, attributeValues);

			isDeviceCreated = true;
			debug.trace("console", CLASS_NAME, "addP2PDevice", "Added Device : " + result);
         
			log(METHOD_NAME, "Added P2P Device successfully in Device Group : " + deviceType);
       
		} catch(KLMException e) {
			debug.trace("server", CLASS_NAME, "addP2PDevice", e.getMessageID());

			// Failures also use successResponse; "code" "1" together with the localized message
			// and message id tell the caller what went wrong.
			obj.put("code", "1");
			obj.put("status", e.getMessage(locale));
			obj.put("messageId", e.getMessageID());
			debug.trace("server", CLASS_NAME, "addP2PDevice", e.getMessage());
 
         // If the import succeeded but device creation threw, this removes the imported
         // certificate so no certificate is left without a device.
         if(isCertificateImported) {
         	rollbackHandler.rollbackCertificateImport(userSession, cert);
         }
         
         if(isDeviceCreated) {
         	rollbackHandler.rollbackDeviceCreation(userSession, device.getKeyAlias1());
         }
			return Util.successResponse(obj, locale);
		}
      
		// Reached only when no KLMException was thrown, which also means no rollback happened.
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3250I"));
		obj.put("messageId", "CTGKM3250I");
		log(METHOD_NAME, "P2P Device added Successfully");
      
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
   
   /**
    * Replaces a peer certificate, named by UUID, with the one in the given file and keeps the
    * requested alias.
    */
   @DelModRestricted @DualClusterRestricted
   @POST @Path("modifyP2PDeviceCert")
   @Produces(MediaType.APPLICATION_JSON)
   public Response modifyP2PDevice(JSONArray reqBody) {
   	final String METHOD_NAME = "modifyP2PDevice";
   	debug.entry("server", CLASS_NAME, METHOD_NAME);

   	try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
      
		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceType = null;
		String certAlias = null;
		String certFile = null;
		String import_path_id_serverbrowse = null;
		String certUUID = null;
		String trusted = null;
		P2PPolicyProcessor p2pPolicyProcessor = null;

      try {
      	
      	p2pPolicyProcessor = new P2PPolicyProcessor();

			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);

			log(METHOD_NAME, "Reading request parameters");

			Iterator iter = reqBody.iterator();
			while (iter.hasNext()){ 
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				// As in addP2PDevice, later array elements overwrite earlier ones, and a missing
				// required field throws before any update.
				certAlias = getParameterStringRequiredNonBlank(nodeJsonObj, "ks_alias");
				log(METHOD_NAME, "ks_alias :" + certAlias);
				certFile = getParameterStringRequiredNonBlank(nodeJsonObj, "import_path_id_browsetext");
				log(METHOD_NAME, "import_path_id_browsetext :" + certFile);
				// Unlike addP2PDevice, the path is unmasked inside the loop, once for each element
				// read.
				certFile = SKLMDataPathMaskHandler.getInstance().unmask(certFile);
				log(METHOD_NAME, "certFile after unmasking :" + certFile);
				import_path_id_serverbrowse = getParameterString(nodeJsonObj, "import_path_id_serverbrowse");
				log(METHOD_NAME, "import_path_id_serverbrowse :" + import_path_id_serverbrowse);        	
				certUUID   = getParameterStringRequiredNonBlank(nodeJsonObj, "uuid");
				log(METHOD_NAME, "certUUID : " + certUUID);
				trusted = getParameterStringRequiredNonBlank(nodeJsonObj, "trusted");
				log(METHOD_NAME, "trusted : " + trusted);
				deviceType = getParameterStringRequiredNonBlank(nodeJsonObj, "deviceType");
				log(METHOD_NAME, "deviceType : " + deviceType);
			}
           
			debug.trace("console", CLASS_NAME, "modifyP2PDevice", "Import for " + certAlias + "; File: " + certFile + "; Device TYpe: " + deviceType);
			KLMCertificate newCert = new KLMCertificate();
			newCert.setAlias("TEMP_" + certAlias);  // temporary alias; the final alias is passed separately below

			KLMKeyStore keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);

			// Receives the new certificate under its temporary alias, the UUID of the certificate
			// being replaced and the final alias to apply.
			certOpService.updateAliasOfCertificateByCertUUID(userSession, certFile, newCert, keyStore, deviceType, certUUID, certAlias);
		} catch(KLMException e) {
			debug.trace("server", CLASS_NAME, "modifyP2PDevice", e.getMessage());          
			obj.put("code", "1");
			obj.put("status", e.getMessage(locale));
			obj.put("messageId", e.getMessageID());
			return Util.successResponse(obj, locale);
		}
   	
      obj.put("code", "0");
      obj.put("status", resource.getString("CTGKM3259I"));
      obj.put("messageId", "CTGKM3259I");
      log(METHOD_NAME, resource.getString("CTGKM3259I"));
      
   	debug.exit("server", CLASS_NAME, METHOD_NAME);
   	return Util.successResponse(obj, locale);
   }

	/**
	 * Accepts a pending client certificate, found by UUID, into a device group and then creates
	 * the matching device; this runs in three separately caught stages.
	 */
	@DelModRestricted
	@POST
	@Path("acceptPendingP2PCert")
	@Produces(MediaType.APPLICATION_JSON)
	public Response acceptPendingP2PCert(JSONArray reqBody) {
		final String METHOD_NAME = "acceptPendingP2PCert";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		
		String deviceGroup = null;
		String certAlias = null;
		String clientType = null;
		String certUUID = null;
		P2PPolicyProcessor p2pPolicyProcessor = null;
		try {
			
			p2pPolicyProcessor = new P2PPolicyProcessor();
			
			log(METHOD_NAME, "Reading request parameters");
			
			Iterator iter = reqBody.iterator();
			while (iter.hasNext()){ 
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				// Only parsing happens in this stage, so a missing field returns code "1" before
				// any service call.
				certAlias = getParameterStringRequiredNonBlank(nodeJsonObj,"ks_alias");
				log(METHOD_NAME, "ks_alias :" + certAlias);
				clientType   = getParameterStringRequiredNonBlank(nodeJsonObj, "clientType");
				log(METHOD_NAME, "clientType : " + clientType);
				// The request field "deviceType" is read into deviceGroup and passed wherever the
				// other endpoints pass a device type.
				deviceGroup = getParameterStringRequiredNonBlank(nodeJsonObj, "deviceType");
				log(METHOD_NAME, "clientType : " + deviceGroup);
				certUUID = getParameterStringRequiredNonBlank(nodeJsonObj, "certUUID");
				log(METHOD_NAME, "clientType : " + certUUID);
			}
		} catch(KLMException e) {
			debug.trace("server", CLASS_NAME, "acceptPendingP2PCert", e.getMessage());

			obj.put("code", "1");
			obj.put("status", e.getMessage(locale));
			obj.put("messageId", e.getMessageID());

			return Util.successResponse(obj, locale);
		}

		String wwnn = null;
		
		try {
			// Policy rules run and the WWNN is read from the pending certificate before it is
			// accepted, so a rule failure leaves the certificate pending.
			p2pPolicyProcessor.preDeviceAdditionRules(userSession, deviceGroup, clientType, null);
			wwnn = certOpService.getWWNNForCertificate(userSession, certUUID);

			// This uses the configService field, the ConfigService from ServiceFactory, not the
			// helper used in the other methods.
			configService.acceptPendingClientCert(userSession, certUUID, certAlias, deviceGroup);
			debug.trace("console", CLASS_NAME, METHOD_NAME, "client certificate accepted successfully");
		} catch(KLMException e) {
			debug.trace("server", CLASS_NAME, "acceptPendingP2PCert", e.getMessage());
			obj.put("code", "1");
			obj.put("status", e.getMessage(locale));
			obj.put("messageId", e.getMessageID());
			return Util.successResponse(obj, locale);
		}
		
		// Runs only after acceptance succeeded; a failure here returns code "1" and the
		// certificate stays accepted.
		try{	
			KLMCertificate cert = new KLMCertificate();
			// The certificate is looked up again by UUID so that the device uses its alias and
			// device type as stored after acceptance.
			cert = certOpService.searchCertificate(userSession, certUUID);

			KLMDevice device = new KLMDevice();
			device.setKeyAlias1(cert.getAlias());
			// The WWNN read before acceptance fills both the WWN and the serial number, matching
			// how addP2PDevice uses the certificate SAN.
			device.setWwn(wwnn);
			device.setSerialNumber(wwnn);
			device.setDeviceType(cert.getDeviceType());
			device.setDescription(clientType);
			String[] attributeTypes = { "description", "worldwideName", "aliasOne" };
			String[] attributeValues = { clientType, wwnn, cert.getAlias() };

			boolean result = deviceService.addDevice(userSession, cert.getAlias(), deviceGroup, attributeTypes, attributeValues);
			if(result){
				debug.trace("console", CLASS_NAME, METHOD_NAME, "Device added successfully");
			}

		}catch(KLMException e) {
			debug.trace("server", CLASS_NAME, "acceptPendingP2PCert", e.getMessage());

			obj.put("code", "1");
			obj.put("status", e.getMessage(locale));
			obj.put("messageId", e.getMessageID());

			return Util.successResponse(obj, locale);
		}

		// This success body has no messageId entry, unlike the other endpoints.
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3273I"));
		log(METHOD_NAME, resource.getString("CTGKM3273I"));

		debug.exit("server", CLASS_NAME, METHOD_NAME);

		return Util.successResponse(obj, locale);

	}


	/**
	 * Deletes the device whose aliasOne matches the given alias, then destroys that certificate
	 * from the current keystore.
	 */
	@DelModRestricted
	@POST
	@Path("deleteP2PDevice")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteP2PDevice(JSONArray reqBody) {
		final String METHOD_NAME = "deleteP2PDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceType = null;
		String certAlias = null;
		String certUUID = null;
		String keyStoreName = null;
		P2PPolicyProcessor p2pPolicyProcessor = null;
		try {	
			p2pPolicyProcessor = new P2PPolicyProcessor();
			
			//Get Current key store name
			Config config = TKLMUtil.getConfig();
			keyStoreName = (String) config.get("config.keystore.name");
			
			log(METHOD_NAME, "Reading request parameters");
			Iterator iter = reqBody.iterator();
			while (iter.hasNext()){ 
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				certAlias = getParameterStringRequiredNonBlank(nodeJsonObj, "certAlias");
				log(METHOD_NAME, "certAlias :" + certAlias);
				certUUID = getParameterStringRequiredNonBlank(nodeJsonObj, "certUUID");
				log(METHOD_NAME, "certUUID : " + certUUID);
				deviceType = getParameterStringRequiredNonBlank(nodeJsonObj, "deviceType");
				log(METHOD_NAME, "deviceType : " + deviceType);
			}
			// The device is removed first; the certificate is destroyed only when this reports
			// true.
			boolean isDeviceDeleted = deviceService.deleteP2PDeviceByAliasOne(userSession, certAlias);

			debug.trace("console", CLASS_NAME, "deleteP2PDevice", "isDeviceDeleted " + isDeviceDeleted);

			// When no device was deleted, no certificate is touched, and the method still falls
			// through to the code "0" response.
			if(isDeviceDeleted) {
				KLMCertificate cert = new KLMCertificate();
				cert.setKeyStoreName(keyStoreName);
				cert.setAlias(certAlias);
				cert.setUUID(certUUID);
				certOpService.destroyCertificate(userSession, cert, true);
				debug.trace("console", CLASS_NAME, "deleteP2PDevice", "Certificate of P2P Device deleted");
			}
			
		} catch(KLMException e) {
			// Here "code" holds the message id itself rather than "1", and the status comes from
			// the resource bundle, not from the exception.
			obj.put("code", "CTGKM3261E");
			obj.put("status", resource.getString("CTGKM3261E"));
			debug.trace("server", CLASS_NAME, "deleteP2PDevice", e.getMessage());

			return Util.successResponse(obj, locale);
		}
		
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3262I"));
		log(METHOD_NAME, resource.getString("CTGKM3262I"));
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

   /**
    * Routes every message from this resource to the "server" trace component under this class
    * name.
    */
   private void log(final String methodName, final String message)
   {
      debug.trace("server", CLASS_NAME, methodName, message);
   }
}
