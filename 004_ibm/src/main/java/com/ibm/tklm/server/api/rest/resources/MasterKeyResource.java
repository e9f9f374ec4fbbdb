/*
 * Exposes a POST endpoint that replaces the server's master key with a new 128- or 256-bit key and
 * re-encrypts the stored key, certificate and secret-data material under it. The request handler
 * checks authentication, cluster role, permission and the requested size, then hands off to
 * process. process runs the rotation as a fixed sequence of steps and saves its progress in a
 * properties file, so an interrupted run can resume with the same size. Each table step decrypts a
 * row with the old key, tries the new key on rows that fail, and writes the re-encrypted bytes
 * back with the row's version. In a multi-master cluster the primary then pushes the new key and
 * key size to every peer and re-encrypts the stored peer passwords.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAOtherPrimeInfo;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;


/**
 * REST resource mounted at v1/ckms/masterKey. All state beyond the injected services is
 * per-request: the status file path is resolved in the constructor, and the rotation progress
 * lives in that file rather than in fields.
 */
@Path("v1/ckms/masterKey")
public class MasterKeyResource extends APIResource {

	/**
	 * Runtime class name passed to every trace call as the source identifier.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	/**
	 * The only request body field names accepted; validateRequestParameterNames rejects any other
	 * field before the size is read.
	 */
	private static final ArrayList<String> validRequestParamNames;
	static {
		validRequestParamNames = new ArrayList<String>();
		validRequestParamNames.add("masterKeySize");
	}
	
	private ConfigService configSvc = ServiceFactory.getConfigService();
    private AuthorizationService authService = ServiceFactory.getAuthorizationService();

	private static final String PROP_ENCRYPTION_KEYSIZE = "tklm.encryption.keysize";
	
	/**
	 * Absolute path of the progress file, built once per instance in the constructor as <config
	 * location>/config/MasterKeyConfigStatus.properties.
	 */
	private String STATUS_FILE;
	
	/**
	 * Property names stored in the progress file. Each of the first four guards one rotation step,
	 * COMPLETED_STATUS marks a finished run, and MASTER_KEY_SIZE records the size the current run
	 * was started with.
	 */
	private static final String KEY_TABLE_ENCRYPT_STATUS = "KEY_TABLE_ENCRYPT_STATUS";
	private static final String CERT_TABLE_ENCRYPT_STATUS = "CERT_TABLE_ENCRYPT_STATUS";
	private static final String SECRETDATA_TABLE_ENCRYPT_STATUS = "SECRETDATA_TABLE_ENCRYPT_STATUS";
	private static final String UPDATE_MASTERKEY_SIZE_CONFIG_STATUS = "UPDATE_MASTERKEY_SIZE_CONFIG_STATUS";
	private static final String COMPLETED_STATUS = "COMPLETED_STATUS";
	private static final String MASTER_KEY_SIZE = "MASTER_KEY_SIZE";
	
	/**
	 * Flag values written to the progress file; steps run only when their flag equals NOT_DONE
	 * exactly.
	 */
	private static final String DONE = "1";
	private static final String NOT_DONE = "0";
	
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	
	private NodeService nodeService ;
	
	private MasterKeyTransmitterService masterKeyTransmitterService = ServiceFactory.getMasterKeyTransmitterService();
	
	/**
	 * Relative REST path that peers are called on with PUT to set their key size property after
	 * receiving the new key.
	 */
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";
    
	/**
	 * The same property name as PROP_ENCRYPTION_KEYSIZE, used as the JSON field sent to peers.
	 */
	private static String KEY_SIZE_PROP = "tklm.encryption.keysize";

	/**
	 * Any failure while resolving the config location is wrapped in KLMException, so the resource
	 * cannot be built without a status file path.
	 */
	public MasterKeyResource(@Context HttpHeaders headers, @Context ServletContext context, @Context HttpServletRequest servletRequest) throws KLMException {
        super(headers, context, servletRequest);
        nodeService = ServiceFactory.getNodeService();
        try {
            String fileSepChar = File.separator;
            STATUS_FILE = TKLMUtil.getConfigLocation() +fileSepChar+ "config"+fileSepChar+"MasterKeyConfigStatus.properties" ;
        } catch (Exception e) {
            throw new KLMException(e); 
        }
	}
	
	/**
	 * Handles the rotation request in stages, each of which can end the request early:
	 * authentication, cluster-role check, Config permission (401), body validation (400), AES-256
	 * availability (500), then process. Failures in the cluster stages are reported as a
	 * success-status response carrying an error message code in the body, not as an HTTP error.
	 */
	@POST
	@Produces("application/json")
	@DelModRestricted
	public Response createMasterKey(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "createMasterKey";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		
		Response response=null ;	
		boolean isMultiMasterConfigured = false ;
		KMTMultiMasterInstance currenNode = null ;
		KMTMultiMasterInstance myInstance = null ;
		OrderedJSONObject obj = new OrderedJSONObject();
		String clusterName=null ;
		List<KMTMultiMasterInstance> existingInstances = null ;
		
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
        	debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Authentication Failed");
            debug.exit(debug.server,CLASS_NAME,METHOD_NAME);
            return e.getResponse();
        }
		
        try {
        	// Cluster membership is always looked up under this fixed cluster name.
        	clusterName = "multimaster";
        	currenNode = multiMasterService.getMyNodeInstance(userSession);
        	debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"getInstanceType() : "+(currenNode!=null ? currenNode.getInstanceType() : null));
        	// instance type 2 means this node is part of a multi-master cluster
        	if(currenNode!=null && currenNode.getInstanceType() == 2){
        		isMultiMasterConfigured = true ;
        		existingInstances = multiMasterService.getInstancesForCluster(userSession, clusterName);
        	}
        	
        	// Peer records hold encrypted passwords; they are decrypted here with the current
        	// master key so they can be used for logins during transmission and re-encrypted with
        	// the new key afterwards.
        	if(existingInstances != null){
        		for(KMTMultiMasterInstance instance : existingInstances){
        			MultimasterUtil.decryptPasswordsForInstance(instance);
        		}
        	}
        	
        	// This node's own record is found by its local host name, and its instance ID is later
        	// used to skip itself when sending to peers.
        	String localHostName = InetAddress.getLocalHost().getHostName();
        	myInstance = nodeService.getNodeForIPHostname(userSession, localHostName);            
        	debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"isisMultiMasterConfigured : "+isMultiMasterConfigured);	
        	debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"myInstance : "+(myInstance!=null ? myInstance.getInstanceId() : null));
        	// In a cluster only the node whose HADR type equals the PRIMARY ordinal may rotate.
        	// Other members get an informational message and no key is created. When myInstance is
        	// null the check does not apply and the request proceeds.
        	if(isMultiMasterConfigured && myInstance!=null && (myInstance.getHadrType()!=KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())){
        		 debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"MM is configured. Master Key creation not allowed from NON Primary Nodes");
                 obj.put(resource.getString("CTGKM6008I") , "CTGKM2998I");
                 obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM2998I"));
                 return Util.successResponse(obj,locale);
        	}
        }catch(KLMException ex){
        	ex.printStackTrace();
        	obj.put(resource.getString("CTGKM6008I") , "CTGKM2999E");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM2999E"));
        	return Util.successResponse(obj,locale);
        }catch(UnknownHostException ex){
        	ex.printStackTrace();
        	obj.put(resource.getString("CTGKM6008I") , "CTGKM2999E");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM2999E"));
        	return Util.successResponse(obj,locale);
        }
        
        
        try {
        	KLMConfig config = new KLMConfig();
            authService.checkPermission(userSession, KLMOperation.Config, config);
        } catch (KLMAuthorizationException e) {
			debug.trace(debug.server,CLASS_NAME,METHOD_NAME,e.getMessage());
            debug.exit(debug.server,CLASS_NAME,METHOD_NAME);
            return Util.errorResponse(401,Util.errorMessage(e,locale),locale);
        }
        
		// Only 128 and 256 pass; for example 192 fails here with CTGKM0630E and an HTTP 400.
		int masterKeySize;
        try {
        	validateRequestParameterNames(reqBody, validRequestParamNames);
            masterKeySize = getParameterIntRequired(reqBody, "masterKeySize");
            if (masterKeySize != 128 && masterKeySize != 256) {
            	throw new KLMException("CTGKM0630E", new Object[] { "masterKeySize", masterKeySize }) ;
            }
        } catch (KLMException e) {
        	debug.trace(debug.server,CLASS_NAME,METHOD_NAME,e.getMessage());
            debug.exit(debug.server,CLASS_NAME,METHOD_NAME);
            return Util.errorResponse(400,Util.errorMessage(e,locale),locale);
        }
       
        // A 256-bit request is refused with 500 when the platform cannot do AES-256, before the
        // progress file or key is touched.
        if(masterKeySize == 256) {
        	if(!EncryptionManager.isAES256BitSupported()) {
        		debug.exit(debug.server,CLASS_NAME,METHOD_NAME);
        		return Util.errorResponse(500,Util.errorMessage(new KLMException("CTGKM0942E"),locale),locale);
        	}
        }
        // Rotates the key locally; peers are only contacted after this returns 200, so a failed or
        // partial local run never reaches the cluster.
        response = process(masterKeySize);
        debug.exit(debug.server,CLASS_NAME,METHOD_NAME);
        if(response.getStatus() != Response.Status.OK.getStatusCode()){
        	return response;
        }
        
        // Holds the peer being processed, so the error message in the catch below can name the
        // host where transmission stopped.
        KMTMultiMasterInstance temp =null ;
        try{
        	if(isMultiMasterConfigured){
        		
        		debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Starting Master key Transmission");
        		
        		try{
        		// For each peer in turn, the key is sent first and then the size property is set
        		// over REST using that peer's stored credentials. A failure on one peer skips all
        		// later peers, though the finally block still runs.
        		for(KMTMultiMasterInstance instance : existingInstances){
        			if(instance.getInstanceId().equalsIgnoreCase(myInstance.getInstanceId())){
        				// this Node -- don't do anything
        			}else{
        				temp = instance ;
        				//sending master key
        				masterKeyTransmitterService.sendMasterKey(userSession, instance);
        				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Master key Trasmitted Successfully at Host: "+instance.getIpHostname());
        				
        				//setting key size at other nodes
        				JSONObject input = new JSONObject();
    					String masterKeySizeStr = masterKeySize+"";
    					input.put(KEY_SIZE_PROP, masterKeySizeStr);
    					RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(), instance.getSklmPassword());
    					debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Updated Key Size Property at Host: "+instance.getIpHostname());
        				
        			}
        		}
        		
        		}finally{
    			// This runs after the transmission loop, even when a peer fails, and covers all
    			// instances, this node included, so the stored peer passwords are encrypted and
    			// saved after the new master key is in place.
    			for(KMTMultiMasterInstance instance : existingInstances){
    				MultimasterUtil.encryptPasswordsForInstance(instance);
    				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Updating passwords encrypted with new Master Key : "+instance.getIpHostname());
    				nodeService.updateNode(userSession, instance);
    			}
        		}
        		
        	}
        }catch(Exception e){
        	debug.trace(debug.kmipserver,CLASS_NAME,"Failed Master Key refresh:",e);
        	obj.put(resource.getString("CTGKM6008I") , "CTGKM3000E");
			obj.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM3000E", new Object[] { temp.getIpHostname() }));
        	return Util.successResponse(obj,locale);
        }
        return response;        
	}
	
	/**
	 * Runs the rotation steps in order: create key, re-encrypt keys, certificates and secret data,
	 * save the size setting, then update the keystore and ciphers. The four middle steps each set
	 * their flag to DONE and rewrite the status file as soon as they succeed. A rerun after a
	 * failure therefore skips finished steps, while key creation and the keystore update run every
	 * time. Any step failure returns a 500 with that step's message ID.
	 */
	private Response process(int masterKeySize) {
		final String METHOD_NAME = "process";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);

		Properties status = new Properties();
		try{
			status  = readStatus();
			
			// When the file has no recorded size, the requested size is used as the default, so
			// the mismatch check below passes.
			String masterKeySizeFromStatus = status.getProperty(MASTER_KEY_SIZE, String.valueOf(masterKeySize));
			int masterKeySizeFromPreviousRun = Integer.valueOf(masterKeySizeFromStatus);		
			// Zero is the value setInitialStatus writes, meaning no run has recorded a size.
			// Example: a run for 256 failed midway, leaving MASTER_KEY_SIZE=256 and
			// COMPLETED_STATUS=0. A new request for 128 is refused with CTGKM6060E, while a
			// request for 256 resumes.
			if(masterKeySizeFromPreviousRun != 0) {
				if(masterKeySize != masterKeySizeFromPreviousRun && !DONE.equals(status.getProperty(COMPLETED_STATUS))) {
					debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Previous run not completed. Must use the same master key size - " + masterKeySizeFromPreviousRun);
		    		debug.exit(debug.server,CLASS_NAME,METHOD_NAME);
		    		return Util.errorResponse(500,Util.errorMessage(new KLMException("CTGKM6060E", new Object[] {masterKeySizeFromPreviousRun}),locale),locale);
				}				
			}
			
			// A completed earlier run resets every flag to NOT_DONE, so the new rotation starts
			// from the first step.
			if(DONE.equals(status.getProperty(COMPLETED_STATUS))) {
				 status  = setInitialStatus();
			}
			
			// The size is recorded before any key work, so an interruption from here on ties the
			// resume to this size.
			status.setProperty(MASTER_KEY_SIZE,String.valueOf(masterKeySize));
			writeStatus(status);
		}catch (KLMException e) {
			String message = "Unable to read/initialize status:" + e.getMessage();
			return errorResponse(e, message, "CTGKM6061E", METHOD_NAME);
		}
		
		try {				
			createKey(masterKeySize);
		} catch (KLMException e) {
			String message = "Error creating Master Key:" + e.getMessage();
			return errorResponse(e, message, "CTGKM6063E", METHOD_NAME);
		}
		
		// A flag missing from the file does not equal NOT_DONE, so that step is skipped.
		if(NOT_DONE.equals(status.getProperty(KEY_TABLE_ENCRYPT_STATUS))) {
			try {
				encryptKeyTableData();
				status.setProperty(KEY_TABLE_ENCRYPT_STATUS,DONE);
				writeStatus(status);
			} catch (KLMException e) {
				String message = "Error when encrypting key DB Table data with new MasterKey:" + e.getMessage();
				return errorResponse(e, message, "CTGKM6064E", METHOD_NAME);
			}
		}
		
		if(NOT_DONE.equals(status.getProperty(CERT_TABLE_ENCRYPT_STATUS))) {
			try{
				encryptCertificateTableData();
				status.setProperty(CERT_TABLE_ENCRYPT_STATUS,DONE);
				writeStatus(status);
			} catch (KLMException e) {
				String message = "Error when encrypting certificate DB Table data with new MasterKey:" + e.getMessage();
				return errorResponse(e, message, "CTGKM6065E", METHOD_NAME);
			}
		}
		
		if(NOT_DONE.equals(status.getProperty(SECRETDATA_TABLE_ENCRYPT_STATUS))) {
			try {
				encryptSecretDataTableData();
				status.setProperty(SECRETDATA_TABLE_ENCRYPT_STATUS,DONE);
				writeStatus(status);
			} catch (KLMException e) {
				String message = "Error when encrypting SecretData DB Table data with new MasterKey:" + e.getMessage();
				return errorResponse(e, message, "CTGKM6066E", METHOD_NAME);
			}
		}
		
		if(NOT_DONE.equals(status.getProperty(UPDATE_MASTERKEY_SIZE_CONFIG_STATUS))) {
			try {
				updateMasterKeySizeConfiguration(masterKeySize);
				status.setProperty(UPDATE_MASTERKEY_SIZE_CONFIG_STATUS,DONE);
				writeStatus(status);
			} catch (KLMException e) {
				String message = "Error when updating MasterKey size configuration:" + e.getMessage();
				return errorResponse(e, message, "CTGKM6067E", METHOD_NAME);
			}
		}
		
		// Runs on every call, resumed or not, after all table data has been converted.
		try {
			updateSKLMKeyStore();
		} catch (KLMException e) {
			String message = "Error when updating SKLM KeyStore with the new MasterKey:" + e.getMessage();
			return errorResponse(e, message, "CTGKM6068E", METHOD_NAME);
		}
		
		// If this final write fails it is only traced and the request still reports success. The
		// file then still shows an unfinished run for this size.
		try{
			status.setProperty(MASTER_KEY_SIZE, String.valueOf(masterKeySize));
			status.setProperty(COMPLETED_STATUS, DONE);
			writeStatus(status);
		}catch(KLMException e) {
			debug.trace(debug.server,CLASS_NAME,METHOD_NAME,e.getMessage());
		}

		OrderedJSONObject response = new OrderedJSONObject();
		response.put("status",resource.getString("CTGKM6026I"));
		
    	debug.exit(debug.server,CLASS_NAME,METHOD_NAME);
		return Util.successResponse(response,locale);	
	}
	
	
	/**
	 * Delegates key generation to EncryptionManager for the given size; any exception it raises is
	 * wrapped as KLMException for process to map to CTGKM6063E.
	 */
	private void createKey(int keySize) throws KLMException {
		final String METHOD_NAME = "createKey";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		
		try{
			debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
			EncryptionManager.getInstance().createNewMasterKey(keySize);
		}catch(Exception e) {
			debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Re-encrypts every stored key's material from the old master key to the new one. Each row's
	 * decrypted bytes are rebuilt into a Key and re-encoded through getKeyFromEncodedBytes using
	 * the type and algorithm from its metadata, then encrypted with the new key and written back
	 * with the row's current version.
	 */
	private void encryptKeyTableData()  throws KLMException {
		final String METHOD_NAME = "encryptKeyTableData";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);

		Map<String, byte[]> keyMap = APIUtil.getDataStore().getAllKeysWithKeyMaterial();                        	
		Set<String> keyIdSet = keyMap.keySet();
		Iterator<String> keyIdIter = keyIdSet.iterator();
		while(keyIdIter.hasNext()) {
			byte[] aKeyMaterial = null;
			String keyUUID = keyIdIter.next();						 
			byte[] encKeyMaterial = (byte[]) keyMap.get(keyUUID);
			byte[] keyMaterial = null;
			byte[] encryptedKeyMaterial;
			
			try{
				// Decryption with the old key failing is taken as a sign this row was already
				// converted by an earlier, interrupted run.
				aKeyMaterial = EncryptionManager.getInstance().decrypt(encKeyMaterial);
				KLMKey keyTemplate = new KLMKey();
				keyTemplate.setUUID(keyUUID);
				ArrayList<?> keys = (ArrayList<?>) APIUtil.getDataStore().searchKeysMeta(keyTemplate);
				// Metadata is looked up by UUID and the first match is used for type and
				// algorithm.
				KLMKey thisKey = (KLMKey) keys.get(0);
                keyMaterial = getKeyFromEncodedBytes(thisKey.getType(), thisKey.getAlgorithm(), aKeyMaterial).getEncoded();
			}catch(EncryptionException e) {  //Assuming that the processing already done to the key
				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Key with " + keyUUID + " - unable to decrypt with old master key." +
						"Attempt to decrypt with new master key...");
				// The row is skipped only if the new key can decrypt it. If neither key can, the
				// whole step fails and its flag stays NOT_DONE.
				try{
					EncryptionManager.getInstance().decryptWithNewMasterKey(encKeyMaterial);
				}catch(Exception ex) {
					debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
					throw new KLMException(ex);
				}
				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Key with UUID - " + keyUUID + " already encrypted with new Master Key..." );
				continue;
			}
			
			try{
				encryptedKeyMaterial = EncryptionManager.getInstance().encryptWithNewMasterKey(keyMaterial);
			}catch(Exception e) {
				throw new KLMException(e);
			}
			KLMKey keyTemplate = new KLMKey();
			keyTemplate.setUUID(keyUUID);
			// The metadata is fetched again to pass the row's version to the update.
			ArrayList<?> keys = (ArrayList<?>) APIUtil.getDataStore().searchKeysMeta(keyTemplate);
			KLMKey thisKey = (KLMKey) keys.get(0);
			APIUtil.getDataStore().updateKeyMaterial(keyUUID, encryptedKeyMaterial, thisKey.getVersion());
		}
    	
    	debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Re-encrypts every stored certificate's material under the new master key. Decrypted bytes
	 * are parsed as an X.509 certificate and re-encoded before encryption, so a row that is not a
	 * valid certificate fails the step through CertificateException.
	 */
	private void encryptCertificateTableData()  throws KLMException {
		final String METHOD_NAME = "encryptCertificateTableData";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		
		Map<String, byte[]> certMap = APIUtil.getDataStore().getAllCertsWithCertMaterial();
		Set<String> certIdSet = certMap.keySet();
		Iterator<String> certIdIter = certIdSet.iterator();
		
		while(certIdIter.hasNext()) {
			
			String certUUID = certIdIter.next();
			byte[] encCertMaterial = (byte[]) certMap.get(certUUID);
			byte[] certMaterial = null;
			byte[] encryptedCertMaterial;
			
			try{
				byte[] aCertMaterial = EncryptionManager.getInstance().decrypt(encCertMaterial);
				try {
	                 
	                 /*
	                  * Certificate are stored as DER encoded byte arrays 
	                  */
	                 CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
	                 X509Certificate xklmCert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(aCertMaterial));
	                 certMaterial = xklmCert.getEncoded();
	             } catch (CertificateException e) {
	                 throw new KLMException(e);
	             }
			}catch(EncryptionException e) {  //Assuming that the processing already done to the certificate
				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Certificate  with " + certUUID + " - unable to decrypt with old master key." +
						"Attempt to decrypt with new master key...");
				try{
					EncryptionManager.getInstance().decryptWithNewMasterKey(encCertMaterial);
				}catch(Exception ex) {
					debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
					throw new KLMException(ex);
				}
				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"Certificate  with UUID - " + certUUID + " already encrypted with new Master Key ..." );
				continue;
			}
			
			try{
				encryptedCertMaterial = EncryptionManager.getInstance().encryptWithNewMasterKey(certMaterial);
			}catch(Exception e) {
				throw new KLMException(e);
			}
			KLMCertificate certTemplate = new KLMCertificate();
			certTemplate.setUUID(certUUID);
			// The version from the first metadata match is passed to the update.
			ArrayList<?> certs = (ArrayList<?>) APIUtil.getDataStore().searchCertificatesMeta(certTemplate);
			KLMCertificate thisCert = (KLMCertificate) certs.get(0);
			APIUtil.getDataStore().updateCertificateMaterial(certUUID, encryptedCertMaterial, thisCert.getVersion());
		}
    	
    	debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Re-encrypts every KMIP secret-data value. Secrets are held as strings: the old key decrypts
	 * the string form, and the new-key encryption works on its UTF-8 bytes, whose result is turned
	 * back into a UTF-8 string for storage.
	 */
	private void encryptSecretDataTableData() throws KLMException {
		final String METHOD_NAME = "encryptSecretDataTableData";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		Map<String, String> secretDataMap = APIUtil.getKMIPDataStore().getAllSecretDataWithSecret();
		Set<String> secretDataIdSet = secretDataMap.keySet();
		Iterator<String> secertDataIdIter = secretDataIdSet.iterator();
		
		while(secertDataIdIter.hasNext()) {
			String secretDataUUID = secertDataIdIter.next();
			String encSecret = (String) secretDataMap.get(secretDataUUID);
			String secret = null;
			String encryptedSecret;
			
			try{
				secret = EncryptionManager.getInstance().decrypt(encSecret);
			}catch(EncryptionException e) {  //Assuming that the processing already done to the SecretData
				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"SecretData with UUID:" + secretDataUUID + " - unable to decrypt with old master key." +
						"Attempt to decrypt with new master key...");
				try{
					EncryptionManager.getInstance().decryptWithNewMasterKey(encSecret.getBytes("UTF-8"));
				}catch(Exception ex) {
					debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
					throw new KLMException(e);
				}
				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,"SecretData with UUID:" + secretDataUUID + " already encrypted with new Master Key..." );
				continue;
			}
			
			try{
				encryptedSecret = new String(EncryptionManager.getInstance().encryptWithNewMasterKey(secret.getBytes("UTF-8")), "UTF-8");
			}catch(Exception e) {
				throw new KLMException(e);
			}
			
			SecretData secretDataTemplate = new SecretData();
			secretDataTemplate.setUUID(secretDataUUID);
			// The current secret-data record is read by UUID lookup only to supply its version to
			// the update.
			SecretData thisSecretData = APIUtil.getKMIPDataStore().getSecretData(secretDataUUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			APIUtil.getKMIPDataStore().updateSecret(secretDataUUID, encryptedSecret, thisSecretData.getVersion());
		}
		
		debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Saves the new size under tklm.encryption.keysize through the config service; a KLMException
	 * is rethrown unchanged after tracing.
	 */
	private void updateMasterKeySizeConfiguration(int masterKeySize) throws KLMException {
		final String METHOD_NAME = "updateMasterKeySizeConfiguration";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		
		try {
            configSvc.updateConfig(userSession, PROP_ENCRYPTION_KEYSIZE, String.valueOf(masterKeySize), null);
        } catch (KLMException e) {
        	debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
            throw e;
        }
		
		debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Switches the keystore and the ciphers in EncryptionManager over to the new master key,
	 * wrapping any failure as KLMException.
	 */
	private void updateSKLMKeyStore() throws KLMException {
		final String METHOD_NAME = "updateSKLMKeyStore";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		
		try{
			EncryptionManager.getInstance().updateKeyStoreAndCiphersWithNewMasterKey();
		}catch(Exception e) {
			debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
			throw new KLMException(e);
		}
		
		debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Returns the progress file's properties. If no regular file exists at the path, one is
	 * created and filled with the initial all-NOT_DONE status first, so the first run starts from
	 * step one. Create, write or load failures become KLMException.
	 */
	private Properties readStatus() throws KLMException {
		final String METHOD_NAME = "readStatus";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		
		File statusFile = new File(STATUS_FILE);
		
		if(!statusFile.isFile()) {
			try{
				statusFile.createNewFile();
				writeStatus(setInitialStatus());			
			}catch(Exception e){
				debug.trace(debug.server,CLASS_NAME,METHOD_NAME,e.getMessage());
				debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
				throw new KLMException(e);
			}
		}
		
		Properties statusProps = new Properties();
		try{
			FileInputStream fis = new FileInputStream(statusFile);
			statusProps.load(fis);
			fis.close();
		}catch(Exception e){
			debug.trace(debug.server,CLASS_NAME,METHOD_NAME,e.getMessage());
			debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
			throw new KLMException(e);
		}
		
		debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
		return statusProps;
	}

	/**
	 * Replaces the whole progress file with the given properties, adding a timestamped header
	 * comment. Callers always pass the complete set, so no flag is lost on rewrite.
	 */
	private void writeStatus(Properties status) throws KLMException {
		final String METHOD_NAME = "writeStatus(status)";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		File statusFile = new File(STATUS_FILE);
		
		try{
			FileOutputStream fos = new FileOutputStream(statusFile);
			status.store(fos, "Modified on: "+(new Date()).toString()+". SKLM APPLICAITON GENERATED FILE: DO NOT UPDATE CONTENTS OF THIS FILE/DO NOT DELETE THIS FILE");
			fos.close();
		}catch(Exception e){
			debug.trace(debug.server,CLASS_NAME,METHOD_NAME,e.getMessage());
			debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
			throw new KLMException(e);
		}
		
		debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Builds a fresh status with all six entries set to "0". For MASTER_KEY_SIZE this means no
	 * size is recorded, which process checks for before comparing sizes.
	 */
	private Properties setInitialStatus(){
		final String METHOD_NAME = "setInitialStatus";
		debug.entry(debug.server,CLASS_NAME,METHOD_NAME);
		
		Properties initStatus = new Properties();
		initStatus.setProperty(KEY_TABLE_ENCRYPT_STATUS,NOT_DONE);
		initStatus.setProperty(CERT_TABLE_ENCRYPT_STATUS,NOT_DONE);
		initStatus.setProperty(SECRETDATA_TABLE_ENCRYPT_STATUS,NOT_DONE);
		initStatus.setProperty(UPDATE_MASTERKEY_SIZE_CONFIG_STATUS,NOT_DONE);
		initStatus.setProperty(MASTER_KEY_SIZE,NOT_DONE);
		initStatus.setProperty(COMPLETED_STATUS,NOT_DONE);
		
		debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
		return initStatus;
	}
	
	/**
	 * Traces the detailed message and returns HTTP 500 whose localized text is messageID formatted
	 * with the exception's message.
	 */
	private Response errorResponse(Exception e, String errorMessage, String messageID, String METHOD_NAME) {
		debug.trace(debug.server,CLASS_NAME,METHOD_NAME,errorMessage);
		debug.exit(debug.server, CLASS_NAME, METHOD_NAME);
		return Util.errorResponse(500,Util.errorMessage(new KLMException(messageID, new Object[] {e.getMessage()}),locale),locale);
	}
	
	 /**
	  * Rebuilds a Key from decoded bytes, choosing the route by keyType (matched
	  * case-insensitively) and algorithm. Types containing SYMMETRIC wrap the raw bytes, RSA goes
	  * through deduceKey, and other algorithms use KeyFactory with X.509 encoding for PUBLIC and
	  * PKCS#8 for PRIVATE. If the type contains none of these words the method returns null.
	  */
	 private Key getKeyFromEncodedBytes(String keyType, String algorithm, byte[] encodedBytes) throws KLMException {
	        final String methodName = "getKeyFromEncodedBytes";
	        debug.entry(debug.klmstoreapi,CLASS_NAME,methodName);

	        Key key = null;
	        try {
	            if (keyType.toUpperCase().contains("SYMMETRIC")) {
	                key = new SecretKeySpec(encodedBytes, algorithm);
	            } else {
	                if("RSA".equals(algorithm)) {
	                    key = deduceKey(encodedBytes);
	                } else {
	                    String algStr = new String(algorithm);
	                    // The stored name ECDSA is mapped to EC, the algorithm name KeyFactory
	                    // uses for elliptic-curve keys.
	                    if("ECDSA".equals(algorithm)) {
	                        algStr = "EC";
	                    }
	                    if (keyType.toUpperCase().contains("PUBLIC")) {
	                        key = KeyFactory.getInstance(algStr).generatePublic(new X509EncodedKeySpec(encodedBytes));
	                    } else if (keyType.toUpperCase().contains("PRIVATE")) {
	                        key = KeyFactory.getInstance(algStr).generatePrivate(new PKCS8EncodedKeySpec(encodedBytes));
	                    }
	                }
	            }
	        } catch (InvalidKeySpecException e) {
	            debug.trace(debug.klmstoreapi,CLASS_NAME,methodName,e);
	            throw new KLMException(e);
	        } catch (NoSuchAlgorithmException e) {
	            debug.trace(debug.klmstoreapi,CLASS_NAME,methodName,e);
	            throw new KLMException(e);
	        } catch (NoSuchProviderException e) {
	            debug.trace(debug.klmstoreapi,CLASS_NAME,methodName,e);
	            throw new KLMException(e);
	        }
	        debug.exit(debug.klmstoreapi,CLASS_NAME,methodName);
	        return key;
	    }
	 
	 /**
	  * Detects which DER layout RSA key bytes use and builds the matching spec: X.509
	  * SubjectPublicKeyInfo, PKCS#1 public key, PKCS#8 PrivateKeyInfo, or PKCS#1 private key in
	  * multi-prime, CRT or plain form. The spec is turned into a key with KeyFactory from the
	  * platform provider. Parse errors surface as InvalidKeySpecException.
	  */
	 private Key deduceKey(byte[] derStuff) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {

	        KeySpec ks = null;
	        
	        // Determine the kind of RSA key spec from the DER structure:
	        try {
	            DerInputStream dis = new DerInputStream(derStuff);
	            int tag = dis.peekByte();
	            if (tag != DerValue.tag_Sequence) {
	                throw new InvalidKeySpecException("input is not a DER sequence");
	            }
	                
	            // Either an X.509 public key or a PKCS#8 / PKCS#1 key:
	            DerValue val = dis.getDerValue();
	            tag = val.getData().peekByte();
	            switch (tag) {

	            // X.509 SubjectPublicKeyInfo starts with a nested sequence:
	            case DerValue.tag_Sequence:
	                ks = new X509EncodedKeySpec(derStuff);
	                break;

	            // PKCS#8 and PKCS#1 start with an integer:
	            case DerValue.tag_Integer:

	                // RSA public key modulus or a private key version:
	                BigInteger first = val.getData().getBigInteger();

	                // Public key (modulus, exponent):
	                if (!BigInteger.ZERO.equals(first) && !BigInteger.ONE.equals(first)) {
	                    BigInteger second = val.getData().getBigInteger();
	                    ks = new RSAPublicKeySpec(first, second);
	                }

	                // Must be a PrivateKey or something:
	                else {
	                    // Version 0 followed by a SEQUENCE starting with an OID is the PKCS#8
	                    // AlgorithmIdentifier, so the whole input is used as an encoded PKCS#8
	                    // spec.
	                    if (BigInteger.ZERO.equals(first)) {
	                        tag = val.getData().peekByte();
	                        if (tag == DerValue.tag_Sequence) {
	                            val = val.getData().getDerValue();
	                            tag = val.getData().peekByte();
	                            if (tag == DerValue.tag_ObjectId) {
	                                ks = new PKCS8EncodedKeySpec(derStuff);
	                                break;
	                            }
	                        }
	                    }

	                    // have a private key, single or multi prime RSA:
	                    boolean canDoMultiPrime = false;
	                    boolean canDoCrtPrivate = false;
	                    BigInteger coefficient = null;
	                    BigInteger primeExponentQ = null;
	                    BigInteger primeExponentP = null;
	                    BigInteger primeQ = null;
	                    BigInteger primeP = null;
	                    BigInteger[] otherPrimeInfo = new BigInteger[3];
	                    // PKCS#1 RSAPrivateKey field order after the version: modulus, public
	                    // exponent, private exponent, then the CRT values.
	                    BigInteger modulus = val.getData().getBigInteger();
	                    BigInteger publicExponent = val.getData().getBigInteger();
	                    BigInteger privateExponent = val.getData().getBigInteger();
	                    ArrayList<RSAOtherPrimeInfo> aropi = new ArrayList<>();
	                    // The CRT fields are read in order. Running out of data throws
	                    // IOException, which is swallowed here and leaves canDoCrtPrivate false,
	                    // falling back to a plain private spec.
	                    try {
	                        primeP = val.getData().getBigInteger();
	                        primeQ = val.getData().getBigInteger();
	                        primeExponentP = val.getData().getBigInteger();
	                        primeExponentQ = val.getData().getBigInteger();
	                        coefficient = val.getData().getBigInteger();
	                        canDoCrtPrivate = true;
	                        // slurp in multi prime - if present:
	                        try {
	                            // The optional OtherPrimeInfos sequence is read entry by entry
	                            // until a read fails. Each entry's prime, exponent and coefficient
	                            // are copied from the scratch array into a new RSAOtherPrimeInfo
	                            // before the next entry overwrites them.
	                            DerValue val2 = val.getData().getDerValue();
	                            for (;;) {
	                                DerValue opiVal = val2.getData().getDerValue();
	                                for (int i = 0; i < otherPrimeInfo.length; ++i) {
	                                    otherPrimeInfo[i] = opiVal.getData().getBigInteger();
	                                }
	                                aropi.add(new RSAOtherPrimeInfo(otherPrimeInfo[0], otherPrimeInfo[1], otherPrimeInfo[2]));
	                                canDoMultiPrime = true;
	                            }

	                        } // no more other primes:
	                        catch (IOException ioe) {
	                        }

	                    } catch (IOException ioe) {
	                    }

	                    // The richest spec that was fully read wins: multi-prime if at least one
	                    // extra prime was parsed, then CRT, otherwise RSAPrivateKeySpec.
	                    ks = canDoMultiPrime ? new RSAMultiPrimePrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, coefficient, aropi.toArray(new RSAOtherPrimeInfo[0])) : canDoCrtPrivate ? new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, coefficient) : new RSAPrivateKeySpec(first, privateExponent);
	                }
	                break;
	            }
	        } catch (IOException ioe) {
	            throw new InvalidKeySpecException(ioe.getMessage(), ioe);
	        }
	        // Spec classes that describe public keys go to generatePublic; everything else,
	        // including PKCS#8 and the private RSA specs, goes to generatePrivate.
	        KeyFactory kf = KeyFactory.getInstance("RSA", Crypto.getStaticProviderName());
	        Key wrapKey = null;
	        if (ks instanceof X509EncodedKeySpec || ks instanceof RSAPublicKeySpec || ks instanceof ECPublicKeySpec
	                || ks instanceof DHPublicKeySpec || ks instanceof DSAPublicKeySpec) {
	            wrapKey = kf.generatePublic(ks);
	        } else {
	            wrapKey = kf.generatePrivate(ks);
	        }

	        return wrapKey;
	    }
	
}
